/*
 * Mutable, Serializable chat message record whose sixteen fields each have one matching constant
 * in the nested Columns interface. Text, picture, voice, short-video and group notices all share
 * this one class: msgType tells them apart, and only the path and length fields that kind needs
 * get filled. Getters and setters only copy values and check nothing across fields, so callers
 * must set a consistent combination.
 */
package com.drarano.epccp.vo;

import java.io.Serializable;

/**
 * Serializable chat message record; Columns names the database columns it is stored in.
 */
public class MsgInfo implements Serializable {

	/**
	 * Null until set; unlike the path, time and serial fields below, it has no default value.
	 */
	private String sendTo;
	private String sendToName;
	private String haveName;
	private int sendState;//消息是否发送成功标志  1 发送成功  2发送不成功   4通知消息
	private int unRead;//未读个数
	private int msgType;// 1：文本消息
						// 2：图片消息
						// 3：语音消息
						// 4:群组入组
						// 5:群组出组
						// 6:表情消息
	private String msgContent;// 文本消息这里为消息文本，
	/**
	 * The code sets 1 for a message this user sent and 2 for a received one; this is separate
	 * from msgType.
	 */
	private int sendType;// 消息类型，0：本人发送;1：接受到的消息
	/**
	 * The String fields with "" defaults (picPath, voicePath, sendTime, serialNum) read as empty
	 * rather than null on a new object, so callers can use them without a null check until a
	 * setter stores null.
	 */
	private String picPath = "";
	private String voicePath = "";
	private String sendTime = "";// 消息发送时间
	private int voiceLen;//语音播放时间
	/**
	 * Kept apart from voiceLen: that one holds voice playback time, this one the short-video
	 * length, and each has its own column.
	 */
	private int voideLen;//小视频长度
	private String voidePic;
	private String serialNum = "";
	/**
	 * Starts at 1 rather than 0, so getEmtype returns 1 for a message whose setter was never
	 * called.
	 */
	private int emtype = 1;
	
	public String getSendTo() {
		return sendTo;
	}
	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}
	public String getSendToName() {
		return sendToName;
	}
	public void setSendToName(String sendToName) {
		this.sendToName = sendToName;
	}
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public int getUnRead() {
		return unRead;
	}
	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
	
	public int getVoideLen() {
		return voideLen;
	}
	public void setVoideLen(int voideLen) {
		this.voideLen = voideLen;
	}


	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getMsgContent() {
		return msgContent;
	}
	
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public int getSendType() {
		return sendType;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	/**
	 * Each constant's value is its own name, and every field has exactly one; UREAD is the only
	 * one whose name differs from its field, unRead. A field added to the class needs a constant
	 * here too, and changing a value changes the column name used for storage.
	 */
	public interface Columns {
		public static final String SEND_TO = "SEND_TO";
		public static final String HAVE_NAME = "HAVE_NAME";
		public static final String EM_TYPE = "EM_TYPE";
		public static final String UREAD = "UREAD";
		public static final String VOICE_LEN = "VOICE_LEN";
		public static final String PIC_PATH = "PIC_PATH";
		public static final String SEND_STATE = "SEND_STATE";
		public static final String MSG_TYPE = "MSG_TYPE";
		public static final String VOICE_PATH = "VOICE_PATH";
		public static final String SEND_TO_NAME = "SEND_TO_NAME";
		public static final String SEND_TIME = "SEND_TIME";
		public static final String SEND_TYPE = "SEND_TYPE";
		public static final String MSG_CONTENT = "MSG_CONTENT";
		public static final String SERIAL_NUM = "SERIAL_NUM";
		public static final String VOIDE_PIC = "VOIDE_PIC";
		public static final String VOIDE_LEN = "VOIDE_LEN";
	}
	public String getHaveName() {
		return haveName;
	}
	public void setHaveName(String haveName) {
		this.haveName = haveName;
	}
	public int getEmtype() {
		return emtype;
	}
	public void setEmtype(int emtype) {
		this.emtype = emtype;
	}
	public String getVoidePic() {
		return voidePic;
	}
	public void setVoidePic(String voidePic) {
		this.voidePic = voidePic;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	public int getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}
	
}
