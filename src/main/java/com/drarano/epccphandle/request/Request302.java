/*
 * Payload with setters only, carrying the new password together with username, mobile and the SMS
 * code. Nothing here checks or encodes the values.
 */
package com.drarano.epccphandle.request;

/**
 * 找回密码：用验证码重设密码
 */
public class Request302 {

	private String password;
	private String username;
	private String mobile;
	private String vcode;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

}
