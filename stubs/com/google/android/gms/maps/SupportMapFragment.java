// Stand-in for Google Play services maps' SupportMapFragment: no map is rendered; its view is a
// TextView listing the titles of the markers added to its map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	public SupportMapFragment() {
	}

	/** The same map for the fragment's whole life. */
	public GoogleMap getMap() {
		if (mMap == null)
			mMap = new GoogleMap();
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		getMap().setTitlesView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMap != null)
			mMap.setTitlesView(null);
	}
}
