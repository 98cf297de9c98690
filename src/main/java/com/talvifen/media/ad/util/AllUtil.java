package com.talvifen.media.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvifen.media.manager.integrate.send.BootService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 屏幕、图片(assets 与本地文件)、网络等公用方法。Pictures that cannot be read come back as null.
 */
public class AllUtil {

	/**
	 * 屏幕密度
	 */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWid(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 从assets中读取图片
	 */
	public static Bitmap getImageFromAssetsFile(String fileName, Context context) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return image;
	}

	/**
	 * 从assets中读取图片，缩放到 宽w 高h
	 */
	public static Bitmap getImageFromAssetsFile(String fileName,
			Context context, int w, int h) {
		return scale(getImageFromAssetsFile(fileName, context), w, h);
	}

	/**
	 * 从assets中读取图片，按宽度w等比缩放
	 */
	public static Bitmap getImageFromAssetsFile(String fileName,
			Context context, int w) {
		return scale(getImageFromAssetsFile(fileName, context), w);
	}

	public static Drawable getDrawableFromAssetsFile(String fileName,
			Context context) {
		return getDrawableFromAssetsFile(fileName, context, false);
	}

	/**
	 * 从本地路径读取图片，缩放到 宽w 高h
	 */
	public static Bitmap getImageFromLocalPath(String path, Context context,
			int w, int h) {
		return scale(getImageFromLocalPath(path), w, h);
	}

	/**
	 * 从本地路径读取图片，按宽度w等比缩放
	 */
	public static Bitmap getImageFromLocalPath(String path, Context context,
			int w) {
		return scale(getImageFromLocalPath(path), w);
	}

	/**
	 * 生成按钮背景选择器：normal、pressed、focused 与 unable(窗口无焦点)四种状态。
	 * 
	 * @param ninePatch
	 *            图片为 .9.png 时为true
	 */
	public static Drawable newSelector(Context context, String normalPath,
			String pressedPath, String focusedPath, String unablePath,
			boolean ninePatch) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = getDrawableFromAssetsFile(normalPath, context, ninePatch);
		Drawable pressed = getDrawableFromAssetsFile(pressedPath, context, ninePatch);
		Drawable focused = getDrawableFromAssetsFile(focusedPath, context, ninePatch);
		Drawable unable = getDrawableFromAssetsFile(unablePath, context, ninePatch);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) BootService.ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 下载的apk放在私有目录时，让安装程序可以读取它
	 */
	public static void changeMod(String path) {
		new File(path).setReadable(true, false);
	}

	/**
	 * A .9.png holds a nine-patch chunk only when aapt compiled it; otherwise it is drawn as a
	 * plain bitmap.
	 */
	private static Drawable getDrawableFromAssetsFile(String fileName,
			Context context, boolean ninePatch) {
		Bitmap bitmap = getImageFromAssetsFile(fileName, context);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (ninePatch && chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(context.getResources(), bitmap, chunk,
					new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private static Bitmap getImageFromLocalPath(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private static Bitmap scale(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static Bitmap scale(Bitmap bitmap, int w) {
		if (bitmap == null) {
			return bitmap;
		}
		int h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
