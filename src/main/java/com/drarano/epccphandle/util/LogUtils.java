/*
 * Static logging front end over android.util.Log: each method logs the message at its level and
 * passes it to saveLog, but only while DEBUG is true.
 */
package com.drarano.epccphandle.util;

import android.util.Log;

/**
 * 日志工具类
 * 
 */
public class LogUtils {

	/**
	 * Compile-time constant false, so every method below does nothing; setting it to true turns on
	 * both Log output and saveLog.
	 */
	public static final boolean DEBUG = false;
	/**
	 * Shared tag: the one-argument methods log under it, and the two-argument i, e, w and d log
	 * under TAG plus "-" plus tag, so tag "net" gives "debug-net".
	 */
	public static String TAG = "debug";

	public static void i(String message) {
		if (DEBUG) {
			Log.i(TAG, message);
			saveLog(message);
		}
	}

	public static void e(String message) {
		if (DEBUG) {
			Log.e(TAG, message);
			saveLog(message);
		}
	}

	public static void v(String message) {
		if (DEBUG) {
			Log.v(TAG, message);
			saveLog(message);
		}
	}

	public static void w(String message) {
		if (DEBUG) {
			Log.w(TAG, message);
			saveLog(message);
		}
	}

	public static void logMessage(String message) {
		if (DEBUG) {
			Log.i(TAG, message);
			saveLog(message);
		}
	}

	public static void logDebug(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
			saveLog(message);
		}
	}

	public static void logNotice(String message) {
		if (DEBUG) {
			Log.w(TAG, message);
			saveLog(message);
		}
	}

	public static void i(String tag, String message) {
		if (DEBUG) {
			Log.i(TAG + "-" + tag, message);
			saveLog(message);
		}
	}

	public static void e(String tag, String message) {
		if (DEBUG) {
			Log.e(TAG + "-" + tag, message);
			saveLog(message);
		}
	}

	public static void w(String tag, String message) {
		if (DEBUG) {
			Log.w(TAG + "-" + tag, message);
			saveLog(message);
		}
	}

	public static void d(String tag, String message) {
		if (DEBUG) {
			Log.d(TAG + "-" + tag, message);
			saveLog(message);
		}
	}

	public static void v(String tag, String message) {
		if (DEBUG) {
			Log.v(tag, message);
			saveLog(message);
		}
	}

	/**
	 * 保存日志
	 * 
	 * @param message
	 */
	public static void saveLog(final String message) {
	}

}
