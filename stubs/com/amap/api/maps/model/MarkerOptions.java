/*
 * Stand-in for the AMap SDK (com.amap.api.maps.model), which no registry serves: what a marker
 * added with AMap.addMarker is (where, its icon, whether it can be dragged); the setters chain.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
