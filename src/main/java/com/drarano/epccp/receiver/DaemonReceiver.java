/*
 * On each minute tick broadcast, while the user is logged in, scans the running services for
 * ChatService by class name. If it is absent, a worker thread restarts it: stop the service, close
 * the shared ConnectionManager connection, pause, start the service and log in again with the
 * credentials held in ValueUtils.
 */
package com.drarano.epccp.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * 定时检查登录状态及ChatService是否在运行，未运行时重启
 */
public class DaemonReceiver extends BroadcastReceiver {

	static final String TAG = DaemonReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtils.lizp("定时检查登录状态及service状态");
		// Nothing is checked while logged out, so this receiver never logs a logged-out user back
		// in.
		if (!ValueUtils.getInstance().isLogined()) {
			return;
		} else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {// 每隔一分钟弹出
			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so ChatService is found however
			// many others are running; the match compares the full class name string.
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.drarano.epccp.service.ChatService"
						.equals(service.service.getClassName())) {
					isServiceRunning = true;
					Log.v(TAG, "ChatService is running");
					break;
				}
			}

			// Login state is read a second time after the scan, and the restart happens only when
			// both conditions hold.
			if (ValueUtils.getInstance().isLogined() && !isServiceRunning) {
				Log.i(TAG, "ChatService is finised, restarting!!!");
				// Stop, close the connection, wait 2000 ms, then start and log in again. This runs on
				// its own thread so the sleep does not block onReceive.
				Thread restartThread = new Thread() {
					public void run() {
						context.stopService(new Intent(context, ChatService.class));
						ConnectionManager.getInstance().closeConnection();

						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						context.startService(new Intent(context, ChatService.class));
						UserActionImpl.getInstance().userLogin(ValueUtils.getInstance().getUsername(),
								ValueUtils.getInstance().getPassword());
					};
				};
				restartThread.start();
			}
		}
	}
}
