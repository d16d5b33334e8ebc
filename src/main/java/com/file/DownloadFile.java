/*
 * Models one download task: its remote URL, a state byte, the paths of a local cache file and its
 * companion info file, the total and current sizes, and a failure counter. The public constructor
 * checks the URL, marks the task WAITING and registers it with DownloadManager. getSeriers writes
 * the state, total size and three paths to a byte array, and createFromSeriers reads them back in
 * the same order, then rebuilds the current size from the cache file. fail() counts failures and,
 * once it has been called more than five times, marks the task FAIL and saves it through
 * DownloadManager.
 */
package com.file;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DownloadFile {
    /**
     * loading 下载中 waitting 等待下载 paused 下载暂停 fail 下载失败
     */
    public static final byte LOADING = 1, WAITING = 2, PAUSED = 3, FAIL = 4;

    /**
     * 文件后缀
     */
    public static final String FILE_SUB = ".do";
    /**
     * Suffix that setInfoUrl forces onto the info file path, just as FILE_SUB is forced onto the
     * cache path.
     */
    public static final String INFO_SUB = ".data";

    /**
     * Written in place of a null path because writeUTF cannot take null; createFromSeriers turns
     * it back into null, so a real path spelled "null" would also read back as null.
     */
    public static final String NULL = "null";

    /**
     * 下载状态
     */
    private byte type;

    /**
     * 下载路径
     */
    private String downloadUrl;

    /**
     * 缓存文件具体位置
     */
    private String fileUrl;

    /**
     * 和缓存文件配套的信息文件
     */
    private String infoUrl;

    /**
     * 文件总大小
     */
    private long totalSize;

    /**
     * 当前文件下载的大小
     */
    public long currentSize;

    /**
     * Counts fail() calls; the task becomes FAIL on the sixth call, and setFailCount can reset or
     * preset the count.
     */
    private int failCount;

    public static final byte FOE_TYPE_FILE_EXIST = 1;

    /**
     * Used only by createFromSeriers, so restored tasks skip the URL check and are not registered
     * again with DownloadManager.
     */
    private DownloadFile() {
    }

    /**
     * 下载文件
     *
     * @param url 远程文件路径
     * @throws FileOperatException 路径为空时抛出异常
     */
    public DownloadFile(String url, boolean start) throws FileOperatException {
        // A null or empty URL throws before any field is set, so DownloadManager never sees the
        // object.
        if (url == null || url.length() < 1) {
            throw new FileOperatException("无法添加任务！您要下载的资源不存在");
        }
        this.type = WAITING;
        this.downloadUrl = url;
        // The object is handed to DownloadManager while still being built, so at that point it has
        // only the WAITING type and the URL, with no paths or sizes.
        DownloadManager.addDownloadFile(this, true, start);

    }

    /**
     * @return 获得下载文件的路径
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }


    /**
     * 设置下载任务的路径
     *
     * @param url 远程文件路径
     */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    /**
     * @return 返回当前文件的下载状态
     */
    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }


    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        // The suffix is appended only when missing, so "dir/a" becomes "dir/a.do" and "dir/a.do"
        // stays as it is; a null argument throws NullPointerException at endsWith.
        if (!this.fileUrl.endsWith(FILE_SUB)) {
            this.fileUrl += FILE_SUB;
        }
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
        if (!this.infoUrl.endsWith(INFO_SUB)) {
            this.infoUrl += INFO_SUB;
        }
    }

    /**
     * Returns the text between the last '/' and the last '.', e.g. "dir/clip.do" gives "clip".
     */
    public String getTempFileName(String file) {
        if (file != null) {
            return file.substring(file.lastIndexOf('/') + 1, file.lastIndexOf('.'));
        } else {
            return null;
        }
    }

    public String getFileName() {
        if (downloadUrl == null) return null;
        int qmi = downloadUrl.indexOf('?');
        if (qmi < 0) {
            qmi = downloadUrl.length();
        }
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/', qmi) + 1,qmi);
        if(filename.indexOf(".3gp")<0){
            filename=filename+".3gp";
        }
        return filename;
    }

    /**
     * Returns everything up to and including the last '/', e.g. "dir/clip.do" gives "dir/"; a path
     * with no '/' gives "".
     */
    public String getLocator(String file) {
        if (file != null) {
            return file.substring(0, file.lastIndexOf('/') + 1);
        } else {
            return null;
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(byte currentSize) {
        this.currentSize = currentSize;
    }

    public void setFailCount(int count) {
        failCount = count;
    }

    /**
     * 文件下载失败调用此方法
     */
    public void fail() {
        // The first five calls only count; the sixth and every later call set FAIL and save the
        // task again.
        failCount++;
        if (failCount > 5) {
            this.type = FAIL;
            DownloadManager.saveInfo(this);
        }
    }

    /**
     * 获得用来持久化的信息
     *
     * @return 序列化文件信息
     */
    public byte[] getSeriers() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // A LOADING task is stored as WAITING, and the field is restored straight after
            // writeByte, so only the written byte changes.
            byte oldType = type;
            if (type == LOADING) {
                type = WAITING;
            }
            dos.writeByte(type);
            type = oldType;
            // The field order (type, totalSize, downloadUrl, fileUrl, infoUrl) must match
            // createFromSeriers exactly; currentSize is not stored.
            dos.writeLong(totalSize);
            dos.writeUTF(downloadUrl);
            if (fileUrl != null) {
                dos.writeUTF(fileUrl);
            } else {
                dos.writeUTF(NULL);
            }
            if (infoUrl != null) {
                dos.writeUTF(infoUrl);
            } else {
                dos.writeUTF(NULL);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            // Any exception, such as writeUTF on a null downloadUrl, gives null instead of a
            // partial array.
            return null;
        }
    }

    public static DownloadFile createFromSeriers(DataInputStream dis) {
        DownloadFile ret = new DownloadFile();
        try {
            ret.type = dis.readByte();
            ret.totalSize = dis.readLong();
            ret.downloadUrl = dis.readUTF();
            ret.fileUrl = dis.readUTF();
            if (ret.fileUrl.equals(NULL)) {
                ret.fileUrl = null;
            }
            ret.infoUrl = dis.readUTF();
            if (ret.infoUrl.equals(NULL)) {
                ret.infoUrl = null;
            }
            // currentSize is not persisted; it is taken from the length of the cache file on disk.
            if (ret.fileUrl != null) {
                ret.currentSize = FileManager.getFileSize(ret.fileUrl);
            }

        } catch (Exception e) {
            // A read error still returns an object, typed FAIL, holding whatever fields were read
            // before the error.
            ret.type = FAIL;
            e.printStackTrace();
        }
        return ret;
    }
}
