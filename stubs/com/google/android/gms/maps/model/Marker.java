// Stand-in for Google Play services maps' Marker: a marker added to the map; the info window is
// only marked as shown.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng mPosition;
	private final String mTitle;
	private boolean mInfoWindowShown = false;

	public Marker(LatLng position, String title) {
		mPosition = position;
		mTitle = title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
