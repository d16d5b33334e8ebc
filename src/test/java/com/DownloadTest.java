package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.DownloadListScene;
import com.bravotix.FileExplorer;
import com.bravotix.MainMenuScene;
import com.bravotix.PlayerScene;
import com.bravotix.ProgListScene;
import com.bravotix.ProgInfoScene;
import com.file.DownloadFile;
import com.file.DownloadManager;
import com.file.FileManager;
import com.image.ImageLoaderManager;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.TextView;
import com.model.Node;
import com.model.UserInfo;

/** Downloads into the phone's file system (JSR-75), the download list and the local files. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
	@BeforeClass
	public static void start() throws Exception {
		// 古城往事 names a file the server does not have.
		Phone.serve("media=\"clip2.mp4\"\n         director=\"李导\"", "media=\"gone.mp4\"\n         director=\"李导\"");
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
	}

	/** The host file behind a file:/// locator. */
	static File file(String locator) {
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + locator.substring(8));
	}

	static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/platform/files", name).toPath());
	}

	/** Waits until the file holds the bytes the server has under that name. */
	static void waitForDownload(File file, String name) throws Exception {
		byte[] bytes = served(name);
		// Polls on length alone, then compares the contents once the sizes match.
		Phone.waitFor(file.getName(), () -> file.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}

	/** From the main menu: 纪录片：山河's download button. */
	static void downloadDocumentary() throws Exception {
		Phone.open("纪录片：山河");
		pressDownload();
	}

	/** In ProgInfoScene, once its poster is in: the download button. */
	static void pressDownload() throws Exception {
		Phone.waitForScene(ProgInfoScene.class);
		// No key is pressed until the loader's queue is empty; then two steps down reach the
		// download button.
		Phone.waitFor("the pictures", () -> ImageLoaderManager.size() == 0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	static String row(DownloadListScene list) {
		ListItem item = (ListItem) list.downloadList.items.elementAt(0);
		// trim removes the space left when the description is empty, as with the [下载列表为空] row.
		return (item.getLabel() + " " + item.getDeskCribe()).trim();
	}

	/** The explorer's list: the drives of its selector, or the files on its current tab. */
	static ListView list() {
		View sub = TheCanvas.getCurrentView().getCurrentSub().getCurrentSub();
		// The drive selector puts the list one level up; a tab wraps it once more.
		return (ListView) (sub instanceof ListView ? sub : sub.getCurrentSub());
	}

	/** The name of the explorer's current tab and its rows: name and size, sorted. */
	static String rows() {
		// Sorted and deduplicated, so the on-screen order does not affect the comparison.
		java.util.TreeSet<String> rows = new java.util.TreeSet<>();
		for (Object item : list().items) {
			rows.add((((ListItem) item).getLabel() + " " + ((ListItem) item).getDeskCribe()).trim());
		}
		return ((com.file.File) TheCanvas.getCurrentView().getCurrentSub().getCurrentSub().getData()).getDisplayName() + ": " + rows;
	}

	/** Moves down the explorer's current list to the row of this name. */
	static void select(String name) throws Exception {
		ListView list = list();
		// Gives up silently after nine steps if the name never comes up.
		for (int i = 0; i < 9 && !name.equals(list.getCurrentSub().getLabel()); i++) {
			Phone.press(Phone.DOWN);
		}
	}

	/** Right soft key until a scene of this class shows (the player takes it only once started). */
	static void back(Class<?> scene) throws Exception {
		// Up to 30 presses 300 ms apart, for scenes that ignore the key until ready, then a final
		// wait.
		for (int i = 0; i < 30 && !scene.isInstance(Phone.scene()); i++) {
			Phone.press(Phone.SOFT_RIGHT);
			Thread.sleep(300);
		}
		Phone.waitForScene(scene);
	}

	static String tip() {
		// null when no dialog is open.
		return TheCanvas.getCurrentView().tips == null ? null : TheCanvas.getCurrentView().tips.getLabel().trim();
	}

	@Test
	public void a_downloadButtonQueuesTheFileAndItArrivesWhole() throws Exception {
		downloadDocumentary();
		Phone.waitForTip("下载任务己添加至队列，如需查看请点击《本地文件》菜单项查看");
		waitForDownload(file(DownloadManager.saveDir + "clip1.3gp"), "clip1.3gp");
		// A finished task leaves the list, and the temp/ folder under the save directory is left
		// empty.
		assertEquals(0, DownloadManager.downloadList.size());
		assertEquals(0, file(DownloadManager.saveDir + "temp/").list().length);
	}

	@Test
	public void b_downloadingAgainAsksAndLeftSoftKeyQueuesASecondCopy() throws Exception {
		// The first FIRE closes the tip left by a_; the second presses the download button again.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the question", () -> tip() != null && tip().endsWith("已存在，是否再下载一次 ？"));
		Phone.press(Phone.SOFT_LEFT);
		// The repeat is saved as clip1(1).3gp beside the first copy.
		waitForDownload(file(DownloadManager.saveDir + "clip1(1).3gp"), "clip1.3gp");
		assertTrue(file(DownloadManager.saveDir + "clip1.3gp").exists());
	}

	@Test
	public void c_downloadListShowsTheTaskAndItsOptionsPauseAndDeleteAfterAsking() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(MainMenuScene.class);
		Phone.open("热播剧场");
		Phone.waitForScene(ProgListScene.class);
		// Four steps down reach 古城往事, whose file the server lacks.
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		pressDownload();
		Phone.waitFor("the tip", () -> tip() != null);
		Phone.press(Phone.FIRE);
		Phone.option("本地文件");
		Phone.waitForScene(FileExplorer.class);
		Phone.option("下载管理");
		DownloadListScene list = Phone.waitForScene(DownloadListScene.class);
		// Saved under the name gone.mp4.3gp; the failed fetch shows as interrupted at 0.0%.
		Phone.waitFor("the list to show the failure", () -> row(list).equals("gone.mp4.3gp 已中断. . . 0.0%"));
		Phone.option("开  始");
		Phone.option("全部暂停");
		assertEquals("gone.mp4.3gp 已暂停. . . 0.0%", row(list));
		// getFileUrl is the locator of the partial file, which exists until the task is deleted.
		File part = file(((DownloadFile) DownloadManager.downloadList.elementAt(0)).getFileUrl());
		assertTrue(part.getName(), part.exists());
		Phone.option("删  除");
		assertEquals("删除下载任务 gone.mp4.3gp ！ 是否继续？", tip());
		// Confirms the deletion; both the task and its file go.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the list to empty", () -> row(list).equals("[下载列表为空]"));
		assertTrue(!part.exists() && DownloadManager.downloadList.isEmpty());
	}

	@Test
	public void d_localFilesShowATabPerRootAndPlayAVideoByItsFileLocator() throws Exception {
		back(MainMenuScene.class);
		Phone.option("本地文件");
		Phone.waitForScene(FileExplorer.class);
		String store = DownloadManager.saveDir.substring(8, 9);
		Phone.press(Phone.SOFT_LEFT);
		// The option entries stack up from the soft key (the layout's optionMenu is bound LEFT).
		assertEquals(290 - 32, ((View) TheCanvas.getCurrentView().getLeftButton().items.elementAt(0)).getY());
		Phone.press(Phone.SOFT_RIGHT);
		// The first tab lists the save folder: both copies from a_ and b_, 117.1 KB each.
		assertEquals("已下载: [clip1(1).3gp 117.1 KB, clip1.3gp 117.1 KB]", rows());
		// At most three steps right, to the tab of the save folder's drive.
		for (int i = 0; i < 3 && !rows().startsWith(store); i++) {
			Phone.press(Phone.RIGHT);
		}
		select("TV_Client");
		Phone.press(Phone.FIRE);
		assertEquals("TV_Client: [clip1(1).3gp 117.1 KB, clip1.3gp 117.1 KB, temp]", rows());
		select("clip1.3gp");
		Phone.press(Phone.FIRE);
		PlayerScene player = Phone.waitForScene(PlayerScene.class);
		// prog is private, so it is read by reflection; playing a local file sets its playUrl to
		// the file's locator.
		java.lang.reflect.Field prog = PlayerScene.class.getDeclaredField("prog");
		prog.setAccessible(true);
		assertEquals(DownloadManager.saveDir + "clip1.3gp", ((Node) prog.get(player)).playUrl);
		back(FileExplorer.class);
		assertTrue(rows().startsWith("TV_Client: "));
		// The right soft key goes up one folder before it leaves the explorer.
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(rows().startsWith(store + ": [TV_Client]"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(MainMenuScene.class);
	}

	@Test
	public void e_withoutTheDownloadFolderTheDialogOpensTheDriveSelector() throws Exception {
		File store = file(DownloadManager.saveDir);
		// Files go first, since File.delete does not remove a folder that still has entries.
		for (File f : store.listFiles()) {
			f.delete();
		}
		store.delete();
		downloadDocumentary();
		Phone.waitForTip("下载文件的存放目录不存在，是否马上设置 ？");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(FileExplorer.class);
		assertEquals("请选择一个位置：", ((TextView) TheCanvas.getCurrentView().getCurrentSub().items.elementAt(0)).getText());
		// Two drives to choose from.
		assertEquals(2, list().items.size());
	}

	@Test
	public void f_theChosenDownloadFolderIsSavedAndTakesTheNextDownload() throws Exception {
		back(MainMenuScene.class);
		// Made on the host so that the selector can offer it.
		new File(file("file:///c/"), "Movies").mkdir();
		Phone.option("本地文件");
		Phone.waitForScene(FileExplorer.class);
		Phone.option("更改下载目录");
		select("c");
		Phone.press(Phone.FIRE);
		select("Movies");
		Phone.press(Phone.FIRE);
		// An empty folder shows one placeholder row.
		assertEquals("Movies: [[文件夹为空]]", rows());
		Phone.option("保  存");
		assertEquals("file:///c/Movies/", DownloadManager.saveDir);
		// Saving updates the download manager, FileManager and the user record together, and
		// creates temp/ inside the chosen folder.
		assertEquals(DownloadManager.saveDir, FileManager.defaultStoreURL);
		assertEquals(DownloadManager.saveDir, UserInfo.iUserInfo.saveDirectoryUrl);
		assertTrue(file("file:///c/Movies/temp/").isDirectory());
		back(MainMenuScene.class);
		downloadDocumentary();
		waitForDownload(file("file:///c/Movies/clip1.3gp"), "clip1.3gp");
	}
}
