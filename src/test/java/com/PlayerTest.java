/*
 * Plays programmes on one phone, with the server's clock moved by clockOffset to a fixed hour.
 * Each test starts where the one before left, hence the name order. It covers an on-demand
 * programme with pause and resume, then full screen, mute and volume, then a live channel that
 * ends and is restarted. Last come replay from the channel's schedule and a replay after the clock
 * is moved back.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.ChannelInfoScene;
import com.bravotix.ChannelSelectScene;
import com.bravotix.MainMenuScene;
import com.bravotix.PlayerScene;
import com.bravotix.ProgInfoScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.SoundProgress;

/**
 * Playing on-demand and live programmes through the stand-in player, its controls, replay from
 * the schedule; the platform's clock stands at noon, China time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
	@BeforeClass
	public static void start() throws Exception {
		// serve returns the server, so the offset is set before the MIDlet starts and logs in.
		Phone.serve().clockOffset = at(12);
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
	}

	/** The clock offset that sets the platform's clock to today's hour:00 in China. */
	static long at(int hour) {
		// day is the milliseconds in a day, and china is now shifted to China time, UTC+8.
		long day = 24 * 3600 * 1000L, china = System.currentTimeMillis() + 8 * 3600 * 1000L;
		// china minus china % day is the start of the current China day, and adding the hour gives
		// that hour's start. Subtracting china turns it into an offset from now. At 15:30 China
		// time: china % day is 15.5 h, so at(12) is 12 h - 15.5 h = -3.5 h.
		return china - china % day + hour * 3600 * 1000L - china;
	}

	/** Waits until the player has played a second, so its start is over. */
	static void waitForSecond() throws InterruptedException {
		// The label of the view with id timeTips is the played time, so "00:01" means one second
		// has passed.
		Phone.waitFor("a second played", () -> "00:01".equals(Phone.item("timeTips").getLabel()));
	}

	@Test
	public void a_vodPlaysPausesResumesAndCloses() throws Exception {
		// Three RIGHTs turn the main menu's carousel to an entry that opens an on-demand
		// programme's info.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProgInfoScene.class);
		Phone.press(Phone.FIRE);
		PlayerScene player = Phone.waitForScene(PlayerScene.class);
		Phone.waitForLabel("纪录片：山河");
		Phone.waitForLabel("媒体播放中 . . .");
		waitForSecond();
		Phone.press(Phone.FIRE);
		Phone.waitForLabel("播放暂停 ...");
		assertFalse(player.isPlaying);
		String paused = Phone.item("timeTips").getLabel();
		// Over a second passes, so an unchanged label shows the played time stays put while
		// paused.
		Thread.sleep(1200);
		assertEquals(paused, Phone.item("timeTips").getLabel());
		Phone.press(Phone.FIRE);
		// press returns only after the key is handled, so the resumed state can be checked at
		// once.
		assertTrue(player.isPlaying);
		Phone.waitFor("the time line to go on", () -> !paused.equals(Phone.item("timeTips").getLabel()));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(ProgInfoScene.class);
	}

	@Test
	public void b_fullScreenMuteAndVolume() throws Exception {
		// Starts on the info screen test a returned to, and FIRE plays the programme again.
		Phone.press(Phone.FIRE);
		PlayerScene player = Phone.waitForScene(PlayerScene.class);
		Phone.waitFor("playing", () -> player.isPlaying);
		View form = TheCanvas.getCurrentView();
		SoundProgress volume = (SoundProgress) Phone.item("soundProgress");
		// The volume starts at 100.
		assertEquals(100, volume.getCurrentSound());
		// RIGHT then FIRE hides the form.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertFalse(form.isVisible());
		Phone.press(Phone.DOWN);
		// DOWN lowers the volume from 100 to 84.
		assertEquals(84, volume.getCurrentSound());
		Phone.press(Phone.FIRE);
		// FIRE shows the form again.
		assertTrue(form.isVisible());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("muted", () -> volume.getCurrentSound() == 0);
		assertTrue(Phone.item("soundOffItem").isVisible());
		Phone.press(Phone.FIRE);
		// Unmuting brings back 84, the level before the mute.
		Phone.waitFor("sound back", () -> volume.getCurrentSound() == 84);
		assertTrue(Phone.item("soundOnItem").isVisible());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP);
		// UP from 84 gives 98.
		assertEquals(98, volume.getCurrentSound());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(ProgInfoScene.class);
	}

	@Test
	public void c_liveChannelPlaysRestartsAndOpensSchedule() throws Exception {
		// SOFT_RIGHT from the info screen goes back to the main menu.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(MainMenuScene.class);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelSelectScene.class);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(PlayerScene.class);
		Phone.waitForLabel("体育直播");
		Phone.waitForLabel("媒体播放中 . . .");
		// The live stream ends by itself, and FIRE on the ended player plays it again.
		Phone.waitForLabel("播放结束 ...");
		Phone.press(Phone.FIRE);
		Phone.waitForLabel("媒体播放中 . . .");
		waitForSecond();
		// SOFT_LEFT on the live player opens the channel's schedule.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(ChannelInfoScene.class);
	}

	@Test
	public void d_replayFromSchedulePlaysProgramme() throws Exception {
		// At noon the focused schedule entry has already aired, so FIRE asks whether to replay it.
		Phone.press(Phone.FIRE);
		Phone.waitForTip("该节目己播完完成，是否回放?");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForScene(PlayerScene.class);
		Phone.waitForLabel("赛事重播");
		Phone.waitForLabel("媒体播放中 . . .");
		waitForSecond();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(ChannelSelectScene.class);
	}

	@Test
	public void e_replyWithoutUrlOrProductsShowsItsTips() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ChannelInfoScene.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForTip("该节目己播完完成，是否回放?");
		// The clock moves to 7:00 before the answer, so the replay request is made at an hour
		// before the programme starts.
		Phone.server.clockOffset = at(7);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForTip("该节目尚未开始播出");
	}
}
