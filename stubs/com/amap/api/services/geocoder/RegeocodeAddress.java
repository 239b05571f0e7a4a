/*
 * Stand-in for the AMap SDK (com.amap.api.services.geocoder), which no registry serves: the
 * address found for a point, as one line of text.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
