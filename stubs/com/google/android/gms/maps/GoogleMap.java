// Stand-in for Google Play services maps: keeps the markers, polylines and camera position the app
// sets; nothing is rendered.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
	/** The fragment's view that lists the marker titles, or null while it has none. */
	private TextView mTitlesView;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		mMarkers.add(marker);
		updateTitlesView();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		mPolylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom;
		mCameraPosition = new CameraPosition(update.target, zoom);
	}

	/** Moves at once; the callback, if any, is told the move finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}

	void setTitlesView(TextView view) {
		mTitlesView = view;
		updateTitlesView();
	}

	/** One line per marker that has a title. */
	String getTitlesText() {
		StringBuilder text = new StringBuilder();
		for (Marker marker : mMarkers) {
			if (marker.getTitle() == null)
				continue;
			if (text.length() > 0)
				text.append('\n');
			text.append(marker.getTitle());
		}
		return text.toString();
	}

	private void updateTitlesView() {
		if (mTitlesView != null)
			mTitlesView.setText(getTitlesText());
	}
}
