/*
 * Shows one local image full screen for preview, taking its path from the picPath extra of the
 * launching intent and loading it through xUtils BitmapUtils into a zoomable PhotoView. A missing
 * file, an empty path or a failed load closes the screen. The back button returns result code 1,
 * and the send button returns result code 3 with the launching intent, so the caller gets its own
 * picPath extra back.
 */
package com.drarano.epccp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.widget.photoview.PhotoView;

/**
 * @Description:内容主题界面，全屏显示预览图片效果
 */
@SuppressLint("SimpleDateFormat")
public class SamplePictureActivity extends ParentFragmentActivity {
	/**
	 * xutils加载图片布局
	 */
	private ProgressBar progressLoadPic;
	/**
	 * 图片加载工具对象
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * 图片加载控制器
	 */
	private BitmapLoadCallBack<ImageView> bitmapCallback;
	/**
	 * 本地图片路径
	 */
	private String picPath = "";
	/**
	 * action的名称
	 */
	private String actionName = "";
	/**
	 * 返回按钮
	 */
	Button backBtn;
	/**
	 * 发送按钮
	 */
	Button sendBtn;
	/**
	 * 返回原图大小文字显示
	 */
	TextView textSize;
	/**
	 * 图片显示控件
	 */
	PhotoView imageShow;

	private Intent intent;
	
	private String picThumPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.samiple_picture_activity);

		bitmapUtils = new BitmapUtils(getApplicationContext());
		// Callback for bitmapUtils.display: a successful load puts the bitmap into the target
		// view, while a failed load finishes the activity with no toast.
		bitmapCallback = new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				finish();
			};

		};

		backBtn = (Button) findViewById(R.id.samiple_picture_title_btn_back);
		sendBtn = (Button) findViewById(R.id.samiple_picture_title_btn_send);
		backBtn.setOnClickListener(this);
		imageShow = (PhotoView) findViewById(R.id.samiple_picture_image_show);
		textSize = (TextView) findViewById(R.id.samiple_picture_text_size);
		progressLoadPic = (ProgressBar) findViewById(R.id.samiple_progress_load_picture);
		sendBtn.setOnClickListener(this);
		actionName = getIntent().getAction();

		initView();// 初始化操作
	}

	public void initView() {
		// Kept in a field because onClick returns this same intent as the send result.
		intent = getIntent();
		String picPath = intent.getExtras().getString("picPath");
		
		// The existence check runs before the empty-string check; both failures show the same
		// toast and finish.
		if (ImageUtil.isExistsFile(picPath)) {
			if (!picPath.equals("")) {
				bitmapUtils.display(imageShow, picPath, bitmapCallback);
			} else {
				Toast.makeText(SamplePictureActivity.this,"地址无效，图片加载失败！", Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(SamplePictureActivity.this, "地址无效，图片加载失败！",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View widget) {
		switch (widget.getId()) {
		case R.id.samiple_picture_title_btn_back: // 点击返回按钮
			// Codes 1 and 3 are the only results this screen sets, and the back result carries no
			// data.
			setResult(1);
			finish();
			break;
		case R.id.samiple_picture_title_btn_send: // 点击发送按钮
			setResult(3, intent);
			finish();
			break;
		}
	}
}
