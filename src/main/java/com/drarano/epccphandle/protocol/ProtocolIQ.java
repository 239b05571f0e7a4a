/*
 * Smack IQ that carries one Protocol and uses the XML that XMLUtils.toXML builds from it as its
 * child element.
 */
package com.drarano.epccphandle.protocol;

import com.drarano.epccphandle.util.XMLUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 自定义IQ类 
 *
 */
public class ProtocolIQ extends IQ {
	
	private Protocol protocol;

	public ProtocolIQ(Protocol protocol) {
		this.protocol = protocol;
	}
	
	@Override
	public String getChildElementXML() {
		// Returns null when XMLUtils.toXML catches a serialization error.
		return XMLUtils.toXML(protocol);
	}
	
}
