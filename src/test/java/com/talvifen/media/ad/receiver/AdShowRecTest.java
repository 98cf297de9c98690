/*
 * Checks the ad push cycle and the stores it fills, against the platform the AdPlatform rule runs
 * on 6969 with the local time at noon. Push tests start the cycle with a BootService start command
 * or a screen-off broadcast. They then wait for the notification or drain the queued tasks, and
 * read results from the shadow notification manager, the SharedPreferenceUtil counters and files
 * on external storage. The store test calls the DAOs and the soft list fetch directly, with no
 * service involved.
 */
package com.talvifen.media.ad.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.bean.AdNotificationInfo;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.dao.SharedPreferenceUtil;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.ui.SoftWallDetailActivity;
import com.talvifen.media.ad.util.PicDownloadUtil;
import com.talvifen.media.ad.util.PushMessageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdShowRecTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();
	private Application app;
	private ShadowNotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** J30: the app starts BootService; its start runs the push cycle (settings, ad list, soft list) into a notification. */
	@Test
	public void appStartPushesAnAdNotification() throws Exception {
		// Flags 0 and start id 1. The cycle runs in background tasks, so the test waits for the
		// notification instead of checking at once.
		ad.boot.startCommand(0, 1);
		AdPlatform.waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Soft One", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Notes made easy", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ad's icon is stored under google/PIC on external storage, at its full length.
		assertEquals(114, new File(Environment.getExternalStorageDirectory(), "google/PIC/one.png").length());
		assertEquals(5, SharedPreferenceUtil.getMaxCount(app)); // the settings the platform keeps for SID "gfive"
		// The one push made so far counts against the maximum of 5.
		assertEquals(1, SharedPreferenceUtil.getCurrentCount(app));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent(); // tapping it opens the soft's detail screen
		assertEquals(SoftWallDetailActivity.class.getName(), tap.getComponent().getClassName());
		// The tap carries the ad's id and its data collect id.
		assertEquals("101", tap.getStringExtra("ADVERTISEMENT_ID"));
		assertEquals("201", tap.getStringExtra("data_collect_id"));
	}

	/** Screen-off at night (00:00-07:59) fetches the settings but pushes nothing. */
	@Test
	public void nothingIsPushedAtNight() throws Exception {
		// before() set the clock to noon; moving it to 03:00 puts the screen-off handling inside
		// the quiet hours.
		AdPlatform.setLocalHour(3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Draining is enough here, because no notification is expected to appear.
		AdPlatform.drainTasks();
		assertEquals(5, SharedPreferenceUtil.getMaxCount(app));
		assertEquals(0, nm.size());
	}

	/** The push cycle's icon download stores and records an icon sent without a Content-Length. */
	@Test
	public void storesAnIconSentWithoutLength() throws Exception {
		com.sun.net.httpserver.HttpServer icons = AdPlatform.lengthless(6970, new byte[500]);
		try {
			// The server stops as soon as download returns, so the file must be complete by then.
			new PicDownloadUtil().download(new FileDownload("http://p.example:6970/four.png", "/four.png"));
		} finally {
			icons.stop(0);
		}
		File stored = new File(Environment.getExternalStorageDirectory(), "google/PIC/four.png");
		assertEquals(500, stored.length());
		// PicDownDao maps the icon's URL to the stored file's path.
		assertEquals(stored.getPath(), PicDownDao.getPicByUrl(app, "http://p.example:6970/four.png"));
	}

	/**
	 * The ad store reads back what it was given: each new ad of a batch, its gone flag, each soft
	 * whose URL matches, and each soft of a fetched list that starts with stored ones.
	 */
	@Test
	public void storedAdsReadBack() throws Exception {
		NotificationInfoDao.insertSoft(app, gone("201"));
		// The batch repeats 201, and reading back two rows shows it is not stored twice.
		NotificationInfoDao.insertSoft(app, Arrays.asList(gone("201"), gone("202")));
		List<NotificationInfo> stored = NotificationInfoDao.getAllSortInfos(app);
		assertEquals(2, stored.size());
		assertTrue(stored.get(0).isGone() && stored.get(1).isGone());
		assertTrue(NotificationInfoDao.getSortInfoByAdvId(app, "202").get(0).isGone());

		for (String id : new String[] { "101", "102" }) {
			AllSoftInfo soft = new AllSoftInfo();
			soft.setSoftId(id);
			soft.setSoftLengh("1.2");
			soft.setUrl("http://p.example:6969/files/" + id + ".apk");
			AllSoftDao.insertSoft(app, soft);
		}
		// "p.example" is only part of each URL, yet both softs come back, in insertion order.
		List<AllSoftInfo> found = AllSoftDao.getAllSortInfosByURL(app, "p.example");
		assertEquals(2, found.size());
		assertEquals("101", found.get(0).getSoftId());
		assertEquals("http://p.example:6969/files/101.apk", found.get(0).getUrl());
		// Fetches the soft list from the platform on 6969 and stores it.
		PushMessageUtil.getSoftListJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=softslist", app);
		assertEquals(3, AllSoftDao.getAllSortInfos(app).size()); // the list's 103 joins the stored 101 and 102
	}

	private static NotificationInfo gone(String advId) {
		AdNotificationInfo info = new AdNotificationInfo();
		info.setAdvId(advId);
		// adId is advId with its first character replaced by "1": "201" gives "101" and "202"
		// gives "102".
		info.setAdId("1" + advId.substring(1));
		info.setGone(true);
		return info;
	}
}
