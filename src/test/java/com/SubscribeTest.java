/*
 * Orders and cancels products from the main menu's "buy" option on one phone. The product screen
 * has tabs, and shown() reads the names in the current one. Test a orders while billing is as
 * served and is refused. Test b sets billing to accept, then orders a product and cancels it,
 * reading each reload of the tabs. The tests run in name order on one screen.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.MainMenuScene;
import com.bravotix.SubScribeScene;
import com.bravotix.TextScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ImageTextView;
import com.lorritra.view.item.TabView;

/** Subscriptions from the "订 购" option: unpaid orders are refused; paid ones move between tabs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubscribeTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.serve();
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
		// The options menu entry is picked by its id, "buy".
		Phone.option("buy");
		Phone.waitForScene(SubScribeScene.class);
		// The products load from the server after the scene shows, so their count is polled.
		Phone.waitFor("the product list", () -> shown().size() == 3);
	}

	/** The product names in the current tab. */
	static List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (Object v : TheCanvas.getCurrentView().items) {
			if (v instanceof TabView) {
				// The current tab's first item is the list whose items are the product rows.
				for (Object item : ((View) ((TabView) v).getCurrentSub().items.elementAt(0)).items) {
					names.add(((View) item).getLabel());
				}
			}
		}
		return names;
	}

	@Test
	public void a_unpaidOrderIsRefusedWithTheResultCodeText() throws Exception {
		// SOFT_LEFT orders the focused first product, and the refusal leaves all three in the
		// first tab.
		Phone.press(Phone.SOFT_LEFT);
		Phone.tip("用户已经欠费");
		assertEquals("[新闻资讯包, 热播剧场包, 单片点播]", shown().toString());
	}

	@Test
	public void b_detailsThenPaidOrderAndCancelMoveTheProductBetweenTabs() throws Exception {
		Phone.server.billing = (msisdn, p) -> true;
		// DOWN then FIRE opens the second product's details.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(TextScene.class);
		String details = ((ImageTextView) TheCanvas.getCurrentView().items.elementAt(0)).getText();
		assertTrue(details, details.startsWith("产品名:热播剧场包\n资费描述:10元/月\n"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(SubScribeScene.class);
		Phone.press(Phone.SOFT_LEFT);
		Phone.tip("订购成功");
		// A successful order reloads the tabs, and the ordered product leaves the first tab.
		Phone.waitFor("the reload", () -> shown().size() == 2);
		assertEquals("[新闻资讯包, 单片点播]", shown().toString());
		// RIGHT moves to the tab that now holds the ordered product.
		Phone.press(Phone.RIGHT);
		assertEquals("[热播剧场包]", shown().toString());
		// SOFT_LEFT there cancels it, and after the reload that tab is empty.
		Phone.press(Phone.SOFT_LEFT);
		Phone.tip("退订成功");
		Phone.waitFor("the reload", () -> shown().isEmpty());
		Phone.press(Phone.LEFT);
		assertEquals("[新闻资讯包, 热播剧场包, 单片点播]", shown().toString());
	}
}
