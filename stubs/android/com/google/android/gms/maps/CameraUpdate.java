// Stand-in for Google Maps (com.google.android.gms.maps), written for this project:
// only keeps the target and zoom it was made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng destino;
	final float zoom;

	CameraUpdate(LatLng destino, float zoom) {
		this.destino = destino;
		this.zoom = zoom;
	}
}
