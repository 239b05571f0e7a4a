package com.drarano.epccp.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.adapter.PictureListAdapter;
import com.drarano.epccp.vo.PictureInfo;

import java.util.ArrayList;

/**
 * 聊天图片大图浏览：左右翻页，显示 "当前/总数"
 */
public class PictureListActivity extends ParentFragmentActivity {

	private TextView pageInfo;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_list_activity);
		pageInfo = (TextView) findViewById(R.id.picture_list_page_info_text);
		ViewPager viewPager = (ViewPager) findViewById(R.id.picture_list_activity_viewpager);

		ArrayList<PictureInfo> pictures = getIntent().getParcelableArrayListExtra("pictureList");
		// A missing list gives an empty pager and the text "1/0".
		if (pictures == null) {
			pictures = new ArrayList<PictureInfo>();
		}
		count = pictures.size();
		String now = getIntent().getStringExtra("pictureNow");
		int current = 0;
		// If nothing matches, page 0 is kept; with duplicate names the last match wins.
		for (int i = 0; i < count; i++) {
			if (pictures.get(i).getPictureName().equals(now)) {
				current = i;
			}
		}
		viewPager.setAdapter(new PictureListAdapter(getSupportFragmentManager(), pictures, this));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		viewPager.setCurrentItem(current);
		showPage(current);
	}

	private void showPage(int position) {
		// Pages are shown 1-based, e.g. position 2 of 5 reads "3/5".
		pageInfo.setText((position + 1) + "/" + count);
	}

}
