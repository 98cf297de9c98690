/*
 * Routes the component's verbose logging through the inherited d, so v and d share one output
 * path.
 */
package com.talvifen.media.util;

import com.example.xender.utils.Mlog;

/**
 * The component's log name for the app's Mlog: e comes from Mlog, v is logged at Mlog's debug
 * level. Both follow Mlog's debug switch.
 */
public class Mylog extends Mlog {

	public static void v(final String TAG, final String msg) {
		d(TAG, msg);
	}
}
