// Stand-in for Google Maps (com.google.android.gms.maps), written for this project:
// only the members the app calls. No map is drawn: MapFragment's layout shows one Button per
// marker (a tap on it is a tap on the marker) and, at the top, the info window of the last
// marker that showed one.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final UiSettings ajustes = new UiSettings();
	private final List<Marker> marcadores = new ArrayList<Marker>();
	private int tipo = MAP_TYPE_NORMAL;
	private boolean miUbicacion;
	private LatLng camara;
	private OnMarkerClickListener marcadorListener;
	private OnInfoWindowClickListener infoListener;
	private InfoWindowAdapter adaptador;
	private LinearLayout vista;
	private Marker infoMarcador;
	private View infoVista;

	GoogleMap() {
	}

	public void setMapType(int type) { tipo = type; }
	public int getMapType() { return tipo; }
	public void setMyLocationEnabled(boolean enabled) { miUbicacion = enabled; }
	public boolean isMyLocationEnabled() { return miUbicacion; }
	public UiSettings getUiSettings() { return ajustes; }
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { marcadorListener = listener; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoListener = listener; }
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { adaptador = adapter; }
	/**
	 * getMarkers and getCameraTarget have no counterpart in the public GoogleMap; they expose what
	 * was added and where the camera went.
	 */
	public List<Marker> getMarkers() { return Collections.unmodifiableList(marcadores); }

	/**
	 * The target is set at once and the zoom in the update is dropped, whereas Google Maps
	 * animates the camera to both.
	 */
	public void animateCamera(CameraUpdate update) { camara = update.destino; }
	public LatLng getCameraTarget() { return camara; }

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options) {
			@Override
			public void showInfoWindow() {
				mostrarInfo(this);
			}
		};
		marcadores.add(m);
		if (vista != null) agregarBoton(m);
		return m;
	}

	// Called by MapFragment when its view is created (layout) or destroyed (null).
	void mostrarEn(LinearLayout layout) {
		vista = layout;
		infoVista = null;
		if (vista == null) return;
		for (Marker m : marcadores) agregarBoton(m);
		if (infoMarcador != null) mostrarInfo(infoMarcador);
	}

	private void agregarBoton(final Marker m) {
		Button b = new Button(vista.getContext());
		b.setText(m.getTitle());
		b.setTag(m);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (marcadorListener == null || !marcadorListener.onMarkerClick(m)) m.showInfoWindow();
			}
		});
		vista.addView(b);
	}

	private void mostrarInfo(final Marker m) {
		infoMarcador = m;
		if (vista == null) return;
		View v = null;
		if (adaptador != null) {
			v = adaptador.getInfoWindow(m);
			if (v == null) v = adaptador.getInfoContents(m);
		}
		if (v == null) {
			TextView t = new TextView(vista.getContext());
			t.setText(m.getSnippet() == null ? m.getTitle() : m.getTitle() + "\n" + m.getSnippet());
			v = t;
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View x) {
				if (infoListener != null) infoListener.onInfoWindowClick(m);
			}
		});
		if (infoVista != null) vista.removeView(infoVista);
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		vista.addView(v, 0);
		infoVista = v;
	}
}
