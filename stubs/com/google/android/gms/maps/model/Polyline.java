// Stand-in for Google Play services maps' Polyline: the points of a line added to the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> mPoints;

	public Polyline(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}
}
