package com.talvifen.media.ad.net;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.dao.SoftDownErrDao;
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
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadAsyncTaskTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ShadowNotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts BootService with a download, as a tapped download notification does (the looper is not run). */
	private void download(String url) {
		ad.boot.get().onStartCommand(new Intent(app, BootService.class).putExtra("AUTO_DOWNLOAD_SOFT_STRING", true)
				.putExtra("AUTO_DOWNLOAD_SOFT_URL", url)
				.putExtra("AUTO_DOWNLOAD_SOFT_ADV_ID", "202").putExtra("AUTO_DOWNLOAD_SOFT_SOFTID", "102")
				.putExtra("AUTO_DOWNLOAD_SOFT_NAME", "Soft Two").putExtra("AUTO_DOWNLOAD_SOFT_PACKAGE", "com.demo.two"), 0, 1);
	}

	private String text(int i) {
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
		File data = tmp.newFile("addata.json");
		Files.write(data.toPath(), "{}".getBytes());
		Files.write(new File(tmp.newFolder("files"), "two.apk").toPath(), new byte[3000]);
		com.sun.net.httpserver.HttpServer platform = AdServer.start(6970, data);
		try {
			download("http://p.example:6970/files/two.apk");
			assertEquals("正在下载", text(0));
			AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			platform.stop(0);
		}
		assertEquals(Uri.fromFile(AdPlatform.apk("Soft Two")), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(1, nm.size());
		assertEquals("下载完成，点击安装！", text(0));

		AdPlatform.install("com.demo.two");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.two")));
		AdPlatform.waitFor(() -> "点击打开".equals(text(0)));
		Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.demo.two.Main", open.getComponent().getClassName());
	}

	/** An APK the platform does not have ends in a toast and a row for a later retry. */
	@Test
	public void failedDownloadIsToldAndKept() throws Exception {
		download("http://p.example:6969/files/gone.apk");
		AdPlatform.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Soft Two下载失败，下次WIFI环境下自动下载!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, nm.size());
		assertEquals(1, SoftDownErrDao.getAllSoft(app).size());
		assertFalse(AdPlatform.apk("Soft Two").length() > 0);
	}
}
