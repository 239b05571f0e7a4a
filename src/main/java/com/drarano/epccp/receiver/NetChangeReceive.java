/*
 * Reacts to connectivity-change broadcasts while logged in by tearing down and rebuilding the chat
 * link. updateConfig restarts ChatService and the ConnectionManager connection on a worker thread,
 * then retries login up to five times. The worker reports back through mHandler, which either
 * dismisses the no-network dialog or offers a manual reconnect dialog that runs the same retry
 * loop. The static networkSwitched flag is shared by every receiver instance and suppresses the
 * Wi-Fi reconnect after a switch between network types.
 */
package com.drarano.epccp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.widget.NetExeceptionDialog;
import com.drarano.epccp.ui.widget.PopupDialog;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.util.ValueUtils;

import org.jivesoftware.smack.packet.Presence;

public class NetChangeReceive extends BroadcastReceiver {
	public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String TAG = "NetChangeReceive";

	/**
	 * Set when a disconnect event concerns a different network type than the one now active. While
	 * it is set, a Wi-Fi CONNECTED event does not reconnect; a mobile connect or a total loss of
	 * connectivity clears it.
	 */
	private static boolean networkSwitched = false;// 网络类型标示

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!ValueUtils.getInstance().isLogined()
				|| !intent.getAction().equals(netACTION)) {
			return;
		}
		// 是否没有网络连接
		boolean isBreak = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		if (!isBreak) {// 网络发生变化
			// networkInfo describes the network this event is about, while netInfo below is the
			// currently active one; with no active network, none of the branches run.
			NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = networkInfo.getState();
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (netInfo != null) {

				if (state == NetworkInfo.State.DISCONNECTED
						&& netInfo.getType() != networkInfo.getType()) {// 切换网络
					Log.i(TAG, "-----====切换网络>>>===========");
					networkSwitched = true;
				}
				// 处理3G接入的情况
				if (state == NetworkInfo.State.CONNECTED && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.i(TAG, "-----==== 已连接上移动网络>>>");
					// A mobile connection reconnects whatever the flag says, so a switch that
					// lands on mobile still rebuilds the link.
					networkSwitched = false;
					updateConfig(context);
				}
				// 处理wifi接入的情况
				if (state == NetworkInfo.State.CONNECTED && netInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& !networkSwitched) {
					Log.i(TAG, "-----==== 已连接上WIFI网络>>>");
					updateConfig(context);
				}
			}
		} else {
			networkSwitched = false;
			Log.w(TAG, "-----====没有网络>>>");
			// The dialog raised here is dismissed by mHandler message 0 once updateConfig has
			// logged back in.
			NetExeceptionDialog.msgdialog();
		}
	}

	/**
	 * 重连
	 */
	private void updateConfig(final Context context) {
		// Runs off onReceive's thread so the 2000 ms pauses do not hold it up.
		new Thread() {
			public void run() {
				try {
					context.stopService(new Intent(context, ChatService.class));
					ConnectionManager.getInstance().closeConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				context.startService(new Intent(context, ChatService.class));

				// Allows up to five login attempts. A success sends an available presence and
				// leaves count above zero, so message 0 follows; for example, three failures then
				// a success leave count at 2. Five failures bring count to zero and send message 1
				// instead.
				int count = 5;
				while (true) {
					if (count == 0) {
						break;
					}
					int result = UserActionImpl.getInstance().userLogin(
							ValueUtils.getInstance().getUsername(),
							ValueUtils.getInstance().getPassword());
					LogUtils.lizp("网络切换重新登录结果：" + result);
					if (result == UserActionImpl.LOGIN_SUCCESS) {
						Presence presence = new Presence(
								Presence.Type.available);
						ConnectionManager.getInstance().getConnection().sendPacket(presence);
						break;
					} else if (result == UserActionImpl.ALREADY_LOGIN) {
						// On ALREADY_LOGIN the service and connection are torn down and restarted
						// before the next attempt, and this still uses up one of the five tries.
						try {
							context.stopService(new Intent(context,
									ChatService.class));
							ConnectionManager.getInstance().closeConnection();

							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							context.startService(new Intent(context,
									ChatService.class));

						} catch (Exception e) {
							e.printStackTrace();
						}
						count--;
					} else {
						count--;
					}
					if (count == 0) {
						mHandler.sendEmptyMessage(1);
						break;
					}
				}

				if (count != 0) {
					mHandler.sendEmptyMessage(0);
				}
			};
		}.start();

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this receiver, so
	 * the worker thread's messages run the dialog code on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				NetExeceptionDialog.dismissDialog();
				break;
			case 1:
				// Without a MainFragmentActivity instance there is no window for the
				// manual-reconnect dialog, so a failed reconnect shows nothing.
				if (null == MainFragmentActivity.getsInstance()) {
					return;
				}

				// 重连失败，提示用户是否手动重连
				PopupDialog sendDialog = PopupDialog.getsInstance(MainFragmentActivity.getsInstance());
				sendDialog.showDialog(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// The confirm button reruns the five-try login loop on a new thread, using
						// the context from Utils instead of the broadcast's context. Unlike
						// updateConfig, it posts no result message when it finishes.
						new Thread(){
							public void run() {								
								int count = 5;
								while(true){
									if (count == 0) {
										break;
									}
									int result = UserActionImpl.getInstance().userLogin(
											ValueUtils.getInstance().getUsername(),
											ValueUtils.getInstance().getPassword());
									LogUtils.saveLog("手动登录结果："+result, true);
									Log.i(TAG, "手动登录结果："+result);
									if(UserActionImpl.LOGIN_SUCCESS == result){
										Presence presence = new Presence(
												Presence.Type.available);
										ConnectionManager.getInstance().getConnection().sendPacket(presence);
										break;
									}else if (result == UserActionImpl.ALREADY_LOGIN) {
										try {
											Utils.getInstance().getContext().stopService(new Intent(Utils.getInstance().getContext(),
													ChatService.class));
											ConnectionManager.getInstance().closeConnection();
											try {
												sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											Utils.getInstance().getContext().startService(new Intent(Utils.getInstance().getContext(),
													ChatService.class));

										} catch (Exception e) {
											e.printStackTrace();
										}
										count--;
									} else {
										count--;
									}
									if (count == 0) {
										break;
									}
								}
							};
						}.start();
						// The dialog closes as soon as the retry thread starts, not when the
						// retries finish.
						sendDialog.dismissDialog();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendDialog.dismissDialog();
					}
				});
				sendDialog.title.setText("连接失败");
				sendDialog.content.setText("是否手动重新连接服务器？");

				break;
			default:
				break;
			}
		}

	};

}
