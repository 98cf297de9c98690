package com.example.xender.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.example.xender.activity.UserOptions;
import com.example.xender.stub.AppServer;
import com.gfive.xender.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the update check asks the app's server (the stand-in on app.example:80), downloads and offers the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private File dir;

	@Before
	public void startServer() throws Exception {
		dir = tmp.newFolder();
		server = new AppServer("127.0.0.1", 80, dir);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The server's newest build; the app under test is versionCode 1. */
	private byte[] serve(int versionCode) throws Exception {
		// The fixed seed gives the same bytes every run. At 300000 bytes, 10 free 4096-byte blocks
		// (40960 bytes) are too few, while 10000 blocks are plenty.
		byte[] apk = new byte[300000];
		new Random(7).nextBytes(apk);
		Files.write(new File(dir, "Xender-1.1.apk").toPath(), apk);
		try (FileWriter w = new FileWriter(new File(dir, "update.properties"))) {
			// The app under test has versionCode 1, so writing 2 here leads to the offer and
			// writing 1 leads to the not-needed alert.
			w.write("versionCode=" + versionCode + "\nversion=1.1\ntitle=Xender 1.1\ninfo=Faster transfers\napk=Xender-1.1.apk\n");
		}
		return apk;
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 300 rounds of 50 ms, about fifteen seconds. It returns silently on timeout, so
		// each caller checks the outcome itself.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void checkForUpdate() throws Exception {
		UserOptions options = Robolectric.buildActivity(UserOptions.class).setup().get();
		options.findViewById(R.id.buding_setting_layout_update).performClick();
		// The check first shows a ProgressDialog (an AlertDialog too), then the answer.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				|| (ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
	}

	private static String notificationText() {
		// Null until the update notification has been posted.
		Notification n = shadowOf(NotificationUtils.notifyManager).getNotification(NotificationUtils.NOTIFICATION_ID_UPDATE);
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	/** Checks, accepts the offered update with this many free 4 KB blocks (the network cut then, if asked), and waits for the notification to end on endText. */
	private String update(int freeBlocks, boolean cut, int endText) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 10000 blocks in total, with freeBlocks both free and available, for whatever path
		// external storage resolves to.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, freeBlocks, freeBlocks);
		checkForUpdate();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog);
		assertEquals("Xender 1.1", ((TextView) dialog.findViewById(R.id.buding_update_dialog_title)).getText().toString());
		dialog.findViewById(R.id.buding_update_dialog_ok).performClick();
		if (cut) {
			// Stopping the server right after the offer is accepted makes the download meet a
			// closed server and end in the error text.
			server.stop();
		}

		String end = RuntimeEnvironment.getApplication().getString(endText);
		AtomicReference<String> progress = new AtomicReference<>();
		// Keeps the last progress text seen, because by the time the loop ends the notification
		// already shows the end text.
		idleUntil(() -> {
			String text = notificationText();
			if (text != null && text.startsWith("Downloading: ")) {
				progress.set(text);
			}
			return end.equals(text);
		});
		assertEquals(end, notificationText());
		return progress.get();
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		byte[] apk = serve(2);
		String progress = update(10000, false, R.string.buding_update_dialog_install);
		assertNotNull("a progress notification", progress);
		File file = new File(Environment.getExternalStorageDirectory(), "Xender/download/Xender-1.1.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The notification posted under id 100 holds the install request as its content intent: a
		// VIEW of the saved file with the package-archive type.
		Intent install = shadowOf(shadowOf(NotificationUtils.notifyManager).getNotification(100).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The space check reads the server's Content-Length: 300000 bytes do not fit in 40960. */
	@Test
	public void tooLittleSpaceIsReportedAndNothingIsSaved() throws Exception {
		serve(2);
		update(10, false, R.string.buding_notification_update_error2);
		// The download folder does not exist afterwards, so the space check fails before any file
		// or folder is made.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Xender/download").exists());
	}

	@Test
	public void aDownloadCutOffIsReportedAsFailed() throws Exception {
		serve(2);
		update(10000, true, R.string.buding_notification_update_error_title);
	}

	@Test
	public void sameVersionShowsNoUpdateNeeded() throws Exception {
		serve(1);
		checkForUpdate();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		// With equal versionCodes the answer is an alert whose title is the not-needed string, not
		// an UpdateDialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buding_setting_update_not_needed),
				shadowOf(alert).getTitle().toString());
	}

	/** Issue 3: UpdateManager hands back the server's answer. */
	@Test
	public void managerParsesTheAnswer() throws Exception {
		serve(2);
		AtomicReference<UpdateInfo> result = new AtomicReference<>();
		// result::set is the callback, and idleUntil waits for the manager to call it.
		UpdateManager.getInstance(RuntimeEnvironment.getApplication()).start(RuntimeEnvironment.getApplication(), result::set);
		idleUntil(() -> result.get() != null);
		assertEquals(1, result.get().getUpdateType());
		assertEquals("1.1", result.get().getVersion());
		// The apk name from update.properties comes back as a full URL on the server's host under
		// its apk path.
		assertEquals("http://app.example/apk/Xender-1.1.apk", result.get().getApks().get(0).url);
	}
}
