/*
 * Walks the registration and password-reset screens against the test server. Both flows fetch the
 * SMS code the server issued for the phone, type it and move on to the next screen, all in one
 * shared helper. Registration then sets a nickname and password and returns to login with the
 * phone filled in, while reset returns to login with the phone in the initPage extra. A final
 * login proves the new password in each flow, and a third test checks the dialogs for a wrong code
 * and an already registered phone.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering, and the forgotten password, through their screens and the SMS code (301). */
@RunWith(RobolectricTestRunner.class)
public class MobileRegisterActivityTest extends AppTestCase {

	private static final String PHONE = "13800000009";

	@Test
	public void registerWithSmsCodeLandsOnLoginThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null).get();
		type(login, R.id.et_uname, PHONE);
		// The phone typed on login goes with the Intent to the register screen, where the helper
		// expects it in et_phone.
		login.findViewById(R.id.tv_register).performClick();
		MobileRegisterActivity mobile = open(MobileRegisterActivity.class, shadowOf(login).getNextStartedActivity()).get();
		Intent register = sendAndCheckCode(mobile, AppRegisterActivity.class);

		AppRegisterActivity app = open(AppRegisterActivity.class, register).get();
		type(app, R.id.et_nickname, "小红");
		type(app, R.id.et_pwd, "secret9");
		type(app, R.id.et_confirmpwd, "secret9");
		app.findViewById(R.id.btn_register).performClick();
		// After registering, login is opened again with the same phone already in et_uname.
		LoginActivity back = open(LoginActivity.class, waitForStarted(app, LoginActivity.class)).get();
		assertEquals(PHONE, ((EditText) back.findViewById(R.id.et_uname)).getText().toString());
		login(PHONE, "secret9");
	}

	@Test
	public void registeredPhoneAndWrongCodeAreTold() throws Exception {
		register(PHONE, "secret9", "小红");
		MobileRegisterActivity mobile = open(MobileRegisterActivity.class, new Intent().putExtra("phone_uname", PHONE)).get();
		mobile.findViewById(R.id.btn_getValidCode).performClick();
		waitForDialog("短信验证码已发送！");
		String code = smsCode(PHONE);
		// Any value other than the issued code is wrong; if the code happens to be 000000, 111111
		// is typed instead.
		type(mobile, R.id.et_yzm, "000000".equals(code) ? "111111" : "000000");
		mobile.findViewById(R.id.btn_next).performClick();
		waitForDialog("验证码有误或过期");

		// The register screen is opened directly with the real code, so the only fault left is the
		// phone already being registered.
		AppRegisterActivity app = open(AppRegisterActivity.class,
				new Intent().putExtra("phone_uname", PHONE).putExtra("valid_code", code)).get();
		type(app, R.id.et_nickname, "小红");
		type(app, R.id.et_pwd, "secret9");
		type(app, R.id.et_confirmpwd, "secret9");
		app.findViewById(R.id.btn_register).performClick();
		waitForDialog("用户名已存在，请登录！");
	}

	@Test
	public void forgottenPasswordIsResetWithCode() throws Exception {
		register(PHONE, "secret9", "小红");
		LoginActivity login = open(LoginActivity.class, null).get();
		type(login, R.id.et_uname, PHONE);
		login.findViewById(R.id.tv_forgetPwd).performClick();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).get();
		Intent reset = sendAndCheckCode(forget, ResetPwdActivity.class);

		ResetPwdActivity resetPwd = open(ResetPwdActivity.class, reset).get();
		type(resetPwd, R.id.et_newPwd, "newpass9");
		type(resetPwd, R.id.et_reset_confirmPwd, "newpass9");
		resetPwd.findViewById(R.id.btn_finish).performClick();
		// The reset screen hands the phone back to login in the initPage extra.
		assertEquals(PHONE, waitForStarted(resetPwd, LoginActivity.class).getStringExtra("initPage"));
		login(PHONE, "newpass9");
	}

	/** Gets the SMS code sent, types it and goes on to the next screen. */
	private Intent sendAndCheckCode(Activity activity, Class<? extends Activity> next) throws Exception {
		// The phone must already be in et_phone, carried over from the screen before.
		assertEquals(PHONE, ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
		activity.findViewById(R.id.btn_getValidCode).performClick();
		waitForDialog("短信验证码已发送！");
		type(activity, R.id.et_yzm, smsCode(PHONE));
		activity.findViewById(R.id.btn_next).performClick();
		// Returns the Intent for the next screen so the caller can open it.
		return waitForStarted(activity, next);
	}

	private void waitForDialog(final String text) throws Exception {
		waitUntil("a dialog saying " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Matches the latest alert dialog only while it shows and its message contains the
				// text.
				return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().contains(text);
			}
		});
		// Once dismissed it no longer shows, so a later wait cannot pass on this same dialog
		// before the next one appears.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
