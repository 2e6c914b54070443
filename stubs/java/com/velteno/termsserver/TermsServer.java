package com.velteno.termsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Stand-in for the Terms server, which can't be had here: a small HTTP server on loopback (any
 * free port) that answers
 * GET /getLatest/{countryCode}/{currentVersion}/{sdkVersion}/{appId}/{platform}/{isPreCoppa}/{ageWhenAccepted}/{coppaCompliance}
 * from the terms in terms.properties beside it, and 404 for any other path. The code's endpoint
 * stays as written: a run points it here with the JVM's http.proxyHost and http.proxyPort.
 */
public final class TermsServer
{
	public final Properties mTerms = new Properties();

	private final HttpServer mServer;

	public TermsServer() throws IOException
	{
		InputStream in = TermsServer.class.getResourceAsStream("terms.properties");
		mTerms.load(in);
		in.close();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	/** Points the JVM's HTTP proxy, and so the Terms endpoint, at this server. */
	public void proxyHttp()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(mServer.getAddress().getPort()));
	}

	public void stop()
	{
		mServer.stop(0);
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
