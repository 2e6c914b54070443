package com.velteno.termsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Terms server, which can't be had here: a small HTTPS server on loopback (any
 * free port) that answers
 * GET /getLatest/{countryCode}/{currentVersion}/{sdkVersion}/{appId}/{platform}/{isPreCoppa}/{ageWhenAccepted}/{coppaCompliance}
 * from the terms in terms.properties beside it, and 404 for any other path. The code's endpoint
 * stays as written: a run points it here with the JVM's https.proxyHost and https.proxyPort, at a
 * loopback proxy that tunnels each CONNECT to this server. Its key is the one entry of the JVM's
 * javax.net.ssl.trustStore (made by the build, for the endpoint's host), so the client trusts it.
 */
public final class TermsServer
{
	public final Properties mTerms = new Properties();

	private final HttpsServer mServer;
	private final ServerSocket mProxy;

	public TermsServer() throws Exception
	{
		InputStream in = TermsServer.class.getResourceAsStream("terms.properties");
		mTerms.load(in);
		in.close();
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
		mProxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		start(() -> accept());
	}

	/** Points the JVM's HTTPS proxy, and so the Terms endpoint, at this server. */
	public void proxyHttp()
	{
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(mProxy.getLocalPort()));
	}

	public void stop()
	{
		close(mProxy);
		mServer.stop(0);
	}

	private void accept()
	{
		try {
			while (true) {
				Socket client = mProxy.accept();
				start(() -> tunnel(client));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** Answers a CONNECT request and then copies bytes both ways between the client and the HTTPS server. */
	private void tunnel(Socket client)
	{
		try {
			InputStream in = client.getInputStream();
			for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) {
				if (c != '\r') {
					last = c;
				}
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort());
			start(() -> copy(client, server));
			copy(server, client);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies what one end sends to the other until either closes, then closes both. */
	private static void copy(Socket from, Socket to)
	{
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// the other way closed them
		}
		close(from);
		close(to);
	}

	private static void start(Runnable work)
	{
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(Closeable closeable)
	{
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		// "", "getLatest", countryCode, currentVersion, sdkVersion, appId, platform, isPreCoppa, ageWhenAccepted, coppaCompliance
		String[] path = exchange.getRequestURI().getPath().split("/");
		byte[] body = "Not found".getBytes("UTF-8");
		int status = 404;
		if (path.length == 10 && path[1].equals("getLatest") && exchange.getRequestMethod().equals("GET")) {
			String country = path[2].equals("unknown") ? mTerms.getProperty("defaultCountry") : path[2];
			String language = exchange.getRequestHeaders().getFirst("accept-language");
			language = language != null && language.length() >= 2 ? language.substring(0, 2).toLowerCase() : "en";
			int version = Integer.parseInt(mTerms.getProperty("version"));
			int accepted = Integer.parseInt(path[3]);
			body = String.format("{\"version\":%d,\"termsOfService\":\"%s\",\"privacyPolicy\":\"%s\",\"eula\":\"%s\","
					+ "\"requiresReaccept\":%b,\"ageRequired\":%s,\"countryCode\":\"%s\",\"requiresTermsAccept\":%s,\"ageFailureWaitTime\":%s}",
					version, term("termsOfService", language), term("privacyPolicy", language), term("eula", language),
					accepted != 0 && accepted < version, term("ageRequired", country), country,
					mTerms.getProperty("requiresTermsAccept"), mTerms.getProperty("ageFailureWaitTime")).getBytes("UTF-8");
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String term(String key, String variant)
	{
		return mTerms.getProperty(key + "." + variant, mTerms.getProperty(key));
	}
}
