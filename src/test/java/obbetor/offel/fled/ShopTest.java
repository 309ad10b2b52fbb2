/*
 * Shop tests. tab, item, buy and box tap fixed points on the shop screen, and charge opens a paid
 * pack's confirm dialog (secState 5) and accepts it. Coin purchases are checked against prices,
 * the SHOP_MAX_NUM caps and mount equipping. Charges go through GameSMS to a local HTTP server:
 * ChargePortal, or one that always answers 200, reached through the http.proxyHost setting.
 */
package obbetor.offel.fled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import portal.ChargePortal;

public class ShopTest extends GameCase {
	void tab(int i) {
		// Tabs are 57 px apart vertically; items and boxes are 90 px apart horizontally.
		tap(213, 161 + 57 * i);
	}

	void item(int i) {
		tap(325 + 90 * i, 286);
	}

	void buy() {
		tap(653, 236);
	}

	void box(int i) {
		tap(325 + 90 * i, 333);
	}

	void charge(int i) {
		tap(95 + 160 * i, 440);
		assertEquals(5, sec());
		tap(307, 340);
	}

	@Test
	public void buyWithCoinsWithinMaximumsAndEquipMounts() throws Exception {
		save(new int[11], 0, 5000, false);
		toMenu();
		open(1);
		// Tool 1 costs 300 and tool 3 costs 400, leaving 4300 of 5000.
		buy();
		item(1);
		buy();
		assertEquals(1, GameCanvas.shopToolNum[1]);
		assertEquals(1, GameCanvas.shopToolNum[3]);
		assertEquals(5000 - 300 - 400, money());
		// At the cap, buying changes neither the count nor the coins.
		GameCanvas.shopToolNum[3] = Common.SHOP_MAX_NUM[3];
		buy();
		assertEquals(Common.SHOP_MAX_NUM[3], GameCanvas.shopToolNum[3]);
		assertEquals(4300, money());
		// Buying in tab 1 takes the coins from 4300 to 1800 and leaves tools 8, 9 and 10 at 2, 1
		// and 0.
		tab(1);
		buy();
		item(1);
		buy();
		item(2);
		buy();
		assertEquals(1800, money());
		assertArrayEquals(new int[] { 2, 1, 0 }, new int[] { GameCanvas.shopToolNum[8], GameCanvas.shopToolNum[9], GameCanvas.shopToolNum[10] });
		item(0);
		// Box taps move counts between tools 8 and 9 as asserted; the run afterwards starts on
		// mount 1.
		box(0);
		assertArrayEquals(new int[] { 1, 2 }, new int[] { GameCanvas.shopToolNum[8], GameCanvas.shopToolNum[9] });
		box(0);
		assertEquals(2, GameCanvas.shopToolNum[8]);
		item(1);
		box(1);
		assertEquals(1, GameCanvas.shopToolNum[9]);
		tap(800, 445);
		tick(40);
		open(3);
		tick(20);
		assertEquals(Person.PERSON_MOUNTS_RUN, hero().personState);
		assertEquals(1, hero().mountid);
	}

	@Test
	public void chargeFailsAgainstTheUnpaidPortalAndAsksForTheNetworkWithoutOne() throws Exception {
		// Against the unpaid portal the charge fails: b_buy is set, no coins are added, and the
		// screen shows black at (5, 205).
		HttpServer unpaid = ChargePortal.start();
		toMenu();
		open(1);
		charge(0);
		unpaid.stop(0);
		assertFalse(GameCanvas.bSucc);
		assertTrue(GameCanvas.b_buy);
		assertEquals(0, money());
		assertEquals(0xff000000, screen().getPixel(5, 205));
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sendSms sets bNet and the expansion stays locked.
		shadowOf(cm).setActiveNetworkInfo(null);
		charge(1);
		assertTrue(GameSMS.bNet);
		assertFalse((Boolean)get(GameCanvas.class, game, "b_expansion"));
	}

	@Test
	public void paidChargeAddsCoinsAndTheExpansion() throws Exception {
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paid.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		paid.start();
		// HttpURLConnection honours these properties, so every charge URL reaches the local server
		// that answers 200.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + paid.getAddress().getPort());
		toMenu();
		open(1);
		charge(0);
		// Pack 0 adds 2000 coins; pack 1 unlocks the expansion and raises max_tool to
		// SHOP_MAX_NUM1.
		assertEquals(2000, money());
		charge(1);
		paid.stop(0);
		assertTrue(GameCanvas.bSucc);
		assertTrue((Boolean)get(GameCanvas.class, game, "b_expansion"));
		assertEquals(Common.SHOP_MAX_NUM1, get(GameCanvas.class, game, "max_tool"));
		// (255, 440) dismisses the success notice and clears the dialog.
		tap(255, 440);
		assertEquals(-1, sec());
	}
}
