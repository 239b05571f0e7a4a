/*
 * Process-wide holder of login and profile values, each kept in a field and mirrored to
 * SharedPreferences through SharedPreferencesUtil. Setters update the field and then write the
 * preference. Getters return the cached field and reload it from preferences only while it still
 * holds its not-loaded marker, which is "" for strings and -1 for sexInt. Every preference access
 * passes the context field, which stays null until setContext is called. The login flag has no
 * cached copy and is read and written directly through preferences.
 */
package com.drarano.epccphandle.util;

import android.content.Context;

/**
 * 变量管理工具类(单例模式)
 *
 */
public class ValueUtils {
	
	/**
	 * Created lazily by getInstance and never reset afterwards.
	 */
	private static ValueUtils _instance = null;
	
	//SharedPreferences
	private Context context = null;	//环境变量
	
	/**
	 * An empty string marks these String fields as not loaded, so storing "" through a setter also
	 * makes the next getter read the preference again.
	 */
	private String username = ""; 	//用户名
	private String password = "";	//密码
	
	private String user = "";		//完整JID
	private String serviceName = "";//服务号名(<jid>)
	
	private String nkname = "";		//昵称
	private String avatar = "";		//头像	
	private String qq = "";			//QQ
	private String email = "";		//电子邮箱
	/**
	 * -1 means not loaded yet: getSexInt rereads preferences while the cached value is -1.
	 */
	private int sexInt = -1;		//性别
	
	//单例模式取对象
	public static synchronized ValueUtils getInstance(){
		// The method is synchronized, so two threads that call it first at the same time still get
		// one shared instance.
		if(_instance == null){
			_instance = new ValueUtils();
		}
		return _instance;
	}
	
	//SET AND GET 环境变量
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public boolean isLogined() {
		// Read from preferences on every call, with no copy kept in memory.
		return SharedPreferencesUtil.getInstance(context).getSharedBoolean("isLogined");
	}
	public void setLogined(boolean isLogined) {
		SharedPreferencesUtil.getInstance(context).setSharedBoolean("isLogined", isLogined);	
	}
	public String getUsername() {
		if("".equals(username)){
			// If the preference also yields "", the field stays empty and the next call reads the
			// preference again.
			username = SharedPreferencesUtil.getInstance(context).getSharedString("username");
		}
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
		SharedPreferencesUtil.getInstance(context).setSharedString("username", username);
	}
	public void setPassword(String password) {
		this.password = password;
		SharedPreferencesUtil.getInstance(context).setSharedString("password", password);
	}
	public String getPassword() {
		if("".equals(password)){
			password = SharedPreferencesUtil.getInstance(context).getSharedString("password");
		}
		return password;
	}
	public String getUser() {
		if("".equals(user)){
			user = SharedPreferencesUtil.getInstance(context).getSharedString("user");
		}
		return user;
	}
	public void setUser(String user) {
		this.user = user;
		SharedPreferencesUtil.getInstance(context).setSharedString("user", user);
	}
	public String getServiceName() {
		if("".equals(serviceName)){
			serviceName = SharedPreferencesUtil.getInstance(context).getSharedString("serviceName");
		}
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
		SharedPreferencesUtil.getInstance(context).setSharedString("serviceName", serviceName);
	}
	public String getNkname() {
		if("".equals(nkname)){
			nkname = SharedPreferencesUtil.getInstance(context).getSharedString("nkname");
		}
		return nkname;
	}
	public void setNkname(String nkname) {
		this.nkname = nkname;
		SharedPreferencesUtil.getInstance(context).setSharedString("nkname", nkname);
	}
	public String getAvatar() {
		if("".equals(avatar)){
			avatar = SharedPreferencesUtil.getInstance(context).getSharedString("avatar");
		}
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
		SharedPreferencesUtil.getInstance(context).setSharedString("avatar", avatar);
	}
	public String getQq() {
		if("".equals(qq)){
			qq = SharedPreferencesUtil.getInstance(context).getSharedString("qq");
		}
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
		SharedPreferencesUtil.getInstance(context).setSharedString("qq", qq);
	}
	public String getEmail() {
		if("".equals(email)){
			email = SharedPreferencesUtil.getInstance(context).getSharedString("email");
		}
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
		SharedPreferencesUtil.getInstance(context).setSharedString("email", email);
	}
	public int getSexInt() {
		if(sexInt == -1){
			sexInt = SharedPreferencesUtil.getInstance(context).getSharedInt("sexInt");
		}
		return sexInt;
	}
	public void setSexInt(int sexInt) {
		// Storing -1 keeps the not-loaded marker, so the next getSexInt reads the preference
		// again.
		this.sexInt = sexInt;
		SharedPreferencesUtil.getInstance(context).setSharedInt("sexInt", sexInt);
	}
	
}
