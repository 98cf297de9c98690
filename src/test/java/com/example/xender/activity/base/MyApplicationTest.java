/*
 * Replays a process start by calling onCreate again on the Robolectric MyApplication, after
 * seeding the message table or the package manager. The results are not visible right after
 * onCreate returns, so each test polls with StartSteps.until before asserting.
 */
package com.example.xender.activity.base;

import android.content.pm.PackageInfo;

import com.example.xender.bean.AppInfo;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.db.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.example.xender.StartSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1/issue 2: what MyApplication does when the process starts (onCreate again = the next start on the same phone). */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	/**
	 * Every row is a finished-direction entry (status 1) under one fixed folder. Only the name and
	 * msgStatus vary.
	 */
	private static Messages row(String name, int msgStatus) {
		Messages m = new Messages();
		m.setName(name);
		m.setFilePath("/sdcard/xender/file/" + name);
		m.setMsgStatus(msgStatus);
		m.setStatus(1);
		return m;
	}

	private static int statusOf(MessageBiz biz, String name) {
		// Only the first page of 10 rows is searched. A missing name gives -1, which fails both
		// assertions below.
		for (Messages m : biz.findMsgByPage(0, 10)) {
			if (m.getName().equals(name)) {
				return m.getMsgStatus();
			}
		}
		return -1;
	}

	@Test
	public void startTurnsTransfersLeftRunningIntoFailures() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		MessageDao dao = new MessageDao(app);
		// msgStatus 2 is the state the start must turn into 0. The row with 1 must stay as it is.
		dao.insert(row("cut.jpg", 2));
		dao.insert(row("done.jpg", 1));
		app.onCreate();
		final MessageBiz biz = new MessageBiz(app);
		// Polls up to 5000 ms for the cut transfer to read 0.
		assertTrue(until(() -> statusOf(biz, "cut.jpg") == 0, 5000));
		assertEquals(1, statusOf(biz, "done.jpg"));
	}

	/** An installed package whose APK file exists. */
	private static void install(MyApplication app, String name, int flags) throws Exception {
		File apk = new File(app.getFilesDir(), name + ".apk");
		// An empty file lets sourceDir point at an APK that exists.
		new FileOutputStream(apk).close();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.applicationInfo = new android.content.pm.ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.sourceDir = apk.getPath();
		// Passing FLAG_SYSTEM here makes the second package a system app.
		pkg.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	@Test
	public void startLoadsThePhoneDataFromThePlatform() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		install(app, "org.example.notes", 0);
		install(app, "org.example.system", android.content.pm.ApplicationInfo.FLAG_SYSTEM);
		app.onCreate();
		// Waits up to 10000 ms for the loaded flag before reading the app list.
		assertTrue(until(() -> app.getPhoneData().isLocalLoaded(), 10000));
		List<String> apps = new ArrayList<String>();
		for (AppInfo a : app.getPhoneData().getAppList()) {
			apps.add(a.packageName);
		}
		// The user package must be listed and the system one left out. The message shows the names
		// that were found.
		assertTrue(apps.toString(), apps.contains("org.example.notes") && !apps.contains("org.example.system"));
	}
}
