/*
 * Checks an entered SMS verification code against the server off the calling thread, then routes
 * the user by the reply. run() builds a Request301 with mobile, bztype and vcode, serializes it
 * into a Protocol envelope, calls getVerificationCode and posts the returned string to mHandler.
 * The handler runs on the looper of the thread that constructed this object, so that thread needs
 * a Looper, and run() is meant to run elsewhere. The handler opens the next screen on "success",
 * shows a toast on "fail", and shows any other string as dialog text.
 */
package com.drarano.epccp.process;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.drarano.epccp.ui.AppRegisterActivity;
import com.drarano.epccp.ui.ResetPwdActivity;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request301;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.ValueUtils;

import java.lang.reflect.InvocationTargetException;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;

// 校验短信验证码
public class CheckVerificationCodeThread implements Runnable {

	/**
	 * This is the only message code mHandler acts on; any other what value falls through to the
	 * empty default.
	 */
	private static final int GET_VERIFICATION_RESULT = 10;
	private String phone_uname;
	private String vcode;
	private String bztype;
	private Activity activity;
	// 验证码输入框
	private EditText et_yzm;

	public CheckVerificationCodeThread(Activity activity, String phone_uname,
			String bztype, String vcode, EditText et_yzm) {
		this.activity = activity;
		this.phone_uname = phone_uname;
		this.bztype = bztype;
		this.vcode = vcode;
		this.et_yzm = et_yzm;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case GET_VERIFICATION_RESULT:
				String result = (String) msg.obj;
				if ("success".equals(result)) {
					Intent intent = null;
					// The next screen depends on the caller's simple class name.
					// ForgetPwdActivity, in any letter case, goes to ResetPwdActivity with the
					// code under "vcode". Every other caller goes to AppRegisterActivity with the
					// code under "valid_code".
					if (!(activity.getClass().getSimpleName()
							.equalsIgnoreCase("ForgetPwdActivity"))) {
						intent = new Intent(activity.getApplicationContext(),
								AppRegisterActivity.class);
						intent.putExtra("phone_uname", phone_uname);
						intent.putExtra("valid_code", vcode);
					} else {
						intent = new Intent(activity.getApplicationContext(),
								ResetPwdActivity.class);
						intent.putExtra("phone_uname", phone_uname);
						intent.putExtra("vcode", vcode);
					}
					activity.startActivity(intent);

				} else if ("fail".equals(result)) {
					ToastUtil.showTextToast(activity, "验证码验证失败，请重试！");
				} else {
					// 其他结果作为错误信息显示
					Utils.showCustomDialog(activity, result,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Putting focus back on et_yzm lets the user correct the code
									// right after reading the server message.
									et_yzm.requestFocus();
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void run() {

		try {
			Request301 request301 = new Request301();
			request301.setMobile(phone_uname);
			request301.setBzType(bztype);
			request301.setVcode(vcode);

			String requestData = JSONUtils.toJSON(request301);
			// The envelope carries icode 301, the company code and a serial built from the current
			// username, with the JSON of request301 as its data.
			Protocol protocol = new Protocol();
			protocol.setSerial(Utils.getSerialNum(ValueUtils.getInstance()
					.getUsername()));
			protocol.setIcode("301");
			protocol.setEcode(HandleStaticValue.COMPANY_CODE);
			// Result code and message stay empty on outgoing requests.
			protocol.setRcode("");
			protocol.setRmsg("");
			protocol.setData(requestData);
			String result = UserActionImpl.getInstance().getVerificationCode(
					protocol);
			// The reply string is handed to the handler unchanged, so the exact words "success"
			// and "fail" decide the branch taken there.
			mHandler.sendMessage(mHandler.obtainMessage(
					GET_VERIFICATION_RESULT, result));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// An exception not matched by the earlier catches is logged and reported as "fail",
			// which gives the user the retry toast.
			Log.e("MobileRegisterActivity", "request 301 error:", e);
			mHandler.sendMessage(mHandler.obtainMessage(
					GET_VERIFICATION_RESULT, "fail"));
		}

	}

}
