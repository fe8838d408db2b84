// Stand-in for Google Play services maps' LatLngBounds: the south-west and north-east corners of
// the points included (no wrap across the 180th meridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double mMinLat = Double.POSITIVE_INFINITY;
		private double mMinLng = Double.POSITIVE_INFINITY;
		private double mMaxLat = Double.NEGATIVE_INFINITY;
		private double mMaxLng = Double.NEGATIVE_INFINITY;
		private boolean mHasPoint = false;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mMinLat = Math.min(mMinLat, point.latitude);
			mMinLng = Math.min(mMinLng, point.longitude);
			mMaxLat = Math.max(mMaxLat, point.latitude);
			mMaxLng = Math.max(mMaxLng, point.longitude);
			mHasPoint = true;
			return this;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build() {
			if (!mHasPoint)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(mMinLat, mMinLng), new LatLng(mMaxLat, mMaxLng));
		}
	}
}
