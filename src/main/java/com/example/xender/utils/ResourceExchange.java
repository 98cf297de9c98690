/*
 * Looks up resource ids by name at run time, through reflection on the R inner classes of the
 * application's package. The first call to instance creates the single object, which later calls
 * return; the loaded R classes sit in static fields. Each getX method passes its class to
 * getResId, which reads the public static int field with the given name.
 */
package com.example.xender.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceExchange {
	private static final String TAG = ResourceExchange.class.getName();
	private static ResourceExchange self;
	private static Class<?> CDrawable;
	private static Class<?> CDimen;
	private static Class<?> CLayout;
	private static Class<?> CId;
	private static Class<?> CAnim;
	private static Class<?> CStyle;
	private static Class<?> CString;
	private static Class<?> CColor;
	private static Class<?> CXml ;
	private Context mContext;

	/**
	 * Created lazily on the first call; later calls return the same object and ignore c.
	 */
	public static ResourceExchange instance(final Context c) {
		if (self == null) {
			self = new ResourceExchange(c);
		}
		return self;
	}

	/**
	 * Only the application context is kept. The classes load in order inside one try, so if one is
	 * missing, every later one stays null: a missing R$anim leaves CStyle through CDimen null, and
	 * their getters then throw IllegalArgumentException.
	 */
	private ResourceExchange(final Context c) {
		mContext = c.getApplicationContext();
		try {
			CDrawable = Class.forName(mContext.getPackageName() + ".R$drawable");

			CLayout = Class.forName(mContext.getPackageName() + ".R$layout");
			CId = Class.forName(mContext.getPackageName() + ".R$id");
			CAnim = Class.forName(mContext.getPackageName() + ".R$anim");
			CStyle = Class.forName(mContext.getPackageName() + ".R$style");
			CString = Class.forName(mContext.getPackageName() + ".R$string");
			CColor = Class.forName(mContext.getPackageName() + ".R$color");
			CXml = Class.forName(mContext.getPackageName() + ".R$xml");
			CDimen = Class.forName(mContext.getPackageName() + ".R$dimen");
			Mlog.e(TAG, "ResourceExchange(): CXml: " + CXml);
		} catch (ClassNotFoundException e) {
			Mlog.e(TAG, e.getMessage());
		}
	}
	public int getdimens(String field){
		return getResId(CDimen, field);
	}
	
	public int getdrawable(String field) {
		return getResId(CDrawable, field);
	}

	public int getlayout(String field) {
		return getResId(CLayout, field);
	}

	public int getid(String field) {
		return getResId(CId, field);
	}

	public int getanim(String field) {
		return getResId(CAnim, field);
	}

	public int getstyle(String field) {
		return getResId(CStyle, field);
	}

	public int getstring(String field) {
		return getResId(CString, field);
	}
	
	public int getcolor(String field) {
		return getResId(CColor, field);
	}
	
	public int getxml(String field) {
		return getResId(CXml, field);
	}

	/**
	 * Throws if the class never loaded. A field that does not exist or cannot be read as an int
	 * gives -1 instead of an exception; the argument to getInt is ignored because the field is
	 * static.
	 */
	private int getResId(Class<?> CRes, String field) {
		if (CRes == null) {
			Mlog.i(TAG, "getRes(null," + field + ")");
			throw (new IllegalArgumentException(
					"ResClass is not initialized. Please make sure you have added neccessary resources."
							+ " Also make sure you have "
							+ mContext.getPackageName()
							+ ".R$* configured in obfuscation. field=" + field));
		}

		int id = -1;
		try {
			Field idField = CRes.getField(field);
			id = idField.getInt(field);
		} catch (Exception e) {
			Mlog.i(TAG, "getRes(" + CRes.getName() + ", " + field
					+ ")");
			Mlog.i(
					TAG,
					"Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			Mlog.i(TAG, e.getMessage());
		}
		return id;
	}

}
