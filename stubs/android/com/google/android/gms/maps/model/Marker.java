// Stand-in for Google Maps (com.google.android.gms.maps.model), written for this project:
// only the members the app calls. GoogleMap makes markers and overrides showInfoWindow().
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions opciones;

	protected Marker(MarkerOptions options) {
		opciones = options;
	}

	public String getTitle() {
		return opciones.getTitle();
	}

	public String getSnippet() {
		return opciones.getSnippet();
	}

	public LatLng getPosition() {
		return opciones.getPosition();
	}

	public void showInfoWindow() {
	}
}
