/*
 * Request that carries a message id and a page count.
 */
package com.drarano.epccphandle.request;

public class Request104 {

	private long msg_id;
	private Integer count;
	public long getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}
	public Integer getCount() {
		// Clamps the count: null or 0 gives 10 and anything above 20 gives 20, so 15 stays 15 and
		// 35 becomes 20.
		return (count==null||count==0)?10:(count>20?20:count);
	}
	public void setCount(Integer count) {
		this.count = count;
	}
}
