/*
 * Uses HistoryViewPagerAdapter unchanged; the pages are the given views in list order.
 */
package com.example.xender.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the new-user guide, one view per guide image.
 */
public class NewUserGuideAdapter extends HistoryViewPagerAdapter {

	public NewUserGuideAdapter(List<View> views) {
		super(views);
	}
}
