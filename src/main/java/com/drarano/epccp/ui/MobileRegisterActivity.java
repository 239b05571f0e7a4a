package com.drarano.epccp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.process.CheckVerificationCodeThread;
import com.drarano.epccp.process.TimeCount;
import com.drarano.epccp.process.VerificationCodeThread;
import com.drarano.epccp.util.Utils;

/**
 * 手机注册第一步：获取并校验短信验证码，通过后进入 AppRegisterActivity
 */
public class MobileRegisterActivity extends ParentFragmentActivity {
	/** 验证码倒计时 */
	private static final long CODE_WAIT_MILLIS = 60 * 1000L;

	private EditText et_phone, et_yzm;
	private Button btn_getValidCode, btn_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		dynamicSetHelp(getTitleText(), this);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		btn_getValidCode = (Button) findViewById(R.id.btn_getValidCode);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_getValidCode.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		String phone = getIntent().getStringExtra("phone_uname");
		String code = getIntent().getStringExtra(getCodeKey());
		// Prefill from the previous step; null extras give empty fields.
		et_phone.setText(phone == null ? "" : phone);
		et_yzm.setText(code == null ? "" : code);
	}

	/**
	 * Subclasses override these four hooks to reuse the screen. onCreate reads them, so they must
	 * not depend on fields set later.
	 */
	protected int getLayoutId() {
		return R.layout.basics_mobile_register;
	}

	protected String getTitleText() {
		return "手机注册";
	}

	/** 短信业务类型 */
	protected String getBztype() {
		return Constant.REGTYPE_MOBILE;
	}

	/** 上一步传回的验证码的 extra 名 */
	protected String getCodeKey() {
		return "valid_code";
	}

	@Override
	public void onClick(View v) {
		// The phone is checked before the switch, so both buttons need a valid number first.
		String phone = et_phone.getText().toString().trim();
		if (!Utils.isMobileNO(phone)) {
			showToast("请输入有效的手机号码！");
			et_phone.requestFocus();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_getValidCode:
			// Passes 60 000 ms in total with a 1 000 ms step, i.e. 60 ticks on the code button.
			TimeCount time = new TimeCount(CODE_WAIT_MILLIS, 1000, btn_getValidCode);
			// Network work runs on a plain thread, off the UI thread.
			new Thread(new VerificationCodeThread(time, this, phone, getBztype(), et_yzm)).start();
			break;
		case R.id.btn_next:
			String code = et_yzm.getText().toString().trim();
			if (Utils.isNull(code)) {
				showToast("请输入验证码！");
				et_yzm.requestFocus();
			} else {
				new Thread(new CheckVerificationCodeThread(this, phone, getBztype(), code, et_yzm)).start();
			}
			break;
		}
	}

}
