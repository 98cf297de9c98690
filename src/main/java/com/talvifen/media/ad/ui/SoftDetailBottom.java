/*
 * Builds a block with a 15 dp title strip on top, a 50 dp bar with an install button at the
 * bottom, and, between them, a horizontal row of up to four SoftIconBottom views picked at random
 * from the records AllSoftDao returns. The softs list is the shared state. setIcon fills it when
 * it is empty. On later calls setIcon only copies fresh URLs from the DAO onto the kept records
 * and redraws. getDownBtn exposes the button so the caller can attach its own handler.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.media.ad.bean.AllConfiger;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.util.AllUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 详情页下方展示软件icon的layout
 */
public class SoftDetailBottom extends RelativeLayout {
	private Context context;
	/**
	 * Records whose icon views are in midIconLayout, in the order they were added. setIcon treats
	 * an empty list as "not yet filled", and setSofts can replace it from outside.
	 */
	private List<AllSoftInfo> softs;
	private TextView title;
	private RelativeLayout bottomLayout;
	private Button downBtn;
	private LinearLayout midIconLayout;

	public SoftDetailBottom(Context context) {
		super(context);
		this.context = context;
		softs = new ArrayList<AllSoftInfo>();
		init();
	}

	/**
	 * View ids chain from 3000: title is 3000, bottomLayout 3001 and downBtn 3002. The BELOW and
	 * ABOVE rules on the icon row depend on the first two being distinct.
	 */
	private void init() {
		RelativeLayout.LayoutParams softNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (15 * AllUtil.getScreenDensity(context)));
		softNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		softNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		title = new TextView(context);
		title.setId(3000);
		title.setTextSize(10);
		title.setText("系统为您的手机匹配以下应用");
		title.setPadding(
				(int) (10 * AllUtil.getScreenDensity(context)),
				0, 0, 0);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		title.setTextColor(Color.rgb(255, 255, 255));
		title.setBackgroundDrawable(AllUtil.getDrawableFromAssetsFile(
				"advpic/app_between_title.png",context));
		title.setMaxLines(1);
		addView(title, softNameParams);
		bottomLayout = new RelativeLayout(getContext());
		bottomLayout.setId(title.getId() + 1);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (50 * AllUtil.getScreenDensity(context)));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomLayoutParams.topMargin=(int)(0 * AllUtil.getScreenDensity(context));
		bottomLayout.setBackgroundDrawable(AllUtil
				.getDrawableFromAssetsFile("advpic/app_top_title.png",context));
		addView(bottomLayout, bottomLayoutParams);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (200 * AllUtil.getScreenDensity(context)),
				(int) (40 * AllUtil.getScreenDensity(context)));
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		downBtn = new Button(context);
		downBtn.setText("免费安装");
		downBtn.setTextColor(Color.rgb(255, 255, 255));
		downBtn.setTextSize(16);
		downBtn.setFocusable(false);
		downBtn.setBackgroundDrawable(AllUtil.newSelector(context,
				"advpic/replace_bg_normal.9.png",
				"advpic/replace_bg_press.9.png",
				"advpic/replace_bg_press.9.png",
				"advpic/replace_bg_press.9.png", true));
		downBtn.setPadding(
				(int) (0 * AllUtil.getScreenDensity(context)),
				0, 0, 0);
		downBtn.setId(bottomLayout.getId() + 1);
		bottomLayout.addView(downBtn, btnParams);
		midIconLayout = new LinearLayout(context);
		midIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The icon row fills whatever height is left between the 15 dp title strip and the 50 dp
		// bottom bar.
		midLayoutParams.addRule(RelativeLayout.BELOW, title.getId());
		midLayoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
		midLayoutParams.leftMargin = (int) (10 * AllUtil.getScreenDensity(context));
		midLayoutParams.leftMargin = (int) (10 * AllUtil.getScreenDensity(context));
		addView(midIconLayout, midLayoutParams);
	}

	/** 查找与softId相同的软件 */
	private AllSoftInfo findSameSoft(List<AllSoftInfo> soft, String softId) {
		// Linear scan that returns the first record whose soft id equals softId. Any exception is
		// swallowed and gives null, for example a null list or a record with a null id.
		try {
			Iterator<AllSoftInfo> iterator = soft.iterator();
			while (iterator.hasNext()) {
				AllSoftInfo sof = iterator.next();
				if (sof.getSoftId().equals(softId))
					return sof;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Invalidates the row, each icon view and this layout, so the next draw shows changed record
	 * data. It adds and removes no views.
	 */
	private void updateUI() {
		midIconLayout.invalidate();
		for (int i = 0; i < midIconLayout.getChildCount(); i++) {
			midIconLayout.getChildAt(i).invalidate();
		}
		midIconLayout.invalidate();
		this.invalidate();
	}

	/**
	 * For each shown record, asks the DAO for records with the same id and copies the first
	 * match's URL onto the shown object. Records with no match keep their old URL. The method
	 * shares this object's lock with setIcon, so the list is not refilled while it is walked.
	 */
	private synchronized void updateSoft() {
		for (int i = 0; i < softs.size(); i++) {
			List<AllSoftInfo> tem = AllSoftDao.getAllSortInfosBySoftId(context,
					softs.get(i).getSoftId());
			if (tem != null && tem.size() > 0) {
				AllSoftInfo info = tem.get(0);
				AllSoftInfo thisInfo = softs.get(i);
				thisInfo.setUrl(info.getUrl());
			}
		}
	}

	/**
	 * On the first call with an empty list, builds the icon row. On later calls it only refreshes
	 * URLs and redraws, so the picked apps stay fixed for the life of this view.
	 */
	public synchronized void setIcon(String softId) {
		if (softs == null || softs.size() <= 0) {
			midIconLayout.removeAllViews();
			softs.clear();
			// The record whose id equals softId is dropped from the pool, so it can never be one
			// of the picks.
			List<AllSoftInfo> soft = AllSoftDao.getAllSortInfos(getContext());
			AllSoftInfo sameSoft = findSameSoft(soft, softId);
			if (sameSoft != null) {
				soft.remove(sameSoft);
			}
			if (soft != null && softId != null && soft.size() > 0) {
				// Target count is min(pool size, 4). For example, a pool of 3 gives 3 icons and a
				// pool of 10 gives 4.
				int total = soft.size() > 4 ? 4 : soft.size();
				// 随机挑选最多4个不重复的软件
				do {
					// Indexes are drawn with replacement. A repeat is skipped, so the loop ends
					// only when softs holds total distinct records. A SoftIconBottom is still
					// built for a skipped pick and then left unused.
					int i = new Random().nextInt(soft.size());
					SoftIconBottom bottom = new SoftIconBottom(context,
							soft.get(i));
					// Each icon gets (screen width − left padding − right padding) / 4 with weight
					// 1. With a 720 px screen and paddings of 20, that is 680 / 4 = 170 px.
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
							(AllUtil.getScreenWid(context) - AllConfiger.LEFT_PADDING - AllConfiger.RIGHT_PADDING) / 4,
							LayoutParams.FILL_PARENT, 1f);
					if (!softs.contains(soft.get(i))) {
						midIconLayout.addView(bottom, par);
						softs.add(soft.get(i));
					}
				} while (softs.size() != total);
			}
			midIconLayout.invalidate();
			this.invalidate();
		} else {
			// The list is already filled, so no views are rebuilt. Only the URLs are refreshed and
			// the row is redrawn.
			updateSoft();
			updateUI();
		}
	}

	public Button getDownBtn() {
		return downBtn;
	}

	public List<AllSoftInfo> getSofts() {
		return softs;
	}

	public void setSofts(List<AllSoftInfo> softs) {
		this.softs = softs;
	}

}
