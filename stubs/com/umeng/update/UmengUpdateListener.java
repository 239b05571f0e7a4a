/*
 * Stand-in for Umeng's UmengUpdateListener (com.umeng.update), which no registry serves: told the
 * result of an update check. updateStatus: 0 = an update exists, 1 = none, 3 = timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
