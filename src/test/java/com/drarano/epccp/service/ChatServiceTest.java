/*
 * Exercises messages the server pushes to a logged-in user. The first test pauses the main screen
 * on the chat tab and pushes two notices. It checks one receipt per notice and a 500 ms vibration,
 * then resumes, pushes an agent message, and checks its receipt, the three rows listed and stored,
 * and that a reply goes back to that agent. The second test writes two push records in one batch
 * and reads both back.
 */
package com.drarano.epccp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.db.bean.PushMessageDBInfo;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.vo.MsgInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: messages pushed by the server reach the chat, on the chat tab and while away. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest extends AppTestCase {

	/**
	 * Asks the test server again on each call, so waits can poll it; the array holds every receipt
	 * recorded for this user's account.
	 */
	private JsonArray receipts() throws Exception {
		return JsonParser.parseString(op("GET", "/op/receipts?account=a1$13800000201", null)).getAsJsonArray();
	}

	@Test
	public void pushesAreListedStoredReceiptedAndAlerted() throws Exception {
		register("13800000201", "secret1", "小明");
		SharedPreferencesUtil settings = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// Vibration is switched on and the stored current tab is set to 1 before login, so the
		// main screen opens with the chat list present.
		settings.setSharedBoolean(Constant.SHAREDPREFERENCES_KEY_SETTING_SHOCK, true);
		settings.setSharedInt(Constant.DEFAULT_CURRENT_TAB, 1);
		final MainFragmentActivity main = login("13800000201", "secret1");
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.chat_message_listview);

		// away: the user leaves the app on the chat tab
		new Instrumentation().callActivityOnPause(main);
		String push = op("POST", "/op/push?to=a1$13800000201&icode=202",
				"{\"from\":\"A1\",\"emtype\":2,\"body\":[{\"style\":1,\"content\":\"通知一\"},{\"style\":1,\"content\":\"通知二\"}]}");
		// Two notices in one push give two receipts; the first must carry code 2020, and the
		// second the serial the push call returned.
		waitUntil("2020 receipts", () -> receipts().size() == 2);
		assertEquals("2020", receipts().get(0).getAsJsonObject().get("icode").getAsString());
		assertEquals(push, receipts().get(1).getAsJsonObject().get("serial").getAsString());
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator records the duration of the last vibration, which the paused app
		// triggered for the notices.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		new Instrumentation().callActivityOnResume(main);
		push = op("POST", "/op/push?to=a1$13800000201&icode=206", "{\"from\":\"agent7\",\"fname\":\"客服\",\"body\":[{\"style\":1,\"content\":\"您好\"}]}");
		// The agent message adds a third receipt with code 2060 and that push's own serial.
		waitUntil("2060 receipt", () -> receipts().size() == 3);
		assertEquals("2060", receipts().get(2).getAsJsonObject().get("icode").getAsString());
		assertEquals(push, receipts().get(2).getAsJsonObject().get("serial").getAsString());
		// Four adapter items: the three messages follow one item at position 0, hence the offset i
		// + 1 when reading them.
		waitUntil("three rows", () -> list.getAdapter().getCount() == 4);
		String[] shown = { "通知一", "通知二", "您好" };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i], ((MsgInfo) list.getAdapter().getItem(i + 1)).getMsgContent());
		}
		// All three messages, both notices and the agent's, are also stored in the user's
		// database.
		assertEquals(3, DatabaseDao.getInstance(main).getMsgInfoCount());

		// the answer goes to the agent who wrote
		((EditText) main.findViewById(R.id.chat_edit_sendmessage)).setText("谢谢");
		main.findViewById(R.id.chat_btn_send).performClick();
		// Polls the server's messages for agent7 until the reply shows up, proving it went to the
		// sender of the latest message rather than to A1.
		waitUntil("208 to agent7", () -> op("GET", "/op/messages?to=agent7", null).contains("谢谢"));
	}

	/** Push messages kept as one batch in the user's database, opened for the first time at login. */
	@Test
	public void pushMessagesAreStoredAsABatch() throws Exception {
		register("13800000202", "secret2", "小红");
		// Login opens this user's database, so the DAO is taken through the returned activity.
		DatabaseDao dao = DatabaseDao.getInstance(login("13800000202", "secret2"));
		List<PushMessageDBInfo> pushes = new ArrayList<PushMessageDBInfo>();
		for (String serial : new String[] { "A1_1", "A1_2" }) {
			PushMessageDBInfo push = new PushMessageDBInfo();
			push.setSERIAL(serial);
			push.setFROM("A1");
			push.setTO("13800000202");
			push.setBODY("通知");
			pushes.add(push);
		}
		dao.executeWritePushMessage(pushes);
		// Page 1 with up to 10 rows returns both records, so the batch write kept each one
		// separately.
		assertEquals(2, dao.selectPushMessageInfoList(1, 10, false).size());
	}
}
