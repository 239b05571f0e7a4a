package com.drarano.epccp.ui.widget.pulltorefresh;

/**
 * @Description ：拉动监听
 */
public interface PullScrollListener {
	   /**
	    * 拉动时回调，参数为本次纵向滑动距离
	    */
       void onPullScrolled(float scrollDis);
       
       /**
        * 手指拿开后
        */
       void onRelease();
}
