/*
 * Produces a small HTML download page with a single link to /xender.apk, adding the file's size in
 * KB when the given file exists. Also offers an existence check that accepts null.
 */
package com.example.xender.net.wifi;

import java.io.File;

/**
 * Builds the download page that HttpServer serves as /index.html and checks the served file.
 */
public class CreateFile {

	/**
	 * The page links /xender.apk, which Response serves from web_root (the app's APK).
	 */
	public static String getFileList(String web_root) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/>");
		sb.append("<title>Xender</title></head><body>");
		sb.append("<h2>Xender</h2>");
		sb.append("<p><a href=\"/xender.apk\">xender.apk</a>");
		if (web_root != null && new File(web_root).exists()) {
			// Integer division rounds down: a 5,000,000-byte file shows 4882 KB, and any file
			// under 1024 bytes shows 0 KB.
			sb.append(" (").append(new File(web_root).length() / 1024).append(" KB)");
		}
		sb.append("</p></body></html>");
		return sb.toString();
	}

	/**
	 * True when the path exists. MyHttpServerActivity passes the APK path it will serve, which is
	 * null when the package was not found.
	 */
	public static boolean fileExists(String path) {
		// null counts as missing rather than being passed to File, whose constructor would throw.
		if (path == null) {
			return false;
		}
		return new File(path).exists();
	}
}
