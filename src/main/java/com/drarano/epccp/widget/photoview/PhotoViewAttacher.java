/*
 * Installs itself as the view's OnTouchListener and passes every touch event to a GestureDetector.
 * The detector's listener reports each single tap, with its view coordinates, to the
 * OnViewTapListener set through setOnViewTapListener.
 */
package com.drarano.epccp.widget.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * @Description ： 接管图片控件的触摸，单击时通知监听者点击位置
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * 单击图片控件的回调，x、y 为点击点在控件内的坐标
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// 必须接收按下事件，才能收到后面的抬起事件
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// The listener is read at tap time, so setting it after construction
						// works; with none set, the tap is still consumed.
						if (viewTapListener != null) {
							viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
						}
						return true;
					}
				});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Because onDown returns true, the detector reports the down event as handled, so the view
		// keeps receiving the rest of the gesture through this listener.
		return gestureDetector.onTouchEvent(event);
	}
}
