/*
 * Base activity giving subclasses an empty click handler, an empty execute hook, one progress
 * dialog at a time, a title bar helper and toasts; the dialog is dismissed again in onDestroy.
 */
package com.drarano.epccp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.drarano.epccp.event.BasicUIEvent;
import com.drarano.epccp.util.ToastUtil;

/**
 * 界面基类：点击事件、后台任务(execute)、加载对话框、标题栏与提示
 */
public class ParentFragmentActivity extends FragmentActivity implements View.OnClickListener, BasicUIEvent {

	private ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
	}

	/**
	 * 后台任务，由 UICore.eventTask 在工作线程调用
	 */
	@Override
	public void execute(int commandId, Object param) {
	}

	/**
	 * 显示加载对话框
	 */
	public void loading(String tips) {
		// Replaces rather than stacks: an earlier dialog is dismissed first.
		destroyDialog();
		progressDialog = ProgressDialog.show(this, null, tips, true, false);
	}

	public void destroyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 设置标题栏(app_title)的标题，返回键关闭本界面
	 */
	public void dynamicSetHelp(String title) {
		dynamicSetHelp(title, this);
	}

	/**
	 * 设置标题栏(app_title)的标题，返回键关闭 activity
	 */
	public void dynamicSetHelp(String title, final Activity activity) {
		((TextView) findViewById(R.id.header_text)).setText(title);
		// The layout must contain header_text and btn_back; passing another activity makes the
		// back button close that one instead of this.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void showToast(String msg) {
		ToastUtil.showTextToast(this, msg);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so no dialog outlives its window.
		destroyDialog();
		super.onDestroy();
	}

}
