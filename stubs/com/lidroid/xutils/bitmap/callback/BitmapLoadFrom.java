/*
 * Stand-in for xUtils' BitmapLoadFrom (com.lidroid.xutils, 2.x), which no registry serves: where a
 * displayed picture came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/** BitmapUtils' memory cache. */
	MEMORY_CACHE,
	/** The file path or URL itself. */
	URI
}
