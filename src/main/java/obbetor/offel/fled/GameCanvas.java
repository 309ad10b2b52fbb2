/*
 * Runs a side-scrolling runner game on a SurfaceView canvas that is drawn at a fixed 854x480
 * virtual size and scaled to the real screen by drawScreen. onTimer (logic) and drawGame (render)
 * are the per-tick entry points; a TutorialThread is started when the surface is created and
 * joined when it is destroyed. Touch handlers only record a pressed target in gamekey0 and a
 * released or confirmed one in gamekey1, and the timer handlers act on that pair on the next tick.
 * gameState picks the screen, while secState lays a modal panel (pause, revive, win, lost, charge)
 * on top and takes over input. Screen changes go through a curtain image at menuBackY that slides
 * away after setGameState and back before nextState is entered; tool counts, best score, coins and
 * the expansion flag are shared static state kept in a 53-byte private file.
 */
package obbetor.offel.fled;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.emagsoftware.gamebilling.api.GameInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class GameCanvas extends GameInfo implements SurfaceHolder.Callback{

	/**
	 * Main screen ids held in gameState. STATE_EXIT has no draw, touch or timer branch, and
	 * STATE_OPTION is set to 10 directly rather than chained.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_MENU = STATE_LOADING + 1;
	public static final int STATE_LOGO = STATE_MENU + 1;
	public static final int STATE_OPEN = STATE_LOGO + 1;
	public static final int STATE_PLAY = STATE_OPEN + 1;
	public static final int STATE_ABOUT = STATE_PLAY + 1;
	public static final int STATE_SHOP = STATE_ABOUT + 1;
	public static final int STATE_RANK = STATE_SHOP + 1;
	public static final int STATE_HELP = STATE_RANK + 1;
	public static final int STATE_EXIT = STATE_HELP + 1;
	public static final int STATE_OPTION = 10;
	/**
	 * Modal panel ids held in secState, where -1 means no panel. While a panel is set, onTimer and
	 * onTouchEvent route to the sec handlers instead of the screen ones, and drawSecState paints
	 * it over the screen.
	 */
	private static final int SEC_STOP = 0;
	private static final int SEC_PLAY_EXIT = 1;
	private static final int SEC_USETOOL = 2;
	private static final int SEC_WIN = 3;
	private static final int SEC_LOST = 4;
	private static final int SEC_CHARGE = 5;
	/**
	 * Expected image count for the loading bar. onTimerLoading clamps its counter here, so the
	 * curtain position it derives stops at y=0.
	 */
	private static final int MAX_IMG_NUM = 250;
	private static GameActivity gameact = null;
	private static GameSMS message = null;

	private static TutorialThread gamethread = null;
	private static boolean isPhone = false;
	/**
	 * Tap model: gamekey0 is the target pressed and gamekey1 the target released or confirmed, and
	 * isKey needs both to be non-negative. Value 100 means a tap outside any button in play and
	 * the demo switch on the menu; 99 and 100 are the two charge buttons in the shop. gamekeytime
	 * sums atTime while the rocket is held.
	 */
	private static int gamekey0 = -1, gamekey1 = -1, gamekeytime = 0;

	public static Sound sound = null;
	/**
	 * lastState lets help return to whichever screen opened it, and lets play skip initPlay when
	 * it is re-entered from help.
	 */
	private static int gameState = -1;
	private static int lastState = -1;
	private static int secState = -1;
	/**
	 * Pixels the pause panel has slid in, from 0 to 128; setSecState resets it to 0 on every panel
	 * change.
	 */
	private static int secFrame = 0;

	private static int logotime = 0;

	/**
	 * Images loaded so far during loading; onTimerLoading turns it into the curtain height.
	 */
	private static int loadingindex = 0;

	/**
	 * Per-tool counters, persisted. Index 0 doubles coin pickups when non-zero, index 1 is spent
	 * for invincibility and index 3 for a revive. Indexes 8 to 10 pick the starting mount and use
	 * 0 for not owned, 1 for equipped and 2 for owned but not equipped.
	 */
	public static int[] shopToolNum = new int[11];
	/**
	 * Coin balance, persisted; changed by addMoney, by coin pickups in hitTools and by loadRMS.
	 */
	private static int money = 0;

	/**
	 * Current map. Maps above 2 are endless fly stages built from 1920-px segments, and each
	 * finished map adds 19200 to the distance shown.
	 */
	public static int chooseMap = 0;
	public static boolean isRandomFly = false;
	/**
	 * Index of the last 1920-px fly segment appended; setNextFly places new content at (flyIndex +
	 * 1) * 1920.
	 */
	public static int flyIndex = 1;
	/**
	 * Best score, persisted; raised in the lost panel when a run beats it.
	 */
	public static int rankNum = 0;
	private static Person person = new Person();
	/**
	 * World x of the left screen edge; every world x is drawn at x - mapOffsetX.
	 */
	public static int mapOffsetX = 0;
	/**
	 * Allows one extra jump while airborne; initPlay sets it back to true.
	 */
	public static boolean jumpone = true;
	/**
	 * Each tool is {x, y, type, state}: state 0 is uncollected, 1 to 4 are pickup effect frames,
	 * and toolsRun removes it at 5 or more.
	 */
	public static Vector<int[]> toolsVec = new Vector<int[]>();
	private static Vector<Trap> trapVec = new Vector<Trap>();
	/**
	 * Coins collected in the current run, shown on the HUD and added at 10 points each to the
	 * score.
	 */
	private static int playmoney = 0;


	private static Bitmap openImg = null;
	private static Bitmap[] mountsImg = new Bitmap[21];
	private static Bitmap[] toolsImg = new Bitmap[7];
	private static Bitmap[] rocketImg = new Bitmap[2];
	public static Bitmap[] invEffectImg = new Bitmap[6];
	public static Bitmap[] farRunEffectImg = new Bitmap[3];
	
	public static int channelType=0;
	/**
	 * Charge request strings passed to GameSMS.sendSms in the charge panel, indexed by urlIndex.
	 */
	public static final String urlStr[] = {
		"http://wap.cmgame.com/portalone/LoginWapOnlineGame?contentCode=CONTENT_CODE&serviceID=SERVICE_ID&channelID=CHANNEL_ID&SPID=SP_ID&p=hz_"+channelType+"_2_2",
		"http://wap.cmgame.com/portalone/LoginWapOnlineGame?contentCode=CONTENT_CODE&serviceID=SERVICE_ID&channelID=CHANNEL_ID&SPID=SP_ID&p=hz_"+channelType+"_4_1"
	};
	/**
	 * 0 selects the coin pack charge, 1 the expansion charge; it also picks the text lines in
	 * Common.chargeStr.
	 */
	public static int urlIndex = 0;
	/**
	 * Result banner for a charge: b_buy keeps the countdown running, bSucc picks the success or
	 * failure text, and timebuy is the number of shop ticks left to show it.
	 */
	public static boolean b_buy = false,bSucc=false;
	public static int timebuy = 0;
	/**
	 * Demo mode starts play on map demoid, shows a map switch on the menu, and makes prices and
	 * revives free.
	 */
	private boolean isdemo = false;
	private int demoid = 0;
	/**
	 * Per-tool purchase caps from Common: a value above 0 means the tool stacks up to that count,
	 * 0 means a one-off item that can be equipped.
	 */
	private int[] max_tool = null;
	/**
	 * Set by a successful expansion charge; it swaps in the larger caps and hides the second
	 * charge button.
	 */
	private boolean b_expansion = false;

	/**
	 * Top y of the curtain image; 0 covers the screen, and values around -400 or below leave it
	 * off screen.
	 */
	private int menuBackY = -400;
	/**
	 * Index into menuAllFrame while the curtain closes, -1 when idle. Each entry picks
	 * menuFrameImg 0 or 1 and whether menuFrameImg[2] is drawn at y -20 or 0.
	 */
	private int menuframe = -1;
	private int[] menuAllFrame = new int[] { 
			0, 
			1, 
			1,
			0
	};
	/**
	 * Curtain animation: 0 opens (moves up), 1 closes (moves down and then enters nextState), -1
	 * idle.
	 */
	private int effectID = -1;
	private int nextState = STATE_LOADING;
	/**
	 * Maps each menu slot to an action id handled in onTimerMenu; slot positions come from
	 * Common.MENU_POS.
	 */
	private int[] menuID = null;
	/**
	 * Current x and y of the menu highlight effect, moved by onTimerMenu.
	 */
	private int[] effectMenuPos = new int[] { 305, 344 };
	/**
	 * Milliseconds into the menu effect cycle, wrapping after 2000. setGameState sets it to 800 so
	 * a new screen starts past the effect frames.
	 */
	private int effectTime = 0;
	
	/**
	 * Selected shop tab (0 to 2) and selected item within that tab; both reset when the shop
	 * opens.
	 */
	private int shopItemIndex = 0;
	private int shopToolIndex = 0;
	
	private Map gamemap = new Map();
	/**
	 * Set when play is re-entered from help, so the first tick after the curtain opens shows the
	 * pause panel instead of resuming.
	 */
	boolean islasthelp = false;
	
	private Bitmap aboutImg = null;
	private Bitmap phoneImg = null;
	private Bitmap[] mapBackImg = new Bitmap[2];
	private Bitmap[] personImg = new Bitmap[37];
	private Bitmap[] mapImg = new Bitmap[20];
	private Bitmap[] playUIImg = new Bitmap[6];
	private Bitmap[] meterNumImg = new Bitmap[11];
	private Bitmap[] baNumImg = new Bitmap[11];
	private Bitmap[] trapImg = new Bitmap[18];
	private Bitmap[] mapdecImg = new Bitmap[24];
	private Bitmap[] tooleffectImg = new Bitmap[4];
	private Bitmap[] menuStrImg = new Bitmap[7];
	private Bitmap[] menuBackImg = new Bitmap[2];
	private Bitmap[] menuFrameImg = new Bitmap[7];
	private Bitmap menuStrBackImg = null;
	
	private Bitmap backImg = null;
	private Bitmap[] titleStrImg = new Bitmap[4];
	private Bitmap[] soundImg = new Bitmap[2];
	private Bitmap optionImg = null;
	
	private Bitmap moregameStrImg = null;
	
	private Bitmap[] shopToolImg = new Bitmap[11];
	private Bitmap[] shopImg = new Bitmap[3];
	private Bitmap shopBackImg = null;
	private Bitmap[] shopNumImg = new Bitmap[11];
	private Bitmap[] shopRectImg = new Bitmap[6];
	
	private Bitmap rankImg = null;
	private Bitmap[] rankNumImg = new Bitmap[11];
	
	private Bitmap helpImg = null;
	
	private Bitmap[] secBackImg = new Bitmap[9];
	private Bitmap trapInfoImg = null;
	
	private Bitmap loadingImg = null;
	private Bitmap[] chargeImg = new Bitmap[2];
	private Bitmap messageImg = null;
	
	/**
	 * Reads the integer meta-data "app_key" from the application manifest. A missing key, a
	 * missing meta-data bundle, a non-numeric value or any other exception leaves the result at 0.
	 */
	public static int getChannel(Context ctx) {
		int channelId = 0;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("app_key");
			if(value != null) channelId = Integer.parseInt(value.toString());
		} catch(Exception e) {}
		return channelId;
	}
	
	/**
	 * Creates the SMS helper and sound player, registers the sounds, loads the logo-stage images
	 * and the save file, and reads the channel id. It ends with gameState at STATE_LOGO.
	 */
	public GameCanvas(GameActivity act) {
		super(act);
		gameact = act;
		message = new GameSMS(act);
		sound = new Sound(act);
		// sound resources are consecutive raw ids; 0 and 12 are the looping tracks
		for(int i = 0; i < Sound.MAXSOUND; i++){
			sound.createSound(i, R.raw.sound00 + i, i == 0 || i == 12);
		}
		
		initLogoImg();
		channelType = getChannel(gameact);
	}

	/**
	 * Registers this view for surface callbacks, so the game thread starts once the surface
	 * exists, and takes touch focus.
	 */
	public void canvasCreate(){
		getHolder().addCallback(this);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		startThread();
	}
	
	/**
	 * Clears threadrun before joining so the loop can end. The join is retried after each
	 * InterruptedException until it returns, then the thread reference is dropped so startThread
	 * can create a new one.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		threadrun = false;
		boolean b_joinSuccess = true;
		while(b_joinSuccess) {
			try { 
				gamethread.join();
				b_joinSuccess = false;
			} catch(InterruptedException e) {};
		}
		gamethread = null;
	}

	/**
	 * Shows the interruption overlay and pauses the looping menu track 12 and the map tracks 0,
	 * 13, 14 and 15; onTimer clears the overlay after the next tap.
	 */
	public void hideNotify(){
		isPhone = true;
        sound.paused(0);
        sound.paused(12);
        sound.paused(13);
        sound.paused(14);
        sound.paused(15);
	}
	
	/**
	 * Back sets isexit; every other key goes to the superclass, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean b_isKey = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			isexit = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
				msg.getRepeatCount();
			}
			b_isKey = super.onKeyDown(keyCode, msg);
		}
		
		return b_isKey;
	}
	
	/**
	 * Renders one frame into the virtual buffer. It first clears to opaque white so nothing from
	 * the last frame shows, then draws either the interruption overlay or the current screen with
	 * any panel on top, and finally scales the buffer to the real size with drawScreen.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		fillRect(0, 0, 854, 480, 0xffffffff);
		if(isPhone) {
			fillRect(0, 0, 854, 480, 0x88ffffff);
			setAlpha(255);
			drawBitmap(phoneImg, 427, 240, 4);
		} else {
			switch (gameState) {
			case STATE_LOADING:
				drawLoading();
				break;
			case STATE_LOGO:
				drawLogo();
				break;
			case STATE_OPEN:
				drawOpen();
				break;
			case STATE_PLAY:
				drawPlay();
				break;
			case STATE_MENU:
				drawMenu();
				break;
			case STATE_ABOUT:
				drawAbout();
				break;
			case STATE_SHOP:
				drawShop();
				break;
			case STATE_RANK:
				drawRank();
				break;
			case STATE_HELP:
				drawHelp();
				break;
			case STATE_OPTION:
				drawOption();
				break;
			default:
				break;
			}
			// Drawn after the screen so the modal panel sits on top of it.
			drawSecState();
		}
		
		drawScreen(canvas, GameActivity.actWidth, GameActivity.actHeight);
	}

	/**
	 * Dispatches touches in priority order: interruption overlay, then any open panel, then the
	 * current screen. It returns true in every case so the view keeps receiving the rest of the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isPhone) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Any press confirms (both keys 0); onTimer then resets the keys and drops the
				// overlay.
				gamekey1 = gamekey0 = 0;
			}
		} else {
			if(secState != -1) {
				onTouchSecState(event);
			} else {
				switch (gameState) {
					case STATE_LOGO:
						onTouchGameLogo(event);
						break;
					case STATE_OPEN:
						onTouchOpen(event);
						break;
					case STATE_PLAY:
						onTouchPlay(event);
						break;
					case STATE_MENU:
						onTouchMenu(event);
						break;
					case STATE_ABOUT:
						onTouchAbout(event);
						break;
					case STATE_SHOP:
						onTouchShop(event);
						break;
					case STATE_RANK:
						onTouchRank(event);
						break;
					case STATE_HELP:
						onTouchHelp(event);
						break;
					case STATE_OPTION:
						onTouchOption(event);
						break;
					default:
						break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Loads the images needed before the full load: the open logo, the loading picture and the two
	 * curtain images. The save file is read here so max_tool is set before any shop screen, and
	 * the method ends by entering the logo state.
	 */
	private void initLogoImg() {

		openImg = createImage(this, "openlogo");
		loadingImg = createImage(this, "loading");
		
		for (int i = 0; i < menuBackImg.length; i++) {
			menuBackImg[i] = createImage(this, "menuback" + i);
			onTimerLoading();
		}
		
		loadRMS();

		phoneImg = createImage(this, "phone");
		
		setGameState(STATE_LOGO);
	}

	/**
	 * Switches the main screen. Each switch closes any panel, clears the tap and sets effectTime
	 * to 800; entering loading runs the whole image load synchronously, and entering play starts a
	 * new run unless it comes back from help.
	 */
	private void setGameState(int state) {
		effectTime = 800;
		setSecState(-1);
		resetGameKey();
		// Loading and logo keep the curtain where it is; every other screen starts with the
		// curtain fully down (y 0) and opening.
		if (state != STATE_LOADING && state != STATE_LOGO) {
			effectID = 0;
			menuBackY = 0;
			menuframe = -1;
			nextState = STATE_LOADING;
		}
		lastState = gameState;
		gameState = state;
		switch (gameState) {
		case STATE_LOADING:
			initImg();
			break;
		case STATE_PLAY:
			// Returning from help resumes the same run, so person, tools and traps are kept.
			if (lastState != STATE_HELP) {
				initPlay();
			}
			break;
		case STATE_SHOP:
			// The shop always opens on the first tab and first item.
			shopItemIndex = 0;
			shopToolIndex = 0;
			break;
		default:
			break;
		}
	}

	private static void resetGameKey() {
		gamekey0 = gamekey1 = -1;
		gamekeytime = 0;
	}

	/**
	 * True only once a press and a release or confirm have both been recorded.
	 */
	private boolean isKey() {
		return gamekey0 >= 0 && gamekey1 >= 0;
	}
	
	/**
	 * Loads every game image in one pass. Each onTimerLoading call advances and repaints the
	 * loading bar directly, since nothing else draws until this returns.
	 */
	private void initImg() {
		// Set directly rather than through setGameState to avoid recursion into this method and to
		// keep the curtain fields untouched.
		gameState = STATE_LOADING;
		for (int i = 0; i < personImg.length; i++) {
			personImg[i] = createImage(this, "p" + i);
			onTimerLoading();
		}
		for (int i = 0; i < mountsImg.length; i++) {
			mountsImg[i] = createImage(this, "mount" + i);
			onTimerLoading();
		}
		for (int i = 0; i < playUIImg.length; i++) {
			playUIImg[i] = createImage(this, "playui" + i);
			onTimerLoading();
		}
		for (int i = 0; i < toolsImg.length; i++) {
			toolsImg[i] = createImage(this, "tool" + i);
			onTimerLoading();
		}
		for (int i = 0; i < meterNumImg.length; i++) {
			meterNumImg[i] = createImage(this, "num" + i);
			onTimerLoading();
		}
		for (int i = 0; i < trapImg.length; i++) {
			trapImg[i] = createImage(this, "trap" + i);
			onTimerLoading();
		}
		for (int i = 0; i < rocketImg.length; i++) {
			rocketImg[i] = createImage(this, "rocket" + i);
			onTimerLoading();
		}
		for (int i = 0; i < mapImg.length; i++) {
			mapImg[i] = createImage(this, "map" + (i + 1));
			onTimerLoading();
		}
		for (int i = 0; i < mapdecImg.length; i++) {
			mapdecImg[i] = createImage(this, "dec" + i);
			onTimerLoading();
		}
		for (int i = 0; i < menuStrImg.length; i++) {
			menuStrImg[i] = createImage(this, "menustr" + i);
			onTimerLoading();
		}
		for (int i = 0; i < menuFrameImg.length; i++) {
			menuFrameImg[i] = createImage(this, "menuframe" + i);
			onTimerLoading();
		}
		menuStrBackImg = createImage(this, "menustrback");
		
		for (int i = 0; i < shopToolImg.length; i++) {
			shopToolImg[i] = createImage(this, "shoptool" + i);
			onTimerLoading();
		}
		for (int i = 0; i < shopImg.length; i++) {
			shopImg[i] = createImage(this, "shop" + i);
			onTimerLoading();
		}
		for (int i = 0; i < shopNumImg.length; i++) {
			shopNumImg[i] = createImage(this, "shopnum" + i);
			onTimerLoading();
		}
		for (int i = 0; i < shopRectImg.length; i++) {
			shopRectImg[i] = createImage(this, "shoprect" + i);
			onTimerLoading();
		}
		for (int i = 0; i < baNumImg.length; i++) {
			baNumImg[i] = createImage(this, "banum" + i);
			onTimerLoading();
		}
		for (int i = 0; i < titleStrImg.length; i++) {
			titleStrImg[i] = createImage(this, "titlestr" + i);
			onTimerLoading();
		}
		shopBackImg = createImage(this, "shopback");
		onTimerLoading();
		backImg = createImage(this, "back");
		onTimerLoading();

		rankImg = createImage(this, "rank");
		for (int i = 0; i < rankNumImg.length; i++) {
			rankNumImg[i] = createImage(this, "ranknum" + i);
			onTimerLoading();
		}
		
		helpImg = createImage(this, "help");
		onTimerLoading();
		
		for (int i = 0; i < tooleffectImg.length; i++) {
			tooleffectImg[i] = createImage(this, "tooleffect" + i);
			onTimerLoading();
		}
		for (int i = 0; i < invEffectImg.length; i++) {
			invEffectImg[i] = createImage(this, "inveffect" + i);
			onTimerLoading();
		}
		for (int i = 0; i < farRunEffectImg.length; i++) {
			farRunEffectImg[i] = createImage(this, "farruneffect" + i);
			onTimerLoading();
		}
		
		for (int i = 0; i < secBackImg.length; i++) {
			secBackImg[i] = createImage(this, "secback" + i);
			onTimerLoading();
		}
		trapInfoImg = createImage(this, "trapinfo");
		onTimerLoading();
		
		aboutImg = getAboutImg();
		onTimerLoading();
		
		
		moregameStrImg = createImage(this, "moregame");
		onTimerLoading();
		
		optionImg = createImage(this, "option");
		onTimerLoading();
		for (int i = 0; i < soundImg.length; i++) {
			soundImg[i] = createImage(this, "sound" + i);
			onTimerLoading();
		}
		
		
		for (int i = 0; i < soundImg.length; i++) {
			chargeImg[i] = createImage(this, "money" + i);
		}
		messageImg = createImage(this, "message");
		
		// The menu layout with the extra slot is used when isMobile reports true.
		if(isMobile()) {
			menuID = Common.MENU_MOREGAME_ID;
		} else {
			menuID = Common.MENUID;
		}
		
		// Leaves loading by direct assignment with the curtain set to open, so the menu appears as
		// the curtain slides up.
		effectID = 0;
		gameState = STATE_MENU;
	}

	/**
	 * Rebuilds tools and traps for map mapid and loads its two background layers named "mapback" +
	 * mapid + layer. Regular maps (0 to 2) take their tables from Common.mapTools and
	 * Common.mapTrap; higher ids take the first two fly segments and start the person on a rocket.
	 */
	private void setNextMap(int mapid) {
		for (int i = 0; i < mapBackImg.length; i++) {
			mapBackImg[i] = createImage(this, "mapback" + mapid + i);
		}
		toolsVec.removeAllElements();
		trapVec.removeAllElements();
		// Fly maps load segment tables 0 and 1, the second shifted by one segment width of 1920
		// px.
		if(mapid > 2){
			for (int i = 0; i < Common.flyTools[0].length; i++) {
				int[] temptool = { Common.flyTools[0][i][0], Common.flyTools[0][i][1], Common.flyTools[0][i][2], 0 };
				toolsVec.addElement(temptool);
			}
			
			for (int i = 0; i < Common.flyTools[1].length; i++) {
				int[] temptool = { Common.flyTools[1][i][0] + 1920, Common.flyTools[1][i][1], Common.flyTools[1][i][2], 0 };
				toolsVec.addElement(temptool);
			}
			gamemap.initMapData(mapid);
			for (int i = 0; i < Common.flyTrap[0].length; i++) {
				Trap temptrap = new Trap();
				temptrap.trapID = Common.flyTrap[0][i][0];
				temptrap.trapState = Common.flyTrap[0][i][1];
				temptrap.trapTran = Common.flyTrap[0][i][2];
				temptrap.trapX = Common.flyTrap[0][i][3];
				temptrap.trapY = Common.flyTrap[0][i][4];
				temptrap.trapRoundStartTran = Common.flyTrap[0][i][5];
				temptrap.trapRoundEndTran = Common.flyTrap[0][i][6];
				temptrap.trapRoundNum = Common.flyTrap[0][i][7];
				temptrap.trapSleepTime = Common.flyTrap[0][i][8];
				// Orbiting traps need their start position computed once their fields are filled.
				if(temptrap.trapID == Trap.TRAP_OVER){
					temptrap.initTrapRoundXY();
				}
				trapVec.addElement(temptrap);
			}
			
			for (int i = 0; i < Common.flyTrap[1].length; i++) {
				Trap temptrap = new Trap();
				temptrap.trapID = Common.flyTrap[1][i][0];
				temptrap.trapState = Common.flyTrap[1][i][1];
				temptrap.trapTran = Common.flyTrap[1][i][2];
				temptrap.trapX = Common.flyTrap[1][i][3];
				temptrap.trapY = Common.flyTrap[1][i][4];
				temptrap.trapRoundStartTran = Common.flyTrap[1][i][5];
				temptrap.trapRoundEndTran = Common.flyTrap[1][i][6];
				temptrap.trapRoundNum = Common.flyTrap[1][i][7];
				temptrap.trapSleepTime = Common.flyTrap[1][i][8];
				// Bird and missile traps shift trapRoundEndTran by the segment offset instead of
				// trapX; all other traps shift trapX.
				if(temptrap.trapID == Trap.TRAP_BIRD || temptrap.trapID == Trap.TRAP_MISSILE){
					temptrap.trapRoundEndTran += 1920;
				}else{
					temptrap.trapX += 1920;
				}
				if(temptrap.trapID == Trap.TRAP_OVER){
					temptrap.initTrapRoundXY();
				}
				trapVec.addElement(temptrap);
			}
			
			// Fly stages start with a rocket ride upward.
			person.isOneRocket = true;
			person.setPersonState(Person.PERSON_ROCKET_UP);
			
			return;
		}
		
		// Regular maps copy their tool and trap tables without any offset.
		for (int i = 0; i < Common.mapTools[mapid].length; i++) {
			int[] temptool = { Common.mapTools[mapid][i][0], Common.mapTools[mapid][i][1], Common.mapTools[mapid][i][2], 0 };
			toolsVec.addElement(temptool);
		}
		
		
		gamemap.initMapData(mapid);
		for (int i = 0; i < Common.mapTrap[mapid].length; i++) {
			Trap temptrap = new Trap();
			temptrap.trapID = Common.mapTrap[mapid][i][0];
			temptrap.trapState = Common.mapTrap[mapid][i][1];
			temptrap.trapTran = Common.mapTrap[mapid][i][2];
			temptrap.trapX = Common.mapTrap[mapid][i][3];
			temptrap.trapY = Common.mapTrap[mapid][i][4];
			temptrap.trapRoundStartTran = Common.mapTrap[mapid][i][5];
			temptrap.trapRoundEndTran = Common.mapTrap[mapid][i][6];
			temptrap.trapRoundNum = Common.mapTrap[mapid][i][7];
			temptrap.trapSleepTime = Common.mapTrap[mapid][i][8];
			if(temptrap.trapID == Trap.TRAP_OVER){
				temptrap.initTrapRoundXY();
			}
			trapVec.addElement(temptrap);
		}
	}
	
	/**
	 * Appends the next 1920-px fly segment at (flyIndex + 1) * 1920. After initPlay (flyIndex 0),
	 * the first call makes flyIndex 1 and places table 1 at x 3840, the next uses table 2 at 5760,
	 * and so on. Once table 9 has been used, isRandomFly switches the source table to getRandom(0,
	 * 10).
	 */
	private void setNextFly(){
		flyIndex++;
		int temp;
		if(isRandomFly){
			temp = getRandom(0, 10);
		}else{
			temp = flyIndex;
			if(flyIndex == 9){
				isRandomFly = true;
			}
		}
		
		for (int i = 0; i < Common.flyTools[temp].length; i++) {
			int[] temptool = { (flyIndex + 1) * 1920 + Common.flyTools[temp][i][0], Common.flyTools[temp][i][1], Common.flyTools[temp][i][2], 0 };
			toolsVec.addElement(temptool);
		}
		
		for (int i = 0; i < Common.flyTrap[temp].length; i++) {
			Trap temptrap = new Trap();
			temptrap.trapID = Common.flyTrap[temp][i][0];
			temptrap.trapState = Common.flyTrap[temp][i][1];
			temptrap.trapTran = Common.flyTrap[temp][i][2];
			temptrap.trapX = Common.flyTrap[temp][i][3];
			temptrap.trapY = Common.flyTrap[temp][i][4];
			temptrap.trapRoundStartTran = Common.flyTrap[temp][i][5];
			temptrap.trapRoundEndTran = Common.flyTrap[temp][i][6];
			temptrap.trapRoundNum = Common.flyTrap[temp][i][7];
			temptrap.trapSleepTime = Common.flyTrap[temp][i][8];
			if(temptrap.trapID == Trap.TRAP_BIRD || temptrap.trapID == Trap.TRAP_MISSILE){
				temptrap.trapRoundEndTran += (flyIndex + 1) * 1920;
			}else{
				temptrap.trapX += (flyIndex + 1) * 1920;
			}
			if(temptrap.trapID == Trap.TRAP_OVER){
				temptrap.initTrapRoundXY();
			}
			trapVec.addElement(temptrap);
		}
	}
	
	/**
	 * Resets a run: the start map (demoid in demo mode, else 0), the person at (20, 150), the
	 * equipped mount or slow run, the map content, the camera, coins and fly index. flyIndex is
	 * set after setNextMap, and fly segments are appended from the camera position from then on.
	 */
	private void initPlay() {
		if(isdemo){
			chooseMap = demoid;
		}else{
			chooseMap = 0;
		}
		person.initPerson(20, 150);
		// The first equipped mount (counter 1) among indexes 8, 9 and 10 wins.
		if(shopToolNum[8] == 1){
			person.mountid = 0;
			person.setPersonState(Person.PERSON_MOUNTS_RUN);
		}else if(shopToolNum[9] == 1){
			person.mountid = 1;
			person.setPersonState(Person.PERSON_MOUNTS_RUN);
		}else if(shopToolNum[10] == 1){
			person.mountid = 2;
			person.setPersonState(Person.PERSON_MOUNTS_RUN);
		}else{
			person.setPersonState(Person.PERSON_SLOW_RUN);
		}
		setNextMap(chooseMap);
		jumpone = true;
		mapOffsetX = 0;
		playmoney = 0;
		islasthelp = false;
		flyIndex = 0;
	}
	
	/**
	 * Advances the loading bar by one image and paints the loading screen at once. lockCanvas can
	 * throw or return null before the surface exists; that frame is then skipped while the counter
	 * still advances.
	 */
	private void onTimerLoading() {
		loadingindex++;
		if (loadingindex >= MAX_IMG_NUM) {
			loadingindex = MAX_IMG_NUM;
		}
		// Maps 0..250 loaded images onto curtain y -400..0; for example 125 images give 125 * 400
		// / 250 - 400 = -200.
		menuBackY = loadingindex * 400 / MAX_IMG_NUM - 400;
		Canvas c = null;
		try {
			c = getHolder().lockCanvas(null);
		} catch(Exception e){};
		if(c != null) {
			drawLoading();
			drawScreen(c, GameActivity.actWidth, GameActivity.actHeight);
			getHolder().unlockCanvasAndPost(c);
		}
	}
	
	/**
	 * Tiles curtain image 1 from x 0 rightward until a tile starts past x 854; the do-while draws
	 * at least one tile.
	 */
	private void drawLoading() {
		int x = 0;
		do {
			drawBitmap(menuBackImg[1], x, menuBackY, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
		
		drawBitmap(loadingImg, 427, 240, 4);
	}
	
	/**
	 * Runs only after the curtain has opened. It cycles the menu effect and then acts on a
	 * completed tap using the slot's action id.
	 */
	private void onTimerMenu() {
		if(!effectRun(-420)) {
			effectTime += atTime;
			if(effectTime > 2000) {
				effectTime = 0;
			}
			// For the first 300 ms of each cycle the effect slides diagonally by 200 px; at
			// effectTime 150 it sits at (305 + 100, 344 - 100) = (405, 244), and afterwards it
			// rests at (505, 144).
			if(effectTime < 300) {
				effectMenuPos[0] = 305 + effectTime * 200 / 300;
				effectMenuPos[1] = 344 - effectTime * 200 / 300;
			} else {
				effectMenuPos[0] = 505;
				effectMenuPos[1] = 144;
			}
			if(isKey()){
				// The demo switch cycles demoid through 0 to 3.
				if(gamekey0 == 100) {
					demoid++;
					demoid %= 4;
					resetGameKey();
				} else {
					// setNextState starts the closing curtain, and the state changes only when it
					// is fully down. Exit sets isexit and "more games" calls
					// GameInterface.viewMoreGames immediately.
					switch (menuID[gamekey0]) {
					case 0:
						setNextState(STATE_OPTION);
						break;
					case 1:
						setNextState(STATE_SHOP);
						break;
					case 2:
						setNextState(STATE_RANK);
						break;
					case 3:
						setNextState(STATE_PLAY);
						break;
					case 4:
						setNextState(STATE_HELP);
						break;
					case 5:
						setNextState(STATE_ABOUT);
						break;
					case 6:
						isexit = true;
						break;
					case 7:
						GameInterface.viewMoreGames(gameact);
						break;
					default:
						break;
					}
					resetGameKey();
				}
			}
		}
	}

	/**
	 * Scales the touch into virtual coordinates, for example x 640 on a 1280-wide screen gives 640
	 * * 854 / 1280 = 427. A press records the hit slot, moving off that slot cancels it, and
	 * release copies gamekey0 into gamekey1, so a tap counts only if it ends on the slot it began
	 * on.
	 */
	private void onTouchMenu(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Presses are ignored while an earlier press is still recorded.
				if(gamekey0 == -1){
					int i;
					for (i = 0; i < menuID.length; i++) {
						if(isHit(x, y, Common.MENU_POS[i][0], Common.MENU_POS[i][1], Common.MENU_POS[i][2], Common.MENU_POS[i][3])){
							gamekey0 = i;
							sound.start(1, isSound[0], isSound[1]);
							break;
						}
					}
					// the demo map switch is only checked when no menu item was hit
					if(i >= menuID.length && isdemo){
						if(isHit(x, y, 0, 350, 100, 100)){
							// Both keys are set at once, so the demo switch fires on press.
							gamekey0 = gamekey1 = 100;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				gamekey1 = gamekey0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(gamekey0 != -1 && gamekey0 != 100){
					if(!isHit(x, y, Common.MENU_POS[gamekey0][0], Common.MENU_POS[gamekey0][1], Common.MENU_POS[gamekey0][2], Common.MENU_POS[gamekey0][3])){
						gamekey0 = -1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Draws the menu background, the cycling highlight frame chosen by effectTime (below 100,
	 * below 300 and a cross-fade below 500), the slot labels, the frame decorations and the
	 * curtain on top.
	 */
	private void drawMenu() {
		drawBitmap(menuBackImg[0], 0, 0, 0);
		if(effectTime < 100) {
			drawBitmap(menuFrameImg[3], effectMenuPos[0], effectMenuPos[1], 4);
			drawBitmap(menuFrameImg[6], 729, 380, 0);
		} else if(effectTime < 300) {
			drawBitmap(menuFrameImg[4], effectMenuPos[0], effectMenuPos[1], 4);
		} else if(effectTime < 500) {
			drawCrossImg(menuFrameImg[5], effectMenuPos[0], effectMenuPos[1], effectTime, 500);
		}
		for (int i = 0; i < menuID.length; i++) {
			int y = 0;
			// The pressed slot is shifted 5 px and drawn at alpha 136.
			if(gamekey0 == i){
				y = 5;
				setAlpha(136);
			}
			// Action ids below 3 use a plain label image; higher ids draw a backing plate, and id
			// 7 uses the more-games label.
			if(menuID[i] < 3){
				drawBitmap(menuStrImg[menuID[i]], Common.MENU_POS[i][0] + y, Common.MENU_POS[i][1] + y, 0);
			}else {
				drawBitmap(menuStrBackImg, Common.MENU_POS[i][0] + y, Common.MENU_POS[i][1] + y - 25, 0);
				if(menuID[i] == 7){
					drawBitmap(moregameStrImg, Common.MENU_POS[i][0] + y + 11, Common.MENU_POS[i][1] + y + 130 - 20, 0);
				}else{
					drawBitmap(menuStrImg[menuID[i]], Common.MENU_POS[i][0] + y + 11, Common.MENU_POS[i][1] + y + 130 - 20, 0);
				}
			}
			setAlpha(255);
		}
		
		// While the curtain closes, menuAllFrame picks the frame images; when idle, frame 0 is
		// used and image 2 is raised by 20 px.
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int i = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(menuFrameImg[i], 22, 248, 0);
		
		if(isdemo)
			drawString(""+demoid, 0xffff0000, 50, 430, 4);
			
		int x = 0;
		int y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	/**
	 * Locks the surface, draws one frame and posts it; when no canvas is available the frame is
	 * skipped.
	 */
	@Override
	public void drawGame() {
		Canvas c = null;
		try {
			c = getHolder().lockCanvas(null);
		} catch(Exception e){};
		if(c != null) {
			onDraw(c);
			getHolder().unlockCanvasAndPost(c);
		}
	}

	/**
	 * Per-tick logic. The interruption overlay and open panels take priority over the current
	 * screen; otherwise the music is switched before the screen's own timer runs.
	 */
	@Override
	public void onTimer() {
		if(isPhone){
			if (isKey()) {
        		resetGameKey();
        		isPhone = false;
        	}
		}else if(secState != -1){
			onTimerSecState();
		}else{
			// In play the menu track 12 is paused and the map track (0, 13, 14 or 15 by chooseMap)
			// is started; other screens pause the map tracks and start 12.
			if(gameState != STATE_OPEN && gameState != STATE_LOADING && gameState != STATE_LOGO) {
				if(gameState == STATE_PLAY){
					sound.paused(12);
					if(secState != SEC_WIN && secState != SEC_LOST){
						switch(chooseMap){
							case 0:
								sound.start(0, isSound[0], isSound[1]);
							break;
							case 1:
								sound.start(13, isSound[0], isSound[1]);
							break;
							case 2:
								sound.start(14, isSound[0], isSound[1]);
							break;
							case 3:
								sound.start(15, isSound[0], isSound[1]);
							break;
						}
					}
				}else{
					sound.paused(0);
					sound.paused(13);
					sound.paused(14);
					sound.paused(15);
					sound.start(12, isSound[0], isSound[1]);
				}
			}
			switch (gameState) {
				case STATE_OPEN:
					onTimerOpen();
					break;
				case STATE_LOGO:
					onTimerLogo();
					break;
				case STATE_PLAY:
					onTimerPlay();
					break;
				case STATE_MENU:
					onTimerMenu();
					break;
				case STATE_ABOUT:
					onTimerAbout();
					break;
				case STATE_SHOP:
					onTimerShop();
					break;
				case STATE_RANK:
					onTimerRank();
					break;
				case STATE_HELP:
					onTimerHelp();
					break;
				case STATE_OPTION:
					onTimerOption();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Must be called with threadrun set first so the new thread's loop can run; surfaceDestroyed
	 * clears it again.
	 */
	public void startThread() {
		threadrun = true;
		gamethread = new TutorialThread();
		gamethread.start();
	}
	
	private void drawLogo() {
		drawGameLogo();
	}
	
	/**
	 * onTimerGameLogo reports when the logo has finished, and the open screen follows.
	 */
	private void onTimerLogo(){
		if(onTimerGameLogo()){
			setGameState(STATE_OPEN);
		}
	}

	private void drawOpen() {
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(openImg, 427, 240, 4);

		int x = 0;
		int y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}

	/**
	 * After the curtain opens, the first completed tap starts loading.
	 */
	private void onTimerOpen() {
		if(!effectRun(-420)){
			if(isKey()){
				setGameState(STATE_LOADING);
			}
		}
	}

	/**
	 * The first press sets both keys, so the open screen responds on press.
	 */
	private void onTouchOpen(MotionEvent event){
		if(gamekey0 == -1){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				gamekey1 = gamekey0 = 0;
			}
		}
	}
	
	/**
	 * Paints the play view back to front: map layers, tools, traps, person, HUD and curtain. World
	 * x values are shifted by mapOffsetX.
	 */
	private void drawPlay() {
		gamemap.drawMap(mapBackImg, mapdecImg, mapImg, mapOffsetX);
		
		for (int i = 0; i < toolsVec.size(); i++) {
			int[] temptool = toolsVec.elementAt(i);
			// Uncollected tools draw their sprite; collected ones draw effect frame state - 1,
			// centred on where the sprite was.
			if(temptool[3] == 0){
				drawBitmap(toolsImg[temptool[2]], temptool[0] - mapOffsetX, temptool[1], 0);
			}else if(temptool[3] >= 1){
				drawBitmap(tooleffectImg[temptool[3] - 1], temptool[0] - mapOffsetX + toolsImg[temptool[2]].getWidth() / 2, temptool[1] + toolsImg[temptool[2]].getHeight() / 2, 4);
			}
		}

		for (int i = 0; i < trapVec.size(); i++) {
			Trap traptemp = trapVec.elementAt(i);
			traptemp.drawTrap(trapImg, mapOffsetX, trapInfoImg);
		}
		person.drawPerson(personImg, mountsImg, person.personX - mapOffsetX, person.personY);

		drawBitmap(playUIImg[0], Common.playPos[0][0], Common.playPos[0][1], 0);
		// Distance counts 19200 per finished map plus personX, for example map 1 at x 5000 shows
		// 24200.
		drawMeterNum(person.personX + chooseMap * 19200, 200, 30);
		drawBaNum(playmoney, 200, 65);

		// Only HUD slots 1 and 3 are drawn, each with its tool icon and remaining count.
		for (int i = 0; i < 4; i++) {
			if(i == 1 || i == 3){
				drawBitmap(shopToolImg[i], Common.playToolPos[i][0], Common.playToolPos[i][1], 0);
				drawBitmap(playUIImg[4], Common.playToolPos[i][0] + 50, 28, 0);
				drawBitmap(rankNumImg[shopToolNum[i]], Common.playToolPos[i][0] + 72, 20, 0);
			}
		}
		
		int x = 0;
		do {
			drawBitmap(menuBackImg[1], x, menuBackY, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}

	/**
	 * Per-tick play logic. It advances tools, traps and the person, then moves the camera and
	 * checks win, fall and taps. Nothing moves while the curtain is opening.
	 */
	private void onTimerPlay() {
		if (effectRun(-480)) {
			// coming back from help: pause once the slide-in is over
			if(lastState == STATE_HELP && effectID == 0){
				islasthelp = true;
			}
		} else {
			if(!islasthelp){
				toolsRun(atFrame);
				// Iterates backwards so removing an element does not skip the next one.
				for (int i = trapVec.size() - 1; i >= 0; i--) {
					Trap traptemp = trapVec.elementAt(i);
					if(traptemp.trapRun(atFrame, atTime, person.personX, gamemap)){
						trapVec.removeElementAt(i);
					}else if((traptemp.trapID != Trap.TRAP_BIRD && traptemp.trapID != Trap.TRAP_MISSILE) && mapOffsetX - traptemp.trapX > 200){
						trapVec.removeElementAt(i);
					}
				}
				person.personRun(gamemap, atTime, atFrame, gamekeytime);
				if(person.invTime > 0){
					startSound(8);
				}
				if (person.personState == Person.PERSON_SLOW_RUN || person.personState == Person.PERSON_FAR_RUN) {
					startSound(6);
				} else if (person.personState == Person.PERSON_MOUNTS_RUN) {
					startSound(5);
				}
				// Keeps the person at screen x 427 once it passes the middle.
				if (person.personX - mapOffsetX >= 427) {
					mapOffsetX = person.personX - 427;
					// On fly maps, a new segment is appended once the camera passes the start of
					// segment flyIndex.
					if (flyIndex * 1920 < mapOffsetX && chooseMap > 2) {
						setNextFly();
					}
					// Regular maps clamp the camera so it never shows past the map end.
					if ((chooseMap != 3) && (mapOffsetX + 854 > Map.MAP_LENGTH[chooseMap])) {
						mapOffsetX = Map.MAP_LENGTH[chooseMap] - 854;
					}
				}
				// Reaching 35 px before the map end wins, and the rest of the tick is skipped.
				if ((chooseMap != 3) && person.personX >= Map.MAP_LENGTH[chooseMap] - 35) {
					person.personX = Map.MAP_LENGTH[chooseMap] - 35;
					setSecState(SEC_WIN);
					startSound(10);
					return;
				}
				// Falling below y 560 offers a revive when one is held, otherwise the run is lost.
				if(person.personY >= 560){
					if(shopToolNum[3] == 0){
						startSound(11);
						setSecState(SEC_LOST);
					}else{
						setSecState(SEC_USETOOL);
					}
				}
				if(person.personState == Person.PERSON_ROCKET_DOWN || person.personState == Person.PERSON_ROCKET_UP){
					// Holding the screen (key 100 stays set until release) keeps the rocket
					// climbing and adds atTime to gamekeytime; the early return skips the tap
					// handling below. Releasing lets it descend unless isOneRocket is set.
					if(gamekey0 == 100){
						gamekeytime += atTime;
						if(person.personState == Person.PERSON_ROCKET_DOWN){
							person.setPersonState(Person.PERSON_ROCKET_UP);
						}
						return;
					}else if(!person.isOneRocket && person.personState == Person.PERSON_ROCKET_UP){
						person.setPersonState(Person.PERSON_ROCKET_DOWN);
					}
				}
				// Play taps fire on press, since onTouchPlay sets both keys at once; the keys are
				// cleared here after one use.
				if (isKey()) {
					switch (gamekey0) {
						case 0:
							setSecState(SEC_STOP);
							break;
						case 2:
							// Spends one of tool 1 for MAX_INV_TIME of invincibility and saves at
							// once.
							if(shopToolNum[1] > 0){
								shopToolNum[1]--;
								saveRMS();
								person.invTime = Person.MAX_INV_TIME;
							}
							break;
						case 100:
							// A tap on open ground jumps from a run state. A tap while airborne
							// gives one extra jump through jumpone, and a tap in rocket descent
							// climbs again.
							switch (person.personState) {
								case Person.PERSON_SLOW_RUN:
									startSound(4);
									person.setPersonState(Person.PERSON_JUMP_UP);
									break;
								case Person.PERSON_FAR_RUN:
									person.setPersonState(Person.PERSON_FAR_JUMP_UP);
									break;
								case Person.PERSON_JUMP_UP:
								case Person.PERSON_JUMP_DOWN:
									if(jumpone){
										jumpone = false;
										startSound(4);
										person.setPersonState(Person.PERSON_JUMP_UP);
									}
									break;
								case Person.PERSON_MOUNTS_RUN:
									person.setPersonState(Person.PERSON_MOUNTS_JUMP_UP);
									break;
								case Person.PERSON_MOUNTS_JUMP_UP:
								case Person.PERSON_MOUNTS_JUMP_DOWN:
									if(jumpone){
										jumpone = false;
										person.setPersonState(Person.PERSON_MOUNTS_JUMP_UP);
									}
									break;
								case Person.PERSON_ROCKET_DOWN:
									if(person.personState != Person.PERSON_ROCKET_UP){
										person.setPersonState(Person.PERSON_ROCKET_UP);
									}
									break;
								case Person.PERSON_FAR_JUMP_UP:
								case Person.PERSON_FAR_JUMP_DOWN:
									if(jumpone){
										jumpone = false;
										person.setPersonState(Person.PERSON_FAR_JUMP_UP);
									}
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					resetGameKey();
				}
			}else{
				setSecState(SEC_STOP);
				islasthelp = false;
			}
		}
	}

	/**
	 * Records a play tap on press: HUD buttons from Common.playPos first, then tool slots as keys
	 * 1 to 3, and anything else as 100. Release clears the keys, which also ends a rocket hold.
	 */
	private void onTouchPlay(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(gamekey0 == -1){
					for (int i = 0; i < Common.playPos.length; i++) {
						if(isHit(x, y, Common.playPos[i][0], Common.playPos[i][1], Common.playPos[i][2], Common.playPos[i][3])){
							gamekey1 = i;
							gamekey0 = i;
							startSound(1);
							return;
						}
					}
					for (int i = 0; i < 3; i++) {
						if(isHit(x, y, Common.playToolPos[i][0], Common.playToolPos[i][1], Common.playToolPos[i][2], Common.playToolPos[i][3])){
							gamekey0 = gamekey1 = i + 1;
							return;
						}
					}
					gamekey1 = gamekey0 = 100;
				}
				break;
			case MotionEvent.ACTION_UP:
				resetGameKey();
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a number right-aligned at x with the unit glyph (image 10) rightmost, then one digit
	 * per 24 px leftward. For 305 it draws the glyph, then 5, 0 and 3, so it reads 305; negative
	 * input draws 0, and the do-while draws at least one digit.
	 */
	private void drawMeterNum(int num, int x, int y) {
		if (num < 0) {
			num = 0;
		}
		int tempnum = num % 10;
		int i = x - meterNumImg[10].getWidth();
		drawBitmap(meterNumImg[10], i, y - meterNumImg[10].getHeight(), 0);
		do {
			i = i - 24;
			drawBitmap(meterNumImg[tempnum], i, y - meterNumImg[tempnum].getHeight(), 0);
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);
	}
	
	/**
	 * Draws a number the same way as drawMeterNum, but steps left by each digit image's own width.
	 */
	private void drawBaNum(int num, int x, int y) {
		if (num < 0) {
			num = 0;
		}
		int tempnum = num % 10;
		int i = x - baNumImg[10].getWidth();
		drawBitmap(baNumImg[10], i, y - baNumImg[10].getHeight(), 0);
		do {
			i = i - baNumImg[tempnum].getWidth();
			drawBitmap(baNumImg[tempnum], i, y - baNumImg[tempnum].getHeight(), 0);
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	/**
	 * Collects every uncollected tool overlapping the given world rectangle and marks it with
	 * state 1 to start its effect. Coins add 1, or 2 when tool 0 is owned, to both run and total
	 * coins. It returns -1, 1, 2, 3 or 4 (any mount, with person.mountid set); if several non-coin
	 * tools are hit, the one earliest in the vector decides, because the loop runs backwards.
	 */
	public static int hitTools(int mx, int my, int mw, int mh) {
		int temp = -1;
		for (int i = toolsVec.size() - 1; i >= 0; i--) {
			int[] temptool = toolsVec.elementAt(i);
			if (temptool[3] == 0) {
				if (isHit(mx, my, mw, mh, temptool[0], temptool[1], toolsImg[temptool[2]].getWidth(), toolsImg[temptool[2]].getHeight())) {
					switch(temptool[2]){
						case 0:
							playmoney += (shopToolNum[0] == 0? 1 : 2);
							money += (shopToolNum[0] == 0? 1 : 2);
							sound.reSet(9, isSound[0], isSound[1]);
							break;
						case 1:
							temp = 1;
							break;
						case 2:
							temp = 2;
							break;
						case 3:
							temp = 3;
							break;
						case 4:
							temp = 4;
							person.mountid = 0;
							break;
						case 5:
							temp = 4;
							person.mountid = 1;
							break;
						case 6:
							temp = 4;
							person.mountid = 2;
							break;
						default:
							break;
					}
					temptool[3] = 1;
				}
			}
		}
		return temp;
	}
	
	/**
	 * Static so person drawing can place the rocket and the tool 1 sprite relative to the person.
	 */
	public static void drawRocket(int x, int y, int frame){
		drawBitmap(rocketImg[frame], x - 25, y + 10, 7);
		drawBitmap(toolsImg[1], x - 10, y - 20, 7);
	}
	
	/**
	 * Advances pickup effects by frame count and removes them once state reaches 5. Uncollected
	 * tools are removed once 200 px behind the left screen edge.
	 */
	public static void toolsRun(int frame){
		for (int i = toolsVec.size() - 1; i >= 0; i--) {
			int[] temptool = toolsVec.elementAt(i);
			if(temptool[3] >= 1){
				temptool[3]+=frame;
				if(temptool[3] >= 5){
					toolsVec.removeElementAt(i);
				}
			}else if(mapOffsetX - temptool[0] > 200){
				toolsVec.removeElementAt(i);
			}
		}
	}
	
	/**
	 * True when the world rectangle overlaps any trap; it stops at the first hit.
	 */
	public static boolean isHitTrap(int mx, int my, int mw, int mh){
		boolean makedied = false;
		for (int i = 0; i < trapVec.size(); i++) {
			Trap temptrap = trapVec.elementAt(i);
			if(temptrap.isHitTrap(mx, my, mw, mh, mapOffsetX)){
				makedied = true;
				break;
			}
		}
		return makedied;
	}
	
	/**
	 * Static about page; the back button is shifted 5 px and dimmed while pressed.
	 */
	public void drawAbout(){
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int temp = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(aboutImg, 427, 240, 4);
		drawBitmap(menuFrameImg[temp], 22, 248, 0);
		if(gamekey0 == 0){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		int x = 0;
		int y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	/**
	 * A completed tap on back closes the curtain toward the menu.
	 */
	public void onTimerAbout(){
		if(!effectRun(-420)){
			if(isKey()) {
				setNextState(STATE_MENU);
			}
		}
	}
	
	/**
	 * Press on back sets gamekey0, moving off cancels, and release copies it to gamekey1.
	 */
	public void onTouchAbout(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
						, backImg.getWidth(), backImg.getHeight())){
					startSound(1);
					gamekey0 = 0;
				}
				break;
			case MotionEvent.ACTION_UP:
				gamekey1 = gamekey0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(gamekey0 != -1){
					if(!isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
							, backImg.getWidth(), backImg.getHeight())){
						gamekey0 = -1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns true while the curtain moves, clearing taps on every such tick so input made during
	 * a transition is dropped. Opening moves up 800 px per second: at atTime 50 that is 40 px a
	 * tick, and from 0 it passes -420 on the 11th tick and stops there. Closing moves down 400 px
	 * per second and calls setGameState(nextState) once past 0, about 22 ticks from -420 at that
	 * rate.
	 */
	private boolean effectRun(int minY) {
		boolean b_isRun = true;
		if (effectID == 0) {
			menuBackY = menuBackY - 800 * atTime / 1000;
			if (menuBackY < minY){
				menuBackY = minY;
				effectID = -1;
			}
			resetGameKey();
		} else if (effectID == 1) {
			menuBackY = menuBackY + 400 * atTime / 1000;
			if (menuframe >= 0) {
				menuframe += atFrame;
				if (menuframe >= menuAllFrame.length) {
					menuframe = -1;
				}
			}
			if (menuBackY > 0) {
				menuBackY = 0;
				effectID = -1;
				setGameState(nextState);
			}
			resetGameKey();
		} else {
			b_isRun = false;
		}
		
		return b_isRun;
	}

	/**
	 * Starts the closing curtain toward state; the switch itself happens in effectRun.
	 */
	private void setNextState(int state) {
		menuframe = 0;
		effectID = 1;
		nextState = state;
	}
	
	/**
	 * Help page over the menu background; the title is drawn at the page's top edge.
	 */
	public void drawHelp(){
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int temp = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(menuFrameImg[temp], 22, 248, 0);
		
		int x = (854 - helpImg.getWidth() >> 1);
		// The +50 shifts the page 25 px below centre.
		int y = (480 - helpImg.getHeight() + 50 >> 1);
		drawBitmap(helpImg, x, y, 0);
		drawBitmap(titleStrImg[1], 427, y, 4);
		
		if(gamekey0 == 0){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		x = 0;
		y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	/**
	 * Returns to lastState, so help opened from the pause panel goes back to play, where
	 * setGameState skips initPlay.
	 */
	public void onTimerHelp(){
		if(!effectRun(-420)){
			if(isKey()) {
				setNextState(lastState);
			}
		}
	}
	
	public void onTouchHelp(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
						, backImg.getWidth(), backImg.getHeight())){
					gamekey0 = 0;
					startSound(1);
				}
				break;
			case MotionEvent.ACTION_UP:
				gamekey1 = gamekey0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(gamekey0 != -1){
					if(!isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
							, backImg.getWidth(), backImg.getHeight())){
						gamekey0 = -1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Best-score page; the score is right-aligned at 280 px into the panel.
	 */
	public void drawRank(){
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int temp = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(menuFrameImg[temp], 22, 248, 0);
		if(gamekey0 == 0){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		int x = (854 - rankImg.getWidth() >> 1);
		int y = (480 - rankImg.getHeight() >> 1);
		drawBitmap(rankImg, x, y, 0);
		drawRankNum(rankNum, x + 280, y + 190);
		if(gamekey0 == 0){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		x = 0;
		y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	public void onTimerRank(){
		if(!effectRun(-420)){
			if(isKey()) {
				setNextState(STATE_MENU);
			}
		}
	}
	
	public void onTouchRank(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
						, backImg.getWidth(), backImg.getHeight())){
					gamekey0 = 0;
					startSound(1);
				}
				break;
			case MotionEvent.ACTION_UP:
				gamekey1 = gamekey0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(gamekey0 != -1){
					if(!isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
							, backImg.getWidth(), backImg.getHeight())){
						gamekey0 = -1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Right-aligns digits ending at x with a fixed 35 px step and no unit glyph; negative input
	 * draws 0.
	 */
	private void drawRankNum(int num, int x, int y) {
		if (num < 0) {
			num = 0;
		}
		int tempnum = num % 10;
		do {
			x = x - 35;
			drawBitmap(rankNumImg[tempnum], x, y - rankNumImg[tempnum].getHeight(), 0);
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	/**
	 * Draws the shop: the tab strip with the selected tab, the items of that tab with the selected
	 * one outlined, its description, its price when it can still be bought, owned counts or state
	 * badges, the balance, the charge buttons and any charge result banner.
	 */
	public void drawShop(){
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int temp = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(menuFrameImg[temp], 22, 248, 0);

		int x = (854 - shopBackImg.getWidth() >> 1);
		int y = (480 - shopBackImg.getHeight() >> 1);
		drawBitmap(shopBackImg, x, y, 0);
		drawBitmap(titleStrImg[0], 477, y, 4);
		drawBitmap(shopImg[shopItemIndex], x, y + 23 + shopItemIndex * 57, 0);
		for (int i = 0; i < Common.shopItemID[shopItemIndex].length; i++) {
			if(shopToolIndex == i){
				drawBitmap(shopRectImg[1], Common.SHOP_ITEM_POS[i][0] + x, Common.SHOP_ITEM_POS[i][1] + y, 0);
				int x1 = x + 142;
				int y1 = y + 44;
				for(int j = 0; j < Common.shopStr[Common.shopItemID[shopItemIndex][i]].length(); j++){
					drawString(""+Common.shopStr[Common.shopItemID[shopItemIndex][i]].charAt(j), 0xffff3939, x1, y1, 0);
					x1+=FONT_WIDTH;
					if(x1 + FONT_WIDTH > x+365+142){
						x1 = x + 142;
						y1 += 5 + FONT_HEIGHT; 
					}
				}
				setAlpha(255);
				// The price shows while a stackable item is below its cap or while a one-off item
				// is not owned.
				if((max_tool[Common.shopItemID[shopItemIndex][i]] > 0 && max_tool[Common.shopItemID[shopItemIndex][i]] > shopToolNum[Common.shopItemID[shopItemIndex][i]])
						|| shopToolNum[Common.shopItemID[shopItemIndex][i]] == 0){
					drawBitmap(shopRectImg[5], x + 470, y + 112, 0);
					drawBaNum(Common.shopPrice[Common.shopItemID[shopItemIndex][i]], x + 465, y + 138);
				}
			}else{
				drawBitmap(shopRectImg[0], Common.SHOP_ITEM_POS[i][0] + x, Common.SHOP_ITEM_POS[i][1] + y, 0);
			}
			drawBitmap(shopToolImg[Common.shopItemID[shopItemIndex][i]], Common.SHOP_ITEM_POS[i][0] + x + 26, Common.SHOP_ITEM_POS[i][1] + y + 26, 4);
			// Stackable items show "count / cap"; one-off items show a badge for not owned (0),
			// equipped (1) or owned (2).
			if(max_tool[Common.shopItemID[shopItemIndex][i]] > 0){
				drawBitmap(shopNumImg[10], Common.SHOP_MOUNT_POS[i][0] + x + 25, Common.SHOP_MOUNT_POS[i][1] + y + 13, 4);
				drawBitmap(shopNumImg[shopToolNum[Common.shopItemID[shopItemIndex][i]]], Common.SHOP_MOUNT_POS[i][0] + x + 10, Common.SHOP_MOUNT_POS[i][1] + y + 13, 4);
				drawBitmap(shopNumImg[max_tool[Common.shopItemID[shopItemIndex][i]]], Common.SHOP_MOUNT_POS[i][0] + x + 39, Common.SHOP_MOUNT_POS[i][1] + y + 13, 4);
			}else{
				if(shopToolNum[Common.shopItemID[shopItemIndex][i]] == 0){
					drawBitmap(shopRectImg[3], Common.SHOP_MOUNT_POS[i][0] + x, Common.SHOP_MOUNT_POS[i][1] + y, 0);
				}else if(shopToolNum[Common.shopItemID[shopItemIndex][i]] == 1){
					drawBitmap(shopRectImg[4], Common.SHOP_MOUNT_POS[i][0] + x, Common.SHOP_MOUNT_POS[i][1] + y, 0);
				}else{
					drawBitmap(shopRectImg[2], Common.SHOP_MOUNT_POS[i][0] + x, Common.SHOP_MOUNT_POS[i][1] + y, 0);
				}
			}
		}
		drawBaNum(money, x + shopBackImg.getWidth(), y + shopBackImg.getHeight() + 40);
		
		if(gamekey0 == 0){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		for (int i = 0; i < chargeImg.length; i++) {
			// The second charge button (expansion) is hidden once the expansion is bought.
			if(i != 1 || !b_expansion) drawBitmap(chargeImg[i], Common.CHARGE_POS[i][0], Common.CHARGE_POS[i][1], 0);
		}
		
		// The network hint, when GameSMS.bNet is set, is drawn over the success or failure text.
		if(timebuy>0){
			if(!bSucc){
				fillRect(0, 200, 854, 80, 0xff000000);
				setPaintSize(50);
				drawString("付费失败！", 0xffff0000, 427, 240, 4);
				setPaintSize(20);
			}else{
				fillRect(0, 200, 854, 80, 0xff000000);
				setPaintSize(50);
				drawString("付费成功！", 0xffff0000, 427, 240, 4);
				setPaintSize(20);
			}
			if(GameSMS.bNet){
				fillRect(0, 200, 854, 80, 0xff000000);
				setPaintSize(35);
				drawString("请打开GPRS网络连接并选择CMWAP接入方式", 0xffff0000, 427, 240, 4);
				setPaintSize(20);
			}
		}
		
		x = 0;
		y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	/**
	 * Counts down the charge banner and then handles shop taps once the curtain is open. Keys: 0
	 * back, 1 to 3 tabs, 4 to 7 items, 8 buy, 9 to 11 equip toggles, 99 and 100 charges.
	 */
	public void onTimerShop(){
		if(b_buy||GameSMS.bNet){
			// Post-decrement: starting at 30, the banner shows for about 31 ticks before the
			// reset.
			if(timebuy--<0){
				timebuy = 0;
				b_buy = false;
			}
		}
		if(!effectRun(-420)){
			if(isKey()) {
				switch(gamekey0){
					case 0:
						setNextState(STATE_MENU);
					break;
					case 1:
					case 2:
					case 3:
						// Changing tab resets the selected item to the first one.
						if(shopItemIndex != gamekey0 - 1){
							shopItemIndex = gamekey0 - 1;
							shopToolIndex = 0;
						}
					break;
					case 4:
					case 5:
					case 6:
					case 7:
						shopToolIndex = gamekey0 - 4;
					break;
					case 8:
						// A stackable item gains one if it is below its cap and the price can be
						// paid.
						if(max_tool[Common.shopItemID[shopItemIndex][shopToolIndex]] > 0 && max_tool[Common.shopItemID[shopItemIndex][shopToolIndex]] > shopToolNum[Common.shopItemID[shopItemIndex][shopToolIndex]]){
							if(addMoney(-Common.shopPrice[Common.shopItemID[shopItemIndex][shopToolIndex]])){
								shopToolNum[Common.shopItemID[shopItemIndex][shopToolIndex]]++;
								saveRMS();
							}
						}else if(shopToolNum[Common.shopItemID[shopItemIndex][shopToolIndex]] == 0){
							if(addMoney(-Common.shopPrice[Common.shopItemID[shopItemIndex][shopToolIndex]])){
								shopToolNum[Common.shopItemID[shopItemIndex][shopToolIndex]] = 1;
								for (int i = 0; i < Common.shopItemID[1].length; i++) {
									if(i != shopToolIndex && shopToolNum[Common.shopItemID[shopItemIndex][i]] == 1){
										shopToolNum[Common.shopItemID[shopItemIndex][i]] = 2;
									}
								}
								saveRMS();
							}
						}
						break;
					case 9:	
					case 10:
					case 11:
						// Only the selected item on tab 1 can be toggled, and only if owned.
						// Equipping one demotes the others, and unequipping leaves none equipped.
						if((gamekey0 - 9 == shopToolIndex) && (shopToolNum[Common.shopItemID[1][shopToolIndex]] > 0 && shopItemIndex == 1)){
							if(shopToolNum[Common.shopItemID[1][shopToolIndex]] == 1){
								shopToolNum[Common.shopItemID[1][shopToolIndex]] = 2;
							}else{
								shopToolNum[Common.shopItemID[1][shopToolIndex]] = 1;
								for (int i = 0; i < Common.shopItemID[1].length; i++) {
									if(i != shopToolIndex && shopToolNum[Common.shopItemID[1][i]] == 1){
										shopToolNum[Common.shopItemID[1][i]] = 2;
									}
								}
							}
							saveRMS();
						}
						break;
					case 99:
						urlIndex = 0;
						setSecState(SEC_CHARGE);
						break;
					case 100:
						if(!b_expansion){
							// The expansion charge is offered once; after purchase the key is
							// ignored.
							urlIndex = 1;
							setSecState(SEC_CHARGE);
						}
						break;
					default:
						break;
				}
				resetGameKey();
			}
		}
	}
	
	/**
	 * Maps a shop press to a key code, testing back, charge buttons, tabs, items, buy and equip
	 * badges in that order; the first match wins, except that equip badges are tested last and any
	 * of them can set the key.
	 */
	public void onTouchShop(MotionEvent event){
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		int x1 = (854 - shopBackImg.getWidth() >> 1);
		int y1 = (480 - shopBackImg.getHeight() >> 1);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
						, backImg.getWidth(), backImg.getHeight())){
					gamekey0 = 0;
					startSound(1);
				}else{
					for (int i = 0; i < Common.CHARGE_POS.length; i++) {
						if(isHit(x, y, Common.CHARGE_POS[i][0], Common.CHARGE_POS[i][1], Common.CHARGE_POS[i][2], Common.CHARGE_POS[i][3])){
							gamekey1 = i + 99;
							gamekey0 = i + 99;
							return;
						}
					}
					for (int i = 0; i < Common.shopItemID.length; i++) {
						if(isHit(x, y, x1, y1 + 23 + i * 57, 113, 57)){
							gamekey1 = i + 1;
							gamekey0 = i + 1;
							startSound(1);
							return;
						}
					}
					for (int i = 0; i < Common.shopItemID[shopItemIndex].length; i++) {
						if(isHit(x, y, x1 + Common.SHOP_ITEM_POS[i][0], y1 + Common.SHOP_ITEM_POS[i][1], Common.SHOP_ITEM_POS[i][2], Common.SHOP_ITEM_POS[i][3])){
							gamekey0 = gamekey1 = i + 4;
							startSound(1);
							return;
						}
					}
					if(isHit(x, y, x1 + 470, y1 + 112, 53, 29)){
						gamekey1 = 8;
						gamekey0 = 8;
						startSound(1);
						break;
					}
					for (int i = 0; i < Common.shopItemID[1].length; i++) {
						if(isHit(x, y, x1 + Common.SHOP_MOUNT_POS[i][0], y1 + Common.SHOP_MOUNT_POS[i][1], Common.SHOP_MOUNT_POS[i][2], Common.SHOP_MOUNT_POS[i][3])){
							gamekey0 = gamekey1 = i + 9;
							startSound(1);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release copies gamekey0, completing taps whose press left gamekey0 set; those
				// that set both keys on press are complete already.
				gamekey1 = gamekey0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the back button cancels when the finger moves off it.
				if(gamekey0 == 0){
					if(!isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight()
							, backImg.getWidth(), backImg.getHeight())){
						gamekey0 = -1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Adds i to the balance unless the result would be negative, returning whether it was applied;
	 * for example money 50 with i -80 returns false and leaves 50. In demo mode any charge is
	 * turned into 0, so purchases succeed for free.
	 */
	public boolean addMoney(int i){
		boolean b_isAdded = false;
		if(isdemo && i < 0){
			i = 0;
		}
		if(money + i >= 0){
			money += i;
			b_isAdded = true;
		}
		return b_isAdded;
	}
	
	/**
	 * Draws the open modal panel, if any, over the current screen.
	 */
	private void drawSecState(){
		if(secState != -1){
			switch (secState) {
			case SEC_STOP:
				// The pause panel slides in from the right edge by secFrame pixels, up to 128.
				drawBitmap(playUIImg[5], 854 - secFrame, 0, 0);
				drawBitmap(playUIImg[0], Common.playUIPos[0][0]+ (128 - secFrame), Common.playUIPos[0][1], 0);
				drawBitmap(playUIImg[2], Common.playUIPos[1][0]+ (128 - secFrame), Common.playUIPos[1][1], 0);
				drawBitmap(playUIImg[3], Common.playUIPos[2][0]+ (128 - secFrame), Common.playUIPos[2][1], 0);
				break;
			case SEC_PLAY_EXIT:
				int x = (854 - secBackImg[0].getWidth() >> 1);
				int y = (480 - secBackImg[0].getHeight() >> 1);
				drawBitmap(secBackImg[0], 427, 240, 4);
				drawBitmap(secBackImg[2], Common.secExitPos[0][0] + x, Common.secExitPos[0][1] + y, 0);
				drawBitmap(secBackImg[3], Common.secExitPos[1][0] + x, Common.secExitPos[1][1] + y, 0);
				break;
			case SEC_USETOOL:
				x = (854 - secBackImg[1].getWidth() >> 1);
				y = (480 - secBackImg[1].getHeight() >> 1);
				drawBitmap(secBackImg[1], 427, 240, 4);
				drawBitmap(secBackImg[2], Common.secExitPos[0][0] + x, Common.secExitPos[0][1] + y, 0);
				drawBitmap(secBackImg[3], Common.secExitPos[1][0] + x, Common.secExitPos[1][1] + y, 0);
				break;
			case SEC_WIN:
				x = (854 - secBackImg[4].getWidth() >> 1);
				y = (480 - secBackImg[4].getHeight() >> 1);
				drawBitmap(secBackImg[4], x, y, 0);
				drawBitmap(secBackImg[5], x + 180, y + 43, 0);
				drawBitmap(secBackImg[6], x + 203, y + 324, 0);
				drawMeterNum(person.personX + chooseMap * 19200, x + 449, y + 185);
				drawBaNum(playmoney, x + 448, y + 240);
				// Score is the distance plus 10 per coin of the run, for example 24200 + 30 * 10 =
				// 24500.
				drawRankNum(person.personX + chooseMap * 19200 + playmoney * 10, x + 449, y + 286);
				break;
			case SEC_LOST:
				x = (854 - secBackImg[4].getWidth() >> 1);
				y = (480 - secBackImg[4].getHeight() >> 1);
				drawBitmap(secBackImg[4], x, y, 0);
				drawBitmap(secBackImg[7], x + 180, y + 43, 0);
				drawBitmap(secBackImg[8], x + 12, y + 321, 0);
				drawBitmap(backImg, x + 365, y + 321, 0);
				drawMeterNum(person.personX + chooseMap * 19200, x + 449, y + 185);
				drawBaNum(playmoney, x + 449, y + 240);
				drawRankNum(person.personX + chooseMap * 19200 + playmoney * 10, x + 449, y + 286);
				break;
			case SEC_CHARGE:
				x = (854 - messageImg.getWidth() >> 1);
				y =(480 - messageImg.getHeight() >> 1);
				drawBitmap(messageImg, 427, 240, 4);
				drawBitmap(secBackImg[2], Common.secExitPos[0][0] + x, Common.secExitPos[0][1] + y, 0);
				drawBitmap(secBackImg[3], Common.secExitPos[1][0] + x, Common.secExitPos[1][1] + y, 0);
				setPaintSize(30);
				for(int i = 0; i < Common.chargeStr[urlIndex].length; i++){
					drawString(Common.chargeStr[urlIndex][i], 0xff000000, x + 15, y + 15 + i * 30, 0);
				}
				setPaintSize(20);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Per-tick handling for the open panel, which blocks the screen's own timer. Each branch acts
	 * on a completed tap and clears the keys.
	 */
	private void onTimerSecState(){
		switch (secState) {
			case SEC_STOP:
				// Slides the pause panel at 500 px per second: at atTime 40 that is 20 px a tick,
				// reaching 128 after 7 ticks, and buttons respond only once it is fully in.
				secFrame+=atTime*500/1000; 
				if(secFrame>=128){
					secFrame=128;
					if(isKey()) {
						// Pause keys: 0 resumes, 1 asks to confirm leaving, 2 opens help with the
						// run kept.
						if(gamekey0 == 0){
							setSecState(-1);
						}else if(gamekey0 == 1){
							setSecState(SEC_PLAY_EXIT);
						}else if(gamekey0 == 2){
							setSecState(-1);
							setNextState(STATE_HELP);
						}
						resetGameKey();
					} 
				}
			break;
			case SEC_PLAY_EXIT:
				if(isKey()) {
					if(gamekey0 == 0){
						setSecState(-1);
						setNextState(STATE_MENU);
					}else if(gamekey0 == 1){
						setSecState(SEC_STOP);
					}
					resetGameKey();
				} 
				break;
			case SEC_USETOOL:
				if(isKey()) {
					if(gamekey0 == 0){
						// A revive costs one of tool 3 outside demo mode, restores full life and
						// restarts on the equipped mount, if any.
						if(!isdemo){
							shopToolNum[3]--;
							saveRMS();
						}
						setSecState(-1);
						person.setMaxLife();
						if(shopToolNum[8] == 1){
							person.mountid = 0;
							person.setPersonState(Person.PERSON_MOUNTS_RUN);
						}else if(shopToolNum[9] == 1){
							person.mountid = 1;
							person.setPersonState(Person.PERSON_MOUNTS_RUN);
						}else if(shopToolNum[10] == 1){
							person.mountid = 2;
							person.setPersonState(Person.PERSON_MOUNTS_RUN);
						}else{
							person.setPersonState(Person.PERSON_SLOW_RUN);
						}
					}else if(gamekey0 == 1){
						setSecState(SEC_LOST);
					}
					resetGameKey();
				} 
				break;
			case SEC_WIN:
				if(isKey()) {
					// Any completed tap on the win panel loads the next map from x 0; chooseMap is
					// not bounded here.
					chooseMap++;
					mapOffsetX = 0;
					person.personX = 0;
					setNextMap(chooseMap);
					setSecState(-1);
					resetGameKey();
				} 
				break;
			case SEC_LOST:
				if(isKey()) {
					// The best score is updated and saved before retry (0) or return to the menu
					// (1).
					if(rankNum < person.personX + chooseMap * 19200 + playmoney * 10){
						rankNum = person.personX + chooseMap * 19200 + playmoney * 10;
						saveRMS();
					}
					if(gamekey0 == 0){
						initPlay();
						setSecState(-1);
					}else if(gamekey0 == 1){
						setSecState(-1);
						setNextState(STATE_MENU);
					}
					resetGameKey();
				}
				break;
			case SEC_CHARGE:
			if(isKey()){
				Log.v(channelType+"", channelType+"");
				if(gamekey0 == 0){
						// sendSms's result decides the banner. On success the coin pack adds 2000
						// coins and the expansion raises the caps, and each is saved immediately.
						if(message.sendSms(urlStr[urlIndex])){
							bSucc = true;
							b_buy = true;
							timebuy = 30;
							if(urlIndex == 0){
								addMoney(2000);
								saveRMS();
							}else if(urlIndex == 1){
								b_expansion = true;
								max_tool = Common.SHOP_MAX_NUM1;
								saveRMS();
							}
						}else{
							b_buy = true;
							bSucc = false;
							timebuy = 30;
						}
					setSecState(-1);
				}else if(gamekey0 == 1){
					setSecState(-1);
				}
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Maps panel presses to keys 0 or 1 using each panel's button rectangles, offset from the
	 * centred panel image.
	 */
	private void onTouchSecState(MotionEvent event) {
		int x = (int)(event.getX() * 854 / GameActivity.actWidth);
		int y = (int)(event.getY() * 480 / GameActivity.actHeight);
		int x1,y1;
		switch (secState) {
			case SEC_STOP:
				// Pause buttons accept presses only once the panel is fully in.
				if(secFrame == 128){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						for (int i = 0; i < Common.playUIPos.length; i++) {
							if(isHit(x, y, Common.playUIPos[i][0], Common.playUIPos[i][1], Common.playUIPos[i][2], Common.playUIPos[i][3])){
								gamekey1 = i;
								gamekey0 = i;
								startSound(1);
								break;
							}
						}
					}
				}
				break;
			case SEC_PLAY_EXIT:
			case SEC_USETOOL:
				// The exit and revive panels share button positions, computed from secBackImg[0]'s
				// size.
				x1 = (854 - secBackImg[0].getWidth() >> 1);
				y1 = (480 - secBackImg[0].getHeight() >> 1);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					for (int i = 0; i < Common.secExitPos.length; i++) {
						if(isHit(x, y, Common.secExitPos[i][0] + x1, Common.secExitPos[i][1] + y1, Common.secExitPos[i][2], Common.secExitPos[i][3])){
							gamekey1 = i;
							gamekey0 = i;
							startSound(1);
							break;
						}
					}
				}
				break;
			case SEC_WIN:
				x1 = (854 - secBackImg[4].getWidth() >> 1);
				y1 = (480 - secBackImg[4].getHeight() >> 1);
				if(isHit(x, y, x1 + 180, y1 + 324, 152, 86)){
					gamekey1 = 0;
					gamekey0 = 0;
					startSound(1);
				}
				break;
			case SEC_LOST:
				x1 = (854 - secBackImg[4].getWidth() >> 1);
				y1 = (480 - secBackImg[4].getHeight() >> 1);
				if(isHit(x, y, x1 + 12, y1 + 321, 152, 86)){
					gamekey1 = 0;
					gamekey0 = 0;
					startSound(1);
				}else if(isHit(x, y, x1 + 365, y1 + 321, 152, 86)){
					gamekey1 = 1;
					gamekey0 = 1;
					startSound(1);
				}
				break;
			case SEC_CHARGE:
				x1 = (854 - messageImg.getWidth() >> 1);
				y1 =(480 - messageImg.getHeight() >> 1);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					for (int i = 0; i < Common.secExitPos.length; i++) {
						if(isHit(x, y, Common.secExitPos[i][0] + x1, Common.secExitPos[i][1] + y1, Common.secExitPos[i][2], Common.secExitPos[i][3])){
							gamekey1 = i;
							gamekey0 = i;
							break;
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opening or closing a panel restarts its slide and drops any pending tap.
	 */
	private static void setSecState(int secid){
		secState = secid;
		secFrame = 0;
		resetGameKey();
	}
	
	/**
	 * Static end-of-run entry: it offers a revive if one is held, otherwise plays sound 11 and
	 * shows the lost panel.
	 */
	public static void toDied(){
		if(shopToolNum[3] > 0){
			setSecState(SEC_USETOOL);
		}else{
			startSound(11);
			setSecState(SEC_LOST);
		}
	}
	
	// save layout: 11 tool counts, rank, money (4 bytes little-endian each), then the expansion flag
	private void loadRMS() {
		// Reads the save file into a 53-byte buffer (11 * 4 + 4 + 4 + 1). On any failure, such as
		// no file on first run, the default caps are used.
		int index = 0;
		byte[] gamerms = new byte[53];
		try {
			FileInputStream in = gameact.openFileInput("fledsave");
			in.read(gamerms);
			in.close();
			for (int i = 0; i < 11; i++) {
				// Rebuilds each little-endian int; the lower bytes are masked because Java bytes
				// are signed. For example money 2000 is stored as D0 07 00 00, and 0xD0 masked
				// gives 208, plus 7 << 8 = 1792, giving 2000.
				shopToolNum[i] = gamerms[index+3]<<24|(gamerms[index+2]<<16) & 0xff0000|(gamerms[index+1]<<8) & 0xff00|(gamerms[index]) & 0xff;
				index+=4;
			} 
			rankNum = gamerms[index+3]<<24|(gamerms[index+2]<<16) & 0xff0000|(gamerms[index+1]<<8) & 0xff00|(gamerms[index]) & 0xff;
			index+=4;
			money = gamerms[index+3]<<24|(gamerms[index+2]<<16) & 0xff0000|(gamerms[index+1]<<8) & 0xff00|(gamerms[index]) & 0xff;
			index+=4;
			b_expansion = gamerms[index]!=0;
			// The cap table follows the saved expansion flag.
			max_tool = b_expansion?Common.SHOP_MAX_NUM1:Common.SHOP_MAX_NUM;
		} catch (Exception e) {
			for (int i = 0; i < 5; i++) {
				shopToolNum[i] = 0;
			}
			max_tool = Common.SHOP_MAX_NUM;
		}
	}

	/**
	 * Writes the same 53-byte little-endian layout that loadRMS reads; MODE_PRIVATE replaces the
	 * earlier file. Write errors are ignored.
	 */
	private void saveRMS() {
		int index = 0;
		byte[] gamerms = new byte[53];
		for (int i = 0; i < 11; i++) {
			gamerms[index+3] = (byte) ((shopToolNum[i]>>24) & 0xff);
			gamerms[index+2] = (byte) ((shopToolNum[i]>>16) & 0xff);
			gamerms[index+1] = (byte) ((shopToolNum[i]>>8) & 0xff);
			gamerms[index] = (byte) (shopToolNum[i] & 0xff);
			index += 4;
		}
		gamerms[index+3] = (byte) ((rankNum>>24) & 0xff);
		gamerms[index+2] = (byte) ((rankNum>>16) & 0xff);
		gamerms[index+1] = (byte) ((rankNum>>8) & 0xff);
		gamerms[index] = (byte) (rankNum & 0xff);
		index += 4 ;
		gamerms[index+3] = (byte) ((money>>24) & 0xff);
		gamerms[index+2] = (byte) ((money>>16) & 0xff);
		gamerms[index+1] = (byte) ((money>>8) & 0xff);
		gamerms[index] = (byte) (money & 0xff);
		index += 4;
		gamerms[index] = (byte)(b_expansion?1:0);
		try {
			FileOutputStream fos = gameact.openFileOutput("fledsave", Context.MODE_PRIVATE);
			fos.write(gamerms);
			fos.close();
		} catch (Exception e) {
		}
	}
	

	/**
	 * Sounds 10 and 11 pause the four map tracks before playing; every id is started with the
	 * current sound flags.
	 */
	public static void startSound(int id){
		if(id == 11 || id == 10){
			sound.paused(0);
			sound.paused(13);
			sound.paused(14);
			sound.paused(15);
		}
		sound.start(id, isSound[0], isSound[1]);
	}

	/**
	 * Clears exit and overlay flags, drops the sound player, returns to the logo state and
	 * restarts the loading counter.
	 */
	@Override
	public void resetGame() {
		isexit = false;
		isPhone = false;
		sound = null;
		gameState = STATE_LOGO;
		loadingindex = 0;
	}
	
	/**
	 * Option presses fire immediately, since both keys are set on press: sound toggles are keys 0
	 * and 1, back is key 2.
	 */
	private void onTouchOption(MotionEvent event) {
		int x = (int) (event.getX() * 854 / GameActivity.actWidth); 
		int y = (int) (event.getY() * 480 / GameActivity.actHeight);
		int mx = (854 - optionImg.getWidth() >> 1);
		int my = (480 - optionImg.getHeight() >> 1);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (gamekey0 == -1) {
				for (int i = 0; i < Common.OPTION_POS.length; i++) {
					if (isHit(x, y, Common.OPTION_POS[i][0] + mx, Common.OPTION_POS[i][1] + my, Common.OPTION_POS[i][2], Common.OPTION_POS[i][3])) {
						sound.start(1, isSound[0], isSound[1]);
						gamekey1 = i;
						gamekey0 = i;
						return;
					}
				}
				if(isHit(x, y, 854 - backImg.getWidth(), 480 - backImg.getHeight(), backImg.getWidth(), backImg.getHeight())){
					sound.start(1, isSound[0], isSound[1]);
					gamekey1 = 2;
					gamekey0 = 2;
				}
			}
		}
	}
	
	/**
	 * Draws the options page; each sound icon is dimmed to alpha 102 while its flag is off.
	 */
	private void drawOption() {
		drawBitmap(menuBackImg[0], 0, 0, 0);
		drawBitmap(menuFrameImg[2], 114, (menuframe == -1 || menuAllFrame[menuframe] == 0) ? -20 : 0, 0);
		int temp = menuframe == -1 ? 0 : menuAllFrame[menuframe];
		drawBitmap(aboutImg, 427, 240, 4);
		drawBitmap(menuFrameImg[temp], 22, 248, 0);
		if(gamekey0 == 2){
			temp = 5;
			setAlpha(136);
		}else{
			temp = 0;
		}
		drawBitmap(backImg, 854 + temp, 480 + temp, 8);
		setAlpha(255);
		int x = (854 - optionImg.getWidth() >> 1);
		int y = (480 - optionImg.getHeight() >> 1);
		drawBitmap(optionImg, x, y, 0);
		for(int i = 0; i < Common.OPTION_POS.length; i++){
			if((i == 0) ? !isSound[0] : !isSound[1]){
				setAlpha(102);
			}
			drawBitmap(soundImg[i], x + Common.OPTION_POS[i][0], y + Common.OPTION_POS[i][1], 0);
			setAlpha(255);
		}
		x = 0;
		y = menuBackY;
		do {
			drawBitmap(menuBackImg[1], x, y, 0);
			x += menuBackImg[1].getWidth();
		} while(x <= 854);
	}
	
	/**
	 * Acts on gamekey0 once the curtain is open, then clears both keys every tick, so each press
	 * toggles once.
	 */
	private void onTimerOption(){
		if (!effectRun(-420)) {
			switch (gamekey0) {
			case 0:
				// Assigns and tests in one step: turning music on starts the menu track, turning
				// it off pauses it.
				if((isSound[0] = !isSound[0])){
					sound.start(12, isSound[0], isSound[1]);
				}else{
					sound.paused(12);
				}
				break;
			case 1:
				isSound[1] = !isSound[1];
				break;
			case 2:
				setNextState(STATE_MENU);
				break;
			default:
				break;
			}
			gamekey0 = -1;
			gamekey1 = -1;
		}
	}
}
