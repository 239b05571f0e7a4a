/*
 * On each creation resets the ValueUtils session values: username, password, user and service name
 * become empty and logged-in becomes false, so anything started afterwards sees a logged-out
 * state. onDestroy only logs.
 */
package com.drarano.epccp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drarano.epccphandle.util.ValueUtils;

/**
 * 初始化service
 *
 */
public class InitializeService extends Service {

	private static final String TAG = InitializeService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate() ----====每次启动初始化username，password，islogin>>>");
		// 初始化ValueUtils
		ValueUtils.getInstance().setUsername("");
		ValueUtils.getInstance().setPassword("");
		ValueUtils.getInstance().setLogined(false);
		ValueUtils.getInstance().setUser("");
		ValueUtils.getInstance().setServiceName("");

	}

	/**
	 * service结束时记录日志
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "onDestroy() ----====初始化完毕username，password，islogin>>>");
	}

}
