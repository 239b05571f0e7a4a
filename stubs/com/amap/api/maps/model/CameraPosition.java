/*
 * Stand-in for the AMap SDK (com.amap.api.maps.model), which no registry serves: where the map's
 * camera looks (target) and its zoom, made with CameraPosition.builder().
 */
package com.amap.api.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private LatLng target;
		private float zoom;

		private Builder() {
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
