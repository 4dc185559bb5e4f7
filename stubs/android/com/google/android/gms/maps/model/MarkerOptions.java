// Stand-in for Google Maps (com.google.android.gms.maps.model), written for this project:
// only the members the app calls, plus the getters Marker reads.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng posicion;
	private String titulo, descripcion;
	private BitmapDescriptor icono;

	public MarkerOptions position(LatLng latlng) {
		posicion = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		titulo = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		descripcion = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icono = icon;
		return this;
	}

	public LatLng getPosition() {
		return posicion;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return descripcion;
	}

	public BitmapDescriptor getIcon() {
		return icono;
	}
}
