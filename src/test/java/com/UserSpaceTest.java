package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.ChannelSelectScene;
import com.bravotix.MainMenuScene;
import com.bravotix.ProgInfoScene;
import com.bravotix.ProgListScene;
import com.bravotix.UserSpaceScene;
import com.lorritra.view.View;
import com.lorritra.view.item.InputView;
import com.lorritra.view.item.ListView;
import com.lorritra.view.until.ViewManager;
import com.model.UserInfo;
import com.zalroren.Res;

/**
 * 个人空间 from the main menu: favourites, profile, skin, and the next start. Phone keeps the record
 * store on disk, so that it outlives the MIDlet as on a handset.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserSpaceTest {
	@BeforeClass
	public static void start() throws Exception {
		// A programme list among the user's favourites, besides the VOD and the channel.
		Phone.serve("<favorite id=\"302\"/>", "<favorite id=\"302\"/><favorite id=\"101\"/>");
		startAndOpenUserSpace();
		Phone.press(Phone.RIGHT); // 我的收藏
		Phone.waitFor("the favourites", () -> favourites().length == 3);
	}

	/** Starts the program (the next start of the same phone) and opens 个人空间. */
	static void startAndOpenUserSpace() throws Exception {
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(UserSpaceScene.class);
	}

	static String[] favourites() {
		ListView list = (ListView) Phone.item("favoriteList");
		return list == null ? new String[0] : Phone.labels(list);
	}

	static void dismissTip() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTipToGo();
	}

	@Test
	public void a_favouritesOpenByTheirTypeAndStayListed() throws Exception {
		String[] names = { "今日要闻", "体育直播", "国内要闻" };
		Class<?>[] opens = { ProgInfoScene.class, ChannelSelectScene.class, ProgListScene.class };
		assertArrayEquals(names, favourites());
		for (int i = 0; i < opens.length; i++) {
			Phone.press(Phone.FIRE);
			Phone.waitForScene(opens[i]);
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitForScene(UserSpaceScene.class);
			assertArrayEquals(names, favourites());
			Phone.press(Phone.DOWN);
		}
	}

	@Test
	public void b_deleteAsksFirstThenDropsTheRow() throws Exception {
		Phone.press(Phone.UP); // 国内要闻
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("是否删除该节目收藏?");
		// The question shows on the favourites' form too, from a thread of its own.
		View favourites = Phone.item("favoriteList").getContainer();
		Phone.waitFor("the question on the favourites", () -> favourites.tips != null && favourites.tips.isVisible());
		Phone.press(Phone.DOWN); // ignored while the question shows
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("已从收藏夹删除");
		assertArrayEquals(new String[] { "今日要闻", "体育直播" }, favourites());
		dismissTip();
	}

	@Test
	public void c_profileIsSavedInRmsAndSent() throws Exception {
		Phone.press(Phone.LEFT); // 我的资料
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.type("阿明");
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN); // to G G
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("资料修改成功");
		assertEquals("阿明", UserInfo.getRecord().nickName);
		assertEquals(1, UserInfo.getRecord().sex);
		dismissTip();
	}

	@Test
	public void d_skinChoiceIsSavedInRms() throws Exception {
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT); // 更换皮肤
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForTip("皮肤更换成功，下次登陆即可改变皮肤效果");
		assertEquals("skin1/", UserInfo.getRecord().skin);
		dismissTip();
	}

	@Test
	public void e_nextStartTakesTheSkinFromRmsAndTheNicknameFromTheServer() throws Exception {
		// A new process starts without the user and the main menu form that this one holds.
		UserInfo.iUserInfo = null;
		MainMenuScene.epg = null;
		startAndOpenUserSpace();
		assertEquals("skin1/", Res.imgPath);
		int[] pixel = new int[1];
		((Image) Res.imageTable.get("mainBG")).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0x602020, pixel[0] & 0xffffff);
		assertEquals(0x502020, ViewManager.getViewByName("title").getColor() & 0xffffff);
		assertEquals("阿明", ((InputView) Phone.item("nameInput")).getText());
	}

	@Test
	public void f_savingANicknameWithAnAmpersandKeepsTheStoredSex() throws Exception {
		assertEquals(1, UserInfo.getRecord().sex);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.type("阿&亮");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("资料修改成功");
		assertEquals(1, UserInfo.getRecord().sex);
	}
}
