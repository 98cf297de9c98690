/*
 * Reads an HTTP request byte by byte from the client stream and keeps only the path from its
 * request line. parse must be called before getUri. getUri returns null until then, and also after
 * an empty or malformed request.
 */
package com.example.xender.net.wifi;

import com.example.xender.utils.Mlog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one HTTP request from the socket and keeps the path of its request line
 * ("GET /path HTTP/1.1"). Response answers by that path.
 */
public class Request {
	private InputStream input;
	private String WEB_ROOT;
	private String uri;

	public Request(InputStream input, String web_root) {
		this.input = input;
		WEB_ROOT = web_root;
	}

	/**
	 * Reads the request line and then the header lines up to the blank line, so that no unread
	 * request bytes are left when the socket is closed. "/" is answered as "/index.html", the
	 * address the sharing screen shows.
	 */
	public void parse() {
		try {
			String requestLine = readLine();
			String line = requestLine;
			// An empty line ends the headers, and null means the client closed the stream before
			// that.
			while (line != null && line.length() > 0) {
				line = readLine();
			}
			uri = parseUri(requestLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mlog.e("Request", "uri:" + uri);
	}

	private String parseUri(String requestLine) {
		if (requestLine == null) {
			return null;
		}
		// For example, "GET /a.apk?x=1 HTTP/1.1" splits into three parts; part 1 is "/a.apk?x=1",
		// and the query is cut off below.
		String[] parts = requestLine.split(" ");
		// A request line with no space, such as "GET", has no path and yields null.
		if (parts.length < 2) {
			return null;
		}
		String path = parts[1];
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		if ("/".equals(path)) {
			path = "/index.html";
		}
		return path;
	}

	// One line without its CR LF, or null when the stream ends first.
	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int ch;
		// Each byte becomes one char, so non-ASCII bytes in the request are not decoded as UTF-8.
		while ((ch = input.read()) != -1) {
			if (ch == '\n') {
				return sb.toString();
			}
			// CR is dropped, so both CRLF and bare LF line endings work.
			if (ch != '\r') {
				sb.append((char) ch);
			}
		}
		// At the end of the stream a partial last line is still returned; null comes only when no
		// bytes were read.
		return sb.length() > 0 ? sb.toString() : null;
	}

	public String getUri() {
		return uri;
	}
}
