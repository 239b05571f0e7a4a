/*
 * Stand-in for xUtils' BitmapLoadCallBack (com.lidroid.xutils, 2.x), which no registry serves: told
 * on the main thread how a BitmapUtils.display call ended. Putting the result on the view is the
 * callback's job (DefaultBitmapLoadCallBack does it).
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Unlike xUtils, there are no onPreLoad, onLoadStarted or onLoading hooks.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from);

	/** drawable is the configured load-failed image, or null. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
