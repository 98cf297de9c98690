/*
 * Starts MyHttpServerActivity with the package's sourceDir pointed at a file the test chooses,
 * then talks HTTP to port 3693 over a plain socket. start rewrites the package info before
 * building the screen, so whatever the server sends as the APK comes from that file. get sends one
 * GET, reads until the server closes the connection, and splits the answer at the first blank line
 * into head and body. After each test, stop takes the screen through pause, stop and destroy.
 */
package com.example.xender.net.wifi;

import android.app.Application;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the phone-to-PC page; a browser (a plain socket on 127.0.0.1) gets the page and this app's APK from port 3693. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpServerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MyHttpServerActivity> controller;

	private MyHttpServerActivity start(String apkPath) {
		// Set before setup(), so the path is already in place whenever the screen looks up its own
		// APK.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apkPath;
		controller = Robolectric.buildActivity(MyHttpServerActivity.class).setup();
		return controller.get();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	/** One request as a browser sends it; the whole answer until the server closes the socket. */
	private static String get(String path, ByteArrayOutputStream body) throws Exception {
		// Only ConnectException is retried, every 50 ms for up to five seconds; any other failure
		// ends the request at once.
		long end = System.currentTimeMillis() + 5000;
		Socket socket;
		while (true) {
			try {
				socket = new Socket("127.0.0.1", 3693);
				break;
			} catch (java.net.ConnectException e) {
				// The screen binds the port on its own thread.
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(50);
			}
		}
		try {
			socket.setSoTimeout(5000);
			// One request line, a Host header and the blank line that ends the head; a GET carries
			// no body.
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 192.168.43.1:3693\r\n\r\n").getBytes());
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until end of stream, so the server must close the socket; a stall longer than
			// the 5000 ms read timeout throws instead.
			for (int n; (n = in.read(buf)) != -1; ) all.write(buf, 0, n);
			byte[] bytes = all.toByteArray();
			// ISO-8859-1 maps each byte to one char, so a char index in text is also a byte index
			// in bytes and start can slice the raw body.
			String text = new String(bytes, "ISO-8859-1");
			// With no blank line in the answer, indexOf gives -1 and start becomes 3, so
			// everything after the first three bytes counts as body.
			int start = text.indexOf("\r\n\r\n") + 4;
			body.write(bytes, start, bytes.length - start);
			return text.substring(0, start);
		} finally {
			socket.close();
		}
	}

	@Test
	public void servesPageAndApk() throws Exception {
		// 5000 bytes, all 7, so both the Content-Length header and the exact bytes of the download
		// can be checked.
		byte[] apkBytes = new byte[5000];
		Arrays.fill(apkBytes, (byte) 7);
		File apk = new File(app.getFilesDir(), "base.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(apkBytes);
		}
		MyHttpServerActivity activity = start(apk.getPath());
		TextView adress = (TextView) activity.findViewById(MyApplication.resourceExchange.getid("buding_share_wifi_adress"));
		assertEquals("http://192.168.43.1:3693/", adress.getText().toString());

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertTrue(get("/index.html", page).startsWith("HTTP/1.1 200 OK"));
		assertTrue(page.toString().contains("<a href=\"/xender.apk\">"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String head = get("/xender.apk", body);
		assertTrue(head.contains("Content-Length: 5000\r\n"));
		assertArrayEquals(apkBytes, body.toByteArray());
	}

	@Test
	public void missingApkAnswers404() throws Exception {
		// The file is never created, so the served path names nothing and the APK request must
		// fail.
		start(new File(app.getFilesDir(), "gone.apk").getPath());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		assertTrue(get("/xender.apk", body).startsWith("HTTP/1.1 404 "));
		assertEquals("<h1>Error 404 !</h1>", body.toString());
	}
}
