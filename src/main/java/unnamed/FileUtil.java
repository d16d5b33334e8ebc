/*
 * Finds, checks and changes files and folders through the JSR-75 FileConnection API, and works out
 * the application's storage folder when the class loads. The static block takes the folder from
 * AppConfig or searches the device roots from listRoots, creating "TV_Client/temp" when needed,
 * and stores a newly found path back in the config. Each operation opens its own connection
 * through openConnection and closes it again through closeQuietly. The exceptions are createFile,
 * openFile and createUniqueFile, which hand an open connection to the caller. Failures are
 * reported as an Exception that carries a user-facing message. Directory copy, move and delete
 * recurse through listChildren.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileUtil {
    /**
     * Read by validateFileName, which makeDirectory calls during the static block; this array is
     * declared above that block, so it is already set when the block runs.
     */
    public static final char INVALID_CHARS[] = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };

    /**
     * Index 0 is the label of the pseudo-root that listRoots(true) builds for basePath, and
     * listChildren recognizes that folder by this label on an entry with no parent.
     */
    public static final String[] STORAGE_LABELS = { "已下载", "手机卡", "存储卡" };

    public static String basePath = AppConfig.instance.storagePath; // base folder of the application: TV_Client.
    static {
        // The config may hold the literal text "null", and this treats it the same as an unset
        // path, which starts the root search below.
        if (basePath != null && basePath.equals("null")) {
            basePath = null;
        }

        if (basePath == null) {
            // The argument is false, so the basePath pseudo-root is left out and only real device
            // roots are searched.
            FileEntry[] roots = listRoots(false);
            if (roots != null && roots.length > 0) {
                int  i;
                // The label lets a success inside either loop leave both loops with a single
                // break; the first root that works wins.
                search: {
                    // Prefer a root whose label mentions "video"
                    for (i = 0; i < roots.length; i++) {
                        if (roots[i].getLabel().toLowerCase().indexOf("video") >= 0) {

                            try {
                                String path = roots[i].getPath() + "TV_Client" + "/";
                                if (exists(path)) {
                                    if (exists(path + "temp")) {
                                        basePath = path;
                                        break search;
                                    }
                                    makeDirectory(path, "temp");
                                    basePath = path;
                                    break search;
                                }

                                // The parent folder has to exist before "temp" can be made inside
                                // it, so TV_Client is created first and temp second.
                                makeDirectoryIn(roots[i], "TV_Client");
                                makeDirectory(path, "temp");
                                basePath = path;
                                break search;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Otherwise try the second root, then the first one
                    if (basePath == null) {
                        // i takes the value 1 and then 0. With a single root, the bounds check
                        // below skips index 1, so only root 0 is tried.
                        for (i = 1; i > -1; i--) {
                            if (i <= roots.length - 1) {
                                try {
                                    String path = roots[i].getPath() + "TV_Client" + "/";
                                    if (exists(path)) {
                                        if (exists(path + "temp")) {
                                            basePath = path;
                                            break search;
                                        }
                                        FileUtil.makeDirectory(path, "temp");
                                        basePath = path;
                                        break search;
                                    }
                                    FileUtil.makeDirectoryIn(roots[i], "TV_Client");
                                    FileUtil.makeDirectory(path, "temp");
                                    basePath = path;
                                    break search;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Only a path found by the search is written to the config. A configured path that no
            // longer exists is cleared below and is not saved.
            if (basePath != null) {
                AppConfig.instance.storagePath = basePath;
                AppConfig.save(AppConfig.instance);
            }

        } else if (!FileUtil.exists(basePath)) {
            basePath = null;
        }
    }

    /**
     * Builds one entry per distinct top-level root. When includeMobileDir is true and basePath
     * exists, that entry comes first under STORAGE_LABELS[0]. Returns null rather than an empty
     * array when nothing is found.
     */
    public static FileEntry[] listRoots(boolean includeMobileDir) {
        Enumeration rootEnum = null;
        Vector entryList = new Vector();
        if (includeMobileDir) {
            if (basePath != null && exists(basePath)) {
                entryList.addElement(new FileEntry(basePath, STORAGE_LABELS[0]));
            }
        }

        rootEnum = FileSystemRegistry.listRoots();
        if (rootEnum != null) {
            int rootIndex = 0;
            String tmp = null;
            Vector roots = new Vector();

            while (rootEnum.hasMoreElements()) {
                rootIndex++;
                tmp = (String) rootEnum.nextElement();
                // Roots containing a space, a control character or non-ASCII text are skipped, and
                // they are never added to the duplicate list.
                if (hasInvalidChars(tmp)) {
                    rootIndex--;
                    continue;
                }
                if (!tmp.endsWith("/")) {
                    tmp += "/";
                }
                // Cuts the root down to its first segment. For example, "E:/Videos/" becomes
                // "E:/", while "SDCard/" stays unchanged because its only slash is the last
                // character.
                int separatorIndex = tmp.indexOf('/');
                if (separatorIndex > -1 && separatorIndex != tmp.length() - 1) {
                    tmp = tmp.substring(0, separatorIndex + 1);
                }

                // Two raw roots can shorten to the same first segment, so only the first of them
                // is kept.
                boolean duplicated = false;
                for (int i = 0; i < roots.size(); i++) {
                    if (tmp.equals((String) roots.elementAt(i)))
                        duplicated = true;
                }

                if (duplicated)
                    continue;

                roots.addElement(tmp);

                entryList.addElement(new FileEntry("file:///" + tmp, tmp.substring(0, tmp.length() - 1)));
            }
        }

        if (entryList.size() > 0) {
            FileEntry[] entries = new FileEntry[entryList.size()];
            for (int i = 0; i < entryList.size(); i++) {
                entries[i] = (FileEntry) entryList.elementAt(i);
            }
            return entries;
        }
        return null;
    }

    // filterType: 0 = folders and files, 1 = folders only, 2 = files only
    public static FileEntry[] listChildren(FileEntry dirEntry, byte filterType) {
        // Returns null both for a non-directory and for a folder with no matching children. A list
        // failure also returns null.
        if (!dirEntry.isDirectory()) {
            return null;
        }

        // The download folder shows only files, without ".do" files
        boolean fileListOnly = false;
        // Only the basePath pseudo-root matches here, since it has no parent and carries the first
        // storage label. Unfiltered listing of it changes to files only.
        if (dirEntry.getParent() == null && STORAGE_LABELS[0].equals(dirEntry.getName())) {
            if (filterType == 0) {
                fileListOnly = true;
                filterType = 2;
            }
        }

        FileEntry[] entries = null;
        FileConnection fc = openConnection(dirEntry.getPath());
        if (fc != null) {
            try {
                Vector entryList = new Vector();
                int offset = 0;
                Enumeration enumeration = fc.list();
                String tmp = null;
                while (enumeration.hasMoreElements()) {
                    tmp = (String) enumeration.nextElement();
                    if (tmp.endsWith("/")) {
                        if (filterType == 0 || filterType == 1) {
                            // Each folder goes in at offset, and offset then moves forward. As a
                            // result, all folders come before all files, and both keep the order
                            // in which the enumeration gave them.
                            entryList.insertElementAt(new FileEntry(dirEntry, true, tmp), offset);
                            offset++;
                        }
                    } else {
                        if (filterType == 2 || filterType == 0) {
                            // ".do" files are hidden only in the download folder case. In every
                            // other folder all files are listed.
                            if (!fileListOnly || (fileListOnly && !tmp.endsWith(".do"))) {
                                entryList.addElement(new FileEntry(dirEntry, false, tmp));
                            }
                        }
                    }
                }

                if (entryList.size() > 0) {
                    entries = new FileEntry[entryList.size()];
                    for (int i = 0; i < entryList.size(); i++) {
                        entries[i] = (FileEntry) entryList.elementAt(i);
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(fc);
            }

            return entries;
        }

        return null;
    }

    public static boolean existsIn(FileEntry dirEntry, String filename) {
        return exists(dirEntry.getPath() + filename);
    }

    /**
     * Returns false when no connection can be opened, so a path without access looks the same as a
     * missing path.
     */
    public static boolean exists(String path) {
        FileConnection fc = null;
        fc = openConnection(path);
        if (fc != null) {
            boolean exists = fc.exists();
            closeQuietly(fc);
            return exists;
        }
        return false;
    }

    /**
     * Returns 0 when the connection cannot be opened or fileSize throws, and also returns 0 for an
     * empty file.
     */
    public static long fileSize(String path) {
        FileConnection fc = null;
        fc = openConnection(path);
        if (fc != null) {
            try {
                return fc.fileSize();
            } catch (Exception e) {
            } finally {
                closeQuietly(fc);
            }
        }

        return 0;
    }

    public static long getAvailableSize(FileEntry dirEntry) throws Exception {
        return getAvailableSizeOf(dirEntry.getPath());
    }

    /**
     * Reports the free space of the file system that holds dir. It throws an Exception with a
     * message when the path is missing, access is denied, or the connection cannot be opened.
     */
    public static long getAvailableSizeOf(String dir) throws Exception {

        long size = -1;
        FileConnection fc = null;
        String errorMsg = null;
        fc = openConnection(dir);
        if (fc != null) {
            try {
                if (fc.exists()) {
                    size = fc.availableSize();
                } else {
                    errorMsg = "指定的文件不存在或已被删除！";
                }
            } catch (SecurityException e) {
                errorMsg = "权限不够！无法读取属性";
            } catch (Exception e) {
                errorMsg = "操作出错！" + (e.getMessage());
            } finally {
                closeQuietly(fc);
            }
        } else {
            errorMsg = "当前目录没有操作权限或已被删除!";
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);

        return size;
    }

    public static void makeDirectoryIn(FileEntry dirEntry, String name) throws Exception {
        makeDirectory(dirEntry.getPath(), name);
    }

    /**
     * dir must end with "/" and dirname must pass validateFileName. The new folder's URL is dir +
     * dirname, so a missing slash would join the two names together.
     */
    public static void makeDirectory(String dir, String dirname) throws Exception {
        String errorMsg = null;
        if (!dir.endsWith("/")) {
            errorMsg = "指定的目录不存在！";
        } else {
            errorMsg = validateFileName(dirname);
            if (errorMsg == null) {

                FileConnection fc = null;
                fc = openConnection(dir + dirname);
                if (fc != null) {
                    try {
                        if (fc.exists()) {
                            errorMsg = "文件已存在！";
                        } else {
                            fc.mkdir();
                        }
                    } catch (IOException e) {
                        errorMsg = "您选择的可能是系统盘根目录，当前目录无法创建文件或者文件夹";
                    } catch (SecurityException e) {
                        // Here the permission failure propagates as a SecurityException, while
                        // every other failure in this method becomes a plain Exception.
                        throw new SecurityException("权限不够！当前目录无法创建文件或者文件夹");
                    } catch (Exception e) {
                        errorMsg = "操作出错！" + (e.getMessage());
                    } finally {
                        closeQuietly(fc);
                    }
                } else {
                    errorMsg = "当前目录没有操作权限或已被删除!";
                }
            }
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);
    }

    /**
     * On success the returned connection stays open for writing, and the caller must close it. On
     * every failure the connection is closed before the Exception is thrown.
     */
    public static FileConnection createFile(String dir, String filename) throws Exception {
        String errorMsg = null;
        FileConnection fc = null;
        if (!exists(dir)) {
            throw new Exception("当前目录不存在！无法创建文件");
        } else {
            errorMsg = validateFileName(filename);
            if (errorMsg == null) {

                fc = openConnection(dir + filename);
                if (fc != null) {
                    try {
                        if (fc.exists()) {
                            closeQuietly(fc);
                            errorMsg = "文件已存在！";
                        } else {
                            fc.create();
                        }
                    } catch (IOException e) {
                        closeQuietly(fc);
                        errorMsg = "您选择的可能是系统盘根目录，当前目录无法创建文件或者文件夹";
                    } catch (SecurityException e) {
                        closeQuietly(fc);
                        errorMsg = "权限不够！当前目录无法创建文件或者文件夹";
                    } catch (Exception e) {
                        closeQuietly(fc);
                        errorMsg = "操作出错！" + (e.getMessage());
                    }
                } else {
                    errorMsg = "当前目录没有操作权限或已被删除!";
                }
            }
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);

        return fc;
    }

    /**
     * Returns an open connection to an existing path, and the caller must close it. If the path is
     * missing or access is denied, the connection is closed and an Exception is thrown.
     */
    public static FileConnection openFile(String path) throws Exception {
        FileConnection fc = null;
        fc = openConnection(path);
        String errorMsg = null;

        if (fc != null) {
            try {
                if (!fc.exists()) {
                    closeQuietly(fc);
                    errorMsg = "指定的文件不存在或已被删除！";
                }
            } catch (SecurityException e) {
                closeQuietly(fc);
                errorMsg = "权限不够！无法读取文件";
            } catch (Exception e) {
                closeQuietly(fc);
                errorMsg = "操作出错！" + (e.getMessage());
            }
        } else {
            errorMsg = "当前目录没有操作权限或已被删除!";
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);

        return fc;
    }

    /**
     * Folders go through deleteRecursive, because deleting a directory with FileConnection needs
     * it to be empty first.
     */
    public static void deleteEntry(FileEntry entry) throws Exception {
        if (entry.isDirectory()) {
            deleteRecursive(entry);
        } else {
            deleteFile(entry.getPath());
        }
    }

    public static void deleteFile(String path) throws Exception {
        String errorMsg = null;
        FileConnection fc = null;
        fc = openConnection(path);
        if (fc != null) {
            try {
                if (fc.exists()) {
                    fc.delete();
                } else {
                    errorMsg = "指定的文件不存在或已被删除！";
                }
            } catch (IOException e) {
                errorMsg = "您选择的可能是系统盘根目录，当前目录无法删除文件或者文件夹";
            } catch (SecurityException e) {
                errorMsg = "权限不够！无法删除文件";
            } catch (Exception e) {
                errorMsg = "操作出错！" + (e.getMessage());
            } finally {
                closeQuietly(fc);
            }
        } else {
            errorMsg = "当前目录没有操作权限或已被删除!";
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);
    }

    /**
     * Depth-first: every child is removed before its folder, and the first failure stops the walk
     * with an Exception.
     */
    private static void deleteRecursive(FileEntry entry) throws Exception {
        if (!entry.isDirectory())
            return;
        if (!exists(entry.getPath())) {
            throw new Exception("文件夹 '" + (entry.getName()) + "' 不存在！");
        }
        // List children
        FileEntry[] children = listChildren(entry, (byte) 0);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteRecursive(children[i]);
                } else {
                    deleteFile(children[i].getPath());
                }
            }
        }

        // By this point the folder's children have been deleted, so the folder itself can be
        // removed.
        deleteFile(entry.getPath());
    }

    /**
     * The entry's name is updated only after the rename on disk succeeds. If renameFile throws,
     * the entry keeps its old name.
     */
    public static void rename(FileEntry entry, String newName) throws Exception {
        renameFile(entry.getPath(), newName);
        entry.setName(newName);
    }

    /**
     * newName is a bare name, not a path, as FileConnection.rename expects; the rename keeps the
     * file in the same folder.
     */
    public static void renameFile(String path, String newName) throws Exception {
        String errorMsg = validateFileName(newName);
        if (errorMsg != null)
            throw new Exception(errorMsg);

        FileConnection fc = null;
        fc = openConnection(path);
        if (fc != null) {
            try {
                if (fc.exists()) {
                    fc.rename(newName);
                } else {
                    errorMsg = "指定的文件不存在或已被删除！";
                }
            } catch (IOException e) {
                errorMsg = "您选择的可能是系统盘根目录，当前目录无法重命名文件或者文件夹";
            } catch (SecurityException e) {
                errorMsg = "权限不够！无法重命名文件";
            } catch (Exception e) {
                errorMsg = "操作出错！" + (e.getMessage());
            } finally {
                closeQuietly(fc);
            }
        } else {
            errorMsg = "当前目录没有操作权限或已被删除!";
        }
        if (errorMsg != null)
            throw new Exception(errorMsg);
    }

    /**
     * Folders are copied child by child with the source removed as each part finishes. Files are
     * copied and then deleted.
     */
    public static void move(FileEntry src, FileEntry dir) throws Exception {
        if (src.isDirectory()) {
            copyEntry(src, dir, true);
        } else {
            moveFile(src.getPath(), dir.getPath(), src.getFileName());
        }
    }

    public static void copy(FileEntry src, FileEntry dir) throws Exception {
        if (src.isDirectory()) {
            copyEntry(src, dir, false);
        } else {
            copyFile(src.getPath(), dir.getPath(), src.getFileName());
        }
    }

    /**
     * Creates a folder named after src inside target, unless one already exists, and then copies
     * into it. With deleteSource, each file is deleted right after its copy, and each source
     * folder is deleted once its contents are done.
     */
    private static void copyEntry(FileEntry src, FileEntry target, boolean deleteSource) throws Exception {
        if (!(src.isDirectory() && target.isDirectory()))
            return;
        String errorMsg = null;

        if (!exists(target.getPath())) {
            errorMsg = "目标目录错误或不存在！";
        } else if (!exists(src.getPath())) {
            errorMsg = "要复制的文件夹不存在或已被删除！";
        } else {
            // Create the folder in the target
            try {
                // If a folder of that name already exists, it is reused, so its contents are
                // merged with the copied files instead of causing an error.
                if (!existsIn(target, src.getName())) {
                    makeDirectoryIn(target, src.getName());
                }
            } catch (Exception e) {
                errorMsg = "您选择的可能是系统盘根目录，该目录下无法创建文件或者文件夹";
            }
            if (errorMsg == null) {
                // List children
                FileEntry copiedEntry = new FileEntry(target, true, src.getFileName());
                FileEntry[] children = listChildren(src, (byte) 0);
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isDirectory()) {
                            copyEntry(children[i], copiedEntry, deleteSource);
                        } else {
                            if (deleteSource) {
                                // validate is false because the source folder and the target
                                // folder were checked above.
                                copyFileInternal(children[i].getPath(), copiedEntry.getPath(), children[i].getFileName(), false);
                                deleteFile(children[i].getPath());
                            } else {
                                copyFileInternal(children[i].getPath(), copiedEntry.getPath(), children[i].getFileName(), false);
                            }
                        }
                    }
                }

                if (deleteSource) {
                    deleteFile(src.getPath());
                }
            }
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);
    }

    public static void copyFile(String file, String dir, String newName) throws Exception {
        copyFileInternal(file, dir, newName, true);
    }

    public static void moveFile(String file, String dir, String newName) throws Exception {
        copyFileInternal(file, dir, newName, true);
        deleteFile(file);
    }

    /**
     * The destination name goes through createUniqueFile, so an existing file is never
     * overwritten. A second copy of "a.mp4" is written as "a(1).mp4". When the source cannot be
     * opened, the method throws and nothing is copied.
     */
    private static void copyFileInternal(String file, String dir, String newName, boolean validate) throws Exception {
        String errorMsg = null;

        if (validate) {
            // The check covers the target folder, which must end with "/" and exist, and the
            // source file, which must exist.
            if (!(dir.endsWith("/")) || !exists(dir))
                errorMsg = "目标目录错误或不存在！";
            else if (!exists(file))
                errorMsg = "要复制的文件不存在或已被删除！";
        }

        if (errorMsg == null) {

            FileConnection currentFcFile = openConnection(file);
            if (currentFcFile == null)
                throw new Exception("要复制的文件不存在或已被删除！");
            FileConnection newFcFile = null;
            InputStream is = null;
            OutputStream os = null;

            try {
                // The destination name may gain a "(n)" suffix. newName in the error messages
                // below is the requested name, not the suffixed one.
                newFcFile = FileUtil.createUniqueFile(dir, newName, 0);
                is = currentFcFile.openInputStream();
                os = newFcFile.openOutputStream();
                int actual = -1;
                byte b[] = new byte[1024];
                while ((actual = is.read(b)) != -1) {
                    os.write(b, 0, actual);
                }
            } catch (IOException e) {
                errorMsg = "复制文件 '" + newName + "' 失败，您选择的可能是系统盘根目录";
            } catch (SecurityException e) {
                errorMsg = "权限不够！文件无法复制";
            } catch (Exception e) {
                errorMsg = "复制文件 '" + newName + "' 失败";
            } finally {
                // The streams are closed before their connections, and a failure while closing a
                // stream propagates out of the method.
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                closeQuietly(currentFcFile);
                closeQuietly(newFcFile);
            }
        }

        if (errorMsg != null)
            throw new Exception(errorMsg);
    }

    /**
     * Any failure to open, including a path that is not a file URL, becomes null, so callers treat
     * null as having no access to the path.
     */
    public static FileConnection openConnection(String path) {
        try {
            return (FileConnection) Connector.open(path, Connector.READ_WRITE);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ignores a null connection and any failure while closing, so it can run in finally blocks
     * after a partial open.
     */
    public static void closeQuietly(FileConnection fc) {
        if (fc != null) {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }
    }

    // Returns an error message when the name contains a forbidden character, otherwise null
    public static String validateFileName(String fileName) {
        // The message lists every forbidden character, not only the one found. For example, "a:b"
        // fails because of ':', and the message shows all nine characters.
        for (int i = 0; i < INVALID_CHARS.length; i++) {
            if (fileName.indexOf(INVALID_CHARS[i]) > -1) {
                StringBuffer msg = new StringBuffer();
                msg.append("文件名不能使用以下字符之一：");
                for (int j = 0; j < INVALID_CHARS.length; j++) {
                    msg.append(' ').append(INVALID_CHARS[j]);
                }
                return msg.toString();
            }
        }

        return null;
    }

    // True when any character is outside the printable ASCII range
    public static boolean hasInvalidChars(String text) {
        // Only characters 33 to 126 pass. "MyCard/" passes, while "My Card/" fails because the
        // space is 32.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 33 || c > 126)
                return true;
        }

        return false;
    }

    /**
     * Returns null for sizes of 0 or less. The single decimal digit is the remainder in tenths of
     * the unit, rounded down. For example, 1536 gives 1536/1024 = 1 and 512*10/1024 = 5, so the
     * result is "1.5 KB".
     */
    public static String formatSize(long size) {
        StringBuffer msg = new StringBuffer();
        if (size <= 0) {
            return null;
        }

        // Another example: 3670016 is at least 1048576, so it gives 3670016/1048576 = 3 and
        // 524288*10/1048576 = 5, which is "3.5 MB". The digit is truncated, so 1023 gives "0.9
        // KB". Sizes of 1 GB or more all use GB.
        if (size < 1048576) {
            msg.append(String.valueOf(size / 1024)).append('.').append(String.valueOf((size % 1024) * 10 / 1024))
                    .append(" KB");
        } else if (size < 1073741824) {
            msg.append(String.valueOf(size / 1048576)).append('.').append(String.valueOf((size % 1048576) * 10 / 1048576))
                    .append(" MB");
        } else {
            msg.append(String.valueOf(size / 1073741824)).append('.')
                    .append(String.valueOf((size % 1073741824) * 10 / 1073741824)).append(" GB");
        }

        return msg.toString();
    }

    // Name parts of the first attempt, reused while appending "(n)" in the recursive calls
    private static String baseName, extension;

    /**
     * Tries name, and while that exists, calls itself with the next index. Call it with index 0.
     * The returned connection is open and has been created, and the caller must close it. If the
     * connection cannot be opened, it throws an Exception with no message.
     */
    public static FileConnection createUniqueFile(String parentDir, String name, int index) throws Exception {
        FileConnection file = FileUtil.openConnection(parentDir + name);
        if (file == null) {
            throw new Exception();
        }
        if (!file.exists()) {
            // File does not exist, create it
            try {
                file.create();
            } catch (Exception e) {
                FileUtil.closeQuietly(file);
                throw e;
            }
            return file;
        } else {
            // File already exists, increase the index
            FileUtil.closeQuietly(file);
            // The name is split only on the first call, and later calls build their names from the
            // stored parts. "a.mp4" splits into "a" and ".mp4", while "clip" splits into "clip"
            // and "".
            if (index == 0) {
                int dot = name.lastIndexOf('.');
                if (dot < 0) {
                    dot = name.length();
                }
                baseName = name.substring(0, dot);
                extension = name.substring(dot, name.length());
            }
            index++;

            StringBuffer msg = new StringBuffer();
            msg.append(baseName).append('(').append(index).append(')').append(extension);

            // For example, when "a.mp4" and "a(1).mp4" both exist, the second recursive call
            // creates "a(2).mp4".
            return FileUtil.createUniqueFile(parentDir, msg.toString(), index);
        }
    }

}
