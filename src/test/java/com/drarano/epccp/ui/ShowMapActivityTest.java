/*
 * Robolectric tests of the map screen. One test passes a location as a comma-separated intent
 * extra, then checks the camera, the two markers and which parts of the layout show. The other
 * opens the screen with an empty location, leaves at once and counts the shown dialogs after the
 * locating timeout has passed. The map is reached through the map fragment in the screen's
 * fragment manager.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.MarkerOptions;
import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J36: a location as a chat row hands it shows on the map with its pin and its name. */
@RunWith(RobolectricTestRunner.class)
public class ShowMapActivityTest extends AppTestCase {

	@Test
	public void locationShowsPinAndPlaceName() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class);
		// The extra holds longitude, latitude and a place name, in that order: the asserts below
		// read 113.94 as longitude and 22.52 as latitude.
		intent.putExtra("locationInfo", "113.94,22.52,深圳湾公园");
		ShowMapActivity screen = open(ShowMapActivity.class, intent).get();
		AMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();

		assertEquals(22.52, map.getCameraPosition().target.latitude, 0);
		assertEquals(113.94, map.getCameraPosition().target.longitude, 0);
		// The camera is expected at zoom 17.
		assertEquals(17f, map.getCameraPosition().zoom, 0);
		List<MarkerOptions> markers = map.getMarkers();
		// Two markers share the same point. The first uses the pin drawable, and the second a
		// bitmap drawn from the view built for the place name.
		assertEquals(2, markers.size());
		for (MarkerOptions marker : markers) {
			assertEquals(22.52, marker.getPosition().latitude, 0);
			assertEquals(113.94, marker.getPosition().longitude, 0);
		}
		assertEquals(R.drawable.markpoint, markers.get(0).getIcon().getResourceId());
		// The second marker's bitmap must match, by sameAs, a fresh rendering of the same name
		// view.
		assertTrue(markers.get(1).getIcon().getBitmap().sameAs(ShowMapActivity.getViewBitmap(screen.getView("深圳湾公园"))));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.showmap_mapview_layout).getVisibility());
		// Showing a received location leaves the send button hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.showmap_sendlocation_btn).getVisibility());
	}

	/** Leaving the pick screen before a fix has come ends the locating: its 15 s timeout opens no retry dialog later. */
	@Test
	public void leavingBeforeAFixOpensNoDialogLater() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class);
		intent.putExtra("locationInfo", "");
		ActivityController<ShowMapActivity> screen = open(ShowMapActivity.class, intent);
		screen.get().findViewById(R.id.showmap_title_btn_back).performClick();
		assertTrue(screen.get().isFinishing());
		// The controller is driven through pause, stop and destroy, as after a finish.
		screen.pause().stop().destroy();
		// Real time must pass for the timeout, so the thread sleeps 16 s before the looper is
		// idled to run whatever was posted to it.
		Thread.sleep(16000);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one shown dialog is expected after the wait.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
