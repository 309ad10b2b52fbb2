/*
 * Stand-in for the operator's game SDK (not part of this project): only the call the game makes.
 * viewMoreGames opens the operator's game portal page in the phone's browser.
 */
package cn.emagsoftware.gamebilling.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GameInterface {
	public static final String PORTAL_URL = "http://wap.cmgame.com/";

	public static void viewMoreGames(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL_URL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
