package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.bravotix.DownloadListScene;
import com.bravotix.FileExplorer;
import com.bravotix.MainMenuScene;
import com.file.DownloadFile;
import com.file.DownloadManager;

import platform.PlatformServer;

/**
 * A download and the chosen download folder survive a restart: two runs of the program, each in a
 * JVM of its own, on one phone (phone.home) that keeps its records in files.
 */
public class DownloadRestartTest {
	@Test
	public void interruptedDownloadResumesInTheChosenFolderAfterARestart() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		File media = Files.createTempDirectory("files").toFile();
		PlatformServer server = new PlatformServer(new File("stubs/platform/platform.xml"), media);
		server.start(0);
		run(home, server, "first");
		// The transfer was cut after 50000 bytes; now the server has the file.
		byte[] clip = Files.readAllBytes(new File("stubs/platform/files/clip1.3gp").toPath());
		try (RandomAccessFile part = new RandomAccessFile(new File(home, ".microemulator/filesystem/c/Movies/clip1.3gp.do"), "rw")) {
			part.write(clip, 0, 50000);
		}
		Files.write(new File(media, "clip1.3gp").toPath(), clip);
		run(home, server, "second");
	}

	static void run(File home, PlatformServer server, String part) throws Exception {
		File log = File.createTempFile(part, ".log");
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dphone.home=" + home, "-cp",
				System.getProperty("java.class.path"), DownloadRestartTest.class.getName(), "" + server.port(), part)
				.redirectErrorStream(true).redirectOutput(log).start();
		if (!run.waitFor(2, TimeUnit.MINUTES) || run.exitValue() != 0) {
			run.destroyForcibly();
			fail("the " + part + " run failed:\n" + new String(Files.readAllBytes(log.toPath())));
		}
	}

	/** One run of the program, on the phone in phone.home. */
	public static void main(String[] args) throws Exception {
		int code = 1;
		try {
			Phone.start("WBSC-Host: 127.0.0.1:" + args[0]);
			Phone.waitForScene(MainMenuScene.class);
			if (args[1].equals("first")) {
				first();
			} else {
				second();
			}
			code = 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(code);
	}

	/** Chooses c/Movies, and queues a download that the server cannot give yet. */
	static void first() throws Exception {
		new File(DownloadTest.file("file:///c/"), "Movies").mkdir();
		Phone.option("本地文件");
		Phone.waitForScene(FileExplorer.class);
		Phone.option("更改下载目录");
		DownloadTest.select("c");
		Phone.press(Phone.FIRE);
		DownloadTest.select("Movies");
		Phone.press(Phone.FIRE);
		Phone.option("保  存");
		DownloadTest.back(MainMenuScene.class);
		DownloadTest.downloadDocumentary();
		Phone.waitFor("the task to fail", () -> DownloadManager.downloadList.size() == 1
				&& ((DownloadFile) DownloadManager.downloadList.elementAt(0)).getType() == DownloadFile.FAIL);
	}

	/** The folder and the failed task are back; starting it resumes the transfer. */
	static void second() throws Exception {
		assertEquals("file:///c/Movies/", DownloadManager.saveDir);
		Phone.option("本地文件");
		Phone.waitForScene(FileExplorer.class);
		Phone.option("下载管理");
		DownloadListScene list = Phone.waitForScene(DownloadListScene.class);
		assertEquals("clip1.3gp 已中断. . . 0.0%", DownloadTest.row(list));
		Phone.option("开  始");
		DownloadTest.waitForDownload(DownloadTest.file("file:///c/Movies/clip1.3gp"), "clip1.3gp");
	}
}
