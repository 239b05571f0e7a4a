/*
 * Backs a ViewPager that previews chat pictures, one page per PictureInfo in the list. The
 * constructor stores the list, context, file cache and bitmap loader in static fields. Each
 * ArrayListFragment reads those fields using the position it was created with. A GIF is shown as
 * an HTML page in a WebView, and any other picture is shown in a zoomable PhotoView. Tapping a
 * page finishes the hosting Activity.
 */
package com.drarano.epccp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.drarano.epccp.R;
import com.drarano.epccp.ui.widget.LoadChatImageAsyncTask;
import com.drarano.epccp.util.BitmapHelp;
import com.drarano.epccp.util.FileCache;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.vo.PictureInfo;
import com.drarano.epccp.widget.photoview.PhotoView;
import com.drarano.epccp.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.List;

/**
 * 
 ********************************************
 *  
 * 聊天图片预览
 *********************************************
 */
@SuppressWarnings("deprecation")
public class PictureListAdapter extends FragmentStatePagerAdapter {
	/**
	 * Static fields are shared by every adapter instance, and each new adapter overwrites them, so
	 * all fragments read the most recently constructed adapter's data.
	 */
	private static BitmapUtils bitmapUtil;
	private static List<PictureInfo> pictures = null;
	static Context context = null;
	private static BitmapDisplayConfig bitmapDisplayConfig;
	private static Bitmap placeholderBitmap;
	private static String fileServer;
	private static FileCache fileCache; // 文件缓存

	public PictureListAdapter(FragmentManager fm, List<PictureInfo> pictures, Context context) {
		super(fm);
		PictureListAdapter.pictures = pictures;
		PictureListAdapter.context = context;
		// Cached files live under the chat picture directory, and the GIF branch looks up
		// downloaded files here by picture name.
		fileCache = new FileCache(context, FileUtil.CHAT_PICTURE_PATH);
		bitmapUtil = BitmapHelp.getBitmapUtils(context);
		// The same drawable is used for both the loading state and the failed state, so a failed
		// load looks like one still in progress.
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// 设置图片显示失败时图片
		bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.add_default));
		bitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.add_default));

	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Only the position is passed, through the fragment's arguments, so the fragment can be
		// recreated after a state restore and still find its picture in the static list.
		return ArrayListFragment.newInstance(position);
	}

	/**
	 * 
	 ********************************************
	 *  
	 * 预览图片详情
	 *********************************************
	 */
	public static class ArrayListFragment extends Fragment {
		int mNum;
		private PhotoView imageShow;

		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A missing arguments Bundle falls back to index 1, not 0.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = null;
			// An index outside the current static list throws here, for example after a newer
			// adapter has replaced the list with a shorter one.
			final PictureInfo picture = pictures.get(mNum);
			String picName = picture.getPictureName();
			// The extension is the text after the last dot. A name with no dot gives lastIndexOf
			// -1, so the start is 0 and the whole name is compared, for example "photo" becomes
			// "photo". The comparison ignores case, so "a.GIF" also takes the WebView branch.
			String imageExt = picName.substring(picName.lastIndexOf(".") + 1, picName.length());
			if ("gif".equalsIgnoreCase(imageExt)) {
				v = inflater.inflate(R.layout.picture_list_gif_item, container, false);
				WebView web = (WebView) v.findViewById(R.id.picture_list_item_gif_web);
				ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.picture_list_item_gif_progress);
				String picPath = picture.getPictureName();
				File imageFile = null;
				// 本地
				if (picture.getSendType() == 1) {
					// A picture with send type 1 is shown from its local path when that file still
					// exists. Otherwise it is fetched by name, and the cache file is looked up by
					// that name.
					if (ImageUtil.isExistsFile(picture.getPicPath())) {
						imageFile = new File(picture.getPicPath());
					} else {
						new LoadChatImageAsyncTask(progressBar, context, web).execute(picPath);
						imageFile = fileCache.getFile(picPath);
					}
				} else {
					new LoadChatImageAsyncTask(progressBar, context, web).execute(picPath);
					imageFile = fileCache.getFile(picPath);
				}
				// The file is shown only if it is already on disk; otherwise the load task is
				// started so the picture can be fetched.
				if (imageFile.exists()) {
					String imgPath = "file://" + imageFile.getAbsolutePath();
					String strHtml = "<body width='150px' bgColor='#000000'><table bgColor='#000000' width='100%' height='100%' style='text-align:center'><tr><td><img style='border:0;' width='200px' src="
							+ imgPath + " /></td></tr></table></body>";
					web.loadDataWithBaseURL(null,strHtml, null, null, null);
					web.setBackgroundColor(Color.TRANSPARENT);
					web.getSettings().setSupportZoom(false);
					web.getSettings().setBuiltInZoomControls(false);
					web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
					web.setOnLongClickListener(null);
				} else {
					new LoadChatImageAsyncTask(progressBar, context, web).execute(picPath);
				}
			} else {
				v = inflater.inflate(R.layout.picture_list_item, container, false);
				imageShow = (PhotoView) v.findViewById(R.id.samiple_picture_image_show);
				String picPath = picture.getPictureName();
				// 本地
				if (picture.getSendType() == 1) {
					if (ImageUtil.isExistsFile(picture.getPicPath())) {
						try {
							// OutOfMemoryError is caught and logged so that a large bitmap leaves
							// the placeholder in place instead of crashing the pager.
							bitmapUtil.display(imageShow, picture.getPicPath(), bitmapDisplayConfig);
						} catch (OutOfMemoryError e) {
							LogUtils.saveLog("图片预览异常：" + e.getMessage(), true);
						}
					} else {
						try {
							bitmapUtil.display(imageShow, picPath, bitmapDisplayConfig);
						} catch (OutOfMemoryError e) {
							LogUtils.saveLog("图片预览异常：" + e.getMessage(), true);
						}
					}
				} else {// 服务器图片
					try {
						bitmapUtil.display(imageShow, picPath, bitmapDisplayConfig);
					} catch (OutOfMemoryError e) {
						LogUtils.saveLog("图片预览异常：" + e.getMessage(), true);
					}
				}
				// The cast requires that the Context given to the adapter is an Activity; any
				// other Context throws ClassCastException on tap.
				imageShow.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						((Activity) context).finish();
					}

				});
			}
			// Both item layouts must contain this RelativeLayout id, or findViewById returns null
			// and the next line throws.
			RelativeLayout reLayout = (RelativeLayout) v.findViewById(R.id.picture_list_item_relayout);
			reLayout.setOnClickListener(new MyClickListener());
			return v;
		}

		class MyClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		}

	}

}
