/*
 * Resolves the root storage path and named subfolders for crash logs and media categories.
 * /mnt/nand/ is preferred when it exists as a directory; otherwise mounted external storage is
 * used, otherwise a fixed /data/data path. Paths are recomputed on every call and no folder is
 * created here.
 */
package com.talvifen.media.frame.exception;

import android.os.Environment;

import com.talvifen.media.util.PhoneInfoTools;

import java.io.File;

/**
 * 系统常量类
 */
public class WoSystem {

	/** 是否有权限sd卡权限 || root */
	public static boolean ISROOT = false;

	public static final String STOREAGE_NOSDCARD_ADDRESS = "/mnt/nand/";

	public static final String STOREAGE_NOSDCARD_AND_NONAND_ADDRESS = "com.esightway.eframe";

	public static final String STORAGE_ADDRESS = "efdata";

	public static final int SUCCESS = 1;

	public static final int FAILD = 0;
	
	/**
	 * Indices 0 to 3 are read by getPicFolder, getMusicFolder, getVideoFolder and getFileFolder in
	 * that order, so reordering the array moves those folders.
	 */
	public static String[] catalogs = new String[] { "图片", "音乐", "视频", "文件" };

	/**
	 * 得到崩溃日志文件夹
	 * 
	 * @return
	 */
	public static String getCrashFolder() {

		// Because the nand root already ends in a slash, this gives "/mnt/nand//crash/" there,
		// while the other roots give a single slash.
		return getSystemRootStorePath() + "/crash/";
	}

	public static String getFileFolder() {
		return getRootFolder() + "/" + catalogs[3] + "/";
	}

	public static String getVideoFolder() {
		return getRootFolder() + "/" + catalogs[2] + "/";
	}

	public static String getMusicFolder() {
		return getRootFolder() + "/" + catalogs[1] + "/";
	}

	public static String getPicFolder() {
		return getRootFolder() + "/" + catalogs[0] + "/";
	}

	public static String getRootFolder() {
		return getSystemRootStorePath() + "/" + STORAGE_ADDRESS;
	}

	/**
	 * 得到根据SD是否存在 获取路径
	 * 
	 * @return 返回 （手机内存 ）+ （手机SD卡）+（ data/data）路径
	 */
	public static String getSystemRootStorePath() {
		String rootPath = STOREAGE_NOSDCARD_ADDRESS;
		// 获得内存卡路径
		File nandFolder = new File(STOREAGE_NOSDCARD_ADDRESS);
		// This existence check runs on every call, so the root can change between calls as storage
		// appears or disappears.
		if (!nandFolder.exists() || !nandFolder.isDirectory()) {
			if (PhoneInfoTools.isExistSdCard()) {
				// 得到sd的路径
				rootPath = Environment.getExternalStorageDirectory().getPath();
			} else {
				// 得到软件在手机内部分配的路径(程序包)
				rootPath = "/data/data/" + STOREAGE_NOSDCARD_AND_NONAND_ADDRESS;
			}
		}

		return rootPath;
	}
}
