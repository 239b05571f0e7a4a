/*
 * Exercises UserActionImpl, the singleton the app calls for login, registration, SMS codes,
 * profile, home feed, password and chat, against the test server reached through server. Each
 * request bean is turned into JSON with JSONUtils and wrapped by protocol with its code, and the
 * decoded answer is asserted. The chat tests register a listener that puts each incoming XML
 * string on a queue, then parse it with XMLUtils. Any test that logs in twice closes the
 * ConnectionManager connection in between, so the second login starts a new session.
 */
package com.drarano.epccphandle.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccphandle.OnChatListener;
import com.drarano.epccphandle.bean.MessageInfo;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request104;
import com.drarano.epccphandle.request.Request112;
import com.drarano.epccphandle.request.Request204;
import com.drarano.epccphandle.request.Request302;
import com.drarano.epccphandle.response.Response1130;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.SharedPreferencesUtil;
import com.drarano.epccphandle.util.ValueUtils;
import com.drarano.epccphandle.util.XMLUtils;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection layer against the stand-in server, as the app's screens and services call it. */
@RunWith(RobolectricTestRunner.class)
public class UserActionImplTest extends AppTestCase {

	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "secret1";

	private final UserActionImpl action = UserActionImpl.getInstance();

	@Test
	public void loginAcceptsTheRightPasswordOnly() throws Exception {
		register(PHONE, PASSWORD, "nick");
		assertEquals(UserActionImpl.LOGIN_SUCCESS, action.userLogin(PHONE, PASSWORD));
		// After login, ValueUtils holds the user id in the form a1$phone@localhost/11.
		assertEquals("a1$" + PHONE + "@localhost/11", ValueUtils.getInstance().getUser());
		// the system parameters (101) were fetched when the connection came up
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/upload", SharedPreferencesUtil
				.getInstance(RuntimeEnvironment.getApplication()).getSharedString("SERVER_FILE_UPLOAD_KEY"));
		// Closing first makes the wrong password go through a new login rather than the open
		// session.
		ConnectionManager.getInstance().closeConnection();
		assertEquals(UserActionImpl.LOGIN_FAILED_PWDNOTMATCH, action.userLogin(PHONE, "wrong"));
	}

	@Test
	public void registerAnswersCreatedExistingOrWrongCode() throws Exception {
		// The first registration answers 1, and a repeat with the same phone answers 409.
		assertEquals(1, registered(PHONE));
		assertEquals(409, registered(PHONE));
		// A code is requested so the number has one pending, and wrong then guarantees a different
		// code, which registration answers with 405.
		action.getVerificationCode(sms("13800000002", null));
		assertEquals(405, action.userRegister(user("13800000002", PASSWORD, wrong(smsCode("13800000002")))));
	}

	@Test
	public void smsCodeIsSentThenChecked() throws Exception {
		// A null code asks for an SMS to be sent, and a request carrying a code checks it.
		assertEquals("success", action.getVerificationCode(sms(PHONE, null)));
		String code = smsCode(PHONE);
		assertEquals("success", action.getVerificationCode(sms(PHONE, code)));
		assertEquals("验证码有误或过期", action.getVerificationCode(sms(PHONE, wrong(code))));
	}

	@Test
	public void resetPasswordWithCodeThenLogin() throws Exception {
		register(PHONE, PASSWORD, "nick");
		action.getVerificationCode(sms(PHONE, null));
		Request302 request = new Request302();
		request.setPassword("newpass");
		request.setUsername(PHONE);
		request.setMobile(PHONE);
		request.setVcode(smsCode(PHONE));
		assertTrue(action.verificationPassword(protocol("302", JSONUtils.toJSON(request))));
		// The same request is sent twice: the first is accepted and the second is refused because
		// its code is already used.
		assertFalse("a code serves once", action.verificationPassword(protocol("302", JSONUtils.toJSON(request))));
		assertEquals(UserActionImpl.LOGIN_SUCCESS, action.userLogin(PHONE, "newpass"));
	}

	@Test
	public void profileIsReadAndUpdated() throws Exception {
		register(PHONE, PASSWORD, "nick");
		action.userLogin(PHONE, PASSWORD);
		Response1130 profile = action.obtainPersonalInfo(protocol("113", ""));
		assertEquals("nick", profile.getNickname());
		// Only sex and qq are set; the nickname stays out of the update.
		Request112 update = new Request112();
		update.setSex(1);
		update.setQq("12345");
		assertTrue(action.changePersonalInfo(protocol("112", JSONUtils.toJSON(update))));
		profile = action.obtainPersonalInfo(protocol("113", ""));
		assertEquals("12345", profile.getQq());
		assertEquals(1, profile.getSex());
		assertEquals("a key left out stays", "nick", profile.getNickname());
	}

	@Test
	public void homeFeedIsPagedNewestFirst() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Posts three feed items through the op endpoint, titled t1, t2 and t3 in that order.
			op("POST", "/op/feed", "{\"ttype\":1,\"body\":[{\"style\":1,\"title\":\"t" + i + "\"}]}");
		}
		Request104 request = new Request104();
		// With count 2, the first page is [t3, t2], newest first.
		request.setCount(2);
		JSONArray page = new JSONArray(action.obtainHomeData(protocol("104", JSONUtils.toJSON(request))));
		assertEquals(2, page.length());
		assertEquals("t3", page.getJSONObject(0).getJSONObject("model").getJSONArray("body").getJSONObject(0).getString("title"));
		// Setting msg_id to the id of the page's last item (t2) asks for older items, so the next
		// page is just [t1].
		request.setMsg_id(page.getJSONObject(1).getJSONObject("model").getLong("id"));
		page = new JSONArray(action.obtainHomeData(protocol("104", JSONUtils.toJSON(request))));
		assertEquals(1, page.length());
		assertEquals("t1", page.getJSONObject(0).getJSONObject("model").getJSONArray("body").getJSONObject(0).getString("title"));
	}

	@Test
	public void chatMessageIsAcknowledgedWith2080() throws Exception {
		BlockingQueue<String> received = loginAndListen();
		Request204 data = new Request204();
		data.setTo("A1");
		data.setFrom(PHONE);
		Request204.Body body = new Request204.Body();
		body.setStyle("1");
		// The & and <> in the content check that the text survives the XML round trip and is
		// stored as written.
		body.setContent("hello & <you>");
		data.setBody(Collections.singletonList(body));
		Protocol chat = protocol("208", JSONUtils.toJSON(data));
		action.sendChat("PMessage", chat);
		// poll gives null if nothing arrives within 10 seconds.
		MessageInfo ack = XMLUtils.parserMessage(received.poll(10, TimeUnit.SECONDS));
		assertEquals("2080", ack.getIcode());
		// The acknowledgement must carry the serial of the protocol that was sent, which ties it
		// to this chat.
		assertEquals(chat.getSerial(), ack.getSerial());
		assertEquals("0", ack.getRcode());
		assertTrue(op("GET", "/op/messages?to=A1", null).contains("hello & <you>"));
	}

	@Test
	public void pushed206ReachesTheChatListener() throws Exception {
		BlockingQueue<String> received = loginAndListen();
		String data = "{\"from\":\"agent7\",\"fname\":\"客服\",\"body\":[{\"style\":1,\"content\":\"a<b & c\"}]}";
		// The op push returns the serial of the pushed message, and its data must arrive
		// unchanged, special characters included.
		String serial = op("POST", "/op/push?to=a1$" + PHONE + "&icode=206", data);
		MessageInfo push = XMLUtils.parserMessage(received.poll(10, TimeUnit.SECONDS));
		assertEquals("206", push.getIcode());
		assertEquals(serial, push.getSerial());
		assertEquals(data, push.getData());
	}

	@Test
	public void changedPasswordReplacesTheOld() throws Exception {
		register(PHONE, PASSWORD, "nick");
		action.userLogin(PHONE, PASSWORD);
		action.changePassword("changed");
		ConnectionManager.getInstance().closeConnection();
		assertEquals(UserActionImpl.LOGIN_FAILED_PWDNOTMATCH, action.userLogin(PHONE, PASSWORD));
		assertEquals(UserActionImpl.LOGIN_SUCCESS, action.userLogin(PHONE, "changed"));
	}

	/**
	 * Registers and logs in, then installs a listener that adds each XML string to a new queue.
	 * Only after that does it call receiveChat, and it returns the queue for the caller to poll.
	 */
	private BlockingQueue<String> loginAndListen() throws Exception {
		register(PHONE, PASSWORD, "nick");
		assertEquals(UserActionImpl.LOGIN_SUCCESS, action.userLogin(PHONE, PASSWORD));
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		action.setOnChatListener(new OnChatListener() {
			@Override
			public void receiveChat(String xml) {
				received.add(xml);
			}
		});
		action.receiveChat();
		return received;
	}

	/** The registration flow: an SMS code (301), then the registration IQ; answers its code. */
	private int registered(String phone) throws Exception {
		// A null code asks for an SMS, and smsCode(phone) then supplies that number's code for the
		// registration.
		action.getVerificationCode(sms(phone, null));
		return action.userRegister(user(phone, PASSWORD, smsCode(phone)));
	}

	/**
	 * Returns a six-digit code sure to differ from code: 000000, or 111111 when code is already
	 * 000000.
	 */
	private static String wrong(String code) {
		return "000000".equals(code) ? "111111" : "000000";
	}
}
