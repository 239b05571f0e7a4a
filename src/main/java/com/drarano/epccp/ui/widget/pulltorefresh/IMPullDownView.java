/*
 * Stacks a loading view above and below a list inside a FrameLayout and uses the scroll offset to
 * let the user pull past either end. At rest the view is scrolled down by the top view's height,
 * so the header sits just out of sight. dispatchTouchEvent feeds moves to a GestureDetector, whose
 * onScroll drags the content at half speed when the top or bottom listener reports the list at
 * that edge. On release, startScroll animates with a Scroller, either back to rest or, when
 * refresh is allowed, to a spot that shows the loading view. computeScroll drives that animation
 * and, after a top refresh, asks the attached fragment to reload. Posting any message to mHandler
 * fires the listener for the last refresh direction and runs the release logic again.
 */
package com.drarano.epccp.ui.widget.pulltorefresh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.drarano.epccp.R;
import com.drarano.epccp.ui.fragment.HomeFragment;
import com.drarano.epccp.ui.fragment.MessageFragment;

public class IMPullDownView extends FrameLayout implements GestureDetector.OnGestureListener{
	private static final String TAG = "IMPullDownView.java";
	private int initialScrollType= 1;
	private int scrollStateFlag=0;
	private int scrollMode,  bottomViewInitializeVisibility =View.INVISIBLE,  topViewInitializeVisibility=View.INVISIBLE;
	private PullScrollListener scrollListener;
	private GestureDetector mGestureDetector;
	private boolean isLoadingViewAdded = false;
	private static int timeInterval=400;
	/**
	 * Direction of the last refresh-triggering release: 0 for top, 1 for bottom; read by mHandler
	 * and computeScroll.
	 */
	private int scrollType;
	private int touchSlop;
	private boolean isGestureConsumed = false;
	private Scroller mScroller;
	private boolean isBackgroundChangeEnabled = false; // 默认不支持背景变换
	/**
	 * Integer.MIN_VALUE marks it unset; onScrollChanged fills it from topViewHeight before
	 * comparing.
	 */
	private int topViewHeightCurrentPotion = Integer.MIN_VALUE;
	private static final int transparentColor = Color.parseColor("#00000000");
	private int currentBgColor;
	/**
	 * While isFristTouch is false, dispatchTouchEvent swallows every event; computeScroll sets it
	 * back to true once the Scroller finishes. isScrollStoped marks a refresh animation whose end
	 * computeScroll must act on.
	 */
	private boolean isScrollToTop=false, isScrollToBottom=false, isMoveTop=false, isMoveDown=false, isScrollStoped=false, isFristTouch=true, isHideTopView=false, hasbottomViewWithoutscroll=true;
	/**
	 * True makes a top pull always spring back; false with a visible header opens it fully and
	 * starts a refresh.
	 */
	public boolean isCloseTopAllowRefresh=true;
	private int topViewHeight;
	public View topView;
	private int bottomViewHeight;
	private View bottomView;
	private int bgColor;
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
	private OnListViewTopListener mOnListViewTopListener;
	private OnListViewBottomListener mOnListViewBottomListener;
	private BottomRefreshListener bottomRefreshListener;
	private Context context;
	private Activity activity;
	private Fragment fragment;
	/**
	 * Picks the class computeScroll casts fragment to: 1 is HomeFragment, 2 is MessageFragment,
	 * and any other value does nothing.
	 */
	private int messageType;


