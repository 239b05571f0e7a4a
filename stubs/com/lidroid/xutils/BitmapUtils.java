/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils, 2.x), which no registry serves: with only the
 * members the app calls. display() loads a local file path or an http(s) URL into a view off the
 * main thread and hands the result to a BitmapLoadCallBack on the main thread (by default a
 * DefaultBitmapLoadCallBack, which puts it on the view). While loading, the view shows the loading
 * image. Pictures are decoded at no more than the configured max size (the screen's size if
 * unset), and kept in a small memory cache. There is no disk cache, so the three clear*(uri) calls
 * each drop that uri from memory.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapUtils {

	private static final int TIMEOUT_MS = 15000;

	/** Shared by all instances; daemon threads, so they never keep the process alive. */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "BitmapUtils");
		thread.setDaemon(true);
		return thread;
	});

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Keys are uri + "\n" + the max size, so one picture can be cached at two sizes. */
	private final LruCache<String, Bitmap> memoryCache;
	/** The key each view waits for, so a reused list row never gets an older request's picture. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context;
		int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/** The image shown while loading, when display() is given no BitmapDisplayConfig. */
	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** The image shown on failure, when display() is given no BitmapDisplayConfig. */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	/** The pixel format every picture is decoded to. */
	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/**
	 * Shows uri (a local file path or an http(s) URL) in container. A null displayConfig means the
	 * configDefault* images; a null callBack means a DefaultBitmapLoadCallBack.
	 */
	public <T extends View> void display(final T container, final String uri,
			final BitmapDisplayConfig displayConfig, final BitmapLoadCallBack<T> callBack) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(() -> display(container, uri, displayConfig, callBack));
			return;
		}
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultConfig();
		final BitmapLoadCallBack<T> loadCallBack = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		final BitmapSize maxSize = config.getBitmapMaxSize() != null
				? config.getBitmapMaxSize() : BitmapCommonUtils.getScreenSize(context);
		final Bitmap.Config decodeConfig = bitmapConfig;
		final String key = uri + "\n" + maxSize.getWidth() + "x" + maxSize.getHeight();

		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			pending.remove(container);
			loadCallBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// Unlike xUtils, the view's earlier load is not cancelled. It still runs and fills the
		// cache, and only its display is skipped.
		pending.put(container, key);
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(config.getLoadingDrawable());
		} else {
			container.setBackgroundDrawable(config.getLoadingDrawable());
		}
		LOADER.execute(() -> {
			final Bitmap bitmap = load(uri, maxSize, decodeConfig);
			mainHandler.post(() -> {
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				if (!key.equals(pending.get(container))) {
					return; // the view has been given another picture since
				}
				pending.remove(container);
				if (bitmap != null) {
					loadCallBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				} else {
					loadCallBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				}
			});
		});
	}

	public void clearCache(String uri) {
		clearMemoryCache(uri);
	}

	public void clearMemoryCache(String uri) {
		for (String key : memoryCache.snapshot().keySet()) {
			if (key.startsWith(uri + "\n")) {
				memoryCache.remove(key);
			}
		}
	}

	/** There is no disk cache: drops uri from memory. */
	public void clearDiskCache(String uri) {
		clearMemoryCache(uri);
	}

	private BitmapDisplayConfig defaultConfig() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(drawable(loadingImage));
		config.setLoadFailedDrawable(drawable(loadFailedImage));
		return config;
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	/** Runs on a loader thread; null when the picture cannot be had or decoded. */
	private static Bitmap load(String uri, BitmapSize maxSize, Bitmap.Config decodeConfig) {
		try {
			byte[] data;
			if (uri == null || uri.length() == 0) {
				return null;
			} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
				data = download(uri);
			} else {
				data = readAll(new FileInputStream(uri));
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = decodeConfig;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The smallest power of two that brings both sides within maxSize. */
	private static int sampleSize(int width, int height, BitmapSize maxSize) {
		int sample = 1;
		if (maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
			while (width / sample > maxSize.getWidth() || height / sample > maxSize.getHeight()) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** Reads in to its end and closes it. */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
