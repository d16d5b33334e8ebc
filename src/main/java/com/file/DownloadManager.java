/*
 * Keeps a persistent queue of HTTP download tasks and runs at most one of them at a time, resuming
 * partly written files with a Range request. Each task's state is serialized to a numbered .data
 * file in the temp folder under saveDir: the static initializer rebuilds the queue from those
 * files, and saveInfo rewrites a task's file after each change of state. A caller drives the work
 * by calling start() repeatedly; after a short warm-up it claims the first task that is neither
 * paused nor failed and streams the response into a local file. The connection, the streams and
 * currentDfile are shared static state: clearing currentDfile or downLoadSwitch makes a running
 * transfer return at its next check, and its finally block then closes everything.
 */
package com.file;

import com.lorritra.TheCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * 下载管理类
 */
public class DownloadManager {
    /** 下载列表的最大限制 */
    public static final int MAX_LIST_SIZE = 32;
    /** 数据接收缓冲区长度 */
    public static final int RECEIVE_BUFFER_LENGTH = 64;
    /** 文件名称显示最大长度 */
    public static final int MAX_TIPS_NAME_LENGTH = 18;
    /** 启动下载前需等待的调用次数 */
    public static final int WAIT_FOR_START = 2;
    
    /** 最后使用的信息文件id号 */
    public static long lastFileId;
    /** 下载列表Vector */
    public static Vector downloadList = new Vector();
    /** 临时文件夹名 */
    public static final String TEMP_DIR = "temp";
    /** 存储路径 */
    public static String saveDir = FileManager.defaultStoreURL;
    
    /** http连接 */
    private static HttpConnection conn;
    /** 数据文件 */
    private static FileConnection dataFile = null;
    /** 数据文件输出流 */
    private static OutputStream dataOs = null;
    /** 远程数据输入流 */
    private static InputStream remoteIs = null;
    /** 当前任务 */
    private static DownloadFile currentDfile;
    /** 下载总开关 */
    private static boolean downLoadSwitch = true;
    /** 下载启动计数器 */
    private static int startCount;
    
    static {
        // A null saveDir, whether from the start or set by the catch below, makes start() return
        // early, so downloading stays off for the session.
        if (saveDir != null) {
            try {
                // The temp folder holds one .data record per task and must exist before
                // loadDownloadList reads it or saveInfo writes there.
                if (!FileManager.isExist(saveDir + TEMP_DIR + "/")) {
                    FileManager.makeDir(saveDir, TEMP_DIR);
                }
                loadDownloadList();
            } catch (Exception e) {
                // Any failure while preparing the folder or loading the list disables downloading
                // by clearing saveDir.
                saveDir = null;
            }
        }
    }
    
    /**
     * 开始下载一次
     */
    public static void start() {
        if (!downLoadSwitch || saveDir == null) {
            return;
        }
        // The first WAIT_FOR_START calls only count: startCount goes 0 to 1 on call one and 1 to 2
        // on call two, and call three is the first that can begin a download; yield() sets the
        // counter back to 0.
        if (startCount < WAIT_FOR_START) {
            startCount++;
            if (startCount < 0) {
                startCount = 0;
            }
            return;
        }
        // Only one task runs at a time, so while currentDfile is set a call does nothing;
        // download() runs on the caller's thread and returns only when the task ends, fails or is
        // interrupted.
        if (currentDfile == null) {
            currentDfile = getCurrentDownloadFile();
            if (currentDfile != null && downLoadSwitch) {
                download(currentDfile);
            }
        }
    }
    
    /**
     * 暂停下载
     */
    public static void pause() {
        // Clearing the switch first makes start() return early and stops a running transfer at its
        // next check; yield then hands the current task back to WAITING so it is chosen again
        // after resume().
        downLoadSwitch = false;
        yield();
    }
    
    /**
     * 恢复下载
     */
    public static void resume() {
        // Only reopens the switch; if yield() reset the counter, the next start() calls still wait
        // out WAIT_FOR_START.
        downLoadSwitch = true;
    }
    
