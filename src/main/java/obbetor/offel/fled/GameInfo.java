/*
 * Base view for the game. All drawing goes into one static 854x480 off-screen bitmap, and
 * drawScreen stretches it onto a canvas of any size. Subclasses supply onTimer, drawGame and
 * resetGame. While the static threadrun flag is set, TutorialThread calls onTimer and then
 * drawGame about every 50 ms, and publishes the elapsed milliseconds in atTime for timers such as
 * onTimerGameLogo. Setting isexit makes the loop clear threadrun and finish the activity on the UI
 * thread.
 */
package obbetor.offel.fled;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.InputStream;
import java.util.Random;

public abstract class GameInfo extends SurfaceView {
	public static final int FONT_WIDTH = 20;
	public static final int FONT_HEIGHT = 20;
	private static final int FRAME_TIME = 50;
	private static final int LOGO_TIME = 2000;

	public static int atTime = 0;
	public static int atFrame = 0;
	public static int nextframeindex = 0;
	public static boolean threadrun = false;
	public static boolean isexit = false;
	public static boolean[] isSound = new boolean[] { true, true };

	private static Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
	private static Canvas screenCanvas = new Canvas(screen);
	private static Paint paint = new Paint();
	private static Paint textPaint = new Paint();
	private static Random random = new Random();

	private Bitmap logoImg = null;
	private int logoTime = 0;

	public GameInfo(Context context) {
		super(context);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(20);
		logoImg = createImage(this, "logo");
	}

	public abstract void drawGame();

	public abstract void onTimer();

	public abstract void resetGame();

	public static void drawBitmap(Bitmap img, int x, int y, int anchor) {
		if(img == null) {
			return;
		}
		// The anchor is a 3x3 grid: anchor % 3 picks left, centre or right, and anchor / 3 picks
		// top, middle or bottom. For example, anchor 4 with a 100x60 image at (427, 240) puts its
		// top-left corner at (377, 210).
		x -= (anchor % 3) * img.getWidth() / 2;
		y -= (anchor / 3) * img.getHeight() / 2;
		screenCanvas.drawBitmap(img, x, y, paint);
	}

	/**
	 * Draws img centred at (x, y), fading out as time reaches maxTime.
	 */
	public void drawCrossImg(Bitmap img, int x, int y, int time, int maxTime) {
		// Alpha falls linearly with time. Time 0 gives 255, time 500 of maxTime 1000 gives 127,
		// and any time at or past maxTime gives 0. maxTime must not be zero.
		setAlpha(Math.max(0, maxTime - time) * 255 / maxTime);
		drawBitmap(img, x, y, 4);
		// Restores full opacity because the same paint is shared by every drawBitmap call.
		setAlpha(255);
	}

	/**
	 * Shares textPaint with drawString, so each caller sets its own colour before drawing.
	 */
	public void fillRect(int x, int y, int w, int h, int argb) {
		textPaint.setColor(argb);
		screenCanvas.drawRect(x, y, x + w, y + h, textPaint);
	}

	public void setAlpha(int a) {
		paint.setAlpha(a);
	}

	public void setPaintSize(int size) {
		textPaint.setTextSize(size);
	}

	public void drawString(String str, int argb, int x, int y, int anchor) {
		textPaint.setColor(argb);
		textPaint.setTextAlign(anchor % 3 == 0 ? Paint.Align.LEFT : anchor % 3 == 1 ? Paint.Align.CENTER : Paint.Align.RIGHT);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so that y marks the text's top (row 0), the middle between ascent and
		// descent (row 1) or the bottom (row 2). Ascent is negative, so y - ascent moves the
		// baseline down.
		float ty = anchor / 3 == 0 ? y - fm.ascent : anchor / 3 == 1 ? y - (fm.ascent + fm.descent) / 2 : y - fm.descent;
		screenCanvas.drawText(str, x, ty, textPaint);
	}

	public void drawScreen(Canvas c, int w, int h) {
		// A null source rect takes the whole 854x480 bitmap and scales it to w by h.
		c.drawBitmap(screen, null, new Rect(0, 0, w, h), null);
	}

	/**
	 * Loads assets/<name>.png. Any exception, such as a missing file, yields null, which
	 * drawBitmap then skips.
	 */
	public static Bitmap createImage(GameInfo game, String name) {
		try {
			InputStream in = game.getContext().getAssets().open(name + ".png");
			Bitmap img = BitmapFactory.decodeStream(in);
			in.close();
			return img;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * The test is half-open: a point at x + w or y + h lies outside.
	 */
	public static boolean isHit(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * Rectangles hit only when they share a positive area; rectangles that merely touch along an
	 * edge do not.
	 */
	public static boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Returns the value scaled by 256 and rounded, so sineTimes256(30) is 128 and sineTimes256(90)
	 * is 256.
	 */
	public static int sineTimes256(int deg) {
		return (int)Math.round(Math.sin(Math.toRadians(deg)) * 256);
	}

	public static int cosineTimes256(int deg) {
		return (int)Math.round(Math.cos(Math.toRadians(deg)) * 256);
	}

	/**
	 * min is inclusive and max exclusive; max must exceed min, or nextInt throws.
	 */
	public int getRandom(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public boolean isMobile() {
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// Returns true only for three fixed SIM operator codes. A missing telephony service gives
		// null, which matches none of them.
		return "46000".equals(op) || "46002".equals(op) || "46007".equals(op);
	}

	public void drawGameLogo() {
		fillRect(0, 0, 854, 480, 0xffffffff);
		drawBitmap(logoImg, 427, 240, 4);
	}

	public boolean onTimerGameLogo() {
		// Adds each frame's atTime to the counter; with 50 ms frames the 2000 ms limit is reached
		// after 40 calls.
		logoTime += atTime;
		return logoTime >= LOGO_TIME;
	}

	public void onTouchGameLogo(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch skips the rest of the logo by setting the counter straight to its limit.
			logoTime = LOGO_TIME;
		}
	}

	public Bitmap getAboutImg() {
		return createImage(this, "about");
	}

	/**
	 * The game loop runs off the UI thread. atFrame is always 1 and nextframeindex counts the
	 * frames.
	 */
	class TutorialThread extends Thread {
		public void run() {
			long last = System.currentTimeMillis();
			while(threadrun) {
				long now = System.currentTimeMillis();
				// The first frame's atTime is the time since run started, so it is close to zero.
				atTime = (int)(now - last);
				atFrame = 1;
				nextframeindex++;
				last = now;
				onTimer();
				drawGame();
				// Exit is checked after the frame is drawn. finish has to run on the UI thread, so
				// it is posted to the view's queue.
				if(isexit) {
					threadrun = false;
					post(new Runnable() {
						public void run() {
							((Activity)getContext()).finish();
						}
					});
					break;
				}
				// Sleeps only for what remains of the 50 ms frame. A frame that ran long starts
				// the next one at once, and an interrupt only cuts the sleep short.
				long wait = FRAME_TIME - (System.currentTimeMillis() - now);
				if(wait > 0) {
					try {
						sleep(wait);
					} catch(InterruptedException e) {}
				}
			}
		}
	}
}
