/*
 * Checks the main menu as built from the stub server's data: the carousel of entries, the title
 * and description that follow it, the announcement with its picture, the clock, and the options
 * and quit dialogs. The tests run in name order on one program. b_ returns focus to 新闻资讯, and z_
 * ends the MIDlet, so it is named to run last.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.MainMenuScene;
import com.bravotix.TextScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageListView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewManager;
import com.model.Node;

/** Login to the main menu, and what the main menu offers; the last test quits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	/** Two hours ahead of this machine, so the clock must come from the server. */
	static final long OFFSET = 2 * 3600 * 1000L;

	@BeforeClass
	public static void start() throws Exception {
		Phone.serve().clockOffset = OFFSET;
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
	}

	static View view(String id) {
		return ViewManager.getViewByName(id);
	}

	@Test
	public void a_loginFillsCarouselFromServerEpg() {
		ImageListView list = (ImageListView) view("channellist");
		String[] names = { "新闻资讯", "热播剧场", "体育直播", "纪录片：山河", "娱乐综艺", "个人空间", "节目搜索" };
		// Seven entries in server order; the first's data is the Node with id 10, and the last's
		// is the plain string search.
		assertEquals(names.length, list.items.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((View) list.items.elementAt(i)).getName());
		}
		assertEquals("10", ((Node) ((View) list.items.elementAt(0)).getData()).id);
		assertEquals("search", ((View) list.items.elementAt(6)).getData());
	}

	@Test
	public void b_rightAndLeftMoveTitleAndDescription() throws Exception {
		Phone.press(Phone.RIGHT);
		assertEquals("热播剧场", ((TitleView) view("epgtitle")).getLabel());
		assertEquals("热门电视剧，每日更新", ((TextView) view("discText")).getText());
		// Two steps left from 热播剧场 pass 新闻资讯 and wrap to the last entry; one step right then wraps
		// back to the first.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals("节目搜索", ((TitleView) view("epgtitle")).getLabel());
		Phone.press(Phone.RIGHT);
		assertEquals("新闻资讯", ((TitleView) view("epgtitle")).getLabel());
	}

	@Test
	public void c_announcementShowsFirstTextAndItsPictureFromServer() throws Exception {
		assertEquals("公告:本周新上线热播剧集《海边的家》，订购热播剧场包即可观看全集。", ((TextView) view("ADText")).getText());
		FormView picture = (FormView) view("ADImg");
		// The picture arrives after the text, so the test waits for it.
		Phone.waitFor("the announcement picture", () -> picture.getImg() != null);
		int[] pixel = new int[1];
		picture.getImg().getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// Masked to RGB, so alpha is ignored.
		assertEquals(0xe0a030, pixel[0] & 0xffffff);
	}

	@Test
	public void d_clockShowsServerTime() throws Exception {
		ListItem time = (ListItem) view("time");
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("H:mm");
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
		// The expected H:mm in UTC+8, from this machine's time plus OFFSET; a program using its
		// own clock would be two hours off.
		String expected = format.format(new java.util.Date(System.currentTimeMillis() + OFFSET));
		assertEquals(expected, time.getLabel().trim());
		// The clock is an item of the main menu view itself.
		assertTrue(TheCanvas.getCurrentView().items.contains(time));
	}

	@Test
	public void e_helpFromOptionsMenuOpensTextAndBackReturns() throws Exception {
		Phone.option("help");
		Phone.waitForScene(TextScene.class);
		assertEquals("帮  助", ((TitleView) TheCanvas.getCurrentView().items.elementAt(1)).getLabel());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(MainMenuScene.class);
	}

	@Test
	public void z_quitAsksFirstThenLeftSoftKeyQuits() throws Exception {
		// On the main menu the right soft key opens the exittip dialog instead of quitting; that
		// dialog's left soft key confirms.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("exittip", TheCanvas.getCurrentView().tips.getId());
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", Phone::ended);
	}
}
