/*
 * Keeps one xUtils BitmapUtils for the whole process, built on the first request and returned to
 * every later caller.
 */
package com.drarano.epccp.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载
 * 
 */
public class BitmapHelp {

	private BitmapHelp() {
	}

	private static BitmapUtils bitmapUtils;

	/** 加载图片管理器 **/
	public static BitmapUtils getBitmapUtils(Context appContext) {
		// The first caller's context builds the instance, and contexts passed on later calls are
		// ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
	
}
