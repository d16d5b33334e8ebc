/*
 * Edits the server's update entry to type 2 with a relative URL, then starts the program. At the
 * main menu the program asks with the tip whose id is updatetip, and SOFT_LEFT makes it ask the
 * device to open the update URL and then end.
 */
package com;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

import com.bravotix.MainMenuScene;
import com.lorritra.TheCanvas;

public class UpdateTest {
	@Test
	public void requiredUpdateLeftSoftKeyOpensUpdateUrlAndExits() throws Exception {
		Phone.serve("<update type=\"0\" url=\"\"/>", "<update type=\"2\" url=\"wonhot.jad\"/>");
		List<String> requests = new ArrayList<>();
		// The listener keeps the texts of MicroEmulator's messages, the first being the URL
		// request.
		Message.addListener((level, title, text, error) -> requests.add(text));
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
		Phone.waitFor("the update question", () -> TheCanvas.getCurrentView().tips != null);
		assertEquals("updatetip", TheCanvas.getCurrentView().tips.getId());
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", Phone::ended);
		// The relative URL is asked for under the server's /files/ path.
		assertEquals("MIDlet requests that the device handle the following URL: http://127.0.0.1:"
				+ Phone.server.port() + "/files/wonhot.jad", requests.get(0));
	}
}
