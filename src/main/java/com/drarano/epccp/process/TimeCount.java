/*
 * Turns a button into a countdown. On each tick the button is disabled and shows the whole seconds
 * left; 59500 ms remaining shows 59. When the countdown finishes, the button is re-enabled with
 * the retry label.
 */
package com.drarano.epccp.process;

import android.os.CountDownTimer;
import android.widget.Button;

/** 
 * 倒计时按钮
 */
public class TimeCount extends CountDownTimer {

	private Button btn_getValidCode;

	public TimeCount(long millisInFuture, long countDownInterval,
			Button btn_getValidCode) {
		super(millisInFuture, countDownInterval);

		this.btn_getValidCode = btn_getValidCode;
	}

	@Override
	public void onFinish() {
		btn_getValidCode
				.setText("重新获取");
		btn_getValidCode.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn_getValidCode.setClickable(false);
		btn_getValidCode.setText("获取"+"("+millisUntilFinished / 1000 + "秒)");
	}

}
