/*
 * Stands in for the MediaStore provider in tests. install() registers it under
 * MediaStore.AUTHORITY, and every resolver call on a MediaStore URI then reaches one
 * FakeMediaProvider. query adds a MIME filter for typed collection URIs, and call answers any
 * method with the argument's file URI.
 */
package com.example.xender.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;

/**
 * The phone's media store for tests: Robolectric's FakeMediaProvider (one "files" table), with two
 * things a phone does that it lacks: the images, audio and video collections hold only their kind
 * (by MIME type),
 * and it answers the scan Android makes of a camera request's output file for apps that target
 * API < 30 (like a phone before Android 11, it leaves the file's own URI in the request).
 */
public class PhoneMediaStore extends ContentProvider {
	/**
	 * Each provider instance owns its own store, and all CRUD calls below go to it.
	 */
	private final FakeMediaProvider media = new FakeMediaProvider();

	static void install() {
		// Tests call this before the screen under test queries or inserts media, so those calls
		// come here.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// The wrapped provider gets this provider's context before it is asked anything.
		media.attachInfo(getContext(), null);
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		String kind = uri.getPathSegments().size() == 3 ? uri.getPathSegments().get(1) : "";
		String mime = "images".equals(kind) ? "image" : "audio".equals(kind) || "video".equals(kind) ? kind : null;
		if (mime != null) {
			where = "mime_type like '" + mime + "/%'" + (where == null ? "" : " and (" + where + ")");
		}
		return media.query(uri, columns, where, args, order);
	}

	@Override
	public String getType(Uri uri) {
		return media.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return media.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		return media.delete(uri, where, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return media.update(uri, values, where, args);
	}
}
