package com.drarano.epccp.ui.widget.imageswither;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.drarano.epccp.ui.fragment.HomeFragment;

/**
 * @Description ： 首页滑动图片：每次滑动只切换一张，选中图片变化时更新下方圆点
 */
public class GuideGallery extends Gallery {

	private HomeFragment homeFragment;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int count = ImageAdapter.adImageList.size();
				if (homeFragment != null && homeFragment.getActivity() != null && count > 0) {
					// count > 0 guards the modulo, which throws on zero. For example, position 7
					// with 3 images lights dot 1.
					homeFragment.changePointView(position % count);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 设置所在的首页，用于更新圆点
	 */
	public void setHomeFragment(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一张，向左滑看下一张，一次只移动一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Returning true consumes the fling, so Gallery's own fling scroll does not run.
		return true;
	}
}
