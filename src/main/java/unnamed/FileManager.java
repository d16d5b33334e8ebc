/*
 * Wraps the JSR-75 FileConnection API in static file operations on the device's storage: listing
 * roots and folders as PathNode arrays, checking existence and sizes, and creating, deleting,
 * renaming, copying and moving files and directory trees. Most operations open a read-write
 * connection through openConnection, check exists(), act, and close the connection in a finally
 * block. Platform IOException and SecurityException are turned into an Exception carrying a
 * user-facing message. When the class loads it picks and saves rootPath, a TV_Client folder on a
 * storage root, which listRoots then offers as the labelled downloaded node. Copies and moves
 * recurse through directories and write each file through createUniqueFile, so an existing name
 * gets a numbered suffix instead of being overwritten.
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

public final class FileManager {

    // 浏览类型：全部、只浏览目录、只浏览文件
    private static final byte BROWSE_ALL = 0;
    /**
     * These browse types are passed to listFiles; deleteDirectory and transfer both browse with
     * BROWSE_ALL.
     */
    private static final byte BROWSE_DIR = 1;
    private static final byte BROWSE_FILE = 2;

    /**
     * validateName rejects any of these characters in a new file or directory name. Rejecting the
     * slash keeps a name from reaching into another directory, and the whole list is echoed back
     * in the error message.
     */
    private static char[] INVALID_CHARS = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };


    /**
     * The first label names the rootPath node built by listRoots, and listFiles compares against
     * it to recognise that node when it has no parent.
     */
    private static String[] STORAGE_LABELS = { "已下载", "手机卡", "存储卡" };


    /**
     * Full URL of the TV_Client folder. When chosen by the static block it ends in "TV_Client/".
     * It is null when no storage root could host the folder or the saved folder no longer exists.
     */
    public static String rootPath;

    // 读取已保存的根目录；未设置时在存储根目录下创建 TV_Client/temp 目录并保存
    static {

        // The saved configuration value wins, and the literal text "null" is treated the same as
        // no value.
        rootPath = UserConfig.instance.channel;
        if (rootPath != null && rootPath.equals("null"))
            rootPath = null;
        if (rootPath == null) {
            PathNode[] roots;
            // listRoots(false) leaves out the downloaded node, which would be null here anyway. A
            // null or empty result leaves rootPath null.
            if ((roots = listRoots(false)) != null && roots.length > 0) {
                // 查找存储卡
                for (int i = 0; i < roots.length; i++) {
                    // 优先选择位置名称包含 video 的根目录
                    if (roots[i].getLocation().toLowerCase().indexOf("video") >= 0) {
                        // For a root whose getLocation() contains "video" in any case, the folder
                        // is made or reused. With no TV_Client, both it and its temp child are
                        // created; with TV_Client but no temp, only temp is created. The first
                        // such root that succeeds ends the loop.
                        try {
                            String path = roots[i].getFullPath() + "TV_Client" + "/";
                            if (!exists(path)) {
                                createDirectory(roots[i], "TV_Client");
                                createDirectory(path, "temp");
                                rootPath = path;
                                break;
                            } else {
                                // 目录存在
                                if (!exists(path + "temp")) {
                                    createDirectory(path, "temp");
                                    rootPath = path;
                                    break;
                                } else {
                                    rootPath = path;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one root is only printed, and the loop goes on to the
                            // next root.
                            e.printStackTrace();
                        }
                    }
                }

                // This fallback runs when no root matched "video" or every matching root threw.
                if (rootPath == null) {
                    // 从后往前顺序查找存储卡
                    for (int i = 1; i > -1; i -= 1) {
                        if (i <= roots.length - 1) {
                            try {
                                // Same create-or-reuse steps as the video search, including moving
                                // on to the next index if creation throws.
                                String path = roots[i].getFullPath() + "TV_Client" + "/";
                                if (!exists(path)) {
                                    createDirectory(roots[i], "TV_Client");
                                    createDirectory(path, "temp");
                                    rootPath = path;
                                    break;
                                } else {
                                    // 目录存在
                                    if (!exists(path + "temp")) {
                                        createDirectory(path, "temp");
                                        rootPath = path;
                                        break;
                                    } else {
                                        rootPath = path;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // Only a chosen folder is written back to UserConfig. A failed search leaves the
            // stored value unset, so the search runs again whenever this block runs with no stored
            // value.
            if(rootPath !=null){
                UserConfig.instance.channel = rootPath;
                UserConfig.saveToStore(UserConfig.instance);
            }
        } else {
            // A stored folder that no longer exists, for example on a removed card, makes rootPath
            // null, while the stored value itself is kept.
            if (!exists(rootPath))
                rootPath = null;
        }
    }


    /**
     * Builds the roots shown to the user. When usedefaultpath is true and rootPath still exists, a
     * node labelled with the first storage label comes first, followed by one node per distinct
     * top-level root from FileSystemRegistry. Returns null rather than an empty array when nothing
     * was found.
     */
    public static PathNode[] listRoots(boolean usedefaultpath) {

        Vector nodes = new Vector();
        if (usedefaultpath) {
            if (rootPath != null && exists(rootPath)) {
                // 添加“已下载”节点
                nodes.addElement(new PathNode(rootPath, STORAGE_LABELS[0]));
            }
        }

        Enumeration e;
        if ((e = FileSystemRegistry.listRoots()) != null) {
            String path;
            int fslash;

            Vector rootArr = new Vector();
            while (e.hasMoreElements()) {
                path = (String) e.nextElement();
                // Roots whose name holds anything outside printable ASCII are skipped entirely.
                if (hasInvalidChars(path)) {
                    continue;
                }
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                // Keeps only the first path segment, so "E/Videos/" becomes "E/". A plain "E" was
                // given its trailing slash just above and passes through unchanged.
                if ((fslash = path.indexOf('/')) > -1 && fslash != path.length() - 1) {
                    path = path.substring(0, fslash + 1);
                }

                String testPath;
                boolean exists = false;
                // Linear scan of the names already kept. A second root that reduces to the same
                // segment is dropped, so each root appears once.
                for (int i = 0; i < rootArr.size(); i++) {
                    if (path.equals((String) rootArr.elementAt(i))) {
                        exists = true;
                    }
                }

                if (exists) {
                    continue;
                }
                rootArr.addElement(path);
                testPath = "file:///" + path;
                nodes.addElement(new PathNode(testPath, path.substring(0, path.length() - 1)));

            }
        }


        PathNode[] files;
        // An empty Vector yields null, so callers must handle null rather than a zero-length
        // array.
        if ((files = new PathNode[nodes.size()]).length > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                files[i] = (PathNode) nodes.elementAt(i);
            }
            return files;
        } else {
            return null;
        }
    }

    /**
     * 浏览指定节点所有子节点。
     *
     * <p>浏览结果包括下级目录和文件，结果中的目录总是排在文件前面。</p>
     *
     * <p>方法会根据浏览类型过滤所浏览的节点：<ul>
     * <li>如果浏览类型为 {@link #BROWSE_ALL}，则浏览结果包括所有下级目录和文件；</li>
     * <li>如果浏览类型为 {@link #BROWSE_DIR}，则浏览结果只包括下级目录；</li>
     * <li>如果浏览类型为 {@link #BROWSE_FILE}，则浏览结果只包括文件；</li>
     * </ul></p>
     *
     * <p>以 {@link #BROWSE_ALL} 浏览“已下载”根节点时，只列出文件，并跳过以“.do”结尾的文件。</p>
     *
     * @param parent 要浏览的上级节点。
     * @param browseType 浏览类型。
     * @return 子节点数组；没有子节点或无法浏览时返回 <code>null</code>。
     */
    public static PathNode[] listFiles(PathNode parent, byte browseType) {
        // Only nodes for which isUrl() is true can be listed; any other node gives null.
        if (!parent.isUrl())
            return null;

        boolean listed = false;
        // Narrowing browseType here means the directory branch below adds nothing for this node,
        // and listed is what turns on the .do filter.
        if (parent.getParent() == null && STORAGE_LABELS[0].equals(parent.getBasePath())
                && browseType == BROWSE_ALL) {
            listed = true;
            browseType = BROWSE_FILE;
        }

        FileConnection fc;
        int countDir = 0;
        // The connection is closed in the finally on every exit, including the returns inside the
        // try.
        if ((fc = openConnection(parent.getFullPath())) != null) {
            PathNode[] files;
            try {
                Vector children = new Vector();
                for (Enumeration e = fc.list(); e.hasMoreElements(); ) {
                    String name = (String) e.nextElement();
                    // 目录
                    if (name.endsWith("/")) {
                        if (browseType == BROWSE_DIR || browseType == BROWSE_ALL) {
                            // Directories go in at index countDir, just after the directories
                            // already added, so they keep their listing order ahead of all files.
                            // For example, listing a.txt, x/, b.txt, y/ gives x/, y/, a.txt,
                            // b.txt.
                            children.insertElementAt(new PathNode(parent, true, name), countDir++);
                        }
                    }
                    // 文件
                    else {
                        if (browseType == BROWSE_FILE || browseType == BROWSE_ALL) {
                            // .do entries are skipped only in the downloaded listing; any other
                            // folder shows them.
                            if (listed && name.endsWith(".do")) {
                                continue;
                            }
                            children.addElement(new PathNode(parent, false, name));
                        }
                    }
                }
                if (children.size() > 0) {
                    files = new PathNode[children.size()];
                    for (int i = 0; i < children.size(); i++) {
                        files[i] = (PathNode) children.elementAt(i);
                    }
                    return files;
                } else {
                    return null;
                }
            } catch (Exception ex) {
            } finally {
                closeConnection(fc);
            }
        }

        // Reached when the connection cannot be opened or listing throws, since the catch is
        // empty. Both cases look like an empty folder to the caller.
        return null;
    }

    /**
     * 测试指定路径的文件或目录是否存在。
     *
     * @param path 要检查的路径。必须是格式有效的完整路径地址。
     * @return 如果指定路径的文件或目录存在则返回 <code>true</code>，否则返回
     * <code>false</code>。
     */
    public static boolean exists(String path) {
        boolean exists = false;
        FileConnection fc;

        // A path that cannot be opened, such as a malformed URL or one denied by permission,
        // reports false instead of throwing. Callers therefore cannot tell a missing file from an
        // inaccessible one.
        if ((fc = openConnection(path)) != null) {
            exists = fc.exists();
            closeConnection(fc);
        }

        return exists;
    }



    /**
     * 获取指定路径文件的大小。
     *
     * @param path 要获取的路径。
     * @return 返回指定路径的大小；如果指定的目录或文件不存在或无法操作，则
     * 返回 0。
     */
    public static long getFileSize(String path) {
        FileConnection fc;
        // Errors from fileSize(), which throws for a directory, are swallowed, and the method
        // falls through to 0, the same value an empty file yields.
        if ((fc = openConnection(path)) != null) {
            try {
                return fc.fileSize();
            } catch (Exception e) {
            } finally {
                closeConnection(fc);
            }
        }
        return 0;
    }

    /**
     * 获取文件系统的可用空间。
     *
     * @param node 文件系统节点。
     * @return 返回第一个参数指定的文件系统节点可用空间的大小。
     * @throws Exception 指定的文件系统或目录不存在或没有操作权限。
     */
    public static long getAvailableSize(PathNode node) throws Exception {
        return getAvailableSizeOf(node.getFullPath());
    }

    /**
     * 获取指定目录或文件系统的可用空间。
     *
     * @param path 目录或文件系统。
     * @return 返回第一个参数指定的文件系统节点可用空间的大小。
     * @throws Exception 指定的文件系统或目录不存在或没有操作权限。
     */
    public static long getAvailableSizeOf(String path) throws Exception {
        // Holds the one exception built inside the try, so the generic catch can recognise it by
        // identity and rethrow it unchanged. Any other exception gets the error prefix instead.
        // createDirectory, createFile, openExisting, deleteFile and rename use the same pattern.
        Exception throwedException = null;
        FileConnection fc;

        if ((fc = openConnection(path)) != null) {
            try {
                if (fc.exists()) {
                    // availableSize() reports free space on the file system holding the path, not
                    // the size of the path itself.
                    return fc.availableSize();
                } else {
                    throwedException = new Exception(
                            "指定的文件不存在或已被删除！");
                    throw throwedException;
                }
            } catch (IOException ex) {
                throw new Exception("当前目录没有操作权限或已被删除!");
            } catch (SecurityException ex) {
                throw new Exception("权限不够！无法读取属性");
            } catch (Exception ex) {
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            } finally {
                closeConnection(fc);
            }
        } else {
            // A null connection, meaning the URL could not be opened, gets the same message as an
            // IOException.
            throw new Exception("当前目录没有操作权限或已被删除!");
        }
    }

    /**
     * 在指定的目录下创建新的目录。
     *
     * @param parent 上级目录。
     * @param name 要创建的目录名称。
     * @throws Exception 指定的目标目录不存在、已存在、或没有操作权限。
     */
    public static void createDirectory(PathNode parent, String name) throws Exception {
        createDirectory(parent.getFullPath(), name);
    }

    /**
     * 在指定的目录下创建新的目录。
     *
     * @param parentPath 上级目录路径。
     * @param name 要创建的目录名称。
     * @throws Exception 指定的目标目录不存在、已存在、或没有操作权限。
     */
    public static void createDirectory(String parentPath, String name) throws Exception {
        Exception throwedException = null;

        if (!parentPath.endsWith("/")) {
            throw new Exception("指定的目录不存在！");
        }

        String err;
        if ((err = validateName(name)) != null) {
            throw new Exception(err);
        }

        FileConnection fc;
        // mkdir runs only when nothing of that name exists, and an existing file or folder is
        // reported as already existing. This is why the static block checks exists() before
        // calling here.
        if ((fc = openConnection(parentPath + name)) != null) {
            try {
                if (!fc.exists()) {
                    fc.mkdir();
                } else {
                    throwedException = new Exception("文件已存在！");
                    throw throwedException;
                }
            } catch (IOException ex) {
                throw new Exception("您选择的可能是系统盘根目录，"
                        + "当前目录无法创建文件或者文件夹");
            } catch (SecurityException ex) {
                // Unlike the other branches, this one rethrows a SecurityException, which callers
                // catching Exception still receive.
                throw new SecurityException("权限不够！当前目录无法创建文件或者文件夹");
            } catch (Exception ex) {
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            } finally {
                closeConnection(fc);
            }
        } else {
            throw new Exception("当前目录没有操作权限或已被删除!");
        }
    }

    /**
     * 在指定的目录下创建新的文件。
     *
     * @param parentPath 上级目录路径。
     * @param name 要创建的文件名称。
     * @return FileConnection 已创建文件的连接。
     * @throws Exception 指定的目标目录不存在、已存在、或没有操作权限。
     */
    public static FileConnection createFile(String parentPath, String name) throws Exception {
        Exception throwedException = null;

        // The parent is checked through exists(), so unlike createDirectory no trailing slash is
        // enforced here. parentPath + name must still form the intended URL.
        if (!exists(parentPath)) {
            throw new Exception("当前目录不存在！无法创建文件");
        }

        String err;
        if ((err = validateName(name)) != null) {
            throw new Exception(err);
        }

        FileConnection fc;
        if ((fc = openConnection(parentPath + name)) != null) {
            try {
                if (!fc.exists()) {
                    fc.create();
                    // The connection is returned open, and the caller owns it and must close it.
                    // Every failure path closes it first; there is no finally block because the
                    // success path must leave it open.
                    return fc;
                } else {
                    throwedException = new Exception("文件已存在！");
                    throw throwedException;
                }

            } catch (IOException ex) {
                closeConnection(fc);
                throw new Exception("您选择的可能是系统盘根目录，"
                        + "当前目录无法创建文件或者文件夹");
            } catch (SecurityException ex) {
                closeConnection(fc);
                throw new Exception("权限不够！当前目录无法创建文件或者文件夹");
            } catch (Exception ex) {
                closeConnection(fc);
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            }
        } else {
            throw new Exception("当前目录没有操作权限或已被删除!");
        }

    }
    /**
     * 打开指定的文件或目录。
     *
     * @param path 要打开的文件或目录路径。
     * @return 成功打开的文件或目录连接。
     * @throws Exception 指定路径的文件或目录不存在或无法访问。
     */
    public static FileConnection openExisting(String path) throws Exception {
        Exception throwedException = null;
        FileConnection fc;

        if ((fc = openConnection(path)) != null) {
            try {
                if (fc.exists()) {
                    // Returned open for the caller to use and close; only the failure paths close
                    // it here.
                    return fc;
                } else {
                    throwedException = new Exception(
                            "指定的文件不存在或已被删除！");
                    throw throwedException;
                }
            } catch (IOException ex) {
                closeConnection(fc);
                throw new Exception("当前目录没有操作权限或已被删除!");
            } catch (SecurityException ex) {
                closeConnection(fc);
                throw new Exception("权限不够！无法读取文件");
            } catch (Exception ex) {
                closeConnection(fc);
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            }
        } else {
            throw new Exception("当前目录没有操作权限或已被删除!");
        }
    }

    /**
     * 删除指定的文件或目录及其所包含的所有文件和子目录。
     *
     * @param node 要删除的文件或目录节点。
     * @throws Exception 指定文件或目录不存在、无操作权限、或者不是文件系统
     * 节点。
     */
    public static void delete(PathNode node) throws Exception {
        // Nodes for which isUrl() is true are removed recursively as directories; other nodes are
        // deleted as a single file by full path.
        if (node.isUrl()) {
            deleteDirectory(node);
        } else {
            deleteFile(node.getFullPath());
        }
    }

    /**
     * 删除指定的文件。
     *
     * @param path 要删除的文件路径。
     * @throws Exception 指定文件或目录不存在、无操作权限、或者不是文件系统
     * 节点。
     */
    public static void deleteFile(String path) throws Exception {
        Exception throwedException = null;
        FileConnection fc;

        if ((fc = openConnection(path)) != null) {
            try {
                if (fc.exists()) {
                    // FileConnection.delete() also removes a directory, but only an empty one,
                    // which is why deleteDirectory empties it first.
                    fc.delete();
                } else {
                    throwedException = new Exception("指定的文件不存在或已被删除！");
                    throw throwedException;
                }
            } catch (IOException ex) {
                throw new Exception("您选择的可能是系统盘根目录，当前目录无法删除文件或者文件夹");
            } catch (SecurityException ex) {
                throw new Exception("权限不够！无法删除文件");
            } catch (Exception ex) {
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            } finally {
                closeConnection(fc);
            }
        } else {
            throw new Exception("当前目录没有操作权限或已被删除!");
        }
    }

    /**
     * 删除指定的文件夹中的所有文件及子文件夹，然后删除指定的文件夹。
     *
     * @param source 要删除的文件夹。
     * @throws Exception 指定的文件夹不存在或无操作权限，或者无法删除指定的
     * 文件夹中的子文件或文件夹。
     */
    private static void deleteDirectory(PathNode source) throws Exception {
        if (!source.isUrl())
            return;

        if (!exists(source.getFullPath())) {
            throw new Exception("文件夹 '" + source.getBasePath() + "' 不存在！");
        }

        PathNode[] files;
        // Works depth-first: subfolders are emptied and removed before this folder, so by the
        // final deleteFile the folder has lost everything listFiles returned. A failing child
        // throws and stops the walk, leaving later entries and this folder in place.
        if ((files = listFiles(source, BROWSE_ALL)) != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isUrl()) {
                    deleteDirectory(files[i]);
                } else {
                    deleteFile(files[i].getFullPath());
                }
            }
        }

        deleteFile(source.getFullPath());
    }

    /**
     * 对指定路径的文件或目录进行重命名。
     *
     * @param node 要重命名的文件或目录节点。
     * @param newName 新名称。
     * @throws Exception 指定的文件或目录不存在、无操作权限、或新名称与当前
     * 目录下的其他文件名称冲突。
     */
    public static void rename(PathNode node, String newName) throws Exception {
        rename(node.getFullPath(), newName);
        // setPath runs only after the file-system rename returned; any exception skips it and
        // leaves the node unchanged.
        node.setPath(newName);
    }

    /**
     * 对指定路径的文件或目录进行重命名。
     *
     * @param source 要重命名的文件或目录路径。
     * @param newName 新名称。
     * @throws Exception 指定的文件或目录不存在或无操作权限。
     */
    public static void rename(String source, String newName) throws Exception {
        Exception throwedException = null;

        String err;
        if ((err = validateName(newName)) != null) {
            throw new Exception(err);
        }

        FileConnection fc;

        if ((fc = openConnection(source)) != null) {
            try {
                if (fc.exists()) {
                    // newName is a bare name, and validateName has already rejected "/", so a
                    // rename cannot move the entry to another directory.
                    fc.rename(newName);
                } else {
                    throwedException = new Exception("指定的文件不存在或已被删除！");
                    throw throwedException;
                }
            } catch (IOException ex) {
                throw new Exception("您选择的可能是系统盘根目录，当前目录无法"
                        + "重命名文件或者文件夹");
            } catch (SecurityException ex) {
                throw new Exception("权限不够！无法重命名文件");
            } catch (Exception ex) {
                if (ex == throwedException) {
                    throw ex;
                } else {
                    throw new Exception("操作出错！" + ex.getMessage());
                }
            } finally {
                closeConnection(fc);
            }
        } else {
            throw new Exception("当前目录没有操作权限或已被删除!");
        }
    }

    /**
     * 将指定的文件或目录移动到指定的目标目录。
     *
     * @param source 被移动的文件或目录。
     * @param target 目标目录
     * @throws Exception 指定的目标目录错误或不存在，或者指定的文件或目录不
     * 存在或无操作权限。
     */
    public static void move(PathNode source, PathNode target) throws Exception {
        // Directories go through transfer with delete set. A single file is copied and then
        // deleted; because copyFile throws on any failure, the source is deleted only after the
        // copy returned.
        if (source.isUrl()) {
            transfer(source, target, true);
        } else {
            String srcPath = source.getFullPath();
            String trgPath = target.getFullPath();
            String filename = source.getDirPath();
            // The copy goes through createUniqueFile, so moving onto an existing name keeps the
            // old file and writes a numbered copy such as a(1).txt.
            copyFile(srcPath, trgPath, filename, true);
            deleteFile(srcPath);
        }
    }

    /**
     * 将指定的文件或目录复制到指定的目标目录。
     *
     * @param source 被复制的文件或目录。
     * @param target 目标目录。
     * @throws Exception 指定的目标目录错误或不存在，或者指定的文件或目录不
     * 存在或无操作权限。
     */
    public static void copy(PathNode source, PathNode target) throws Exception {
        // Same split as move, but the source is kept.
        if (source.isUrl()) {
            transfer(source, target, false);
        } else {
            String srcPath = source.getFullPath();
            String trgPath = target.getFullPath();
            String filename = source.getDirPath();
            copyFile(srcPath, trgPath, filename, true);
        }
    }

    /**
     * 将指定的文件或目录移动（删除源文件）或复制到目标目录。
     *
     * @param source 被移动或复制的文件或目录。
     * @param target 目标目录。
     * @param delete 若该参数为 <code>true</code>，则将文件从源目录中删除（移动操作）；若
     * 该参数为 <code>false</code>，则保留源文件（复制操作）。
     * @throws Exception 指定的目标目录错误或不存在，或者指定的文件或目录不
     * 存在或无操作权限。
     */
    private static void transfer(PathNode source, PathNode target, boolean delete) throws Exception {
        // Does nothing unless both nodes report isUrl(); in any other case it returns silently.
        if (source.isUrl() && target.isUrl()) {

            if (!exists(target.getFullPath())) {
                throw new Exception("目标目录错误或不存在！");
            }

            if (!exists(source.getFullPath())) {
                throw new Exception("要复制的文件夹不存在或已被删除！");
            }

            String srcDir = source.getFullPath();
            // dstDir is where the copy of the source folder will live. Both ends are
            // slash-terminated so that source .../a/ rejects destination .../a/b/a/ while a
            // sibling .../ab/ does not match .../a/.
            String dstDir = new PathNode(target, true, source.getDirPath()).getFullPath();
            if (!srcDir.endsWith("/")) {
                srcDir = srcDir + "/";
            }
            if (!dstDir.endsWith("/")) {
                dstDir = dstDir + "/";
            }
            if (dstDir.startsWith(srcDir)) {
                throw new Exception("不能复制到文件夹自身或其子文件夹中！");
            }

            try {
                String sourceBaseName = source.getBasePath();
                // An existing folder of the same name in the target is reused and merged into,
                // with clashing files getting numbered names. Any failure creating it is reported
                // with one fixed message.
                if (!exists(target.getFullPath() + sourceBaseName)) {
                    createDirectory(target, source.getBasePath());
                }
            } catch (Exception ex) {
                throw new Exception("您选择的可能是系统盘根目录，"
                        + "该目录下无法创建文件或者文件夹");
            }

            // child is the destination folder for this level and becomes the target of each
            // subfolder's recursive transfer.
            PathNode child = new PathNode(target, true, source.getDirPath());

            PathNode[] files;
            if ((files = listFiles(source, BROWSE_ALL)) != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isUrl()) {
                        transfer(files[i], child, delete);
                    } else if (delete) {
                        // proofread is false because this level already checked both folders. In a
                        // move, each file is deleted right after its copy succeeds, so a failure
                        // midway leaves the remaining files in the source.
                        copyFile(files[i].getFullPath(), child.getFullPath(), files[i].getDirPath(), false);
                        deleteFile(files[i].getFullPath());
                    } else {
                        copyFile(files[i].getFullPath(), child.getFullPath(), files[i].getDirPath(), false);
                    }
                }
            }


            if (delete) {
                // The loop has already removed every listed child, so this deletes what is by then
                // an emptied directory.
                deleteFile(source.getFullPath());
            }

        }
    }

    /**
     * 复制指定文件到目标目录的新文件。
     *
     * @param srcPath 被复制的文件路径。
     * @param trgFolder 目标目录路径
     * @param filename 目标文件名称。
     * @param proofread 是否先检查目标目录和源文件是否存在。
     * @throws Exception 指定的目标目录错误或不存在，或者指定的文件或目录不
     * 存在或无操作权限，或者发生读写错误。
     */
    private static void copyFile(String srcPath, String trgFolder,
                                 String filename, boolean proofread) throws Exception {
        FileConnection srcFC, dstFC = null;

        InputStream srcIS = null;
        OutputStream trgOS = null;

        if (proofread) {
            if (!trgFolder.endsWith("/") || !exists(trgFolder)) {
                throw new Exception("目标目录错误或不存在！");
            }
            if (!exists(srcPath)) {
                throw new Exception("要复制的文件不存在或已被删除！");
            }
        }

        srcFC = openConnection(srcPath);
        // If the source cannot be opened, the method throws without copying.
        if (srcFC == null) {
            throw new Exception("要复制的文件不存在或已被删除！");
        }

        try {
            // The destination never overwrites: createUniqueFile creates filename, or the next
            // free numbered variant, in trgFolder and returns it open.
            dstFC = createUniqueFile(trgFolder, filename, 0);

            srcIS = srcFC.openInputStream();
            trgOS = dstFC.openOutputStream();

            // Streams through a 1024-byte buffer and writes exactly the count each read returned,
            // so the last partial block is not padded.
            byte[] srcBuffer = new byte[1024];
            int read = 0;
            int totalSize = 0;
            while ((read = srcIS.read(srcBuffer)) != -1) {
                // 写入文件
                trgOS.write(srcBuffer, 0, read);
            }
        } catch (IOException ex) {
            throw new Exception("复制文件 '" + filename
                    + "' 失败，您选择的可能是系统盘根目录");
        } catch (SecurityException ex) {
            throw new Exception("权限不够！文件无法复制");
        } catch (Exception ex) {
            // Any other failure, including the message-less exception createUniqueFile throws when
            // the folder cannot be opened, is reported with only the file name.
            throw new Exception("复制文件 '" + filename + "' 失败");
        } finally {
            // Streams are closed before their connections. A close() failure here throws from the
            // finally and replaces any exception raised above.
            if (srcIS != null) {
                srcIS.close();
            }
            if (trgOS != null) {
                trgOS.close();
            }

            closeConnection(srcFC);
            closeConnection(dstFC);
        }
    }

    /**
     * 以读写模式打开指定路径的文件或目录连接。
     *
     * @param path 文件或目录路径。
     * @return 打开的连接；打开失败时返回 <code>null</code>。
     */
    public static FileConnection openConnection(String path) {
        try {
            // Every operation in this class reaches the file system through here. Any failure,
            // including a URL whose connection is not a FileConnection and so fails the cast,
            // becomes null; callers map null to a missing-path or permission message.
            return (FileConnection) Connector.open(path, Connector.READ_WRITE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 关闭指定的文件或目录连接。
     *
     * @param fc 要关闭的文件或目录连接。
     */
    private static void closeConnection(FileConnection fc) {
        // Null-safe and silent, so finally blocks can call it whatever state the try left the
        // connection in.
        if (fc != null) {
            try {
                fc.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 验证指定的名称是否含有不允许的字符。
     *
     * @param name 路径或节点名称。
     * @return 如果名称符合验证条件则返回 <code>null</code>，否则返回字符串
     * 对象描述的错误信息。
     */
    private static String validateName(String name) {
        // 文件名称合法性检查
        for (int i = 0; i < INVALID_CHARS.length; i++) {
            // Stops at the first banned character found but always returns the full list. For
            // example, "a:b" yields the message followed by all nine characters.
            if (name.indexOf(INVALID_CHARS[i]) > -1) {

                StringBuffer validation = new StringBuffer();

                // 描述非法字符样式
                validation.append("文件名不能使用以下字符之一：");
                for (int j = 0; j < INVALID_CHARS.length; j++) {
                    validation.append(' ').append(INVALID_CHARS[j]);
                }

                return validation.toString();
            }
        }
        return null;
    }

    /**
     * 校验指定的路径名是否含有非法字符（可见 ASCII 字符以外的字符）。
     *
     * @param path 要校验的路径名。
     * @return 如果含有非法字符则返回 <code>true</code>，否则返回
     * <code>false</code>。
     */
    private static boolean hasInvalidChars(String path) {
        char index;
        // Every character is checked; only characters 33 to 126 pass.
        for (int i = 0; i < path.length(); i++) {
            if (((index = path.charAt(i)) < 33) || (index > 126)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 将文件大小格式化为标准字符串。
     *
     * @param size 要格式化的文件大小。
     * @return 返回格式化后的字符串。
     */
    public static String formatSize(long size) {
        final int SIZE_KB = 1024;
        final int SIZE_MB = SIZE_KB * SIZE_KB;
        // SIZE_GB is 1073741824, still within int range. The remainders below are long because
        // size is long.
        final int SIZE_GB = 1024 * SIZE_MB;

        StringBuffer strSize = new StringBuffer();

        if (size <= 0)
        {
            // Zero and negative sizes return null rather than a string, so callers must check
            // before display.
            return null;
        } else if (size < SIZE_MB) // KB级别
        {
            // There is one decimal digit, truncated, with no rounding. 1536 gives 1536/1024 = 1
            // and 512 × 10 / 1024 = 5, so "1.5 KB"; 1100 gives "1.0 KB".
            strSize.append(String.valueOf(size / 1024)).append('.').append(String.valueOf((size % 1024) * 10 / 1024)).append(" KB");
        } else if (size < SIZE_GB) // MB级别
        {
            // 1572864 gives 1 MB with a remainder of 524288, and 524288 × 10 / 1048576 = 5, so "1.5 MB".
            strSize.append(String.valueOf(size / SIZE_MB)).append('.').append(String.valueOf((size % SIZE_MB) * 10 / SIZE_MB)).append(" MB");
        } else // GB级别
        {
            // For example, 3221225472 bytes gives 3 with no remainder, so "3.0 GB". There is no
            // larger unit, so larger sizes keep counting in GB.
            strSize.append(String.valueOf(size / SIZE_GB)).append('.').append(String.valueOf((size % SIZE_GB) * 10 / SIZE_GB)).append(" GB");
        }

        return strSize.toString();
    }

    /**
     * baseName and extension carry the split of the original name from the level-0 call of
     * createUniqueFile into its recursive calls. Each retry therefore appends the next number to
     * the original base rather than to the previous attempt's name.
     */
    private static String baseName;
    private static String extension;

    /**
     * 创建并返回一个唯一命名的文件。方法会按顺序检查目标目录是否存在相同
     * 的文件名，如果不存在则直接创建，否则在同名的文件名基础上添加序号作为
     * 重命名：
     * <pre>
     * 如果“123123123.txt”已存在，则重命名为“123123123(1).txt”；
     * 如果“123123123(1).txt”已存在，则重命名为“123123123(2).txt”；
     * 如果“123123123(2).txt”已存在，则重命名为“123123123(3).txt”；
     * 依此类推。
     * </pre>
     *
     * @param folder 目标目录。
     * @param name 文件名。
     * @param level 文件重命名级别。
     * @return 新创建文件的连接。
     * @throws Exception 文件获取操作失败。
     */
    public static FileConnection createUniqueFile(String folder, String name, int level) throws Exception {
        Exception throwedException = null;
        FileConnection dstFC;

        try {
            // 查找不重名的文件名称
            if ((dstFC = openConnection(folder + name)) != null) {
                // create() is attempted only for a free name; if it throws, the connection is
                // closed and the exception propagates.
                if (!dstFC.exists()) {
                    try {
                        dstFC.create();
                    } catch (Exception ex) {
                        closeConnection(dstFC);
                        throw ex;
                    }
                    return dstFC;
                } else {
                    closeConnection(dstFC);

                    // Only the level-0 call splits the name, at the last dot. "a.b.txt" gives base
                    // "a.b" and extension ".txt"; "readme" gives extension "" and retries as
                    // "readme(1)".
                    if (level == 0) {
                        int dot = name.lastIndexOf('.');
                        if (dot > -1) {
                            baseName = name.substring(0, dot);
                            extension = name.substring(dot, name.length());
                        } else {
                            baseName = name;
                            extension = "";
                        }
                    }

                    level++;

                    StringBuffer uniqueName = new StringBuffer();
                    uniqueName.append(baseName).append('(').append(level).append(')').append(extension);
                    // Each clash recurses one level deeper, so the number of taken numbered names
                    // sets the recursion depth.
                    return createUniqueFile(folder, uniqueName.toString(), level);
                }
            } else {
                // A folder path that cannot be opened ends the search with a message-less
                // Exception, which copyFile reports as a copy failure.
                throwedException = new Exception();
                throw throwedException;
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
