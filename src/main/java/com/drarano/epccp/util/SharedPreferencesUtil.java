/*
 * Adds long values to the connection layer's preferences helper, using the same file and the same
 * commit-on-write behaviour.
 */
package com.drarano.epccp.util;

import android.content.Context;

import com.drarano.epccp.EPCCPApplication;

/**
 * 应用的 SharedPreferences 工具类：与连接层的同名类读写同一个文件
 */
public class SharedPreferencesUtil extends com.drarano.epccphandle.util.SharedPreferencesUtil {

	private SharedPreferencesUtil(Context context) {
		super(context);
	}

	/**
	 * context 为 null 时(界面已销毁的后台线程)用 Application
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		// Builds a new wrapper on every call rather than caching one.
		return new SharedPreferencesUtil(context == null ? EPCCPApplication.getsInstance() : context);
	}

	public long getSharedLong(String key) {
		// Returns 0 when the key was never stored.
		return sp.getLong(key, 0L);
	}

	public void setSharedLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

}
