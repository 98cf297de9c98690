/*
 * Resolves a MAIN/LAUNCHER intent for the app's own package, then loops: it builds the activity,
 * waits up to 5 s for the next start, saves a screenshot and carries on with the started intent.
 * The loop ends after 12 screens or when nothing new starts in time. waitForNext and screenshot
 * are static so the other start tests can share them.
 */
package com.example.xender;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app, run by the README's start command (mvn test -Dtest=StartApp):
 * Robolectric creates the manifest's application, this starts the launcher activity the way Android
 * does, lets the main looper and the app's own timers run, follows each activity the app starts and
 * saves a screenshot of each screen to target/screens/NN-Activity.png. It presses nothing. RealTabHost
 * lets the main screen's real TabHost draw its tab bar and start the tab activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.Host.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class,
		RealTabHost.NoSdkSandbox.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("StartApp: application " + app.getClass().getName() + " started");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first match; with no launcher activity in the manifest, get(0) throws and the
		// run fails.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Makes the intent explicit, since the loop reads the class name from getComponent().
		launch.setClassName(app, launcher.activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		int n = 1;
		Intent next = launch;
		// n counts screens from 1; the loop stops after the twelfth or when waitForNext returns
		// null.
		while (next != null && n <= 12) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity from create through resume and makes it visible, so it
			// can be drawn.
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			// Because the wait comes first, the screenshot shows the screen after its own timers
			// and posted work have run.
			next = waitForNext(app, 5000);
			// For example, a third screen of class MainActivity is saved as 03-MainActivity.png;
			// the counter keeps names unique when the same class comes back.
			File png = new File(dir, String.format("%02d-%s.png", n++, cls.getSimpleName()));
			screenshot(activity, png);
			System.out.println("StartApp: " + cls.getName() + " shown, screenshot " + png);
		}
	}

	/** Runs the main looper and waits for the app's own timers until it starts an activity, or the time is up. */
	static Intent waitForNext(Application app, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Each round drains the main looper and then takes the oldest recorded start, then sleeps
		// 100 ms before trying again.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			// Starts without a component, such as implicit intents, are consumed and skipped,
			// since the caller needs a class to build.
			if (started != null && started.getComponent() != null) {
				return started;
			}
			Thread.sleep(100);
		}
		return null;
	}

	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Falls back to 480 × 800 when the decor view has not been measured, so createBitmap never
		// gets a zero size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
