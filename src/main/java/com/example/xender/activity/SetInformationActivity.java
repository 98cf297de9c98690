/*
 * Lets the user pick a nickname and an avatar, either one of eight built-in images or a camera or
 * gallery photo that is then cropped, and saves the choice to the "userInformation" preferences.
 * Avatar state lives in three fields: mypath holds a photo cropped in this session, isCustomPhoto
 * says the photo already stored under "userPto" is in use, and index names the chosen built-in
 * image. Photo picking runs as a chain through onActivityResult: a camera or gallery result starts
 * a crop whose output file path is stored before the crop begins and read when it returns. Saving
 * commits the preferences in one editor, broadcasts a username change and closes the screen.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.dialog.MyDialog;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.ImageHelper;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.PhotoUtils;
import com.example.xender.utils.ShareFileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetInformationActivity extends BaseActivity implements
		OnClickListener {
	private Button back;
	private TextView topText;
	private EditText set_name_et;
	private Button take_photos;
	private Button photo;
	private ImageView iv_large;
	private MyDialog myDialog = null;
	private String username = "";
	SharedPreferences preferences = null;
	/**
	 * Avatar drawables in thumbnail order: ids[i] is the image shown large when iv[i] is tapped,
	 * so this list and the thumbnail lookups in initView must keep the same order and length of
	 * eight; both skip 02.
	 */
	int[] ids = {
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_01"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_03"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_04"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_05"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_06"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_07"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_08"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_09") };
	private ImageView[] iv = new ImageView[8];
	private ImageView[] iv_click = new ImageView[8];
	/**
	 * Position in ids of the chosen built-in avatar, written to "userPic" on save when no photo is
	 * in use; seeded from MyApplication.getUserPhoto() only when no photo is stored.
	 */
	public int index = 0;
	private Button btn_cancle;
	private Button btn_save;
	/**
	 * Camera output file from PhotoUtils.takePicture, kept until the camera result arrives and
	 * cleared once a crop has been started from it.
	 */
	protected String chat_mess_camera_path_str;
	/**
	 * Target file of the crop step, set when the crop is requested and read back when the crop
	 * result comes in.
	 */
	private String chat_regist_photo_path;

	/**
	 * True while the preview comes from the photo saved under "userPto"; a thumbnail tap clears it
	 * so save stores index instead.
	 */
	private boolean isCustomPhoto;

	private String path;
	/**
	 * Set when a crop ends without RESULT_OK and reset when a new camera or gallery pick starts.
	 */
	private boolean isnull;

	private InputMethodManager imm;

	/**
	 * URI string of a photo cropped in this session; on save it takes priority over every other
	 * avatar choice, and a thumbnail tap clears it.
	 */
	private String mypath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange
				.getlayout("buding_options_setphoto"));
		// Same preferences file that SettingPWDActivity writes, so "userPWD" is shared between
		// both screens.
		preferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
		topText = (TextView) findViewById((MyApplication.resourceExchange.getid("buding_set_top_textView")));
		topText.setText(getString(MyApplication.resourceExchange.getstring("buding_setting_tv_userset")));
		back.setOnClickListener(this);
		set_name_et = (EditText) findViewById(MyApplication.resourceExchange.getid("set_name_blank"));
		take_photos = (Button) findViewById(MyApplication.resourceExchange.getid("set_take_photos"));
		photo = (Button) findViewById(MyApplication.resourceExchange.getid("set_photo"));
		iv_large = (ImageView) findViewById(MyApplication.resourceExchange.getid("set_larger_iv"));
		btn_cancle = (Button) findViewById(MyApplication.resourceExchange.getid("buding_nikename_btn_cancle"));
		btn_save = (Button) findViewById(MyApplication.resourceExchange.getid("buding_nikename_btn_save"));

		// Chooses the first preview: a saved photo URI from "userPto" if present, otherwise the
		// built-in icon at MyApplication.getUserPhoto().
		Bitmap bm;
		if (path != null) {
			bm = getBitmapFromUri(Uri.parse(path));
			isCustomPhoto = true;
		} else {
			path = preferences.getString("userPto", null);
			if (path == null) {
				bm = BitmapFactory.decodeResource(getResources(),
						Constant.userIcon[MyApplication.getUserPhoto()]);
				index = MyApplication.getUserPhoto();
				isCustomPhoto = false;
			} else {
				isCustomPhoto = true;
				bm = getBitmapFromUri(Uri.parse(path));
			}
		}
		// Corner radius 20 is used for every preview this class sets, including the one after a
		// crop.
		iv_large.setImageBitmap(ImageHelper.toRoundCorner(bm, 20));

		// The eight thumbnails, looked up in the same order as ids.
		iv[0] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv1"));
		iv[1] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv3"));
		iv[2] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv4"));
		iv[3] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv5"));
		iv[4] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv6"));
		iv[5] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv7"));
		iv[6] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv8"));
		iv[7] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv9"));

		// Highlight views looked up in parallel with iv, so index i names the same avatar in both
		// arrays.
		iv_click[0] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv1_click"));
		iv_click[1] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv3_click"));
		iv_click[2] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv4_click"));
		iv_click[3] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv5_click"));
		iv_click[4] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv6_click"));
		iv_click[5] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv7_click"));
		iv_click[6] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv8_click"));
		iv_click[7] = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("set_chooes_iv9_click"));

		// Each listener captures its own i, so a tap maps straight to ids[i].
		for (int i = 0; i < iv.length; i++) {
			iv[i].setOnClickListener(new myOnclickListener(i));
		}

		take_photos.setOnClickListener(this);
		photo.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Runs after layout, when measured heights exist; setting width to the height makes each
	 * thumbnail square. It repeats on every focus change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (int i = 0; i < iv.length; i++) {
			ViewGroup.LayoutParams params = iv[i].getLayoutParams();
			params.height = iv[i].getHeight();
			params.width = iv[i].getHeight();
			iv[i].setLayoutParams(params);
		}
	}

	/**
	 * Per-thumbnail tap handler that switches the preview to a built-in avatar.
	 */
	class myOnclickListener implements OnClickListener {
		private int position;

		private myOnclickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Mlog.i("图案被点击", "count=" + position);
			// Dropping a freshly cropped photo makes saveUserInformation fall through to the
			// built-in branch and store index.
			mypath=null;
			if (iv_large != null) {
				isCustomPhoto = false;
				iv_large.setImageResource(ids[position]);
				index = position;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(take_photos)) {
			takePhoto();
		} else if (v.equals(photo)) {
			selectPicture();
		} else if (v.equals(back)) {
			finish();
		} else if (v.equals(btn_save)) {
			// An empty name falls back to the stored name and saves at once; a typed name is saved
			// only when ShareFileUtil.ShowOnlyOne() returns true, otherwise a toast is shown and
			// nothing is saved.
			username = set_name_et.getText().toString().trim();
			if (username.isEmpty()) {
				username = MyApplication.getUserName();
				saveUserInformation(username);
			} else {
				if (ShareFileUtil.ShowOnlyOne()) {
					saveUserInformation(username);
				} else {
					ShareFileUtil
							.ShowToast(
									getString(MyApplication.resourceExchange
											.getstring("buding_toast_do_quick")),
									Toast.LENGTH_SHORT);
				}
			}
		} else if (v.equals(btn_cancle)) {
			// When MyApplication.checkPWD() returns 0, cancel rewrites "userPWD" with its current
			// value, closes this screen and opens NewUserGuideActivity; otherwise it acts like the
			// back key.
			if(MyApplication.checkPWD()==0){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("userPWD", preferences.getString("userPWD", null));
				Intent intent = new Intent(SetInformationActivity.this,
						NewUserGuideActivity.class);
				editor.commit();
				finish();
				startActivity(intent);
			}else{
				onBackPressed();
			}
			
		}
	}

	private void saveUserInformation(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		// Avatar precedence: a newly cropped photo wins; else an existing photo is kept by writing
		// "userPto" back unchanged; else "userPto" is cleared and index goes to "userPic".
		// Example: tapping the fourth thumbnail after a crop clears mypath and sets index 3, so
		// "userPto" becomes null and "userPic" 3.
		if (mypath != null && !"".equals(mypath)) {
			editor.putString("userPto", mypath);
			Log.i("syso", "mypath:" + mypath);
		} else {
			if (isCustomPhoto) {
				String path = preferences.getString("userPto", null);
				editor.putString("userPto", path);
			} else {
				editor.putString("userPto", null);
				editor.putInt("userPic", index);
			}
		}
		// The name is stored only when non-empty, after passing through FileUtil.getCorrectStr.
		if (name != null && !"".equals(name)) {
			editor.putString("userName", FileUtil.getCorrectStr(name));
			Log.i("syso", "name:"
					+ FileUtil.getCorrectStr(name));
		}
		// Same checkPWD()==0 path as cancel: NewUserGuideActivity is started before this screen
		// finishes.
		if(MyApplication.checkPWD()==0){
			editor.putString("userPWD", preferences.getString("userPWD", null));
			Intent in = new Intent(SetInformationActivity.this,
					NewUserGuideActivity.class);
			startActivity(in);
		}
		// commit writes synchronously, so the values are stored before the broadcast goes out.
		editor.commit();
		sendBroadcast(new Intent(Constant.ACTION_USERNAME_CHANGED));
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, not one consumed by a child view, hides the
		// soft keyboard on ACTION_DOWN; the event still goes on to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);

	}

	protected void takePhoto() {
		isnull = false;
		// The returned path is what the REQUEST_CODE_CAMERA branch later reads to find the
		// picture.
		chat_mess_camera_path_str = PhotoUtils.takePicture(this);
	}

	protected void selectPicture() {
		isnull = false;
		PhotoUtils.selectPhoto(this);
	}

	/**
	 * Returns null instead of throwing when the URI cannot be read or decoded; the stack trace is
	 * printed.
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, overwriting any file at spath; errors are only
	 * printed.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gallery and camera results each start a crop into a new file; the crop result loads that
	 * file into the preview and records it in path and mypath.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PhotoUtils.REQUEST_CODE_SELECT:
			if (data != null && resultCode == Activity.RESULT_OK
					&& data.getData() != null) {
				Uri uri = data.getData();
				// Resolves the gallery URI to a file path through the media store DATA column.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String path = cursor.getString(column_index);
						File file = new File(path);
						if (file != null) {
							chat_regist_photo_path = path;
							// The crop target is PhotoUtils.PATH plus a 14-digit timestamp to the
							// second and ".jpg", so two crops started in the same second share a
							// file name.
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							chat_regist_photo_path = PhotoUtils.PATH
									+ timeStamp + ".jpg";
							File file1 = new File(chat_regist_photo_path);
							Uri cropUri = Uri.fromFile(file1);
							Uri origUri = Uri.fromFile(file);
							PhotoUtils.startActionCrop(this, origUri, cropUri);
						}
					}
				}
			}
			break;
		case PhotoUtils.REQUEST_CODE_CAMERA:
			if (resultCode == Activity.RESULT_OK
					&& chat_mess_camera_path_str != null) {
				File file = new File(chat_mess_camera_path_str);
				if (file != null) {
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					chat_regist_photo_path = PhotoUtils.PATH + timeStamp
							+ ".jpg";
					File file1 = new File(chat_regist_photo_path);
					Uri cropUri = Uri.fromFile(file1);
					Uri origUri = Uri.fromFile(file);
					PhotoUtils.startActionCrop(this, origUri, cropUri);
				}
				// Cleared so a later camera result without a new takePhoto call is ignored.
				chat_mess_camera_path_str = null;
			}
			break;
		// Depends on chat_regist_photo_path having been set by the request that started this crop.
		// A null intent changes nothing; a result other than RESULT_OK only sets isnull.
		case PhotoUtils.REQUEST_CODE_CROP:
			if (data != null) {
				if (resultCode != Activity.RESULT_OK) {
					isnull = true;
					break;
				}
				File file = new File(chat_regist_photo_path);
				Uri cropUri = Uri.fromFile(file);
				path = cropUri.toString();
				mypath = cropUri.toString();
				Bitmap b = getBitmapFromUri(cropUri);
				iv_large.setImageBitmap(ImageHelper.toRoundCorner(b, 20));
			}
			break;
		}
	}
}
