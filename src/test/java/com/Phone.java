package com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.bravotix.Scene;
import com.lorritra.TheCanvas;

import platform.PlatformServer;

/** Starts the program in MicroEmulator, in this JVM, and presses its keys as a user would. */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static PlatformServer server;

	private Phone() {
	}

	/**
	 * Starts the stand-in platform server on a free port with its data file, each pair of strings
	 * replaced in the data first.
	 */
	public static PlatformServer serve(String... replacements) throws Exception {
		String data = new String(Files.readAllBytes(new File("stubs/platform/platform.xml").toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		File file = File.createTempFile("platform", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		server = new PlatformServer(file, new File("stubs/platform/files"));
		server.start(0);
		return server;
	}

	/**
	 * Starts the MIDlet with the JAD's attributes plus the given "Name: value" lines, pointed at
	 * the server when one was started.
	 */
	public static void start(String... jadLines) throws IOException {
		File jad = File.createTempFile("wonhot", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: WonHot,,com.WonHot\nMIDlet-Name: WonHot\nMIDlet-Vendor: developers\n"
					+ "MIDlet-Version: 1.0.0\nMicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n");
			if (server != null) {
				out.write("WBSC-Host: 127.0.0.1:" + server.port() + "\n");
			}
			for (String line : jadLines) {
				out.write(line + "\n");
			}
		}
		System.setProperty("java.awt.headless", "true");
		// A phone of its own: the JSR-75 roots c/ and e/ lie in user.home/.microemulator/filesystem
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "com.WonHot",
				"--propertiesjad", jad.getPath() });
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(WonHot.instance).getDisplayAccess();
	}

	/** Presses and releases a key, as the emulator's keypad does, and waits until it is handled. */
	public static void press(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
	}

	/** Whether the MIDlet has ended. */
	public static boolean ended() {
		return MIDletBridge.getMIDletContext(WonHot.instance) == null;
	}

	/** The scene of the view on the canvas. */
	public static Scene scene() {
		return TheCanvas.getCurrentView() == null ? null : TheCanvas.getCurrentView().getScene();
	}

	/** Waits until the canvas shows a scene of the given class, and returns it. */
	public static <T> T waitForScene(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> type.isInstance(scene()));
		return type.cast(scene());
	}

	/** Waits up to ten seconds for the condition; fails the test when it stays false. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
