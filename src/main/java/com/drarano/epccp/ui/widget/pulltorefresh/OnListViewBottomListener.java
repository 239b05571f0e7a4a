/*
 * Tells the pull view whether its list sits at the bottom.
 */
package com.drarano.epccp.ui.widget.pulltorefresh;

public interface OnListViewBottomListener {
	boolean getIsListViewToBottom();
}
