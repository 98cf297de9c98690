/*
 * Gives the file-sharing screens one place for storage paths, file-type detection and phone-data
 * loading. Names are sorted into type codes and subfolders by their lowercased suffix, and the
 * first storage root that is found is cached on a lazy singleton. loadPhoneData runs on a worker
 * thread and calls the static query methods in a fixed order: photos, apps, videos, music, SMS,
 * then contacts. After each category it fills a PhoneData, stores a TypeInfo summary from
 * getTypeInfo and sends a broadcast. addContactInfo goes the other way and writes received
 * contacts into the contacts provider, skipping any that match existing ones.
 */
package com.example.xender.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.MusicInfo;
import com.example.xender.bean.PhoneData;
import com.example.xender.bean.PhotoInfo;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.bean.VideoInfo;
import com.example.xender.exchange.activity.ShareOldPhoneActivity;
import com.example.xender.exchange.activity.ShareOldTranActivity;
import com.example.xender.exchange.bean.ContactInfoBean;
import com.example.xender.exchange.bean.SmsInfo;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareFileUtil {
	/**
	 * Subfolder names under the xender directory; getFileTypePath returns one of these, and
	 * CreateAllFilePath creates all five.
	 */
	public final String app = "app";
	public final String pic = "pic";
	public final String music = "music";
	public final String file = "file";
	public final String video = "video";
	
	/**
	 * Separator on both sides, so root + path + category forms a full folder path, for example
	 * root + "/xender/" + "pic".
	 */
	private final String path=File.separator+"xender"+File.separator;
	
	/**
	 * Holds the first result of getPath; getAviablePath fills it once and reuses it.
	 */
	private String availablePath = null;
	public static final String[] gImageSuffix = { ".png", ".gif", ".pcx",".tiff", ".jpg", ".jpeg", ".bmp", ".tga", ".exif", ".fpx", ".svg",".psd", ".cdr", ".pcd", ".dxf", ".ufo", ".eps", ".ai", ".hdri", "raw" }; // 图片后缀
	public static final String[] gAudioSuffix = { ".mp3", ".wav", ".ape",".ogg", ".midi", ".wma", ".aac", ".m4p", ".m4a", ".amr" }; // 音频后缀
	public static final String[] gWebTextSuffix = { ".html", ".jsp", ".htm",".php" }; // 文本后缀
	public static final String[] gPackageSuffix = { ".jar", ".zip", ".rar",".gz" }; // 压缩包后缀
	public static final String[] gVideoSuffix = { ".mp4", ".rm", ".navi",".mpg", ".avi", ".mpeg", ".3gp", ".mov", ".flv", ".wmv", ".mkv",".asf", ".rmvb" }; // 视频后缀

	/**
	 * Type codes returned by getFileType and switched on by getFileImage.
	 */
	public static final int TYPE_DIR = 0; // 目录
	public static final int TYPE_NUKNOW = 1; // 未知
	public static final int TYPE_TEXT = 2; // 文本
	public static final int TYPE_PACKAGE = 3; // 压缩包
	public static final int TYPE_AUDIO = 4; // 音频文件
	public static final int TYPE_VIDIO = 5; // 视频文件
	public static final int TYPE_IMAGE = 6; // 图片文件
	public static final int TYPE_APK = 7; // 安装包文件
	private static ShareFileUtil shareFileUtil = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards, so the
	 * cached storage root is shared by all callers.
	 */
	public static ShareFileUtil getShareFileUtil(){
		if (shareFileUtil == null) {
			shareFileUtil = new ShareFileUtil();
		}
		return shareFileUtil;
	}

	/**
	 * Accepts every name that does not start with a dot, which hides entries such as ".nomedia"
	 * from directory listings.
	 */
	public FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			if (!filename.startsWith("."))
				return true;
			else
				return false;
		}
	};

	/**
	 * mkdirs also creates any missing parent folders. Its boolean result is ignored, and
	 * exceptions are only printed, so callers cannot tell whether the folder now exists.
	 */
	public void CreateFilePath(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) { // 文件夹如果不存在
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Storage is probed once. Later calls return the cached root even if the mounted storage
	 * changes while the app runs.
	 */
	private String getAviablePath(){
		if (availablePath == null) {
			availablePath = getPath();
		}
		return availablePath;
	}
	
	/**
	 * Builds the target folder for a received file. For example, "Song.MP3" gives root +
	 * "/xender/music/" with a trailing separator, so callers can append the file name directly.
	 */
	public String getKuanChuanPath(String filename) {
		return getAviablePath()+path + getFileTypePath(filename) + File.separator;
	}
	
	/**
	 * Creates the five category folders that getKuanChuanPath can return, so received files have a
	 * folder to land in.
	 */
	public  void CreateAllFilePath() {
		CreateFilePath(getAviablePath()+path+app+File.separator);
		CreateFilePath(getAviablePath()+path+pic+File.separator);
		CreateFilePath(getAviablePath()+path+music+File.separator);
		CreateFilePath(getAviablePath()+path+file+File.separator);
		CreateFilePath(getAviablePath()+path+video+File.separator);
	}
	
	/**
	 * Checks image, then audio, then video, then ".apk". Anything else, including text and archive
	 * suffixes, goes to the generic "file" folder. For example, "clip.MP4" is lowercased to
	 * "clip.mp4" and goes to "video".
	 */
	private String getFileTypePath(String path) {
		path = path.toLowerCase();
		String fileTypePath = file;
		if (isWithSuffix(path, gImageSuffix)) {
			fileTypePath = pic;
		} else if (isWithSuffix(path, gAudioSuffix)) {
			fileTypePath = music;
		} else if (isWithSuffix(path, gVideoSuffix)) {
			fileTypePath = video;
		} else if (path.endsWith(".apk")) {
			fileTypePath = app;
		} else {
			fileTypePath = file;
		}
		return fileTypePath;
	}

	/**
	 * The value from Environment is only the fallback. An environment path replaces it if that
	 * path exists and lists at least one entry. Without a mounted card and without a usable
	 * environment path, the result is an empty string.
	 */
	public static String getPath() {
		String root = "";
		// 检测外存卡是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 获得外存卡目录
			File f = Environment.getExternalStorageDirectory();
			root = f.getPath();
		}
		// Checks in the order EXTERNAL_STORAGE, SECONDARY_STORAGE, PHONE_STORAGE and takes the
		// first non-empty directory. Any exception leaves root as the Environment value.
		try {
			String s[] = getEnvStoragePaths();
			File f1 = null;
			File f2 = null;
			File f3 = null;
			if (s[0] != null && !"".equals(s[0])) {
				f1 = new File(s[0]);
			}
			if (s[1] != null && !"".equals(s[1])) {
				f2 = new File(s[1]);
			}
			if (s.length >= 3 && s[2] != null && !"".equals(s[2])) {
				f3 = new File(s[2]);
			}
			// A directory that exists but is empty, or cannot be listed (listFiles returns null),
			// is passed over in favour of the next candidate.
			if (f1 != null && f1.exists() && f1.listFiles() != null&& f1.listFiles().length != 0) {
				root = s[0].trim();
			} else if (f2 != null && f2.exists() && f2.listFiles() != null&& f2.listFiles().length != 0) {
				root = s[1].trim();
			} else if (f3 != null && f3.exists() && f3.listFiles() != null&& f3.listFiles().length != 0) {
				root = s[2].trim();
			}
		} catch (Exception e) {
		}

		return root;
	}
	
	/**
	 * Slot 0 holds EXTERNAL_STORAGE, slot 1 SECONDARY_STORAGE and slot 2 PHONE_STORAGE. A variable
	 * that is not set leaves its slot null, and getPath skips null slots.
	 */
	private static String[] getEnvStoragePaths() {
		String[] path = new String[3];
		Map<String, String> map = System.getenv();
		for (int i = 0; i < map.size(); i++) {
			if (map.containsKey("SECONDARY_STORAGE")) {
				path[1] = map.get("SECONDARY_STORAGE");
			}
			if (map.containsKey("EXTERNAL_STORAGE")) {
				path[0] = map.get("EXTERNAL_STORAGE");
			}
			if (map.containsKey("PHONE_STORAGE")) {
				path[2] = map.get("PHONE_STORAGE");
			}
		}
		return path;
	}

	/**
	 * Returns only the first run of digits. For example, "abc123de45" gives "123", and a string
	 * with no digits gives "".
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	private static int file_type = -1;

	/**
	 * When file_type is set, the localized prefix is joined with the matching entry of
	 * ExShareFileUtil.FILE_TYPES. At -1 the localized unknown-type text is used instead.
	 */
	public String getTextFileName() {
		String text = null;
		if (file_type != -1) {
			text = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_singer_type")) + ExShareFileUtil.FILE_TYPES[file_type];
		} else {
			text = MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_type_unknown"));
		}
		return text;
	}

	/**
	 * 调用系统方法打开文件
	 * @param context
	 * @param path
	 */
	public void openFile(Context context,String path){
		// Does nothing for directories or missing paths, because isFile is false for both.
		File file=new File(path);
		if(file.isFile()){
			Intent intent = new Intent();
			// NEW_TASK is required when the context is not an Activity, for example the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String filename = file.getName();
			String suffix = getSuffix(filename);
			String type = getType(suffix);
			// If the suffix has no known MIME type, the intent is sent as ACTION_VIEW with no data
			// at all.
			if(null != suffix && null != type){
				intent.setDataAndType(Uri.parse("file://" + path),type);
			}
			
			// Failures such as no app handling the type are printed and swallowed, so the caller
			// gets no error.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过传进来的扩展名取uri类型
	 * @param suffix
	 * @return
	 */
	private String getType(String suffix){
		String type = null;
		if(null != suffix){
			String lowerSuffix = suffix.toLowerCase();
			if(lowerSuffix.endsWith("apk")){ //安装文件
				type = "application/vnd.android.package-archive";
			}
			else if(lowerSuffix.endsWith("jpg")||lowerSuffix.endsWith("gif")||lowerSuffix.endsWith("png")||lowerSuffix.endsWith("jpeg")||lowerSuffix.endsWith("bmp")){  //图像文件
				 type = "image/*";
			}
			else if(lowerSuffix.endsWith("txt")||lowerSuffix.endsWith("lrc")){  //文本文件
				type = "text/plain";
			}
			else if(lowerSuffix.endsWith("epub")){ //epub文件
				type = "application/epub+zip";
			}
			else if(lowerSuffix.endsWith("m4a")||lowerSuffix.endsWith("mp3")||lowerSuffix.endsWith("mid")||lowerSuffix.endsWith("xmf")||lowerSuffix.endsWith("ogg")||lowerSuffix.endsWith("wav")||lowerSuffix.endsWith("amr")||lowerSuffix.endsWith("wma")){
				type = "audio/*";  //音频文件
			}
			else if(lowerSuffix.endsWith("mp4")||lowerSuffix.endsWith("3gp")){ //视频文件
				type = "video/*";
			}
		}
		
		return type;
	}

	/**
	 * 获取文件扩展名
	 * @param filename
	 * @return
	 */
	public String getSuffix(String filename){
		// Returns the text after the last dot. "a.tar.gz" gives "gz". A name with no dot, with the
		// dot as its last character ("a."), or with the dot as its first character (".nomedia")
		// gives null.
		if(null ==filename)return null;
		String suffix = null;
		int lastIndex = filename.lastIndexOf(".");
		if(-1 !=lastIndex&&filename.length()-1!=lastIndex&&lastIndex!=0){//有扩展名
			suffix = filename.substring(lastIndex+1);
		}
		return suffix;
	}
	
	/**
	 * 获取文件类型对应的图标资源
	 * @param file
	 * @return
	 */
	public int getFileImage(File file){
		// Maps each type code from getFileType to a drawable looked up by name through
		// resourceExchange. Unknown codes use the same icon as TYPE_NUKNOW.
		int resId = 0;
		switch(getFileType(file)){
			case TYPE_APK:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_apk");
				break;
			case TYPE_AUDIO:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_music");
				break;
			case TYPE_DIR:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_folder");
				break;
			case TYPE_IMAGE:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_pohto");
				break;
			case TYPE_NUKNOW:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_unknow");
				break;
			case TYPE_PACKAGE:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_package");
				break;
			case TYPE_TEXT:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_file");
				break;
			case TYPE_VIDIO:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_video");
				break;
			default:
				resId = MyApplication.resourceExchange.getdrawable("buding_share_file_view_unknow");
				break;
		}
		return resId;
	}
	
	/**
	 * 获取文件类型
	 * @param file
	 * @return type
	 */
	public int getFileType(File file){
		// Directories are checked first, so a folder named "x.mp3" still gets TYPE_DIR.
		return file.isDirectory() ? TYPE_DIR : getFileType(file.getName());
	}
	
	/**
	 * 通过文件绝对路径获取文件类型
	 * @param path
	 * @return
	 */
	public int getFileType(String path){
		// A null path gives TYPE_NUKNOW. The checks run in a fixed order and the first match wins,
		// so a name ending in a suffix from an earlier list is never tested against the later
		// lists.
		int type = TYPE_NUKNOW;
		if(null != path){
			String fullpath = path.toLowerCase();
			if(isWithSuffix(fullpath, gImageSuffix)){
				type = TYPE_IMAGE;
			}else if(isWithSuffix(fullpath, gAudioSuffix)){
				type = TYPE_AUDIO; 
			}else if(isWithSuffix(fullpath, gVideoSuffix)){
				type = TYPE_VIDIO;
			}else if(isWithSuffix(fullpath, gWebTextSuffix)){
				// Web pages and plain ".txt"/".lrc" files both map to TYPE_TEXT.
				type = TYPE_TEXT;
			}else if(fullpath.endsWith(".txt")||fullpath.endsWith(".lrc")){
				type = TYPE_TEXT;
			}else if(isWithSuffix(fullpath, gPackageSuffix)){
				type = TYPE_PACKAGE;
			}else if(fullpath.endsWith(".apk")){
				type = TYPE_APK;
			}
		
		}
		return type;
	}
	
	
	/**
	 * 文件名是否含有后缀
	 * 
	 * @param src
	 * @param suffix
	 * @return
	 */
	public boolean isWithSuffix(String src, String[] suffix) {
		// Only src is lowercased, so the entries in the suffix array must be lowercase to match;
		// all the arrays here are. An empty array gives false.
		boolean found = false;
		for (String havsuffix : suffix) {
			if (src.toLowerCase().endsWith(havsuffix)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 返回文件的专辑封面
	 * 
	 * @param album_id
	 * @param context
	 * @return
	 */
	private static String getAlbumArt(int album_id, Context context) {
		// Looks up one album row by id and returns its album_art column, or null when the row is
		// missing.
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { "album_art" };
		String album_art = null;
		Cursor cur = context.getContentResolver().query(Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)), projection, null, null, null);
		// Reads only the first row. A cursor with no rows or no columns leaves the result null.
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(0);
		}
		cur.close();
		return album_art;
	}

	/**
	 * 发送消息
	 * 
	 * @param msg_id
	 * @param msgobj
	 * @param handler
	 */
	public void SendMessage(int msg_id, Object msgobj, Handler handler) {
		// Does nothing when handler is null. Message.obtain takes a pooled message whose target is
		// the handler, so sendToTarget delivers it there.
		if (handler != null) {
			Message msg = Message.obtain(handler, msg_id, msgobj);
			msg.sendToTarget();
		}
	}

	/**
	 * 取安装包icon
	 * 
	 * @param path
	 * @return
	 */
	public Drawable getAppDrawable(Context mContext,String path) {
		// Returns null if the file is not a readable package, or if any step throws.
		Drawable app_icon = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				// Points both source paths at the archive file, so loadIcon reads the icon from
				// that file. This works for an APK that is not installed.
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				app_icon = appInfo.loadIcon(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app_icon;
	}

	/**
	 * 取视频缩略图
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public Bitmap createVideoThumbnail(String url, int width, int height) {
		// Returns a frame from the video, or null if the source cannot be opened or decoded. Both
		// exception types are swallowed.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			// The retriever is released in every case, including failure, and an error during
			// release is ignored.
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		if (kind == Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);	
		}
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = null;
		if (drawable == null) {
			bitmap = null;
		} else {
			// Uses ARGB_8888 when the drawable may be transparent and RGB_565 when it reports
			// OPAQUE, so opaque icons use half the memory per pixel. A null drawable gives null.
			bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Setting the bounds to the full bitmap size scales the drawable to fill it.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public static Bitmap resourceToBitmap(int resid, Resources res, int width,int height) {
		Drawable d = res.getDrawable(resid);
		return drawableToBitmap(d, width, height);
	}

	/**
	 * 判断SDCard是否已满
	 * @param path
	 * @param need
	 * @return
	 */
	public boolean isSDCardFull(String path, long need) {
		// Reports full when free space is strictly below need. For example, 4096-byte blocks ×
		// 1000 free blocks = 4,096,000 bytes, so a need of 5,000,000 returns true.
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableSize = blockSize * availableBlocks;
		Mlog.e("ShareFileUtil", "可用大小:"+availableSize+" 需求大小:"+need);
		return availableSize < need;
	}
	
	public static TypeInfo getTypeInfo(List<?> list,int type){
		// Summarizes one category list as name, count and total size. Type codes: 0 contacts, 1
		// SMS, 2 photos, 3 music, 4 videos, 5 apps.
		TypeInfo info = new TypeInfo();
		info.type = type;
		long size = 0;
		// A null list only logs an error; num and size keep their default values.
		if(list == null){
			Mlog.e("ShareFileUtil", "TypeInfo为空");
		}else{
			info.num = list.size();
			// Contacts and SMS keep size 0, since only the media cases add sizes. An unknown code
			// leaves name unset but still sets num to the list size. Elements must match the class
			// cast for their code, or a ClassCastException is thrown.
			switch (type) {
			case 0:
				info.name = Constant.CONTACT;
				break;
			case 1:
				info.name = Constant.SMS;
				break;
			case 2:
				// For photos, num counts individual photos, not folders. Example: folders holding
				// 3 and 4 photos give num 7. Size sums each photo's size from the folder map, or from
				// the photo itself when the list is the plain image list.
				info.num = 0;
				info.name = Constant.PHOTO;
				for (Object object : list) {
					if (object instanceof PhotoInfo) {
						info.num++;
						size += ((PhotoInfo) object).getSize();
						continue;
					}
					// Any element that is not a PhotoInfo is cast to PhotosInfo. Each path in its
					// path list must have an entry in its photo map.
					PhotosInfo photosinfo = (PhotosInfo) object;
					info.num += photosinfo.getPath_list().size();
					for (String path : photosinfo.getPath_list()) {
						size += photosinfo.getPhotoMap().get(path).getSize();
					}
				}
				break;
			case 3:
				info.name = Constant.MUSIC;
				// Size sums each file's byte size; num stays at the list length.
				for (Object object : list) {
					MusicInfo musicinfo = (MusicInfo) object;
					size += musicinfo.getMusicSize();
				}
				break;
			case 4:
				info.name = Constant.VIDEO;
				for (Object object : list) {
					VideoInfo videoinfo = (VideoInfo) object;
					size += videoinfo.size;
				}
				break;
			case 5:
				info.name = Constant.APP;
				for (Object object : list) {
					AppInfo appinfo = (AppInfo) object;
					size += appinfo.getSize();
				}
				break;
			default:
				break;
			}
			info.size = size;
		}
		
		return info;
	}
	
	
	/**加载手机上所有信息**/
	public static void loadPhoneData(final PhoneData phoneData,final Context context){
		// All loading runs on one new thread, so this method returns at once and phoneData is
		// written from that thread. Callers should wait for the broadcasts or the loaded flags
		// before reading a category.
		new Thread(){
			@Override
			public void run(){
				Mlog.e("加载手机上所有信息", "开始加载");
				ArrayList<PhotosInfo> photoslist = ShareFileUtil.getPhotosInfo(context);
				phoneData.setPhotoslist(photoslist);
				Mlog.e("加载手机上所有信息", "照片加载完成");
				phoneData.setPhotoLoaded(true);
				// Each category is stored, then flagged loaded, then announced by broadcast with
				// its type code. Listeners can therefore use one category before the others
				// finish. The codes match getTypeInfo.
				phoneData.getTypeMap().put(Constant.PHOTO, ShareFileUtil.getTypeInfo(photoslist, 2));
				ShareFileUtil.sendBroadcast(context, 2);
				
				phoneData.setAppList(ShareFileUtil.getAppInfo(context));
				phoneData.getTypeMap().put(Constant.APP, ShareFileUtil.getTypeInfo(phoneData.getAppList(), 5));
				phoneData.setAppLoaded(true);
				Mlog.e("加载手机上所有信息", "应用加载完成");
				ShareFileUtil.sendBroadcast(context, 5);
				
				phoneData.setVideoList(ShareFileUtil.getVideoInfo(context));
				phoneData.getTypeMap().put(Constant.VIDEO, ShareFileUtil.getTypeInfo(phoneData.getVideoList(), 4));
				phoneData.setVideoLoaded(true);
				Mlog.e("加载手机上所有信息", "视频加载完成");
				ShareFileUtil.sendBroadcast(context, 4);
				//设置音乐加载器
				phoneData.setMusicList(ShareFileUtil.getMusicInfo(context));
				phoneData.getTypeMap().put(Constant.MUSIC, ShareFileUtil.getTypeInfo(phoneData.getMusicList(), 3));
				phoneData.setMusicLoaded(true);
				Mlog.e("加载手机上所有信息", "音乐加载完成");
				ShareFileUtil.sendBroadcast(context, 3);
				
				phoneData.setLocalLoaded(true);
				
				phoneData.setSmsList(ShareFileUtil.getSmsInfo(context));
				phoneData.getTypeMap().put(Constant.SMS, ShareFileUtil.getTypeInfo(phoneData.getSmsList(), 1));
				phoneData.setSmsLoaded(true);
				Mlog.e("加载手机上所有信息", "短信加载完成");
				ShareFileUtil.sendBroadcast(context, 1);
				
				ArrayList<ContactInfoBean> contactList = ShareFileUtil.getContactInfo(context);
				phoneData.setContactList(contactList);
				phoneData.setContactLoaded(true);
				Mlog.e("加载手机上所有信息", "联系人加载完成");
				phoneData.getTypeMap().put(Constant.CONTACT, ShareFileUtil.getTypeInfo(contactList, 0));
				ShareFileUtil.sendBroadcast(context, 0);
				phoneData.setAllLoaded(true);
				Mlog.e("ShareFileUtil", "数据全部加载完毕");
				
				// After everything has loaded, sendPhoneMsg runs whenever the connection flag is
				// set and the old-phone activity instance exists. Whether the transfer activity is
				// open only changes which log lines appear.
				if(Constant.isExchangeConnectedAp){
					Mlog.e("数据全部加载完毕", "已连接");
					if(ShareOldTranActivity.shareOldTranActivity != null){
						Mlog.e("数据全部加载完毕", "旧手机传输界面打开");
						if(ShareOldPhoneActivity.shareOldPhoneActivity != null){
							Mlog.e("数据全部加载完毕", "可以发送");
							ShareOldPhoneActivity.shareOldPhoneActivity.sendPhoneMsg();
						}
					}else{
						Mlog.e("数据全部加载完毕", "旧手机传输界面未打开");
						if(ShareOldPhoneActivity.shareOldPhoneActivity != null){
							Mlog.e("数据全部加载完毕", "可以发送");
							ShareOldPhoneActivity.shareOldPhoneActivity.sendPhoneMsg();
						}
					}
					
				}
				
				
			}
		}.start();
	}
	
	/**
	 * Receivers filter on this action and read the "type" int extra, which uses the same codes as
	 * getTypeInfo.
	 */
	public static void sendBroadcast(Context context,int type){
		Intent intent = new Intent(Constant.ACTION_DATA_LOADED_FINISHED);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}
	
	
	/**获得所有短信**/
	public static ArrayList<SmsInfo> getSmsInfo(Context context){
		// Rows come newest first ("date desc"). A null cursor gives an empty list. The elapsed
		// time is logged in seconds.
		long start = System.currentTimeMillis();
		ArrayList<SmsInfo> sms_list = new ArrayList<SmsInfo>();
		final String SMS_URI_ALL = "content://sms/";
		String SMS_ITEMS[] = { "_id", "address", "body", "date", "type","read" };

		ContentResolver cr = context.getContentResolver();
		Cursor cusor = cr.query(Uri.parse(SMS_URI_ALL), SMS_ITEMS, null, null,"date desc");
		
		// Returns before the log and close lines below, which need a cursor.
		if (null == cusor)
			return sms_list;
		Mlog.e("短信条数", "前"+cusor.getCount());
		while (cusor.moveToNext()) {
			// Rows whose type column is "3" are skipped, so the "before" and "after" counts in the
			// log can differ.
			String node = cusor.getString(cusor.getColumnIndex("type"));// 0未知1收件箱2发件箱
			if(node.equals("3")){
				continue;
			}
			SmsInfo smsinfo = new SmsInfo();
			try {
				// Each field is read in its own try block; a failing column stores "" and the rest
				// of the row is still kept.
				smsinfo.setDate(cusor.getString(cusor.getColumnIndex("date")));
			} catch (Exception e) {
				e.printStackTrace();
				smsinfo.setDate("");
			}
			
			try {
				smsinfo.setPhoneNumber(cusor.getString(cusor.getColumnIndex("address")));
			} catch (Exception e) {
				e.printStackTrace();
				smsinfo.setPhoneNumber("");
			}
			
			try {
				smsinfo.setSmsbody(cusor.getString(cusor.getColumnIndex("body")));
			} catch (Exception e) {
				e.printStackTrace();
				smsinfo.setSmsbody("");
			}
			
			try {
				smsinfo.setType(cusor.getString(cusor.getColumnIndex("type")));
			} catch (Exception e) {
				e.printStackTrace();
				smsinfo.setType("");
			}
			sms_list.add(smsinfo);
		}
		Mlog.e("短信条数", "后"+sms_list.size());
		Mlog.e("短信加载时间", "" + (System.currentTimeMillis() - start) / 1000.0f);
		cusor.close();
		return sms_list;
	}

	/**获得所有联系人**/
	public static ArrayList<ContactInfoBean> getContactInfo(Context context) {
		// Each distinct raw contact id becomes one bean holding its name and phone numbers. The
		// outer cursor is sorted by display name, and a row is skipped only when its id equals the
		// row just before it. For example, ids 5, 5, 7 give two beans.
		long start = System.currentTimeMillis();
		ArrayList<ContactInfoBean> list_cib = new ArrayList<ContactInfoBean>();
		ContentResolver resolver = context.getContentResolver();
		// Projection order fixes the column positions: 0 is RAW_CONTACT_ID and 1 is DISPLAY_NAME,
		// as read below.
		Cursor cur = resolver.query(Phone.CONTENT_URI,new String[] { Data.RAW_CONTACT_ID,Phone.DISPLAY_NAME }, null, null," display_name COLLATE LOCALIZED ASC");
		Mlog.e("ShareFileUtil", "getContactInfo");
		Mlog.e("cur", "cur.getCount()--" + cur.getCount());
		int lastContactId = 0;
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					ContactInfoBean contactInfoBean = new ContactInfoBean();
					// In a do-while, continue still runs cur.moveToNext(), so a skipped row does
					// not stop the loop.
					int contact_id = cur.getInt(0); // 取得联系人ID
					if (contact_id != lastContactId) {
						lastContactId = contact_id;
					} else {
						continue;
					}
					Cursor nickCursor = null;
					try {
						contactInfoBean.setNick(cur.getString(1)); // 取得联系人昵称
					} catch (Exception e) {
						try {
							e.printStackTrace();
							contactInfoBean.setNick("");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} finally {
						if (nickCursor != null && !nickCursor.isClosed()) {
							nickCursor.close();
						}
					}

					Cursor phoneCursor = null;
					try {

						// A second query per contact fetches every phone row for that raw contact.
						// DATA1 holds the number and DATA2 the type code.
						phoneCursor = resolver.query(Phone.CONTENT_URI,null, Data.RAW_CONTACT_ID + "="+ contact_id, null, null);
						if (phoneCursor.getCount() > 0) {
							phoneCursor.moveToFirst();
							do {
								String number = "";
								ContactInfoBean.JennPhone phone = null;
								try {
									number = phoneCursor.getString(phoneCursor.getColumnIndex(Data.DATA1));
								} catch (Exception e) {
								}
								// Empty numbers are dropped; a type that cannot be read is stored
								// as 0.
								if (!TextUtils.isEmpty(number)) {
									phone = new ContactInfoBean.JennPhone();
									phone.setNumber(number);
									try {
										int type = phoneCursor.getInt(phoneCursor.getColumnIndex(Data.DATA2));
										phone.setType(type);
									} catch (Exception e) {
										phone.setType(0);
									}
									contactInfoBean.phoneList.add(phone);
								}

							} while (phoneCursor.moveToNext());
						}
					} catch (Exception e) {
					} finally {
						if (phoneCursor != null && !phoneCursor.isClosed()) {
							phoneCursor.close();
						}
					}
					// The bean is added even with no phone numbers, as long as its row is not a
					// repeat of the previous id.
					list_cib.add(contactInfoBean);
				} while (cur.moveToNext());
			}
			Mlog.e("个数", "" + list_cib.size());
		} catch (Exception e) {
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		Mlog.e("联系人加载时间", "" + (System.currentTimeMillis() - start) / 1000.0f);
		return list_cib;
	}

	public static ArrayList<PhotoInfo> getPhotoInfo() {
		// Lists every entry directly inside DCIM/camera, with no type or size filter. An unmounted
		// card or a missing folder gives an empty list.
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //检查SD卡是否存在
        	String  df=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/camera";
        	File f=new File(df);
        	if(f.exists()&&f.isDirectory()){//文件路径是否存在
        		// listFiles returns null when the directory cannot be read, hence the null check.
        		File[] fo=f.listFiles();//得到该路径下的所有文件
        		if(fo!=null) {
        			for(File file:fo){
        				PhotoInfo item=new PhotoInfo();
        				item.fullName = file.getName();
        				item.path = file.getAbsolutePath();
        				item.size = file.length();
        				list.add(item);
        			}
        		}
        	}
        }
        return list;
    }
	
	public static ArrayList<PhotoInfo> getImageInfo(Context context){
		// Unlike getPhotosInfo, returns a flat list of single images with all columns filled in,
		// and is not grouped by folder.
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
    	 Uri originalUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
    	 ContentResolver cr=context.getContentResolver();
    	 // A null projection returns all columns, and the values below are read by position 1
    	 // through 5. Those positions depend on the provider's column order.
    	 Cursor cursor=cr.query(originalUri, null, null, null, null);
    	 if(cursor!=null){
    		 while(cursor.moveToNext()){
    			 PhotoInfo imageInfo=new PhotoInfo();
    			 imageInfo.path=cursor.getString(1);    			
    			 imageInfo.fullName = cursor.getString(3);
    			 imageInfo.size = cursor.getLong(2);
    			 imageInfo.type = cursor.getString(4);
    			 imageInfo.filename = cursor.getString(5);
    			 if(imageInfo.path != null){
    				 File file = new File(imageInfo.path);
   					 // Files under 10 × 1024 = 10,240 bytes are left out, so an 8,000-byte image
   					 // is skipped. Rows whose file no longer exists are also skipped.
   					 if(file.exists()&&file.length()>=10*1024){
   						 list.add(imageInfo);
   					 }
    			 }
 			}
    		 cursor.close();
    	 }
    	 return list;
	}
	
    public static ArrayList<PhotosInfo> getPhotosInfo(Context context){
   	 // Groups images by parent folder. For example, "/sdcard/DCIM/a.jpg" and "/sdcard/DCIM/b.jpg"
   	 // give one PhotosInfo with folder "/sdcard/DCIM" and two paths. The 10,240-byte and
   	 // file-exists filters of getImageInfo apply here too.
   	 ArrayList<PhotosInfo> photo_list = new ArrayList<PhotosInfo>();
   	 Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
   	 ContentResolver cr = context.getContentResolver();
   	 Cursor cursor = cr.query(originalUri, null, null, null, null);
   	 if(cursor!=null){
   		 while(cursor.moveToNext()){
   			 PhotoInfo imageInfo = new PhotoInfo();
   			 imageInfo.path = cursor.getString(1);  
   			 if(imageInfo.path != null){
   				 File file = new File(imageInfo.path);
   				 if(file.exists()&&file.length()>=10*1024){
   					 imageInfo.fullName = cursor.getString(3);
   	   			 imageInfo.size = cursor.getLong(2);
   	   			 imageInfo.type = cursor.getString(4);
   	   			 imageInfo.filename = cursor.getString(5);
   					 // The folder is everything before the last "/", so paths are expected to use
   					 // forward slashes.
   					 String directory_path = imageInfo.path.substring(0, imageInfo.path.lastIndexOf("/"));
   					 boolean isExist = false;
   					 // Linear search over existing groups; a new group is created only when no
   					 // folder string matches. Path_list keeps the cursor order, and the map gives
   					 // each path's details.
   					 for (PhotosInfo photosInfo : photo_list) {
   						 if(photosInfo.getFloder().equals(directory_path)){
   							 isExist = true;
   							 photosInfo.getPhotoMap().put(imageInfo.path, imageInfo);
   							 photosInfo.getPath_list().add(imageInfo.path);
   							 break;
   						 }
   					 }
   					 if(!isExist){
   						 PhotosInfo photosInfo = new PhotosInfo();
   						 photosInfo.setFloder(directory_path);
   						 Map<String, PhotoInfo> photomap = new HashMap<String, PhotoInfo>();
   						 photomap.put(imageInfo.path, imageInfo);
   						 photosInfo.setPhotoMap(photomap);
   						 List<String> path_list = new ArrayList<String>();
   						 path_list.add(imageInfo.path);
   						 photosInfo.setPath_list(path_list);
   						 photo_list.add(photosInfo);
   					 }
				 }
   			 }
			}
   		 cursor.close();
   	 }
   	 return photo_list;
    }
	
	/**搜索出应用**/
	public static ArrayList<AppInfo> getAppInfo(Context context){    
    	// Returns only user-installed apps whose APK file is present, with label, path, byte size,
    	// version name, icon and package name. Loading an icon for each app makes this slow with
    	// many apps.
    	ArrayList<AppInfo> scanningList = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> paklist = pm.getInstalledPackages(0);  
		for (int i = 0; i < paklist.size(); i++) {
		PackageInfo pak = paklist.get(i);
		//判断是否为非系统应用  
		if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0){
			ApplicationInfo info = pak.applicationInfo;
			AppInfo apkInfo = new AppInfo();
			apkInfo.setFilename(info.loadLabel(pm).toString());
			apkInfo.setPath(info.sourceDir);
			File file = new File(info.sourceDir);
			// Apps whose sourceDir file is missing are skipped. fullName is the label with ".apk"
			// added.
			if(file.exists()){
				apkInfo.setSize(file.length());
				apkInfo.setVersionCode(pak.versionName);
				apkInfo.setIcon(info.loadIcon(pm));
				apkInfo.setPackageName(pak.packageName);
				apkInfo.setFullName(apkInfo.filename+".apk");
				scanningList.add(apkInfo);
			}
		   }
		}
		return scanningList;
    }
	
	/**搜索出视频**/
	public static ArrayList<VideoInfo> getVideoInfo(Context context){
		// Walks every video row from the media store and skips rows whose file is gone. Each kept
		// entry holds a decoded thumbnail bitmap, so memory grows with the number of videos.
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
      	 Uri originalUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  
      	 ContentResolver cr=context.getContentResolver();
      	 Cursor cursor=cr.query(originalUri, null, null, null, null);
      	 if(cursor!=null){
      		cursor.moveToFirst();
      		while (!cursor.isAfterLast()) {
      			VideoInfo videoInfo=new VideoInfo();
      			// The row id is read before the existence check because the media-store thumbnail
      			// lookup below needs it.
      			long thumbNailsId=cursor.getLong(cursor.getColumnIndex("_ID"));
     			videoInfo.path=cursor.getString(1);
     			File file = new File(videoInfo.path);
     			if(file.exists()){
     				videoInfo.fullName=cursor.getString(2);
         			// Size is read as a string and parsed; columns 1 to 5 are read by position
         			// from the full column set.
         			videoInfo.size=Long.parseLong(cursor.getString(3));
         			videoInfo.type=cursor.getString(4);         			
         			videoInfo.videoTime=cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        			videoInfo.filename = cursor.getString(5);
        			// Requests the media store's MICRO_KIND thumbnail and falls back to the app's
        			// generic video icon when none is returned.
        			Bitmap bitmap=Thumbnails.getThumbnail(cr, thumbNailsId, Thumbnails.MICRO_KIND, null);  
        			if(bitmap==null){
        				bitmap = BitmapFactory.decodeResource(context.getResources(), MyApplication.resourceExchange.getdrawable("buding_share_file_view_video"));
        			}
        			videoInfo.thumbnailvideo = bitmap;
        			list.add(videoInfo);
     			}
     			cursor.moveToNext();
      		}
      		cursor.close();
      	 }
      	 return list;
    }
	
	/**搜索所有音乐**/
	public static ArrayList<MusicInfo> getMusicInfo(Context context){
		// Returns tracks sorted by TITLE_KEY, keeping only those whose file exists, with title,
		// artist, duration, path, size, display name and album art path.
		ArrayList<MusicInfo> musiclist = new ArrayList<MusicInfo>();
		ContentResolver resolver = context.getContentResolver();
		// The explicit projection fixes positions: 1 TITLE, 2 ARTIST, 3 DATA, 4 SIZE, 5
		// DISPLAY_NAME.
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.TITLE, Media.ARTIST,Media.DATA, Media.SIZE, Media.DISPLAY_NAME,Media.ALBUM_ID,Media.DURATION }, null, null,Media.TITLE_KEY);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int album_id = cursor.getInt(cursor.getColumnIndexOrThrow(Media.ALBUM_ID));
				MusicInfo musicinfo = new MusicInfo();
				musicinfo.setMusicName(cursor.getString(1));
				musicinfo.setMusicSinger(cursor.getString(2));
				musicinfo.setDuring(cursor.getInt(cursor.getColumnIndex(Media.DURATION)));
				musicinfo.setFileUrl(cursor.getString(3));
				File file = new File(musicinfo.getFileUrl());
				// Album art is looked up only for files that exist, which costs one extra query
				// per kept track.
				if(file.exists()){
					String alburtArt = getAlbumArt(album_id, context);
					musicinfo.setAlburtArt(alburtArt);
					musicinfo.setMusicSize(Long.parseLong(cursor.getString(4)));
					musicinfo.fullName=cursor.getString(5);
					musiclist.add(musicinfo);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		return musiclist;
	}
	
	/**对比两个联系人集合得到不同**/
	public static ArrayList<ContactInfoBean> getDifferentList(ArrayList<ContactInfoBean> addlist,ArrayList<ContactInfoBean> existList) {
		// Keeps each entry of addlist that equals no entry of existList, comparing with
		// ContactInfoBean.equals in a nested loop. For example, adding three contacts when one
		// already exists returns the other two. Duplicates inside addlist are all kept.
		ArrayList<ContactInfoBean> new_list = new ArrayList<ContactInfoBean>();
		for (ContactInfoBean addInfo : addlist) {
			boolean isExist = false;
			for (ContactInfoBean exist : existList) {
				if (exist.equals(addInfo)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				new_list.add(addInfo);
			}
		}
		return new_list;
	}
	
	/**增加联系人**/
	public static void addContactInfo(ArrayList<ContactInfoBean> addList,ArrayList<ContactInfoBean> existList){
		// Only contacts missing from existList are written. Each one is built from separate
		// inserts, not one batch, so a failure partway through leaves the rows already inserted.
		ArrayList<ContactInfoBean> list = getDifferentList(addList, existList);
		ContentResolver resolver = MyApplication.context.getContentResolver();
		for (ContactInfoBean cib : list) {
			ContentValues values = new ContentValues();
	        // Inserting an empty raw contact creates the id that every data row below is linked to
	        // through RAW_CONTACT_ID.
	        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
	        long rawContactId = ContentUris.parseId(rawContactUri);
	        //往data表入姓名数据
	        values.clear();
	        // values is cleared before each data row so fields from the previous insert are not
	        // carried over. MIMETYPE tells the provider which kind of row this is.
	        values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
	        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	        values.put(StructuredName.DISPLAY_NAME, cib.getNick()); 
	        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);  
	        List<ContactInfoBean.JennPhone> list_phone = cib.phoneList;
	        if(list_phone != null && list_phone.size() != 0){
	        	for (ContactInfoBean.JennPhone phone : list_phone) {
			        // Adds one Phone row per number, with the number and its type code.
			        values.clear();
			        values.put(Phone.RAW_CONTACT_ID, rawContactId);
			        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			        values.put(Phone.NUMBER, phone.getNumber());
			        values.put(Phone.TYPE, phone.getType());
			        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
				}
	        }
	        List<ContactInfoBean.JennEmail> list_email = cib.emailList;
	        if(list_email != null && list_email.size() != 0){
	        	for (ContactInfoBean.JennEmail email : list_email) {
			        values.clear();
			        values.put(Email.RAW_CONTACT_ID, rawContactId);
			        values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			        values.put(Email.DATA, email.getAdress());
			        values.put(Email.TYPE, email.getType());
			        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
				}
	        }
	        List<ContactInfoBean.JennAdrress> list_address = cib.structuredList;
	        if(list_address != null && list_address.size() != 0){
	        	for (ContactInfoBean.JennAdrress address : list_address) {
			        values.clear();
			        values.put(StructuredPostal.RAW_CONTACT_ID, rawContactId);
			        values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			        values.put(StructuredPostal.COUNTRY, address.getCountry());
			        values.put(StructuredPostal.CITY, address.getCity());
			        values.put(StructuredPostal.STREET, address.getStreet());
			        values.put(StructuredPostal.POSTCODE, address.getPostcod());
			        values.put(StructuredPostal.TYPE, address.getType());
			        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
				}
	        }
		}
	}
	
	
	/**
	 * Time of the last accepted call, shared by all callers through the static field.
	 */
	private static long timeBefore =0;
	public static boolean ShowOnlyOne(){
		long timeAfter = System.currentTimeMillis();
		// Allows at most one true in each 2000 ms window. For example, calls at 10,000 ms and
		// 12,001 ms return true, while one at 11,500 ms returns false.
		if(timeAfter - timeBefore >2000 ){
			timeBefore = timeAfter;
			return true;
		}else{
			return false;
		}
	}
	public static void ShowToast(String text,int Show_time){
		// Show_time is passed as the Toast duration. Uses the application context, so no Activity
		// is needed, but like any Toast it should be called on the main thread.
		Toast.makeText( MyApplication.getInstance().getApplicationContext(), text, Show_time).show();
	}
}
