package com.talvifen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad platform that com.talvifen talks to (ads.example, p.example,
 * p.adplatform.example, port 6969). It answers GET /adv_platform/servicedata.do for the serviceids
 * projectlists (settings of the project named by sid), advlist (all ads), softslist (the soft-wall
 * list, whose name key is "softnbame") and soft (one soft's detail by softid), from the JSON data
 * file it is given, and serves GET /files/NAME from the "files" folder beside that file with its
 * Content-Length. Anything it does not know gets 404.
 * Start: java -cp target/classes com.talvifen.stub.AdServer 6969 stubs/com/talvifen/stub/addata.json
 */
public class AdServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("AdServer listening on " + args[0]);
	}

	public static HttpServer start(int port, File dataFile) throws IOException {
		final Map<String, Object> data = (Map<String, Object>) new Json(
				new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).value();
		final File files = new File(dataFile.getParentFile(), "files");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/adv_platform/servicedata.do", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Object answer = answer(data, q);
			byte[] body = answer == null ? new byte[0] : Json.write(answer).getBytes(StandardCharsets.UTF_8);
			reply(ex, answer == null ? 404 : 200, body);
		});
		server.createContext("/files/", ex -> {
			File f = new File(files, new File(ex.getRequestURI().getPath()).getName());
			reply(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
		});
		server.start();
		return server;
	}

	/** The JSON answer for one servicedata.do call, or null when there is none. */
	static Object answer(Map<String, Object> data, Map<String, String> q) {
		String service = q.get("serviceid");
		List<Map<String, Object>> softs = (List<Map<String, Object>>) data.get("softs");
		if ("projectlists".equals(service)) {
			return ((Map<String, Object>) data.get("projects")).get(q.get("sid"));
		} else if ("advlist".equals(service)) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("advlists", data.get("advlists"));
			return r;
		} else if ("softslist".equals(service)) {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> s : softs) {
				Map<String, Object> e = new LinkedHashMap<>();
				for (String k : new String[] { "softid", "softpackage", "softsize", "softversion", "softicon", "softsimpledes" })
					e.put(k, s.get(k));
				e.put("softnbame", s.get("softname"));
				list.add(e);
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("softslist", list);
			return r;
		} else if ("soft".equals(service)) {
			for (Map<String, Object> s : softs)
				if (s.get("softid").equals(q.get("softid")))
					return s;
		}
		return null;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Just enough JSON for the data file: objects, arrays, strings, numbers, true/false/null. */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				while (skip() != '}') {
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					if (skip() == ',') i++;
				}
				i++;
				return m;
			} else if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				while (skip() != ']') {
					l.add(value());
					if (skip() == ',') i++;
				}
				i++;
				return l;
			} else if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (d == 'n') d = '\n';
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
			String w = s.substring(start, i);
			return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w)
					: w.contains(".") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) i++;
			return s.charAt(i);
		}

		static String write(Object o) {
			if (o instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
					b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
				return b.append('}').toString();
			} else if (o instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object e : (List<?>) o)
					b.append(b.length() > 1 ? "," : "").append(write(e));
				return b.append(']').toString();
			} else if (o instanceof String) {
				return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
			}
			return String.valueOf(o);
		}
	}
}
