/*
 * A Protocol with an extra long date for a received message, plus a fixed serialVersionUID for
 * Java serialization.
 */
package com.drarano.epccphandle.bean;

import com.drarano.epccphandle.protocol.Protocol;

/**
 * 收到的消息：协议字段加上消息时间
 */
public class MessageInfo extends Protocol {

	private static final long serialVersionUID = 1L;

	private long date;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
