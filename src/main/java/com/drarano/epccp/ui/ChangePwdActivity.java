/*
 * Lets a logged-in user change the password. checkForm compares the old password with the one
 * saved under SHAREDPREFERENCES_KEY_NEW_PASSWORD, then checks lengths, the confirmation and the
 * network. execute, run by UICore.eventTask for CHANGEPWD_THREAD, calls changePassword and posts
 * true or false to mHandler. On success the handler saves the new password, clears the saved login
 * password and logs out completely on the way back to LoginActivity.
 */
package com.drarano.epccp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.handler.UICore;
import com.drarano.epccp.service.HeartbeatManager;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.util.ValueUtils;

import org.jivesoftware.smack.XMPPException;

/**
 * description : change password
 *
 */
public class ChangePwdActivity extends ParentFragmentActivity {

	private static final String TAG = "ChangePwdActivity";
	private static final int CHANGE_PWD_RESULT = 0;
	private static final int CHANGEPWD_THREAD = 1;// 更改密码
	private EditText et_newPwd, et_oldPwd, et_setting_confirmPwd;
	private Button btn_finish;
	private String newPwd, oldPwd, confirmPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_changepwd);
		dynamicSetHelp("更改密码", this);

		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
		et_setting_confirmPwd = (EditText) findViewById(R.id.et_setting_confirmPwd);
		btn_finish = (Button) findViewById(R.id.btn_finish);

		btn_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Kept in fields because execute and the handler later read newPwd from here, not from
			// the views.
			oldPwd = et_oldPwd.getText().toString();
			newPwd = et_newPwd.getText().toString();
			confirmPwd = et_setting_confirmPwd.getText().toString();

			if (checkForm(oldPwd, newPwd, confirmPwd)) {
				UICore.eventTask(ChangePwdActivity.this, ChangePwdActivity.this,
						CHANGEPWD_THREAD, "更改中…", null);
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PWD_RESULT:
				if ((Boolean) msg.obj) {
					// Saving the new password under this key makes it the value the next checkForm
					// on this screen expects as the old password.
					SharedPreferencesUtil.getInstance(getApplicationContext())
							.setSharedString(
									"SHAREDPREFERENCES_KEY_NEW_PASSWORD",
									newPwd);
					showToast("更改成功,请用新密码登录！");
					SharedPreferencesUtil
							.getInstance(getApplicationContext())
							.setSharedString(
									"SHAREDPREFERENCES_KEY_LOGIN_PASSWORD",
									"");
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
					ValueUtils.getInstance().setUsername("");
					ValueUtils.getInstance().setPassword("");
					ValueUtils.getInstance().setLogined(false);
					// shutdown runs before the service is stopped; the service's own onDestroy
					// calls shutdown again, which then finds no thread and only logs.
					HeartbeatManager.getInstance().shutdown();
					stopService(new Intent(getApplicationContext(),
							HeartbeatService.class));
					EPCCPApplication.getsInstance().finishAll();
					ConnectionManager.getInstance().closeConnection();
					
				} else {
					showToast("更改密码失败！");
				}
				break;
			}
		}
	};

	@Override
	public void execute(int commandId, Object obj) {
		switch (commandId) {
		case CHANGEPWD_THREAD:
			try {
				UserActionImpl.getInstance()
						.changePassword(newPwd);
				mHandler.sendMessage(mHandler.obtainMessage(CHANGE_PWD_RESULT, true));
			} catch (XMPPException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(CHANGE_PWD_RESULT, false));
			} catch (Exception e) {
				Log.e(TAG, "request change password error:", e);
				mHandler.sendMessage(mHandler.obtainMessage(CHANGE_PWD_RESULT, false));
			}
			break;
		}
	}

	private boolean checkForm(String oldPwd,
			String newPwd, String confirmPwd) {
		boolean isValid = false;

		// The old password must equal this saved value exactly; this screen writes it after each
		// successful change.
		String right_oldPwd = SharedPreferencesUtil.getInstance(
				getApplicationContext()).getSharedString(
				"SHAREDPREFERENCES_KEY_NEW_PASSWORD");
		if (Utils.isNull(oldPwd)) {
			showToast("请输入旧密码！");
			et_oldPwd.requestFocus();
		} else if (!(oldPwd.length() >= 6 && oldPwd.length() <= 16)) {
			showToast("旧密码只能是6-16位字符组成！");
			et_oldPwd.requestFocus();
		} else if (!right_oldPwd.equals(oldPwd)) {
			showToast("旧密码不正确,请重新输入！");
			et_oldPwd.requestFocus();
		} else if (Utils.isNull(newPwd)) {
			showToast("请输入新密码！");
			et_newPwd.requestFocus();
		} else if (!(newPwd.length() >= 6 && newPwd.length() <= 16)) {
			showToast("新密码只能是6-16位字符组成！");
			et_newPwd.requestFocus();
		} else if (Utils.isNull(confirmPwd)) {
			showToast("请确认密码！");
			et_setting_confirmPwd.requestFocus();
		} else if (!confirmPwd.equals(newPwd)) {
			showToast("输入密码前后不一致！");
			et_setting_confirmPwd.requestFocus();
		} else if (!Utils.isNetworkConnected(getApplicationContext())) {
			showToast("网络异常,请检查您的网络连接!");
		} else {
			isValid = true;
		}

		return isValid;
	}

}
