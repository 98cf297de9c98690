/*
 * Shared set-up for the exchange screen tests. Before each test it stops leftover servers, mounts
 * the card, drops ExShareFileUtil's cached instance, installs the fake providers and clears the
 * Constant exchange state. After each test it destroys every screen opened through show, stops the
 * servers and closes the file server socket. Commands the screen receives are copied into heard by
 * the tap listener. heard(prefix) and waitUntil poll while idling the main looper, so posted UI
 * work advances alongside the background threads. send and connect act as the peer over loopback,
 * retrying until the server thread has bound its port.
 */
package com.example.xender.exchange.activity;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhoneData;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.model.CommandReceiveListener;
import com.example.xender.model.ServerManager;
import com.example.xender.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the exchange tests share: a mounted card, the contacts and SMS providers, the other phone's
 * side of the protocol on loopback (command lines to port 17991, a file server on 9993), and the
 * cleanup that leaves no server bound. Both phones' command servers use port 17991 on all
 * addresses, so on one host a phone's commands to its peer at 127.0.0.1 reach its own server:
 * the tests read them there, from a tap on the screen's own listener.
 */
abstract class ExchangeTestBase {
	Application app;
	/**
	 * Synchronized because the tap appends from the receiving thread while heard(prefix) iterates
	 * on the test thread under the list's lock.
	 */
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every controller created through show, so stopServers can pause, stop and destroy each one.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	FileServer fileServer;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Releases any server still bound from an earlier test, so this test's servers can bind
		// 17991 again.
		ServerManager.getInstance().stopAllServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ExShareFileUtil keeps the first storage root it sees; each test has its own.
		Field f = ExShareFileUtil.class.getDeclaredField("shareFileUtil");
		f.setAccessible(true);
		// Clearing the static through reflection lets the next use build an instance for this
		// test's storage root.
		f.set(null, null);
		ShadowMediaScannerConnection.reset();
		PhoneProviders.install();
		// Constant keeps the exchange state in statics, so it is reset here; otherwise one test's
		// types and received data would leak into the next.
		Constant.typeMap.clear();
		Constant.receive_data.clear();
		Constant.isExchangeConnectedAp = false;
	}

	@After
	public void stopServers() throws Exception {
		for (ActivityController<?> c : screens) {
			// The lifecycle is walked in order, pause then stop then destroy, before the servers
			// are stopped.
			c.pause().stop().destroy();
		}
		ServerManager.getInstance().stopAllServer();
		if (fileServer != null) {
			// Closing the socket makes accept throw, which ends the file server thread through its
			// empty catch.
			fileServer.server.close();
		}
	}

	/** Loads the phone's data as the app does at start, and waits for it. */
	PhoneData loadPhone() throws Exception {
		MyApplication.getInstance().loadPhoneData();
		final PhoneData data = MyApplication.getInstance().getPhoneData();
		// The condition is checked on the test thread after each idle of the main looper.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return data.isAllLoaded();
			}
		});
		return data;
	}

	<T extends android.app.Activity> T show(ActivityController<T> c) {
		screens.add(c);
		return c.setup().get();
	}

	/**
	 * Each command is recorded first and then handled by the screen's own listener, so the screen
	 * behaves as it would untapped.
	 */
	CommandReceiveListener tap(final CommandReceiveListener own) {
		return new CommandReceiveListener() {
			@Override
			public void handleReceiveCmd(String cmd) {
				heard.add(cmd);
				own.handleReceiveCmd(cmd);
			}
		};
	}

	/** The first line heard on 17991 that starts with prefix, waiting for it. */
	String heard(final String prefix) throws Exception {
		// A one-element array lets the anonymous Callable hand the matched line back.
		final String[] found = new String[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Iterating a synchronized list needs its own lock; otherwise an add from the
				// receiving thread during the loop could throw ConcurrentModificationException.
				synchronized (heard) {
					for (String s : heard) {
						if (s.startsWith(prefix)) {
							found[0] = s;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Sends one command line to the phone's port 17991, as the peer does, and returns its reply. */
	static String send(String cmd) throws Exception {
		Socket s = connect(17991);
		try {
			s.getOutputStream().write((cmd + "\r\n").getBytes("UTF-8"));
			// Exactly one reply line is read before the socket is closed.
			return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
		} finally {
			s.close();
		}
	}

	/** Connects to the phone's port, waiting for its server thread to bind it. */
	static Socket connect(int port) throws Exception {
		// Up to 102 attempts, each with a 1-second connect timeout and a 50 ms pause between them.
		// Once i passes 100, the last IOException is rethrown.
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				return s;
			} catch (java.io.IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** Runs the main looper until cond holds (at most 20 s). */
	static void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds on the
			// final round still passes. Otherwise the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(30);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int id(String name) {
		return MyApplication.resourceExchange.getid(name);
	}

	static String str(String name, Object... args) {
		return RuntimeEnvironment.getApplication().getString(MyApplication.resourceExchange.getstring(name), args);
	}

	/**
	 * The new phone's file server on 9993: per connection it reads the header line
	 * "type&&name", answers with reply, and keeps the bytes up to the end of the stream.
	 */
	static class FileServer implements Runnable {
		final ServerSocket server;
		final String reply;
		final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

		FileServer(String reply) throws Exception {
			this.reply = reply;
			server = new ServerSocket(9993);
			new Thread(this).start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					int b;
					// The header is read one byte at a time up to the newline, so none of the body
					// is consumed. The trailing \r is removed by trim when the key is stored.
					while ((b = in.read()) != '\n' && b != -1) {
						head.write(b);
					}
					OutputStream out = s.getOutputStream();
					// The reply goes out only after the whole header has arrived; the senders wait
					// for it before writing file bytes.
					out.write((reply + "\r\n").getBytes("UTF-8"));
					out.flush();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// The body ends when the sender closes its side. A reset makes read throw,
					// which leaves the outer loop, ends the thread and stores nothing for that
					// file.
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
					s.close();
					// Keyed by the header line, so a repeated header replaces the earlier bytes.
					files.put(head.toString("UTF-8").trim(), body.toByteArray());
				}
			} catch (Exception closed) {
			}
		}
	}
}
