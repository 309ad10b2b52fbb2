/*
 * Makes one blocking HTTP request to the given URL and counts only a 200 answer as success.
 * Without a connected active network it sets the static bNet flag and returns false; it clears
 * bNet otherwise. Errors and timeouts also give false.
 */
package obbetor.offel.fled;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class GameSMS {
	public static boolean bNet = false;
	private Context context = null;

	public GameSMS(Context context) {
		this.context = context;
	}

	/**
	 * Sends the WAP charge request; true only when the portal answers HTTP 200.
	 */
	public boolean sendSms(String url) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()) {
			bNet = true;
			return false;
		}
		bNet = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode sends the request and blocks until the answer arrives or a 10 s
			// limit runs out.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch(Exception e) {
			return false;
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
}
