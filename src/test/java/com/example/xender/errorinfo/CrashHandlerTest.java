/*
 * Checks that CrashHandler, installed as the default uncaught-exception handler when the
 * application starts, stores an uncaught exception from any thread under today's date. It must
 * then forward the exception exactly once to whatever handler was the default before its init.
 * init is called twice in a row, and the single pass-on shows the second call did not make
 * CrashHandler its own predecessor.
 */
package com.example.xender.errorinfo;

import android.app.Application;

import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.ExceptionEntity;
import com.talvifen.media.manager.integrate.runninginfo.tool.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * J23: an exception no thread catches goes into the exception store (ExceptionManager), then to
 * the handler that was there before the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@After
	public void tearDown() {
		// As after a first start in a fresh process: nothing before the app's handler.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Calling init with no previous default leaves CrashHandler installed with nothing to pass
		// on to, so the next test starts as a fresh process would.
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void uncaughtExceptionIsStoredThenPassedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// MyApplication set it up at start.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				// Only this test's worker: the app's own start may crash a loader thread meanwhile.
				if ("card removed".equals(e.getMessage())) {
					passedOn.add(e);
				}
			}
		});
		// The first init records the test's collecting handler as the one to pass on to, and puts
		// CrashHandler back as the default.
		CrashHandler.getInstance().init(app);
		// A second start of the application must not make the handler pass on to itself.
		CrashHandler.getInstance().init(app);

		Thread worker = new Thread() {
			public void run() {
				throw new IllegalStateException("card removed");
			}
		};
		worker.start();
		// The worker runs its uncaught handler before it terminates, so after join both the
		// pass-on and the stored row are visible.
		worker.join();

		assertEquals(1, passedOn.size());
		List<ExceptionEntity> stored = new ArrayList<ExceptionEntity>();
		// Filtered by message because the store may already hold other exceptions recorded today,
		// for example from the app's own start.
		for (ExceptionEntity e : new DatabaseAdapater(app).getExceptionsByDate(Helper.getCurrentDate())) {
			if ("card removed".equals(e.getMessage())) {
				stored.add(e);
			}
		}
		assertEquals(1, stored.size());
		assertEquals(IllegalStateException.class.getName(), stored.get(0).getType());
		assertEquals("card removed", stored.get(0).getMessage());
	}
}
