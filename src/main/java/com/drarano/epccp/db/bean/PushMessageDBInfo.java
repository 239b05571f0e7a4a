/*
 * Describes one push message row. Columns holds the column names that DBOpenHelper uses to build
 * the table, and the private fields with their getters and setters carry one row's values in
 * memory. Every value is a String, matching the text columns.
 */
package com.drarano.epccp.db.bean;

public class PushMessageDBInfo {
	
	public interface Columns{
		public static final String MSG_ID = "MSG_ID";				//序号
		/**
		 * SERIAL is the table's primary key, so two messages with the same serial cannot both be
		 * stored.
		 */
		public static final String SERIAL = "SERIAL";			//消息唯一编号
		public static final String ECODE = "ECODE";				//企业编码
		public static final String ICODE = "ICODE";				//标识
		/**
		 * FROM and TO are SQL keywords, so SQL quotes them as column names.
		 */
		public static final String FROM = "FROM";				//消息发送者
		public static final String TO = "TO";						//消息接收者
		public static final String BODY = "BODY";				//消息内容
		public static final String VALIDITY = "VALIDITY";	//消息有效期
	}
	

	/**
	 * Each field matches one Columns name and stays null until its setter is called.
	 */
	private String MSG_ID;
	private String SERIAL;
	private String ECODE;
	private String ICODE;
	private String FROM;

	private String TO;
	private String BODY;
	private String VALIDITY;
	
	public String getMSG_ID() {
		return MSG_ID;
	}
	public void setMSG_ID(String msgId) {
		MSG_ID = msgId;
	}
	public String getSERIAL() {
		return SERIAL;
	}
	public void setSERIAL(String serial) {
		SERIAL = serial;
	}
	public String getECODE() {
		return ECODE;
	}
	public void setECODE(String ecode) {
		ECODE = ecode;
	}
	public String getICODE() {
		return ICODE;
	}
	public void setICODE(String icode) {
		ICODE = icode;
	}
	public String getFROM() {
		return FROM;
	}
	public void setFROM(String from) {
		FROM = from;
	}
	public String getTO() {
		return TO;
	}
	public void setTO(String to) {
		TO = to;
	}
	public String getBODY() {
		return BODY;
	}
	public void setBODY(String body) {
		BODY = body;
	}
	public String getVALIDITY() {
		return VALIDITY;
	}
	public void setVALIDITY(String validity) {
		VALIDITY = validity;
	}
	

}
