/*
 * Stand-in for the AMap SDK (com.amap.api.services.geocoder), which no registry serves: the answer
 * to a RegeocodeQuery, made by GeocodeSearch.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
