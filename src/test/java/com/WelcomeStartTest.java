/*
 * Starts the program against a host where nothing listens. Test a checks the Welcome form, the
 * host read from the JAD and the failed login. Test b then quits with the right soft key, so the
 * tests run in name order.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.Welcome;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TextView;
import com.model.Resource;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WelcomeStartTest {
	@BeforeClass
	public static void startWithNoServer() throws Exception {
		// Nothing listens on port 1: the login fails at once.
		Phone.start("WBSC-Host: 127.0.0.1:1");
	}

	@Test
	public void a_startShowsWelcomeFormOnTheCanvas() throws Exception {
		// The MIDlet's canvas becoming the current displayable shows the start has reached the
		// screen.
		Phone.waitFor("the canvas to show", () -> Phone.display().getCurrent() == WonHot.mainScreen);
		View form = TheCanvas.getCurrentView();
		assertTrue(form.getScene() instanceof Welcome);
		// The host comes from the WBSC-Host line given to Phone.start.
		assertEquals("127.0.0.1:1", Resource.WBSC_MOBILE_HOST);
		assertEquals("版本：01.00", ((TextView) form.items.elementAt(1)).getText());
		Progress progress = (Progress) form.items.elementAt(0);
		// The refused connection shows on the progress as its label.
		Phone.waitFor("the failed login", () -> "连接服务器失败".equals(progress.getLabel()));
	}

	@Test
	public void b_rightSoftKeyQuits() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		// ended is true once MicroEmulator no longer has a context for the MIDlet.
		Phone.waitFor("the MIDlet to end", Phone::ended);
	}
}
