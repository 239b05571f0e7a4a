/*
 * Declares the user-side operations of the connection layer: system parameters, password and
 * verification code, registration and login, home and personal data, and receiving, sending and
 * removing chat. Most methods take a Protocol request and throw XMPPException when the exchange
 * fails. Results come back as the declared return types, such as an int for userRegister and
 * userLogin.
 */
package com.drarano.epccphandle;

import android.content.Context;

import com.drarano.epccphandle.bean.RegisterUserInfo;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.response.Response1130;

import java.lang.reflect.InvocationTargetException;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;

/**
 * 用户操作接口
 */
public interface UserAction {

	void obtainSystemParameters(Context context, Protocol protocol) throws XMPPException;

	void changePassword(String newPwd) throws XMPPException;

	boolean verificationPassword(Protocol protocol) throws XMPPException;

	String getVerificationCode(Protocol protocol) throws IllegalArgumentException, JSONException,
			IllegalAccessException, InvocationTargetException, XMPPException;

	int userRegister(RegisterUserInfo user) throws XMPPException;

	int userLogin(String userName, String pwd);

	boolean anonymousLogin(Protocol protocol) throws XMPPException;

	String obtainHomeData(Protocol protocol) throws XMPPException;

	void receivePublicInfo() throws XMPPException;

	void removeChat();

	void receiveChat();

	void sendChat(String msgTo, Protocol protocol) throws XMPPException;

	Response1130 obtainPersonalInfo(Protocol protocol) throws XMPPException;

	boolean changePersonalInfo(Protocol protocol) throws XMPPException;

}
