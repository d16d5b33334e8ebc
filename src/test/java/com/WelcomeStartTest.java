package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bravotix.Welcome;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TextView;

public class WelcomeStartTest {
	@BeforeClass
	public static void startWithNoServer() throws Exception {
		// Nothing listens on port 1: the login fails at once.
		Phone.start("WBSC-Host: 127.0.0.1:1");
	}

	@Test
	public void startShowsWelcomeFormOnTheCanvas() throws Exception {
		Phone.waitFor("the canvas to show", () -> Phone.display().getCurrent() == WonHot.mainScreen);
		View form = TheCanvas.getCurrentView();
		assertTrue(form.getScene() instanceof Welcome);
		assertEquals("127.0.0.1:1", com.model.Resource.WBSC_MOBILE_HOST);
		TextView version = (TextView) form.items.elementAt(1);
		assertEquals("版本：01.00", version.getText());
		Progress progress = (Progress) form.items.elementAt(0);
		Phone.waitFor("the failed login", () -> "连接服务器失败".equals(progress.getLabel()));
	}
}
