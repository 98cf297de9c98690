/*
 * Collects the package names of installed apps that are either user-installed or updated system
 * apps, and answers whether a given package is among them. Both methods share the static
 * listPackageInfo: hasInstalled creates it and empties it, and then getInstalledPackageNames
 * rebuilds it by appending. For that reason hasInstalled has to run before the scan is used on its
 * own.
 */
package com.talvifen.media.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talvifen.media.ad.bean.MyPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PackageData {
	private static List<PackageInfo> packageInfos;
	private static List<String> listPackageInfo;

	public static List<String> getInstalledPackageNames(Context context) {

		packageInfos = context.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo temp = packageInfos.get(i);

			boolean isFilter = false;

			// An app passes if it is an updated system app, or if it has no system flag at all, so
			// preinstalled system apps that were never updated are skipped.
			if ((temp.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 系统更新应用
				isFilter = true;
			} else if ((temp.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 非系统应用
				isFilter = true;
			}

			if (isFilter) {
				MyPackageInfo packageInfo = new MyPackageInfo();
				packageInfo.setAn(temp.applicationInfo.loadLabel(
						context.getPackageManager()).toString()); // app名字
				packageInfo.setIt(new Date(new File(
						temp.applicationInfo.sourceDir).lastModified())
						.toGMTString());
				packageInfo.setPn(temp.packageName);
				// Size is given in whole megabytes, falling back to whole kilobytes under 1 MB:
				// 500,000 bytes gives 0 MB, so "488K", and 3,500,000 bytes gives "3M".
				packageInfo.setSi(new File(temp.applicationInfo.publicSourceDir)
						.length()
						/ (1024 * 1024) == 0 ? new File(
						temp.applicationInfo.publicSourceDir).length() / 1024
						+ "K" : new File(temp.applicationInfo.publicSourceDir)
						.length()
						/ (1024 * 1024) + "M");
				packageInfo.setVs(String.valueOf(temp.versionCode));

				// Only the package name reaches the shared list; this method appends to it and
				// never clears it.
				listPackageInfo.add(packageInfo.getPn());
			}
		}

		return listPackageInfo;
	}

	public static boolean hasInstalled(String packageName, Context context) {
		boolean hasInstalled = false;
		// The list is created lazily and emptied here because the scan only appends, so repeated
		// checks would otherwise pile up duplicates.
		if (listPackageInfo == null) {
			listPackageInfo = new ArrayList<String>();
		}
		listPackageInfo.clear();
		listPackageInfo = getInstalledPackageNames(context);
		if (listPackageInfo.contains(packageName)) {
			hasInstalled = true;
		}
		return hasInstalled;
	}

}
