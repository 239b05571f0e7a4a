package com.drarano.epccp.ui;

import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;

/**
 * 找回密码第一步：获取并校验短信验证码，通过后进入 ResetPwdActivity
 * (CheckVerificationCodeThread 按这个类名跳转)
 */
public class ForgetPwdActivity extends MobileRegisterActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.basics_forgetpwd;
	}

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	protected String getBztype() {
		// The flow is reused as is; only the layout, title, SMS business type and code extra name
		// change.
		return Constant.FIND_PWD;
	}

	@Override
	protected String getCodeKey() {
		// This differs from the registration key "valid_code" and must match the extra name the
		// previous step puts in the intent.
		return "vcode";
	}

}
