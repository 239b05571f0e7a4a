/*
 * Last registration step. It takes the phone number and verification code handed over by the
 * previous screen, collects a nickname and password, and checks them locally. onClick validates
 * the form, copies the fields and hands REGISTER_THREAD to UICore.eventTask, which runs execute.
 * execute sends the server's result code to mHandler, and registerFeedback turns it into a toast,
 * a dialog or a move to another screen.
 */
package com.drarano.epccp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.handler.UICore;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.bean.RegisterUserInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description : app register
 * 
 */
public class AppRegisterActivity extends ParentFragmentActivity {

	private static final String TAG = "AppRegisterActivity";

	/**
	 * Both constants are 0, but one is a Handler message code and the other a command id for
	 * execute, so they never meet.
	 */
	private static final int APPREGISTER_RESULT = 0;
	private static final int REGISTER_THREAD = 0;
	private String nickname;
	private String pwd;
	private String phone_uname;
	private String valid_code;
	private EditText et_nickname, et_pwd, et_confirmpwd;
	private Button btn_register;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basics_app_register);
		dynamicSetHelp("注册", this);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirmpwd = (EditText) findViewById(R.id.et_confirmpwd);
		btn_register = (Button) findViewById(R.id.btn_register);

		btn_register.setOnClickListener(this);

		Intent intent = getIntent();
		// phone_uname is later sent as both username and mobile, and valid_code as vcode; a
		// missing extra leaves these null.
		phone_uname = intent.getStringExtra("phone_uname");
		valid_code = intent.getStringExtra("valid_code");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			if (checkForm()) {
				// Values are taken untrimmed, while checkForm judged the trimmed text.
				nickname = et_nickname.getText().toString();
				pwd = et_pwd.getText().toString();
				UICore.eventTask(this, this, REGISTER_THREAD, "注册中…", null);
			}
			break;
		}
	}

	@Override
	public void execute(int commandId, Object obj) {
		switch (commandId) {
		case REGISTER_THREAD:
			try {
				String ecode = HandleStaticValue.COMPANY_CODE;
				String rtype = "2";
				RegisterUserInfo registerInfo = new RegisterUserInfo();
				registerInfo.setNickname(nickname);
				registerInfo.setUsername(phone_uname);
				registerInfo.setPassword(pwd);
				registerInfo.setEcode(ecode);
				registerInfo.setMobile(phone_uname);
				registerInfo.setRtype(rtype);
				registerInfo.setVcode(valid_code);
				int result = UserActionImpl.getInstance().userRegister(
						registerInfo);
				mHandler.sendMessage(mHandler.obtainMessage(APPREGISTER_RESULT,
						result));
			} catch (Exception e) {
				// Any exception is reported as result 0, which registerFeedback shows as a generic
				// failure.
				mHandler.sendMessage(mHandler.obtainMessage(APPREGISTER_RESULT,
						0));
				Log.e(TAG, "request register error:", e);
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPREGISTER_RESULT:
				Integer result = (Integer) msg.obj;

				registerFeedback(result);
				break;
			default:
				break;
			}
		};
	};

	// 表单验证
	private boolean checkForm() {
		// Checks run in order; the first one that fails shows a toast, usually focuses its field,
		// and leaves the result false.
		boolean isValid = false;

		String et_nicknameStr = et_nickname.getText().toString().trim();
		String et_pwdStr = et_pwd.getText().toString().trim();
		String et_confirmpwdStr = et_confirmpwd.getText().toString().trim();

		// 昵称只允许汉字、字母和数字
		String regEx = "^([\u4e00-\u9fa5]*[a-zA-Z0-9]*|[a-zA-Z0-9]*[\u4e00-\u9fa5]*[a-zA-Z0-9]*|[\u4e00-\u9fa5]*[a-zA-Z0-9]*[\u4e00-\u9fa5]*)$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(et_nicknameStr);

		if (Utils.isNull(et_nicknameStr)) {
			showToast("昵称不能为空！");
			et_nickname.requestFocus();
		} else if (et_nicknameStr.length() > 6) {
			showToast("昵称只能是6位以内字符组成！");
			et_nickname.requestFocus();
		} else if (!m.find()) {
			showToast("昵称不允许输入特殊符号！");
			et_nickname.requestFocus();
		} else if (Utils.isNull(et_pwdStr)) {
			showToast("请输入密码！");
			et_pwd.requestFocus();
		} else if (et_pwdStr.length() < 6 || et_pwdStr.length() > 16) {
			showToast("密码只能是6-16位字符组成！");
			et_pwd.requestFocus();
		} else if (Utils.isNull(et_confirmpwdStr)) {
			showToast("请确认密码！");
			et_confirmpwd.requestFocus();
		} else if (!et_pwdStr.equals(et_confirmpwdStr)) {
			showToast("输入密码前后不一致！");
			et_confirmpwd.requestFocus();
		} else if (!Utils.isNetworkConnected(getApplicationContext())) {
			showToast("网络异常,请检查您的网络连接!");
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 1 opens LoginActivity with the phone number as initPage and closes this screen. 0 shows a
	 * failure toast. 409 offers to go to login, and 405 sends the phone number and code back to
	 * MobileRegisterActivity. Any other code does nothing.
	 */
	private void registerFeedback(Integer result) {
		switch (result) {
		case 1:
			Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.putExtra("initPage", phone_uname);
			startActivity(intent);
			finish();

			break;
		case 0:
			Toast.makeText(getApplicationContext(), "注册失败，请重试！",
					Toast.LENGTH_SHORT).show();
			break;
		case 409:
			Utils.showCustomDialog(AppRegisterActivity.this, "用户名已存在，请登录！",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							startActivity(new Intent(getApplicationContext(),
									LoginActivity.class));
							finish();
						}
					});
			break;
		case 405:
			Utils.showCustomDialog(AppRegisterActivity.this, "验证码有误或过期，请重试！",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(getApplicationContext(),
									MobileRegisterActivity.class);
							intent.putExtra("phone_uname", phone_uname);
							intent.putExtra("valid_code", valid_code);
							startActivity(intent);
							finish();
						}
					});
			break;
		default:
			break;
		}

	}
}
