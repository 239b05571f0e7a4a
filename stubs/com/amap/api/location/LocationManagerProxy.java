/*
 * Stand-in for the AMap SDK (com.amap.api.location), which no registry serves: AMap's location
 * device. There is no AMap positioning here, so a request is answered once, on the main thread,
 * with the newest last known location of the device's own LocationManager (any provider); when
 * the device knows none, or the app may not read it, nothing is reported.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	/** A new proxy each time: it keeps only its own listeners. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The provider, interval and distance are not used: the answer comes once, if at all. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		handler.post(() -> {
			if (!listeners.contains(listener)) {
				return;
			}
			Location known = lastKnownLocation();
			if (known != null) {
				// The device's coordinates are passed on unchanged. AMap's SDK reports fixes in
				// its own shifted coordinate system within China.
				listener.onLocationChanged(new AMapLocation(known));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String name : manager.getAllProviders()) {
			try {
				Location location = manager.getLastKnownLocation(name);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for this provider, or it is gone
			}
		}
		return newest;
	}
}
