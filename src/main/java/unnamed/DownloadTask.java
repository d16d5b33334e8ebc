/*
 * Holds one download's url, state byte, timestamp and two file paths, and converts them to bytes
 * and back. The public constructor rejects an empty url, starts in state 2 and registers the task
 * with DownloadManager; deserialize uses the private constructor and does not register. serialize
 * writes state, timestamp, url, doPath and dataPath, and deserialize reads them back in that same
 * order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A download task entry that can be serialized for persistence and restored.
 */
public final class DownloadTask {
	/**
	 * Values set here: 2 on creation, 4 after too many retries or a failed read. State 1 is saved
	 * as 2.
	 */
	private byte state;
	private String url;
	private String doPath;
	private String dataPath;
	private long timestamp;

	/**
	 * 大小标示
	 */
	public long totalSize;

	private int retryCount;

	private DownloadTask() {}

	/**
	 * Creates a download task for the given url and registers it with the
	 * download manager.
	 * 
	 * @param url downloading url
	 * @throws AppException if the url is null or empty
	 */
	public DownloadTask(String url) throws AppException {
		if ((url == null) || (url.length() < 1)) {
			throw new AppException("无法添加任务！您要下载的资源不存在");
		}

		this.state = 2;
		this.url = url;
		DownloadManager.addTask(this, false, true);
	}

	public final String getUrl() {
		return this.url;
	}

	public final byte getState() {
		return this.state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final String getDoPath() {
		return this.doPath;
	}

	public final void setDoPath(String doPath) {
		this.doPath = doPath;
		// The suffix is added only when absent, so both "a" and "a.do" become "a.do".
		if (!this.doPath.endsWith(".do"))
			this.doPath += ".do";
	}

	public final String getDataPath() {
		return this.dataPath;
	}

	public final void setDataPath(String dataPath) {
		this.dataPath = dataPath;
		if (!this.dataPath.endsWith(".data"))
			this.dataPath += ".data";
	}

	/**
	 * File name from the last path segment of the url, without the query,
	 * with ".3gp" appended if not present.
	 */
	public final String getFileName() {
		if (this.url == null)
			return null;

		int ix = this.url.indexOf('?');
		if (ix < 0)
			ix = this.url.length();
		String fileName = this.url.substring(this.url.lastIndexOf('/', ix) + 1, ix);
		if (fileName.indexOf(".3gp") < 0)
			fileName += ".3gp";
		return fileName;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void resetRetry(int retryCount) {
		this.retryCount = 0;
	}

	public final void incrementRetry() {
		// The sixth call raises the count to 6, sets state 4 and saves the task.
		if (++this.retryCount > 5) {
			this.state = 4;
			DownloadManager.saveTask(this);
		}
	}

	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The field keeps its value; only the stored byte changes, so a reloaded task never
			// starts in state 1.
			byte orgStatus = this.state;
			if (this.state == 1) {
				this.state = 2;
			}
			dos.writeByte(this.state);
			this.state = orgStatus;

			dos.writeLong(this.timestamp);
			dos.writeUTF(this.url);
			if (this.doPath != null) {
				dos.writeUTF(this.doPath);
			} else {
				// A missing path is written as the text "null", which deserialize turns back into
				// null.
				dos.writeUTF("null");
			}
			if (this.dataPath != null) {
				dos.writeUTF(this.dataPath);
			} else {
				dos.writeUTF("null");
			}
		} catch (Exception e) {
			return null;
		}

		return baos.toByteArray();
	}

	public static DownloadTask deserialize(DataInputStream dis) {
		DownloadTask task = new DownloadTask();

		try {
			task.state = dis.readByte();
			task.timestamp = dis.readLong();
			task.url = dis.readUTF();
			task.doPath = dis.readUTF();
			if (task.doPath.equals("null")) {
				task.doPath = null;
			}

			task.dataPath = dis.readUTF();
			if (task.dataPath.equals("null")) {
				task.dataPath = null;
			}

			if (task.doPath != null) {
				task.totalSize = FileManager.getFileSize(task.doPath);
			}
		} catch (Exception e) {
			// A read error still returns the partly filled task, marked with state 4.
			task.state = 4;
			e.printStackTrace();
		}

		return task;
	}
}
