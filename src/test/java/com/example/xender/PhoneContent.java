/*
 * Builds a fake phone for one test. The constructor resets storage, the media provider and
 * app-wide statics, so one instance is made per test before anything is added. The helpers then
 * write real files under the storage root and record matching rows or packages, so every stored
 * path points at existing bytes. Media rows sit in static maps that the registered Media provider
 * answers queries from. load() hands all of it to the app's loader and waits for it to report it
 * has finished.
 */
package com.example.xender;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhoneData;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.model.HandlerManager;
import com.example.xender.utils.ShareFileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone holds, put in place by the tests: files under Robolectric's external storage, rows
 * of the media store (served by {@link Media}, the "media" provider, with the old column order
 * the app reads by position) and installed packages. load() runs the app's own loader over them.
 */
public class PhoneContent {

	/** The media store: rows per table path; a table's columns in the platform's order. */
	public static class Media extends ContentProvider {
		/**
		 * Keyed by the table URI's path, so each table stays apart; add() overwrites the entry on
		 * each call, so the last column list given for a table wins. Being static, it outlives any
		 * provider instance, which is why the constructor clears it.
		 */
		static final Map<String, String[]> columns = new HashMap<String, String[]>();
		/**
		 * Rows are kept in insertion order, with each row's values positioned by its table's
		 * columns; query returns them in that same order.
		 */
		static final Map<String, List<Object[]>> rows = new HashMap<String, List<Object[]>>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A path never filled by add() has no columns, and the cursor comes back empty,
			// carrying the requested columns if any were given.
			String[] cols = columns.get(uri.getPath());
			// Without a projection the cursor takes the table's own columns in their stored order,
			// which is the order the app reads by position.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : cols != null ? cols : new String[0]);
			if (cols == null) {
				return cursor;
			}
			for (Object[] row : rows.get(uri.getPath())) {
				Object[] out = new Object[cursor.getColumnCount()];
				for (int i = 0; i < out.length; i++) {
					// Each requested column is matched by name ignoring case: projection
					// {"_DATA","title"} on the image table fills out[0] from row[1] and out[1]
					// from row[5]; a requested name with no match stays null.
					for (int j = 0; j < cols.length; j++) {
						if (cols[j].equalsIgnoreCase(cursor.getColumnName(i))) {
							out[i] = row[j];
						}
					}
				}
				cursor.addRow(out);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/**
		 * Registers the column list and appends one row; the row's values must follow cols in
		 * order, since query looks values up by their index in cols.
		 */
		static void add(Uri table, String[] cols, Object... row) {
			columns.put(table.getPath(), cols);
			if (!rows.containsKey(table.getPath())) {
				rows.put(table.getPath(), new ArrayList<Object[]>());
			}
			rows.get(table.getPath()).add(row);
		}
	}

	/**
	 * Orders differ by table: images and audio put _size before _display_name, video puts it
	 * after, and each helper below passes its values in its own table's order.
	 */
	private static final String[] IMAGE_COLUMNS = { "_id", "_data", "_size", "_display_name", "mime_type", "title" };
	private static final String[] VIDEO_COLUMNS = { "_id", "_data", "_display_name", "_size", "mime_type", "title", "duration" };
	private static final String[] AUDIO_COLUMNS = { "_id", "_data", "_size", "_display_name", "mime_type", "title", "artist", "album_id", "duration", "title_key" };

	public final File root;
	/**
	 * Row ids for all three tables come from this one counter, starting at 1 for each
	 * PhoneContent, so no two rows share an id even across tables.
	 */
	private int id = 1;

