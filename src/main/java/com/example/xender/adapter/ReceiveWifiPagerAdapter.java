/*
 * Uses HistoryViewPagerAdapter unchanged; the caller builds the grid pages and passes them in.
 */
package com.example.xender.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of found hotspots on the receive panel, three per page; each page is one grid view.
 */
public class ReceiveWifiPagerAdapter extends HistoryViewPagerAdapter {

	public ReceiveWifiPagerAdapter(List<View> views) {
		super(views);
	}
}
