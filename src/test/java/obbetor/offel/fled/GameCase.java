/*
 * Base for the Robolectric game tests. setUpGame resets the statics that survive between tests and
 * writes an empty save. A test then calls start, toMenu or play to build GameActivity and find its
 * GameCanvas. tick calls game.onTimer directly with fixed 50 ms frames instead of running the game
 * thread, so screens advance the same way every run. get and set reach private fields by
 * reflection, and state, sec, money and hero read GameCanvas statics.
 */
package obbetor.offel.fled;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Starts GameActivity as the phone does and drives it with touches and the game's own timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public abstract class GameCase {
	static final int MENU = GameCanvas.STATE_MENU, PLAY = GameCanvas.STATE_PLAY;
	ActivityController<GameActivity> ctrl;
	GameCanvas game;

	@Before
	public void setUpGame() throws Exception {
		// Gives every media source a 200 ms duration with no preparation delay, so the shadow
		// MediaPlayer can play the game's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Statics persist across tests in the same JVM, so each one is reset here.
		GameInfo.isSound = new boolean[] { true, true };
		GameCanvas.isRandomFly = false;
		GameSMS.bNet = false;
		GameCanvas.timebuy = 0;
		// The empty save has no tools, rank 0, no coins and no expansion.
		save(new int[11], 0, 0, false);
	}

	@After
	public void tearDownGame() {
		// Stops any game thread that surface() started before the activity is torn down.
		GameInfo.threadrun = false;
		if(ctrl != null && !ctrl.get().isDestroyed()) {
			ctrl.pause().stop().destroy();
		}
	}

	/** Writes the game's own save file "fledsave", as a previous run of the game leaves it. */
	static void save(int[] tools, int rank, int money, boolean expansion) throws Exception {
		// The layout is 13 little-endian ints (11 tool counts, the rank, the money) in bytes
		// 0..51, with the expansion flag in byte 52. For example, rank 4321 (0x10E1) lands in
		// bytes 44..47 as E1, 10, 00, 00.
		byte[] b = new byte[53];
		int[] v = new int[13];
		System.arraycopy(tools, 0, v, 0, 11);
		v[11] = rank;
		v[12] = money;
		for (int i = 0; i < 13; i++) {
			for (int k = 0; k < 4; k++) {
				b[i * 4 + k] = (byte)(v[i] >> (8 * k));
			}
		}
		b[52] = (byte)(expansion ? 1 : 0);
		// Mode 0 is MODE_PRIVATE, which replaces any earlier file.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("fledsave", 0);
		out.write(b);
		out.close();
	}

	void start() {
		// Drives the activity through its start-up lifecycle; the GameCanvas is the content view's
		// first child.
		ctrl = Robolectric.buildActivity(GameActivity.class).setup();
		game = (GameCanvas)((ViewGroup)ctrl.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts the game and taps through the logo and open screens to the main menu. */
	void toMenu() {
		start();
		// Sixty 50 ms ticks pass the 2000 ms logo. The tap then leaves the open screen, and 15
		// ticks let the menu settle.
		tick(60);
		tap(427, 240);
		tick(15);
	}

	/** Opens a screen from the main menu by its slot and waits for the curtain. */
	void open(int slot) {
		// Taps 10 px inside the slot's top-left corner from Common.MENU_POS, then waits 40 ticks
		// (2 s) for the transition.
		tap(Common.MENU_POS[slot][0] + 10, Common.MENU_POS[slot][1] + 10);
		tick(40);
	}

	void play() {
		toMenu();
		open(3);
	}

	void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Sets the same frame values TutorialThread would set for one 50 ms frame.
			GameInfo.atTime = 50;
			GameInfo.atFrame = 1;
			game.onTimer();
		}
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates go in unscaled, because the configured 854x480 mdpi screen matches the
		// game's bitmap.
		game.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		tick(1);
		touch(MotionEvent.ACTION_UP, x, y);
		tick(1);
	}

	/** Gives the view its surface, which starts the game's own thread. */
	void surface() {
		// Calls surfaceCreated on every callback registered with Robolectric's fake holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(game).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
	}

	void idle() {
		// Runs tasks posted to the main looper, such as the finish that the game thread posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap screen() {
		Bitmap shot = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		// Draws one frame into an 854x480 bitmap so tests can read its pixels.
		game.onDraw(new Canvas(shot));
		return shot;
	}

	/**
	 * Pass null as o for a static field. Any reflection failure becomes an AssertionError at the
	 * lookup.
	 */
	static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch(Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class<?> c, Object o, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch(Exception e) {
			throw new AssertionError(e);
		}
	}

	static int state() {
		return (Integer)get(GameCanvas.class, null, "gameState");
	}

	static int sec() {
		return (Integer)get(GameCanvas.class, null, "secState");
	}

	static int money() {
		return (Integer)get(GameCanvas.class, null, "money");
	}

	static Person hero() {
		return (Person)get(GameCanvas.class, null, "person");
	}
}
