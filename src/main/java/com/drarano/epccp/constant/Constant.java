/*
 * Gathers the app's shared names and values as static fields: SharedPreferences key strings, keys
 * for home page message data, broadcast action strings and a permission name, chat tool codes,
 * registration type codes, a section alphabet, and a few mutable fields for runtime company and
 * menu text. The final String and int fields with literal values are compile-time constants, so
 * Java copies them into the classes that use them, and a changed value reaches those classes only
 * when they are recompiled. ENVIROMENT_DIR is computed once by ImUtils when the class initializes,
 * and the non-final fields are process-wide state that any code can overwrite.
 */
package com.drarano.epccp.constant;

import com.drarano.epccp.util.ImUtils;

public class Constant {

	/**
	 * Evaluated once, when Constant is first initialized, by calling ImUtils.getSDcardPath(); it
	 * is not a compile-time constant, so reading it from another class triggers that
	 * initialization.
	 */
	public static final String ENVIROMENT_DIR = ImUtils.getSDcardPath();

	/**
	 * Each value repeats its field name, so data stored or passed under these keys stays readable
	 * only while the strings themselves are left unchanged.
	 */
	public static final String HOME_FRAMGMENT_MESSAGE_KEY = "HOME_FRAMGMENT_MESSAGE_KEY";	
	public static final String HOME_MESSAGE_TITLE = "HOME_MESSAGE_TITLE";	
	public static final String HOME_MESSAGE_CONTENT = "HOME_MESSAGE_CONTENT";	
	public static final String HOME_MESSAGE_PICPATH_ONE = "HOME_MESSAGE_PICPATH_ONE";	
	public static final String HOME_MESSAGE_PICPATH_TWO = "HOME_MESSAGE_PICPATH_TWO";	
	public static final String HOME_MESSAGE_PICPATH_THREE = "HOME_MESSAGE_PICPATH_THREE";	
	
		
	//记住密码
	public static final String SHAREDPREFERENCES_KEY_IS_REMBER_PASSWORD = "SHAREDPREFERENCES_KEY_IS_REMBER_PASSWORD";	
	//屏幕高度像素
	public static final String SHAREDPREFERENCES_HEIGHT_PIXELS

	= "SHAREDPREFERENCES_HEIGHT_PIXELS";
	//屏幕宽度像素
	public static final String SHAREDPREFERENCES_WIDTH_PIXELS = "SHAREDPREFERENCES_WIDTH_PIXELS";
	//企业 编码
	public static final String SHAREDPREFERENCES_KEY_COMPANYCODE = "SHAREDPREFERENCES_KEY_COMPANYCODE";
	//登陆密码
	public static final String SHAREDPREFERENCES_KEY_LOGIN_PASSWORD = "SHAREDPREFERENCES_KEY_LOGIN_PASSWORD";
	//是否在前台后台
	public static final String SHAREDPREFERENCES_KEY_IS_IN_HOMEPAGE = "sharedpreferences_key_is_in_homepage";
	//是否显示系统通知图标
	public static final String SHAREDPREFERENCES_KEY_IS_OS_NOTIFISHOW_ICON = "sharedpreferences_key_is_os_notifishow_icon";
	//更改密码
	public static final String SHAREDPREFERENCES_KEY_NEW_PASSWORD = "SHAREDPREFERENCES_KEY_NEW_PASSWORD";

	/**
	 * Holds 27 section labels, "#" at index 0 and then "A" to "Z", so a letter's index is its
	 * offset from 'A' plus one; for example "C" is at 3. The reference is final, but the entries
	 * themselves can still be assigned.
	 */
	public static final String[] ADAPTER_SECTION_ARR = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	//灰色框图表
	public static final String grayIcon = "grayIcon";
	public static final String SHAREDPREFERENCES_KEY_LOGIN_USERNAME = "SHAREDPREFERENCES_KEY_LOGIN_USERNAME";		//登陆页面输入框上次输入的账号和密码  用来拼接key 成功存储
	public static final String SHAREDPREFERENCES_KEY_LAST_LOGIN_USERNAME = "SHAREDPREFERENCES_KEY_LAST_LOGIN_USERNAME";		//登陆页面输入框上次输入的账号和密码  用来拼接key 成功存储
	public static final String SHAREDPREFERENCES_KEY_REAL_NAME = "SHAREDPREFERENCES_KEY_REAL_NAME";		//真实姓名
	public static final String SHAREDPREFERENCES_KEY_IS_BROADCASTMSG ="SHAREDPREFERENCES_KEY_IS_BROADCASTMSG";			//是否开启广播消息
	public static final String SHAREDPREFERENCES_KEY_IS_SHAKESCREENSHOT ="SHAREDPREFERENCES_KEY_IS_SHAKESCREENSHOT";			//是否开启摇一摇截图
	public static final String SHAREDPREFERENCES_KEY_IS_SYSNCHRONOUS_ONLINE ="SHAREDPREFERENCES_KEY_IS_SYSNCHRONOUS_ONLINE";//是否开启联系人位置共享上线提醒

