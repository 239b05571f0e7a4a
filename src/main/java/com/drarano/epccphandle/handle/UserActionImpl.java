/*
 * Sends user-related requests to an XMPP server through Smack and handles incoming chat and ping
 * packets on the shared connection. Most request methods follow the same pattern. They wrap a
 * Protocol in a ProtocolIQ of type GET, sent from the stored user to the service name. They open a
 * collector filtered on that packet's ID before sending, wait for the reply, cancel the collector,
 * and parse the child element XML with XMLUtils, where an rcode of "0" means success. userLogin
 * stores the connection's full user in ValueUtils, and later requests use it as their from
 * address. receiveChat installs two listener fields, and removeChat takes them off again. Messages
 * carrying the "x" extension go to the OnChatListener, and ping GETs are answered.
 */
package com.drarano.epccphandle.handle;

import android.content.Context;
import android.util.Log;

import com.drarano.epccphandle.OnChatListener;
import com.drarano.epccphandle.UserAction;
import com.drarano.epccphandle.bean.RegisterUserInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.protocol.ProtocolIQ;
import com.drarano.epccphandle.response.Response1130;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.LogUtils;
import com.drarano.epccphandle.util.SharedPreferencesUtil;
import com.drarano.epccphandle.util.ValueUtils;
import com.drarano.epccphandle.util.XMLUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Registration;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionImpl implements UserAction {
	/**
	 * Return codes of userLogin only; userRegister and the other methods use their own return
	 * values.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAILED = 1;
	public static final int NOT_CONNECTED_TO_SERVER = 2;
	public static final int ALREADY_LOGIN = 3;
	public static final int LOGIN_FAILED_PWDNOTMATCH = 4;
	/**
	 * Eager singleton, so onChatListener is one slot shared by every caller of getInstance.
	 */
	private static final UserActionImpl _instance = new UserActionImpl();
	private static final String TAG = "UserActionImpl";
	/**
	 * NAMESPACE and ELEMENTNAME name the extension that sendChat writes and that the receiveChat
	 * filter and packetListener look for; changing one side alone stops incoming chats from
	 * matching.
	 */
	private static final String NAMESPACE = "http://www.drarano.com/app";
	private static final String ELEMENTNAME = "x";

	/**
	 * Stays null until setOnChatListener is called; until then packetListener drops incoming chat
	 * bodies.
	 */
	private OnChatListener onChatListener;

	public static UserActionImpl getInstance() {
		return _instance;
	}

	@Override
	public void obtainSystemParameters(Context context, Protocol protocol) throws XMPPException {
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		// Matching on packet ID picks out the reply to this exact IQ, and the type filter makes
		// the later cast to ProtocolIQ hold. The collector is created before sendPacket so a fast
		// reply is not lost.
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		// nextResult returns null when the configured reply timeout passes, and then nothing is
		// stored.
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Cancelling removes the collector from the connection so it stops queueing packets.
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String result = response.getChildElementXML();
			Log.i(TAG, "系统参数："+result);
			Protocol pr = XMLUtils.parserXML(result);
			// Values are stored one after another, so if "fupload" is missing neither key is
			// written; if only "fdownload" is missing the upload key is already saved when the
			// JSONException is caught.
			if ("0".equals(pr.getRcode())) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(pr.getData());
					SharedPreferencesUtil.getInstance(context).setSharedString("SERVER_FILE_UPLOAD_KEY",
							jsonObj.getString("fupload"));
					SharedPreferencesUtil.getInstance(context).setSharedString("SERVER_FILE_DOWNLOAD_KEY",
							jsonObj.getString("fdownload"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void changePassword(String newPwd) throws XMPPException {
		// Goes through Smack's AccountManager on the current connection; any XMPPException reaches
		// the caller.
		AccountManager accountManager = ConnectionManager.getInstance().getConnection().getAccountManager();
		accountManager.changePassword(newPwd);
	}

	@Override
	public boolean verificationPassword(Protocol protocol) throws XMPPException {
		// Returns true only for a RESULT reply whose rcode is "0"; a timeout, an error IQ or any
		// other rcode falls through to the false return.
		boolean result = true;
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			if ("0".equals(pr.getRcode())) {
				return result;
			}
		}
		return !result;
	}

	@Override
	public String getVerificationCode(Protocol protocol) throws IllegalArgumentException, JSONException,
			IllegalAccessException, InvocationTargetException, XMPPException {
		// The caller gets "success" for rcode "0", the server's rmsg text for rcode "1", and
		// "fail" for a timeout, a non-RESULT reply or any other rcode.
		String state = "fail";
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			String rcode = pr.getRcode();
			if ("0".equals(pr.getRcode())) {
				state = "success";
			} else if ("1".equals(rcode)) {
				return pr.getRmsg();
			}
		}
		return state;
	}

	@Override
	public int userRegister(RegisterUserInfo user) throws XMPPException {
		int error;
		// Registration is sent as a SET with the account fields as attributes; unlike the other
		// requests it sets no from address.
		Registration iq = new Registration();
		iq.setType(IQ.Type.SET);
		iq.setTo(ValueUtils.getInstance().getServiceName());
		// HashMap accepts null values, so an unset RegisterUserInfo field is put in as null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", user.getUsername());
		map.put("password", user.getPassword());
		map.put("ecode", user.getEcode());
		map.put("mobile", user.getMobile());
		map.put("rtype", user.getRtype());
		map.put("vcode", user.getVcode());
		map.put("nickname", user.getNickname());
		iq.setAttributes(map);
		// The type filter is plain IQ here because the reply to a Registration is not a
		// ProtocolIQ.
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();

		// Mapping: a RESULT gives 1, an ERROR gives the XMPP error code (for example 409), and a
		// timeout or any other type gives 0.
		if (result != null) {
			if (result.getType() == IQ.Type.RESULT) {
				error = 1;
			} else if (result.getType() == IQ.Type.ERROR) {
				error = result.getError().getCode();
			} else {
				error = 0;
			}
		} else {
			error = 0;
		}
		return error;
	}

	@Override
	public int userLogin(String userName, String pwd) {
		int errorNO;
		try {
			// The login name is COMPANY_CODE, then "$", then userName, so "alice" becomes
			// COMPANY_CODE + "$alice"; the resource is "11".
			ConnectionManager.getInstance().getConnection()
					.login(HandleStaticValue.COMPANY_CODE + "$" + userName,
						   pwd, "11");
			// The full user from the connection is stored so that later IQs and messages carry it
			// as their from address.
			ValueUtils.getInstance().setUser(ConnectionManager.getInstance().getConnection().getUser());
			errorNO = LOGIN_SUCCESS;
		} catch (IllegalStateException e) {
			// The cases are told apart by exact Smack exception texts; any other text ends as
			// LOGIN_FAILED.
			if (e.getMessage().equals("Not connected to server.")) {
				// When not connected, the connection is closed and code 2 is returned.
				ConnectionManager.getInstance().closeConnection();
				errorNO = NOT_CONNECTED_TO_SERVER;
			} else if (e.getMessage().equals("Already logged in to server.")) {
				// An existing session still refreshes the stored user before ALREADY_LOGIN is
				// returned.
				ValueUtils.getInstance().setUser(ConnectionManager.getInstance().getConnection().getUser());
				errorNO = ALREADY_LOGIN;
			} else {
				errorNO = LOGIN_FAILED;
			}
		} catch (XMPPException e) {
			// A DIGEST-MD5 SASL failure is reported as a password mismatch, and the connection is
			// closed first.
			if (e.getMessage().equals("SASL authentication failed using mechanism DIGEST-MD5")) {
				ConnectionManager.getInstance().closeConnection();
				errorNO = LOGIN_FAILED_PWDNOTMATCH;
			} else {
				errorNO = LOGIN_FAILED;
			}
		} catch (Exception e) {
			errorNO = LOGIN_FAILED;
		}
		return errorNO;
	}

	/**
	 * 游客登录
	 */
	@Override
	public boolean anonymousLogin(Protocol protocol) throws XMPPException {
		// Same check as verificationPassword: true only for a RESULT reply with rcode "0". It does
		// not set the stored user.
		boolean result = true;
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			if ("0".equals(pr.getRcode())) {
				return result;
			}
		}
		return !result;
	}

	/**
	 * 获取首页数据
	 */
	@Override
	public String obtainHomeData(Protocol protocol) throws XMPPException {
		String result = null;
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);
		// ( 为了得到返回内容所以等待15s)
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(15 * 1000);
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			result = pr.getData();
		}
		return result;
	}

	@Override
	public void receivePublicInfo() throws XMPPException {

	}

	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void setOnChatListener(OnChatListener onChatListener) {
		this.onChatListener = onChatListener;
	}

	@Override
	public void removeChat() {
		// The same field instances that receiveChat added are removed, so calling this before
		// receiveChat is harmless to the listener set.
		ConnectionManager.getInstance().getConnection().removePacketListener(packetListener);
		ConnectionManager.getInstance().getConnection().removePacketListener(pingListener);
	}

	/**
	 * The chat and ping listeners are the same field objects each time, so a second call replaces
	 * them on the connection instead of adding more.
	 */
	@Override
	public void receiveChat() {
		ConnectionManager.getInstance().getConnection()
				.addPacketListener(packetListener, new AndFilter(new PacketFilter() {

					@Override
					public boolean accept(Packet packet) {
						PacketExtension packetExtension = packet.getExtension(ELEMENTNAME, NAMESPACE);
						if (packetExtension != null) {
							Log.v(TAG, "receive msg xml: " + packet.toXML());
							return true;
						}
						return false;
					}
				}, new PacketTypeFilter(Message.class)));
		// Accepts only IQ packets that carry an XMPP ping extension, so server heartbeats reach
		// pingListener.
		ConnectionManager.getInstance().getConnection().addPacketListener(pingListener, new AndFilter(new PacketFilter() {

			@Override
			public boolean accept(Packet packet) {
				PacketExtension packetExtension = packet.getExtension("ping", "urn:xmpp:ping");
				if (packetExtension != null) {
					Log.v(TAG, "receive iq xml: " + packet.toXML());
					return true;
				}
				return false;
			}
		}, new PacketTypeFilter(IQ.class)));
	}

	@Override
	public void sendChat(String msgTo, final Protocol protocol) throws XMPPException {
		Message msg = new Message();
		msg.setFrom(ValueUtils.getInstance().getUser());
		// The message goes to the service name rather than to msgTo, which is used only as the
		// body text.
		msg.setTo(ValueUtils.getInstance().getServiceName());
		msg.setType(Message.Type.normal);
		msg.setBody(msgTo);
		// The anonymous extension serialises protocol each time toXML is called, so it reflects
		// the Protocol's state at send time. It includes the log call below.
		msg.addExtension(new PacketExtension() {

			@Override
			public String getNamespace() {
				return NAMESPACE;
			}

			@Override
			public String getElementName() {
				return ELEMENTNAME;
			}

			@Override
			public String toXML() {
				return XMLUtils.toXML(protocol);
			}
		});
		Log.v(TAG, "send msg xml: " + msg.toXML());
		ConnectionManager.getInstance().getConnection().sendPacket(msg);
	}

	/**
	 * The receiveChat filter ensures the extension is present, so getExtension is not null here.
	 * The listener receives the extension's XML string, not the message body.
	 */
	private PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			PacketExtension packetExtension = packet.getExtension(ELEMENTNAME, NAMESPACE);
			String body = packetExtension.toXML();
			if (onChatListener != null) {
				onChatListener.receiveChat(body);
			}
		}
	};

	/**
	 * A GET IQ is answered with a result IQ built from the request, which keeps its packet ID and
	 * swaps the addresses, so the server sees the client as alive. Other IQ types are ignored.
	 */
	private PacketListener pingListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof IQ) {
				IQ iq = (IQ) packet;
				if (iq.getType().equals(IQ.Type.GET)) {
					IQ resultIQ = IQ.createResultIQ(iq);
					ConnectionManager.getInstance().getConnection().sendPacket(resultIQ);
					LogUtils.saveLog("服务器心跳");
				}
			}
		}
	};

	@Override
	public Response1130 obtainPersonalInfo(Protocol protocol) throws XMPPException {
		Response1130 result = null;
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);

		// A fixed 10000 ms wait is used, and the data is parsed with JSONUtils.parserJSON whatever
		// the rcode is.
		ProtocolIQ response = (ProtocolIQ) collector.nextResult(10 * 1000);
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			result = JSONUtils.parserJSON(pr.getData());
		}
		return result;
	}

	@Override
	public boolean changePersonalInfo(Protocol protocol) throws XMPPException {
		// The update is also sent as a GET. It returns true only for a RESULT reply with rcode
		// "0", and false on a timeout, an error or any other rcode.
		boolean result = true;
		ProtocolIQ iq = new ProtocolIQ(protocol);
		iq.setFrom(ValueUtils.getInstance().getUser());
		iq.setTo(ValueUtils.getInstance().getServiceName());
		iq.setType(IQ.Type.GET);
		PacketFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(ProtocolIQ.class));
		PacketCollector collector = ConnectionManager.getInstance().getConnection().createPacketCollector(filter);
		ConnectionManager.getInstance().getConnection().sendPacket(iq);

		ProtocolIQ response = (ProtocolIQ) collector.nextResult(10 * 1000);
		collector.cancel();
		if (response != null && response.getType() == IQ.Type.RESULT) {
			String dataXML = response.getChildElementXML();
			Protocol pr = XMLUtils.parserXML(dataXML);
			if ("0".equals(pr.getRcode())) {
				return result;
			}
		}

		return !result;
	}
}
