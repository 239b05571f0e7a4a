/*
 * Thin wrapper over one private SharedPreferences file that is shared with the app-level subclass.
 * Each setter uses commit, which writes synchronously before returning. Each getter returns a
 * fixed default for a missing key: false, "" or 0.
 */
package com.drarano.epccphandle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类：连接层与应用共用一个文件 (FILE_NAME)
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "epccp";

	protected final SharedPreferences sp;

	/**
	 * Protected so the app-level subclass can wrap the same file; that subclass also hides
	 * getInstance with its own version.
	 */
	protected SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public boolean getSharedBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setSharedBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有存过时返回 ""
	 */
	public String getSharedString(String key) {
		return sp.getString(key, "");
	}

	public void setSharedString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getSharedInt(String key) {
		return sp.getInt(key, 0);
	}

	public void setSharedInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

}
