// Stand-in for Google Play services maps' PolylineOptions: keeps a line's points (width and colour
// are taken but nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth = 10.0f;
	private int mColor = 0xff000000;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
