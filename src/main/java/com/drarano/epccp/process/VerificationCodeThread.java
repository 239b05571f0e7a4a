/*
 * Asks the server to send an SMS verification code for a phone number, off the calling thread, and
 * reports the outcome through mHandler. run() sends a Request301 carrying only mobile and bztype
 * inside a Protocol envelope and posts the returned string. On "success" the handler starts the
 * TimeCount countdown and shows a confirmation dialog that refocuses et_yzm. "fail" shows a retry
 * toast, and any other string is shown as dialog text.
 */
package com.drarano.epccp.process;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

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

// 短信验证码业务处理类
public class VerificationCodeThread implements Runnable {

	/**
	 * This is the only message code mHandler acts on; other what values are ignored.
	 */
	private static final int GET_VERIFICATION_RESULT = 0;
	private TimeCount time;
	private String phone_uname;
	private String bztype;
	private Activity activity;
	// 验证码输入框
	private EditText et_yzm;

	public VerificationCodeThread(TimeCount time, Activity activity,
			String phone_uname, String bztype, EditText et_yzm) {
		this.time = time;
		this.phone_uname = phone_uname;
		this.activity = activity;
		this.bztype = bztype;
		this.et_yzm = et_yzm;
	}

	/**
	 * The handler runs on the looper of the thread that built this object, so time, activity and
	 * et_yzm are touched only on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_VERIFICATION_RESULT:

				String result = (String) msg.obj;
				if ("success".equals(result)) {
					// The countdown starts only after the server reports success. After a failed
					// or rejected request the button is left as it was and can be pressed again.
					time.start();
					Utils.showCustomDialog(activity, "短信验证码已发送！",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									et_yzm.requestFocus();
								}
							});

				} else if ("fail".equals(result)) {
					ToastUtil.showTextToast(activity, "获取验证码失败，请重试！");
				} else {
					// 其他结果作为错误信息显示
					Utils.showCustomDialog(activity, result,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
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
			// Only mobile and bztype are set here. CheckVerificationCodeThread sends the same
			// request type with vcode added.
			request301.setBzType(bztype);

			String requestData = JSONUtils.toJSON(request301);
			Protocol protocol = new Protocol();
			protocol.setSerial(Utils.getSerialNum(ValueUtils.getInstance()
					.getUsername()));
			protocol.setIcode("301");
			protocol.setEcode(HandleStaticValue.COMPANY_CODE);
			protocol.setRcode("");
			protocol.setRmsg("");
			protocol.setData(requestData);
			String result = UserActionImpl.getInstance().getVerificationCode(
					protocol);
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
			Log.e("MobileRegisterActivity", "request 301 error:", e);
			// An exception not matched by the earlier catches is logged and becomes "fail", giving
			// the retry toast; the countdown is not started.
			mHandler.sendMessage(mHandler.obtainMessage(
					GET_VERIFICATION_RESULT, "fail"));
		}

	}
}
