/*
 * Resets a user's password as the last step of a recovery flow. The username and verification code
 * arrive as intent extras, the user types the new password twice, and checkForm screens the input
 * before RESETPWD_THREAD is handed to UICore.eventTask together with this activity. execute, given
 * that id, builds a code-302 request from the newPwd field written in onClick, sends it through
 * UserActionImpl and posts the boolean outcome to mHandler. The handler goes to LoginActivity on
 * success or back to ForgetPwdActivity on failure.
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

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.handler.UICore;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request302;
import com.drarano.epccphandle.util.JSONUtils;

import org.jivesoftware.smack.XMPPException;

/**
 * 重置密码
 */
public class ResetPwdActivity extends ParentFragmentActivity 
{
	private static final String  TAG = "ResetPwdActivity";

	/**
	 * What code of the message execute posts to mHandler; its obj is the Boolean returned by
	 * verificationPassword, or false when the request threw.
	 */
	private static final int RESET_PWD_RESULT = 0;
	/**
	 * Command id passed to UICore.eventTask and matched in execute to run the reset request.
	 */
	private static final int RESETPWD_THREAD = 1;// 重置密码
	
	private EditText et_newPwd,et_reset_confirmPwd;
	private Button btn_finish;

	private String uname; // 用户名
	private String vcode;// 验证码
	
	private String newPwd;// 新密码
	private String confirmPwd;// 确定密码
	
	/**
	 * Created without a Looper, so it binds to the thread constructing the activity, the main
	 * thread; execute reports through it instead of touching the UI directly.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case RESET_PWD_RESULT:
					// Unboxes the Boolean packed by obtainMessage in execute; every path in
					// execute sends a non-null value, so this cast does not meet null.
					boolean result = (Boolean) msg.obj;
					if (result) 
					{
						showToast("重置密码成功！");
						Intent intent = new Intent( getApplicationContext(), LoginActivity.class); 
						// The username is handed to the login screen under the initPage key.
						intent.putExtra("initPage", uname);
						startActivity(intent);
						finish();
					} 
					else 
					{// 失败  success:false
						Utils.showCustomDialog(ResetPwdActivity.this,"验证码有误或过期，请重试！", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.cancel();
								
								// Sends back the same phone_uname and vcode extras this screen was
								// started with, then closes this screen.
								Intent intent = new Intent( getApplicationContext(), ForgetPwdActivity.class); 
								intent.putExtra("phone_uname", uname);
								intent.putExtra("vcode", vcode);
								startActivity(intent);
								finish();
							}
						});
					}
					break;
				}
			};
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.basics_resetpwd);
		
		dynamicSetHelp("重置密码", this);
		
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_reset_confirmPwd = (EditText) findViewById(R.id.et_reset_confirmPwd);
		
		btn_finish = (Button) findViewById(R.id.btn_finish);
		
		btn_finish.setOnClickListener(this);
		
		// Read once here and used later by execute and the handler; getStringExtra yields null for
		// a missing extra.
		Intent intent = getIntent();
		uname = intent.getStringExtra("phone_uname");
		vcode = intent.getStringExtra("vcode");
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_finish://完成
			{
				// Kept in fields rather than locals because execute reads newPwd later, when the
				// request is built.
				newPwd = et_newPwd.getText().toString().trim();
				confirmPwd = et_reset_confirmPwd.getText().toString().trim();
				
				if (checkForm(newPwd, confirmPwd))
				{
					UICore.eventTask(ResetPwdActivity.this, ResetPwdActivity.this, RESETPWD_THREAD,"重置中…", null);
				}
				
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void execute(int commandId, Object obj) 
	{
		switch (commandId) 
		{
			case RESETPWD_THREAD:
				try 
				{
					/***************** 请求服务器 **********************/
					Request302 request = new Request302();// 协议对象
					request.setPassword(newPwd);// 密码
					request.setUsername(uname);// 用户名
					// The same uname fills both the username and the mobile field of the request.
					request.setMobile(uname);
					request.setVcode(vcode);// 验证码
					String datagram = JSONUtils.toJSON(request);
					
					/***************** 应答服务器 **********************/
					Protocol protocol = new Protocol();
					protocol.setSerial(Utils.getInstance().getSerialNum(uname));//流水号
					// Interface code 302 matches the Request302 body; ecode takes the current
					// HandleStaticValue.COMPANY_CODE, which SetCompanycodeActivity can change at
					// runtime.
					protocol.setIcode("302");
					protocol.setEcode(HandleStaticValue.COMPANY_CODE);
					protocol.setRcode("");
					protocol.setRmsg("");
					protocol.setData(datagram);

					boolean result = UserActionImpl.getInstance().verificationPassword(protocol);
					mHandler.sendMessage(mHandler.obtainMessage(RESET_PWD_RESULT, result));
				} 
				catch (XMPPException ex) 
				{
					// An XMPPException and any other exception both end as false, so the user sees
					// the same expired-code dialog whatever the cause.
					mHandler.sendMessage(mHandler.obtainMessage(RESET_PWD_RESULT, false));
					ex.printStackTrace();
				}
				catch (Exception ex) 
				{
					Log.e(TAG, "request 302 error:",ex);
					mHandler.sendMessage(mHandler.obtainMessage(RESET_PWD_RESULT, false));
				}
				break;
		}
	}
	
	/** 密码校验
	 * @param newPwd
	 * @param confirmPwd
	 * @return
	 */
	private boolean checkForm(String newPwd,String confirmPwd) 
	{
		// Checks run in order and only the first failing one shows its toast; lengths are measured
		// after trimming, so "12345" (5) and a 17-character entry are rejected while "123456"
		// passes, and the network check runs only after all input checks pass.
		boolean check = false;

		if (Utils.isNull(newPwd)) 
		{
			showToast("请输入密码！");
			et_newPwd.requestFocus();
		}
		else if (newPwd.length() < 6 || newPwd.length() > 16) // 限制登录密码长度
		{
			showToast("密码只能是6-16位字符组成！");
			et_newPwd.requestFocus();
		}
		else if (Utils.isNull(confirmPwd)) 
		{
			showToast("请确认密码！");
			et_reset_confirmPwd.requestFocus();
		} 
		else if (!newPwd.equals(confirmPwd)) 
		{
			showToast("输入密码前后不一致！");
			et_reset_confirmPwd.requestFocus();
		} 
		else if (!Utils.isNetworkConnected(getApplicationContext())) 
		{
			showToast("网络异常,请检查您的网络连接!");
			// 网络不完好
		} 
		else 
		{
			check = true;
		}
		return check;
	}
}
