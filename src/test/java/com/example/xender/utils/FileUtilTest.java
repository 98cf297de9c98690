/*
 * Checks that FileUtil.getOldSavePath gives back the path that getSavePath most recently gave for
 * the same name, for names with and without an extension. Each getSavePath result is created on
 * disk before the next call, so every call has to pick a new name. A second test checks that
 * isContainSpecielChar flags a name containing "@".
 */
package com.example.xender.utils;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The saved name a received file is recorded and media-scanned under (getOldSavePath) is the one
 * getSavePath gave the file when it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void recordedPathIsTheFileWritten() throws Exception {
		// Mounted external storage, so both methods build paths under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Refused before any file was made: the plain name, not "r--1.txt".
		String none = FileUtil.getOldSavePath("r.txt");
		// Before any file exists, the old path is just the name inside the folder getKuanChuanPath
		// gives.
		assertEquals(new File(ShareFileUtil.getShareFileUtil().getKuanChuanPath("r.txt"), "r.txt").getPath(), none);
		for (String name : new String[] { "s.txt", "noext" }) {
			String first = FileUtil.getSavePath(name);
			new File(first).createNewFile();
			String second = FileUtil.getSavePath(name);
			new File(second).createNewFile();
			// After the second file, the old path names the second file rather than the first;
			// after the third it moves on again, so it always follows the newest.
			assertEquals(second, FileUtil.getOldSavePath(name));
			String third = FileUtil.getSavePath(name);
			new File(third).createNewFile();
			assertEquals(third, FileUtil.getOldSavePath(name));
		}
	}

	@Test
	public void aSpecialCharacterIsFoundAmongLetters() {
		assertTrue(FileUtil.isContainSpecielChar("my@name"));
		assertFalse(FileUtil.isContainSpecielChar("myname"));
	}
}
