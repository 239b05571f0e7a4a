/*
 * Loads images from URLs into ImageView widgets. The stub image is shown at once, a shared
 * three-thread pool downloads the file into FileCache and decodes it, and the bitmap is posted
 * back to the main thread. The static wanted map records the last URL requested for each view, so
 * a view reused for another URL ignores the earlier result.
 */
package com.drarano.epccp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示默认图，后台下载到文件缓存后再显示
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后要显示的网址，列表复用时旧的结果不再显示 */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final FileCache fileCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int stub_id;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context, FileUtil.APP_PICTURE_PATH);
	}

	/**
	 * 下载完成前显示的图片
	 */
	public void setStub_id(int stub_id) {
		this.stub_id = stub_id;
	}

	/**
	 * @param isCache true 时已下载过的图片直接从文件缓存取，不再下载
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean isCache) {
		// Recorded before the task is queued, so a later call for the same view overwrites this
		// URL before the task's check on the main thread.
		wanted.put(imageView, url);
		if (stub_id != 0) {
			imageView.setImageResource(stub_id);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = fileCache.getFile(url);
				if (!isCache || !file.exists()) {
					HttpUtil.download(url, file, null);
				}
				// decodeFile returns null when the file is missing or is not an image, and then
				// nothing replaces the stub.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

}
