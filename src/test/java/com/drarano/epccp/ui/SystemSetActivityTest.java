/*
 * Robolectric tests of the system settings screen. Before each test, a new user is registered and
 * logged in, with the main screen opened on its settings tab. One test sets the alert check boxes,
 * reopens the screen to see them kept, and waits for the vibration a pushed reply causes. Another
 * deletes the messages through the action sheet and checks the database, the chat folder and the
 * unread mark. The last confirms logout and checks the started login screen, the stopped services
 * and the connection. Replies are pushed with the inherited op helper and awaited by polling the
 * database's message count.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccp.ui.fragment.LeftSlideMenuFragment;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.widget.actionsheet.ActionSheet;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** System settings: the alert toggles, deleting the chat messages, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest extends AppTestCase {

	/**
	 * The one phone number used for registering, logging in and addressing pushed replies.
	 */
	private static final String PHONE = "13800000006";
	/**
	 * Kept so the logout test can check that the main screen is finishing.
	 */
	private MainFragmentActivity main;
	private SystemSetActivity systemSet;

	@Before
	public void openSystemSettings() throws Exception {
		register(PHONE, "secret6", "小李");
		// Tab 2 is stored before logging in, so the main screen opens on the tab with the system
		// settings entry.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, 2);
		main = login(PHONE, "secret6");
		main.findViewById(R.id.tv_setting_systemset).performClick();
		systemSet = open(SystemSetActivity.class, shadowOf(main).getNextStartedActivity()).get();
	}

	@Test
	public void togglesPersistAndGovernTheAlerts() throws Exception {
		((CheckBox) systemSet.findViewById(R.id.setting_shock_CheckBox)).setChecked(true);
		((CheckBox) systemSet.findViewById(R.id.setting_showOverMsg_CheckBox)).setChecked(true);
		// A second instance of the screen is opened, so the checks show the box states outlived
		// the first instance.
		SystemSetActivity again = open(SystemSetActivity.class, null).get();
		assertTrue(((CheckBox) again.findViewById(R.id.setting_shock_CheckBox)).isChecked());
		// The voice box was not touched and stays unchecked.
		assertFalse(((CheckBox) again.findViewById(R.id.setting_voice_CheckBox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.setting_showOverMsg_CheckBox)).isChecked());

		receiveAgentReply("你好");
		final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		waitUntil("the phone vibrates", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With vibration checked, the reply is expected to vibrate the phone for 500 ms.
				return shadowOf(vibrator).getMilliseconds() == 500;
			}
		});
	}

	@Test
	public void deletingMessagesClearsDatabaseFilesAndUnreadMark() throws Exception {
		// A reply is received first, so there is a message to delete and the chat picture folder
		// exists.
		receiveAgentReply("请查收");
		assertTrue(new File(FileUtil.CHAT_PICTURE_PATH).isDirectory());
		systemSet.findViewById(R.id.tv_systemset_delMsg).performClick();
		ActionSheet sheet = open(ActionSheet.class, shadowOf(systemSet).getNextStartedActivity()).get();
		LinearLayout buttons = (LinearLayout) sheet.findViewById(R.id.action_sheet_layout);
		// The sheet's layout holds more than buttons, so each child is checked for type and label
		// before the click.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof Button && "确认清空".equals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
			}
		}
		assertEquals("消息相关记录清空完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseDao.getInstance(systemSet).getMsgInfoCount());
		assertFalse(new File(FileUtil.CHAT_PATH).exists());
		// The unread count is a static view on the left menu fragment and is read here directly.
		assertEquals(View.GONE, LeftSlideMenuFragment.tv_unread_num.getVisibility());
	}

	@Test
	public void logoutStopsServicesAndOpensLogin() throws Exception {
		systemSet.findViewById(R.id.btn_log_out).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出系统？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper is idled and the services are run before any check, so the steps the
		// confirmation posted have finished.
		runServices();

		assertEquals(LoginActivity.class.getName(), shadowOf(systemSet).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(serviceRunning(ChatService.class));
		assertFalse(serviceRunning(HeartbeatService.class));
		// The manager still gives a connection object, which must no longer be authenticated.
		assertFalse(ConnectionManager.getInstance().getConnection().isAuthenticated());
		assertFalse(ValueUtils.getInstance().isLogined());
	}

	/** An agent's reply pushed by the operator, stored by ChatService. */
	private void receiveAgentReply(String text) throws Exception {
		// The push goes to the user name "a1$" plus the phone, with icode 206. The text is put
		// into the JSON as it is, so it must hold no quote or backslash.
		op("POST", "/op/push?to=a1$" + PHONE + "&icode=206",
				"{\"from\":\"agent1\",\"fname\":\"客服\",\"body\":[{\"style\":1,\"content\":\"" + text + "\"}]}");
		// Returns only once the database holds at least one message, so callers can check the
		// reply's effects right after.
		waitUntil("the reply stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseDao.getInstance(systemSet).getMsgInfoCount() > 0;
			}
		});
	}
}
