// Stands in for the app's own server (host app.example, Constant.FEEDBACK_URL, UPDATE_URL and
// GFIVEUPLOADE_URL), which cannot be had. Plain JDK only; run: java -cp target/classes
// com.example.xender.stub.AppServer <port> <data folder>. In the data folder:
// - GET /api/feedback.php?...&content=... (FeedbackActivity): appends the query to feedback.txt,
//   answers {"code":1}, or {"code":0} when there is no content or it cannot be stored.
// - POST /api/deviceInfo.php, form request=deviceInfo&... (GfiveService): appends the form to
//   deviceInfo.txt and answers {"code":1}; any other request gets {"code":0}.
// - GET /api/update.php?versionCode=N&channel=C (UpdateManager): update.properties (versionCode,
//   version, title, info, apk = a file beside it) names the newest build; answers in update/JsonUtil's
//   form, update_type 1 with that APK's /apk/<name> url when it is newer than N, else 0.
// - GET /apk/<name> (ApkDownLoader): the file's bytes with Content-Length.
package com.example.xender.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppServer {
	private final File dir;
	private final HttpServer server;

	public AppServer(String host, int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/api/feedback.php", ex -> feedback(ex));
		server.createContext("/api/deviceInfo.php", ex -> deviceInfo(ex));
		server.createContext("/api/update.php", ex -> update(ex));
		server.createContext("/apk/", ex -> apk(ex));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new AppServer("0.0.0.0", Integer.parseInt(args[0]), new File(args[1]));
	}

	private void feedback(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String content = params(query).get("content");
		int code = 0;
		if (content != null && !content.isEmpty() && append("feedback.txt", query)) {
			code = 1;
		}
		json(ex, "{\"code\":" + code + "}");
	}

	private void deviceInfo(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		int code = 0;
		if ("deviceInfo".equals(params(form).get("request")) && append("deviceInfo.txt", form)) {
			code = 1;
		}
		json(ex, "{\"code\":" + code + "}");
	}

	private void update(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		File file = new File(dir, "update.properties");
		if (q.get("versionCode") == null || !q.get("versionCode").matches("\\d+")) {
			json(ex, "{\"code\":\"error\"}");
			return;
		}
		Properties p = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
		}
		int newest = Integer.parseInt(p.getProperty("versionCode", "0"));
		boolean newer = newest > Integer.parseInt(q.get("versionCode"));
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/" + p.getProperty("apk", "");
		json(ex, "{\"code\":\"success\",\"result\":{\"update_type\":" + (newer ? 1 : 0)
				+ ",\"title\":\"" + esc(p.getProperty("title", "")) + "\",\"update_url\":\"" + esc(url)
				+ "\",\"info\":\"" + esc(p.getProperty("info", "")) + "\",\"version\":\""
				+ esc(p.getProperty("version", "")) + "\",\"apks\":["
				+ (newer ? "{\"apk_name\":\"" + esc(p.getProperty("apk")) + "\",\"apk_url\":\"" + esc(url) + "\"}" : "")
				+ "]}}");
	}

	private void apk(HttpExchange ex) throws IOException {
		File file = new File(dir, ex.getRequestURI().getPath().substring("/apk/".length()));
		if (!dir.equals(file.getParentFile()) || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, file.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private boolean append(String name, String line) {
		try (Writer w = new FileWriter(new File(dir, name), true)) {
			w.write(line + "\n");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
