/*
 * Fills every source the statistics screen reads, then compares its labels with values computed
 * here with the same Formatter. The sources are the message table through MessageDao, the media
 * store through PhoneMediaStore, an installed package with a sized APK, and the StatFs counts of
 * the data and external directories. open() polls, because the screen's counts arrive only after
 * the main looper runs. The second test checks that an emulated card's blocks are counted once.
 */
package com.example.xender.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xender.bean.Messages;
import com.example.xender.db.MessageDao;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: the statistics screen sums the finished transfers of the message table by direction and
 * splits the used storage into apps, photos, music, videos and the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficStatActivityTest {

	@Test
	public void statisticsShowTransferTotalsAndStorageByKind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MessageDao history = new MessageDao(app);
		// transfer(sent, done, size): status 1 counts as sent and 0 as received, and msgStatus 1
		// marks a finished transfer.
		history.insert(transfer(1, 1, 3000));
		history.insert(transfer(0, 1, 5000));
		history.insert(transfer(1, 0, 700)); // failed: not counted
		// The store is installed before the inserts, so the per-kind queries below filter these
		// three rows by MIME type.
		PhoneMediaStore.install();
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg", 2000000);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", "audio/mpeg", 1000000);
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "c.mp4", "video/mp4", 4000000);
		PackageInfo game = new PackageInfo();
		game.packageName = "org.example.game";
		game.applicationInfo = new android.content.pm.ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.sourceDir = new File(app.getCacheDir(), "game.apk").getPath();
		try (RandomAccessFile apk = new RandomAccessFile(game.applicationInfo.sourceDir, "rw")) {
			// setLength gives the APK a size of 3,000,000 bytes without writing its content, since
			// the app total is taken from file lengths.
			apk.setLength(3000000);
		}
		shadowOf(app.getPackageManager()).installPackage(game);
		// 4096-byte blocks: 5000 used inside, 2500 used on the card.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 5000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 7500, 7500);

		TrafficStatActivity stats = open();
		assertEquals("Sent: " + size(3000), text(stats, R.id.buding_tv_send_size));
		assertEquals("Received: " + size(5000), text(stats, R.id.buding_tv_receive_size));
		// The receive bar's weight is received over sent: 5000 / 3000 ≈ 1.667.
		assertEquals(5000f / 3000f, ((LinearLayout.LayoutParams) stats.findViewById(R.id.buding_stas_receive).getLayoutParams()).weight, 0.001f);
		assertEquals("Photos: " + size(2000000), text(stats, R.id.buding_tv_photo_size));
		assertEquals("Music: " + size(1000000), text(stats, R.id.buding_tv_music_size));
		assertEquals("Videos: " + size(4000000), text(stats, R.id.buding_tv_vedio_size));
		// Installed packages: the game and this app itself.
		long apps = 3000000 + new File(app.getApplicationInfo().sourceDir).length();
		assertEquals("Apps: " + size(apps), text(stats, R.id.buding_tv_app_size));
		// Used blocks inside (5000) and on the card (2500) make 7500 × 4096 = 30,720,000 bytes.
		// Apps and the 7,000,000 media bytes come off that to give Other.
		assertEquals("Other: " + size(7500L * 4096 - apps - 7000000), text(stats, R.id.buding_tv_other_size));
	}

	/** A card emulated on the data partition shares its blocks: they are counted once. */
	@Test
	public void anEmulatedCardIsNotCountedTwice() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 5000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The emulated card reports the same counts as the data directory and is counted once. So
		// Other below is 5000 × 4096 = 20,480,000 bytes minus the app size, with no media to take
		// off.
		ShadowEnvironment.setIsExternalStorageEmulated(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		TrafficStatActivity stats = open();
		long apps = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir).length();
		assertEquals("Other: " + size(5000L * 4096 - apps), text(stats, R.id.buding_tv_other_size));
	}

	/** Opens the screen and waits for its count. */
	private static TrafficStatActivity open() throws Exception {
		TrafficStatActivity stats = Robolectric.buildActivity(TrafficStatActivity.class).setup().get();
		// The sent label ends in " 0M" until the count arrives. This polls up to 100 × 100 ms and
		// idles the looper each time so posted updates run. On a timeout it still returns, and the
		// caller's assertions report it.
		for (int i = 0; i < 100 && text(stats, R.id.buding_tv_send_size).endsWith(" 0M"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return stats;
	}

	private static Messages transfer(int sent, int done, long size) {
		Messages m = new Messages();
		m.setStatus(sent);
		m.setMsgStatus(done);
		m.setSize(size);
		// A name derived from the size keeps the rows apart.
		m.setName("f" + size);
		m.setType("file");
		return m;
	}

	private static void media(Uri table, String name, String mime, long size) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		// The SIZE column supplies the bytes summed for each kind.
		v.put(MediaStore.MediaColumns.SIZE, size);
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
	}

	private static String size(long bytes) {
		// The screen's own formatter is used, so the expected text matches the locale's units.
		return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
	}

	private static String text(TrafficStatActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
