package com.drarano.epccp.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * @Description ： 拨打电话：先确认，再打开拨号界面
 */
public class PhoneWidget {

	/**
	 * @param activity 当前界面
	 * @param number 电话号码
	 * @param title 提示窗标题
	 */
	public static void callPhone(final Activity activity, final String number, String title) {
		final PopupDialog dialog = new PopupDialog(activity);
		dialog.showDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				// ACTION_DIAL 不需要 CALL_PHONE 权限，用户在拨号界面按下拨出
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		// The texts are filled only when the title view exists.
		if (dialog.title != null) {
			dialog.title.setText(title);
			// The number is shown so the user confirms exactly what will be dialled.
			dialog.content.setText("确定拨打 " + number + " 吗？");
		}
	}
}
