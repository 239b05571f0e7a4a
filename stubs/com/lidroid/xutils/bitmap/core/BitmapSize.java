/*
 * Stand-in for xUtils' BitmapSize (com.lidroid.xutils, 2.x), which no registry serves: a width and
 * a height in pixels, used as the largest size a picture is decoded at.
 */
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Both sides divided by sampleSize. */
	public BitmapSize scaleDown(int sampleSize) {
		return new BitmapSize(width / sampleSize, height / sampleSize);
	}
}
