/*
 * Drives the game from start-up through the logo and open screen to the main menu. Checks each
 * menu slot's screen and the way back from it. Also covers the Back key ending the real game
 * thread and the operator-dependent extra entry. The remaining tests cover the saved best score,
 * help returning to its caller, sound switches, saves across a restart and the pause notice.
 */
package obbetor.offel.fled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends GameCase {
	/**
	 * Reads the private MediaPlayer array of the shared Sound. In these tests player 12 follows
	 * the music switch and player 9 the effects switch.
	 */
	static MediaPlayer player(int id) {
		return ((MediaPlayer[])get(Sound.class, GameCanvas.sound, "sound"))[id];
	}

	@Test
	public void startShowsLogoThenOpenThenMenu() {
		start();
		assertEquals(GameCanvas.STATE_LOGO, state());
		// Thirty-nine 50 ms ticks stay under the 2000 ms logo time; six more pass it and reach the
		// open screen.
		tick(39);
		assertEquals(GameCanvas.STATE_LOGO, state());
		tick(6);
		assertEquals(GameCanvas.STATE_OPEN, state());
		tick(15);
		tap(427, 240);
		assertEquals(MENU, state());
	}

	@Test
	public void eachMenuEntryOpensItsScreenAndBackReturns() {
		toMenu();
		int[] screens = { GameCanvas.STATE_OPTION, GameCanvas.STATE_SHOP, GameCanvas.STATE_RANK, PLAY, GameCanvas.STATE_HELP, GameCanvas.STATE_ABOUT };
		for (int slot = 0; slot < screens.length; slot++) {
			open(slot);
			assertEquals(screens[slot], state());
			if(screens[slot] == PLAY) {
				// The play screen has no back button. The test pauses at (804, 50), opens the exit
				// prompt at (790, 240) and confirms at (307, 340).
				tap(804, 50);
				tick(10);
				tap(790, 240);
				tap(307, 340);
			} else {
				// Every other screen closes with the button at (800, 445).
				tap(800, 445);
			}
			tick(40);
			assertEquals(MENU, state());
		}
		// Without the extra entry, slot 6 is exit, which only raises isexit here because no game
		// thread runs.
		open(6);
		assertTrue(GameInfo.isexit);
	}

	@Test
	public void backKeyEndsTheGameLoopAndClosesTheActivity() throws Exception {
		toMenu();
		surface();
		// surface() started the game thread, whose loop posts finish. The loop below polls up to
		// 50 times, 20 ms apart, idling the main looper so the posted finish runs.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 50 && !ctrl.get().isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(ctrl.get().isFinishing());
		assertFalse(GameInfo.threadrun);
	}

	@Test
	public void chinaMobileSimOffersMoreGames() {
		TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With this operator code, slot 6 becomes a view intent for more games and exit moves to
		// slot 7.
		shadowOf(tm).setSimOperator("46000");
		toMenu();
		open(6);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("wap.cmgame.com", intent.getData().getHost());
		assertFalse(GameInfo.isexit);
		open(7);
		assertTrue(GameInfo.isexit);
	}

	@Test
	public void rankShowsTheSavedBestScore() throws Exception {
		save(new int[11], 4321, 0, false);
		toMenu();
		open(2);
		assertEquals(GameCanvas.STATE_RANK, state());
		assertEquals(4321, GameCanvas.rankNum);
		// the rank panel (400x260) is centred; the score's digits end at its x + 280, y + 190
		assertEquals(0xff1a2060, screen().getPixel(227 + 280 - 35 + 2, 110 + 190 - 38));
	}

	@Test
	public void helpReturnsWhereItCameFrom() {
		toMenu();
		open(4);
		tap(800, 445);
		tick(40);
		assertEquals(MENU, state());
		open(3);
		tap(804, 50);
		tick(10);
		// From pause, (790, 360) opens help. Closing help must return to play still paused, with
		// secState 0.
		tap(790, 360);
		tick(40);
		assertEquals(GameCanvas.STATE_HELP, state());
		tap(800, 445);
		tick(40);
		assertEquals(PLAY, state());
		assertEquals(0, sec());
	}

	@Test
	public void aboutOpensAndCloses() {
		toMenu();
		open(5);
		assertEquals(GameCanvas.STATE_ABOUT, state());
		tap(800, 445);
		tick(40);
		assertEquals(MENU, state());
	}

	@Test
	public void optionsSwitchMusicAndSoundEffects() {
		toMenu();
		// Runs one menu frame so its music is playing before the checks.
		tick(1);
		assertTrue(player(12).isPlaying());
		open(0);
		// (347, 250) toggles the music, stopping and restarting player 12. (507, 250) toggles
		// effects, and while they are off startSound plays nothing.
		tap(347, 250);
		assertFalse(GameInfo.isSound[0]);
		assertFalse(player(12).isPlaying());
		tap(347, 250);
		assertTrue(player(12).isPlaying());
		tap(507, 250);
		assertFalse(GameInfo.isSound[1]);
		GameCanvas.startSound(9);
		assertFalse(player(9).isPlaying());
		tap(507, 250);
		GameCanvas.startSound(9);
		assertTrue(player(9).isPlaying());
	}

	@Test
	public void savesSurviveARestart() throws Exception {
		// Tools 1, 3, 8 and 9 start at 2, 3, 2 and 1. Buying tab 0's first item (tool 1) for
		// shopPrice[1] must leave 3 of it, and the counts must survive destroy and a fresh start.
		save(new int[] { 1, 2, 0, 3, 0, 0, 0, 0, 2, 1, 0 }, 777, 5000, true);
		toMenu();
		open(1);
		tap(213, 161);
		tap(325, 286);
		tap(653, 236);
		ctrl.pause().stop().destroy();
		// Clears the values in memory, so the asserts below pass only if the restart reads them
		// back from the file.
		GameCanvas.shopToolNum[1] = 0;
		GameCanvas.rankNum = 0;
		toMenu();
		assertEquals(3, GameCanvas.shopToolNum[1]);
		assertEquals(3, GameCanvas.shopToolNum[3]);
		assertEquals(1, GameCanvas.shopToolNum[9]);
		assertEquals(777, GameCanvas.rankNum);
		assertEquals(5000 - Common.shopPrice[1], money());
		assertTrue((Boolean)get(GameCanvas.class, game, "b_expansion"));
	}

	@Test
	public void interruptionShowsNoticeAndPausesMusicUntilATap() {
		toMenu();
		tick(1);
		// Pausing, as a phone call does, sets isPhone and stops the music. Resuming alone does not
		// restart it; only a tap on the notice does.
		ctrl.pause();
		assertTrue((Boolean)get(GameCanvas.class, null, "isPhone"));
		assertFalse(player(12).isPlaying());
		ctrl.resume();
		tick(5);
		assertFalse(player(12).isPlaying());
		tap(427, 240);
		tick(1);
		assertFalse((Boolean)get(GameCanvas.class, null, "isPhone"));
		assertTrue(player(12).isPlaying());
	}
}
