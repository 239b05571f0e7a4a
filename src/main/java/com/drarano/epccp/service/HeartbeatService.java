/*
 * Foreground service that holds a partial wake lock for as long as the heartbeat should run.
 * onStartCommand reads the username and password extras, records them and the logged-in flag in
 * ValueUtils, and starts HeartbeatManager. onDestroy drops the foreground state, releases the lock
 * and shuts the heartbeat down. A missing intent or extra returns at once, and every return is
 * START_NOT_STICKY.
 */
package com.drarano.epccp.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * 心跳处理
 *
 */
public class HeartbeatService extends Service {
	private static final String TAG = "HeartbeatService";
	private PowerManager.WakeLock mWakeLock;
	private String username = "";
	private String password = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "HeartbeatService onStartCommand()");

		if(intent == null){
			return Service.START_NOT_STICKY;
		}
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		if (username == null || password == null){
			return Service.START_NOT_STICKY;
		}
		this.username = username;
		this.password = password;
		// getUser runs on its own thread so this callback does not wait on the connection, which
		// means ValueUtils' user is set some time after this method returns.
		new Thread(){
			public void run() {
				ValueUtils.getInstance().setUser(ConnectionManager.getInstance().getConnection().getUser());
			}
		}.start();
		
		ValueUtils.getInstance().setUsername(this.username);
		ValueUtils.getInstance().setPassword(this.password);
		ValueUtils.getInstance().setLogined(true);
		
		
		// On a repeat start the new credentials reach ValueUtils, but the running heartbeat thread
		// keeps the ones it was first given.
		HeartbeatManager.getInstance().start(this.username, this.password);

		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "HeartbeatService onCreate()");

		//以前台服务运行
		startForeground(7995394, new Notification());

		// 获取WAKE_LOCK,保持cpu的运行
		acquireWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopForeground(true);
		// 释放wakelock资源
		releaseWakeLock();
		// Blocks until the heartbeat thread has ended; it does nothing if the thread was already
		// shut down elsewhere.
		HeartbeatManager.getInstance().shutdown();
	}

	/**
	 * init to set wake lock.
	 */
	private void acquireWakeLock() {
		// The null check keeps a second lock from being taken if this runs again before release.
		if(mWakeLock == null){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so the sleeping
			// heartbeat thread keeps waking up.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
