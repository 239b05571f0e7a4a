package com.drarano.epccp.caching;

import android.os.Build;

/**
 * Platform version checks for the caching classes.
 */
public class Utils {

	/**
	 * @return true on Android 3.0 (Honeycomb, API 11) or newer
	 */
	public static boolean hasHoneycomb() {
		// Checked at run time, so one build takes either path depending on the device.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
