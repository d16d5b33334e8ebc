/*
 * Walks one phone through ordering a programme's product on the platform server that Phone.serve
 * starts. The @BeforeClass opens a programme's info screen. Test a orders while billing is left as
 * served and gets the arrears tip. Test b swaps billing for one that accepts, orders again and
 * plays the programme. The tests share the emulator and run in name order, each starting on the
 * screen the one before left.
 */
package com;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.MainMenuScene;
import com.bravotix.PlayerScene;
import com.bravotix.ProductSelectScene;
import com.bravotix.ProgInfoScene;
import com.bravotix.ProgListScene;
import com.bravotix.TextScene;

/** Ordering the product a programme needs: refused by the unpaid billing, then paid by the test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.serve();
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
		// RIGHT then FIRE on the main menu reaches a programme list, and FIRE there opens its
		// first programme.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProgListScene.class);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProgInfoScene.class);
	}

	@Test
	public void a_orderAfterConfirmIsRefusedByBilling() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProductSelectScene.class);
		// FIRE on the product list opens the product's details, and SOFT_RIGHT comes back to the
		// list.
		Phone.press(Phone.FIRE);
		Phone.waitForScene(TextScene.class);
		Phone.waitForLabel("产品详情");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(ProductSelectScene.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("是否确定订购此产品");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(ProgInfoScene.class);
		// The refusal returns to the info screen, where the tip is shown.
		Phone.waitForTip("用户已经欠费");
	}

	@Test
	public void b_paidOrderOpensThePlayer() throws Exception {
		// This is set before the next order is sent, so billing now answers true for every number
		// and product.
		Phone.server.billing = (msisdn, product) -> true;
		// Test a's refusal tip is still up, so the next key waits for it to go.
		Phone.waitForTipToGo();
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProductSelectScene.class);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(ProgInfoScene.class);
		Phone.waitForTip("订购成功");
		Phone.waitForTipToGo();
		Phone.press(Phone.FIRE);
		PlayerScene player = Phone.waitForScene(PlayerScene.class);
		Phone.waitForLabel("海边的家 第1集");
		// isPlaying is polled, as the player starts after the scene shows.
		Phone.waitFor("playing", () -> player.isPlaying);
	}
}
