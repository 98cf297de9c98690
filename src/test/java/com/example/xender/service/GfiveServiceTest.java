package com.example.xender.service;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.example.xender.activity.MainActivity;
import com.example.xender.stub.AppServer;
import com.example.xender.utils.SystemUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the app's start reports the device once to the app's server (the stand-in on app.example:80). */
@RunWith(RobolectricTestRunner.class)
public class GfiveServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private ServiceController<GfiveService> service;

	@After
	public void stop() {
		// run sets service back to null after a clean destroy, so only a service left by a failed
		// wait is destroyed here.
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the service as Android does: create, start, and destroy once the IntentService stops itself. */
	private void run(Intent intent) throws Exception {
		service = Robolectric.buildService(GfiveService.class, intent).create().startCommand(0, 1);
		// 200 checks 50 ms apart give about ten seconds; the main looper is run in between so the
		// service's posted work can proceed.
		for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("stopped itself", shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		service = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appStartReportsTheDeviceOnceAndCountsTheAnswer() throws Exception {
		File dir = tmp.newFolder();
		server = new AppServer("127.0.0.1", 80, dir);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started;
		// Discards other started services until GfiveService's start comes up; once the queue is
		// empty getNextStartedService gives null and the loop ends with a NullPointerException.
		while (!GfiveService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		run(started);

		// One successful report raises the counter from 0 to 1.
		assertEquals(1, SystemUtil.getPhonenCounts(app));
		List<String> forms = Files.readAllLines(new File(dir, "deviceInfo.txt").toPath());
		// A single line in deviceInfo.txt means the device was reported once.
		assertEquals(1, forms.size());
		// Wrapping the form in "&" makes each check match a whole field, so "&cid=1001&" cannot
		// match a "cid=10010" field.
		String form = "&" + URLDecoder.decode(forms.get(0), "UTF-8") + "&";
		assertTrue(form, form.contains("&request=deviceInfo&"));
		assertTrue(form, form.contains("&cid=1001&"));
		assertTrue(form, form.contains("&model=" + Build.MODEL + "&"));
		assertTrue(form, form.contains("&operators=no_operators&"));
	}

	@Test
	public void noServerStopsTheServiceWithoutCounting() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		run(new Intent(app, GfiveService.class));
		assertEquals(0, SystemUtil.getPhonenCounts(app));
	}
}
