/*
 * Stand-in for the operator's WAP charge portal (not part of this project): a tiny HTTP server on
 * 127.0.0.1 that answers every charge request as unpaid (402). Runs and tests point the JVM's
 * http.proxyHost/http.proxyPort at it, as the handset's WAP gateway would be a proxy.
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ChargePortal {
	public static final int UNPAID = 402;

	/** Starts the portal on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getRequestBody().close();
			ex.sendResponseHeaders(UNPAID, -1);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}
}
