/*
 * Stand-in for the device's video player (JSR-135), which MicroEmulator 2.0.4 does not have. It
 * opens the locator through Connector and reads the stream as it plays, at a nominal 128 kbit/s
 * (no codec here reads the real rate): media time follows the clock as far as the bytes read reach,
 * the duration follows the stream's length, and the end of the stream ends the media. It keeps
 * the Player states and sends the PlayerListener events from a thread of its own. Its
 * VideoControl keeps the display mode, size, location and visibility it is given and draws
 * nothing: the canvas shows only what the program draws. Its VolumeControl keeps level and mute.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class StreamPlayer implements Player, Runnable {
	/** Bytes of stream per second of media: 128 kbit/s, a mobile TV stream's rate. */
	static final int BYTES_PER_SECOND = 16000;
	/** The frame a mobile TV stream carries (QCIF), as no decoder reads it here. */
	static final int SOURCE_WIDTH = 176, SOURCE_HEIGHT = 144;

	private final String locator;
	private int state = UNREALIZED;
	private Connection connection;
	private InputStream stream;
	private String type;
	/** Bytes in the stream (-1 unknown), bytes read so far. */
	private long length = -1, read;
	private boolean ended;
	/** Media time in microseconds, and the clock in milliseconds it was last brought up to. */
	private long time, since;
	private int loops = 1;
	private final Vector listeners = new Vector();
	/** Events not yet sent: name, data, name, data, ... */
	private final Vector events = new Vector();
	private final Video video = new Video();
	private final Volume volume = new Volume();

	StreamPlayer(String locator) {
		this.locator = locator;
		new Thread(this).start();
	}

	public synchronized void realize() throws MediaException {
		check();
		if (state == UNREALIZED) {
			try {
				open();
			} catch (IOException e) {
				shut();
				throw new MediaException(locator + ": " + e);
			}
			state = REALIZED;
		}
	}

	private void open() throws IOException {
		connection = Connector.open(locator, Connector.READ);
		stream = ((InputConnection) connection).openInputStream();
		if (connection instanceof ContentConnection) {
			type = ((ContentConnection) connection).getType();
			length = ((ContentConnection) connection).getLength();
		} else if (connection instanceof FileConnection) {
			length = ((FileConnection) connection).fileSize();
		}
		if (type == null) {
			type = locator.endsWith(".mp4") ? "video/mp4" : "video/3gpp";
		}
		read = 0;
		ended = false;
	}

	private void shut() {
		try {
			if (stream != null) {
				stream.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			// the stream is given up either way
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			since = System.currentTimeMillis();
			state = STARTED;
			post(PlayerListener.STARTED, new Long(time));
		}
	}

	public synchronized void stop() throws MediaException {
		check();
		if (state == STARTED) {
			advance();
			state = PREFETCHED;
			post(PlayerListener.STOPPED, new Long(time));
		}
	}

	public synchronized void deallocate() {
		check();
		if (state == STARTED) {
			advance();
			post(PlayerListener.STOPPED, new Long(time));
		}
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			shut();
			state = CLOSED;
			post(PlayerListener.CLOSED, null);
		}
		MIDletBridge.removeMediaPlayer(this);
	}

	public long setMediaTime(long now) throws MediaException {
		check();
		throw new MediaException("a stream is played from where it is");
	}

	public synchronized long getMediaTime() {
		check();
		return advance();
	}

	/** Brings the media time up to the clock, as far as the bytes read reach. */
	private long advance() {
		if (state == STARTED) {
			long now = System.currentTimeMillis();
			time = Math.min(time + (now - since) * 1000, read * 1000000 / BYTES_PER_SECOND);
			since = now;
		}
		return time;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		check();
		return length < 0 ? TIME_UNKNOWN : length * 1000000 / BYTES_PER_SECOND;
	}

	public synchronized String getContentType() {
		check();
		return state == UNREALIZED ? null : type;
	}

	public synchronized void setLoopCount(int count) {
		check();
		if (count == 0) {
			throw new IllegalArgumentException("0 loops");
		}
		if (state == STARTED) {
			throw new IllegalStateException("started");
		}
		loops = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		check();
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		check();
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		check();
		return new Control[] { video, volume };
	}

	public synchronized Control getControl(String name) {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("not realized");
		}
		String prefix = "javax.microedition.media.control.";
		name = name.startsWith(prefix) ? name.substring(prefix.length()) : name;
		return name.equals("VideoControl") ? (Control) video : name.equals("VolumeControl") ? volume : null;
	}

	private void check() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void post(String event, Object data) {
		synchronized (events) {
			events.addElement(event);
			events.addElement(data);
		}
	}

	/**
	 * The player's thread: sends the events in order, reads up to a second of stream ahead of the
	 * media time while prefetched or started, and ends the media where the stream ends.
	 */
	public void run() {
		byte[] buffer = new byte[BYTES_PER_SECOND / 10];
		while (true) {
			while (!events.isEmpty()) {
				String event;
				Object data;
				synchronized (events) {
					event = (String) events.elementAt(0);
					data = events.elementAt(1);
					events.removeElementAt(0);
					events.removeElementAt(0);
				}
				for (int i = 0; i < listeners.size(); i++) {
					((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
				}
			}
			InputStream in = null;
			synchronized (this) {
				if (state == CLOSED) {
					if (events.isEmpty()) {
						return;
					}
					continue;
				}
				if (state >= PREFETCHED && !ended && read * 1000000 / BYTES_PER_SECOND < advance() + 1000000) {
					in = stream;
				} else if (state == STARTED && ended && advance() >= read * 1000000 / BYTES_PER_SECOND) {
					endOfMedia();
				}
			}
			int n = 0;
			try {
				n = in == null ? 0 : in.read(buffer);
			} catch (IOException e) {
				synchronized (this) {
					if (in == stream && state != CLOSED) {
						state = PREFETCHED;
						post(PlayerListener.ERROR, e.toString());
					}
				}
			}
			synchronized (this) {
				if (in != null && in == stream) {
					if (n < 0) {
						ended = true;
						if (length != read) {
							length = read;
							post(PlayerListener.DURATION_UPDATED, new Long(getDuration()));
						}
					} else {
						read += n;
					}
				}
			}
			if (n <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** At the stream's end: once more from the start while loops are left, else stop there. */
	private void endOfMedia() {
		post(PlayerListener.END_OF_MEDIA, new Long(time));
		if (loops != 1) {
			loops = loops < 0 ? loops : loops - 1;
			shut();
			try {
				open();
				time = 0;
				return;
			} catch (IOException e) {
				post(PlayerListener.ERROR, e.toString());
			}
		}
		state = PREFETCHED;
	}

	private final class Video implements VideoControl {
		private Canvas canvas;
		private int x, y, width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
		private boolean visible;

		public Object initDisplayMode(int mode, Object arg) {
			if (canvas != null) {
				throw new IllegalStateException("display mode already set");
			}
			if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
				throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
			}
			canvas = (Canvas) arg;
			return null;
		}

		public int getSourceWidth() {
			return SOURCE_WIDTH;
		}

		public int getSourceHeight() {
			return SOURCE_HEIGHT;
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			displayed();
			if (width < 1 || height < 1) {
				throw new IllegalArgumentException(width + "x" + height);
			}
			this.width = width;
			this.height = height;
		}

		public void setDisplayLocation(int x, int y) {
			displayed();
			this.x = x;
			this.y = y;
		}

		public void setVisible(boolean visible) {
			displayed();
			this.visible = visible;
		}

		private void displayed() {
			if (canvas == null) {
				throw new IllegalStateException("initDisplayMode first");
			}
		}
	}

	private final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public int setLevel(int level) {
			level = Math.max(0, Math.min(100, level));
			if (level != this.level) {
				this.level = level;
				post(PlayerListener.VOLUME_CHANGED, this);
			}
			return level;
		}

		public int getLevel() {
			return level;
		}

		public void setMute(boolean mute) {
			if (mute != muted) {
				muted = mute;
				post(PlayerListener.VOLUME_CHANGED, this);
			}
		}

		public boolean isMuted() {
			return muted;
		}
	}
}
