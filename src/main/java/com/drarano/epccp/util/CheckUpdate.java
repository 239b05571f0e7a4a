/*
 * Checks for updates: checkVersion returns false without looking at the context, and compareAppVer
 * ranks a local version string against a server one.
 */
package com.drarano.epccp.util;

import android.content.Context;

/**
 * 检查更新
 * 
 */
public class CheckUpdate {

	public boolean checkVersion(Context context) {
		return false;
	}

	/**
	 * 比较服务器版本
	 * 
	 * @param localVersion
	 * @param serverVersion
	 * @return 0、1或2
	 */
	private int compareAppVer(String localVersion, String serverVersion) {
		// Returns 1 when the first two digits of the local version are lower, 2 when only the rest
		// is lower, and 0 otherwise. For example, local "0102" and server "0103" tie at 01, then 2
		// < 3 gives 2. Empty, too-short or non-numeric input yields 0.
		try {
			if (Utils.isNull(localVersion)
					|| Utils.isNull(serverVersion)) {
				return 0;
			}

			// 先比较固定位数
			int loaclVer_1 = Integer.parseInt(localVersion.substring(0, 2));
			int serVer_1 = Integer.parseInt(serverVersion.substring(0, 2));

			if (loaclVer_1 < serVer_1) {
				return 1;
			}
			loaclVer_1 = Integer.parseInt(localVersion.substring(2,localVersion.length()));
			serVer_1 = Integer.parseInt(serverVersion.substring(2, serverVersion.length()));

			if (loaclVer_1 >= serVer_1) {
				return 0;
			}

		} catch (Exception e) {
			return 0;
		}

		return 2;
	}
}
