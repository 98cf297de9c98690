/*
 * Robolectric tests for the usage and exception reports. The first test makes behaviour rows
 * through a pushed ad and its detail screen, then calls DataCollect.send. It checks that exactly
 * one new userInfo_m_ file holds those rows and the project fields, and that DatabaseAdapater
 * queues that file for upload. The second test clears the exception store and saves one time-out
 * and nine other exceptions. It checks that the tenth stored exception turns the stored rows into
 * an exception_m_ file in the data folder and empties the table.
 */
package com.talvifen.media.users.analysis;

import android.app.Application;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.ui.SoftWallDetailActivity;
import com.talvifen.media.manager.integrate.runninginfo.ExceptionManager;
import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.Report;
import com.talvifen.media.manager.integrate.runninginfo.tool.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();
	/**
	 * Set in setUp from Robolectric's application; every test reads its folders from it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * dir must exist and be readable, since listFiles returns null otherwise; sorting by path
	 * gives the same order on every call, and callers take the last entry as the new report.
	 */
	private File[] files(File dir, String prefix) {
		File[] found = dir.listFiles((d, name) -> name.startsWith(prefix));
		Arrays.sort(found);
		return found;
	}

	/**
	 * J36: the push and the detail screen it opens are stored as behaviour rows; the next report
	 * drains them into a device-info report file queued for upload.
	 */
	@Test
	public void behaviourGoesIntoTheDeviceReport() throws Exception {
		ad.boot.startCommand(0, 1);
		Robolectric.buildActivity(SoftWallDetailActivity.class, AdPlatform.pushedAdTap()).setup();
		// Counting before the send keeps the check valid even if earlier work already left report
		// files.
		int before = files(app.getFilesDir(), "userInfo_m_").length;

		DataCollect.send(app, true);
		File[] reports = files(app.getFilesDir(), "userInfo_m_");
		assertEquals(before + 1, reports.length);
		String report = new String(Files.readAllBytes(reports[reports.length - 1].toPath()), "UTF-8");
		// The report text is passed as the failure message, so a failed match shows what was
		// written.
		assertTrue(report, report.contains("\"sid\":\"gfive\"") && report.contains("\"cpid\":\"xender\""));
		assertTrue(report, report.contains(";op_push,info_data_notification|201,")
				&& report.contains(";op_view_soft,info_data_notification|201,"));
		List<Report> queued = new DatabaseAdapater(app).getReportList();
		// The last queued row must point at the very file just written and carry the user-info
		// upload URL.
		assertEquals(reports[reports.length - 1].getPath(), queued.get(queued.size() - 1).getPath());
		assertEquals(Config_analysis.UPLOAD_USERINFO, queued.get(queued.size() - 1).getUrl());

		DataCollect.send(app, false); // nothing new to tell
		assertEquals(reports.length, files(app.getFilesDir(), "userInfo_m_").length);
	}

	/** Exceptions are stored, network time-outs are not, and the tenth makes the report file and empties the store. */
	@Test
	public void exceptionsMakeAReportAtTen() throws Exception {
		// The app's start loads the phone's data on a thread of its own whose crashes reach this
		// store too: let it end, then start from an empty store.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("com.example.xender.utils.ShareFileUtil")) t.join(10000);
		// The exception XML is looked for in the app's data folder, not the files folder used by
		// the device report.
		File data = new File(app.getApplicationInfo().dataDir);
		new DatabaseAdapater(app).deleteException("");
		for (File f : files(data, "exception_m_")) f.delete();
		ExceptionManager store = new ExceptionManager();
		// The time-out is saved first, so the count of nine after the loop shows it was not
		// stored.
		store.saveException(app, DataCollectTest.class, new SocketTimeoutException("time out"));
		for (int i = 0; i < 9; i++)
			store.saveException(app, DataCollectTest.class, new IOException("disk " + i));
		// Nine stored rows and no file yet: nine is still below the count that makes the file.
		assertEquals(9, new DatabaseAdapater(app).getExceptionsByDate(Helper.getCurrentDate()).size());
		assertEquals(0, files(data, "exception_m_").length);

		// This is the eleventh call but only the tenth stored exception, because the time-out was
		// left out.
		store.saveException(app, DataCollectTest.class, new IllegalStateException("ten"));
		File[] xml = files(data, "exception_m_");
		assertEquals(1, xml.length);
		String text = new String(Files.readAllBytes(xml[0].toPath()), "UTF-8");
		// The file must hold both the first and the last stored exception, so all ten went into
		// it.
		assertTrue(text, text.contains("java.io.IOException: disk 0") && text.contains("java.lang.IllegalStateException: ten"));
		// For a date with no rows left, getExceptionsByDate gives null, not an empty list.
		assertEquals(null, new DatabaseAdapater(app).getExceptionsByDate(Helper.getCurrentDate())); // none left
	}
}
