/*
 * Stand-in for the AMap SDK (com.amap.api.services.geocoder), which no registry serves: the
 * client of AMap's geocoding server. There is no such server here, so getFromLocationAsyn answers
 * from the query alone: on the main thread, with rCode 0 and an address that is the point's
 * coordinates as text ("22.543100 113.942500", latitude first). The text has no comma, because
 * the app joins "longitude,latitude,address" with commas.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

	/** Coordinates in AMap's own system. */
	public static final String AMAP = "amap";

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.point;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(String.format(
				Locale.ROOT, "%.6f %.6f", point.getLatitude(), point.getLongitude())));
		handler.post(() -> {
			OnGeocodeSearchListener current = listener;
			if (current != null) {
				current.onRegeocodeSearched(result, 0);
			}
		});
	}
}
