package com.drarano.epccp.caching.expression;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.caching.AsyncTask;
import com.drarano.epccp.caching.RecyclingBitmapDrawable;
import com.drarano.epccp.caching.Utils;
import com.drarano.epccp.util.ImageUtil;

import java.lang.ref.WeakReference;

/**
 * Loads expression bitmaps into ImageSpans of a SpannableString. A memory-cache hit is set at
 * once. A miss gets a scaled placeholder span and a background task that tries the disk cache,
 * then processBitmap, and caches the result.
 */
public abstract class ExpressionWorker {
	private static final String TAG = "ImageSpanWorker";
	private static final int FADE_IN_TIME = 200;

	private ExpressionCache mImageCache;
	private ExpressionCache.ImageCacheParams mImageCacheParams;
	private boolean mFadeInBitmap = true;
	private Bitmap mLoadingBitmap;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	protected Resources mResources;

	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;

	protected ExpressionWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 *
	 * @Description:（加载图片到内存）
	 */
	public void loadToMemory(Object data) {
		// This only warms the cache. A task built from data alone has no SpannableString, so
		// onPostExecute returns without setting a span. A memory hit starts nothing.
		if (data != null) {
			BitmapDrawable value = null;

			if (mImageCache != null) {
				// Cache keys are String.valueOf(data), so two data objects with the same string
				// form share one entry.
				value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
			}

			if (value == null) {
				new ImageSpanBitmapWorkerTask(data).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * Load an image specified by the data parameter into an ImageSpan set on
	 * the given range of spannableString (override
	 * {@link ExpressionWorker#processBitmap(Object)} to define the processing
	 * logic). If the image is found in the memory cache, the span is set
	 * immediately, otherwise a span with the loading bitmap is set and an
	 * {@link AsyncTask} is created to asynchronously load the bitmap.
	 *
	 * @param data
	 *            The data identifying the image to load.
	 * @param spannableString
	 *            spannableString instance
	 * @param startIndex
	 *            start of the span range
	 * @param endIndex
	 *            end of the span range
	 */
	public void loadImage(Object data, SpannableString spannableString, int startIndex, int endIndex) {
		if (data == null) {
			return;
		}

		BitmapDrawable value = null;
		ImageSpan imageSpan = null;

		if (mImageCache != null) {
			value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}

		if (value != null) {
			// Bitmap found in memory cache
			Bitmap bitmap = value.getBitmap();
			bitmap = zoomToScreen(bitmap);
			imageSpan = new ImageSpan(bitmap);
			// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at startIndex joins the span and text
			// inserted at endIndex does not.
			spannableString.setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (cancelPotentialWork(data, imageSpan)) {
			final ImageSpanBitmapWorkerTask task = new ImageSpanBitmapWorkerTask(data, spannableString, startIndex, endIndex);
			// The placeholder span is built from mLoadingBitmap, so setLoadingImage should be
			// called before loading data that is not yet in memory.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
			Bitmap bitmap = asyncDrawable.getBitmap();
			bitmap = zoomToScreen(bitmap);
			imageSpan = new ImageSpan(bitmap);
			spannableString.setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The task starts only after the placeholder span is set, so its result is always
			// applied after the placeholder.
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		}
	}

	/**
	 * Subclasses should override this to define any processing work that must
	 * happen to produce the final bitmap. This will be executed in a background
	 * thread and be long running. For example, you could resize a large bitmap
	 * here, or pull down an image from the network.
	 *
	 * @param data
	 *            The data identifying the image to process, as provided by
	 *            {@link ExpressionWorker#loadImage(Object, SpannableString, int, int)}
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 *
	 * @param bitmap
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 *
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	/**
	 * Adds an {@link ExpressionCache} to this worker in the background (to prevent
	 * disk access on UI thread).
	 *
	 * @param fragmentManager
	 * @param cacheParams
	 */
	public void addImageCache(FragmentManager fragmentManager,
			ExpressionCache.ImageCacheParams cacheParams) {
		mImageCacheParams = cacheParams;
		mImageCache = ExpressionCache.getInstance(fragmentManager, mImageCacheParams);
		// Disk cache setup runs in a CacheAsyncTask instead of on the calling thread.
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	/**
	 * Adds an {@link ExpressionCache} to this worker in the background (to prevent
	 * disk access on UI thread).
	 *
	 * @param cacheParams
	 */
	public void addImageCache(ExpressionCache.ImageCacheParams cacheParams) {
		mImageCacheParams = cacheParams;
		mImageCache = new ExpressionCache(mImageCacheParams);
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	/**
	 * Adds an {@link ExpressionCache} to this worker in the background (to prevent
	 * disk access on UI thread).
	 *
	 * @param activity
	 * @param diskCacheDirectoryName
	 *            See
	 *            {@link ExpressionCache.ImageCacheParams#ImageCacheParams(android.content.Context, String)}
	 */
	public void addImageCache(FragmentActivity activity, String diskCacheDirectoryName) {
		mImageCacheParams = new ExpressionCache.ImageCacheParams(activity, diskCacheDirectoryName);
		mImageCache = ExpressionCache.getInstance(activity.getSupportFragmentManager(), mImageCacheParams);
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes any task waiting on the pause lock, so it sees the exit flag and stops
		// without loading.
		setPauseWork(false);
	}

	/**
	 * Get the {@link ExpressionCache} object used for caching images.
	 *
	 * @return The {@link ExpressionCache} object.
	 */
	protected ExpressionCache getImageCache() {
		return mImageCache;
	}

	/**
	 * The face size depends on an exact match of screen width and height: 720x1280 gives 88x88.
	 * Any other pair, including the same screen reported as 1280x720, is logged and gets 66x66.
	 */
	private static Bitmap zoomToScreen(Bitmap bitmap) {
		if (EPCCPApplication.getsInstance().getWidthPixels() == 320 && EPCCPApplication.getsInstance().getHeightPixels() == 480) {
			bitmap = ImageUtil.zoomImg(bitmap, 22, 22);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 480 && EPCCPApplication.getsInstance().getHeightPixels() == 800) {
			bitmap = ImageUtil.zoomImg(bitmap, 44, 44);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 480 && EPCCPApplication.getsInstance().getHeightPixels() == 854) {
			bitmap = ImageUtil.zoomImg(bitmap, 44, 44);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 540 && EPCCPApplication.getsInstance().getHeightPixels() == 960) {
			bitmap = ImageUtil.zoomImg(bitmap, 66, 66);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 720 && EPCCPApplication.getsInstance().getHeightPixels() == 1280) {
			bitmap = ImageUtil.zoomImg(bitmap, 88, 88);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 1080 && EPCCPApplication.getsInstance().getHeightPixels() == 1920) {
			bitmap = ImageUtil.zoomImg(bitmap, 110, 110);
		} else if (EPCCPApplication.getsInstance().getWidthPixels() == 800 && EPCCPApplication.getsInstance().getHeightPixels() == 1280) {
			bitmap = ImageUtil.zoomImg(bitmap, 110, 110);
		} else {
			Log.i(TAG, "widthPixels: " + EPCCPApplication.getsInstance().getWidthPixels() + "\n" + "heightPixels: " + EPCCPApplication.getsInstance().getHeightPixels());
			bitmap = ImageUtil.zoomImg(bitmap, 66, 66);
		}
		return bitmap;
	}

	/**
	 * @param imageSpan
	 *            Any {@link ImageSpan} to cancel loading for.
	 */
	public static void cancelWork(ImageSpan imageSpan) {
		final ImageSpanBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageSpan);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * Returns true if the current load has been canceled or if there was no
	 * load in progress on this image span.
	 * Returns false if the load in progress deals with the same data. The
	 * load is not stopped in that case.
	 */
	public static boolean cancelPotentialWork(Object data, ImageSpan imageSpan) {
		// A running task with null data, or with data not equal to the new data, is cancelled.
		// Equal data keeps the running load.
		final ImageSpanBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageSpan);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.mData;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageSpan, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * @param imageSpan
	 *            Get the {@link ImageSpanBitmapWorkerTask} from the
	 *            {@link ImageSpan} or {@link AsyncDrawable} it holds.
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageSpan.
	 *         null if there is no such task.
	 */
	private static ImageSpanBitmapWorkerTask getBitmapWorkerTask(ImageSpan imageSpan) {
		if (imageSpan != null) {
			final Drawable drawable = imageSpan.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// The command must be an Integer. An unknown value does nothing.
			switch ((Integer) params[0]) {
				case MESSAGE_CLEAR:
					clearCacheInternal();
					break;
				case MESSAGE_INIT_DISK_CACHE:
					initDiskCacheInternal();
					break;
				case MESSAGE_FLUSH:
					flushCacheInternal();
					break;
				case MESSAGE_CLOSE:
					closeCacheInternal();
					break;
				default:
					break;
			}
			return null;
		}
	}

	protected void initDiskCacheInternal() {
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}

	protected void clearCacheInternal() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	protected void closeCacheInternal() {
		if (mImageCache != null) {
			mImageCache.close();
			// Clearing the field after close makes later tasks skip both cache lookups and cache
			// writes.
			mImageCache = null;
		}
	}

	public void clearCache() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
	}

	public void flushCache() {
		new CacheAsyncTask().execute(MESSAGE_FLUSH);
	}

	public void closeCache() {
		new CacheAsyncTask().execute(MESSAGE_CLOSE);
	}

	/**
	 * A custom Drawable that will be attached to the imageSpan while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required, and makes sure that only
	 * the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * The reference is weak, so the placeholder drawable never keeps a finished task alive.
		 * Once the task is collected, the span counts as having no task.
		 */
		private final WeakReference<ImageSpanBitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, ImageSpanBitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ImageSpanBitmapWorkerTask>(bitmapWorkerTask);
		}

		public ImageSpanBitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * The actual AsyncTask that will asynchronously process the image.
	 */
	private class ImageSpanBitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private Object mData;
		private SpannableString mSpannableString;
		private int mStartIndex, mEndIndex;

		public ImageSpanBitmapWorkerTask(Object data, SpannableString spannableString, int startIndex, int endIndex) {
			mData = data;
			mSpannableString = spannableString;
			mStartIndex = startIndex;
			mEndIndex = endIndex;
		}

		public ImageSpanBitmapWorkerTask(Object data) {
			mData = data;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			final    String dataString = String.valueOf(mData);
			Bitmap    bitmap = null;
			BitmapDrawable    drawable = null;

			// Wait here if work is paused and the task is not cancelled
			synchronized (mPauseWorkLock) {
				// A loop rather than a single wait, so a wake-up while still paused waits again.
				// Cancellation also ends the wait. An interrupt is ignored and the condition is
				// checked again.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// If the image cache is available, this task has not been
			// cancelled and tasks are not exiting early, try and load the
			// bitmap from the disk cache
			if (mImageCache != null && !isCancelled() && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString);
			}

			// If the bitmap was not found in the disk cache, let the subclass
			// produce it
			if (bitmap == null && !isCancelled() && !mExitTasksEarly) {
				bitmap = processBitmap(mData);
			}

			// If the bitmap was processed and the image cache is available,
			// then add the processed bitmap to the cache for future use. Note
			// we don't check if the task was cancelled here, if it was, and the
			// thread is still running, we may as well add the processed
			// bitmap to our cache
			if (bitmap != null) {
				if (Utils.hasHoneycomb()) {
					// Running on Honeycomb or newer, so wrap in a standard
					// BitmapDrawable
					drawable = new BitmapDrawable(mResources, bitmap);
				} else {
					// Running on Gingerbread or older, so wrap in a
					// RecyclingBitmapDrawable
					drawable = new RecyclingBitmapDrawable(mResources, bitmap);
				}

				if (mImageCache != null) {
					mImageCache.addBitmapToCache(dataString, drawable);
				}
			}

			return drawable;
		}

		/**
		 * Once the image is processed, sets it as a span on mSpannableString
		 * unless the task was cancelled or tasks are exiting early.
		 */
		@Override
		protected void onPostExecute(BitmapDrawable value) {
			// Tasks started by loadToMemory have no string to update and stop here.
			if (mSpannableString == null) {
				return;
			}
			// if cancel was called on this task or the "exit early" flag is
			// set then we're done
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}
			if (value == null) {
				return;
			}
			Bitmap bitmap = value.getBitmap();

			bitmap = zoomToScreen(bitmap);

			if (mFadeInBitmap) {
				// The fade-in path draws value at the screen-scaled bitmap's size, which the span
				// takes from the bounds.
				final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), value });
				td.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				new ImageSpan(mLoadingBitmap);
				mSpannableString.setSpan(new ImageSpan(td),mStartIndex,mEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				td.startTransition(FADE_IN_TIME);
			} else {
				mSpannableString.setSpan(new ImageSpan(bitmap),mStartIndex,mEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (mPauseWorkLock) {
				// Wakes every waiter on the pause lock so each one checks its pause and cancel
				// state again.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Pause any ongoing background work. This can be used as a temporary
	 * measure to improve performance. For example background work could be
	 * paused when a ListView or GridView is being scrolled using a
	 * {@link android.widget.AbsListView.OnScrollListener} to keep
	 * scrolling smooth.
	 * <p/>
	 * If work is paused, be sure setPauseWork(false) is called again before
	 * your fragment or activity is destroyed (for example during
	 * {@link android.app.Activity#onPause()}), or there is a risk the
	 * background thread will never finish.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Only unpausing notifies. Pausing takes effect at a task's next check, not in the
				// middle of a load.
				mPauseWorkLock.notifyAll();
			}
		}
	}

}
