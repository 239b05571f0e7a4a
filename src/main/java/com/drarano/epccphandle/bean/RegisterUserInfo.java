/*
 * Data holder for one registration request, filled through setters and passed to
 * UserAction.userRegister. Every field is a String that stays null until set. Values are stored
 * exactly as given, with no validation here, and nothing in the class ties username and mobile to
 * each other.
 */
package com.drarano.epccphandle.bean;

/**
 * 注册信息
 */
public class RegisterUserInfo {

	private String username;
	private String password;
	private String ecode;
	private String mobile;
	private String rtype;
	private String vcode;
	private String nickname;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEcode() {
		return ecode;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
