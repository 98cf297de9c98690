/*
 * Drives WifiApAdmin against Robolectric's shadow WifiManager and checks the messages it posts to
 * the Handler it was given. setUp gives the admin a main-looper Handler that copies each message
 * into posted. waitFor runs the main looper and polls that list for a what code, giving up after
 * ten seconds. The tests feed scan results and connection info through the shadow, so the admin
 * reads them as a radio would report them. tearDown stops both timers so none keeps posting after
 * a test.
 */
package com.example.xender.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio side of send/receive: Robolectric's WifiManager gives the scan results and the
 * connection that a real radio would.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiApAdminTest {
	/**
	 * Filled by the Handler only, and never emptied during a test, so waitFor also matches
	 * messages that arrived before it was called.
	 */
	private final List<Message> posted = new ArrayList<Message>();
	private WifiManager wifi;
	private WifiApAdmin admin;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		admin = new WifiApAdmin(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles msg once handleMessage returns, which
				// would clear the fields read later.
				posted.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		admin.stopScanTimer();
		admin.stopConnectTimer();
	}

	// Scan: 13 carries the "GFIVE" hotspots with the prefix removed, each once.
	@Test
	public void scanPostsGfiveNamesWithoutPrefix() throws Exception {
		// "GFIVEAnn" appears twice and "Cafe" lacks the prefix, so the expected ["Ann", "Bo"]
		// checks filtering, prefix removal and de-duplication in first-seen order.
		shadowOf(wifi).setScanResults(results("GFIVEAnn", "Cafe", "GFIVEBo", "GFIVEAnn"));
		admin.scanWifi(100);
		Message m = waitFor(13);
		assertEquals(Arrays.asList("Ann", "Bo"), m.obj);
	}

	// Join: 33 while the hotspot is not in the scan results, then 15 and 14 with this phone's
	// address once the radio is on it with an address.
	@Test
	public void joinPostsNotFoundThenConnectedWithOwnIp() throws Exception {
		// No scan results are set yet, so the timer's first ticks can only report not-found; the
		// hotspot and the connection are supplied only after 33 has arrived.
		admin.startConnectTimer("GFIVEAnn");
		waitFor(33);
		shadowOf(wifi).setScanResults(results("GFIVEAnn"));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("GFIVEAnn");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.43.2"));
		shadowOf(wifi).setConnectionInfo(info);
		waitFor(15);
		assertEquals("192.168.43.2", waitFor(14).obj);
	}

	private static List<ScanResult> results(String... ssids) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			list.add(r);
		}
		return list;
	}

	/**
	 * Returns the first matching message in arrival order; idle runs pending main-looper work, and
	 * the 20 ms sleep leaves time for timer threads to post.
	 */
	private Message waitFor(int what) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : posted) {
				if (m.what == what) {
					return m;
				}
			}
			assertTrue("no message " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
