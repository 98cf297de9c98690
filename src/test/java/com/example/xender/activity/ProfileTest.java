/*
 * Tests the name and avatar flows of SetInformationActivity and OptionsActivity. answer() takes
 * the intent the screen has just started for a result. It checks the action, writes a small JPEG
 * to that intent's EXTRA_OUTPUT path and returns it, so the test can deliver the outside app's
 * result with receiveResult. setUp stores a returning user named "Old" and fixes StatFs counts.
 * Each test then checks the stored userName, userPto and userPic and the last broadcast.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xender.utils.Constant;
import com.gfive.xender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: name and avatar in SetInformationActivity and OptionsActivity. The camera, gallery and crop
 * apps are played by the test: it writes the picture each is asked for and hands back its result.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Application app;
	private SharedPreferences user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every assertion on the saved profile reads this "userInformation" file.
		user = app.getSharedPreferences("userInformation", 0);
		// A stored "Old" name lets the last test show that a blank field keeps it.
		user.edit().putBoolean("isfirstrun", false).putString("userName", "Old").commit();
		// Both the external and the data directory get fixed StatFs counts (1000 total, 400 free,
		// 400 available blocks), so the screens' storage queries get an answer.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
	}

	@Test
	public void personalInfoRowSavesACameraPhotoAndNameThatTheMainScreensShow() throws Exception {
		// The camera request needs the scan answered through call(), so the fake media store is
		// installed before any screen starts.
		PhoneMediaStore.install();
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
		settings.findViewById(R.id.buding_setting_layout_phonename).performClick();
		// The intent is kept so the settings screen can later get its result for this same
		// request.
		Intent toProfile = shadowOf(settings).getNextStartedActivityForResult().intent;
		SetInformationActivity profile = Robolectric.buildActivity(SetInformationActivity.class, toProfile).setup().get();

		profile.findViewById(R.id.set_take_photos).performClick();
		Intent camera = answer(profile, MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera returns RESULT_OK with no data: its picture exists only in the file answer()
		// wrote at EXTRA_OUTPUT.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = answer(profile, "com.android.camera.action.CROP");
		// The crop is asked to work on the exact file the camera wrote.
		assertEquals(Uri.fromFile(new File(output(camera))), crop.getData());
		// The crop's result intent is empty, so the screen must take the cropped picture from the
		// crop request's own output path.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

		((EditText) profile.findViewById(R.id.set_name_blank)).setText("Alice");
		profile.findViewById(R.id.buding_nikename_btn_save).performClick();
		// Save can post work to the main looper, so the looper is idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		assertEquals("Alice", user.getString("userName", null));
		// The stored photo is the crop's output as a file URI string, not the camera's file.
		assertEquals(Uri.fromFile(new File(output(crop))).toString(), user.getString("userPto", null));
		// The home screen hears of it (its name view exists only while connected), the settings tab
		// follows its request code 20.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Constant.ACTION_USERNAME_CHANGED, sent.get(sent.size() - 1).getAction());
		// The settings tab refreshes the name even for a cancelled result, because it goes by the
		// request code and not the result code.
		shadowOf(settings).receiveResult(toProfile, Activity.RESULT_CANCELED, null);
		assertEquals("Alice", text(settings, R.id.buding_setting_tv_phonetype));
	}

	@Test
	public void optionsScreenSavesAGalleryPictureCroppedAndANewName() throws Exception {
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The URI of the inserted row is what the gallery hands back as the pick result.
		Uri inGallery = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();

		options.findViewById(R.id.buding_setting_options_layout_face).performClick();
		// The bottom dialog's "choose" button opens the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.buding_dialog_look).performClick();
		Intent gallery = shadowOf(options).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(options).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(inGallery));
		Intent crop = answer(options, "com.android.camera.action.CROP");
		// The DATA column of the picked row gives the file path the screen should send to the
		// crop.
		Cursor file = app.getContentResolver().query(inGallery, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		file.moveToFirst();
		assertEquals(Uri.fromFile(new File(file.getString(0))), crop.getData());
		file.close();
		shadowOf(options).receiveResult(crop, Activity.RESULT_OK, new Intent());

		options.findViewById(R.id.buding_setting_options_layout_name).performClick();
		((EditText) options.findViewById(R.id.buding_setting_options_et_username)).setText("Bob");
		options.findViewById(R.id.buding_setting_options_btn_save).performClick();
		assertEquals("Bob", user.getString("userName", null));
		assertEquals(Uri.fromFile(new File(output(crop))).toString(), user.getString("userPto", null));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Constant.ACTION_USERNAME_CHANGED, sent.get(sent.size() - 1).getAction());
	}

	/** The camera's picture goes to the crop, which the user cancels: the stored photo stays. */
	@Test
	public void optionsScreenKeepsThePhotoWhenTheCropIsCancelled() throws Exception {
		PhoneMediaStore.install();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.buding_setting_options_layout_face).performClick();
		// This dialog button takes the camera route. The gallery test uses buding_dialog_look
		// instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.buding_dialog_chooes).performClick();
		Intent camera = answer(options, MediaStore.ACTION_IMAGE_CAPTURE);
		shadowOf(options).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(options).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cancelled crop ends the flow, so save stores no photo: neither the crop's nor the
		// camera's uncropped file.
		shadowOf(options).receiveResult(crop, Activity.RESULT_CANCELED, null);
		options.findViewById(R.id.buding_setting_options_btn_save).performClick();
		assertNull(user.getString("userPto", null));
	}

	@Test
	public void presetAvatarReplacesAStoredPhotoAndABlankNameKeepsTheOldOne() {
		// A stored photo path is needed to show the preset avatar clearing it.
		user.edit().putString("userPto", "file:///sdcard/old.jpg").commit();
		SetInformationActivity profile = Robolectric.buildActivity(SetInformationActivity.class).setup().get();
		profile.findViewById(R.id.set_chooes_iv5).performClick();
		profile.findViewById(R.id.buding_nikename_btn_save).performClick();
		assertNull(user.getString("userPto", null));
		// Tapping set_chooes_iv5 stores 3 under userPic and removes userPto.
		assertEquals(3, user.getInt("userPic", 0));
		assertEquals("Old", user.getString("userName", null));
	}

	/** The outside app (camera or crop) the screen just started writes its picture where asked. */
	private static Intent answer(Activity screen, String action) throws Exception {
		// Takes the next started-for-result intent from the queue and fails at once if its action
		// differs.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(action, asked.getAction());
		File out = new File(output(asked));
		// The directory of the output path may not exist yet in the test sandbox.
		out.getParentFile().mkdirs();
		try (FileOutputStream jpeg = new FileOutputStream(out)) {
			// A 40×40 ARGB bitmap written at JPEG quality 90 gives the screens a real image file
			// to read.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		}
		return asked;
	}

	private static String output(Intent asked) {
		// Reads the path of the file URI in EXTRA_OUTPUT. A request without that extra throws a
		// NullPointerException here.
		return ((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
