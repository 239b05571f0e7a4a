/*
 * Stand-in for the AMap SDK (com.amap.api.maps), which no registry serves: the support Fragment
 * that shows the map. Nothing is rendered: its view is a plain, empty View, and getMap gives the
 * fragment's AMap.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private AMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}
}
