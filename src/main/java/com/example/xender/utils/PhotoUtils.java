/*
 * Builds the intents for picking, shooting and cropping the avatar picture, and keeps PATH as the
 * shared folder for them. Each method only starts an activity, and the outcome arrives in the
 * caller's onActivityResult under one of the three request codes.
 */
package com.example.xender.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts the gallery, the camera and the crop screen for the avatar. The request codes match the
 * onActivityResult of SetInformationActivity and OptionsActivity: 0 gallery, 1 camera, 2 crop.
 */
public class PhotoUtils {

	public static final int REQUEST_CODE_SELECT = 0;
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_CROP = 2;

	/** 头像图片目录，以"/"结尾 **/
	public static String PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/xender/photo/";

	/**
	 * Opens the camera, which writes the picture to the returned path.
	 */
	public static String takePicture(Activity activity) {
		// Makes PATH first so the file named below has a folder to go in.
		makeDir();
		// The stamp has fourteen digits down to the second, so two shots taken in the same second
		// get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String path = PATH + "IMG_" + timeStamp + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file rather than returning a
		// small bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		// The caller must keep this path, since the camera result does not carry it back.
		return path;
	}

	/**
	 * Opens the gallery. The result is a media content URI, which the callers resolve through its
	 * DATA column.
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	/**
	 * Crops data to a square JPEG written to output.
	 */
	public static void startActionCrop(Activity activity, Uri data, Uri output) {
		makeDir();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		// The 1:1 aspect together with the 200×200 output gives a square avatar of that size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The cropped image goes to output rather than into the result extras.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private static void makeDir() {
		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
