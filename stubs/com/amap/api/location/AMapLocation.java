/*
 * Stand-in for the AMap SDK (com.amap.api.location), which no registry serves: a location fix, a
 * copy of what the device's LocationManager knows (its extras, if any, come along).
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike AMap's fix, this one carries no address or city fields.
 */
public class AMapLocation extends Location {

	AMapLocation(Location location) {
		super(location);
	}
}
