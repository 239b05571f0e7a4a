package com.drarano.epccp.caching.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Cache of expression (face) bitmaps for ExpressionWorker: an LruCache in memory, and a plain
 * directory of PNG files on disk. The disk part is used only between initDiskCache and close.
 */
public class ExpressionCache {
	private static final String TAG = "ExpressionCache";
	/**
	 * The fragment is found by this tag, so no other fragment in the same FragmentManager may use
	 * it.
	 */
	private static final String RETAIN_FRAGMENT_TAG = "ExpressionCache";

	private final LruCache<String, BitmapDrawable> mMemoryCache;
	private final File mDiskCacheDir;
	/**
	 * Only disk operations take this lock. LruCache synchronizes its own methods.
	 */
	private final Object mDiskCacheLock = new Object();
	// Guarded by mDiskCacheLock.
	private boolean mDiskCacheOpen = false;

	/**
	 * Creates the memory cache. The disk cache is opened later by {@link #initDiskCache()}, off the
	 * main thread.
	 */
	public ExpressionCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		// The maximum size is in kilobytes.
		mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// In kilobytes, like the cache size; at least 1 so that every entry counts.
				Bitmap bitmap = value.getBitmap();
				// For example, a 64×64 ARGB_8888 bitmap has 256 row bytes × 64 = 16384 bytes,
				// which counts as 16. A 10×10 one has 400 bytes, which gives 0 and is raised to 1.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	/**
	 * Returns the cache kept in a retained, UI-less fragment of fragmentManager, so that the same
	 * cache survives the activity being recreated (e.g. on rotation). The first call creates it
	 * from cacheParams; later calls ignore cacheParams.
	 */
	public static ExpressionCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(RETAIN_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, RETAIN_FRAGMENT_TAG).commitAllowingStateLoss();
		}
		// Also true for a fragment the FragmentManager rebuilt after the process was restarted,
		// since mCache is not saved.
		if (fragment.mCache == null) {
			fragment.mCache = new ExpressionCache(cacheParams);
		}
		return fragment.mCache;
	}

	/**
	 * @return the cached drawable for key, or null
	 */
	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Reads the PNG saved for key. Call it off the main thread.
	 *
	 * @return the decoded bitmap, or null if the disk cache is not open or has no file for key
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (mDiskCacheLock) {
			if (!mDiskCacheOpen) {
				return null;
			}
			File file = getDiskCacheFile(key);
			if (!file.isFile()) {
				return null;
			}
			// decodeFile gives null for a file it cannot decode. The lock keeps a read from
			// running during a write.
			return BitmapFactory.decodeFile(file.getPath());
		}
	}

	/**
	 * Puts value in the memory cache and, when the disk cache is open and has no file for key yet,
	 * saves its bitmap there as PNG. Call it off the main thread.
	 */
	public void addBitmapToCache(String key, BitmapDrawable value) {
		// Nothing is cached when the key, the drawable or its bitmap is null.
		if (key == null || value == null || value.getBitmap() == null) {
			return;
		}
		// This runs even when the disk cache is closed, and it replaces any earlier entry for key.
		mMemoryCache.put(key, value);

		synchronized (mDiskCacheLock) {
			if (!mDiskCacheOpen) {
				return;
			}
			File file = getDiskCacheFile(key);
			// An existing file is kept, so a newer bitmap for the same key is not written to disk.
			if (file.exists()) {
				return;
			}
			boolean saved = false;
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless; the quality value of 100 is ignored for it.
				saved = value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Log.e(TAG, "addBitmapToCache - " + e);
			}
			if (!saved) {
				// A part-written file would be read as a broken image later.
				file.delete();
			}
		}
	}

	/**
	 * Creates the disk cache directory if needed and starts using it. Call it off the main thread.
	 */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			// If a plain file already has this name, mkdirs fails and the disk cache stays closed.
			// Every disk call then returns early.
			if (mDiskCacheDir.isDirectory() || mDiskCacheDir.mkdirs()) {
				mDiskCacheOpen = true;
			} else {
				Log.e(TAG, "initDiskCache - cannot create " + mDiskCacheDir);
			}
		}
	}

	/**
	 * Empties the memory cache and deletes the files of the disk cache. Call it off the main
	 * thread.
	 */
	public void clearCache() {
		// The disk cache stays open. listFiles gives null when the directory is missing or cannot
		// be read.
		mMemoryCache.evictAll();
		synchronized (mDiskCacheLock) {
			File[] files = mDiskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Nothing is buffered: addBitmapToCache writes and closes each file at once.
	 */
	public void flush() {
	}

	/**
	 * Stops using the disk cache until initDiskCache is called again. The memory cache is kept.
	 */
	public void close() {
		synchronized (mDiskCacheLock) {
			mDiskCacheOpen = false;
		}
	}

	/**
	 * Keys are face codes such as "/f001", which are not file names, so the file is named after
	 * the key's UTF-8 bytes in hex.
	 */
	private File getDiskCacheFile(String key) {
		StringBuilder name = new StringBuilder();
		try {
			for (byte b : key.getBytes("UTF-8")) {
				name.append(String.format("%02x", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
		// For example, "/f001" has the bytes 2f 66 30 30 31, so it becomes "2f66303031.png". A
		// non-ASCII character takes 2 to 4 bytes, which is 4 to 8 hex digits.
		return new File(mDiskCacheDir, name.append(".png").toString());
	}

	/**
	 * Settings of an ExpressionCache.
	 */
	public static class ImageCacheParams {
		private final File diskCacheDir;
		// In kilobytes.
		private final int memCacheSize;

		/**
		 * @param context
		 *            gives the app's cache directory
		 * @param diskCacheDirectoryName
		 *            name of the disk cache's directory inside the app's cache directory
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
			// A sixteenth of the heap; the faces are small.
			memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		}
	}

	/**
	 * Holds the cache across activity recreation; it has no view. It must be public with a public
	 * no-argument constructor, as the FragmentManager recreates it from saved state.
	 */
	public static class RetainFragment extends Fragment {
		/**
		 * Held only in memory and never saved in the fragment's state.
		 */
		private ExpressionCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Kept when the activity is recreated for a configuration change, and mCache with it.
			setRetainInstance(true);
		}
	}
}
