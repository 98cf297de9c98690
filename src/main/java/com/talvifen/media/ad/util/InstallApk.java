package com.talvifen.media.ad.util;

import android.content.Context;

import java.io.File;

/**
 * 安装APK：打开系统安装界面。The intent is built by DownLoadDateSource.install.
 */
public class InstallApk {

	public static void install(Context context, File apk) {
		DownLoadDateSource.install(context, apk);
	}
}
