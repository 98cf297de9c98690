/*
 * Sorts files into categories by their name suffix, builds per-category folder paths under a
 * chosen storage root, and bundles file and storage helpers. The helpers copy, save and delete
 * files, open files with a view intent, read an APK's label and icon, and measure free space. The
 * storage root comes from getPath, is resolved once per instance and cached in availablePath, and
 * getHuanJiPath, CreateAllFilePath and the space checks all share it. The static label strings are
 * read from application resources when the class initializes, so MyApplication must already have
 * an instance by then.
 */
package com.example.xender.exchange.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AppInfo;
import com.example.xender.utils.Mlog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExShareFileUtil {
	
	/**
	 * Each label is read once at class initialization and doubles as a folder name in the paths
	 * built below.
	 */
	public static final String app = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type00_text"));
	public static final String pic = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type03_text"));
	public static final String music = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type01_text"));
	public static final String file = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type02_text"));
	public static final String video = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type04_text"));
	/**
	 * Each entry is indexed by a TYPE_* constant, so index 0 pairs with TYPE_DIR and index 7
	 * ("APK") with TYPE_APK; the two orders must stay aligned.
	 */
	public static final String[] FILE_TYPES = {
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_file_folder")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_unknown_it")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_fold_text")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_file_packet")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type01_text")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type04_text")),
		MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_share_send_top_type03_text")),
		"APK" };
	
	/**
	 * The codes run consecutively from 0 to 7, so each can be used directly as an index into
	 * FILE_TYPES.
	 */
	public static final int TYPE_DIR = 0;
	public static final int TYPE_NUKNOW = TYPE_DIR + 1;
	public static final int TYPE_TEXT = TYPE_NUKNOW + 1;
	public static final int TYPE_PACKAGE = TYPE_TEXT + 1;
	public static final int TYPE_AUDIO = TYPE_PACKAGE + 1;
	public static final int TYPE_VIDIO = TYPE_AUDIO + 1;
	public static final int TYPE_IMAGE = TYPE_VIDIO + 1;
	public static final int TYPE_APK = TYPE_IMAGE +1;
	/**
	 * isWithSuffix compares these against a lowercased name, so every entry must be lowercase to
	 * ever match.
	 */
	public final static String[] gImageSuffix = { ".png", ".gif", ".pcx", ".tiff", ".jpg", ".jpeg",
			".bmp", ".tga", ".exif", ".fpx", ".svg", ".psd", ".cdr", ".pcd",
			".dxf", ".ufo", ".eps", ".ai", ".hdri", "raw" };
	public final static String[] gAudioSuffix = { ".mp3", ".wav", ".ape", ".ogg", ".midi", ".wma",
			".aac", ".m4p", ".m4a", ".amr" };
	public final static String[] gWebTextSuffix = { ".html", ".jsp", ".htm", ".php" };
	public final static String[] gPackageSuffix = { ".jar", ".zip", ".rar", ".gz" };
	public final static String[] gVideoSuffix = { ".mp4", ".rm", ".navi", ".mpg", ".avi", ".mpeg",
			".3gp", ".mov", ".flv", ".wmv", ".mkv", ".asf" };

	/**
	 * Created lazily on the first getShareFileUtil call and reused after that.
	 */
	private static ExShareFileUtil shareFileUtil = null;
	/**
	 * The value -1 means no type is set, and getTextFileName then returns the unknown-type text;
	 * any other value must be a valid FILE_TYPES index.
	 */
	private static int file_type = -1;
	
	public static ExShareFileUtil getShareFileUtil() {
		if (shareFileUtil == null) {
			shareFileUtil = new ExShareFileUtil();
		}
		return shareFileUtil;
	}

	/**
	 * Lowercases src and stops at the first suffix that matches. For example, "Song.MP3" becomes
	 * "song.mp3", which ends with ".mp3", so the result is true. A null src throws
	 * NullPointerException.
	 */
	public static boolean isWithSuffix(String src, String[] suffixArray) {
		boolean findCurSuffixFlag = false;
		for (String suffix : suffixArray) {
			if (src.toLowerCase().endsWith(suffix)) {
				findCurSuffixFlag = true;
				break;
			}
		}
		return findCurSuffixFlag;
	}
	
	
	
	/**
	 * Appended to the storage root, giving paths shaped like root + "/xender/exchange/" + category
	 * label + "/".
	 */
	private final String path = File.separator + "xender/exchange" + File.separator;
	private String availablePath = null;

	public void CreateFilePath(String path) {

		try {
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only null triggers a lookup, so an empty result from getPath is cached as well and reused
	 * for the life of this instance.
	 */
	private String getAviablePath(){
		if (availablePath == null) {
			availablePath = getPath();
		}
		return availablePath;
	}
	
	/**
	 * For example, "clip.mp4" resolves to root + "/xender/exchange/" + the video label + "/".
	 */
	public String getHuanJiPath(String name)
	{
		return getAviablePath()+path+getFileTypePath(name)+File.separator;
	}
	
	/**
	 * These codes (0 music, 1 video, 2 pic, 3 app) are a separate numbering from the TYPE_*
	 * constants. Any other value leaves the category empty, so the result ends in "exchange//".
	 */
	public String getHuanJiPath(int type)
	{
		String typePath = "";
		switch (type) {
		case 0:
			typePath = typePath + music;
			break;
		case 1:
			typePath = typePath + video;
			break;
		case 2:
			typePath = typePath + pic;
			break;
		case 3:
			typePath = typePath + app;
			break;
		default:
			break;
		}
		return getAviablePath()+path+typePath + File.separator;
	}
	
	/**
	 * Creates the five category folders, including the generic file folder that getFileTypePath
	 * picks for unrecognized suffixes.
	 */
	public void CreateAllFilePath()
	{
		CreateFilePath(getAviablePath()+path+app+File.separator);
		CreateFilePath(getAviablePath()+path+pic+File.separator);
		CreateFilePath(getAviablePath()+path+music+File.separator);
		CreateFilePath(getAviablePath()+path+file+File.separator);
		CreateFilePath(getAviablePath()+path+video+File.separator);
	}
	
	
	/**
	 * Checks run in the order image, audio, video, then ".apk"; anything else maps to the generic
	 * file label. Lowercasing first lets "Setup.APK" resolve to the app label.
	 */
	public static String getFileTypePath(String absPath)
	{
		absPath = absPath.toLowerCase();
		String type = file;
		if (isWithSuffix(absPath, gImageSuffix)) {
			type = pic;
		}
		else if (isWithSuffix(absPath, gAudioSuffix)) {
			type = music;
		}
		else if (isWithSuffix(absPath, gVideoSuffix)) {
			type = video;
		}
		else if (absPath.endsWith(".apk")) {
			type = app;
		}
		return type;
	}
	
	/**
	 * A path that already exists is returned unchanged. If mkdirs fails, the method falls back to
	 * root + "/ApkOL/phone/" and returns that instead; exceptions are swallowed and whatever
	 * myPath currently holds is returned.
	 */
	public String CreateFileDirPhone(String path) {
		String myPath = path;
		try {
			File f = new File(myPath);
			if (!f.exists()) {
				if (!f.mkdirs()) {
					myPath = getPath() + File.separator + "ApkOL"
							+ File.separator + "phone" + File.separator;
					f = new File(myPath);
					if (!f.exists()) {
						f.mkdirs();
					}
				}
			}

		} catch (Exception E) {
		}
		return myPath;
	}
	public String getTextFileName()
	{
		String result = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_type_unknown"));
		if (file_type != -1) {
			// Prefixes the label text onto the FILE_TYPES entry selected by the current file_type.
			result = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_singer_type")) + FILE_TYPES[file_type];
		}
		return result;
	}
	/**
	 * Directories are checked first so that a folder named like "photos.jpg" is not classified by
	 * its suffix. Only the bare name is classified, not the full path.
	 */
	public int getFileType(File file) {
		int type = TYPE_DIR;
		if (file.isDirectory()) {
			type = TYPE_DIR;
		}
		else {
			type = getFileType(file.getName());
		}
		return type;
	}

	/**
	 * The checks run in the order image, audio, video, web text, ".txt"/".lrc", package, then
	 * ".apk", and anything unmatched gives TYPE_NUKNOW. For example, "Backup.ZIP" becomes
	 * "backup.zip" and maps to TYPE_PACKAGE, which is 3.
	 */
	public int getFileType(String absPath) {
		int type = TYPE_TEXT;
		absPath = absPath.toLowerCase();
		if (isWithSuffix(absPath, gImageSuffix)) {
			type = TYPE_IMAGE;
		}
		else if (isWithSuffix(absPath, gAudioSuffix)) {
			type = TYPE_AUDIO;
		}
		else if (isWithSuffix(absPath, gVideoSuffix)) {
			type = TYPE_VIDIO;
		}
		else if (isWithSuffix(absPath, gWebTextSuffix)) {
			type = TYPE_TEXT;
		}
		else if (absPath.endsWith(".txt") || absPath.endsWith(".lrc")) {
			type = TYPE_TEXT;
		}
		else if (isWithSuffix(absPath, gPackageSuffix)) {
			type = TYPE_PACKAGE;
		}
		else if (absPath.endsWith(".apk")) {
			type = TYPE_APK;
		}
		else {
			type = TYPE_NUKNOW;
		}
		return type;
	}

	/**
	 * The match is case-insensitive because isWithSuffix lowercases its input.
	 */
	public boolean isMusicType(String absPath) {
		boolean isMusic = false;
		if (isWithSuffix(absPath, gAudioSuffix)) {
			isMusic = true;
		}
		return isMusic;
	}

	public String getExCardPath() {
		return android.os.Environment.getExternalStorageDirectory()
				.toString();
	}

	public boolean isExCardExist() {
		// Only tests that the directory exists; unlike getPath, it does not consult the mounted
		// state.
		return android.os.Environment.getExternalStorageDirectory().exists();
	}

	/**
	 * Returns true whenever the path already exists, even as a regular file; otherwise returns the
	 * result of mkdirs.
	 */
	public static boolean openOrCreatDir(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
		}
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * Copies in 4 KB chunks until read returns -1. The caller keeps ownership of inputStream,
	 * which this method does not close.
	 */
	public boolean saveFile(InputStream inputStream, File file) {
		try {
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			output.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null parent means the path has no directory part, so nothing needs creating. Because
	 * createNewFile returns false for an existing file, an existing file is never overwritten and
	 * false comes back.
	 */
	public static boolean bitmapToFile(Bitmap bitmap, String absPath, Bitmap.CompressFormat format) {
		boolean saved = false;
		if (bitmap == null || absPath == null) {
			return false;
		}
		File file = new File(absPath);
		String parent = file.getParent();
		if (parent == null || openOrCreatDir(parent)) {
			try {
				if (!file.createNewFile()) {
					return false;
				}
			}
			catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(format, 80, fos);
				fos.flush();
				fos.close();
				saved = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	/**
	 * Uses JPEG at the quality of 80 fixed in the three-argument overload.
	 */
	public boolean bitmapToFile(Bitmap bitmap, String absPath) {
		return bitmapToFile(bitmap, absPath, Bitmap.CompressFormat.JPEG);
	}

	public InputStream ToStream(String str) {
		// Encodes with the platform default charset.
		return new ByteArrayInputStream(str.getBytes());
	}

	/**
	 * readLine strips line terminators, so lines are joined without separators: "a\nb" becomes
	 * "ab". On a read error, the text collected so far is returned.
	 */
	public String ToString(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		}
		catch (IOException e) {

			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			// Removes the directory once it has been emptied; for a plain file this second call
			// finds nothing left to delete.
			file.delete();
		}
	}

	/**
	 * On success this returns the source size in bytes. A failed check returns -1 without copying.
	 * If opening or transferring fails, the I/O error is printed and 0 is returned.
	 */
	public static long copyFile(File srcFile, File destDir, String newFileName) {
		long copySizes = 0;
		if (!srcFile.exists()) {
			copySizes = -1;
		}
		else if (!destDir.exists()) {
			copySizes = -1;
		}
		else if (newFileName == null) {
			copySizes = -1;
		}
		if (copySizes == -1) {
			return copySizes;
		}
		try {
			// FileOutputStream creates the destination or truncates it if it exists. The size
			// captured before the transfer is what gets returned on success.
			FileChannel fcin = new FileInputStream(srcFile).getChannel();
			FileChannel fcout = new FileOutputStream(new File(destDir, newFileName)).getChannel();
			long size = fcin.size();
			fcin.transferTo(0, fcin.size(), fcout);
			fcin.close();
			fcout.close();
			copySizes = size;

		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return copySizes;
	}

	/**
	 * 创建空文件
	 * 
	 * @param file
	 *            文件
	 * @return
	 */
	public boolean creatEmptyFile(File file) {

		// An existing empty file is already what is asked for; a missing one is created.
		if (file.exists() && file.length() == 0) {
			// An existing non-empty file is not treated as a match: createNewFile then returns
			// false, so false is returned.
			return true;
		}
		try {
			return file.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取后缀名
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public String getSuffix(String fileName) {
		if (null == fileName)
			return null;
		int dotIndex = fileName.lastIndexOf(".");

		// The dot must exist, must not be last and must not be first. So "song.mp3" gives "mp3",
		// "a.b.c" gives "c", and both ".nomedia" and "file." give null.
		if (-1 != dotIndex && fileName.length() - 1 != dotIndex && dotIndex != 0) {
			return fileName.substring(dotIndex + 1);
		}

		return null;
	}

	/**
	 * 去后缀名
	 * 
	 * @param fileName
	 *            名
	 * @return
	 */
	public String getFileName(String fileName) {
		if (null == fileName)
			return null;
		int dotIndex = fileName.lastIndexOf(".");

		// Follows the same dot rules as getSuffix, so "archive.tar.gz" gives "archive.tar". A name
		// with no usable dot returns null, not the input.
		if (-1 != dotIndex && fileName.length() - 1 != dotIndex && dotIndex != 0) {
			return fileName.substring(0, dotIndex);
		}

		return null;
	}

	/**
	 * 从地址里截取文件名
	 * 
	 * @param filepath
	 *            地址
	 * @return
	 */
	public String getFilePathEx(String filepath) {
		// Returns the text after the last '/' (only '/' is treated as a separator), so
		// "/sdcard/a.apk" gives "a.apk". Null, empty, slash-free or slash-terminated input returns
		// the default literal.
		String name = "deault";
		if (null != filepath && filepath.length() > 0) {
			int interceptindex = filepath.lastIndexOf("/");
			if (interceptindex > -1 && interceptindex < filepath.length() - 1) {
				name = filepath.substring(interceptindex + 1);
			}
		}
		return name;
	}

	/**
	 * 从地址里截取后缀
	 * 
	 * @param filepath
	 *            地址
	 * @return
	 */
	public String getFileSuffix(String filepath) {

		// Only names ending in ".apk", ".mp3" or ".jpg" (case-sensitive) keep their own suffix,
		// dot included. Any other non-empty input yields ".apk", and null or empty input is
		// returned as is.
		if (null != filepath && filepath.length() > 0) {

			if (filepath.endsWith(".apk") || filepath.endsWith(".mp3")
					|| filepath.endsWith(".jpg")) {
				int interceptindex = filepath.lastIndexOf('.');
				if (interceptindex > -1 && interceptindex < filepath.length() - 1) {
					filepath = filepath.substring(interceptindex);
				}
			} else {
				filepath = ".apk";
			}

		}
		return filepath;
	}

	/**
	 * 打开文件
	 * 
	 * @param context
	 * @param path
	 */
	public void openFile(Context context, String path) {
		File mFile = new File(path);
		// A path that is not a regular file does nothing.
		if (mFile.isFile()) {

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String suffix = getSuffix(mFile.getName());
			// A name without a usable suffix starts no activity.
			if (null == suffix) {
				return;
			}
			// An unrecognized suffix still starts the intent, but without any data or type set on
			// it.
			String type = getType(suffix);
			if (null != suffix && null != type) {
				intent.setDataAndType(Uri.parse("file://" + path), type);
			}
			try {
				// Launch failures, such as no activity handling the type, are swallowed silently.
				context.startActivity(intent);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * 获取后缀名-类型
	 * 
	 * @param suffix
	 *            后缀名
	 * @return
	 */
	private String getType(String suffix) {
		String type = null;
		if (suffix != null) {
			String end = suffix.toLowerCase();
			if (end.endsWith("apk")) {
				type = "application/vnd.android.package-archive";
			}
			else if (end.endsWith("jpg") || end.endsWith("gif")
					|| end.endsWith("png") || end.endsWith("jpeg")
					|| end.endsWith("bmp")) {
				type = "image/*";
			}
			else if (end.endsWith("txt") || end.endsWith("lrc")) {
				type = "text/plain";
			}
			else if (end.endsWith("epub")) {
				type = "application/epub+zip";
			}
			else if (end.endsWith("m4a") || end.endsWith("mp3")
					|| end.endsWith("mid") || end.endsWith("xmf")
					|| end.endsWith("ogg") || end.endsWith("wav")
					|| end.endsWith("amr") || end.endsWith("wma")) {
				type = "audio/*";
			}
			else if (end.endsWith("mp4") || end.endsWith("3gp")) {
				type = "video/*";
			}
		}
		return type;
	}

	/**
	 * 过滤数字
	 * 
	 * @param content
	 * @return
	 */
	public String getNumbers(String content) {
		// Returns only the first run of digits, so "v12.3" gives "12"; text with no digits gives
		// "", and a null content throws.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param obj
	 * @param handler
	 */
	public void SendMessage(int what, Object obj, Handler handler) {
		// With a null handler, the message is silently dropped.
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	/**
	 * 获取视频缩略图
	 * 
	 * @param videoPath
	 *            视频路径
	 * @param width
	 * @param height
	 * @param kind
	 *            MICRO_KIND:96 x 96 thumbnail
	 * @return
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			// OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the scaled bitmap is
			// usable afterwards. If an exception occurs, whatever was last assigned to bitmap is
			// returned.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 获取应用图标
	 * 
	 * @param path
	 *            安装包
	 * @return
	 */
	public AppInfo getAppIcon(Context mContext, String path) {
		// When the archive cannot be parsed, an empty AppInfo is returned rather than null.
		AppInfo myApp = new AppInfo();
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				// An archive that is not installed has no source paths, and the label and icon are
				// read from them.
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				myApp.filename = pm.getApplicationLabel(appInfo).toString();
				// The full name is built from the app label, not the file name, so a label "Notes"
				// gives "Notes.apk".
				myApp.setFullName(myApp.filename + ".apk");
				myApp.packageName = appInfo.packageName;
				myApp.icon = appInfo.loadIcon(pm);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return myApp;
	}
	/**
	 * Mounted primary external storage is preferred. Otherwise the environment candidates are
	 * tried in the order EXTERNAL_STORAGE, SECONDARY_STORAGE, PHONE_STORAGE. If none qualifies, or
	 * an exception occurs, the result is "".
	 */
	public static String getPath() {
		String result = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			result = f.getPath();
		}
		else {
			try {
				String path[] = getEnvStoragePaths();
				File f = null;
				File f2 = null;
				File f3 = null;
				if (path[0] != null && !"".equals(path[0])) {
					f = new File(path[0]);
				}
				if (path[1] != null && !"".equals(path[1])) {
					f2 = new File(path[1]);
				}
				if ((path.length >= 3) && (path[2] != null) && !"".equals(path[2])) {
					f3 = new File(path[2]);
				}
				// A candidate must be a directory that lists at least one entry, so an existing
				// but empty mount point is skipped.
				if (f != null && f.exists() && f.listFiles() != null && f.listFiles().length != 0) {
					result = path[0].trim();
				}
				else if (f2 != null && f2.exists() && f2.listFiles() != null && f2.listFiles().length != 0) {
					result = path[1].trim();
				}
				else if (f3 != null && f3.exists() && f3.listFiles() != null && f3.listFiles().length != 0) {
					result = path[2].trim();
				}

			}
			catch (Exception e) {
			}
		}

		return result;
	}

	private static String[] getEnvStoragePaths() {
		// Each slot is fixed: 0 holds EXTERNAL_STORAGE, 1 SECONDARY_STORAGE and 2 PHONE_STORAGE.
		// An unset variable leaves its slot null, which getPath checks for.
		String path[] = new String[3];
		// 获得所有存储位置信息的数组
		Map<String, String> map = System.getenv();
		for (int i = 0; i < map.size(); i++) {
			if (map.containsKey("SECONDARY_STORAGE")) {
				// 对一其中一个存储位置赋值
				path[1] = map.get("SECONDARY_STORAGE");
			}
			if (map.containsKey("EXTERNAL_STORAGE")) {
				// 对一其中一个存储位置赋值
				path[0] = map.get("EXTERNAL_STORAGE");
			}
			if (map.containsKey("PHONE_STORAGE")) {
				// 对一其中一个存储位置赋值
				path[2] = map.get("PHONE_STORAGE");
			}
		}
		return path;
	}

	//在内存显示信息，空间可用，以及全部大小
	public static String[] show_ROM_AND_SD_storage(Context mContext)
	{
		// The three slots hold formatted total, available and used sizes, each summing the
		// internal data partition and mounted external storage.
		String[] size = new String[3];
		try {
		   // 内置ROM存储空间
		   long rom_blockSize = 0;
		   long rom_totalBlocks = 0;
		   long rom_availableBlocks = 0;
		   long rom_usedBlocks = 0;
		   
		   // sdcard存储空间
		   long sd_blockSize = 0;
		   long sd_totalBlocks = 0;
		   long sd_availableBlocks = 0;
		   long sd_usedBlocks = 0;
		   
		   String rom_path = Environment.getDataDirectory().getPath();
		   StatFs rom_statFs = new StatFs(rom_path);
		   rom_blockSize = rom_statFs.getBlockSize();
		   rom_totalBlocks = rom_statFs.getBlockCount();
		   rom_availableBlocks = rom_statFs.getAvailableBlocks();
		   // getAvailableBlocks counts only blocks usable by apps, so any reserved blocks end up
		   // in the used figure.
		   rom_usedBlocks = rom_totalBlocks-rom_availableBlocks;
		   // When external storage is not mounted, the sd_* values stay 0, and only the internal
		   // figures are reported.
		   if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		   {
			   String sd_path = Environment.getExternalStorageDirectory().getPath();
			   StatFs sd_statFs = new StatFs(sd_path);
			   sd_blockSize = sd_statFs.getBlockSize();
			   sd_totalBlocks = sd_statFs.getBlockCount();
			   sd_availableBlocks = sd_statFs.getAvailableBlocks();
			   sd_usedBlocks = sd_totalBlocks-sd_availableBlocks;
		   }
		   // Multiplying block count by block size gives bytes in long arithmetic; for example,
		   // 1,000,000 blocks of 4096 give 4,096,000,000 bytes.
		   size[0] = Formatter.formatFileSize(mContext, rom_totalBlocks*rom_blockSize+sd_totalBlocks*sd_blockSize);
		   size[1] = Formatter.formatFileSize(mContext, rom_availableBlocks*rom_blockSize+sd_availableBlocks*sd_blockSize);
		   size[2] = Formatter.formatFileSize(mContext, rom_usedBlocks*rom_blockSize+sd_usedBlocks*sd_blockSize);
		   
		}catch (Exception E) {
			size[0] = "0";
			size[0] = "0";
			size[0] = "0";
		}
		return size;
	}
	
	/**
	 * Converts a size string into megabytes, testing "M" first, then "G", "K" and "T". For
	 * example, "1.5 GB" parses "1.5 " to 1.5 and returns 1536.0, while "512 KB" returns 0.5. A
	 * string with none of these letters returns 0.
	 */
	public static double getMemory(String availmemory) {
		double memory = 0;
		
		
	
		if(availmemory.contains("M")){
			memory = getDouble("M", availmemory);
		}else if(availmemory.contains("G")){
			double space_ex = getDouble("G", availmemory);
			
			memory=( space_ex*1024);
		}else if(availmemory.contains("K")){
			double space_ex = getDouble("K", availmemory);
			memory=(space_ex/1024);
		}else if(availmemory.contains("T")){
			double space_ex = getDouble("T", availmemory);
			memory=( space_ex*1024*1024);
		}
		
	
		return memory;
	}
	
	/**
	 * Parses everything before the first occurrence of unit. Double.parseDouble ignores
	 * surrounding whitespace, but text it cannot read, such as a comma decimal, throws
	 * NumberFormatException.
	 */
	private static double getDouble(String unit,String str){
		int index = str.indexOf(unit);
		return Double.parseDouble(str.substring(0, index));
		}
	
	/**
	 * When passed to File.list or File.listFiles, this hides every entry whose name begins with a
	 * dot.
	 */
	public FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return !filename.startsWith(".");
		}
	};
	
	/**
	 * Measures the cached storage root. If StatFs fails, 0 is logged and returned.
	 */
	public long getSDCardAvailableSize() {
		long sdCardSize = 0;
		try {
			StatFs stat = new StatFs(getAviablePath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			sdCardSize = availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Mlog.i("sd size", "剩余可用空间为:"+Formatter.formatFileSize(MyApplication.context, sdCardSize));
		return sdCardSize;
	}
	
	public boolean isSDCardFull(long fileSize) {
		// Starts as true, so a failure to read the file system stats reports the storage as full.
		boolean isFull = true;
		try {
			StatFs stat = new StatFs(getAviablePath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long availableSize = availableBlocks * blockSize;
			Mlog.e("ShareFileUtil", "可用大小:"+availableSize+" 需求大小:"+fileSize);
			// Equal sizes count as fitting: with 4096 bytes available and a fileSize of 4096, the
			// result is false.
			if (availableSize >= fileSize) {
				isFull = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFull;
	}
}
