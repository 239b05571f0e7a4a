/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: the
 * view that holds a menu (the "behind" view) under the content. The content fills the view; the
 * behind view fills it too, less the behind offset on its right. Showing the menu makes the behind
 * view visible and shifts the content right by the behind view's width; showing the content hides
 * the behind view again. There is no touch dragging, animation, fading or scrolling: the other
 * setters only store their values.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the left of the content. */
	public static final int LEFT = 0;
	/** Dragging from the content's edge opens the menu (stored only: there is no dragging). */
	public static final int TOUCHMODE_MARGIN = 0;

	private View menu;
	private View content;
	private boolean menuShowing = false;

	private int mode = LEFT;
	private int behindOffset = 0;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean fadeEnabled;
	private float behindScrollScale;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the view behind the content, replacing the one before. Used by SlidingFragmentActivity. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		addView(menu, 0, params);
	}

	/**
	 * Puts the view above the menu, replacing the one before; it keeps its own layout params, or
	 * fills this view if it has none. Used by SlidingFragmentActivity.
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	/**
	 * Stored only: the menu always sits on the left here. SlidingMenu places it by this mode
	 * (LEFT, RIGHT or both) and rejects other values.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The behind offset is the width of content left in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		if (menu != null) {
			menu.setVisibility(showing ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// While the menu shows, the content moves right by the behind view's width.
		if (menuShowing && content != null) {
			content.offsetLeftAndRight(Math.max(0, right - left - behindOffset));
		}
	}
}
