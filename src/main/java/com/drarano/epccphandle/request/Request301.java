/*
 * Payload with setters only. Which of the two operations is meant depends solely on whether
 * setVcode received a non-null value.
 */
package com.drarano.epccphandle.request;

/**
 * 获取/校验短信验证码：不带 vcode 为获取，带 vcode 为校验
 */
public class Request301 {

	private String mobile;
	private String bzType;
	private String vcode;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setBzType(String bzType) {
		this.bzType = bzType;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

}
