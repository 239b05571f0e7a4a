/*
 * Tells the pull view whether its list sits at the top.
 */
package com.drarano.epccp.ui.widget.pulltorefresh;

public interface OnListViewTopListener {

	boolean getIsListViewToTop();

}
