/*
 * Response holder with a single text field, cmsg, read and written through its accessors.
 */
package com.drarano.epccphandle.response;

public class Response1040 {

	private String cmsg;

	public String getCmsg() {
		return cmsg;
	}

	public void setCmsg(String cmsg) {
		this.cmsg = cmsg;
	}
	
}
