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
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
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
		option("buy");
		Phone.waitForScene(SubScribeScene.class);
		Phone.waitFor("the product list", () -> shown().size() == 3);
	}

	/** Opens the option of this id from the current scene's "选 项" menu. */
	static void option(String id) throws Exception {
		ButtonView options = TheCanvas.getCurrentView().getLeftButton();
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < 8 && !id.equals(((View) options.items.elementAt(options.currentIndex)).getId()); i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** Waits for the current view's tip with this text and until it is gone. */
	static void tip(String text) throws Exception {
		View view = TheCanvas.getCurrentView();
		Phone.waitFor("the tip " + text, () -> view.tips != null && text.equals(view.tips.getLabel().trim()));
		Dialog tip = view.tips;
		Phone.waitFor("the tip to go", () -> !tip.isVisible());
	}

	/** The product names in the current tab. */
	static List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (Object v : TheCanvas.getCurrentView().items) {
			if (v instanceof TabView) {
				for (Object item : ((View) ((TabView) v).getCurrentSub().items.elementAt(0)).items) {
					names.add(((View) item).getLabel());
				}
			}
		}
		return names;
	}

	@Test
	public void a_unpaidOrderIsRefusedWithTheResultCodeText() throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		tip("用户已经欠费");
		assertEquals("[新闻资讯包, 热播剧场包, 单片点播]", shown().toString());
	}

	@Test
	public void b_detailsThenPaidOrderAndCancelMoveTheProductBetweenTabs() throws Exception {
		Phone.server.billing = (msisdn, p) -> true;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(TextScene.class);
		String details = ((ImageTextView) TheCanvas.getCurrentView().items.elementAt(0)).getText();
		assertTrue(details, details.startsWith("产品名:热播剧场包\n资费描述:10元/月\n"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(SubScribeScene.class);
		Phone.press(Phone.SOFT_LEFT);
		tip("订购成功");
		Phone.waitFor("the reload", () -> shown().size() == 2);
		assertEquals("[新闻资讯包, 单片点播]", shown().toString());
		Phone.press(Phone.RIGHT);
		assertEquals("[热播剧场包]", shown().toString());
		Phone.press(Phone.SOFT_LEFT);
		tip("退订成功");
		Phone.waitFor("the reload", () -> shown().isEmpty());
		Phone.press(Phone.LEFT);
		assertEquals("[新闻资讯包, 热播剧场包, 单片点播]", shown().toString());
	}
}
