/*
 * Gets a single location for a caller. getLocation subscribes one listener to each enabled
 * provider, GPS and network, and schedules a 20-second timeout on the main looper. Whichever
 * arrives first, a fix or the timeout, goes through report, which cancels the other and
 * unsubscribes before calling the LocationResult. The state lives in fields, so one instance
 * serves one request at a time, and a second getLocation call replaces the callback.
 */
package com.evtanor.rents.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports one location: the first fix from the GPS or network provider, or, when none comes in
 * time, the newest last known location (or null).
 */
public class LocationDetector {
	/**
	 * Milliseconds to wait for a fix before falling back to the last known locations.
	 */
	private static final int TIMEOUT = 20000;

	private LocationManager mLocationManager;
	private LocationResult mLocationResult;
	/**
	 * Bound to the main looper, so the timeout runs on the main thread whichever thread called
	 * getLocation.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * Returns false when neither provider is enabled; no result is reported then.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled = isEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = isEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled)
			return false;

		if (gpsEnabled)
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
		if (networkEnabled)
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
		mHandler.postDelayed(mTimeout, TIMEOUT);
		return true;
	}

	/**
	 * Any exception from the provider check counts as disabled, so that provider is neither
	 * subscribed nor read for a last known fix.
	 */
	private boolean isEnabled(String provider) {
		try {
			return mLocationManager.isProviderEnabled(provider);
		} catch (Exception e) {
			return false;
		}
	}

	private void report(Location location) {
		mHandler.removeCallbacks(mTimeout);
		mLocationManager.removeUpdates(mListener);
		mLocationResult.gotLocation(location);
	}

	private final LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			report(location);
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			Location best = null;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!isEnabled(provider))
					continue;
				Location last = mLocationManager.getLastKnownLocation(provider);
				// Keeps whichever last fix is newer by timestamp. If neither provider has one,
				// report passes null.
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
			}
			report(best);
		}
	};
}
