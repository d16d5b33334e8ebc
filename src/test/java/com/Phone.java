package com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.bravotix.Scene;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.TabView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewManager;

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
	 * the server when one was started. Each start in a JVM is the next start of one phone.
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
		// One phone per JVM (phone.home, else a new folder): its records (--rms file) and the JSR-75
		// roots c/ and e/ lie in user.home/.microemulator
		if (System.getProperty("phone.home") == null) {
			System.setProperty("phone.home", Files.createTempDirectory("phone").toString());
		}
		System.setProperty("user.home", System.getProperty("phone.home"));
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system",
				"com.WonHot", "--propertiesjad", jad.getPath() });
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
		RuntimeException last = null;
		for (int i = 0; i < 200; i++) {
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				last = e; // the program's threads are still changing what the condition reads
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/** Moves the main menu's carousel to the entry of this name and presses FIRE on it. */
	public static void open(String name) throws InterruptedException {
		for (int i = 0; i < 7 && !name.equals(((TitleView) ViewManager.getViewByName("epgtitle")).getLabel()); i++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	/** Chooses the entry with this id or label from the left soft key's "选 项" menu. */
	public static void option(String entry) throws InterruptedException {
		ButtonView options = TheCanvas.getCurrentView().getLeftButton();
		press(SOFT_LEFT);
		for (int i = 0; i < 8; i++) {
			View current = (View) options.items.elementAt(options.currentIndex);
			if (entry.equals(current.getId()) || entry.equals(current.getLabel())) {
				break;
			}
			press(DOWN);
		}
		press(FIRE);
	}

	/** Waits for the current view to show a tip with this text, and returns the tip. */
	public static Dialog waitForTip(String text) throws InterruptedException {
		View view = TheCanvas.getCurrentView();
		waitFor("the tip " + text, () -> view.tips != null && view.tips.isVisible() && text.equals(view.tips.getLabel().trim()));
		return view.tips;
	}

	/** Waits until the current view's tip has gone. */
	public static void waitForTipToGo() throws InterruptedException {
		waitFor("the tip to go", () -> !TheCanvas.getCurrentView().tips.isVisible());
	}

	/** Waits for the current view's tip with this text and until it has gone; returns it. */
	public static Dialog tip(String text) throws InterruptedException {
		Dialog tip = waitForTip(text);
		waitForTipToGo();
		return tip;
	}

	/** Waits for the TextBox an input field opened, types the text and presses its 确定. */
	public static void type(String text) throws InterruptedException {
		waitFor("the TextBox", () -> display().getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display().getCurrent();
		box.setString(text);
		display().commandAction(((CommandUI) display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand(), box);
		waitFor("the canvas", () -> display().getCurrent() instanceof Canvas);
	}

	/** The first view on the canvas that matches: the form, its items, theirs, and the shown tab's. */
	public static View find(Predicate<View> match) {
		return find(TheCanvas.getCurrentView(), match);
	}

	private static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; i < view.items.size(); i++) {
			View found = find((View) view.items.elementAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return view instanceof TabView ? find(view.getCurrentSub(), match) : null;
	}

	/** The view with this id on the canvas. */
	public static View item(String id) {
		return find(v -> id.equals(v.getId()));
	}

	/** Waits until a view with this label is on the canvas. */
	public static void waitForLabel(String label) throws InterruptedException {
		waitFor(label, () -> find(v -> label.equals(v.getLabel())) != null);
	}

	/** The labels of the view's items. */
	public static String[] labels(View view) {
		String[] labels = new String[view.items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((View) view.items.elementAt(i)).getLabel();
		}
		return labels;
	}
}
