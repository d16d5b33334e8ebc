package com.file;

import com.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileManager {
	// 下载文件默认存储位置及上次下载文件存储位置
	public static String defaultStoreURL;
	// Application默认存储目录名，其下存放临时文件
	public static final String DEFAULT_STORE_NAME = "TV_Client";
	// 普通搜索
	public static final byte GETSUB_NOMAL = 0;
	// 只搜索文件目录
	public static final byte GETSUB_ONLY_DIR = 1;
	// 只搜索文件
	public static final byte GETSUB_ONLY_FILE = 2;
	// 禁用字符
	public static final char[] FORBIDDANCE = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };
	// 默认存储位置显示名称
	public static final String[] ROOT_NAME = { "已下载", "手机卡", "存储卡" };
	// 地址头
	public static final String FILE = "file://";
	// 目录尾
	public static final String DIR = "/";
	/**
	 * Base name and extension of the file whose name collided in checkDuplicatName. They are set
	 * only on the first collision and are static, so every caller of the class shares them.
	 */
	private static String tempName;
	private static String tempType;

	// 初始化默认存储地址
	static {
		// The stored value may be the literal text "null", which is treated the same as having no
		// setting.
		defaultStoreURL = UserInfo.iUserInfo.saveDirectoryUrl;
		if (defaultStoreURL != null && defaultStoreURL.equals("null"))
			defaultStoreURL = null;
		if (defaultStoreURL == null) {
			// Only real system roots are wanted here, so the default entry is excluded;
			// defaultStoreURL is still null at this point anyway.
			File[] roots = getRoot(false);
			if (roots != null && roots.length > 0) {
				// 查找存储卡
				for (int i = 0; i < roots.length; i++) {
					// The first choice is a root whose display name contains "video", matched
					// without regard to case.
					if (roots[i].getName().toLowerCase().indexOf("video") >= 0) {
						try {
							// The candidate is the root locator plus "TV_Client/". Each branch
							// below makes sure both it and its "temp" child exist before accepting
							// it, then stops searching.
							String url = new StringBuffer().append(roots[i].getLocator()).append(DEFAULT_STORE_NAME).append(DIR).toString();
							if (isExist(url)) {
								if (isExist(new StringBuffer().append(url).append("temp").toString())) {
									defaultStoreURL = url;
									break;
								} else {
									makeDir(url, "temp");
									defaultStoreURL = url;
									break;
								}
							} else {
								// Neither folder exists, so the parent folder must be made before
								// "temp" can be created inside it. Any failure is printed and the
								// loop moves on to the next root.
								makeDir(roots[i], DEFAULT_STORE_NAME);
								makeDir(url, "temp");
								defaultStoreURL = url;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (defaultStoreURL == null) {
					// 如果没有控存储卡，就寻找手机空间
					for (int i = 1; i > -1; i--) {
						if (i <= roots.length - 1) {
							try {
								String url = new StringBuffer().append(roots[i].getLocator()).append(DEFAULT_STORE_NAME).append(DIR).toString();
								if (isExist(url)) {
									if (isExist(new StringBuffer().append(url).append("temp").toString())) {
										defaultStoreURL = url;
										break;
									} else {
										makeDir(url, "temp");
										defaultStoreURL = url;
										break;
									}
								} else {
									makeDir(roots[i], DEFAULT_STORE_NAME);
									makeDir(url, "temp");
									defaultStoreURL = url;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
			// The chosen location is stored in the user record, so a later load finds a saved
			// value and only checks that it still exists.
			if (defaultStoreURL != null) {
				UserInfo.iUserInfo.saveDirectoryUrl = defaultStoreURL;
				UserInfo.saveRecord(UserInfo.iUserInfo);
			}
		} else {
			// 验证保存路径是否存在
			if (!isExist(defaultStoreURL)) {
				// The stored folder no longer exists. The field is cleared for this run, but the
				// saved record is left as it is.
				defaultStoreURL = null;
			}
		}
	}

	/**
	 * 取得包含(不含中文名称)的系统盘
	 * 
	 * @param isInner
	 *            是否包含系统指定的默认下载盘
	 * @return 包含默认下载盘或者不包含系统指定下载盘的其它系统盘列表，没有时返回null
	 */
	public static File[] getRoot(boolean isInner) {
		// Collects File entries in display order: the default download folder first when asked
		// for, then each distinct system root.
		Vector result = new Vector();
		//默认下载目录
		if (isInner && defaultStoreURL != null) {
			//验证默认保存目录的有效性
			if (isExist(defaultStoreURL)) {
				result.addElement(new File(defaultStoreURL, ROOT_NAME[0]));
			}
		}
		// Each root name is cut down to a single top segment ending in "/", so "C:/Data/" becomes
		// "C:/" and "SDCard" becomes "SDCard/". Roots with spaces or other characters outside
		// printable ASCII are skipped, and duplicates left after this are dropped.
		Enumeration roots = FileSystemRegistry.listRoots();
		//系统目录
		if (roots != null) {
			byte osIndex = 0;
			Vector allRoots = new Vector();
			while (roots.hasMoreElements()) {
				String element = (String) roots.nextElement();
				osIndex++;
				if(hasChinese(element)){
					osIndex--;
					continue;
				}
				if (!element.endsWith(DIR)) {
					element = new StringBuffer().append(element).append(DIR).toString();
				}
				int index = element.indexOf('/');
				if (index > -1 && index != element.length() - 1) {
					element = element.substring(0, index + 1);
				}
				boolean exists = false;
				for (int j = 0; j < allRoots.size(); j++) {
					String name = (String) allRoots.elementAt(j);
					if (element.equals(name)) {
						exists = true;
					}
				}
				if (exists)
					continue;
				allRoots.addElement(element);
				result.addElement(new File(new StringBuffer().append(FILE).append("/").append(element).toString(), element.substring(0, element.length() - 1)));
			}
		}
		File[] temp;
		// An empty result becomes null rather than a zero-length array, so callers must check for
		// null.
		if (result.size() > 0) {
			temp = new File[result.size()];
			for (int i = 0; i < result.size(); i++) {
				temp[i] = (File) result.elementAt(i);
			}
		} else {
			temp = null;
		}
		return temp;
	}

	/**
	 * 根据指定的File对象取得该文件夹的全部子文件夹或文件名
	 * 
	 * @param file
	 *            该文件夹
	 * @param option
	 *            搜索类型
	 * @return 目录列表，如果file 不是合法目录返回null
	 */
	public static File[] getSubFiles(File file, byte option) {
		if (!file.isDir()) {
			return null;
		}
		boolean isInner = false;
		// 内置目录在根目录下时，只取文件并过滤掉.do文件
		if (file.getFather() == null && ROOT_NAME[0].equals(file.getDisplayName()) && option == 0) {
			isInner = true;
			option = GETSUB_ONLY_FILE;
		}
		FileConnection connect = getConnection(file.getLocator());
		if (connect != null) {
			try {
				// 取得该文件夹下的全部子文件
				Vector childrens = new Vector();
				Enumeration names = connect.list();
				// index counts the folders seen so far. Inserting each folder at that position
				// keeps folders ahead of files while keeping the listing order within each group.
				int index = 0;
				while (names.hasMoreElements()) {
					String fullName = (String) names.nextElement();
					if (fullName.endsWith(DIR)) {
						// 目录排在文件前面,插队
						if (option == GETSUB_ONLY_DIR || option == GETSUB_NOMAL) {
							childrens.insertElementAt(new File(file, true, fullName), index);
							index++;
						}
					} else {
						if (option == GETSUB_ONLY_FILE || option == GETSUB_NOMAL) {
							if (!isInner || !fullName.endsWith(".do"))
								childrens.addElement(new File(file, false, fullName));
						}
					}
				}
				// An empty folder, a connection that fails to open, or any listing error all give
				// null.
				if (childrens.size() > 0) {
					File[] results = new File[childrens.size()];
					for (int i = 0; i < childrens.size(); i++) {
						results[i] = (File) childrens.elementAt(i);
					}
					return results;
				}
			} catch (Exception e1) {
			} finally {
				closeConnection(connect);
			}
		}
		return null;
	}

	/**
	 * 查看目录下面是否存在某个文件名
	 * 
	 * @param dir
	 *            父目录
	 * @param name
	 *            对比的名称
	 * @return <br/>
	 *         false-不存在，true-已经存在
	 */
	public static boolean isExist(File dir, String name) {
		// Assumes the folder locator already ends with "/", as the locators built by getRoot do.
		String url = new StringBuffer().append(dir.getLocator()).append(name).toString();
		return isExist(url);
	}

	/**
	 * 验证文件或文件夹是否存在
	 * 
	 * @param url
	 *            文件或文件夹地址
	 * @return <br/>
	 *         false-不存在，true-已经存在
	 */
	public static boolean isExist(String url) {
		boolean isExist = false;
		// A connection that cannot be opened counts as not existing, so a missing file and denied
		// access look the same.
		FileConnection connect = getConnection(url);
		if (connect != null) {
			isExist = connect.exists();
			closeConnection(connect);
		}
		return isExist;
	}

	/**
	 * 取得某个文件的大小
	 * 
	 * @param file
	 *            文件对象
	 * @return 文件大小
	 */
	public static long getFileSize(File file) throws Exception {
		// A null File, or any failure to open or query the file, gives a size of 0, which cannot
		// be told apart from an empty file.
		if (file == null) {
			return 0;
		}
		return getFileSize(file.getLocator());
	}

	/**
	 * 取得某个文件的大小
	 * 
	 * @param fileName
	 *            文件名称
	 * @return 文件大小
	 */
	public static long getFileSize(String fileName) {
		FileConnection connect = getConnection(fileName);
		if (connect != null) {
			try {
				return connect.fileSize();
			} catch (Exception e) {
				return 0;
			} finally {
				closeConnection(connect);
			}
		}
		return 0;
	}

	/**
	 * 通过文件目录查看可用空间
	 * 
	 * @param file
	 *            文件目录
	 * @return 可用空间，单位byte 0-没有可用空间
	 */
	public static long getAvailable(File file) throws Exception {
		return getAvailable(file.getLocator());
	}

	/**
	 * 通过文件目录查看可用空间
	 * 
	 * @param url
	 *            文件目录
	 * @return 可用空间，单位byte 0-没有可用空间
	 */
	public static long getAvailable(String url) throws Exception {
		FileConnection connect = getConnection(url);
		if (connect != null) {
			Exception exists = null;
			try {
				// Throwing a marker exception lets the broad catch below recognize it by identity
				// and rethrow it with its own message instead of wrapping it as "操作出错！". The same
				// pattern recurs in the methods below.
				if (!connect.exists()) {
					exists = new Exception("指定的文件不存在或已被删除！");
					throw exists;
				}
				return connect.availableSize();
			} catch (IOException e1) {
				throw new Exception("当前目录没有操作权限或已被删除!");
			} catch (SecurityException e2) {
				throw new Exception("权限不够！无法读取属性");// 外部权限设置
			} catch (Exception e3) {
				if (e3 == exists)
					throw exists;
				throw new Exception("操作出错！" + e3.getMessage());
			} finally {
				closeConnection(connect);
			}
		}else
			throw new Exception("当前目录没有操作权限或已被删除!");
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dir
	 *            所创建的文件夹地址
	 * @param dirName
	 *            文件夹名字
	 */
	public static void makeDir(File dir, String dirName) throws Exception {
		makeDir(dir.getLocator(), dirName);
	}

	/**
	 * 创建文件夹
	 * 
	 * @param url
	 *            所创建的文件夹地址
	 * @param dirName
	 *            文件夹名字
	 */
	public static void makeDir(String url, String dirName) throws Exception {
		// The parent URL must end with "/"; otherwise the name would be glued onto the last path
		// segment.
		if (!url.endsWith(DIR)) {
			throw new Exception("指定的目录不存在！");
		}
		// A name with any forbidden character is rejected before a connection is opened.
		String info = checkFileName(dirName);
		if (info != null)
			throw new Exception(info);
		FileConnection connect = getConnection(new StringBuffer().append(url).append(dirName).toString());
		if (connect != null) {
			Exception exists = null;
			try {
				// 判断该文件夹是否存在
				if (connect.exists()) {
					exists = new Exception("文件已存在！");
					throw exists;
				} else {
					connect.mkdir();
				}
			} catch (IOException e1) {
				throw new Exception("您选择的可能是系统盘根目录，当前目录无法创建文件或者文件夹");
			} catch (SecurityException e2) {
				// Unlike the other branches, this one rethrows a SecurityException, which callers
				// catching Exception still receive.
				throw new SecurityException("权限不够！当前目录无法创建文件或者文件夹");// 外部权限设置
			} catch (Exception e3) {
				if (e3 == exists)
					throw exists;
				throw new Exception("操作出错！" + e3.getMessage());
			} finally {
				closeConnection(connect);
			}
		} else {
			throw new Exception("当前目录没有操作权限或已被删除!");
		}
	}

	/**
	 * 创建文件
	 * 
	 * @param dir
	 *            所创建的文件地址
	 * @param fileName
	 *            文件名名字
	 */
	public static FileConnection makeFile(File dir, String fileName) throws Exception  {
		if (!dir.isDir()) {
			throw new Exception("无法在一个文件中再创建文件！");
		}
		return makeFile(dir.getLocator(), fileName);
	}

	/**
	 * 创建文件
	 * 
	 * @param url
	 *            所创建的文件地址
	 * @param fileName
	 *            文件名名字
	 */
	public static FileConnection makeFile(String url, String fileName) throws Exception {
		// Only the parent is checked here. The URL is expected to end with "/" because the name is
		// appended to it directly.
		if(!isExist(url)){
			throw new Exception("当前目录不存在！无法创建文件");
		}
		String info = checkFileName(fileName);
		if (info != null)
			throw new Exception(info);
		FileConnection connect = getConnection(new StringBuffer().append(url).append(fileName).toString());
		if (connect != null) {
			Exception exists = null;
			try {
				// 判断该文件是否存在
				if (connect.exists()) {
					exists = new Exception("文件已存在！");
					throw exists;
				} else {
					connect.create();
				}
				// On success the connection stays open and belongs to the caller, who must close
				// it; every failure path closes it first.
				return connect;
			} catch (IOException e1) {
				closeConnection(connect);
				throw new Exception("您选择的可能是系统盘根目录，当前目录无法创建文件或者文件夹");
			} catch (SecurityException e2) {
				closeConnection(connect);
				throw new Exception("权限不够！当前目录无法创建文件或者文件夹");// 外部权限设置
			} catch (Exception e3) {
				closeConnection(connect);
				if (e3 == exists) 
					throw exists; 
				throw new Exception("操作出错！" + e3.getMessage());
			}
		} else {
			throw new Exception("当前目录没有操作权限或已被删除!");
		}
	}

	/**
	 * 打开已存在的文件
	 */
	public static FileConnection openFile(File file) throws Exception {
		if (file.isDir()) {
			throw new Exception("不能把一个文件夹作为文件打开！");
		}
		return openFile(file.getLocator());
	}

	public static FileConnection openFile(String path) throws Exception {
		FileConnection connect = getConnection(path);
		if (connect != null) {
			Exception exists = null;
			try {
				if (!connect.exists()) {
					exists = new Exception("指定的文件不存在或已被删除！");
					throw exists;
				} else {
					// Returned open so the caller can read or write it; the caller must close it.
					return connect;
				}
			} catch (IOException e1) {
				closeConnection(connect);
				throw new Exception("当前目录没有操作权限或已被删除!");
			} catch (SecurityException e2) {
				closeConnection(connect);
				throw new Exception("权限不够！无法读取文件");// 外部权限设置
			} catch (Exception e3) {
				closeConnection(connect);
				if (e3 == exists)
					throw exists;
				throw new Exception("操作出错！" + e3.getMessage());
			}
		} else {
			throw new Exception("当前目录没有操作权限或已被删除!");
		}
	}

	/**
	 * 根据传递的参数删除文件或文件夹
	 * 
	 * @param file
	 *            文件或文件夹
	 */
	public static void delFile(File file) throws Exception {
		// Folders go through delDir, which empties them before deleting them.
		if (file.isDir()) {
			delDir(file);
		} else {
			delFile(file.getLocator());
		}
	}

	/**
	 * 根据参数删除指定文件
	 * 
	 * @param fileName
	 *            文件所在地址
	 */
	public static void delFile(String fileName) throws Exception {
		FileConnection connect = getConnection(fileName);
		if (connect != null) {
			Exception exists = null;
			try {
				if (!connect.exists()) {
					exists = new Exception("指定的文件不存在或已被删除！");
					throw exists;
				} else {
					connect.delete();
				}
			} catch (IOException e1) {
				throw new Exception("您选择的可能是系统盘根目录，当前目录无法删除文件或者文件夹");
			} catch (SecurityException e2) {
				throw new Exception("权限不够！无法删除文件");// 外部权限设置
			} catch (Exception e3) {
				if (e3 == exists)
					throw exists;
				throw new Exception("操作出错！" + e3.getMessage());
			} finally {
				closeConnection(connect);
			}
		} else {
			throw new Exception("当前目录没有操作权限或已被删除!");
		}
	}

	/**
	 * 删除文件夹
	 */
	private static void delDir(File dir) throws Exception {
		if (!dir.isDir()) {
			return;
		}
		if (!isExist(dir.getLocator())) {
			throw new Exception("文件夹 '" + dir.getDisplayName() + "' 不存在！");
		}
		// 取得该文件夹下的全部子文件
		File[] files = getSubFiles(dir, GETSUB_NOMAL);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDir()) {
					delDir(files[i]);
				} else {
					delFile(files[i].getLocator());
				}
			}
		}
		delFile(dir.getLocator());
	}

	/**
	 * 重命名
	 * 
	 * @param file
	 *            原文件
	 * @param newName
	 *            新命名的名字
	 */
	public static void rename(File file, String newName) throws Exception {
		// The File object is renamed only after the device rename succeeds, since an exception
		// skips the next line.
		rename(file.getLocator(), newName);
		file.setFullName(newName);
	}

	/**
	 * 重命名
	 * 
	 * @param fileName
	 *            原文件地址
	 * @param desName
	 *            新命名的名字
	 */
	public static void rename(String fileName, String desName) throws Exception {
		// desName is a bare name, not a path, and goes through the same character check as new
		// files.
		String info = checkFileName(desName);
		if (info != null)
			throw new Exception(info);
		else {
			FileConnection connect = getConnection(fileName);
			if (connect != null) {
				Exception exists = null;
				try {
					if (!connect.exists()) {
						exists = new Exception("指定的文件不存在或已被删除！");
						throw exists;
					} else {
						connect.rename(desName);
					}
				} catch (IOException e1) {
					throw new Exception("您选择的可能是系统盘根目录，当前目录无法重命名文件或者文件夹");
				} catch (SecurityException e2) {
					throw new Exception("权限不够！无法重命名文件");// 外部权限设置
				} catch (Exception e) {
					if (e == exists)
						throw exists;
					throw new Exception("操作出错！" + e.getMessage());
				} finally {
					closeConnection(connect);
				}
			} else {
				throw new Exception("当前目录没有操作权限或已被删除!");
			}
		}
	}

	/**
	 * 移动文件及文件夹
	 * 
	 * @param src
	 *            要移动的文件或文件夹
	 * @param des
	 *            移动到的目录
	 * @throws Exception
	 */
	public static void moveFile(File src, File des) throws Exception {
		if (src.isDir()) {
			// A folder is recreated under des and filled file by file. A single file is copied
			// into des and then deleted from its source.
			copyOrMoveOneDir(src, des, true);
		} else {
			moveOneFile(src.getLocator(), des.getLocator(), src.getFullName());
		}
	}

	/**
	 * 复制文件及文件夹
	 * 
	 * @param src
	 *            要复制的文件或文件夹
	 * @param des
	 *            复制到的目录
	 * @throws Exception
	 */
	public static void copyFile(File src, File des) throws Exception {
		if (src.isDir()) {
			copyOrMoveOneDir(src, des, false);
		} else {
			copyOneFile(src.getLocator(), des.getLocator(), src.getFullName());
		}
	}

	/**
	 * 同时复制或者移动文件夹,分两步,先创建文件夹在拷贝文件
	 * 
	 * @param src
	 *            要复制或者移动的文件夹
	 * @param des
	 *            所复制到的位置
	 * @param isMove
	 *            是否移动
	 */
	private static void copyOrMoveOneDir(File src, File des, boolean isMove) throws Exception {
		if (!src.isDir() || !des.isDir())
			return;
		if (!isExist(des.getLocator()))
			throw new Exception("目标目录错误或不存在！");
		if (!isExist(src.getLocator()))
			throw new Exception("要复制的文件夹不存在或已被删除！");
		// Rejects a target whose locator starts with the source's, such as copying a folder into
		// itself or into one of its subfolders.
		if (new File(des, true, src.getFullName()).getLocator().startsWith(src.getLocator()))
			throw new Exception("不能复制到文件夹自身或其子文件夹中！");
		// 在指定目录下创建此目录,防止文件夹为空
		try {
			// Creating the folder first means an empty source folder still appears at the target.
			if (!isExist(des, src.getDisplayName())) {
				makeDir(des, src.getDisplayName());
			}
		} catch (Exception e1) {
			throw new Exception("您选择的可能是系统盘根目录，该目录下无法创建文件或者文件夹");
		}
		// From here on, des points at the new copy, so recursive calls and file copies land inside
		// it.
		des = new File(des, true, src.getFullName());
		// 取得该文件夹下的全部子文件
		File[] files = getSubFiles(src, GETSUB_NOMAL);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDir()) {
					// 递归复制
					copyOrMoveOneDir(files[i], des, isMove);
				} else {
					if (isMove) {
						// The checks are skipped because both folders were verified above. If the
						// name is already taken, the copy gets a numbered name.
						copyOneFile(files[i].getLocator(), des.getLocator(), files[i].getFullName(), false);
						delFile(files[i].getLocator());
					} else {
						copyOneFile(files[i].getLocator(), des.getLocator(), files[i].getFullName(), false);
					}
				}
			}
		}
		// For a move, the source folder is deleted last, after all its children have been copied
		// and removed.
		if (isMove)
			delFile(src.getLocator());
	}

	/**
	 * 复制文件
	 * 
	 * @param srcDir
	 *            源文件地址
	 * @param desDir
	 *            目标文件所在的目录
	 * @param fileName
	 *            文件名
	 */
	public static void copyOneFile(String srcDir, String desDir, String fileName) throws Exception {
		copyOneFile(srcDir, desDir, fileName, true);
	}

	/**
	 * 移动此文件,分两步,先拷贝此文件,后删除
	 * 
	 * @param srcDir
	 *            文件源地址
	 * @param desDir
	 *            文件目标地址
	 * @param fileName
	 *            文件名字
	 */
	public static void moveOneFile(String srcDir, String desDir, String fileName) throws Exception {
		// The source is deleted only if the copy finishes without throwing, so a failed move
		// leaves the original in place.
		copyOneFile(srcDir, desDir, fileName, true);
		delFile(srcDir);
	}

	/**
	 * 复制文件
	 * 
	 * @param srcDir
	 *            文件源地址
	 * @param desDir
	 *            目标地址
	 * @param fileName
	 *            文件名字
	 * @param checkUrl
	 *            判断源文件夹与目标文件夹是否存在
	 */
	private static void copyOneFile(String srcDir, String desDir, String fileName, boolean checkUrl) throws Exception {
		if (checkUrl) {
			// desDir must end with "/" because fileName is appended to it directly.
			if (!desDir.endsWith(DIR) || !isExist(desDir))
				throw new Exception("目标目录错误或不存在！");
			if (!isExist(srcDir))
				throw new Exception("要复制的文件不存在或已被删除！");
		}
		FileConnection src = getConnection(srcDir);
		// If the source cannot be opened, this throws without copying.
		if (src == null) {
			throw new Exception("要复制的文件不存在或已被删除！");
		}
		FileConnection des = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// 创建文件
			des = checkDuplicatName(desDir, fileName, 0);
			in = src.openInputStream();
			out = des.openOutputStream();
			int read = -1;
			// Copies in 1024-byte chunks until read returns -1.
			byte[] buf = new byte[1024];
			while ((read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
			}

		} catch (IOException e1) {
			// Every failure is rethrown with a message that names the file; a partly written
			// target file is not removed.
			throw new Exception("复制文件 '" + fileName + "' 失败，您选择的可能是系统盘根目录");
		} catch (SecurityException e2) {
			throw new Exception("权限不够！文件无法复制");// 外部权限设置
		} catch (Exception e) {
			throw new Exception("复制文件 '" + fileName + "' 失败");
		} finally {
			// Streams are closed before their connections, and the source connection is closed
			// even when the target was never created.
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			closeConnection(src);
			closeConnection(des);
		}
	}

	/**
	 * 取得文件或文件夹连接
	 * 
	 * @param fileName
	 *            文件或文件夹地址
	 * @return 该文件或文件夹地址所对应的连接，为空表示不存在或没有操作权限！
	 */
	public static FileConnection getConnection(String fileName) {
		FileConnection connect = null;
		try {
			// 建立一个可读可写的连接
			connect = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
		} catch (Exception e) {
		}

		return connect;
	}

	/**
	 * 关闭连接
	 * 
	 * @param connect
	 *            要关闭的连接
	 */
	public static void closeConnection(FileConnection connect) {
		try {
			// Null is allowed, and errors while closing are ignored, so cleanup in finally blocks
			// never throws from here.
			if (connect != null)
				connect.close();
		} catch (Exception ee) {
		}
	}

	/**
	 * 检查文件名是否合法
	 * 
	 * @param fileName
	 *            文件名
	 * @return 如果返回String不为空即为出错信息
	 */
	public static String checkFileName(String fileName) {
		// On the first forbidden character found, the message lists all nine forbidden characters,
		// not just the one used; null means the name is acceptable.
		for (int i = 0; i < FORBIDDANCE.length; i++) {
			if (fileName.indexOf(FORBIDDANCE[i]) > -1) {
				StringBuffer sb = new StringBuffer();
				sb.append("文件名不能使用以下字符之一：");
				for (int j = 0; j < FORBIDDANCE.length; j++) {
					sb.append(' ').append(FORBIDDANCE[j]);
				}
				return sb.toString();
			} else
				continue;
		}
		return null;
	}

	/**
	 * 判断是否有中文
	 * 
	 * @param data
	 * @return
	 */
	public static boolean hasChinese(String data) {
		// Any character outside codes 33..126, including space, counts. The scan starts at index
		// 0, so every character is examined.
		for (int i = 0; i < data.length(); i++) {
			int k = (int) data.charAt(i);
			if (k < 33 || k > 126) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将字节大小直接转换为合适的显示方式
	 * 
	 * @param size
	 *            文件大小
	 * @return 返回转换后的String
	 */
	public static String changeSizeToString(long size) {
		int gb = 1024 * 1024 * 1024;
		int mb = 1024 * 1024;
		int kb = 1024;
		StringBuffer sizeString = new StringBuffer();
		// 返回null
		if (size <= 0)
			return null;
		if (size < mb) {
			// The digit after the point is the remainder in tenths of the unit. For example, 1536
			// bytes gives 1536/1024 = 1 and 512*10/1024 = 5, so "1.5 KB".
			sizeString.append(String.valueOf(size / kb)).append('.').append(String.valueOf(size % kb * 10 / kb)).append(" KB");
		} else if (size < gb) {
			// The tenths digit is cut off, not rounded. 3,670,016 bytes is 3 MB plus 524,288, and
			// 524288*10/1048576 = 5, giving "3.5 MB"; 1023 bytes gives "0.9 KB".
			sizeString.append(String.valueOf(size / mb)).append('.').append(String.valueOf(size % mb * 10 / mb)).append(" MB");
		} else {
			sizeString.append(String.valueOf(size / gb)).append('.').append(String.valueOf(size % gb * 10 / gb)).append(" GB");
		}
		return sizeString.toString();
	}

	/**
	 * 检查同名的问题
	 * 
	 * @param desDir
	 *            所在目录
	 * @param fileName
	 *            文件名
	 * @param i
	 *            计数
	 */
	public static FileConnection checkDuplicatName(String desDir, String fileName, int i) throws Exception {
		// 创建文件
		FileConnection connection = getConnection(new StringBuffer().append(desDir).append(fileName).toString());
		// A failed connection throws an exception with no message, which copyOneFile replaces with
		// its own copy-failed message.
		if (connection == null) {
			throw new Exception();
		}
		if (!connection.exists()) {
			try {
				// The newly created file is returned still open; the caller owns it and must close
				// it.
				connection.create();
			} catch (Exception e) {
				closeConnection(connection);
				throw e;
			}
			return connection;
		} else {
			closeConnection(connection);
			// On the first collision, the original name is split at its last dot, so "clip.mp4"
			// gives "clip" and ".mp4", while "readme" gives "readme" and no extension. Later
			// attempts reuse these parts.
			if (i == 0) {
				int dot = fileName.lastIndexOf('.');
				// 没有扩展名时整个名字作为主名
				if (dot < 0) {
					tempName = fileName;
					tempType = "";
				} else {
					tempName = fileName.substring(0, dot);
					tempType = fileName.substring(dot, fileName.length());
				}
			}
			// Each retry raises the counter and builds the next candidate from the original parts:
			// "clip(1).mp4", then "clip(2).mp4", and so on until an unused name is found.
			i++;
			StringBuffer sb = new StringBuffer();
			sb.append(tempName).append('(').append(i).append(')').append(tempType);
			return checkDuplicatName(desDir, sb.toString(), i);
		}
	}
}
