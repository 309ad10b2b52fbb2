/*
 * Hosts the game full screen with no title bar. onCreate records the display size, then builds the
 * GameCanvas, calls canvasCreate on it and shows it. onPause forwards to hideNotify, and onDestroy
 * releases the shared sounds and resets the game.
 */
package obbetor.offel.fled;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class GameActivity extends Activity {
	/**
	 * These defaults stand until onCreate overwrites them with the display's pixel size; Launch
	 * scales its 854x480 taps by them.
	 */
	public static int actWidth = 854;
	public static int actHeight = 480;
	private GameCanvas gamecanvas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		actWidth = dm.widthPixels;
		actHeight = dm.heightPixels;
		gamecanvas = new GameCanvas(this);
		gamecanvas.canvasCreate();
		setContentView(gamecanvas);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gamecanvas.hideNotify();
	}

	@Override
	protected void onDestroy() {
		GameCanvas.sound.releaseAll();
		gamecanvas.resetGame();
		super.onDestroy();
	}
}
