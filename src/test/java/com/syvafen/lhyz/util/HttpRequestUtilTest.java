/*
 * Runs HttpRequestUtil against a JDK HttpServer on a free loopback port, after pointing the
 * application's requestUrl field at it through reflection. The server records each request's path
 * and raw form body in lastForm, and answers with replyBody, which each test sets before it posts.
 * Replies come back through a main-looper Handler that copies each message into received. The
 * tests wait until that field is set, so it is reset to null before each call. The checked codes
 * are 1000 for a reply, -1 for an unparsable body, 500 with no network and 2000 on a timeout.
 */
package com.syvafen.lhyz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.model.response.CommentResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HttpRequestUtil against a server of the test's own on 127.0.0.1: the form it posts, the reply it
 * parses with "other", the raw form, the preference the flag caches to, and each error code.
 */
public class HttpRequestUtilTest extends AppTestCase {

	private HttpServer server;

	/**
	 * Cleared and refilled by each request, so after several posts it holds only the last one's
	 * path and body.
	 */
	private final Map<String, String> lastForm = new HashMap<String, String>();

	private String replyBody;

	private Message received;

	/**
	 * Message.obtain(msg) takes a copy because the Looper recycles the original once dispatch
	 * returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received = Message.obtain(msg);
		}
	};

	@Before
	public void startOwnServer() throws Exception {
		// Port 0 lets the OS choose a free port; the real port is read back from getAddress after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			lastForm.clear();
			lastForm.put("path", exchange.getRequestURI().getPath());
			lastForm.put("form", form);
			// replyBody must be set by the test before any request reaches this handler.
			byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
			// The fixed content length is the UTF-8 byte count, which differs from the character
			// count for Chinese text.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		pointAppAt("127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopOwnServer() {
		// A delay of 0 stops the server at once, so the next test can bind its own.
		server.stop(0);
	}

	private static void pointAppAt(String hostPort) throws Exception {
		// requestUrl holds only host and port; the /api/ prefix seen in the path assertions is
		// added by the util.
		Field field = LHYZApplication.class.getDeclaredField("requestUrl");
		field.setAccessible(true);
		field.set(LHYZApplication.getInstance(), hostPort);
	}

	private Message post(String path, String flag) {
		received = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", "7");
		params.put("content", "好 & 多");
		Context context = RuntimeEnvironment.getApplication();
		HttpRequestUtil.sendHttpPostRequest(context, path, params, CommentResp.class, handler, flag);
		// The request runs off the test thread; once received is set, the handler has run.
		waitUntil(() -> received != null);
		return received;
	}

	@Test
	public void postParsesReplyAndOther() {
		replyBody = "{\"error\":\"200\",\"msg\":\"ok\",\"comtotal\":\"3\",\"data\":[{\"id\":\"5\",\"content\":\"hi\"}],"
				+ "\"other\":{\"news5\":{\"views\":9}}}";
		Message msg = post("tcomment/commentlist", null);
		assertEquals(1000, msg.what);
		CommentResp resp = (CommentResp) msg.obj;
		assertEquals("200", resp.getError());
		assertEquals("hi", resp.getCommentItems().get(0).getContent());
		assertEquals("3", resp.getComtotal());
		// other is kept as a raw JSON object and read here with optJSONObject and optInt.
		assertEquals(9, resp.other.optJSONObject("news5").optInt("views"));
		assertEquals("/api/tcomment/commentlist", lastForm.get("path"));
		// The content value checks the form encoding: the UTF-8 bytes are percent-encoded, the
		// spaces become + and the ampersand becomes %26.
		assertTrue(lastForm.get("form").contains("content=%E5%A5%BD+%26+%E5%A4%9A"));
		assertTrue(lastForm.get("form").contains("event_id=7"));
	}

	@Test
	public void flagCachesTheReplyForItsReader() {
		replyBody = "{\"error\":\"200\",\"msg\":\"ok\",\"data\":[]}";
		// Two posts with different flags; afterwards both preference keys hold the reply body
		// verbatim.
		post("taobao/types", "isFromTao");
		post("category/list", "isFromBis");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(replyBody, SharedPreferencesUtil.getSharedPreferences(context, "sp_key_category_data", ""));
		assertEquals(replyBody, SharedPreferencesUtil.getSharedPreferences(context, "sp_key_bis_kinds_data", ""));
	}

	@Test
	public void getHandsOnTheRawJsonAndTakesALeadingSlash() {
		replyBody = "{\"error\":\"200\",\"data\":[{\"id\":1}]}";
		received = null;
		// With true the message carries the raw body string instead of a parsed CommentResp. The
		// leading slash does not double up, since the server still sees /api/category/attrs.
		HttpRequestUtil.sendHttpGetRequest(RuntimeEnvironment.getApplication(), "/category/attrs", CommentResp.class,
				handler, true);
		waitUntil(() -> received != null);
		assertEquals(1000, received.what);
		assertEquals(replyBody, received.obj);
		assertEquals("/api/category/attrs", lastForm.get("path"));
	}

	@Test
	public void errorsReachTheHandler() throws Exception {
		replyBody = "<html>not json</html>";
		// An HTML body cannot be parsed as JSON, so it comes back as what -1.
		assertEquals(-1, post("user/login", null).what);

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network info and the network list leaves the shadow with no
		// connectivity, and the post then reports 500.
		shadowOf(manager).setActiveNetworkInfo(null);
		shadowOf(manager).clearAllNetworks();
		assertEquals(500, post("user/login", null).what);
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		// The socket accepts the connection but its thread only sleeps, so no response bytes ever
		// arrive and the client must time out.
		try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			Thread accept = new Thread(() -> {
				try (Socket socket = silent.accept()) {
					Thread.sleep(30000);
				} catch (Exception ignored) {
					// the test is over
				}
			});
			accept.start();
			pointAppAt("127.0.0.1:" + silent.getLocalPort());
			received = null;
			HttpRequestUtil.sendHttpPostRequest(RuntimeEnvironment.getApplication(), "user/login",
					new HashMap<String, Object>(), CommentResp.class, handler);
			// The loop idles the main looper itself and stops after 30 seconds; if nothing arrived
			// by then, received stays null and the assertion fails.
			long end = System.currentTimeMillis() + 30000;
			while (received == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(2000, received.what);
			// Interrupting cuts the sleep short so the accepted socket closes; the
			// try-with-resources then closes the server socket.
			accept.interrupt();
		}
	}
}
