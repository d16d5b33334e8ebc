/*
 * Runs the program against a platform whose login status reads 301011 instead of 0, and checks
 * that the refusal keeps it on Welcome.
 */
package com;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.bravotix.Welcome;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.Progress;

public class LoginRefusedTest {
	@Test
	public void refusedLoginLeavesWelcomeShowingTheFailure() throws Exception {
		Phone.serve("status=\"0\"", "status=\"301011\"");
		Phone.start();
		Phone.waitForScene(Welcome.class);
		Progress progress = (Progress) TheCanvas.getCurrentView().items.elementAt(0);
		Phone.waitFor("the refusal", () -> "连接服务器失败".equals(progress.getLabel()));
		// A pause, so that a late move away from Welcome would show in the check.
		Thread.sleep(1500);
		assertTrue(Phone.scene() instanceof Welcome);
	}
}
