/*
 * Custom view that draws one fixed row: a small asset icon, a text label, then three more asset
 * icons. All sizes and offsets come from the screen density, so the row scales as one piece on any
 * device.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.talvifen.media.ad.util.AllUtil;

/**
 * 安全保证title 展示3个保障
 * 
 */
public class SafeUI extends View{
	private Paint paint;
	private Context context;
	/**
	 * Text size in pixels, 13 dp. It is also the unit for every horizontal offset in onDraw; at
	 * density 2.0 it is 26 px.
	 */
	private int DRAW_SIZE;
	public SafeUI(Context context) {
		super(context);
		this.context=context;
		DRAW_SIZE =(int) (13*AllUtil.getScreenDensity(context));
		paint = new Paint();
		paint.setColor(Color.rgb(106, 205, 170));
		paint.setTextSize(DRAW_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Icons are 14 dp squares drawn at top 0. The paint centres text, so the label is centred
		// at 3.5*DRAW_SIZE with its baseline at DRAW_SIZE. The other icons start at 6, 7.3 and 8.6
		// times DRAW_SIZE, which is 156, about 190 and about 224 px at density 2.0.
		int IMAGE_SIZE=(int) (14*AllUtil.getScreenDensity(context));
		canvas.drawBitmap(AllUtil.getImageFromAssetsFile("advpic/safe_02.png",context, IMAGE_SIZE, IMAGE_SIZE), 0, 0, paint);
		canvas.drawText("安全认证:", (float) (3.5*DRAW_SIZE), DRAW_SIZE+AllUtil.getScreenDensity(context)*0.0F, paint);
		canvas.drawBitmap(AllUtil.getImageFromAssetsFile("advpic/safe_01.png",context, IMAGE_SIZE, IMAGE_SIZE), 6*DRAW_SIZE, 0, paint);
		canvas.drawBitmap(AllUtil.getImageFromAssetsFile("advpic/safe_360.png",context, IMAGE_SIZE, IMAGE_SIZE), (float)(7.3*DRAW_SIZE), 0, paint);
		canvas.drawBitmap(AllUtil.getImageFromAssetsFile("advpic/safe_qq.png",context, IMAGE_SIZE, IMAGE_SIZE), (float)(8.6*DRAW_SIZE), 0, paint);
		
		
	}
}
