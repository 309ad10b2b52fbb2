/*
 * Play-screen tests. Each starts a run from the menu and advances it with fixed ticks, checking
 * the hero (Person), traps, pick-ups and the dialog held in secState. The codes used are -1 for
 * none, 0 for pause, 1 for the exit prompt, 2 revive, 3 win and 4 lost. Several tests place the
 * hero, traps or pick-ups by hand through GameCanvas's statics.
 */
package obbetor.offel.fled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayTest extends GameCase {
	/**
	 * These are the secState values of the win, lost and revive dialogs.
	 */
	static final int WIN = 3, LOST = 4, REVIVE = 2;

	@SuppressWarnings("unchecked")
	static Vector<Trap> traps() {
		return (Vector<Trap>)get(GameCanvas.class, null, "trapVec");
	}

	/** Runs until a dialog opens; the hero runs into the first gap when nobody taps. */
	void runToDialog() {
		// Stops at the first dialog or after 400 ticks, which is 20 s of game time.
		for (int i = 0; i < 400 && sec() == -1; i++) {
			tick(1);
		}
	}

	static int savedByte(int index) throws Exception {
		FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("fledsave");
		byte[] b = new byte[53];
		// Reads the 53-byte save. Index 4 holds the low byte of tool 1's count and index 44 the
		// low byte of the rank.
		in.read(b);
		in.close();
		return b[index];
	}

	@Test
	public void heroRunsJumpsAndDoubleJumpsWhileTheMapScrolls() {
		play();
		Person p = hero();
		// After 40 ticks the hero runs on the ground at y 400, and the map offset keeps him at
		// screen x 427.
		tick(40);
		assertEquals(Person.PERSON_SLOW_RUN, p.personState);
		assertEquals(400, p.personY);
		assertTrue(p.personX > 400);
		assertEquals(p.personX - 427, GameCanvas.mapOffsetX);
		// Each tap at (427, 300) jumps. The second tap, in the air, is the double jump: it clears
		// jumpone and lifts the hero over 100 px above the single jump's height.
		tap(427, 300);
		assertEquals(Person.PERSON_JUMP_UP, p.personState);
		tick(8);
		int single = p.personY;
		tap(427, 300);
		assertFalse(GameCanvas.jumpone);
		tick(8);
		assertTrue(p.personY < single - 100);
		tap(427, 300);
		tick(40);
		assertEquals(Person.PERSON_SLOW_RUN, p.personState);
		assertTrue(GameCanvas.jumpone);
		Bitmap s = screen();
		// the meter's unit sign ends at x 200 above y 30, the coin sign above y 65
		assertEquals(0, s.getPixel(172, 3) & 0xe0e0e0);
		assertEquals(0xe0c000, s.getPixel(177, 52) & 0xe0e0e0);
	}

	@Test
	public void coinsAndPickUpsChangeTheRunAndTheHero() {
		play();
		tick(20);
		Person p = hero();
		// These are parallel arrays: the pick-up type placed ahead of the hero and the state it
		// must cause, with -1 meaning no state check.
		int[] states = { -1, -1, Person.PERSON_FAR_RUN, -1, Person.PERSON_MOUNTS_RUN, Person.PERSON_ROCKET_UP };
		int[] types = { 0, 0, 2, 3, 5, 1 };
		for (int i = 0; i < types.length; i++) {
			GameCanvas.shopToolNum[0] = i;
			// A pick-up is {x, y, type, 0}. Each is put 40 px ahead of and 60 px above the hero so
			// that it is collected within two ticks; together they give 3 coins, invincibility,
			// mount 1 and one rocket.
			GameCanvas.toolsVec.add(new int[] { p.personX + 40, p.personY - 60, types[i], 0 });
			tick(2);
			if(states[i] >= 0) {
				assertEquals(states[i], p.personState);
			}
			if(types[i] == 2) {
				assertTrue(p.scurryTime > Person.MAX_SCURRY_TIME - 100);
			}
		}
		assertEquals(3, (int)(Integer)get(GameCanvas.class, null, "playmoney"));
		assertEquals(3, money());
		assertTrue(p.invTime > 9000);
		assertEquals(1, p.mountid);
		assertTrue(p.isOneRocket);
	}

	@Test
	public void eachTrapKindKillsUnlessInvincibleOrMounted() {
		play();
		tick(20);
		Person p = hero();
		// Six trap kinds are each tried with three guards: none, 5000 ms of invincibility, or a
		// mount. Only the unguarded hero loses, and a mounted hit leaves him running on foot.
		for (int kind = 0; kind < 6; kind++) {
			for (int guard = 0; guard < 3; guard++) {
				traps().clear();
				set(GameCanvas.class, null, "secState", -1);
				p.personX = 300;
				p.invTime = guard == 1 ? 5000 : 0;
				p.setPersonState(guard == 2 ? Person.PERSON_MOUNTS_RUN : Person.PERSON_SLOW_RUN);
				Trap t = new Trap();
				t.trapID = kind;
				t.trapState = kind == 0 ? 1 : 0;
				// Kinds 3 and 4 start at fixed x, the others 60 px ahead of the hero. Kind 1 also
				// needs initTrapRoundXY to place its balls.
				t.trapX = kind == 3 ? 500 : kind == 4 ? 340 : p.personX + 60;
				t.trapY = kind == 0 ? 330 : kind == 5 ? 330 : 360;
				t.trapRoundEndTran = kind == 1 ? 360 : 0;
				t.trapRoundNum = kind == 5 ? 1000 : 30;
				t.trapSleepTime = 400;
				if(kind == 1) {
					t.initTrapRoundXY();
				}
				traps().add(t);
				tick(12);
				if(guard == 0) {
					assertEquals("trap " + kind, LOST, sec());
				} else {
					assertEquals("trap " + kind, -1, sec());
					assertEquals(Person.PERSON_SLOW_RUN, p.personState);
				}
			}
			// The mounted hit comes last and leaves more than 4000 ms of invincibility after the
			// mount is lost.
			assertTrue(p.invTime > 4000);
		}
	}

	@Test
	public void mountedAndFarRunningHeroFallsAndRunsOn() {
		play();
		tick(20);
		Person p = hero();
		// For each of three mounts, a jump reaches the mounted fall state within 10 ticks;
		// screen() only checks that this state draws.
		for (int m = 0; m < 3; m++) {
			p.mountid = m;
			p.setPersonState(Person.PERSON_MOUNTS_RUN);
			tap(427, 300);
			tick(10);
			assertEquals(Person.PERSON_MOUNTS_JUMP_DOWN, p.personState);
			screen();
			tick(10);
		}
		p.scurryTime = Person.MAX_SCURRY_TIME;
		p.setPersonState(Person.PERSON_FAR_JUMP_DOWN);
		// a wall met while falling stops the hero
		p.setSpeedX(0);
		// Landing must switch to far-running and give the hero speed again, so he moves on.
		tick(2);
		assertEquals(Person.PERSON_FAR_RUN, p.personState);
		int x = p.personX;
		tick(5);
		assertTrue(p.personX > x);
	}

	@Test
	public void fallingWithAReviveItemAsksToRevive() throws Exception {
		// There are two revive items. The first fall spends one; declining the second offer keeps
		// the other.
		save(new int[] { 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0 }, 0, 0, false);
		play();
		runToDialog();
		assertEquals(REVIVE, sec());
		// (307, 340) accepts the revive. The hero reappears 10 px past getLifeXY on the next
		// ground (1765) at y 400, with full invincibility.
		tap(307, 340);
		Person p = hero();
		assertEquals(-1, sec());
		assertEquals(1, GameCanvas.shopToolNum[3]);
		assertTrue(p.invTime > Person.MAX_INV_TIME - 100);
		assertEquals(400, p.personY);
		assertEquals(Map.getLifeXY(1600)[0] + 10, p.personX);
		tick(20);
		assertEquals(Person.PERSON_SLOW_RUN, p.personState);
		// the wall of the gap had stopped the hero; he runs on from the revive point
		assertTrue(p.personX > Map.getLifeXY(1600)[0] + 150);
		tap(427, 300);
		runToDialog();
		assertEquals(REVIVE, sec());
		// (547, 340) declines and leads straight to the lost dialog without spending the item.
		tap(547, 340);
		assertEquals(LOST, sec());
		assertEquals(1, GameCanvas.shopToolNum[3]);
	}

	@Test
	public void lostScreenKeepsANewBestScoreThenRetriesOrLeaves() throws Exception {
		play();
		runToDialog();
		assertEquals(LOST, sec());
		// The score is the hero's x at the fall. (250, 394) retries: it stores the score as the
		// new best and in the save, then restarts the hero near x 0.
		int score = hero().personX;
		tap(250, 394);
		assertEquals(score, GameCanvas.rankNum);
		assertEquals((byte)score, savedByte(44));
		assertEquals(-1, sec());
		assertTrue(hero().personX < 40);
		// A best score above this run's must stay unchanged when (603, 394) leaves to the menu.
		GameCanvas.rankNum = score + 1;
		runToDialog();
		tap(603, 394);
		assertEquals(score + 1, GameCanvas.rankNum);
		tick(40);
		assertEquals(MENU, state());
	}

	@Test
	public void winningAMapLeadsToTheNextAndThenToTheEndlessFlyingMap() {
		play();
		Person p = hero();
		for (int map = 0; map < 3; map++) {
			traps().clear();
			// Puts the hero at x 19000, with the offset that keeps him at screen x 427, and runs
			// until the win dialog. (418, 397) then loads the next map.
			p.personX = 19000;
			GameCanvas.mapOffsetX = 19000 - 427;
			runToDialog();
			assertEquals(WIN, sec());
			tap(418, 397);
			assertEquals(map + 1, GameCanvas.chooseMap);
			assertEquals(-1, sec());
		}
		// The fourth map, index 3, starts in rocket flight; RulesTest shows that it has no ground
		// blocks.
		assertEquals(Person.PERSON_ROCKET_UP, p.personState);
		// Every kind 1 trap there starts with its first ball at the trap's own x.
		for (Trap t : traps()) {
			if(t.trapID == 1) {
				assertEquals(t.trapX, t.trapRoundXY[0][0]);
			}
		}
		// Holding the touch makes the hero rise; releasing it switches to the rocket descent.
		touch(MotionEvent.ACTION_DOWN, 427, 300);
		tick(12);
		assertTrue(p.personY < 330);
		touch(MotionEvent.ACTION_UP, 427, 300);
		tick(2);
		assertEquals(Person.PERSON_ROCKET_DOWN, p.personState);
		boolean held = false;
		// Holds while the hero is below y 300 and releases above it, refreshing invincibility each
		// tick, until flyIndex reaches 3; no dialog may open meanwhile.
		while(GameCanvas.flyIndex < 3) {
			p.invTime = 10000;
			if(held != p.personY > 300) {
				held = !held;
				touch(held ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 427, 300);
			}
			tick(1);
			assertEquals(-1, sec());
		}
		// The endless map repeats in 1920 px segments. Kinds 3 and 4 appear at their base x plus 4
		// segments, and the last pick-up sits at 4 x 1920 + 1500 = 9180.
		int birds = 0;
		for (Trap t : traps()) {
			if(t.trapID == 3 && t.trapRoundEndTran == 600 + 4 * 1920 || t.trapID == 4 && t.trapRoundEndTran == 1200 + 4 * 1920) {
				birds++;
			}
		}
		assertEquals(2, birds);
		assertEquals(4 * 1920 + 1500, GameCanvas.toolsVec.lastElement()[0]);
	}

	@Test
	public void pauseStopsTheRunUntilResumedAndExitAsksFirst() {
		play();
		tick(10);
		// (804, 50) pauses and the hero stops; (790, 120) resumes.
		tap(804, 50);
		assertEquals(0, sec());
		int x = hero().personX;
		tick(10);
		assertEquals(x, hero().personX);
		tap(790, 120);
		tick(2);
		assertTrue(hero().personX > x);
		tap(804, 50);
		tick(10);
		// (790, 240) asks to exit. (547, 340) cancels back to pause; (307, 340) confirms and
		// returns to the menu.
		tap(790, 240);
		assertEquals(1, sec());
		tap(547, 340);
		assertEquals(0, sec());
		tick(10);
		tap(790, 240);
		tap(307, 340);
		tick(40);
		assertEquals(MENU, state());
	}

	@Test
	public void invincibilityButtonUsesOneItemAndSaves() throws Exception {
		save(new int[] { 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 0, 0, false);
		play();
		// (470, 35) spends one invincibility item, saves at once (byte 4 becomes 1) and gives over
		// 9000 ms of invincibility.
		tap(470, 35);
		assertEquals(1, GameCanvas.shopToolNum[1]);
		assertEquals(1, savedByte(4));
		assertTrue(hero().invTime > 9000);
	}
}
