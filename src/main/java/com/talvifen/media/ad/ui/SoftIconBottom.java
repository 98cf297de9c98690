/*
 * Draws one app entry as a custom view: its icon, its name underneath, and a check mark at the
 * icon's top right that a tap toggles. Because the view keeps the chosen state in the shared info
 * object, surrounding code can read it back through getInfo. Drawing loads the icon from a locally
 * stored file. When no file is stored, it starts a background download and shows a bundled
 * placeholder in the meantime. Callers can use updateUI to request a redraw once that file
 * arrives.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.net.PicDownloadAsyncTask;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.ad.util.PushMessageUtil;
import com.talvifen.media.util.Mylog;

public class SoftIconBottom extends View implements View.OnClickListener {
	private Context context;
	private AllSoftInfo info;
	private Paint paint;
	/**
	 * Pixel sizes are dp values times screen density, so at density 2.0 the icon is 80 px, the
	 * check mark 40 px and the title text 20 px. ICON_DRAW_SIZE is public so callers can size the
	 * view around the icon.
	 */
	public int ICON_DRAW_SIZE;
	private int CHECK_DRAW_SIZE;
	private int TITLE_DRAW_SIZE;

	public SoftIconBottom(Context context, AllSoftInfo info) {
		super(context);
		this.context = context;
		this.info = info;
		// Every new entry starts checked, overwriting whatever state the passed info carried.
		this.info.setChecked(true);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		ICON_DRAW_SIZE = (int) (40 * AllUtil.getScreenDensity(context));
		CHECK_DRAW_SIZE = (int) (20 * AllUtil.getScreenDensity(context));
		TITLE_DRAW_SIZE = (int) (10 * AllUtil.getScreenDensity(context));
		paint.setTextSize(TITLE_DRAW_SIZE);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		this.setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSoft(canvas);
	}

	private void drawSoft(Canvas canvas) {
		if (this.info != null) {
			// While the download URL is empty, every draw launches another detail fetch. Nothing
			// here waits for it, so the rest of the draw uses the fields as they currently are.
			if (this.info.getUrl() == null
					|| this.info.getUrl().trim().equals("")) {
				getDataFromNetwork();
			}
			Bitmap mapBitmap = AllUtil.getImageFromLocalPath(
					getLocalPath(this.info.getIcon()), this.context,
					ICON_DRAW_SIZE, ICON_DRAW_SIZE);
			// A null bitmap, for example while the icon is still downloading, falls back to the
			// bundled generic icon.
			if (mapBitmap == null) {
				mapBitmap = AllUtil.getImageFromAssetsFile(
						"advpic/common_app_icon.png", this.context,
						ICON_DRAW_SIZE, ICON_DRAW_SIZE);
			}
			canvas.drawBitmap(mapBitmap, 4 * AllUtil.getScreenDensity(context),
					0, paint);
			if (this.info.getSoftName() != null) {
				// The name's baseline sits 16 dp below the icon's bottom edge; at density 2.0 that
				// is 80 + 32 = 112 px.
				canvas.drawText(this.info.getSoftName(), 0, ICON_DRAW_SIZE + 16
						* AllUtil.getScreenDensity(context), paint);
			}

			Bitmap check;
			if (this.info.isChecked()) {
				check = AllUtil.getImageFromAssetsFile("advpic/gou.png",
						this.context, CHECK_DRAW_SIZE, CHECK_DRAW_SIZE);
			} else {
				check = AllUtil.getImageFromAssetsFile("advpic/gou_no.png",
						this.context, CHECK_DRAW_SIZE, CHECK_DRAW_SIZE);
			}
			if (check != null) {
				// The check mark overlaps the icon's right edge by 5 dp and sits 5 px from the
				// top; at density 2.0 its left edge is at 80 - 10 = 70 px.
				canvas.drawBitmap(check, ICON_DRAW_SIZE
						- AllUtil.getScreenDensity(context) * 5, 5, this.paint);
			}
		}
	}

	private void getDataFromNetwork() {
		if (this.info != null && (this.info.getUrl() == null || this.info.getUrl().trim().equals(""))) {
			AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					PushMessageUtil.getSoftDetailJson(
							"http://ads.example:6969/adv_platform/servicedata.do?serviceid=soft&softid=",
							info.getSoftId(), getContext());
					return null;
				}

			};
			task.execute("");
		}
	}

	private String getLocalPath(String icon) {
		String localPath = PicDownDao.getPicByUrl(getContext(), icon);
		Mylog.e("", "最下面的PIC is  , " + icon + " , " + localPath);
		// With no stored path, a download is queued under the name taken from the URL's last slash
		// onward. The URL itself is then returned in place of a local path.
		if (localPath == null || localPath.trim().equals("")) {
			Mylog.e("", "最下面的PIC 发广播！");
			new PicDownloadAsyncTask(new FileDownload(icon,
					icon.substring(icon.lastIndexOf("/"))), 1, this.info
					.getSoftId()).execute(new String[] { "" });
			localPath = icon;
		}
		return localPath;
	}

	public void updateUI() {
		this.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Flips the selection held in the shared info object and redraws so the other check image
		// appears.
		this.info.setChecked(!this.info.isChecked());
		this.invalidate();
	}

	public AllSoftInfo getInfo() {
		return info;
	}

	/**
	 * Replacing the info does not redraw; call updateUI afterwards.
	 */
	public void setInfo(AllSoftInfo info) {
		this.info = info;
	}
}
