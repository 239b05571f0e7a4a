package com.drarano.epccp.util;

import java.util.Calendar;

/**
 * 当前时间
 */
public class CurrentDate {

	/**
	 * 当天已过的秒数(0 到 86399)
	 */
	public static int getCurrentTime_Second() {
		Calendar now = Calendar.getInstance();
		// Uses the default time zone; e.g. 01:02:03 gives 3723.
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
	}

}
