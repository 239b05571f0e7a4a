/*
 * Stand-in for the AMap SDK (com.amap.api.maps.model), which no registry serves: a marker's image,
 * either a drawable resource or a bitmap, made by BitmapDescriptorFactory. It is never drawn.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource it was made from; 0 for a bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap it was made from; null for a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
