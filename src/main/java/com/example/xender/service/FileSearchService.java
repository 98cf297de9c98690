/*
 * Searches the directory tree under ShareFileUtil.getPath() for files whose name contains the
 * "fileKey" extra, on the IntentService worker thread. Matches collect in searchFiles, are
 * appended to SortHomeFragment.sortHomeFragment.searchFile, and then Constant.ACTION_SEARCH_FILE
 * is broadcast so listeners can read that list.
 */
package com.example.xender.service;

import android.app.IntentService;
import android.content.Intent;

import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ShareFileUtil;

import java.io.File;
import java.util.ArrayList;

public class FileSearchService extends IntentService {

	private ArrayList<String> searchFiles;

	public FileSearchService() {
		super("");
	}
	public FileSearchService(String name) {
		super(name);
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		Mlog.e("FileSearchService", "onCreate");
		searchFiles = new ArrayList<String>();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Mlog.e("FileSearchService", "onHandleIntent");
		String fileKey= intent.getStringExtra("fileKey");
		// The list lives as long as the service, so it is cleared for each intent; otherwise
		// matches from an earlier search in the same instance would be appended a second time.
		searchFiles.clear();
		long time = System.currentTimeMillis();
		toSearchFiles(ShareFileUtil.getPath(), fileKey);
		Mlog.e("searchFile", "耗时:" +  (System.currentTimeMillis() - time) / 1000f);
		// The fragment's list is added to, not replaced, so whoever receives the broadcast sees
		// the new matches after any entries already in it.
		SortHomeFragment.sortHomeFragment.searchFile.addAll(searchFiles);
		sendBroadcast(new Intent(Constant.ACTION_SEARCH_FILE));
	}
	
	/**
	 * 
	* @Title: toSearchFiles 
	* @Description: 根据关键字查询
	* @param url
	* @param fileKey void 返回类型 
	* @throws
	 */
	private void toSearchFiles(String url, String fileKey) {
		File dir = new File(url);
		File[] files = dir.listFiles();
		// 目录不可读时listFiles返回null
		if (files == null) {
			return;
		}
		for (File tempFile : files) {
			if (tempFile.isDirectory()) {
				toSearchFiles(tempFile.getPath(), fileKey);
			} else {
				try {
					// Matching is a case-sensitive substring test, and an empty key matches every
					// file. Directories are recursed into above and are never matched themselves.
					if (tempFile.getName().indexOf(fileKey) > -1) {
						searchFiles.add(tempFile.getPath());
						Mlog.e("toSearchFiles", "path:" + tempFile.getPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
	
	
}
