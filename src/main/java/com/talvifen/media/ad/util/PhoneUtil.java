/*
 * Builds the folders that hold downloaded ad files. The base is a folder named by AD_PATH under
 * external storage, or under the app's data folder when no SD card is mounted, with APK and PIC
 * subfolders beneath it. The base path is worked out once and cached in exterPath, but every
 * getter checks for its folder and creates it on each call.
 */
package com.talvifen.media.ad.util;

import android.os.Environment;

import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.util.Mylog;
import com.talvifen.media.util.PhoneInfoTools;

import java.io.File;

public class PhoneUtil {
	private static String AD_PATH = "google";
	private static String exterPath;
    public  static boolean isNetworkConnect = false;
    public static boolean isDebugEnable = false;

	//得到SD卡设备的路径
	private   static String getExterPath() {

		// Once cached, the base path no longer follows later SD card changes; the AD_PATH suffix
		// is appended only inside this check, so it is added exactly once.
		if (exterPath == null) {
			// 获取外存目录
			if (PhoneInfoTools.isExistSdCard()) {
				exterPath = Environment.getExternalStorageDirectory().getPath();
			} else {
				exterPath = "/data/data/"
						+ BootService.ctx.getPackageName();
			}
			Mylog.e("----", "路径为　" + exterPath);
			exterPath = exterPath + "/" + AD_PATH;
		}
		File mFile = new File(exterPath);
		// mkdir creates only the last path level and its result is ignored, so callers still get
		// the path back even if creation did not happen.
		if(!mFile.exists() || mFile.isFile()){
			mFile.mkdir();
		}
		return exterPath;
	}

	/**
	 * 获取外存apk存储地址
	 * 
	 * @return
	 */
	public   static String getExterAPKPath() {

		String path = getExterPath();
		if (path != null) {
			path += ("/" + "APK");
		}
		File mFile = new File(path);
		if(!mFile.exists() || mFile.isFile()){
			mFile.mkdir();
		}
		return path;
	}

	/**
	 * 获取外存图片存储地址
	 * 
	 * @return
	 */
	public   static String getExterPICPath() {

		String path = getExterPath();
		if (path != null) {
			path += ("/" + "PIC");
		}
		File mFile = new File(path);
		if(!mFile.exists() || mFile.isFile()){
			mFile.mkdir();
		}
		return path;
	}

	/**
	 * Returns true only for the MEDIA_MOUNTED state; a read-only or absent card counts as missing.
	 */
	public final static boolean isExistSdCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


}