	public static final int down_nitl = 9521000;
	//业务Table常量
	public static final String REGTYPE_MOBILE = "2";
	/**
	 * REGTYPE_APP is "1" and REGTYPE_MOBILE is "2"; FIND_PWD also uses "2", so what that value
	 * means depends on which field a caller compares it against.
	 */
	public static final String REGTYPE_APP = "1";
	public static final String FIND_PWD = "2";

	//聊天消息库Table常量
	//文本消息
	public static final int MESSAGE_MAX_LENGTH = 1000;



	//内部广播
	public static final String MESSAGE_SEND_STATE_BROADCAST = "com.drarano.epccp.broadcast.messageSendStateBroadcast";
	/**
	 * Each action string begins with the app package, which keeps it apart from other apps'
	 * actions; a sender and its receiver must use exactly the same text.
	 */
	public static final String MESSAGE_SEND_FAILD_BROADCAST = "com.drarano.epccp.broadcast.messageSendFaildBroadcast";
	public static final String RECEIVE_MESSAGE_BROADCAST = "com.drarano.epccp.broadcast.receiveMessageBroadcast";
	public static final String UPDATE_MESSAGE_BROADCAST = "com.drarano.epccp.broadcast.updateMessageBroadcast";
	public static final String RECEIVE_ACKNOWLEDGE_BROADCAST ="com.drarano.epccp.broadcast.receiveAcknowledgeBroadcast";
	/** Signature-level permission (AndroidManifest.xml) that the chat broadcasts' receivers require of a sender. */
	public static final String CHAT_BROADCAST_PERMISSION = "com.drarano.epccp.permission.CHAT_BROADCAST";


	/**
	 * Four distinct codes, 1 to 4, so a switch on the chosen chat tool can tell photo, camera,
	 * video and location apart.
	 */
	public static final int CHAT_TOOL_PHOTO = 1;
	public static final int CHAT_TOOL_CAMERA = 2;
	public static final int CHAT_TOOL_VIDEO = 3;
	public static final int CHAT_TOOL_LOCATION = 4;
	


	//站内信链接
	public static final String IE_WEB_PAGE_URL = "IE_WEB_PAGE_URL";
	
	//缓存
	public static final String SHAREDPREFERENCES_KEY_SETTING_VOICE = "SHAREDPREFERENCES_KEY_SETTING_VOICE";
	public static final String SHAREDPREFERENCES_KEY_SETTING_SHOCK = "SHAREDPREFERENCES_KEY_SETTING_SHOCK";
	public static final String SHAREDPREFERENCES_KEY_SETTING_SHOWOVERMSG = "SHAREDPREFERENCES_KEY_SETTING_SHOWOVERMSG";
	
	public static final String SHAREDPREFERENCES_KEY_IS_LOCATIONSHARE = "SHAREDPREFERENCES_KEY_IS_LOCATIONSHARE";

	
	/**
	 * The server address is saved as two separate entries, one for the ip and one for the port.
	 */
	public static final String SHAREDPREFERENCES_KEY_SERVER_IP = "SHAREDPREFERENCES_KEY_SERVER_IP";
	public static final String SHAREDPREFERENCES_KEY_SERVER_PORT = "SHAREDPREFERENCES_KEY_SERVER_PORT";
	
	
	
	
	//首页选择默认的Tab
	public static final String DEFAULT_CURRENT_TAB = "DEFAULT_CURRENT_TAB";
	
	//已安装应用列表缓存
	public static final String KEY_INSTALLED_DETAIL_CACHE =  "KEY_INSTALLED_DETAIL_CACHE";
	
	/**
	 * Not final; unlike the constants above, this and the non-final fields below can be
	 * reassigned at runtime.
	 */
	public static Integer PROMPT_UPMSGINT = 0;		//紧急提示间隔时间

	/**
	 * These start as empty strings, not null, so string calls on them succeed before any code
	 * assigns a real value.
	 */
	public static String COMPANY_NAME = "";
	public static String COMPANY_URL = "";
	public static String COMPANY_PHONE = "";
	public static String MENU_ONE = "";
	public static String MENU_TWO = "";
	public static String MENU_THREE = "";
	public static String TARGET_NUMBER = "";
	/**
	 * It is final like the constants, but as a boxed Integer it is not a compile-time constant;
	 * compare it with equals or after unboxing.
	 */
	public static final Integer OPTYPE_UPDATEUSERINFO = 3;   //好友信息编辑
	
	public static String UMENG_APPKEY = "";
	
	/**
	 * The flag starts false, and as a mutable static it keeps whatever value was last assigned
	 * until the process ends.
	 */
	public static boolean CHECK_ON_CHATPAGE = false;

}
