/*
 * Drives the settings screens of the app under Robolectric against the test server, checking
 * password change, profile edit and avatar upload from click to stored result. Before each test a
 * fresh account is registered and logged in, and the returned MainFragmentActivity is kept in
 * main. Each screen a click starts is read from the shadow's next started intent and built with
 * open, so its fields can be filled. The actions return before the server answers, so each test
 * polls the latest toast with waitUntil before checking what was stored.
 */
package com.drarano.epccp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.ui.ChangePwdActivity;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.PersonalInfoActivity;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.widget.actionsheet.ActionSheet;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.util.ValueUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's account jobs. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest extends AppTestCase {

	private static final String PHONE = "13800000005";
	private MainFragmentActivity main;

	@Before
	public void loginOnSettingsTab() throws Exception {
		register(PHONE, "secret5", "老王");
		// Stores 2 as the default tab before logging in, so the activity that login creates opens
		// on the view holding tv_setting_nickname.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, 2);
		main = login(PHONE, "secret5");
		// The nickname given at registration must be shown, which proves the login reached the
		// settings view.
		assertEquals("老王", ((TextView) main.findViewById(R.id.tv_setting_nickname)).getText().toString());
	}

	@Test
	public void changedPasswordLogsInAndTheOldDoesNot() throws Exception {
		main.findViewById(R.id.tv_setting_changePwd).performClick();
		// The click only records the intent for ChangePwdActivity; open builds that activity from
		// it so its fields can be filled.
		ChangePwdActivity change = open(ChangePwdActivity.class, shadowOf(main).getNextStartedActivity()).get();
		((EditText) change.findViewById(R.id.et_oldPwd)).setText("secret5");
		((EditText) change.findViewById(R.id.et_newPwd)).setText("changed5");
		((EditText) change.findViewById(R.id.et_setting_confirmPwd)).setText("changed5");
		change.findViewById(R.id.btn_finish).performClick();

		// This runs before any waiting, so it proves the click returned while the change was still
		// running behind the dialog.
		assertTrue("the click returns at once, the change runs behind the loading dialog",
				ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// The change finishes on another thread, so the success toast is polled until it appears.
		waitUntil("the change confirmed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "更改成功,请用新密码登录！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Waiting for LoginActivity makes sure the flow has finished before the server is asked
		// directly.
		waitForStarted(change, LoginActivity.class);
		assertEquals(UserActionImpl.LOGIN_FAILED_PWDNOTMATCH, UserActionImpl.getInstance().userLogin(PHONE, "secret5"));
		// Closing the connection makes the next login open a new session instead of reusing this
		// one.
		ConnectionManager.getInstance().closeConnection();
		login(PHONE, "changed5");
	}

	@Test
	public void personalInfoIsSentKeptAndShownAgain() throws Exception {
		main.findViewById(R.id.tv_setting_personalinfo).performClick();
		PersonalInfoActivity info = open(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).get();
		((EditText) info.findViewById(R.id.et_personalinfo_nickname)).setText("小王");
		// Clicking the radio button checks it in rg_personalinfo_sex, which assertProfileShown
		// reads back later.
		info.findViewById(R.id.rd_personalinfo_women).performClick();
		((EditText) info.findViewById(R.id.et_personalinfo_qq)).setText("10001");
		((EditText) info.findViewById(R.id.et_personalinfo_email)).setText("w@example.com");
		info.findViewById(R.id.btn_setting_finish).performClick();
		// Saving returns to MainFragmentActivity, and the toast is awaited after that.
		waitForStarted(info, MainFragmentActivity.class);
		waitUntil("the saved toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "修改个人信息成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// a new process has the profile only in the preferences
		Field instance = ValueUtils.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Clearing the private static singleton makes the next getInstance build a new ValueUtils
		// with nothing held in memory.
		instance.set(null, null);
		// The new instance needs the application context before it can read stored values.
		ValueUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
		// The same main activity reopens the info screen, which now shows only what the new
		// ValueUtils reads.
		assertProfileShown(main);

		// a fresh login reads the profile back from the server (113)
		ConnectionManager.getInstance().closeConnection();
		MainFragmentActivity again = login(PHONE, "secret5");
		// The settings header shows the changed nickname after a fresh login.
		assertEquals("小王", ((TextView) again.findViewById(R.id.tv_setting_nickname)).getText().toString());
		assertProfileShown(again);
	}

	/**
	 * Opens the personal info screen from the given activity and checks the qq, email and sex that
	 * personalInfoIsSentKeptAndShownAgain saved. The parameter hides the field main, so the second
	 * login's activity can be checked too.
	 */
	private void assertProfileShown(MainFragmentActivity main) {
		main.findViewById(R.id.tv_setting_personalinfo).performClick();
		PersonalInfoActivity shown = open(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).get();
		assertEquals("10001", ((EditText) shown.findViewById(R.id.et_personalinfo_qq)).getText().toString());
		assertEquals("w@example.com", ((EditText) shown.findViewById(R.id.et_personalinfo_email)).getText().toString());
		assertEquals(R.id.rd_personalinfo_women,
				((RadioGroup) shown.findViewById(R.id.rg_personalinfo_sex)).getCheckedRadioButtonId());
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
		main.findViewById(R.id.riv_setting_headPic).performClick();
		// The head picture click starts ActionSheet for a result, and the request intent is kept
		// so that result can be handed back to main.
		Intent sheetRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		ActionSheet sheet = open(ActionSheet.class, sheetRequest).get();
		LinearLayout buttons = (LinearLayout) sheet.findViewById(R.id.action_sheet_layout);
		// The option button is found by its text, and the instanceof check skips children that are
		// not buttons.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof Button && "从相册选取".equals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Choosing an option must finish the sheet with a result code.
		assertTrue(sheet.isFinishing());
		// The sheet's result code is delivered to main by hand, which makes main start the gallery
		// request checked next.
		shadowOf(main).receiveResult(sheetRequest, shadowOf(sheet).getResultCode(), null);

		// the gallery, then the crop screen, hand back their results
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The picked content URI comes back as the gallery's data, and main answers by starting
		// the crop intent.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result is a 150 by 150 red bitmap in the data extra, and that width is what the
		// side menu check looks for at the end.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitUntil("the avatar saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "修改头像成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String avatar = ValueUtils.getInstance().getAvatar();
		// The assertion message is the path itself, so a failure shows the value that was saved.
		assertTrue(avatar, avatar.startsWith("40/"));
		// The profile from the server (113) must hold the same path as the local value.
		assertEquals(avatar, UserActionImpl.getInstance().obtainPersonalInfo(protocol("113", "")).getAvatar());
		assertNotNull(((ImageView) main.findViewById(R.id.riv_setting_headPic)).getDrawable());
		final ImageView menuHead = (ImageView) main.findViewById(R.id.iv_headImg);
		// The side menu image is filled by a separate download, so it is polled until a bitmap 150
		// wide appears, matching the crop result.
		waitUntil("the side menu's avatar downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menuHead.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) menuHead.getDrawable()).getBitmap().getWidth() == 150;
			}
		});
	}
}
