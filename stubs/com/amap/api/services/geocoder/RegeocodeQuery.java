/*
 * Stand-in for the AMap SDK (com.amap.api.services.geocoder), which no registry serves: a reverse
 * geocoding request, a point with a search radius in metres and the point's coordinate system
 * (GeocodeSearch.AMAP).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;
	/**
	 * Stored only; never read here.
	 */
	private final float radius;
	private final String latLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
