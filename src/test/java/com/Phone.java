package com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the program in MicroEmulator, in this JVM, and presses its keys as a user would. */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Phone() {
	}

	/** Starts the MIDlet with the JAD's attributes plus the given "Name: value" lines. */
	public static void start(String... jadLines) throws IOException {
		File jad = File.createTempFile("wonhot", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: WonHot,,com.WonHot\nMIDlet-Name: WonHot\nMIDlet-Vendor: developers\n"
					+ "MIDlet-Version: 1.0.0\nMicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n");
			for (String line : jadLines) {
				out.write(line + "\n");
			}
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "com.WonHot",
				"--propertiesjad", jad.getPath() });
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(WonHot.instance).getDisplayAccess();
	}

	/** Presses and releases a key, as the emulator's keypad does. */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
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
