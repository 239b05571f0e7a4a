/*
 * ImageView that creates a PhotoViewAttacher in its constructor, which takes over touch handling.
 * setOnViewTapListener only forwards the listener to that attacher.
 */
package com.drarano.epccp.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @Description ： 图片预览控件，单击图片时回调 OnViewTapListener
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
