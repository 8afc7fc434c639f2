/*
 * Starts a loopback HTTP server before each test, records the User-Agent it receives, and answers
 * a small JSON body with status 200, or with 302 on /moved. The tests send requests through
 * HttpUtils' shared client and decode them with fromResponse. A 200 comes back as a Map, while the
 * 302 raises ResultExcetion instead of being followed.
 */
package com.ellaro.tools;

import static org.junit.Assert.assertEquals;

import com.ellaro.exception.ResultExcetion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * HttpUtils' shared client against a loopback server, under Robolectric, where android-all's own
 * copies of some org.apache.http classes win over httpclient 4.5's.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String agent;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every request overwrites agent, and the test reads it after execute has
				// returned.
				agent = exchange.getRequestHeaders().getFirst("User-Agent");
				// The 302 has no Location header and still carries the JSON body, so the exception
				// comes from the status and not from the body.
				int status = exchange.getRequestURI().getPath().equals("/moved") ? 302 : 200;
				byte[] body = "{\"msg\":\"hello\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of zero stops the server at once, so the next test's server binds fresh.
		server.stop(0);
	}

	@Test
	public void sharedClientFetchesAndDecodesJson() throws Exception {
		Map<?, ?> answer = HttpUtils.fromResponse(
				HttpUtils.getHttpClient().execute(new HttpGet(url("/hello"))), Map.class);
		assertEquals("hello", answer.get("msg"));
		// The shared client sends this fixed agent on every request.
		assertEquals("damitv-app/android", agent);
	}

	@Test(expected = ResultExcetion.class)
	public void redirectIsNotFollowedAndThrows() throws Exception {
		HttpUtils.fromResponse(HttpUtils.getHttpClient().execute(new HttpGet(url("/moved"))),
				Map.class);
	}

	private String url(String path) {
		// Builds a URL for the loopback address and the port the server actually bound.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
