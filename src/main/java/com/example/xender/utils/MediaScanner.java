/*
 * Hands one file at a time to the platform media scanner, using the context kept from
 * construction.
 */
package com.example.xender.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the system media scanner to add one file, so it shows up in the gallery and music apps.
 */
public class MediaScanner {

	private Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String path, String mimeType) {
		// The null callback means no notice comes back when the scan finishes.
		MediaScannerConnection.scanFile(context, new String[] { path },
				new String[] { mimeType }, null);
	}
}
