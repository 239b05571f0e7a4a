/*
 * Bitmap helpers for existence checks, scaling, rounded corners and saving into the thumbnail or
 * avatar folders. getimage decodes a file downsampled so that its longer side is at most MAX_SIDE.
 */
package com.drarano.epccp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtil {

	/** getimage 压缩后的最长边 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 文件是否存在；路径为 null 或 "" 时为 false
	 */
	public static boolean isExistsFile(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/**
	 * 缩放到 w x h
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
		// where the mask is opaque, so the corners stay transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 保存到本地：kind 1 缩略图目录，3 头像目录；保存成功返回 true
	 */
	public static boolean savePhotoToLocal(Bitmap bitmap, String name, int kind) {
		// Any kind other than 1 or 3 gives no folder, and the method returns false without writing
		// anything.
		String dir = kind == 1 ? FileUtil.THUMB_PICTURE_PATH : kind == 3 ? FileUtil.HEAD_PICTURE_PATH : null;
		if (bitmap == null || dir == null) {
			return false;
		}
		FileUtil.saveImg(dir + "/" + name, bitmap);
		// The result comes from the file existing after saveImg, not from anything saveImg
		// returns.
		return isExistsFile(dir + "/" + name);
	}

	/**
	 * 按比例压缩读入图片，最长边不超过 MAX_SIDE
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits. For a 4000 x 3000 image, 4000/1 and
		// 4000/2 exceed 1280 and 4000/4 = 1000 fits, so the sample is 4. If the bounds pass fails,
		// both sizes are -1 and the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

}
