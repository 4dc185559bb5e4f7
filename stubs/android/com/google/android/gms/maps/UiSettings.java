// Stand-in for Google Maps (com.google.android.gms.maps), written for this project:
// only keeps the settings the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControles = true, botonUbicacion = true, brujula = true, rotar = true, zoomGestos = true;

	UiSettings() {
	}

	/**
	 * These setters only store the flag; unlike Google Maps, no control or gesture changes.
	 */
	public void setZoomControlsEnabled(boolean enabled) { zoomControles = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { botonUbicacion = enabled; }
	public void setCompassEnabled(boolean enabled) { brujula = enabled; }
	public void setRotateGesturesEnabled(boolean enabled) { rotar = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { zoomGestos = enabled; }

	public boolean isZoomControlsEnabled() { return zoomControles; }
	public boolean isMyLocationButtonEnabled() { return botonUbicacion; }
	public boolean isCompassEnabled() { return brujula; }
	public boolean isRotateGesturesEnabled() { return rotar; }
	public boolean isZoomGesturesEnabled() { return zoomGestos; }
}
