/*
 * Wraps each test in a fixed ad environment through JUnit's ExternalResource hooks. before()
 * starts the platform server from addata.json and saves the default time zone before moving the
 * clock. It also clears static state that PhoneUtil and AppInstallListener keep across tests, and
 * creates BootService from the service intent the application recorded. after() first drains
 * queued AsyncTasks while the server still answers, then destroys the service, stops the server
 * and restores the saved zone. That cleanup runs in a finally block, so a drain that times out
 * still cleans up. The static helpers let tests wait on background work by running the main
 * looper, add launchable packages, start extra local servers with custom answers and search view
 * trees for text.
 */
package com.talvifen.media;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvifen.stub.AdServer;
import com.talvifen.media.manager.integrate.send.BootService;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the ad component: the stand-in ad platform (stubs/) on 127.0.0.1:6969, a phone
 * whose SD card is mounted and whose local time is noon, and BootService running as the app starts
 * it: a test's @Rule, which undoes all of it after the test.
 */
public class AdPlatform extends ExternalResource {
	private HttpServer server;
	/**
	 * The default time zone from before setLocalHour moved it, put back in after().
	 */
	private TimeZone zone;
	/**
	 * Created but not started; tests call startCommand or onStartCommand themselves when they need
	 * the push cycle or a download.
	 */
	public ServiceController<BootService> boot;

	@Override
	protected void before() throws Exception {
		server = AdServer.start(6969, new File("stubs/com/talvifen/stub/addata.json"));
		zone = TimeZone.getDefault();
		setLocalHour(12);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// exterPath is a private static field, so it is reached by reflection, and set is given a
		// null instance.
		Field path = Class.forName("com.talvifen.media.ad.util.PhoneUtil").getDeclaredField("exterPath");
		path.setAccessible(true);
		path.set(null, null); // the SD card of this test's phone, not an earlier one's
		Application app = RuntimeEnvironment.getApplication();
		// A static list kept by AppInstallListener, emptied so entries from an earlier test do not
		// carry over.
		com.talvifen.media.ad.receiver.AppInstallListener.installNotification.clear();
		// Builds BootService from the service intent the application recorded at start-up; only
		// create() runs, so no start command has run yet.
		boot = org.robolectric.Robolectric.buildService(BootService.class, shadowOf(app).getNextStartedService()).create();
	}

	@Override
	protected void after() {
		try {
			drainTasks(); // the screens' own fetches end before the platform goes away
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			if (boot != null) boot.destroy();
			// A delay of 0 closes the server at once without waiting for exchanges in progress.
			server.stop(0);
			TimeZone.setDefault(zone);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of idling plus a 25 ms sleep, about 5 seconds, ending as soon as the
		// condition holds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A final idle runs work posted during the last round before the condition is checked once
		// more; a false result fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Moves the phone into a time zone where it is now hour:xx. */
	public static void setLocalHour(int hour) {
		// Offset = (hour − UTC hour + 36) mod 24 − 12, always in −12..+11. The +36 keeps the sum
		// positive, since hour − UTC hour is at least −23. For hour 12 at 03:00 UTC: 45 % 24 − 12
		// = 9, so UTC+9 reads 12:xx. For hour 3 at 20:00 UTC: 19 − 12 = 7, and 20 + 7 = 27, which
		// is 03:xx.
		int offset = (hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
	}

	/** Waits until the AsyncTasks queued so far have run. */
	public static void drainTasks() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// Idling first lets main-looper messages that queue tasks do so before the marker is
		// added.
		shadowOf(Looper.getMainLooper()).idle();
		// The serial executor runs in order, so the marker runs only after every task already
		// queued there; tasks on other executors are not covered.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	/** Installs a package with a launcher activity, as the package installer would. */
	public static void install(String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// sourceDir and publicSourceDir both point at "/" + pkg + ".apk".
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/" + pkg + ".apk";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// The launcher activity is always pkg + ".Main", so a launch intent for the package names
		// that class.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		// MAIN plus LAUNCHER is the filter that a launch-intent lookup matches.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** Starts a server on 127.0.0.1:port that hands every request to the handler. */
	public static HttpServer serve(int port, HttpHandler handler) throws IOException {
		// A backlog of 0 lets the system choose its default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The root context matches every request path.
		s.createContext("/", handler);
		s.start();
		return s;
	}

	/** Starts a server on 127.0.0.1:port that answers every request with the body and no Content-Length. */
	public static HttpServer lengthless(int port, byte[] body) throws IOException {
		return serve(port, ex -> {
			ex.sendResponseHeaders(200, 0); // 0: chunked
			// Closing the body stream ends the chunked response.
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/**
	 * The file a download lands in, named by the soft's name rather than the URL: "Soft Two" gives
	 * google/APK/Soft Two.apk on external storage.
	 */
	public static File apk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "google/APK/" + name + ".apk");
	}

	/** Waits for the push cycle's notification and returns the intent that tapping it sends. */
	public static Intent pushedAdTap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits for exactly one posted notification; the saved intent of its content intent is
		// what a tap would send.
		AdPlatform.waitFor(() -> nm.size() == 1);
		return shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/**
	 * Depth-first, with each parent before its children; matches are appended to found in that
	 * order, and the same list is returned.
	 */
	public static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/**
	 * True when any TextView under root shows exactly this text, as a whole-string, case-sensitive
	 * match.
	 */
	public static boolean shows(View root, String text) {
		for (TextView t : find(root, TextView.class, new ArrayList<TextView>()))
			if (text.equals(t.getText().toString())) return true;
		return false;
	}

}
