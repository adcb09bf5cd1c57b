/*
 * Stand-in for the app's own web service, which can't be had here: a small working replacement written
 * from the app's callers (the paths they post to, the parameters they send, the reply classes they
 * parse). HTTP on 127.0.0.1 at the port res/raw/system names; state lives in memory, seeded from the
 * data files in stubs/server/data. Each area's paths are registered by one class (Apis*).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	/** One path of the service. */
	public interface Api {
		void handle(Call call) throws Exception;
	}

	private static final Map<String, Api> APIS = new HashMap<String, Api>();

	private static HttpServer server;

	private static Store store;

	private static String base;

	/** Starts the stand-in once per JVM (tests call it before each screen); returns its base URL. */
	public static synchronized String start() throws IOException {
		if (server != null) {
			return base;
		}
		String hostPort = readSetting("yshpb_request_url");
		int port = Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1));
		base = "http://127.0.0.1:" + port;
		store = new Store(new File("stubs/server/data"), base);
		Apis.register(APIS);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return base;
	}

	/** Puts the state back to the seed (tests call it so that each starts from the same data). */
	public static synchronized void reset() throws IOException {
		store = new Store(new File("stubs/server/data"), base);
	}

	public static Store store() {
		return store;
	}

	public static String base() {
		return base;
	}

	/** The app's own settings file: the stand-in listens where the app sends. */
	static String readSetting(String key) throws IOException {
		String text = new String(Files.readAllBytes(new File("src/main/res/raw/system").toPath()),
				StandardCharsets.UTF_8);
		for (String line : text.split("\r\n")) {
			String[] kv = line.split("==");
			if (kv[0].equals(key)) {
				return kv[1].trim();
			}
		}
		throw new IOException("no " + key + " in res/raw/system");
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/") || path.startsWith("/img/")) {
				byte[] body = store.file(path);
				send(exchange, body == null ? 404 : 200, contentType(path), body == null ? new byte[0] : body);
				return;
			}
			Api api = path.startsWith("/api/") ? APIS.get(path.substring(5)) : null;
			if (api == null) {
				send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Call call = new Call(exchange, store);
			synchronized (store) {
				api.handle(call);
			}
			send(exchange, 200, call.contentType(), call.body());
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (path.endsWith(".mp4")) {
			return "video/mp4";
		}
		return path.endsWith(".jpg") ? "image/jpeg" : "image/png";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("stand-in server at " + start() + " (Ctrl-C stops it)");
	}
}
