/*
 * Called by the pull view's handler to reload data after a top pull.
 */
package com.drarano.epccp.ui.widget.pulltorefresh;

public interface OnRefreshAdapterDataListener {
	void refreshData();
}