    /**
     * 终止当前下载任务
     */
    public static void yield() {
        // The interrupted task goes back to WAITING, not PAUSED, so getCurrentDownloadFile picks
        // it again. currentDfile is cleared before the connection is closed so that download()
        // reads the resulting exception or early return as an interruption, because its catch only
        // calls fail() while currentDfile is non-null.
        if (currentDfile != null) {
            currentDfile.setType(DownloadFile.WAITING);
            currentDfile = null;
            closeConnection();
        }
        startCount = 0;
    }
    
    /**
     * 获取当前下载进度
     * @return 始终返回null
     */
    public static String getCurrentPercent() {
        return null;
    }
    
    /**
     * 增加下载任务
     * @param dfile 要增加的下载文件
     * @param checkUrl 是否检测URL与已存在列表的重复
     * @param directDownload 是否直接下载
     * @throws FileOperatException 添加失败会抛出该异常
     *<br>添加失败有以下几种情况：
     *<br>1.任务列表已满，不能再添加
     *<br>2.任务已存在，不能重复添加
     *<br>3.资源已存在，可以再下载一次
     */
    public static void addDownloadFile(DownloadFile dfile, boolean checkUrl, boolean directDownload)throws FileOperatException {
        // The size check, the duplicate checks and the add all run under the list lock, so
        // concurrent callers see the limit and the duplicate rules together.
        synchronized (downloadList) {
            if (downloadList.size() >= MAX_LIST_SIZE) {
                throw new FileOperatException("无法添加任务！下载列表最多只能有 " + MAX_LIST_SIZE + " 个任务");
            }
            String dfileName = null;
            if (checkUrl) {
                // Duplicates are matched by URL with any query string cut off, so URLs ending in
                // a.apk?s=1 and a.apk?s=2 both reduce to text ending in a.apk and the second is
                // rejected.
                for (int i = 0; i < downloadList.size(); i++) {
                    String oldUrl = ((DownloadFile) downloadList.elementAt(i)).getDownloadUrl();
                    int oldQuery = oldUrl.indexOf('?');
                    if (oldQuery >= 0) {
                        oldUrl = oldUrl.substring(0, oldQuery);
                    }
                    String newUrl = dfile.getDownloadUrl();
                    int newQuery = newUrl.indexOf('?');
                    if (newQuery >= 0) {
                        newUrl = newUrl.substring(0, newQuery);
                    }
                    if (oldUrl.equals(newUrl)) {
                        throw new FileOperatException("该任务已在下载列表中。");
                    }
                }
                // The file name is looked up only when URLs are checked; a missing or empty name
                // means the remote resource was not found.
                dfileName = dfile.getFileName();
                if (dfileName == null || dfileName.length() < 1) {
                    throw new FileOperatException("无法添加任务！您要下载的资源不存在");
                }
            }
            // Unless a direct download is asked for, the task's name is compared with the full
            // names of files already in saveDir. A match throws an exception carrying the byte 1
            // so the caller can offer to download again; names of 18 or more characters show only
            // their first 18 characters followed by an ellipsis.
            if (!directDownload) {
                File[] files = FileManager.getSubFiles(new File(saveDir, null), (byte) 2);
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (dfileName.equals(files[i].getFullName())) {
                            throw new FileOperatException("您要下载的文件 "
                                    + (dfileName.length() < MAX_TIPS_NAME_LENGTH ? dfileName : (dfileName.substring(0, MAX_TIPS_NAME_LENGTH) + "..."))
                                    + " 已存在，是否再下载一次 ？", (byte) 1);
                        }
                    }
                }
            }
            // saveInfo runs before the task joins the list, so a new task gets its .data id and
            // record first, while a task loaded from disk rewrites its existing record.
            saveInfo(dfile);
            downloadList.addElement(dfile);
        }
    }
    
    /**
     * 获取完整列表，供显示使用
     * @return 下载队列, 队列为空时返回null
     */
    public static DownloadFile[] getDisplayList() {
        // Returns an array copied under the lock, which callers can walk while the list changes;
        // an empty list yields null, not an empty array.
        DownloadFile list[] = null;
        synchronized (downloadList) {
            if (downloadList.size() > 0) {
                list = new DownloadFile[downloadList.size()];
                for (int i = 0; i < downloadList.size(); i++) {
                    list[i] = (DownloadFile) downloadList.elementAt(i);
                }
            }
        }
        return list;
    }
    
    /**
     * 获得当前应当下载的文件
     * @return 当前应当下载的文件,为空时为没有可下载的文件
     */
    private static DownloadFile getCurrentDownloadFile() {
        // Scans in list order and claims the first task in any state other than PAUSED or FAIL,
        // marking it LOADING before returning it; yields null when the list is empty or every task
        // is paused or failed.
        DownloadFile df = null;
        synchronized (downloadList) {
            if (downloadList.size() > 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    df = (DownloadFile) downloadList.elementAt(i);
                    if (df.getType() != DownloadFile.PAUSED && df.getType() != DownloadFile.FAIL) {
                        df.setType(DownloadFile.LOADING);
                        return df;
                    }
                }
                return null;
            }
        }
        return null;
    }
    
    /**
     * 关闭当前下载连接
     */
    private static void closeConnection() {
        // The local output stream and file are closed before the remote stream and the connection,
        // and each field is nulled so a later call skips it; the first close that throws skips the
        // rest, and the exception is dropped.
        try {
            if (dataOs != null) {
                dataOs.close();
                dataOs = null;
            }
            if (dataFile != null) {
                dataFile.close();
                dataFile = null;
            }
            if (remoteIs != null) {
                remoteIs.close();
                remoteIs = null;
            }
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 下载文件
     * @param dfile 要下载的文件
     */
    private static void download(DownloadFile dfile) {
        // Clears any streams left over from an earlier task before the new connection is opened.
        closeConnection();
        String fileName = dfile.getFileName();
        try {
            conn = (HttpConnection) Connector.open(dfile.getDownloadUrl());
            System.out.println(".....................downloadUrl = "+dfile.getDownloadUrl());
            TheCanvas.addTestInfo(".....................downloadUrl = "+dfile.getDownloadUrl());
            // A task without a file URL has not been started before: a file with a name that does
            // not clash is made in saveDir, renamed, its URL recorded and the task saved, so a
            // later attempt takes the resume branch below.
            if (dfile.getFileUrl() == null) {
                /* 不存在则新建一个临时文件并保存档案信息 */
                dataFile = FileManager.checkDuplicatName(saveDir, fileName, 0);
                String name = dataFile.getName();
                dataFile.rename(name + ".do");
                dfile.setFileUrl(saveDir + name);
                // MicroEmulator's rename leaves the open connection on the old name: reopen it
                dataFile.close();
                dataFile = FileManager.getConnection(dfile.getFileUrl());
                saveInfo(dfile);
            } else {
                /* 已存在则打开该文件进行续传 */
                dataFile = FileManager.getConnection(dfile.getFileUrl());
            }
            long dataLength = 0;
            if (dataFile != null) {
                // The bytes already on disk set the start of the Range header: with 4096 bytes
                // stored it sends bytes=4096- and asks only for the rest, while a new file sends
                // bytes=0-.
                dataLength = dataFile.fileSize(); //文件的已下载长度
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("RANGE", "bytes=" + dataLength + "-");
                System.out.println("................................befor get code.....................");
                TheCanvas.addTestInfo("................................befor get code.....................");
                int rspCode = conn.getResponseCode();
                // getResponseCode blocks on the network; if the task was yielded or paused
                // meanwhile, the method returns and the finally block closes the connection.
                if (currentDfile == null || !downLoadSwitch) {
                    return;
                }
                
                System.out.println("................................code = "+rspCode);
                TheCanvas.addTestInfo("................................code = "+rspCode);
                
                // Only 200, 206 and 302 are taken as answers to transfer; 416 on a task that
                // already has a file counts as complete, and any other code marks the task failed.
                if (rspCode != HttpConnection.HTTP_OK && rspCode != HttpConnection.HTTP_PARTIAL && rspCode != HttpConnection.HTTP_MOVED_TEMP) {
                    if (rspCode == HttpConnection.HTTP_UNSUPPORTED_RANGE && dfile.getFileUrl() != null) {
                        //请求范围出错,表示本地文件已下载完成
                        finished(dfile);
                    } else {
                        dfile.fail();
                    }
                } else {
                    /* 判断是否是临时重定向(302) */
                    if (rspCode == HttpConnection.HTTP_MOVED_TEMP) {
                        String newUrl = conn.getHeaderField("Location");
                        System.out.println("................newUrl = "+newUrl);
                        TheCanvas.addTestInfo("................newUrl = "+newUrl);
                        conn.close();
                        conn = (HttpConnection) Connector.open(newUrl);
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setRequestProperty("RANGE", "bytes=" + dataLength + "-");
                        int rspCode302 = conn.getResponseCode();
                      
                        System.out.println("................................rspCode302 = "+rspCode302);
                        TheCanvas.addTestInfo("................................rspCode302 = "+rspCode302);
                        
                        if (rspCode302 != HttpConnection.HTTP_OK && rspCode302 != HttpConnection.HTTP_PARTIAL) {
                            if (rspCode302 == HttpConnection.HTTP_UNSUPPORTED_RANGE && dfile.getFileUrl() != null) {
                                //请求范围出错,表示本地文件已下载完成
                                finished(dfile);
                                return;
                            }
                            dfile.fail();
                            return;
                        }
                    }
                    System.out.println("................................after get code.....................");
                    TheCanvas.addTestInfo("................................after get code.....................");
                    String contentLength = conn.getHeaderField("Content-Length");
                    if (currentDfile == null || !downLoadSwitch) {
                        return;
                    }
                    String contentType = conn.getHeaderField("Content-Type");
                    System.out.println(fileName);
                    System.out.println("dfile.total length = " + dfile.getTotalSize());
                    System.out.println("downloaded length = " + dataLength);
                    System.out.println("new length = " + contentLength);
                    System.out.println(contentType);
                    TheCanvas.addTestInfo(fileName);
                    TheCanvas.addTestInfo("dfile.total length = " + dfile.getTotalSize());
                    TheCanvas.addTestInfo("downloaded length = " + dataLength);
                    TheCanvas.addTestInfo("new length = " + contentLength);
                    TheCanvas.addTestInfo(contentType);
                    // Content-Length is the size of this response, which on a resume is only the
                    // remaining part, so it becomes the total size only for a fresh task without a
                    // total, e.g. a first 200 with 1000 bytes sets the total to 1000. A missing
                    // header makes parseLong throw, and the catch marks the task failed.
                    long downloadSize = Long.parseLong(contentLength);
                    if (dataLength == 0 && dfile.getTotalSize() == 0) {
                        dfile.setTotalSize(downloadSize);
                        saveInfo(dfile);
                    }
                    // Writing starts at the current file size, which is the same offset sent in
                    // the Range header. A 200 answer carries the whole body, so writing restarts at 0.
                    if (dataLength > 0 && conn.getResponseCode() == HttpConnection.HTTP_OK) {
                        dataFile.truncate(0);
                        dataLength = 0;
                        // currentSize is zeroed along with the file, so progress counts from the
                        // new start.
                        dfile.currentSize = 0;
                    }
                    dataOs = dataFile.openOutputStream(dataLength);
                    remoteIs = conn.openInputStream();
                    // Each 64-byte chunk is written and added to currentSize before the stop
                    // conditions are checked, so after a pause at most one more chunk reaches the
                    // file.
                    byte b[] = new byte[RECEIVE_BUFFER_LENGTH];
                    int length = -1;
                    while (true) {
                        if ((length = remoteIs.read(b)) != -1) {
                            dataOs.write(b, 0, length);
                            dfile.currentSize += length;
                            if (currentDfile == null || !downLoadSwitch) {
                                return;
                            }
                        } else {
                            break;
                        }
                    }
                    System.out.println("dataFile.fileSize() = " + dataFile.fileSize());
                    TheCanvas.addTestInfo("dataFile.fileSize() = " + dataFile.fileSize());
                    // End of stream means the body is complete: finished renames the file, deletes
                    // the .data record and drops the task from the list.
                    finished(dfile);
                }
            } else {
                // No local file connection could be opened, so nothing can be written.
                dfile.fail();
            }

        } catch (Exception e) {
            // An exception thrown after yield() cleared currentDfile comes from the closed
            // connection, so it is not a failure and the task keeps the WAITING state that yield
            // set.
            if (currentDfile != null) {
                dfile.fail();
            }
            e.printStackTrace();
        } finally {
            //关闭连接释放连接资源
            closeConnection();
            // Clearing currentDfile lets the next start() claim a task, whatever the outcome.
            currentDfile = null;
        }
    }
    
    /**
     * 下载成功处理过程
     * @param dfile 当前任务
     */
    private static void finished(DownloadFile dfile) {
        // Closes the write side, renames the file from its URL to the name getTempFileName derives
        // from that URL, deletes the .data record and removes the task; any exception marks the
        // task failed and leaves it in the list.
        try {
            // 续传时服务器直接返回416，此时输出流尚未打开
            if (dataOs != null) {
                dataOs.close();
                dataOs = null;
            }
            dataFile.close();
            dataFile = null;
            
            String fileName = dfile.getTempFileName(dfile.getFileUrl());

            FileManager.rename(dfile.getFileUrl(), fileName);
            FileManager.delFile(dfile.getInfoUrl());
            synchronized (downloadList) {
                downloadList.removeElement(dfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dfile.fail();
        }
        // Cleared on both success and failure so that the next start() can move on.
        currentDfile = null;
    }
    
    /**
     * 保存文件信息
     * @param dfile 要保存信息的文件
     */
    public static void saveInfo(DownloadFile dfile) {
        FileConnection infoFile = null;
        OutputStream os = null;
        try {
            // A task without an info URL gets the next id: lastFileId is incremented and that id
            // plus .data is created in the temp folder, e.g. 7 gives 8.data. Otherwise the
            // existing record is opened and overwritten with getSeriers(); errors are only
            // printed.
            if (dfile.getInfoUrl() == null) {
                lastFileId++;
                infoFile = FileManager.makeFile(saveDir + TEMP_DIR + "/", lastFileId + ".data");
                dfile.setInfoUrl(saveDir + TEMP_DIR + "/" + lastFileId + ".data");
            } else {
                infoFile = FileManager.openFile(dfile.getInfoUrl());
            }
            os = infoFile.openOutputStream();
            os.write(dfile.getSeriers());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (infoFile != null) {
                    infoFile.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 载入下载列表
     */
    private static void loadDownloadList() {
        System.out.println(".....................loadDownloadList()");
        // Rebuilds the queue from each .data file in the temp folder. Tasks are added with URL
        // checks off and direct download on, which skips the duplicate and existing-file checks,
        // but the list limit still applies and a rejected record only prints its exception.
        synchronized (downloadList) {
            File dfiles[] = FileManager.getSubFiles(new File(saveDir + TEMP_DIR + "/", null), (byte) 2);
            if (dfiles != null) {
                for (int i = 0; i < dfiles.length; i++) {
                    if (dfiles[i].getFullName().endsWith(".data")) {
                        FileConnection dfile = null;
                        DataInputStream dis = null;
                        try {
                            dfile = FileManager.getConnection(dfiles[i].getLocator());
                            dis = dfile.openDataInputStream();
                            DownloadFile newDfile = DownloadFile.createFromSeriers(dis);
                            if (newDfile != null) {
                                // The stored info URL is replaced by the location the record was
                                // actually read from, so later saves overwrite that same file.
                                if (!newDfile.getInfoUrl().equals(dfiles[i].getLocator())) {
                                    newDfile.setInfoUrl(dfiles[i].getLocator());
                                }
                                addDownloadFile(newDfile, false, true);
                                // Keeps lastFileId at the largest numeric file name so new records
                                // do not reuse an id; getName drops the .data extension, e.g.
                                // 12.data gives 12.
                                setLastFileId(dfiles[i].getName());
                            }
                        } catch (FileOperatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (dfile != null) {
                                    dfile.close();
                                }
                                if (dis != null) {
                                    dis.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 设置最大的文件id号
     * @param name 文件名
     */
    private static void setLastFileId(String name) {
        try {
            // A non-numeric name throws NumberFormatException, which is printed and leaves
            // lastFileId unchanged.
            long id = Long.parseLong(name);
            if (id > lastFileId) {
                lastFileId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 开始下载某个文件
     * @param dfile 要下载的文件
     */
    public static void start(DownloadFile dfile) {
        synchronized (downloadList) {
            // Tasks already LOADING or WAITING are left alone; a paused or failed task gets its
            // fail count reset and is queued as WAITING and saved. It only queues the task, and
            // the transfer begins on a later start() call.
            if (dfile.getType() == DownloadFile.LOADING || dfile.getType() == DownloadFile.WAITING) {
                return;
            }
            dfile.setFailCount(0); //把出错计数设为0，重新来过
            dfile.setType(DownloadFile.WAITING);
            // 保存文件信息
            saveInfo(dfile);
        }
    }
    
    /**
     * 暂停下载某个文件
     * @param dfile 要暂停的文件
     */
    public static void pause(DownloadFile dfile) {
        synchronized (downloadList) {
            // Only LOADING or WAITING tasks can be paused. A running task is first interrupted by
            // yield(), which sets WAITING, and is then set to PAUSED so getCurrentDownloadFile
            // skips it.
            if (dfile.getType() != DownloadFile.LOADING && dfile.getType() != DownloadFile.WAITING) {
                return;
            }
            if (dfile.getType() == DownloadFile.LOADING) {
                yield();
            }
            dfile.setType(DownloadFile.PAUSED);
            // 保存文件信息
            saveInfo(dfile);
        }
    }
    
    /**
     * 开始所有下载
     */
    public static void startAll() {
        // The list lock is held for the whole loop so indexes stay valid; the nested start and
        // pause calls take the same lock again, which Java monitors allow on the same thread.
        synchronized (downloadList) {
            if (downloadList.size() > 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    start((DownloadFile) downloadList.elementAt(i));
                }
            }
        }
    }
    
    /**
     * 暂停所有下载
     */
    public static void pauseAll() {
        synchronized (downloadList) {
            if (downloadList.size() > 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    pause((DownloadFile) downloadList.elementAt(i));
                }
            }
        }
    }
    
    /**
     * 删除下载任务
     * @param dfile 要删除的任务
     */
    public static void delete(DownloadFile dfile) {
        synchronized (downloadList) {
            // A running task is interrupted first so the transfer stops before its file is
            // removed. The data file and the .data record are deleted separately, each failure
            // only printed, and the task leaves the list regardless.
            if (dfile.getType() == DownloadFile.LOADING) {
                yield();
            }
            try {
                if (dfile.getFileUrl() != null && FileManager.isExist(dfile.getFileUrl())) {
                    FileManager.delFile(dfile.getFileUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileManager.delFile(dfile.getInfoUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadList.removeElement(dfile);
        }
    }
    
    /**
     * 删除所有下载任务
     */
    public static void deleteAll() {
        synchronized (downloadList) {
            // pauseAll marks every task PAUSED so none can be claimed again, and pause() closes
            // the switch and stops the running task before any file is deleted.
            pauseAll();
            pause();
            // Each delete shifts later elements down, so the for loop skips every other task and
            // the while loop repeats until the list is empty.
            while (downloadList.size() > 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    delete((DownloadFile) downloadList.elementAt(i));
                }
            }
        }
        // Reopens the switch afterwards so tasks added later can run.
        resume();
    }
}
