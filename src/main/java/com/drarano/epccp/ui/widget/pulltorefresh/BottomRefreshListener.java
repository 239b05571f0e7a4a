package com.drarano.epccp.ui.widget.pulltorefresh;

/**
 * @Description ： 刷新底部监听
 */
public interface BottomRefreshListener {
	   
	   /**
	    * 刷新底部数据时回调
	    */
      void onBottomRefresh();
}
