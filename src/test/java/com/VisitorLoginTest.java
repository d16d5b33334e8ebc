/*
 * Changes the server's login answer from status 0 to status 1008 with the nickname 访客. The Welcome
 * screen's progress then reads 游客登录, and the program goes on to the main menu as that visitor.
 */
package com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.bravotix.MainMenuScene;
import com.bravotix.Welcome;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.Progress;
import com.model.UserInfo;

public class VisitorLoginTest {
	@Test
	public void visitorLoginGoesOnToMainMenu() throws Exception {
		Phone.serve("status=\"0\" nick=\"小王\"", "status=\"1008\" nick=\"访客\"");
		Phone.start();
		Phone.waitForScene(Welcome.class);
		Progress progress = (Progress) TheCanvas.getCurrentView().items.elementAt(0);
		// The progress label is polled while the Welcome scene still shows.
		Phone.waitFor("the visitor login", () -> "游客登录".equals(progress.getLabel()));
		Phone.waitForScene(MainMenuScene.class);
		assertEquals("访客", UserInfo.iUserInfo.nickName);
	}
}
