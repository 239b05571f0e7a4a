/*
 * Stand-in for the AMap SDK (com.amap.api.services.geocoder), which no registry serves: the answer
 * to a forward geocoding request. The app never asks one, so none is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	private GeocodeResult() {
	}
}
