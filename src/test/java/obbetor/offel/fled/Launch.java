package obbetor.offel.fled;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import portal.ChargePortal;

/**
 * The start: runs the game on Robolectric, the phone's stand-in, as a phone starts it. Taps come from
 * -Dtaps (steps split by ';': "x,y" or "x,y,hold=ms" in 854x480 screen pixels, "wait=ms", "at=ms" (until
 * ms after the first step), "back" for
 * the Back key, "call" for a phone call that pauses the app); after each step the screen is saved as
 * target/screens/NN.png. Run: mvn -B -ntp test -Dtest=Launch -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class Launch {
	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ChargePortal.start();
		ActivityController<GameActivity> ctrl = Robolectric.buildActivity(GameActivity.class).setup();
		GameCanvas view = (GameCanvas)((ViewGroup)ctrl.get().findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		String taps = System.getProperty("taps", "wait=3000;427,240;wait=2500;427,240;wait=3000");
		String[] steps = taps.split(";");
		long begin = System.currentTimeMillis();
		for (int i = 0; i < steps.length; i++) {
			String s = steps[i].trim();
			if(s.startsWith("wait=")) {
				Thread.sleep(Integer.parseInt(s.substring(5)));
			} else if(s.startsWith("at=")) {
				Thread.sleep(Math.max(0, begin + Integer.parseInt(s.substring(3)) - System.currentTimeMillis()));
			} else if(s.equals("back")) {
				view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				Thread.sleep(300);
			} else if(s.equals("call")) {
				ctrl.pause();
				Thread.sleep(300);
				ctrl.resume();
			} else {
				String[] p = s.split(",");
				float x = Float.parseFloat(p[0]) * GameActivity.actWidth / 854;
				float y = Float.parseFloat(p[1]) * GameActivity.actHeight / 480;
				long t = SystemClock.uptimeMillis();
				view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				Thread.sleep(p.length > 2 ? Integer.parseInt(p[2].substring(5)) : 120);
				view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
				Thread.sleep(200);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap shot = Bitmap.createBitmap(GameActivity.actWidth, GameActivity.actHeight, Bitmap.Config.ARGB_8888);
			view.onDraw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", i + 1)));
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("step " + (i + 1) + " " + s + (ctrl.get().isFinishing() ? " (game closed)" : ""));
		}
		GameInfo.threadrun = false;
	}
}
