/*
 * Exercises the package download path against local servers that answer with fixed, chunked,
 * redirecting or held-back bodies. Downloads are started either through BootService with the
 * extras a tapped notification carries, or by running DownloadAsyncTask and DownLoadDateSource
 * directly. A finished download shows up as an installer activity recorded by the application,
 * whose data names the saved APK. Progress and results appear in the notifications the shadow
 * manager keeps. A test that needs its own answers starts a second server on 6970 and stops it in
 * a finally block before its checks, so a failure cannot leave the port taken.
 */
package com.talvifen.media.ad.net;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.dao.SoftDownErrDao;
import com.talvifen.media.ad.util.DownLoadDateSource;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.stub.AdServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadAsyncTaskTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	/**
	 * Shadow of the notification manager, read by text(i) and by the size checks.
	 */
	private ShadowNotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts BootService with a download, as a tapped download notification does (the looper is not run). */
	private void download(String url) {
		// Calls onStartCommand on the service object directly, with flags 0 and start id 1,
		// bypassing the controller. The extras ask for soft 102 of ad 202, saved as "Soft Two".
		ad.boot.get().onStartCommand(new Intent(app, BootService.class).putExtra("AUTO_DOWNLOAD_SOFT_STRING", true)
				.putExtra("AUTO_DOWNLOAD_SOFT_URL", url)
				.putExtra("AUTO_DOWNLOAD_SOFT_ADV_ID", "202").putExtra("AUTO_DOWNLOAD_SOFT_SOFTID", "102")
				.putExtra("AUTO_DOWNLOAD_SOFT_NAME", "Soft Two").putExtra("AUTO_DOWNLOAD_SOFT_PACKAGE", "com.demo.two"), 0, 1);
	}

	private String text(int i) {
		// The text line of the i-th posted notification.
		return nm.getAllNotifications().get(i).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * J35: a download shows its progress notification, then an install notification and the
	 * installer; once the package is added, the notification offers to open it. The APK is 3 KB,
	 * so the download reports progress before it ends, and the progress notification must not
	 * come back after the end.
	 */
	@Test
	public void downloadInstallAndOpen() throws Exception {
		// The platform on 6970 gets an empty JSON object as data, and a 3000-byte two.apk in a
		// files folder beside it, the file that the URL path /files/two.apk asks for.
		File data = tmp.newFile("addata.json");
		Files.write(data.toPath(), "{}".getBytes());
		Files.write(new File(tmp.newFolder("files"), "two.apk").toPath(), new byte[3000]);
		com.sun.net.httpserver.HttpServer platform = AdServer.start(6970, data);
		try {
			download("http://p.example:6970/files/two.apk");
			// The progress notification is posted during onStartCommand itself, before any looper
			// run.
			assertEquals("正在下载", text(0));
			// An installer launch marks the end of the download; peeking leaves it recorded for
			// the check below.
			AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			platform.stop(0);
		}
		assertEquals(Uri.fromFile(AdPlatform.apk("Soft Two")), shadowOf(app).getNextStartedActivity().getData());
		// Only one notification remains: the install notification replaced the progress one
		// instead of joining it.
		assertEquals(1, nm.size());
		assertEquals("下载完成，点击安装！", text(0));

		// Installing the package and broadcasting PACKAGE_ADDED stands for the installer
		// finishing. The notification then switches to its open text, and its tap launches the
		// .Main activity that install() registered.
		AdPlatform.install("com.demo.two");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.two")));
		AdPlatform.waitFor(() -> "点击打开".equals(text(0)));
		Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.demo.two.Main", open.getComponent().getClassName());
	}

	/** An APK the platform does not have ends in a toast and a row for a later retry. */
	@Test
	public void failedDownloadIsToldAndKept() throws Exception {
		// The platform on 6969 has no gone.apk, so the request fails.
		download("http://p.example:6969/files/gone.apk");
		AdPlatform.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Soft Two下载失败，下次WIFI环境下自动下载!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, nm.size());
		assertEquals(1, SoftDownErrDao.getAllSoft(app).size());
		// File.length() is also 0 for a missing file, so this holds whether the file was never
		// made or was left empty.
		assertFalse(AdPlatform.apk("Soft Two").length() > 0);
	}

	/** A package sent without a Content-Length is downloaded whole; the body of a redirect is no package. */
	@Test
	public void lengthlessPackageIsKeptARedirectIsNot() throws Exception {
		// /moved answers 302 with a Location header and a five-byte body; every other path answers
		// 200 with 3000 zero bytes, chunked.
		com.sun.net.httpserver.HttpServer platform = AdPlatform.serve(6970, ex -> {
			boolean moved = ex.getRequestURI().getPath().equals("/moved");
			if (moved) ex.getResponseHeaders().add("Location", "http://p.example:6970/two.apk");
			ex.sendResponseHeaders(moved ? 302 : 200, moved ? 5 : 0); // 0: chunked
			try (OutputStream out = ex.getResponseBody()) {
				out.write(moved ? "Moved".getBytes() : new byte[3000]);
			}
		});
		try {
			download("http://p.example:6970/moved");
			// Waits for the redirect's download task; afterwards no installer has been started.
			AdPlatform.drainTasks();
			assertNull(shadowOf(app).peekNextStartedActivity());
			// The second download receives the chunked body, and all 3000 bytes must reach the
			// file.
			download("http://p.example:6970/two.apk");
			AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			platform.stop(0);
		}
		assertEquals(3000, AdPlatform.apk("Soft Two").length());
	}

	/** Cancelling one of two downloads stops that one only, and its part is not installed. */
	@Test
	public void cancelStopsOnlyItsDownload() throws Exception {
		// Holds the /one.apk response after its first 1000 bytes until the test opens the gate.
		CountDownLatch gate = new CountDownLatch(1);
		com.sun.net.httpserver.HttpServer platform = AdPlatform.serve(6970, ex -> {
			// Declares 3000 bytes, sends 1000 and flushes, so the client has partial data.
			// /two.apk then sends the other 2000 at once, and /one.apk only after the gate opens.
			ex.sendResponseHeaders(200, 3000);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[1000]);
				out.flush();
				if (ex.getRequestURI().getPath().equals("/one.apk")) gate.await();
				out.write(new byte[2000]);
			} catch (InterruptedException e) {
				// A handler may throw only IOException, so an interrupt while held is wrapped in
				// one.
				throw new IOException(e);
			}
		});
		try {
			DownloadAsyncTask one = new DownloadAsyncTask(
					new FileDownload("101", "201", "http://p.example:6970/one.apk", "Soft One", "com.demo.one"));
			DownloadAsyncTask two = new DownloadAsyncTask(
					new FileDownload("102", "202", "http://p.example:6970/two.apk", "Soft Two", "com.demo.two"));
			one.execute("");
			two.execute("");
			// Bytes of Soft One on disk show its download is under way before it is cancelled.
			AdPlatform.waitFor(() -> AdPlatform.apk("Soft One").length() > 0);
			one.cancel();
			// Opening the gate lets the held response finish, so its handler thread can end.
			gate.countDown();
			AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			platform.stop(0);
		}
		assertEquals(Uri.fromFile(AdPlatform.apk("Soft Two")), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(3000, AdPlatform.apk("Soft Two").length());
		// Once the remaining serial tasks have run there is still no second installer launch, so
		// the cancelled part is never handed to the installer.
		AdPlatform.drainTasks();
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** DownLoadDateSource saves a package where the installer can read it, also from a link whose name has no dot. */
	@Test
	public void dataSourceInstallsFromALinkWithoutDot() throws Exception {
		com.sun.net.httpserver.HttpServer platform = AdPlatform.lengthless(6970, new byte[3000]);
		try {
			// The last path segment, two, has no dot, and the body arrives chunked with 3000
			// bytes.
			DownLoadDateSource.getInstance().getDataSource(app, "http://p.example:6970/files/two");
			AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			platform.stop(0);
		}
		File apk = new File(shadowOf(app).getNextStartedActivity().getData().getPath());
		// The saved file sits in the same google/APK folder that AdPlatform.apk names, on external
		// storage.
		assertEquals(AdPlatform.apk("Soft Two").getParentFile(), apk.getParentFile());
		assertEquals(3000, apk.length());
	}
}
