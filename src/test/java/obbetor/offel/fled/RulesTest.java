/*
 * Tests map, trap and stone rules directly on Map and Trap objects. Map 0's ground top is at y 400
 * with a gap from 1600 to 1720, and getLifeXY returns a revive point on the next ground. Map 3 has
 * no blocks at all.
 */
package obbetor.offel.fled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest extends GameCase {
	@Test
	public void mapBlocksStopTheHeroOnlyWhereTheyOverlapAndReviveOnTheNextGround() {
		Map map = new Map();
		map.initMapData(0);
		// A 70x80 box at y 320 ends at 400, only touching the ground, so it misses; one pixel
		// lower it overlaps.
		assertFalse(map.isHitMap(100, 320, 70, 80));
		assertTrue(map.isHitMap(100, 321, 70, 80));
		// the first gap runs from 1600 to 1720
		assertFalse(map.isHitMap(1600, 330, 120, 80));
		assertArrayEquals(new int[] { 1720 + 35, 400 }, Map.getLifeXY(1600));
		// The revive point is 35 px into solid ground. x 1500 gives 1535, while 1580 + 35 would
		// fall in the gap, so it moves past the gap to 1755.
		assertArrayEquals(new int[] { 1535, 400 }, Map.getLifeXY(1500));
		assertArrayEquals(new int[] { 1720 + 35, 400 }, Map.getLifeXY(1580));
		map.initMapData(3);
		assertFalse(map.isHitMap(0, 0, 854, 480));
	}

	@Test
	public void rotatingTrapBallsStandThirtyPixelsApartAlongTheAngle() {
		Trap t = new Trap();
		t.trapID = Trap.TRAP_OVER;
		t.trapX = 1000;
		t.trapY = 200;
		// Four balls stand 30 px apart along the angle, so the last is 90 px from the centre: at
		// (1090, 200) for 0 degrees and at (1000, 290) once the turn reaches 90.
		t.trapRoundNum = 4;
		t.trapRoundStartTran = 0;
		t.trapRoundEndTran = 90;
		t.initTrapRoundXY();
		assertArrayEquals(new int[] { 1090, 200 }, t.trapRoundXY[3]);
		t.trapTran = 89;
		t.trapRun(1, 20, 0, null);
		assertEquals(1, t.trapState);
		assertArrayEquals(new int[] { 1000, 290 }, t.trapRoundXY[3]);
		assertTrue(t.isHitTrap(980, 270, 10, 10, 0));
		assertFalse(t.isHitTrap(1050, 200, 10, 10, 0));
	}

	@Test
	public void groundTrapIsHarmlessOnItsFirstFrameAndStoneFallsOntoTheGround() {
		Trap t = new Trap();
		t.trapX = 500;
		t.trapY = 330;
		// A fresh ground trap does no harm until its first trapRun.
		assertFalse(t.isHitTrap(450, 320, 70, 80, 0));
		t.trapRun(1, 50, 0, null);
		assertTrue(t.isHitTrap(450, 320, 70, 80, 0));
		Map map = new Map();
		map.initMapData(0);
		Trap stone = new Trap();
		stone.trapID = Trap.TRAP_STONE;
		stone.trapX = 500;
		stone.trapRoundNum = 100;
		stone.trapSleepTime = 1000;
		// With a third argument of 399 the stone stays at y 0. With 400 it falls, and within nine
		// runs it settles at y 401, reaches state 1 and hits.
		assertFalse(stone.trapRun(1, 50, 399, map));
		assertEquals(0, stone.trapY);
		for (int i = 0; i < 9; i++) {
			stone.trapRun(1, 50, 400, map);
		}
		assertEquals(1, stone.trapState);
		assertEquals(401, stone.trapY);
		assertTrue(stone.isHitTrap(450, 320, 70, 80, 0));
	}
}
