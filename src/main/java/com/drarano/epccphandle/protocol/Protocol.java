/*
 * Serializable message record of six nullable strings (serial, ecode, icode, data, rcode, rmsg)
 * passed between the XML helpers and the IQ wrapper. XMLUtils.toXML writes each non-null field as
 * a child element, and the parsers fill the fields through the setters.
 */
package com.drarano.epccphandle.protocol;

import java.io.Serializable;

public class Protocol implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String serial;
	private String ecode;
	private String icode;
	private String data;
	private String rcode;
	private String rmsg;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	public String getEcode() {
		return ecode;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public String getIcode() {
		return icode;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRmsg() {
		return rmsg;
	}

	public void setRmsg(String rmsg) {
		this.rmsg = rmsg;
	}

	@Override
	public String toString() {
		// A field that is null prints as the word null, for example " serial=null".
		return new StringBuffer("[Protocol] ")
		.append(" serial=" + getSerial())
		.append(" ecode=" + getEcode())
		.append(" icode=" + getIcode())
		.append(" data=" + getData())
		.append(" rcode=" + getRcode())
		.append(" rmsg=" + getRmsg())
		.toString();
	}

}
