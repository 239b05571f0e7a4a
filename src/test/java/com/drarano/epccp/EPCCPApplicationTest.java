/*
 * Checks what the Application's onCreate leaves in shared statics: first the start-up defaults,
 * then settings written to SharedPreferences, which a second onCreate copies over those defaults.
 * A second test checks the face table loaded at start and how ImUtils turns typed face names into
 * their codes.
 */
package com.drarano.epccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccphandle.common.HandleStaticValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the Application's start sets up, as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class EPCCPApplicationTest {

	@Test
	public void startReadsWebConfigThenStoredSettingsWin() {
		// Each value stored below differs from the value asserted here, so the later asserts can
		// only pass if the stored setting replaced it.
		assertEquals("127.0.0.1", HandleStaticValue.SERVER_IP);
		assertEquals(5222, HandleStaticValue.SERVER_PORT);
		assertEquals("A1", HandleStaticValue.COMPANY_CODE);
		assertEquals("在线客服", Constant.MENU_TWO);

		// what SetCompanycodeActivity and SetIpPortActivity store, then a restart
		EPCCPApplication app = (EPCCPApplication) RuntimeEnvironment.getApplication();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(app);
		sp.setSharedString(Constant.SHAREDPREFERENCES_KEY_COMPANYCODE, "B2");
		sp.setSharedString(Constant.SHAREDPREFERENCES_KEY_SERVER_IP, "localhost");
		sp.setSharedInt(Constant.SHAREDPREFERENCES_KEY_SERVER_PORT, 15222);
		// Runs start-up again on the same Application so the values just stored are read back into
		// the statics.
		app.onCreate();
		assertEquals("B2", HandleStaticValue.COMPANY_CODE);
		assertEquals("localhost", HandleStaticValue.SERVER_IP);
		assertEquals(15222, HandleStaticValue.SERVER_PORT);
	}

	@Test
	public void facesLoadAndTypedNamesBecomeCodes() {
		assertEquals(60, EPCCPApplication.FACE_LIST.size());
		assertEquals(R.drawable.f060, (int) EPCCPApplication.FACE_MAP.get("/f060"));
		// Each known name between slashes becomes its code, so the first two names map to /f001
		// and /f002.
		assertEquals("你好/f001/f002!", ImUtils.getFaceString("你好/微笑/撇嘴!"));
		// A partial name such as /微 matches no face and is left exactly as typed.
		assertTrue(ImUtils.getFaceString("/微").equals("/微"));
	}
}
