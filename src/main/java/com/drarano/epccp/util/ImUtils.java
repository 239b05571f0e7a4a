/*
 * Static helpers for the chat screens, covering external storage checks, network state, message
 * timestamps and faces. getCurrHeartTime and isOverTimeGap use the same pattern, TIME_FORMAT, so a
 * string made by the first can be passed to the second. getFace fills the face list held in
 * EPCCPApplication. getFaceString reads the face pattern and name map kept there, and returns its
 * input unchanged while that pattern is empty.
 */
package com.drarano.epccp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.drarano.epccp.EPCCPApplication;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天相关工具类：存储卡、网络、时间与表情
 */
public class ImUtils {

	/** 表情列表文件(assets) */
	private static final String FACE_FILE = "face.xml";
	/**
	 * Shared by getCurrHeartTime and isOverTimeGap, always with Locale.US, so the formatted and
	 * parsed text does not depend on the device locale.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 相邻两条消息相隔超过这个时间才再显示时间 */
	private static final long TIME_HEADER_GAP = 5 * 60 * 1000L;

	/**
	 * 存储卡根目录
	 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean checkHaveSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡剩余空间(MB)
	 */
	public static long getSDSize() {
		// Whole megabytes, truncated by integer division: 1,572,864 bytes free (1.5 MB) gives 1.
		return new StatFs(getSDcardPath()).getAvailableBytes() / (1024 * 1024);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, and the check avoids dereferencing it; having no
		// active network also gives false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrHeartTime() {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * 消息时间的显示：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getTimeFlag(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a DAY_OF_YEAR rolls the year back as well, so on 1 January this is 31
		// December of the previous year and sameDay still matches it.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		// Branches go from narrowest to widest, so a date from today matches here even though it
		// is also in the current year.
		if (sameDay(then, Calendar.getInstance())) {
			pattern = "HH:mm";
		} else if (sameDay(then, yesterday)) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		// The pattern is applied to the original date, not to the Calendar copies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares calendar year and day of year, not a 24-hour span: 23:59 and 00:01 on the next
		// day count as different days.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 两条消息的时间(yyyy-MM-dd HH:mm:ss)相隔超过 5 分钟，或无法比较时返回 true(要显示时间)
	 */
	public static boolean isOverTimeGap(String prev, String cur) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		try {
			// Example: prev 10:00:00 and cur 10:05:00 differ by exactly 300000 ms, which is not
			// greater than TIME_HEADER_GAP, so this gives false; 10:05:01 gives true. A cur
			// earlier than prev gives false.
			return format.parse(cur).getTime() - format.parse(prev).getTime() > TIME_HEADER_GAP;
		} catch (ParseException | NullPointerException e) {
			return true;
		}
	}

	/**
	 * 把输入的中文表情名(如 "/微笑")换成表情代码
	 */
	public static String getFaceString(String text) {
		if (text == null || EPCCPApplication.FACE_ZHENGZE_ZW.length() == 0) {
			return text;
		}
		Matcher matcher = Pattern.compile(EPCCPApplication.FACE_ZHENGZE_ZW).matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Each match is replaced by its mapped code, and quoteReplacement keeps a $ or
			// backslash in that code from being read as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(EPCCPApplication.FACE_NAME_MAP_ZW_TO_EN.get(matcher.group())));
		}
		// Copies the text after the last match, or the whole text when nothing matched.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 读入表情列表(assets/face.xml)，填充 EPCCPApplication 的表情列表与对照表
	 */
	public static void getFace(Context context) {
		try {
			InputStream in = context.getAssets().open(FACE_FILE);
			// The inner finally closes the stream even when parsing throws; any failure, including
			// a missing asset, is only logged and leaves FACE_LIST as it was.
			try {
				EPCCPApplication.FACE_LIST = new ParseXmlService().parseXml(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.e("ImUtils", "load faces error: " + e);
		}
	}

}
