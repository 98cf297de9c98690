/*
 * Keeps currentPath and fileList as the state of one folder listing. openFolder is the only code
 * that changes them: it is called from init, the row listener and the path popup, and it rebuilds
 * the list through the static getFileListView. Selection is not stored here. Each toggle is
 * reported to SortHomeFragment, and when a folder is reopened its marks come back from the
 * fragment's cache through sendPaths. A file tap toggles the file at once with no dialog, and the
 * first pick turns on the shared selection mode.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.FileAdapter;
import com.example.xender.bean.FileInfo;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.utils.ShareFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Folder browser of the storage root for the sort screen. A folder row opens the folder, a file
 * row toggles the file's selection. The path bar opens popuWindow, a list of the folders above,
 * to go back up.
 */
public class FileView extends LinearLayout {

	private View rootView;
	private LayoutInflater mInflater;
	private ListView fileViewList;
	private Activity activity;
	/**
	 * The adapter holds this same list, so openFolder refills it in place instead of replacing it.
	 */
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
	public FileAdapter fileAdapter;
	public PopupWindow popuWindow;
	private RelativeLayout null_files;
	private TextView pathView;
	/**
	 * Set once in init, and used as the top limit of the popup's folder chain.
	 */
	private String rootPath;
	private String currentPath;

	public FileView(Context context) {
		super(context);
		// A context that is not an Activity fails this cast.
		this.activity = (Activity) context;
		init();
	}

	public FileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
	}

	/**
	 * Files need no loading, so the list is built at once, starting at the storage root.
	 */
	private void init() {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this view as its parent, so it becomes a child of this view;
		// the ids below are looked up by name through resourceExchange.
		rootView = mInflater.inflate(MyApplication.resourceExchange
				.getlayout("buding_share_file_view_files"), this);
		fileViewList = (ListView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_files_lvScanning"));
		null_files = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange.getid("buding_null_files"));
		pathView = (TextView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_files_path"));
		fileAdapter = new FileAdapter(activity, fileList);
		fileViewList.setAdapter(fileAdapter);
		fileViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo info = (FileInfo) fileAdapter.getItem(position);
				if (info.isDirectory) {
					openFolder(info.path);
				} else {
					// The first pick switches every list into selection mode, as SearchView does.
					if (!SortHomeFragment.isChooes) {
						SortHomeFragment.isChooes = true;
						SortHomeFragment.getInstance().notifyAllAdapter();
					}
					// The flag lives on the FileInfo, so it lasts only until the folder is read
					// again; openFolder then restores it from the cache.
					info.setSelect(!info.isSelect);
					// Reports the entry with its new state to SortHomeFragment.
					SortHomeFragment.getInstance().setSelectState(info);
					fileAdapter.notifyDataSetChanged();
				}
			}
		});
		initPopuWindow();
		pathView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopuWindow();
			}
		});
		// rootPath must be set before openFolder runs and before the popup reads it.
		rootPath = ShareFileUtil.getPath();
		openFolder(rootPath);
	}

	private void initPopuWindow() {
		ListView folders = new ListView(activity);
		folders.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so it takes touches and the back key while
		// it is shown.
		popuWindow = new PopupWindow(folders, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the window close it.
		popuWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popuWindow.setOutsideTouchable(true);
	}

	/**
	 * Lists the storage root and every folder down to the current one; picking one opens it.
	 */
	private void showPopuWindow() {
		final ArrayList<String> paths = new ArrayList<String>();
		String path = currentPath;
		// Walks up with getParent until the path is shorter than the root or has no parent. With
		// root /a and current /a/b/c, paths becomes /a, /a/b, /a/b/c; inserting at index 0 keeps
		// the root first.
		while (path != null && path.length() >= rootPath.length()) {
			paths.add(0, path);
			path = new File(path).getParent();
		}
		ListView folders = (ListView) popuWindow.getContentView();
		// A new adapter is set each time, since the chain depends on currentPath.
		folders.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, paths));
		folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popuWindow.dismiss();
				openFolder(paths.get(position));
			}
		});
		popuWindow.showAsDropDown(pathView);
	}

	/**
	 * Shows the folder's entries. Entries already picked (their path is in the send cache) come
	 * back marked.
	 */
	private void openFolder(String path) {
		currentPath = path;
		pathView.setText(path);
		fileList.clear();
		fileList.addAll(getFileListView(path));
		// Marks are matched against sendPaths by exact path string, so a path written a different
		// way does not match.
		if (SortHomeFragment.getInstance().cache != null) {
			for (FileInfo info : fileList) {
				info.setSelect(SortHomeFragment.getInstance().cache.sendPaths.contains(info.path));
			}
		}
		fileAdapter.notifyDataSetChanged();
		// An empty or unreadable folder shows the null_files layout instead of the list.
		setEmptyView(fileList.size() == 0);
	}

	/**
	 * Entries of a folder, folders first, then by name; hidden entries are left out. A path that is
	 * not a readable folder gives an empty list.
	 */
	public static ArrayList<FileInfo> getFileListView(String path) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		File[] files = new File(path).listFiles();
		// listFiles gives null when the path is not a folder or cannot be read.
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Folders sort before files, and within each group names are compared ignoring
				// case, so the folders docs and Music come before the file a.txt, in that order.
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		for (File file : files) {
			// Hidden entries are dropped after sorting, which leaves the order of the rest as it
			// was.
			if (file.getName().startsWith(".")) {
				continue;
			}
			FileInfo info = new FileInfo();
			info.setFullName(file.getName());
			info.setPath(file.getPath());
			info.isDirectory = file.isDirectory();
			if (info.isDirectory) {
				// fileCount counts only visible children, matching the filter above; an unreadable
				// folder gets nothing added.
				String[] names = file.list();
				if (names != null) {
					for (String name : names) {
						if (!name.startsWith(".")) {
							info.fileCount++;
						}
					}
				}
			}
			info.time = format.format(new Date(file.lastModified()));
			list.add(info);
		}
		return list;
	}

	/**
	 * Leaves selection mode and clears the marks of the folder shown.
	 */
	public void cancelAllResource() {
		// Only the folder now shown is cleared here; other folders take their marks from the cache
		// when they are next opened.
		SortHomeFragment.isChooes = false;
		for (FileInfo info : fileList) {
			info.setSelect(false);
		}
		fileAdapter.notifyDataSetChanged();
	}

	private void setEmptyView(boolean isNull) {
		// Shows either the list or null_files, never both.
		if (isNull) {
			fileViewList.setVisibility(View.GONE);
			null_files.setVisibility(View.VISIBLE);
		} else {
			fileViewList.setVisibility(View.VISIBLE);
			null_files.setVisibility(View.GONE);
		}
	}
}
