/*
 * Stand-in for the app's server, which this build can't have. It answers what the app asks
 * under http://api.example/app/ and nothing else:
 *   POST /app/api/customer/savedetection  the measurement upload (form device, customerId,
 *        detectionLists, checkKey, key): header code "0" when key is the MD5 of checkKey and
 *        customerId is given, "1" otherwise; the forms it accepted are kept (accepted()).
 *   GET  /app/api/version  the newest version: body {versionCode, versionName, url}.
 *   GET  /app/content      the content tab's page.
 * Plain JDK. Run it with `java stubs/server/apistub/ApiServer.java [newestVersionCode]` (port 80,
 * prints each accepted upload); the tests start it in-process. api.example must resolve to this
 * machine: for Java, -Djdk.net.hosts.file=stubs/server/hosts.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

	private static final List<Map<String, String>> accepted = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	private static volatile int newestVersionCode;

	private static volatile int versionAnswers;

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(80);
		if (args.length > 0) {
			setNewestVersionCode(Integer.parseInt(args[0]));
		}
		System.out.println("api stand-in on port 80, newest versionCode " + newestVersionCode);
	}

	/** Listens on the port; nothing accepted yet, the newest versionCode from -Dapistub.versionCode (1). */
	public static synchronized void start(int port) throws IOException {
		accepted.clear();
		versionAnswers = 0;
		newestVersionCode = Integer.getInteger("apistub.versionCode", 1);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/app/api/customer/savedetection", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				saveDetection(exchange);
			}
		});
		server.createContext("/app/api/version", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				versionAnswers++;
				answer(exchange, 200, "application/json", "{\"header\":{\"code\":\"0\",\"msg\":\"ok\"},"
						+ "\"body\":{\"versionCode\":" + newestVersionCode + ",\"versionName\":\""
						+ newestVersionCode + ".0\",\"url\":\"http://api.example/app/download/app.apk\"}}");
			}
		});
		server.createContext("/app/content", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\">"
						+ "<title>资讯</title></head><body><h3>护肤小知识</h3>"
						+ "<p>洗脸后及时补水保湿，测试前请保持皮肤清洁干燥。</p></body></html>");
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The upload forms answered with code "0", oldest first. */
	public static List<Map<String, String>> accepted() {
		synchronized (accepted) {
			return new ArrayList<Map<String, String>>(accepted);
		}
	}

	/** How many version questions were answered since start. */
	public static int versionAnswers() {
		return versionAnswers;
	}

	public static void setNewestVersionCode(int versionCode) {
		newestVersionCode = versionCode;
	}

	private static void saveDetection(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "text/plain", "POST only");
			return;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String checkKey = form.get("checkKey");
		String customerId = form.get("customerId");
		boolean ok = checkKey != null && md5(checkKey).equals(form.get("key"))
				&& customerId != null && !customerId.isEmpty();
		if (ok) {
			accepted.add(form);
			System.out.println("accepted upload " + form);
		}
		answer(exchange, 200, "application/json", ok ? "{\"header\":{\"code\":\"0\",\"msg\":\"ok\"},\"body\":{}}"
				: "{\"header\":{\"code\":\"1\",\"msg\":\"bad key or customerId\"},\"body\":{}}");
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
