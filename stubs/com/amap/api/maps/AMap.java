/*
 * Stand-in for the AMap SDK (com.amap.api.maps), which no registry serves: the map, without any
 * rendering. It keeps the camera position and the markers added; each camera move is reported to
 * the OnCameraChangeListener on the main thread, as onCameraChange and then onCameraChangeFinish
 * with the new position.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnCameraChangeListener {

		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MarkerOptions> markers = new ArrayList<>();
	private CameraPosition cameraPosition;
	private OnCameraChangeListener cameraChangeListener;

	AMap() {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.position;
		cameraPosition = position;
		handler.post(() -> {
			OnCameraChangeListener listener = cameraChangeListener;
			if (listener != null) {
				listener.onCameraChange(position);
				listener.onCameraChangeFinish(position);
			}
		});
	}

	/**
	 * AMap returns the added Marker. This returns nothing and keeps the options object itself.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The markers added since the last clear() (the stand-in's record of what the map shows). */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	/** Removes all markers. */
	public void clear() {
		markers.clear();
	}
}
