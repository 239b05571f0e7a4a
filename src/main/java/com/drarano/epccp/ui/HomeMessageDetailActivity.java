package com.drarano.epccp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.util.BitmapHelp;
import com.drarano.epccp.util.Utils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 首页消息详情：标题、内容与最多三张图片
 */
public class HomeMessageDetailActivity extends ParentFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_message_detail_activity);
		findViewById(R.id.home_message_detail_title_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.home_message_detail_text_title))
				.setText(getIntent().getStringExtra(Constant.HOME_MESSAGE_TITLE));
		((TextView) findViewById(R.id.home_message_detail_text_content))
				.setText(getIntent().getStringExtra(Constant.HOME_MESSAGE_CONTENT));
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// Each of the three slots is filled or hidden on its own, so missing pictures leave no
		// empty gaps.
		showPicture(bitmapUtils, R.id.home_message_detail_image_ad1, Constant.HOME_MESSAGE_PICPATH_ONE);
		showPicture(bitmapUtils, R.id.home_message_detail_image_ad2, Constant.HOME_MESSAGE_PICPATH_TWO);
		showPicture(bitmapUtils, R.id.home_message_detail_image_ad3, Constant.HOME_MESSAGE_PICPATH_THREE);
	}

	/**
	 * 图片路径为 "" 时隐藏；不是 http 地址时加上文件服务器地址
	 */
	private void showPicture(BitmapUtils bitmapUtils, int imageId, String key) {
		ImageView image = (ImageView) findViewById(imageId);
		String path = getIntent().getStringExtra(key);
		// A missing extra (null) is handled like an empty path. The view is removed from layout
		// instead of showing a placeholder.
		if (path == null || path.length() == 0) {
			image.setVisibility(View.GONE);
			return;
		}
		bitmapUtils.display(image, Utils.getDownloadPath(path));
	}

	@Override
	public void onClick(View v) {
		// The back button is the only registered click target, so any click closes the page.
		finish();
	}

}
