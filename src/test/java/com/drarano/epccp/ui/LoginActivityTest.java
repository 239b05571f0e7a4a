/*
 * Tests the login screen. A right password reaches the main screen with the nickname kept, the
 * logged-in flag set and the heartbeat service running. A wrong password shows the server's error
 * toast and opens no screen, and an empty or short phone number is rejected without starting
 * ChatService. The back button on login opens the main screen as a guest.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccphandle.util.ValueUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

	@Test
	public void rightPasswordReachesMainWithProfile() throws Exception {
		register("13800000001", "secret1", "小明");
		login("13800000001", "secret1");
		assertEquals("小明", ValueUtils.getInstance().getNkname());
		assertTrue(ValueUtils.getInstance().isLogined());
		// The heartbeat service is running as soon as login has returned.
		assertTrue(serviceRunning(HeartbeatService.class));
	}

	@Test
	public void wrongPasswordIsToldAndStaysOnLogin() throws Exception {
		register("13800000001", "secret1", "小明");
		final LoginActivity login = typeAndLogin("13800000001", "wrong");
		waitUntil("the error toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends only on the toast text for a bad user name, password or company
				// code.
				return "用户名、密码或企业编码错误！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// getNextStartedActivity gives null when the activity started nothing, so login stayed on
		// screen.
		assertNull("no screen opens", shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyOrMalformedPhoneSendsNothing() throws Exception {
		typeAndLogin("", "secret1");
		// Each toast is checked right after the click with no wait, so the phone number is
		// rejected before anything is sent.
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		typeAndLogin("1380000", "secret1");
		assertEquals("请输入有效的手机号码！", ShadowToast.getTextOfLatestToast());
		Intent started;
		// Drains every started service Intent and fails if any one targets ChatService.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertNotEquals("no connection is started", ChatService.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void backBrowsesTheHomeTabAsGuest() throws Exception {
		// The stored tab is 2, yet the main screen below shows the home title, so back opens the
		// home tab whatever tab was stored.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, 2);
		LoginActivity login = open(LoginActivity.class, null).get();
		login.findViewById(R.id.btn_back).performClick();
		assertTrue(login.isFinishing());
		MainFragmentActivity main = open(MainFragmentActivity.class, shadowOf(login).getNextStartedActivity()).get();
		assertEquals("企业服务平台", ((TextView) main.findViewById(R.id.tv_home_title)).getText().toString());
	}

	private LoginActivity typeAndLogin(String phone, String password) {
		// Each call builds and sets up a fresh LoginActivity, so the fields hold only what is
		// typed next.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_uname)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}
}
