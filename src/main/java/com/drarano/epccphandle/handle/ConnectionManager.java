/*
 * Every caller that needs the server goes through the synchronized getConnection. It rebuilds the
 * connection when the address or port in HandleStaticValue no longer match, and connects it when
 * it is down. The constructor registers the IQ provider for "x" elements once, when the singleton
 * is created, before any connection exists.
 */
package com.drarano.epccphandle.handle;

import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.protocol.ProtocolIQParseProvider;
import com.drarano.epccphandle.util.ValueUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

import android.util.Log;

/**
 * 连接管理(单例)：保持一个到 SERVER_IP:SERVER_PORT 的 XMPPConnection，断开后重连仍用同一个对象，
 * 因为监听器挂在它上面；只有服务器地址改变时才新建。
 */
public class ConnectionManager {
	private static final String TAG = "ConnectionManager";
	private static final String NAMESPACE = "http://www.drarano.com/app";
	private static final ConnectionManager _instance = new ConnectionManager();

	private XMPPConnection connection;

	private ConnectionManager() {
		ProviderManager.getInstance().addIQProvider("x", NAMESPACE, new ProtocolIQParseProvider());
	}

	public static ConnectionManager getInstance() {
		return _instance;
	}

	/**
	 * 返回连接，未连接时先连接；连接失败时返回未连接的对象。每次连上后先取系统参数(101)。
	 */
	public synchronized XMPPConnection getConnection() {
		// Checked against the current static values on every call, so a changed SERVER_IP or
		// SERVER_PORT takes effect on the next call. The old connection is closed first.
		if (connection == null || !HandleStaticValue.SERVER_IP.equals(connection.getHost())
				|| HandleStaticValue.SERVER_PORT != connection.getPort()) {
			closeConnection();
			ConnectionConfiguration config = new ConnectionConfiguration(HandleStaticValue.SERVER_IP,
					HandleStaticValue.SERVER_PORT);
			// TLS is turned off for this connection.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
		}
		if (!connection.isConnected()) {
			try {
				connection.connect();
				Protocol protocol = new Protocol();
				// The serial is the current time in milliseconds, and data, rcode and rmsg are
				// empty strings rather than null.
				protocol.setSerial(String.valueOf(System.currentTimeMillis()));
				protocol.setIcode("101");
				protocol.setEcode(HandleStaticValue.COMPANY_CODE);
				protocol.setData("");
				protocol.setRcode("");
				protocol.setRmsg("");
				UserActionImpl.getInstance().obtainSystemParameters(ValueUtils.getInstance().getContext(), protocol);
			} catch (Exception e) {
				// A failed connect or parameter fetch is only logged. The caller gets the
				// unconnected object back and must check isConnected itself.
				Log.e(TAG, "connect error:", e);
			}
		}
		return connection;
	}

	/**
	 * 断开连接；已断开(如被踢下线)的连接也要关闭，否则下次连接会用旧账号自动登录
	 */
	public synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