	/** Mounted storage with room on it, an empty media store, and no state left by another test. */
	public PhoneContent() {
		// The mounted state is set first, so the storage directory and any mount check see usable
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		// 1000 blocks in all, with 500 free and 500 available, registered for both storage and the
		// data directory so free-space checks find room.
		ShadowStatFs.registerStats(root, 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		// The maps are static, so rows left by an earlier test would otherwise show up in this
		// one.
		Media.columns.clear();
		Media.rows.clear();
		// Registers Media under the authority "media", which the MediaStore content URIs use, so
		// queries on those URIs land here.
		Robolectric.setupContentProvider(Media.class, "media");
		// These statics can still hold screens and a flag from an earlier test; they are reset so
		// the loader and its broadcasts find none of them.
		SortHomeFragment.sortHomeFragment = null;
		SortHomeFragment.isChooes = false;
		MainHomeFragment.mainHomeFragment = null;
		MainSortActivity.mainSortActivity = null;
		MainActivity.context = null;
		// Messages queued by an earlier test are dropped.
		HandlerManager.getHandlerManager().getSendMsgs().clear();
		HandlerManager.getHandlerManager().getTempMsgs().clear();
		// The start's own load reads the phone before the test filled it; the screens get a fresh,
		// unloaded record that load() fills.
		MyApplication.getInstance().phoneData = new PhoneData();
	}

	/** A file of the given size under storage. */
	public File file(String relPath, int size) throws Exception {
		File f = new File(root, relPath);
		// Creates any missing parent folders, so nested paths such as "DCIM/a.jpg" work.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Writes size zero bytes; only the length is recorded in the rows.
		out.write(new byte[size]);
		out.close();
		return f;
	}

	public File photo(String relPath) throws Exception {
		// Defaults to 20 × 1024 = 20480 bytes.
		return photo(relPath, 20 * 1024);
	}

	public File photo(String relPath, int size) throws Exception {
		File f = file(relPath, size);
		// The size goes in as a long here, while music and video store it as a String;
		// MatrixCursor converts either when read through getLong or getString.
		Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, id++, f.getPath(), f.length(), f.getName(), "image/jpeg", f.getName());
		return f;
	}

	public File music(String relPath, String artist, int durationMs) throws Exception {
		File f = file(relPath, 4096);
		// Values follow AUDIO_COLUMNS: every track is 4096 bytes, album_id is always 1 and
		// title_key repeats the file name.
		Media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, id++, f.getPath(), String.valueOf(f.length()), f.getName(), "audio/mpeg", f.getName(), artist, 1, durationMs, f.getName());
		return f;
	}

	public File video(String relPath) throws Exception {
		File f = file(relPath, 8192);
		// Values follow VIDEO_COLUMNS, so the name comes before the size; every video is 8192
		// bytes long and lasts 5000 ms.
		Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, id++, f.getPath(), f.getName(), String.valueOf(f.length()), "video/mp4", f.getName(), 5000);
		return f;
	}

	/** A user-installed app whose package file lies under storage. */
	public File app(String packageName, CharSequence label) throws Exception {
		// Flags 0 leaves every ApplicationInfo flag clear, so the package does not carry the
		// system flag.
		return app(packageName, label, 0);
	}

	public File app(String packageName, CharSequence label, int flags) throws Exception {
		// The package file is a real 2048-byte file at apps/<package>.apk, so sourceDir points at
		// something that exists.
		File apk = file("apps/" + packageName + ".apk", 2048);
		PackageInfo pak = new PackageInfo();
		pak.packageName = packageName;
		pak.versionName = "1.0";
		pak.applicationInfo = new ApplicationInfo();
		pak.applicationInfo.packageName = packageName;
		pak.applicationInfo.sourceDir = apk.getPath();
		pak.applicationInfo.nonLocalizedLabel = label;
		pak.applicationInfo.flags = flags;
		// Registers the package with Robolectric's package manager, so package queries made by the
		// app list it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pak);
		return apk;
	}

	/** Runs the app's loader over what was put here; its broadcasts reach the screens on idle. */
	public PhoneData load() throws Exception {
		// The loader fills the application's record, and that same object is returned.
		PhoneData data = MyApplication.getInstance().getPhoneData();
		ShareFileUtil.loadPhoneData(data, RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for at most 10 seconds; when time runs out the record is returned as
		// it stands, without an error.
		while (!data.isLocalLoaded() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// After a further 100 ms, idling the main looper runs what was posted to it during
		// loading.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return data;
	}
}
