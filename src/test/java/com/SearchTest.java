/*
 * Searches from the main menu's search screen on one phone, with the server's data edited before
 * start. A search request fills the result list from the server, two results a page, and LEFT and
 * RIGHT page through it. Results open by their type, as an on-demand info screen or a live
 * channel. The tests run in name order and share the screen and its fields, so each relies on
 * where the one before left focus.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.ChannelSelectScene;
import com.bravotix.MainMenuScene;
import com.bravotix.ProgInfoScene;
import com.bravotix.SearchScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.InputView;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.TitleView;

/** 节目搜索 from the main menu; each test starts where the one before left the search screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {
	@BeforeClass
	public static void start() throws Exception {
		// Two results a page, and a programme outside 热播剧场 that matches "海边" too.
		Phone.serve("pageSize=\"6\"", "pageSize=\"2\"", "name=\"天气预报\"", "name=\"海边天气预报\"");
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
		// LEFT then FIRE on the main menu opens the search screen.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(SearchScene.class);
	}

	/** From the focused keyword field: types the keyword, moves to the search button, presses it. */
	static void search(String keyword) throws Exception {
		// FIRE opens a TextBox for the focused keyword field, and type fills it and returns to the
		// canvas. DOWN then moves to the search button.
		Phone.press(Phone.FIRE);
		Phone.type(keyword);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	static void waitForResults(String... names) throws Exception {
		// Results come back from the server after the press, so they are polled. Arrays.equals
		// needs the same labels in the same order.
		Phone.waitFor(Arrays.toString(names), () -> Arrays.equals(names, results()));
	}

	static String[] results() {
		return Phone.labels((ListView) Phone.item("list"));
	}

	@Test
	public void a_keywordSearchListsMatchesPagesWithTheKeywordAndOpensAVod() throws Exception {
		assertEquals("搜索节目", ((TitleView) TheCanvas.getCurrentView().items.elementAt(0)).getLabel());
		search("海边");
		// With two results a page, "海边" matches the renamed weather programme and three episodes,
		// so page one holds the weather programme and the first episode.
		waitForResults("海边天气预报", "海边的家 第1集");
		Phone.press(Phone.RIGHT);
		waitForResults("海边的家 第2集", "海边的家 第3集");
		// FIRE opens the focused result, an on-demand programme, and SOFT_RIGHT comes back to the
		// search screen.
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProgInfoScene.class);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(SearchScene.class);
	}

	@Test
	public void b_categorySearchPagesWithinTheCategory() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.type("海边");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // 分类搜索： 新闻资讯 → 热播剧场
		Phone.press(Phone.FIRE);
		// Within 热播剧场 only the three episodes match, so the pages hold two and one.
		waitForResults("海边的家 第1集", "海边的家 第2集");
		Phone.press(Phone.RIGHT);
		waitForResults("海边的家 第3集");
	}

	@Test
	public void c_reSearchEmptiesTheKeywordAndALiveResultOpensTheChannel() throws Exception {
		// SOFT_LEFT starts a new search, which empties the keyword field.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("", ((InputView) Phone.item("input")).getText());
		search("体育");
		waitForResults("体育直播");
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelSelectScene.class);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(SearchScene.class);
	}

	@Test
	public void d_noMatchShowsTheTip() throws Exception {
		search("没有这个节目");
		// tip also waits for the tip to go, so the next test starts with no tip up.
		Phone.tip("没有搜索到您关心的内容");
	}

	@Test
	public void e_searchWithAnEmptyKeywordSendsNothing() throws Exception {
		// UP moves from the search button back to the keyword field.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.type("");
		// The scene's parameter array is kept by identity. assertSame below passes only if the
		// search press set no new parameters.
		Object[] last = ((SearchScene) Phone.scene()).getParameters();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// One second gives any request time to be made.
		Thread.sleep(1000);
		assertSame(last, ((SearchScene) Phone.scene()).getParameters());
		assertEquals(0, results().length);
	}
}
