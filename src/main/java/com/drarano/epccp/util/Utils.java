/*
 * Mixed helpers: a singleton holding a Context given through setContext, plus static methods for
 * strings and phone numbers, serial numbers, file-server paths and a simple dialog.
 * getLocalVersionName dereferences that context, so setContext must run before it is called.
 * getDownloadPath falls back to the Application when the context is null.
 */
package com.drarano.epccp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用工具类(单例)：持有 Application 的 context
 */
public class Utils {

	private static final Utils _instance = new Utils();
	private static final AtomicInteger SERIAL_COUNT = new AtomicInteger();

	private Context context;

	public static Utils getInstance() {
		return _instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 当前应用的版本名
	 */
	public String getLocalVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An empty string is returned if the package cannot be found.
			return "";
		}
	}

	/**
	 * 流水号：用户名 + 毫秒时间 + 3位序号，唯一(作数据库主键)且可作文件名
	 */
	public static String getSerialNum(String username) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// The counter is taken modulo 1000 and zero-padded to three digits, so the 1001st call
		// gives 001 again. Two calls in the same millisecond differ only in this suffix.
		return username + "_" + time + String.format(Locale.US, "%03d", SERIAL_COUNT.incrementAndGet() % 1000);
	}

	/**
	 * 不是 http(s) 地址的图片路径前加上文件服务器地址
	 */
	public static String getDownloadPath(String path) {
		// contains rather than startsWith, so a path with either scheme anywhere in it is left
		// alone. Otherwise the saved server prefix is put in front, and an unsaved key adds
		// nothing.
		if (!path.contains("http://") && !path.contains("https://")) {
			path = SharedPreferencesUtil.getInstance(_instance.context).getSharedString("SERVER_FILE_DOWNLOAD_KEY") + path;
		}
		return path;
	}

	public static boolean isNull(String str) {
		// A string of only whitespace counts as null.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static boolean isNetworkConnected(Context context) {
		return ImUtils.isNetworkConnected(context);
	}

	/**
	 * 手机号码：1开头的11位数字，第二位3到9
	 */
	public static boolean isMobileNO(String mobile) {
		// matches must cover the whole string. For example, 13800000000 passes, while 12800000000
		// and any 12-digit number fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 提示对话框，只有一个"确定"按钮
	 */
	public static void showCustomDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
		// Not cancelable, so only the button closes the dialog; with a null listener the button
		// just dismisses it.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setPositiveButton("确定", listener)
				.setCancelable(false).show();
	}

	/**
	 * 类的完整名(内部类带 $)，可用 Class.forName 取回
	 */
	public static String getClassName(Class<?> clazz) {
		return clazz.getName();
	}

}
