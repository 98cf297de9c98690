/*
 * Shows and edits the user's settings kept in the "userInformation" preferences: display name,
 * avatar picture and the lock switch, plus a row that opens PassWordActivity to set or change the
 * password. intiView binds every view and reads the current state, and it runs again from
 * onRestart so the screen reflects changes made meanwhile in PassWordActivity or a newly cropped
 * avatar. An avatar comes from the gallery or the camera through PhotoUtils and then a crop step,
 * whose result URI is held in path and mypath until save() writes it as "userPto" together with
 * the edited name. The lock switch is committed as soon as it is toggled, while name and avatar
 * wait for save().
 */
package com.example.xender.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.dialog.BottonDialog;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.ImageHelper;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.PhotoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OptionsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the "userInformation" preferences, the same file PassWordActivity reads and writes for
	 * "userPWD" and "userLock".
	 */
	private SharedPreferences sp;
	private EditText et_username;
	private ImageView btn_face;
	private Button btn_lock;
	private Button btn_return;
	private Button btn_cancle;
	private Button btn_save;
	private LinearLayout lt_face;
	private LinearLayout lt_name;
	private LinearLayout lt_lock;
	private LinearLayout lt_modifi;
	private TextView tv_username;
	/**
	 * URI string of the last cropped avatar; intiView prefers it over the stored "userPto" and,
	 * when it is null, fills it from that preference.
	 */
	private String path;
	private TextView tv_no;
	private TextView tv_on;
	private View view_on;
	private View view_no;
	private BottonDialog dialog;
	/**
	 * Cropped avatar URI waiting for save(); it stays null until a crop succeeds, so saving
	 * without a new picture keeps the stored "userPto".
	 */
	private String mypath;
	//dialog相关值
	/* 使用相册类型 */
	public final int REQUEST_CODE_PICK_IMAGE = 2013;
	/* 使用照相机类型 */
	public final int REQUEST_CODE_CAPTURE_CAMEIA = 2014;
	/**
	 * File path returned by PhotoUtils.takePicture, read when the camera result arrives and then
	 * cleared.
	 */
	protected String chat_mess_camera_path_str;
	/**
	 * Destination file for the crop, chosen when a gallery or camera result starts the crop and
	 * read again when the crop result comes back.
	 */
	private String chat_regist_photo_path;

