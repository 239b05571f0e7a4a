/*
 * Robolectric tests for the screens that change the company code and the server address. Each test
 * drives the screens with clicks and typed text, then checks the result through toasts, stored
 * preferences, the XMPP connection and a later register and login. Every screen after the first is
 * opened with the intent the previous screen recorded as started, so each step follows the real
 * navigation. The port test overwrites the shared static server port before any screen opens.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The company code and server address screens, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SetCompanycodeActivityTest extends AppTestCase {

	@Test
	public void companyCodeIsStoredAndUsedByTheNextLogin() throws Exception {
		// The connection is taken before the code changes, so the check below is made on the
		// connection that was live when the new code was saved.
		XMPPConnection connection = ConnectionManager.getInstance().getConnection();
		LoginActivity login = open(LoginActivity.class, null).get();
		login.findViewById(R.id.tv_SetCompanCode).performClick();
		// The click on the login screen records an intent as started, and that intent opens the
		// company code screen.
		SetCompanycodeActivity set = open(SetCompanycodeActivity.class, shadowOf(login).getNextStartedActivity()).get();
		((EditText) set.findViewById(R.id.et_companycode)).setText("B2");
		set.findViewById(R.id.btn_Finish).performClick();

		assertEquals("修改企业编码成功！", ShadowToast.getTextOfLatestToast());
		// The code is stored exactly as typed, in upper case.
		assertEquals("B2", SharedPreferencesUtil.getInstance(set).getSharedString(Constant.SHAREDPREFERENCES_KEY_COMPANYCODE));
		// Saving a new code is expected to drop the old connection, so the next login starts
		// fresh.
		assertFalse("the connection is closed", connection.isConnected());
		register("13800000003", "secret3", "b2");
		login("13800000003", "secret3");
		// The expected user name starts with the saved code in lower case, then "$" and the phone
		// number. With "B2" saved, this gives "b2$" followed by the number.
		assertEquals("b2$13800000003@localhost/11", ConnectionManager.getInstance().getConnection().getUser());
	}

	@Test
	public void serverAddressIsStoredAndUsedByTheNextConnection() throws Exception {
		// The real port is kept in a local and the shared static is set to 1. The login at the end
		// can then reach the server only through the port typed on this screen and stored.
		int port = HandleStaticValue.SERVER_PORT;
		HandleStaticValue.SERVER_PORT = 1;
		SetCompanycodeActivity set = open(SetCompanycodeActivity.class, null).get();
		set.findViewById(R.id.tv_newSetIpPort).performClick();
		SetIpPortActivity ipPort = open(SetIpPortActivity.class, shadowOf(set).getNextStartedActivity()).get();
		((EditText) ipPort.findViewById(R.id.et_ip)).setText("127.0.0.1");
		((EditText) ipPort.findViewById(R.id.et_port)).setText(String.valueOf(port));
		ipPort.findViewById(R.id.btn_Finish).performClick();

		// Saving sends the user back to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(ipPort).getNextStartedActivity().getComponent().getClassName());
		assertEquals(port, SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
				.getSharedInt(Constant.SHAREDPREFERENCES_KEY_SERVER_PORT));
		register("13800000004", "secret4", "ip");
		// This login succeeds only if the stored port has taken the place of the 1 set above.
		login("13800000004", "secret4");
	}

	@Test
	public void portTooLongIsToldAndNotStored() throws Exception {
		SetIpPortActivity ipPort = open(SetIpPortActivity.class, null).get();
		((EditText) ipPort.findViewById(R.id.et_port)).setText("52220000000");
		// The typed value 52220000000 has 11 digits and is above the int limit of 2147483647, so
		// it cannot be taken as a port.
		ipPort.findViewById(R.id.btn_Finish).performClick();

		assertEquals("请输入有效的端口！", ShadowToast.getTextOfLatestToast());
		assertNull("the screen stays", shadowOf(ipPort).getNextStartedActivity());
		// Nothing was saved, so the stored port still reads 0.
		assertEquals(0, SharedPreferencesUtil.getInstance(ipPort).getSharedInt(Constant.SHAREDPREFERENCES_KEY_SERVER_PORT));
	}
}
