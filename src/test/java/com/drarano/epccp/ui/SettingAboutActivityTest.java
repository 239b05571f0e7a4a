/*
 * Robolectric test of the about screen, reached from the main screen's settings tab. It checks the
 * shown company name, address and version, and that the update check reports the app as current.
 * It then checks that confirming the phone dialog starts a dial intent, with each step opened from
 * the intent the previous screen recorded.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest extends AppTestCase {

	@Test
	public void aboutShowsCompanyVersionUpdateAndPhone() throws Exception {
		// Tab index 2 is stored first so the main screen opens on the tab that holds the about
		// entry clicked below.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, 2);
		MainFragmentActivity main = open(MainFragmentActivity.class, null).get();
		main.findViewById(R.id.tv_setting_about).performClick();
		SettingAboutActivity about = open(SettingAboutActivity.class, shadowOf(main).getNextStartedActivity()).get();
		assertEquals("企业服务平台", text(about, R.id.tv_company_name));
		assertEquals("http://127.0.0.1:8080/", text(about, R.id.tv_company_url));
		assertEquals("当前版本(1.0):", text(about, R.id.curVersion));

		about.findViewById(R.id.setting_updateVer_btn).performClick();
		// Idling the main looper runs what the update button posted, so the toast is there to
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已是最新版！", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.feedback_phone).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.pop_yes).performClick();
		// The confirm button starts the dial, so its intent is read from the about screen's
		// recorded starts.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/**
	 * Reads the text of a TextView found by id on the about screen.
	 */
	private static String text(SettingAboutActivity about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}
}
