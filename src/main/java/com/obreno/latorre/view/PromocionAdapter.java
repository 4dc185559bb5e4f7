/*
 * Turns a list of string maps into promotion rows for a list view. Each row shows the map's
 * "titulo" and "descripcion", and its image is handed to an ImageDownloader with the "imagen"
 * value appended to a fixed base path. The adapter keeps the list it was given and reads it on
 * every call, so count, items and rows follow that list. Item ids are simply the positions.
 */
package com.obreno.latorre.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Promotions list: one row (item_promocion) per map from XMLParserPromociones (titulo,
 * descripcion, imagen). Built off the main thread, so the constructor only keeps its arguments.
 */
public class PromocionAdapter extends BaseAdapter {

	/**
	 * The activity's Context is used to inflate new rows.
	 */
	protected PromocionesActivity promociones;
	protected ArrayList<HashMap<String, String>> mapList;

	public PromocionAdapter(PromocionesActivity promociones, ArrayList<HashMap<String, String>> mapList) {
		this.promociones = promociones;
		this.mapList = mapList;
	}

	public int getCount() {
		return mapList.size();
	}

	public Object getItem(int position) {
		return mapList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = mapList.get(position);
		View vi = convertView;

		// Inflate only when the list view offers no recycled row; a reused row keeps its layout
		// and only gets its texts and image request replaced below.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(promociones.getContext());
			vi = inflater.inflate(R.layout.item_promocion, parent, false);
		}

		/*
		 * Actualizar los datos del item
		 */
		TextView titulo = (TextView) vi.findViewById(R.id.titulo_promocion);
		titulo.setText(item.get("titulo"));
		TextView descripcion = (TextView) vi.findViewById(R.id.descripcion_promocion);
		descripcion.setText(item.get("descripcion"));
		ImageView imagen = (ImageView) vi.findViewById(R.id.imagen_promocion);
		// The address is the base path plus the map's imagen value, so a value of promo1.jpg ends
		// the address with promo1.jpg; the downloader gets this row's ImageView.
		new ImageDownloader(imagen).execute("http://www.shop.example/mobile_app/" + item.get("imagen"));

		return vi;
	}


}
