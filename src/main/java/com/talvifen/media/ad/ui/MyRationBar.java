/*
 * Draws a fixed rating row of four full heart images and one half heart, each DRAW_SIZE scaled by
 * screen density. For example, at density 2 each image is 36 px, placed at x = 0, 36, 72, 108 and
 * 144.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.talvifen.media.ad.util.AllUtil;

public class MyRationBar extends View {
	private Paint paint;

	private Context context;

	private final int DRAW_SIZE = 18;

	public MyRationBar(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		paint.setColor(0XFFFF0000);
		paint.setTextSize(DRAW_SIZE * AllUtil.getScreenDensity(context));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Square size in pixels; the x offsets below use the same size, so the images sit edge to
		// edge.
		int IMAGE_SIZE = (int) (DRAW_SIZE * AllUtil.getScreenDensity(context));
		for (int i = 0; i < 4; i++) {
			canvas.drawBitmap(
					AllUtil.getImageFromAssetsFile("advpic/love_all.png", context, IMAGE_SIZE, IMAGE_SIZE), i * DRAW_SIZE
							* AllUtil.getScreenDensity(context), 0, paint);
		}
		canvas.drawBitmap(
				AllUtil.getImageFromAssetsFile("advpic/love_half.png", context, IMAGE_SIZE, IMAGE_SIZE), 4 * DRAW_SIZE
						* AllUtil.getScreenDensity(context), 0, paint);
	}
}
