/*
 * Personal info returned by UserAction.obtainPersonalInfo. Every field has a setter, but only
 * nickname, avatar, sex, qq and email have getters in this class.
 */
package com.drarano.epccphandle.response;

/**
 * 个人信息
 */
public class Response1130 {

	private long id;
	private String username;
	private int uType;
	private String name;
	private String nickname;
	private String avatar;
	private String signature;
	/**
	 * sex and age are ints and birthday is a long, so each stays 0 when the response does not set
	 * it.
	 */
	private int sex;
	private int age;
	private long birthday;
	private String qq;
	private String email;

	public void setId(long id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
