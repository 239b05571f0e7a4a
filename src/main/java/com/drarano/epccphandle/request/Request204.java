/*
 * Chat message payload with setters only: the sender and receiver with their names, validity,
 * msg_src and a list of Body entries.
 */
package com.drarano.epccphandle.request;

import java.util.List;

/**
 * 聊天消息(208)的数据：body 为消息内容列表
 */
public class Request204 {

	private String to;
	private String from;
	private String fname;
	private String tname;
	/**
	 * validity and msg_src are ints, so they are 0 when not set and, unlike the String fields,
	 * never null.
	 */
	private int validity;
	private int msg_src;
	private List<Body> body;

	public void setTo(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	public void setMsg_src(int msg_src) {
		this.msg_src = msg_src;
	}

	public void setBody(List<Body> body) {
		this.body = body;
	}

	/**
	 * 一条消息内容：style 1 文字(content)、2 图片(pic)、3 语音(url, time 秒)；time 为0时不发送
	 */
	public static class Body {

		private String style;
		private String content;
		private String pic;
		/**
		 * Stays 0 for text and picture bodies unless set.
		 */
		private long time;
		private String url;

		public void setStyle(String style) {
			this.style = style;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
