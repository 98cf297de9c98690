/*
 * Provides file helpers for shared storage: checking free space, opening a file in a viewer chosen
 * by its extension, stripping punctuation from strings, building save paths that don't collide,
 * reading paths and bitmaps through a ContentResolver, and handing files to the media scanner. The
 * three save-path methods follow one sequence: take a base directory from a share-file helper,
 * pass the name through nameInsideBase so it resolves under that base, create the parent
 * directories, then probe the disk for numbered variants. getUserBmp falls back to
 * Constant.userIcon, so it depends on MyApplication's avatar index.
 */
package com.example.xender.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.utils.ExShareFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	/**
	 * One character class holding ASCII and full-width punctuation plus the space character.
	 * getCorrectStr removes every match and isContainSpecielChar detects any match.
	 */
	private static Pattern pattern = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]");

	/**
	 * Free bytes are available blocks × block size, and the check is strict. For example, 1000
	 * blocks × 4096 gives 4,096,000 bytes, so a request for 4,096,000 returns false. Any exception
	 * while reading storage stats also returns false.
	 */
	public static boolean isHaveEnoughSpace(long size) {
		boolean enough = false;
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			long memSize = availCount * blockSize;
			Mlog.e("size", memSize + "------" + size);

			if (memSize > size) {
				enough = true;
			} else {
				enough = false;
			}
		} catch (Exception e) {
			enough = false;
			e.printStackTrace();
		}
		return enough;
	}

	/**
	 * 打开文件
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void openFile(Context context, String filePath) {
		// Only regular files go further; a directory or a missing path does nothing. A name
		// without a usable suffix opens nothing either.
		File mFile = new File(filePath);
		if (mFile.isFile()) {
			Intent intent = new Intent();
			// Needed so the activity can be started from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String suffix = getSuffix(mFile.getName());
			if (suffix != null) {
				String mimeType = getType(suffix);
				// When getType knows no type for the suffix, the ACTION_VIEW intent is still
				// started, with no data or type set.
				if (suffix != null && mimeType != null) {
					intent.setDataAndType(Uri.parse("file://" + filePath), mimeType);
				}
				try {
					// Failures here are swallowed, including ActivityNotFoundException when no app
					// handles the type, so the caller gets no signal.
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	}

	private static String getType(String suffix) {
		String mimeType = null;
		if (suffix != null) {
			suffix = suffix.toLowerCase();
			if (suffix.endsWith("apk")) {
				mimeType = "application/vnd.android.package-archive";
			} else if (suffix.endsWith("jpg") || suffix.endsWith("gif")
					|| suffix.endsWith("png") || suffix.endsWith("jpeg")
					|| suffix.endsWith("bmp")) {
				mimeType = "image/*";
			} else if (suffix.endsWith("txt") || suffix.endsWith("lrc")) {
				mimeType = "text/plain";
			} else if (suffix.endsWith("epub")) {
				mimeType = "application/epub+zip";
			} else if (suffix.endsWith("m4a") || suffix.endsWith("mp3")
					|| suffix.endsWith("mid") || suffix.endsWith("xmf")
					|| suffix.endsWith("ogg") || suffix.endsWith("wav")
					|| suffix.endsWith("amr") || suffix.endsWith("wma")) {
				mimeType = "audio/*";
			} else if (suffix.endsWith("mp4") || suffix.endsWith("3gp")) {
				mimeType = "video/*";
			}
		}
		return mimeType;
	}

	/**
	 * Returns the text after the last dot. It returns null when there is no dot, when the dot is
	 * the last character, or when the dot is the first character. For example, "a.tar.gz" gives
	 * "gz", while "a." and ".bashrc" give null.
	 */
	public static String getSuffix(String filename) {
		String suffix = null;

		if (filename != null) {
			int pos = filename.lastIndexOf(".");
			if (-1 != pos && (filename.length() - 1) != pos && 0 != pos) {
				suffix = filename.substring(pos + 1);

			}

		}
		return suffix;
	}

	/**
	 * 筛选输入字符串，基本不影响正常字符，检测特殊字符，并去除
	 * 
	 * @param str
	 * @return
	 */
	public static String getCorrectStr(String str) {
		// Removes every listed character, then trims. For example, "a b@c" gives "abc". A null str
		// makes matcher() throw; the exception is caught and null is returned.
		String rs = str;
		try {
			Matcher m = pattern.matcher(str);
			rs = m.replaceAll("").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * 检查字符串是否含有特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isContainSpecielChar(String str) {
		// find() looks for one listed character anywhere in the string: "a@" gives true, "ab"
		// gives false. A null str throws.
		Matcher m = pattern.matcher(str);
		return m.find();
	}

	/**
	 * 65 is 'A', so each of the six characters is an uppercase letter from A to Z. A new Random is
	 * created on every call.
	 */
	public static String getSixRandomChars() {
		Random rd = new Random();
		int i = rd.nextInt(26);
		int i1 = rd.nextInt(26);
		int i2 = rd.nextInt(26);
		int i3 = rd.nextInt(26);
		int i4 = rd.nextInt(26);
		int i5 = rd.nextInt(26);
		char c = (char) (65 + i);
		char c1 = (char) (65 + i1);
		char c2 = (char) (65 + i2);
		char c3 = (char) (65 + i3);
		char c4 = (char) (65 + i4);
		char c5 = (char) (65 + i5);
		return "" + c + c1 + c2 + c3 + c4 + c5;
	}

	/**
	 * Finds the first free path under the getKuanChuanPath base by numbering before the extension.
	 * If "a.jpg" exists, the result is "a-1.jpg"; if that exists too, "a-2.jpg". A name without a
	 * dot gets "a-1", "a-2" and so on. The check and the later write are separate steps.
	 */
	public static String getSavePath(String str) {

		String path = ShareFileUtil.getShareFileUtil().getKuanChuanPath(str);
		str = nameInsideBase(path, str);
		File file = new File(path + str);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		String savePath = "" + path + str;
		Mlog.e("保存路径", "savePath   " + savePath);
		String prName = savePath;
		int count = 1;
		// 说明文件是有后缀的
		if (str.contains(".")) {
			// prName is cut at the last dot of the whole path. The extension that gets appended
			// comes from str, the name after nameInsideBase.
			prName = savePath.substring(0, savePath.lastIndexOf("."));
			while (new File(savePath).exists()) {
				savePath = prName + "-" + count
						+ str.substring(str.lastIndexOf("."), str.length());
				count++;
			}
		} else {
			while (new File(savePath).exists()) {
				savePath = prName + "-" + count;
				count++;
			}
		}
		Mlog.e("保存路径", "str_new   " + savePath);

		return savePath;
	}
	

	/**
	 * Returns the newest existing numbered name instead of the next free one. If "a.jpg" exists
	 * and "a-1.jpg" does not, the loop ends at count 1, which steps back to 0 and gives "a.jpg".
	 * With "a.jpg" and "a-1.jpg" present, the result is "a-1.jpg". If nothing exists, count
	 * becomes -1 and the plain name is returned.
	 */
	public static String getOldSavePath(String path) {

		String url = ShareFileUtil.getShareFileUtil().getKuanChuanPath(path);
		path = nameInsideBase(url, path);
		File file = new File(url + path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		String savePath = "" + url + path;
		String prName = savePath;
		int count = 0;
		//说明文件是有后缀的
		if (path.contains(".")) {
			prName = savePath.substring(0, savePath.lastIndexOf("."));
			while (new File(savePath).exists()) {
				count++;
				savePath = prName + "-" + count
						+ savePath.substring(savePath.lastIndexOf("."), savePath.length());
			}
			// Steps back from the first free number to the last taken one. A count of 0 or less
			// means the unnumbered name.
			count--;
			if (count <= 0) {
				savePath = prName
						+ savePath
								.substring(savePath.lastIndexOf("."), savePath.length());
			} else {
				savePath = prName + "-" + count
						+ savePath.substring(savePath.lastIndexOf("."), savePath.length());
			}
		} else {
			while (new File(savePath).exists()) {
				count++;
				savePath = prName + "-" + count;
			}
			count--;
			if (count <= 0) {
				savePath = prName;
			} else {
				savePath = prName + "-" + count;
			}
		}
		Mlog.e("最后一个路径", "str_new   " + savePath);
		return savePath;
	}
	

	/**
	 * 得到可用路径
	 * 
	 * @param str
	 * @return
	 */
	public static String getAviablePath(String str) {

		String path = ExShareFileUtil.getShareFileUtil().getHuanJiPath(str);
		str = nameInsideBase(path, str);
		File file = new File(path + str);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		String savePath = "" + path + str;
		Mlog.e("info", "savePath   " + savePath);
		String prName = savePath;
		int count = 1;
		if (str.contains(".")) {
			prName = savePath.substring(0, savePath.lastIndexOf("."));
			while (new File(savePath).exists()) {
				savePath = prName + "-" + count
						+ str.substring(str.lastIndexOf("."), str.length());
				count++;
			}
		} else {
			while (new File(savePath).exists()) {
				savePath = prName + "-" + count;
				count++;
			}
		}
		Mlog.e("info", "str_new   " + savePath);

		return savePath;
	}

	/**
	 * Keeps name unchanged when base + name resolves canonically inside base, which also allows
	 * subfolders such as "sub/a.jpg". Otherwise, or on an IOException, only the last path element
	 * is kept. For example, "../../x/f" becomes "f".
	 */
	private static String nameInsideBase(String base, String name) {
		try {
			String basePath = new File(base).getCanonicalPath();
			// The trailing separator stops a sibling such as ".../base2" from passing as inside
			// ".../base".
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			String target = new File(base + name).getCanonicalPath();
			if (target.startsWith(prefix)) {
				return name;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String leaf = new File(name).getName();
		// A bare "." or ".." as the last element would still point at a directory, so it is
		// prefixed with "_".
		if (leaf.equals(".") || leaf.equals("..")) {
			leaf = "_" + leaf;
		}
		return leaf;
	}

	/**
	 * Returns the string in column index 1 of the first row, using a null projection, so the
	 * provider decides which column that is. It returns null when the cursor is null or empty, or
	 * when any exception occurs.
	 */
	public static String getPathFromUri(Uri uri) {
		String path = null;
		try {
			ContentResolver cr = MyApplication.context.getContentResolver();
			Cursor c = cr.query(uri, null, null, null, null);
			if (c != null) {
				if (c.moveToNext()) {
					path = c.getString(1);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Creates missing parent directories and an empty file, and leaves an existing file as it is.
	 * The path needs a parent element, or getParentFile() returns null. An IOException from
	 * createNewFile reaches the caller.
	 */
	public static File getFile(String path) throws IOException {
		File file = new File(path);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		return file;
	}

	// 获取用户的头像
	public static Bitmap getUserBmp(Context ctx) {
		Bitmap bitmap = null;

		String path = ctx.getSharedPreferences(Constant.USER_INFORMATION, Context.MODE_PRIVATE)
				.getString(Constant.SET_USER_PHOTO, null);
		if (path != null) {
			Uri uri = Uri.parse(path);
			bitmap = getBitmapFromUri(uri, ctx);
		} else {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(),
					Constant.userIcon[MyApplication.getUserPhoto()]);
		}

		return bitmap;
	}

	/**
	 * Returns null instead of throwing on any failure, such as an unreadable Uri.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 传入完整的文件路径调用android原生扫描方法进行文件扫描
	public static void scanFiles(String filePath) {

		String mimType = "*/*";

		// 通过路径判断文件的类型,进行不同的扫描
		String fileTypePath = ExShareFileUtil.getFileTypePath(filePath);

		if (fileTypePath.equals(ExShareFileUtil.pic)) {
			mimType = "image/*";
		} else if (fileTypePath.equals(ExShareFileUtil.music)) {
			mimType = "audio/*";
		} else if (fileTypePath.equals(ExShareFileUtil.video)) {
			mimType = "video/*";
		}

		Mlog.e("扫描文件类型", mimType + "");

		MediaScanner mediaScanner = new MediaScanner(MyApplication.context);
		mediaScanner.scanFile(filePath, mimType);

	}

}
