/*
 * Drives one running program through Phone's simulated keys and checks what TheCanvas's current
 * view holds after each step. Small helpers find the first item of a class in that view, read list
 * rows by index, wait for a new scene instance or a screen pixel, and go back with the right soft
 * key. The tests run in name order on one shared program, so each starts from the focus and scene
 * the one before left. The z_ test ends in the player and is named to run last.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.AfficheListScene;
import com.bravotix.ChannelInfoScene;
import com.bravotix.ChannelSelectScene;
import com.bravotix.MainMenuScene;
import com.bravotix.PlayerScene;
import com.bravotix.ProgInfoScene;
import com.bravotix.ProgListScene;
import com.bravotix.Scene;
import com.bravotix.TextScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.ImageTextView;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TickerView;
import com.lorritra.view.item.TitleView;

/**
 * Browsing from the main menu: lists, details, channel, schedule, favourites, announcements. The
 * platform's clock stands at 12:30 China time. Each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseTest {
	@BeforeClass
	public static void start() throws Exception {
		// Milliseconds since midnight in UTC+8 right now; at 20:00 UTC this is (20 h + 8 h) mod 24
		// h = 4 h = 14 400 000.
		long china = (System.currentTimeMillis() + 8 * 3600000L) % 86400000L;
		// The gap from that to 12:30 (45 000 000 ms), set on the object Phone.serve() returns
		// before the program starts; with the example above it is 30 600 000, eight and a half
		// hours.
		Phone.serve().clockOffset = (12 * 60 + 30) * 60000L - china;
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
	}

	static View view() {
		return TheCanvas.getCurrentView();
	}

	/** The first item of the current view of the given class. */
	static <T> T item(Class<T> type) {
		// Scans in the view's own order and yields null when nothing matches.
		for (Object o : view().items) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	static String row(int i) {
		// Reads the view's first ListView; its items hold only the rows of the page shown, as the
		// page test below counts.
		return ((View) item(ListView.class).items.elementAt(i)).getLabel();
	}

	/** Waits for another scene of the given class than the one shown now. */
	static <T> T next(Class<T> type) throws Exception {
		// Kept so that a scene of the same class already showing, such as a directory list before
		// its nested list opens, does not end the wait.
		Scene before = Phone.scene();
		Phone.waitFor(type.getSimpleName(), () -> type.isInstance(Phone.scene()) && Phone.scene() != before);
		return type.cast(Phone.scene());
	}

	static void backTo(Class<?> type) throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(type);
	}

	static void waitForPixel(int x, int y, int rgb) throws Exception {
		// Created once and repainted on each poll; only the low 24 bits are compared, so the
		// pixel's alpha is ignored.
		Image screen = Image.createImage(240, 320);
		int[] pixel = new int[1];
		Phone.waitFor("colour " + Integer.toHexString(rgb), () -> {
			Phone.display().paint(screen.getGraphics());
			screen.getRGB(pixel, 0, 1, x, y, 1, 1);
			return (pixel[0] & 0xffffff) == rgb;
		});
	}

	@Test
	public void a_announcementsListAndText() throws Exception {
		// From the main menu, DOWN then FIRE opens the announcement list.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(AfficheListScene.class);
		assertEquals("本周新上线热播剧集《海边的家》，订购热播剧场包即可观看全集。", row(0));
		assertEquals("体育直播频道今晚直播足球联赛，敬请收看。", row(1));
		// Second row, whose full text the TextScene then shows.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(TextScene.class);
		assertEquals("体育直播频道今晚直播足球联赛，敬请收看。", item(ImageTextView.class).getText());
		waitForPixel(120, 58, 0x30a0e0);
		backTo(AfficheListScene.class);
		backTo(MainMenuScene.class);
		// One more DOWN after coming back; later tests start from the focus it leaves.
		Phone.press(Phone.DOWN);
	}

	@Test
	public void b_programmeListsOpenNestedListsAndTurnPages() throws Exception {
		// A directory: its rows open further lists rather than programmes.
		Phone.open("新闻资讯");
		ProgListScene dir = Phone.waitForScene(ProgListScene.class);
		assertEquals("国内要闻", row(0));
		assertEquals("新闻频道", row(2));
		Phone.press(Phone.FIRE);
		// next rather than waitForScene, since the directory is itself a ProgListScene.
		next(ProgListScene.class);
		assertEquals("今日要闻", row(0));
		Phone.press(Phone.SOFT_RIGHT);
		// Identity check: going back returns to the same directory instance, not a rebuilt one.
		Phone.waitFor("the directory again", () -> Phone.scene() == dir);
		backTo(MainMenuScene.class);

		Phone.open("热播剧场");
		Phone.waitForScene(ProgListScene.class);
		// Held across page turns: the same ListView has 6 rows on page 1 and 1 on page 2 of 2.
		ListView list = item(ListView.class);
		assertEquals(6, list.items.size());
		assertEquals(2, list.getPageNuber().getTotalPage());
		Phone.press(Phone.RIGHT);
		Phone.waitFor("page 2", () -> "海边的家 第3集".equals(row(0)));
		assertEquals(1, list.items.size());
		Phone.press(Phone.LEFT);
		Phone.waitFor("page 1", () -> "海边的家 第1集".equals(row(0)));
		backTo(MainMenuScene.class);
	}

	@Test
	public void c_detailsShowTheProgrammeAndItsPoster() throws Exception {
		Phone.open("纪录片：山河");
		Phone.waitForScene(ProgInfoScene.class);
		String text = item(ImageTextView.class).getText();
		// The text is passed as the message, so a failure prints all of it.
		assertTrue(text, text.contains("[标题]： 纪录片：山河\n[导演]： 陈导\n[主演]： 旁白 孙杨\n[上市时间]： 2026-06-01\n"));
		assertTrue(text, text.contains("[内容]： 用镜头记录祖国的壮丽山河，本片免费观看。\n[点击率]： 2210"));
		waitForPixel(120, 80, 0x509060);
		// A view that is not a button may stand among the text's buttons: the keys pass over it.
		item(ImageTextView.class).addItem(new TextView());
		// Called on the view directly; the test only needs it to return.
		item(ImageTextView.class).keyReleasedAction(Canvas.DOWN);
		backTo(MainMenuScene.class);
	}

	@Test
	public void d_channelPageShowsTickerAndItsButtons() throws Exception {
		Phone.open("体育直播");
		Phone.waitForScene(ChannelSelectScene.class);
		// At the 12:30 set in start, the 10:00–13:00 programme is the one live.
		assertEquals("10:00——13:00正在直播中：网球公开赛", item(TickerView.class).getText());
		assertTrue(view().items.stream().anyMatch(v -> "channelPlay".equals(((View) v).getId())));
		Phone.press(Phone.DOWN);
		// One DOWN puts focus on the channelInfo button, which FIRE then opens.
		assertEquals("channelInfo", view().getCurrentSub().getId());
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelInfoScene.class);
		backTo(ChannelSelectScene.class);
		backTo(MainMenuScene.class);
	}

	@Test
	public void e_scheduleMarksProgrammesAndBooksAFutureOne() throws Exception {
		Phone.open("体育直播");
		Phone.waitForScene(ChannelSelectScene.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelInfoScene.class);
		// The marks follow the 12:30 clock: 00:00–08:00 is over, 10:00–13:00 holds 12:30, and
		// 13:00–17:00 is still ahead.
		assertEquals("赛事重播 00:00—08:00(己播放)", row(0));
		assertEquals("网球公开赛 10:00—13:00(播放中)", row(2));
		assertEquals("篮球联赛 13:00—17:00(未播放)", row(3));
		// Three steps from row 0 reach row 3, the programme still ahead, whose FIRE offers
		// booking.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitForTip("该节目还未播放，是否提前预约？");
		// The left soft key accepts the booking.
		Phone.press(Phone.SOFT_LEFT);
		Phone.tip("预约成功，篮球联赛开始前将短信提醒您");
		// Once the request is answered the soft keys are the scene's own again.
		assertTrue(view().getLeftButton().isVisible());
		assertEquals("返  回", view().getRightButton().getLabel());
		backTo(ChannelSelectScene.class);
		backTo(MainMenuScene.class);
	}

	@Test
	public void f_favouritesFromListsDetailsAndChannelButNotFromADirectory() throws Exception {
		Phone.open("新闻资讯");
		ProgListScene dir = Phone.waitForScene(ProgListScene.class);
		Phone.option("favoriteCmd");
		Dialog refused = Phone.tip("对不起，无法收藏。本页是目录，只有节目列表、节目和频道可以收藏");
		// A reply would have put the server's tip in its place before this one closed.
		assertSame(refused, view().tips);
		// Row 0, 国内要闻, opens a nested list, which can be favourited.
		Phone.press(Phone.FIRE);
		next(ProgListScene.class);
		Phone.option("favoriteCmd");
		Phone.tip("收藏成功");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the directory again", () -> Phone.scene() == dir);
		backTo(MainMenuScene.class);

		Phone.open("纪录片：山河");
		Phone.waitForScene(ProgInfoScene.class);
		Phone.option("favoriteCmd");
		Phone.tip("收藏成功");
		backTo(MainMenuScene.class);

		Phone.open("体育直播");
		Phone.waitForScene(ChannelSelectScene.class);
		Phone.option("favoriteCmd");
		// The channel gets the already-favourited answer instead of 收藏成功.
		Phone.tip("该节目已在收藏夹中");
		backTo(MainMenuScene.class);
	}

	@Test
	public void z_replayOfAPlayedProgrammeAsksForItsUrl() throws Exception {
		Phone.open("体育直播");
		Phone.waitForScene(ChannelSelectScene.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelInfoScene.class);
		// The schedule opens with row 0, the ended 赛事重播, in focus, so FIRE offers its replay; the
		// left soft key accepts, and the player's title names it.
		Phone.press(Phone.FIRE);
		Phone.waitForTip("该节目己播完完成，是否回放?");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(PlayerScene.class);
		assertEquals("赛事重播", item(TitleView.class).getLabel());
	}
}
