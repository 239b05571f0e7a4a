/*
 * Stand-in for the AMap SDK (com.amap.api.location), which no registry serves: the listener that
 * LocationManagerProxy reports fixes to, through onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
