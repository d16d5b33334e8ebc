/*
 * Models one entry of a file tree, either a directory or a file whose full name is split at the
 * last dot into a name and an extension. A node built with a parent works out its locator by
 * putting the parent's locator in front of its own full name, recursing up to a root built with an
 * explicit locator. Files read their size from FileManager when they are built. A directory's full
 * name always ends with a slash, and its display name never does.
 */
package com.file;

/**
 * 文件或文件夹类
 */
public class File {
    /** 父目录 */
    private File father;
    /** 名称,文件不包括扩展名 */
    private String name;
    /** 文件类型 */
    private String type;
    /** 定位符 */
    private String locator;
    /** 文件大小 */
    private long fileSize;
    /** 是否是文件夹 */
    private boolean isDir;
    
    /**
     * 构造函数
     * @param father 父目录
     * @param isDir 是否是目录
     * @param fullName 完整名称
     */
    public File (File father, boolean isDir, String fullName) {
        // Father and the name are set before the size lookup because getLocator needs both to
        // build the path.
        this.father = father;
        this.isDir = isDir;
        setFullName(fullName);
        if (!isDir) {
           fileSize = FileManager.getFileSize(getLocator());
        }
    }
    
    /**
     * 构造函数
     * @param locator 路径
     * @param fullName 完整名称
     */
    public File (String locator, String fullName) {
        // A root directory: getLocator returns this locator as it is, since father is null.
        // fullName may be null, as DownloadManager passes it, because the directory branch stores
        // it without parsing.
        this.locator = locator;
        this.isDir = true;
        setFullName(fullName);
    }
    
    /**
     * 判断是否是文件夹
     * @return 是否是文件夹
     */
    public boolean isDir() {
        return isDir;
    }

    /**
     * 获取父目录
     * @return 父目录
     */
    public File getFather() {
        return father;
    }
    
    /**
     * 取得文件名或文件夹名称,不包括文件类型
     * @return 文件名或文件夹名
     */
    public String getName() {
        // A directory returns its display name, so a stored docs/ gives docs; a file returns its
        // name without the extension.
        if (isDir) {
            return getDisplayName();
        }
        return name;
    }

    /**
     * 设置文件名或文件夹名,不包括文件类型
     * @param name 要设置的名称
     */
    void setName(String name) {
        this.name = name;
    }


    /**
     * 取得文件类型
     * @return 文件类型
     */
    public String getType() {
        return type;
    }

    /**
     * 获取显示名称,文件带扩展名
     * 
     * @return 显示名称
     */
    public String getDisplayName() {
        if (name == null) {
            return null;
        }
        if (isDir) {
            if (name.endsWith("/")) {
                return name.substring(0, name.length() - 1); 
            } else {
                return name;
            }
        } else {
            if (type == null) {
                return name;
            } else {
                return name + '.' + type;
            }
        }
    }
    
    /**
     * 获取文件完整名称
     * 
     * @return 完整名称
     */
    public String getFullName() {
        if (name == null) {
            return null;
        }
        if (isDir) {
            if (name.endsWith("/")) {
                return name; 
            } else {
                return name+'/';
            }
        } else {
            if (type == null) {
                return name;
            } else {
                return name + '.' + type;
            }
        }
    }

    /**
     * 设置文件完整名称
     * 
     * @param fullName
     *            完整名称
     */
    public void setFullName(String fullName) {
        if (isDir) {
            this.name = fullName;
        } else {
            // Splits at the last dot, so report.final.txt gives name report.final and type txt; no
            // dot, or a trailing dot as in notes., keeps the whole string as the name with no
            // type.
            int dot = fullName.lastIndexOf('.');
            if (dot < 0 || dot == fullName.length() -1) {
                this.name = fullName;
                this.type = null;
            } else {
                this.name = fullName.substring(0, dot);
                this.type = fullName.substring(dot + 1, fullName.length());
            }
        }
    }
    
    /**
     * 获取定位符
     * @return 定位符
     */
    public String getLocator() {
        // Recurses up the parents: a.txt in directory docs under a root with locator L gives L,
        // then docs/, then a.txt, since a directory's full name ends with a slash.
        if (father == null) {
            return locator;
        }

        StringBuffer ret = new StringBuffer();
        ret.append(getFullName());

        File fa = getFather();
        if (fa != null) {
            ret.insert(0, fa.getLocator());
        }
        return ret.toString();
    }

    /**
     * 获取文件大小
     * @return 文件大小 folder为0
     */
    public long getFileSize() {
        return fileSize;
    }
    
    
    /**
     * 更新文件大小
     * @param fileSize 文件大小
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

}
