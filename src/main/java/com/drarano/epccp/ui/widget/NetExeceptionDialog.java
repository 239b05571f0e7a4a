package com.drarano.epccp.ui.widget;

import android.app.Activity;
import android.view.View;

import com.drarano.epccp.ui.MainFragmentActivity;

/**
 * @Description ： 网络断开提示窗，显示在主界面上；网络恢复、重新登录成功后关闭
 */
public class NetExeceptionDialog {

	private static PopupDialog netDialog;

	/**
	 * 弹出网络不可用提示(已显示则不重复弹出)
	 */
	public static void msgdialog() {
		// 直接读主界面实例，不用 getsInstance()：主界面不存在时它会新建一个无窗口的实例
		Activity activity = MainFragmentActivity.mMainContext;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (netDialog != null && netDialog.popDialog != null && netDialog.popDialog.isShowing()) {
			return;
		}
		// 不用 PopupDialog.getsInstance()，以免关掉别处正在显示的提示窗
		netDialog = new PopupDialog(activity);
		netDialog.showDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		}, null);
		// The texts are set only when showDialog has created the title view.
		if (netDialog.title != null) {
			netDialog.title.setText("网络异常");
			netDialog.content.setText("网络连接不可用，请检查网络设置");
			netDialog.removeBtn_No();
		}
	}

	/**
	 * 关闭网络不可用提示
	 */
	public static void dismissDialog() {
		if (netDialog != null) {
			netDialog.dismissDialog();
			// Cleared, so the next msgdialog builds a fresh dialog.
			netDialog = null;
		}
	}
}
