package com.drarano.epccp.caching;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The BitmapDrawable that ExpressionWorker wraps loaded bitmaps in before Honeycomb. It adds
 * nothing to BitmapDrawable; nothing here recycles the bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	/**
	 * Behaves exactly like new BitmapDrawable(res, bitmap).
	 */
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
