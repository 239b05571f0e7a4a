package com.drarano.epccp.caching.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarano.epccp.EPCCPApplication;

/**
 * Loads face images: the data given to loadImage/loadToMemory is a face's code (a key of
 * {@link EPCCPApplication#FACE_MAP}), and the bitmap is that face's drawable.
 */
public class ExpressionFetcher extends ExpressionWorker {

	public ExpressionFetcher(Context context) {
		super(context);
	}

	/**
	 * Runs on a background thread.
	 *
	 * @return the decoded drawable of the face with code data, or null for an unknown code
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		// String.valueOf lets data be any object; it is looked up by its text form.
		Integer resId = EPCCPApplication.FACE_MAP.get(String.valueOf(data));
		if (resId == null) {
			return null;
		}
		// Gives null if the resource cannot be decoded.
		return BitmapFactory.decodeResource(mResources, resId);
	}
}
