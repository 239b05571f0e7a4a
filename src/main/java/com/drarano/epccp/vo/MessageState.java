/*
 * Holds one send receipt: the serial number of the message it refers to and the send state code.
 * Both are set through setters without checks.
 */
package com.drarano.epccp.vo;

/**
 * 消息发送回执(2080)：流水号与发送状态(0 成功)
 */
public class MessageState {

	private String serialNum;
	private int sendState;

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

}