/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, and every id, string and drawable below, is looked up by name through
		// MyApplication.resourceExchange.
		View mainView=LayoutInflater.from(this).inflate(MyApplication.resourceExchange.getlayout("buding_setting_options"), null);
		sp = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		setContentView(mainView);
		intiView();
	}

	/**
	 * Binds all views and reloads their state; because onRestart calls it again, each call creates
	 * a new dialog, new view_on and view_no views and new listeners instead of updating the old
	 * ones.
	 */
	private void intiView() {
		dialog=new BottonDialog(this, getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_dialog_title")),
				getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_dialog_new")),
				getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_dialog_choice")),
				getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_dialog_cancel")),false);
		et_username = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_et_username"));
		tv_username=(TextView) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_username"));
		tv_username.setText(MyApplication.getUserName());
		btn_face = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_face"));
		Bitmap bm;
		// Avatar priority: a crop made in this instance (path), then the stored "userPto" URI,
		// then the built-in icon at index getUserPhoto() of Constant.userIcon.
		if(path!=null){
			bm = getBitmapFromUri(Uri.parse(path));
		}else {
			path=sp.getString("userPto", null);
			if(path==null){
				bm=BitmapFactory.decodeResource(getResources(), Constant.userIcon[MyApplication.getUserPhoto()]);
			}else {
				bm = getBitmapFromUri(Uri.parse(path));
			}
		}
		// getBitmapFromUri returns null on any failure and that value is passed on to
		// toRoundCorner as it is, with 20 as the rounding argument.
		btn_face.setImageBitmap(ImageHelper.toRoundCorner(bm, 20));
		btn_lock = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_lock"));
		btn_lock.setBackgroundResource(MyApplication.getUserLock()?MyApplication.resourceExchange.getdrawable("buding_setting_open"):MyApplication.resourceExchange.getdrawable("buding_setting_close"));
		btn_return = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_return"));
		btn_cancle = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_cancel"));
		btn_save = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_save"));
		lt_face=(LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_face"));
		lt_name=(LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_name"));
		lt_lock=(LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_lock"));
		lt_modifi=(LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_modifi"));
		view_on=getLayoutInflater().inflate(MyApplication.resourceExchange.getlayout("buding_setting_item_view_on"),null);
		view_on.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_on=(TextView) view_on.findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_notice"));
		view_no=getLayoutInflater().inflate(MyApplication.resourceExchange.getlayout("buding_setting_item_view_no"),null);
		view_no.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_no=(TextView) view_no.findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_notice"));
		// Password states 0 and 1 label the modify row with the set-password text; the same two
		// states send "nopwd" to PassWordActivity in onClick.
		if(MyApplication.checkPWD()==1||MyApplication.checkPWD()==0){
			Mlog.i("运行","ok");
			tv_no.setHint(MyApplication.resourceExchange.getstring("buding_setpwd"));
			tv_on.setText(MyApplication.resourceExchange.getstring("buding_setpwd"));
		} 
		// Cleared first because intiView can run more than once and the row must hold exactly one
		// of view_on or view_no.
		lt_modifi.removeAllViews();
		lt_modifi.addView(MyApplication.getUserLock()?view_on:view_no);
		btn_lock.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		lt_face.setOnClickListener(this);
		lt_name.setOnClickListener(this);
		lt_lock.setOnClickListener(this);
		// The modify row is clickable only while the lock is on; changeButtonBackground adds or
		// removes this listener when the switch flips.
		if(MyApplication.getUserLock()){
			lt_modifi.setOnClickListener(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the screen on return, picking up a new avatar held in path and any state
		// changed in PassWordActivity.
		intiView();
	}

	@Override
	public void onClick(View v) {
		// Return and cancel behave alike: in password state 0 they rewrite "userPWD" with its own
		// current value, close this screen and open MainActivity; in every other state they act as
		// Back.
		if (v.equals(btn_return)) {
			if (MyApplication.checkPWD() == 0) {
				Editor ed=sp.edit();
				ed.putString("userPWD", sp.getString("userPWD", null));
				Intent intent = new Intent(this, MainActivity.class);
				ed.commit();
				finish();
				startActivity(intent);
			} else {
				onBackPressed();
			}
		} else if (v.equals(btn_cancle)) {
			if (MyApplication.checkPWD() == 0) {
				Editor ed=sp.edit();
				ed.putString("userPWD", sp.getString("userPWD", null));
				Intent intent = new Intent(this, MainActivity.class);
				ed.commit();
				finish();
				startActivity(intent);
			} else {
				onBackPressed();
			}
		} else if (v.equals(btn_save)) {
			save();
		} else if (v.equals(lt_face)) {
			showBottonDialog();
		} else if(v.equals(lt_name)) {
			// Tapping the name row only swaps the label for the editor; the typed name is stored
			// later by save().
			et_username.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.GONE);	
		}else if(v.equals(lt_lock)) {
			changeButtonBackground();
		}else if(v.equals(btn_lock)) {
			changeButtonBackground();
		}else if(v.equals(lt_modifi)) {
			// States 0 and 1 open PassWordActivity in "nopwd" mode (enter a new password twice),
			// states 2 and 3 in "pwd" mode (verify the current one first).
			Intent in = null;
			switch (MyApplication.checkPWD()) {
			case 0:in = new Intent(this, PassWordActivity.class);
				in.putExtra("setting", "nopwd");
				break;
			case 1:in = new Intent(this, PassWordActivity.class);
				in.putExtra("setting", "nopwd");
				break;
			case 2:in = new Intent(this, PassWordActivity.class);
				in.putExtra("setting", "pwd");
				break;
			case 3:in = new Intent(this, PassWordActivity.class);
				in.putExtra("setting", "pwd");
				break;


			default:
				break;
			}
			startActivity(in);
		} 
	}


	private void showBottonDialog() {
		// Button three of the dialog opens the gallery and button two the camera; each dismisses
		// the dialog after starting its request.
		dialog.setThreeLinstener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicture();
				dialog.dismiss();
			}
		});
		dialog.setTwoLinstener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow();
	}
	/**
	 * 从拍照获取相片
	 */
	protected void takePhoto() {
		chat_mess_camera_path_str = PhotoUtils.takePicture(this);
	}
	/**
	 * 从相册获取相片
	 */
	protected void selectPicture() {
		PhotoUtils.selectPhoto(this);
	}

	/**
	 * Flips the stored "userLock" (through Constant.LOCK_FLAG), swaps the modify row and commits
	 * "userLock" at once, without waiting for save().
	 */
	private void changeButtonBackground() {
		if(MyApplication.getUserLock()){
			Constant.LOCK_FLAG=false;
			btn_lock.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_setting_close"));
			lt_modifi.removeAllViews();
			lt_modifi.addView(view_no);
			lt_modifi.setOnClickListener(null);
		}else {
			Constant.LOCK_FLAG=true;
			btn_lock.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_setting_open"));
			lt_modifi.removeAllViews();
			lt_modifi.addView(view_on);
			lt_modifi.setOnClickListener(this);
		}
		Editor ed=sp.edit();
		ed.putBoolean("userLock", Constant.LOCK_FLAG);
		ed.commit();
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// Request code 0 is handled as a gallery pick, 1 as a camera capture and 2 as the crop of
		// either. Any other code is ignored.
		switch (requestCode) {
		case PhotoUtils.REQUEST_CODE_SELECT: {// 相册
			if (data != null && resultCode == RESULT_OK) {
				if (data.getData() != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column, because the crop is started from a file URI.
					Cursor cursor = managedQuery(uri, proj,
							null,
							null,
							null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String path = cursor.getString(column_index);
							File f = new File(path);
							if (f != null) {
								chat_regist_photo_path = path;
								// The crop writes to a new file named after the current time to
								// the second, e.g. a pick at 14:05:09 gives a name ending in
								// 140509.jpg; two picks within the same second share one name.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								String timeStamp = sdf.format(new Date());
								chat_regist_photo_path = PhotoUtils.PATH + timeStamp+ ".jpg";
								File file = new File(
										chat_regist_photo_path);
								Uri destinationUri = Uri
										.fromFile(file);
								Uri sourceUri = Uri.fromFile(f);
								PhotoUtils.startActionCrop(OptionsActivity.this, sourceUri, destinationUri);
							}
						}
					}
				}
			}
		}
		break;

		case PhotoUtils.REQUEST_CODE_CAMERA: {// 照相机拍摄
			if (resultCode == RESULT_OK) {
				// Only a capture whose path was recorded by takePhoto starts a crop.
				if (chat_mess_camera_path_str != null) {
					File cameraFile = new File(chat_mess_camera_path_str);
					if (cameraFile != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String timeStamp = sdf.format(new Date());
						chat_regist_photo_path = PhotoUtils.PATH + timeStamp
								+ ".jpg";
						File file = new File(chat_regist_photo_path);
						Uri destinationUri = Uri.fromFile(file);
						Uri sourceUri = Uri.fromFile(cameraFile);
						PhotoUtils.startActionCrop(OptionsActivity.this, sourceUri, destinationUri);
					}

				}
				// Cleared after every successful camera result so a later result cannot reuse an
				// old capture; a cancelled capture leaves it set.
				chat_mess_camera_path_str = null;
			}
		}
		break;

		case PhotoUtils.REQUEST_CODE_CROP: {// 裁剪
			// A cancelled crop leaves the picture and mypath as they were.
			if (resultCode == RESULT_OK) {
				// chat_regist_photo_path must have been set by the gallery or camera branch that
				// started this crop.
				Uri destinationUri = Uri.fromFile(new File(chat_regist_photo_path));
				// path feeds intiView on restart, while mypath is the value save() stores.
				this.path=destinationUri.toString();
				mypath=destinationUri.toString();
				btn_face.setImageBitmap(ImageHelper.toRoundCorner(getBitmapFromUri(destinationUri), 20));
			}
		}
		break;

		default: {
		}
		break;
		}
	}

	/**
	 * Decodes the full image behind uri through the content resolver; any exception is printed and
	 * turned into a null result.
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(OptionsActivity.this
					.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Writes photo as a quality-100 JPEG to spath, replacing any existing file; errors are printed
	 * and not rethrown.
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
	 * Writes the avatar URI and the name only when they are non-empty, so a blank name or an
	 * unchanged avatar keeps the stored values; the name goes through FileUtil.getCorrectStr
	 * first.
	 */
	private void save() {
		String name=et_username.getText().toString();
		Editor ed = sp.edit();
		if (mypath != null && !"".equals(mypath)) {
			// 用户头像uri
			ed.putString("userPto", mypath);
			Log.i("syso", "mypath:"+mypath);
		}
		if (name != null && !"".equals(name)) {
			// 用户名
			ed.putString("userName", FileUtil.getCorrectStr(name));
			Log.i("syso", "name:"+FileUtil.getCorrectStr(name));
		}
		// Password state 0 also rewrites "userPWD" with itself and opens MainActivity, as return
		// and cancel do.
		if(MyApplication.checkPWD()==0){
			ed.putString("userPWD", sp.getString("userPWD", null));
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
		}
		// commit() writes synchronously, so receivers of the broadcast that read the preferences
		// see the new name.
		ed.commit();
		sendBroadcast(new Intent(Constant.ACTION_USERNAME_CHANGED));
		finish();

	}
}
