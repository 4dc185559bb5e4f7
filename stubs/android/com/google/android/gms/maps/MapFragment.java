// Stand-in for Google Maps (com.google.android.gms.maps), written for this project:
// a framework Fragment whose view is a vertical LinearLayout filled by its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MapFragment extends Fragment {
	private final GoogleMap mapa = new GoogleMap();

	public GoogleMap getMap() {
		return mapa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		mapa.mostrarEn(layout);
		return layout;
	}

	@Override
	public void onDestroyView() {
		mapa.mostrarEn(null);
		super.onDestroyView();
	}
}
