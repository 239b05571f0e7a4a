/*
 * Holds the fields of a personal-info change, with setters only. sex is a primitive int, so unlike
 * the String fields it is never null and is sent with 0 when not set.
 */
package com.drarano.epccphandle.request;

/**
 * 修改个人信息：字段名即JSON键，null的字段不发送
 */
public class Request112 {

	private int sex;
	private String nickname;
	private String username;
	private String avatar;
	private String qq;
	private String email;

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
