/*
 * Checks the rules the sort tab relies on. PhoneContent fills a fake phone with photos, music and
 * apps, and load returns the PhoneData built from them, so the first test sees what the loader
 * drops: deleted files, files under 10 KB and system apps. The second checks
 * ShareFileUtil.getFileType and ExShareFileUtil.getFileTypePath. Both go by the suffix whatever
 * its case, and getFileType given a File that is a folder reports a directory.
 */
package com.example.xender.utils;

import android.content.pm.ApplicationInfo;
import android.text.SpannedString;

import com.example.xender.PhoneContent;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.MusicInfo;
import com.example.xender.bean.PhoneData;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the sort tab rests on: what the loader keeps, and how a file's type is told. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileUtilTest {

	@Test
	public void loaderKeepsExistingMediaOver10KbAndUserAppsOnly() throws Exception {
		PhoneContent phone = new PhoneContent();
		File a = phone.photo("DCIM/Camera/a.jpg");
		// At 1024 bytes this photo is under 10 KB and must be dropped; the deleted one is recorded
		// but missing, so the loader must check that each file exists.
		phone.photo("DCIM/Camera/tiny.jpg", 1024);
		phone.photo("DCIM/Camera/gone.jpg").delete();
		File shot = phone.photo("Pictures/Shots/s.png");
		File song = phone.music("Music/song.mp3", "Singer", 1000);
		phone.music("Music/gone.mp3", "Singer", 1000).delete();
		// Three apps: a plain user app, one flagged FLAG_SYSTEM that must be dropped, and one with
		// a styled label that must still come out as the plain text "Styled.apk".
		phone.app("org.example.notes", "Notes");
		phone.app("org.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
		phone.app("org.example.styled", new SpannedString("Styled"));
		PhoneData data = phone.load();

		// Photos are grouped by folder, in the media store's order.
		List<PhotosInfo> folders = data.getPhotoslist();
		// Two folders survive, Camera holding only a.jpg and Shots holding s.png.
		assertEquals(2, folders.size());
		assertEquals(a.getParent(), folders.get(0).getFloder());
		assertEquals("[" + a.getPath() + "]", folders.get(0).getPath_list().toString());
		assertEquals("[" + shot.getPath() + "]", folders.get(1).getPath_list().toString());
		// The photo count of 2 matches the kept photos, not the four recorded.
		assertEquals(2, data.getTypeMap().get(Constant.PHOTO).num);
		List<String> songs = new ArrayList<String>();
		for (MusicInfo m : data.getMusicList()) {
			songs.add(m.getPath());
		}
		assertEquals("[" + song.getPath() + "]", songs.toString());
		List<String> apps = new ArrayList<String>();
		for (AppInfo app : data.getAppList()) {
			apps.add(app.getFullName());
		}
		// The app names are the failure message, so a miss shows the whole list.
		assertTrue(apps.toString(), apps.contains("Notes.apk") && apps.contains("Styled.apk") && !apps.contains("System.apk"));
	}

	@Test
	public void fileTypesFollowTheSuffixWhateverItsCase() throws Exception {
		ShareFileUtil util = ShareFileUtil.getShareFileUtil();
		assertEquals(ShareFileUtil.TYPE_AUDIO, util.getFileType("/a/song.MP3"));
		assertEquals(ShareFileUtil.TYPE_VIDIO, util.getFileType("clip.mkv"));
		assertEquals(ShareFileUtil.TYPE_IMAGE, util.getFileType("pic.JPEG"));
		assertEquals(ShareFileUtil.TYPE_TEXT, util.getFileType("page.html"));
		assertEquals(ShareFileUtil.TYPE_TEXT, util.getFileType("notes.txt"));
		// A name with two suffixes still sorts as a package.
		assertEquals(ShareFileUtil.TYPE_PACKAGE, util.getFileType("a.tar.gz"));
		assertEquals(ShareFileUtil.TYPE_APK, util.getFileType("x.apk"));
		assertEquals(ShareFileUtil.TYPE_NUKNOW, util.getFileType("readme"));
		File dir = new PhoneContent().root;
		// The File overload reports a folder as TYPE_DIR.
		assertEquals(ShareFileUtil.TYPE_DIR, util.getFileType(dir));
		// The folder a search hit or a sent file is sorted into.
		assertEquals(ExShareFileUtil.app, ExShareFileUtil.getFileTypePath("Notes.APK"));
		assertEquals(ExShareFileUtil.pic, ExShareFileUtil.getFileTypePath("/a/b.Png"));
		assertEquals(ExShareFileUtil.music, ExShareFileUtil.getFileTypePath("b.wma"));
		assertEquals(ExShareFileUtil.video, ExShareFileUtil.getFileTypePath("b.3gp"));
		assertEquals(ExShareFileUtil.file, ExShareFileUtil.getFileTypePath("b.pdf"));
	}
}
