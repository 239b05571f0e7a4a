/*
 * Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), which no registry serves: with only the
 * members the app calls. There is no update server, so every check answers "no update"
 * (onUpdateReturned(1, null)) to the listener registered when the answer is delivered, on the
 * main thread, without touching the network. The settings are only stored.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static String appkey;
	private static boolean updateOnlyWifi;
	private static boolean updateAutoPopup;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;
	private static UmengDialogButtonListener dialogListener;

	private UmengUpdateAgent() {
	}

	public static void setAppkey(String key) {
		appkey = key;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	/** Never reached: no check ever reports an update, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void answerNoUpdate() {
		new Handler(Looper.getMainLooper()).post(() -> {
			UmengUpdateListener listener = updateListener;
			if (listener != null) {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
