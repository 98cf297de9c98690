/*
 * Drives the QR scanner under Robolectric from surface to result dialog. Each test starts
 * CaptureActivity and raises its preview surface by hand. It then paints a QR code into an NV21
 * frame and pushes that frame through the shadow camera's preview callback. Finally it works the
 * dialog that appears. startScanner must run before scan, because scan sends its frame to the
 * Camera held in CameraManager's camera field. The fields are shared between calls: controller
 * lets the teardown end the activity, and last lets each later scan wait for a fresh dialog.
 */
package com.example.xender.zxing;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Contacts;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: the empty search box opens the scanner; Robolectric's camera is fed NV21 frames holding a QR
 * code, and the result dialog of the code's type shows and its buttons act.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final int W = 640, H = 480; // ShadowCamera's preview size

	/**
	 * The Robolectric application, used to grant permissions, read the activities it recorded as
	 * started and reach the clipboard.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<CaptureActivity> controller;
	/**
	 * The dialog the previous scan returned, or null before the first scan; scan waits until the
	 * latest dialog differs from it, so several scans in one test each get their own dialog.
	 */
	private AlertDialog last;

	/**
	 * Runs before each test, so the camera permission is already granted when the scanner activity
	 * is set up.
	 */
	@Before
	public void grantCamera() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void closeCamera() {
		// Tests that never started a scanner leave controller null and skip the teardown.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the scanner with the intent given and lets its preview surface appear. */
	private void startScanner(Intent intent) {
		// setup() runs create, start and resume and makes the activity visible, but it never
		// creates the SurfaceView's surface.
		controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		SurfaceView preview = (SurfaceView) controller.get().findViewById(MyApplication.resourceExchange.getid("buding_capture_preview"));
		// Robolectric's fake holder only records callbacks, so calling surfaceCreated on each one
		// is what tells the activity its preview surface exists.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** Shows the camera a frame holding contents as a QR code; returns the result dialog. */
	private AlertDialog scan(String contents) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 400, 400);
		// An NV21 frame is a full-size luminance plane followed by a half-size interleaved chroma
		// plane: 640 × 480 = 307200 luminance bytes plus 153600 chroma bytes, 460800 in all.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// 128 is neutral chroma, so the chroma bytes left at it give a grey-scale image; the loop
		// below rewrites only the luminance plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Centres the code: x offset (640 − 400) / 2 = 120 and y offset (480 − 400) / 2 =
				// 40, so the code covers columns 120 to 519 and rows 40 to 439; frame pixel (120,
				// 40) reads module (0, 0).
				int cx = x - (W - 400) / 2, cy = y - (H - 400) / 2;
				boolean black = cx >= 0 && cy >= 0 && cx < 400 && cy < 400 && code.get(cx, cy);
				// A set module becomes luminance 0 and every other pixel 255, which leaves a white
				// border around the code.
				nv21[y * W + x] = (byte) (black ? 0 : 255);
			}
		}
		// CameraManager keeps its Camera in a private field, so reflection fetches the object
		// whose shadow can deliver a preview frame.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		shadowOf(camera).invokePreviewCallback(nv21);
		// Polls for up to 10 seconds for a dialog other than the previous one, idling the main
		// looper so posted results run and sleeping 20 ms between rounds for work on other
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowAlertDialog.getLatestAlertDialog() == last && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		last = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(last);
		return last;
	}

	/**
	 * Clicks the button and then runs what the click posted to the main looper. Returns the next
	 * activity intent the application recorded, or null when the click started none.
	 */
	private Intent press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeSearchScansUrlAndOpensIt() throws Exception {
		// Gives StatFs fixed figures for the data directory and external storage before the home
		// screens are set up: 1000 blocks, 500 free and 500 available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		Robolectric.buildActivity(MainActivity.class).setup();
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		// Drops activities recorded during setup so the next one recorded is the one the search
		// button starts.
		shadowOf(app).clearNextStartedActivities();
		home.findViewById(MyApplication.resourceExchange.getid("buding_title_search_btn")).performClick();
		Intent scanner = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());

		// The scanner is started with exactly the intent the home screen built.
		startScanner(scanner);
		AlertDialog dialog = scan("http://app.example/xender");
		assertEquals("http://app.example/xender", shadowOf(dialog).getMessage().toString());
		// On a URL dialog the negative button opens the link with ACTION_VIEW.
		Intent open = press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app.example/xender", open.getDataString());
	}

	/** Phone, SMS, e-mail, contact and calendar codes: the second button hands the code to the app for it. */
	@Test
	public void actionCodesStartTheirApps() throws Exception {
		// An empty intent starts the scanner directly; all five scans below share this one
		// activity.
		startScanner(new Intent());
		Intent dial = press(scan("tel:13800138000"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());

		// The text after the number's colon goes into the sms_body extra, and the data URI keeps
		// only smsto: and the number.
		Intent sms = press(scan("smsto:13800138000:hello"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("smsto:13800138000", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));

		// The subject query moves into EXTRA_SUBJECT and is dropped from the data URI.
		Intent mail = press(scan("mailto:bob@app.example?subject=Hi"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("mailto:bob@app.example", mail.getDataString());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// A MECARD becomes an insert into the Contacts.People table, with the name and phone
		// carried as extras.
		Intent contact = press(scan("MECARD:N:Bob;TEL:13800138000;EMAIL:bob@app.example;;"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals(Contacts.People.CONTENT_URI, contact.getData());
		assertEquals("Bob", contact.getStringExtra(Contacts.PeopleColumns.NAME));
		assertEquals("13800138000", contact.getStringExtra(Contacts.Intents.Insert.PHONE));

		// A VEVENT targets the calendar events URI and carries SUMMARY as the event title.
		Intent event = press(scan("BEGIN:VEVENT\r\nSUMMARY:Party\r\nDTSTART:20270101T100000Z\r\nEND:VEVENT\r\n"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
		assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
	}

	/** Copy puts the shown text on the clipboard; codes with no action (here Wi-Fi) only close; a missing app gives a toast. */
	@Test
	public void copyCancelAndNoApp() throws Exception {
		startScanner(new Intent());
		AlertDialog text = scan("hello xender");
		// Copy starts no activity, so press returns null; the text goes to the clipboard and a
		// toast confirms it.
		assertNull(press(text, AlertDialog.BUTTON_POSITIVE));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello xender", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("文本已复制到剪切板", ShadowToast.getTextOfLatestToast());

		AlertDialog wifi = scan("WIFI:S:GFIVE;T:WPA;P:secret;;");
		// For a Wi-Fi code the negative button carries the cancel label instead of an action.
		assertEquals("取消", wifi.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertNull(press(wifi, AlertDialog.BUTTON_NEGATIVE));
		assertFalse(wifi.isShowing());

		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves. Opening the link therefore records nothing, and the scanner's
		// toast is checked instead.
		shadowOf(app).checkActivities(true);
		assertNull(press(scan("http://app.example/none"), AlertDialog.BUTTON_NEGATIVE));
		assertEquals("格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