	public IMPullDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		bgColor = Color.parseColor("#ffffffff");
		currentBgColor = bgColor;
		mScroller = new Scroller(context, new AccelerateInterpolator());
		scrollMode = initialScrollType;
		// Gesture callbacks come back to this view; only onDown and onScroll do work.
		mGestureDetector = new GestureDetector(this);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.context = context;
		
	}

	public IMPullDownView(Context context) {
		this(context, null);
	}

	public IMPullDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// onLayout runs many times, and the flag keeps the loading views from being added more
		// than once.
		if (!isLoadingViewAdded) {
			View topLoadingView = inflate(context, R.layout.pull_to_refresh_loading_view, null);
			View bottomLoadingView = inflate(context, R.layout.pull_to_refresh_loading_view, null);
			ImageView topProgress = (ImageView) topLoadingView.findViewById(R.id.chatting_load_progress);
			ImageView bottomProgress = (ImageView) bottomLoadingView.findViewById(R.id.chatting_load_progress);
			AnimationDrawable topAnimation = (AnimationDrawable) topProgress.getDrawable();
			topAnimation.start();
			AnimationDrawable bottomAnimation = (AnimationDrawable) bottomProgress.getDrawable();
			bottomAnimation.start();
			// Index 0 places the top loading view before the content and the next call appends the
			// bottom one after it, so they become topView and bottomView below.
			addView(topLoadingView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(bottomLoadingView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			isLoadingViewAdded = true;
		}
		
		
		int height = 0;
		int childCount = getChildCount();

		// Children are stacked vertically instead of overlapped; with a 60 px header, the list
		// starts at y = 60.
		for (int i = 0; i<childCount; i++) {
			View child = getChildAt(i);

			int childHeight = child.getMeasuredHeight();
			if (child.getVisibility() != View.GONE) {
				child.layout(0, height, child.getMeasuredWidth(), height + childHeight);
				height += childHeight;
			}
			
		}
		
		topView = getChildAt(0);
		bottomView = getChildAt(getChildCount() - 1);			
		topView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);

		topViewHeight = topView.getHeight();
		bottomViewHeight = bottomView.getHeight();	
		topViewHeightCurrentPotion = topViewHeight;		
		
		// Hides the header once by scrolling down its height; a zero height means it isn't
		// measured yet, so a later layout does it.
		if (!isHideTopView && topViewHeight!=0) {

			isHideTopView = true;
			scrollTo(0, topViewHeight);
		}
	}

	public final int getTopViewHeight() {
		return topViewHeight;
	}

	/**
	 * 隐藏头部触发 刷新更多数据
	 */
	public final void startTopScroll() {

		// Same top logic as startScroll's first branch, callable without a touch; with scrollY 0,
		// rest 60 and the header invisible, it animates dy 60 back to rest.
		if (!isCloseTopAllowRefresh) {

			// 当头部是隐藏的时候
			if (topView.getVisibility() == View.INVISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(), 200);
			}
			if (topView.getVisibility() == View.VISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
			}
			scrollType = 0;
			isScrollStoped = true;
			isFristTouch = false;

		} else {
			mScroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(), 200);	
		}
		
		postInvalidate();
	}
	/*
	 * 改变背景色支持
	 */
	public final void enableBackgroundChange() {
		this.isBackgroundChangeEnabled = true;
	}
	
	public final void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
		mOnRefreshAdapterDataListener = listener;
	}
	
	public final void setOnListViewTopListener(OnListViewTopListener listener){
		mOnListViewTopListener = listener;
	}
	
	public final void setOnListViewBottomListener(OnListViewBottomListener listener){
		mOnListViewBottomListener = listener;
	}

	public final void setOnBottomRefreshListener(BottomRefreshListener listener){
		bottomRefreshListener = listener;
	}
	
	public final void setOnScrollListener(PullScrollListener listener) {
		this.scrollListener = listener;		
	}
	
	public final void setIsCloseTopAllowRefresh(boolean isCloseTopAllowRefresh){
		this.isCloseTopAllowRefresh = isCloseTopAllowRefresh;
		
	}
	public final void setHasbottomViewWithoutscroll(boolean hasbottomViewWithoutscroll){
		this.hasbottomViewWithoutscroll = hasbottomViewWithoutscroll;
		
	}

	public final void setTopViewInitialize(boolean visibility){
		topViewInitializeVisibility = visibility ? View.VISIBLE :View.INVISIBLE;
		if (topView!=null) {
			topView.setVisibility( topViewInitializeVisibility );
			
		}
	}

	public void setObject(Activity activity) {
		this.activity = activity;
	}
	
	public void setObjectFragment(Fragment fragment){
		this.fragment = fragment;
	}
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(this.isBackgroundChangeEnabled) { // 只有开启了背景变换之后才支持
			if(topViewHeightCurrentPotion == Integer.MIN_VALUE) {
				topViewHeightCurrentPotion = topViewHeight; 
			}
			// At or above the header line it uses top_title_bg, and below it the plain bgColor.
			// currentBgColor prevents resetting the background on every scroll step.
			if(t <= topViewHeightCurrentPotion && currentBgColor != transparentColor) {
				setBackgroundResource(R.drawable.top_title_bg);
				currentBgColor =transparentColor;
			} else if(t > topViewHeightCurrentPotion && currentBgColor != bgColor) {
				setBackgroundColor(bgColor);
				currentBgColor = bgColor;
			}
		}
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops a running spring-back so the finger continues from the current offset.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		isMoveTop = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		
		if (scrollListener != null) {
			scrollListener.onPullScrolled(distanceY);
		}
		// distanceY is the previous y minus the current y, so a positive value (finger moving up)
		// sets isMoveDown.
		if (distanceY<=0) {
			isMoveDown = false;
		} else {
			isMoveDown = true;
		}

		// 当滑到底部的时候
		if ((isMoveDown && isScrollToBottom) || (!isMoveDown && getScrollY() - topViewHeight > 0 && isScrollToBottom)) {
			
			// Halving gives drag resistance, and a truncated 0 becomes ±1: distanceY 7 gives 3,
			// and distanceY 1 gives 1.
			int scroll = (int) (distanceY * 0.5);
			if (scroll == 0) {
				if (distanceY > 0) {
					scroll = 1;
				} else {
					scroll = -1;
				}
			}
			// 把超过范围是清零操作
			if (getScrollY() + scroll < topViewHeight && !isMoveDown) {
				// Stops at the rest offset: with rest 60, scrollY 62 and scroll -5, the scroll
				// becomes -2.
				scroll = topViewHeight - getScrollY();
			}
			scrollBy(0, scroll);
			
			// A true result makes dispatchTouchEvent turn the event into a cancel for the
			// children.
			return true;
			// 当滑到头部的时候
		} else if ((!isMoveDown && isScrollToTop) || (isMoveDown && getScrollY() - topViewHeight < 0 && isScrollToTop)) {
			
			int scroll = (int) (distanceY * 0.5);
			if (scroll == 0) {
				if (distanceY > 0) {
					scroll = 1;
				} else {
					scroll = -1;
				}
			}
			
			// 把超过范围是清零操作
			if (getScrollY() + scroll > topViewHeight) {
				// With rest 60, scrollY 58 and scroll 5, the scroll becomes 2, so the view never
				// passes rest.
				scroll = topViewHeight - getScrollY();
			}
			scrollBy(0, scroll);
			return true;
		}
		
		
		return false;
	}

	

	@Override
	public void onLongPress(MotionEvent e) {
	}

	
	/**
	 * 设置背景色
	 * @param bgColorString
	 */
	public final void setBgColorFromString(String bgColorString) {
		// An unparseable string makes Color.parseColor throw IllegalArgumentException.
		bgColor = Color.parseColor(bgColorString);
		currentBgColor = bgColor;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	
	private void startScroll() {

		if (scrollListener != null) {
			scrollListener.onRelease();
		}

		// 当滑到了头部
		if (getScrollY() - topViewHeight < 0) {

			if (!isCloseTopAllowRefresh) {

				// 当头部是隐藏的时候
				if (topView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(), 200);
				}
				if (topView.getVisibility() == View.VISIBLE) {
					// Scrolling to 0 shows the whole header. The flags block touches until the
					// animation ends, and then computeScroll starts the reload.
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
				}
				scrollType = 0;
				isScrollStoped = true;
				isFristTouch = false;

			} else {
				mScroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(), 200);
			}
			
			postInvalidate();
		}

		if (getScrollY() > bottomViewHeight) {

			if (!hasbottomViewWithoutscroll) {
				if (bottomView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight - getScrollY(), 200);
				}

				if (bottomView.getVisibility() == View.VISIBLE) {
					// Ends at twice bottomViewHeight: with 80 px and scrollY 130, dy is 30 and the
					// Scroller stops at 160.
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight + (bottomViewHeight - getScrollY()), 200);
				}
				scrollType = 1;
				isScrollStoped = true;
				isFristTouch = false;

			} else {
				mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight - getScrollY(), 200);
			}
			
			postInvalidate();

		}
		
		isMoveTop = false;
		isMoveDown = false;

	}
	/**
	 * 刷新数据handler
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The branch follows scrollType from the last refresh release, not msg.what, so any
			// message triggers it.
			switch( scrollType ){
				// 刷新顶部数据
				case 0:
					if (mOnRefreshAdapterDataListener != null) {
						mOnRefreshAdapterDataListener.refreshData();
					}
					if( topView.getVisibility()==View.VISIBLE )
					{
						scrollTo( 0, topViewHeight);
					}
					
					break;
				case 1:
					if (bottomRefreshListener != null) {
						bottomRefreshListener.onBottomRefresh();					
					}
					if( bottomView.getVisibility() == View.VISIBLE )
					{
						scrollTo( 0 , bottomViewHeight);
					}
					
					break;
				default:
					break;
			}
			// Releases whatever over-pull is still present after the snap.
			startScroll();
		}		
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean flag = true;

		// During an animation, events reach neither the detector nor the children and are reported
		// as consumed.
		if (isFristTouch) {

			// Edge state is re-read on every event; without a listener, that edge never pulls.
			if (mOnListViewTopListener != null) {
				isScrollToTop = mOnListViewTopListener.getIsListViewToTop();
			} else {
				isScrollToTop = false;
			}

			if (mOnListViewBottomListener != null) {
				isScrollToBottom = mOnListViewBottomListener.getIsListViewToBottom();
			} else {
				isScrollToBottom = false;
			}
			
			if(topViewInitializeVisibility == View.VISIBLE){
				if( !isCloseTopAllowRefresh )
				{
					topView.setVisibility( View.VISIBLE);
				}else{
					topView.setVisibility( View.INVISIBLE );
				}

			}
			if(bottomViewInitializeVisibility == View.VISIBLE ) {
				if (!hasbottomViewWithoutscroll) {
					bottomView.setVisibility(View.VISIBLE);	
				} else {
					bottomView.setVisibility(View.INVISIBLE );
				}
			}
			
			/**
			 * 手指抬起
			 */
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Releases before the children see the up event.
				startScroll();
				flag = super.dispatchTouchEvent(event);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancel also releases but isn't passed on to the children.
				startScroll();
			} else {
				if (mGestureDetector.onTouchEvent(event)) {
					isGestureConsumed = true;
					
					// Once the pull consumes the move, the rewrite to a cancel makes the children
					// drop their own press and scroll.
					event.setAction(MotionEvent.ACTION_CANCEL);
					flag = super.dispatchTouchEvent(event);
				} else {
					flag = super.dispatchTouchEvent(event);
				}
			}
		}
		
		return flag;
	}

	@Override
	public void computeScroll() {
		
		super.computeScroll();

		if (!mScroller.computeScrollOffset()) {
			// 判断滑动有没有结束
			if (isScrollStoped) {
				isScrollStoped = false;
				switch( scrollType ){
					case 0:
						// Needs setObjectFragment with a matching class; a mismatch throws
						// ClassCastException. scrollType 1 does nothing here.
						switch (messageType){
							case 1:
								HomeFragment homeFragment = (HomeFragment) fragment;
								homeFragment.refreshHChatHistory();
								break;
							case 2:
								MessageFragment messageFragment = (MessageFragment) fragment;
								messageFragment.refreshHChatHistory();
								break;
						}
						break;
				}
			}
		} else {
			// Applies the current offset and asks for another frame until the Scroller finishes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			
			postInvalidate();
		}
		isFristTouch= mScroller.isFinished();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:

				// Reached only when no child took the event; the flags mark the over-pulled edge
				// before the release.
				if ( getScrollY()  - topViewHeight < 0  ) {
					isScrollToTop = true;
				}
				if (  getScrollY()  > bottomViewHeight) {
					isScrollToBottom = true;
				}
				startScroll();
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	
}
