/*
 * Shows a login screen for a mobile number and password, checks the input, starts ChatService and
 * hands the login to UICore.eventTask with command LOGIN_THREAD, which execute handles. The result
 * code from UserActionImpl.userLogin is posted to mHandler. On success it sends an available
 * presence and starts GetPersonalInfoThread, which fills profile fields and posts
 * LOGIN_SUCCESS_FEEDBACK. Only that final message stores the credentials in ValueUtils and
 * preferences, starts HeartbeatService and opens the main screen. The uname and pwd fields are the
 * state all these later steps read.
 */
package com.drarano.epccp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.handler.UICore;
import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.response.Response1130;
import com.drarano.epccphandle.util.ValueUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class LoginActivity extends ParentFragmentActivity {
	/**
	 * Local message code posted by GetPersonalInfoThread; it shares mHandler's switch with
	 * UserActionImpl's result codes, so its value must differ from all of them.
	 */
	private static final int LOGIN_SUCCESS_FEEDBACK = 11;
	private Button btn_login;
	private Button btn_back;
	private EditText et_uname, et_pwd;// 用户名输入框、密码输入框
	private TextView tv_register, tv_forgetPwd, tv_SetCompanCode;
	/**
	 * Set on every click in onClick and read later by execute, mHandler and GetPersonalInfoThread,
	 * so they hold the text present when login was pressed.
	 */
	private String uname, pwd;
	/**
	 * Command id passed to UICore.eventTask and matched in execute.
	 */
	private final static int LOGIN_THREAD = 0;
	private SharedPreferencesUtil sharePre = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basics_login);
		dynamicSetHelp("登录");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_uname = (EditText) findViewById(R.id.et_uname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPwd);
		tv_SetCompanCode = (TextView) findViewById(R.id.tv_SetCompanCode);

		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forgetPwd.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_SetCompanCode.setOnClickListener(this);
		sharePre = SharedPreferencesUtil.getInstance(getApplicationContext());
		// Any change to the user name field clears the password field, including the setText calls
		// in onResume.
		et_uname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				et_pwd.setText("");
			}
		});
	}

	// 当前跳转页面用户名、密码处理
	@Override
	public void onResume() {
		super.onResume();
		// When an initPage extra is present it becomes the user name with an empty password;
		// otherwise the stored user name and password are restored.
		String initPage = this.getIntent().getStringExtra("initPage");
		if (Utils.isNotNull(initPage)) {
			et_uname.setText(initPage);
			et_pwd.setText("");
		} else {
			et_uname.setText(sharePre
					.getSharedString("SHAREDPREFERENCES_KEY_LOGIN_USERNAME"));
			// This has to come after the user name is set, because the text watcher clears the
			// password on every user name change.
			et_pwd.setText(sharePre
					.getSharedString("SHAREDPREFERENCES_KEY_LOGIN_PASSWORD"));
		}
	}

	// 事件处理
	@Override
	public void onClick(View v) {
		// Both fields are read before the switch so register and forgot-password can pass the
		// current user name on as phone_uname.
		uname = et_uname.getText().toString();
		pwd = et_pwd.getText().toString();
		switch (v.getId()) {
		case R.id.btn_back:
			// Sets the saved default tab back to 0 before returning to the main screen.
			SharedPreferencesUtil.getInstance(getApplicationContext())
					.setSharedInt("DEFAULT_CURRENT_TAB", 0);
			startActivity(new Intent(getApplicationContext(),
					MainFragmentActivity.class));
			LoginActivity.this.finish();
			break;
		case R.id.tv_SetCompanCode:
			startActivity(new Intent(getApplicationContext(),
					SetCompanycodeActivity.class));
			break;
		case R.id.btn_login:
			if (checkForm(uname, pwd)) {
				if (!Utils.isNetworkConnected(getApplicationContext())) {
					ToastUtil.showTextToast(getApplicationContext(), "网络异常,请检查您的网络连接!");
				} else {
					// ChatService is started before the login attempt; each failure branch in
					// mHandler stops it again.
					startService(new Intent(getApplicationContext(),
							ChatService.class));
					UICore.eventTask(LoginActivity.this, LoginActivity.this,
							LOGIN_THREAD, "加载中…", null);
				}
			}
			break;
		case R.id.tv_register:
			Intent intent = new Intent(getApplicationContext(),
					MobileRegisterActivity.class);
			intent.putExtra("phone_uname", uname);
			startActivity(intent);
			break;
		case R.id.tv_forgetPwd:
			Intent intentForget = new Intent(getApplicationContext(),
					ForgetPwdActivity.class);
			intentForget.putExtra("phone_uname", uname);
			startActivity(intentForget);
			break;
		}
	}

	// 收到的消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Success and already-logged-in are handled alike: an available presence is sent on
			// the shared connection before the profile fetch.
			case UserActionImpl.LOGIN_SUCCESS:
			case UserActionImpl.ALREADY_LOGIN:// 登录成功
				Presence presence = new Presence(Presence.Type.available);
				ConnectionManager.getInstance().getConnection()
						.sendPacket(presence);
				// 登录成功后，获取用户信息
				new Thread(new GetPersonalInfoThread()).start();
				break;
			case UserActionImpl.LOGIN_FAILED:
				stopService(new Intent(getApplicationContext(),
						ChatService.class));
				ToastUtil.showTextToast(getApplicationContext(), "登录失败，请重试！");
				break;
			case UserActionImpl.NOT_CONNECTED_TO_SERVER:
				stopService(new Intent(getApplicationContext(),
						ChatService.class));
				ToastUtil.showTextToast(getApplicationContext(), "不能连接登录器，请检查网络！");
				break;
			case UserActionImpl.LOGIN_FAILED_PWDNOTMATCH:
				stopService(new Intent(getApplicationContext(),
						ChatService.class));
				ToastUtil.showTextToast(getApplicationContext(), "用户名、密码或企业编码错误！");
				break;
				
			// Reached only when the profile fetch ends without XMPPException; a null response
			// still gets here, with the profile fields left unchanged.
			case LOGIN_SUCCESS_FEEDBACK:
				// 全局变量赋值
				ValueUtils.getInstance().setUsername(uname);
				ValueUtils.getInstance().setPassword(pwd);
				ValueUtils.getInstance().setLogined(true);
				// 记录密码进入
				sharePre.setSharedString(
						"SHAREDPREFERENCES_KEY_LOGIN_USERNAME",
						uname);
				sharePre.setSharedString(
						"SHAREDPREFERENCES_KEY_LOGIN_PASSWORD",
						pwd);
				// The same pwd is stored under both the login password key and the new password
				// key.
				sharePre.setSharedString(
						"SHAREDPREFERENCES_KEY_NEW_PASSWORD",
						pwd);
				// 登录成功,启动心跳服务
				Intent service = new Intent(getApplicationContext(),
						HeartbeatService.class);
				service.putExtra("username", uname);
				service.putExtra("password", pwd);
				startService(service);
				// 跳转至应用主页
				startActivity(new Intent(getApplicationContext(),
						MainFragmentActivity.class));
				finish();
				break;
			}

		}
	};

	// 任务处理
	@Override
	public void execute(int commandId, final Object obj) {
		switch (commandId) {
		case LOGIN_THREAD:
			int result = UserActionImpl.getInstance().userLogin(uname, pwd);
			// The int login result becomes msg.what, so it lands in the matching case of
			// handleMessage.
			mHandler.sendEmptyMessageDelayed(result, 0);
			break;
		}
	}

	// 检查登录信息
	private boolean checkForm(String uname, String pwd) {
		// Checks run in order (empty name, invalid mobile number, empty password); the first
		// failure shows a toast, focuses that field and returns false.
		if (Utils.isNull(uname)) {
			ToastUtil.showTextToast(getApplicationContext(), "请输入手机号码！");
			et_uname.requestFocus();
			return false;
		} else if (!Utils.isMobileNO(uname)) {
			ToastUtil.showTextToast(getApplicationContext(), "请输入有效的手机号码！");
			et_uname.requestFocus();
			return false;
		} else if (Utils.isNull(pwd)) {
			ToastUtil.showTextToast(getApplicationContext(), "请输入密码！");
			et_pwd.requestFocus();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Builds an icode 113 request with the company code and empty rcode, rmsg and data, and copies
	 * the returned profile into ValueUtils.
	 */
	class GetPersonalInfoThread implements Runnable {
		public void run() {
			Response1130 response = null;
			try {
				Protocol protocol = new Protocol();
				// The request serial is derived from the user name captured at login.
				String serial = Utils.getSerialNum(uname);
				protocol.setSerial(serial);
				protocol
						.setIcode("113");
				protocol.setEcode(HandleStaticValue.COMPANY_CODE);
				protocol.setRcode("");
				protocol.setRmsg("");
				protocol.setData("");
				response = UserActionImpl.getInstance().obtainPersonalInfo(
						protocol);
				if (response != null) {
					ValueUtils.getInstance().setNkname(response.getNickname());
					ValueUtils.getInstance().setAvatar(response.getAvatar());
					ValueUtils.getInstance().setSexInt(response.getSex());
					ValueUtils.getInstance().setQq(response.getQq());
					ValueUtils.getInstance().setEmail(response.getEmail());
				}
				mHandler.sendMessage(mHandler.obtainMessage(
						LOGIN_SUCCESS_FEEDBACK, null));
			} catch (XMPPException e) {
				// On XMPPException only the nickname is cleared and no LOGIN_SUCCESS_FEEDBACK is
				// posted, so credentials are not saved and the main screen is not opened.
				ValueUtils.getInstance().setNkname("");
				e.printStackTrace();
			}
		}
	}
}
