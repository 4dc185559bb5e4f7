// Stand-in for Google Maps (com.google.android.gms.maps.model), written for this project:
// only keeps the drawable id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
