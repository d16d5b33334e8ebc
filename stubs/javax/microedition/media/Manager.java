/*
 * Stand-in for the device's JSR-135 Manager, in place of MicroEmulator 2.0.4's, whose
 * createPlayer(String) answers null for every locator. A locator (http from the platform server,
 * file:/// for a downloaded file) gets a StreamPlayer, which reads the stream as it plays and
 * decodes nothing. Tones and audio from a stream go on to MicroEmulator's own players, as they did.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	/** What the players here take: video from http and file locators, audio from a stream. */
	public static String[] getSupportedContentTypes(String protocol) {
		if (protocol == null) {
			return new String[] { "video/3gpp", "video/mp4", "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi" };
		}
		return protocol.equals("http") || protocol.equals("file") ? new String[] { "video/3gpp", "video/mp4" } : new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return contentType == null || contentType.startsWith("video/") ? new String[] { "http", "file" } : new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		Player player = new StreamPlayer(locator);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
