/*
 * Polls around the main looper for the start tests. nextStarted reuses StartApp's wait for the
 * next activity start, and until checks any condition, draining the looper between checks so that
 * work the app posts gets run.
 */
package com.example.xender;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waits shared by the start tests: the app starts screens and writes the history from its own threads. */
public class StartSteps {

	/** The next activity the app starts (from any thread), running the main looper meanwhile; null after millis. */
	public static Intent nextStarted(long millis) throws InterruptedException {
		return StartApp.waitForNext(RuntimeEnvironment.getApplication(), millis);
	}

	/** Runs the main looper until the condition holds or millis pass; returns the last answer. */
	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each idle and may be called many times; an exception
		// from it ends the wait.
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// It is asked once more after the loop, so the result reflects the last idle even when
		// time ran out.
		return condition.call();
	}
}
