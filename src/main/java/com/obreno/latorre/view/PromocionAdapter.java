package com.obreno.latorre.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Promotions list: one row (item_promocion) per map from XMLParserPromociones, keys id,
 * titulo, descripcion and imagen (any of them may be missing). Built off the main thread, so
 * the constructor only keeps its arguments.
 */
public class PromocionAdapter extends BaseAdapter {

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

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(promociones.getContext());
			vi = inflater.inflate(R.layout.item_promocion, parent, false);
		}

		/*
		 * Actualizar los datos del item
		 */
		TextView titulo = (TextView) vi.findViewById(R.id.titulo_promocion);
		titulo.setText(valor(item, "titulo"));
		TextView descripcion = (TextView) vi.findViewById(R.id.descripcion_promocion);
		descripcion.setText(valor(item, "descripcion"));

		// A recycled row may still show the previous promotion's image: clear it, and let only
		// the download for the current url set the bitmap.
		final ImageView imagen = (ImageView) vi.findViewById(R.id.imagen_promocion);
		imagen.setImageDrawable(null);
		String imagenItem = valor(item, "imagen");
		if (imagenItem.equals("")) {
			imagen.setTag(null);
		} else {
			final String url = "http://www.shop.example/mobile_app/" + imagenItem;
			imagen.setTag(url);
			new ImageDownloader(imagen) {
				@Override
				protected void onPostExecute(Bitmap result) {
					if (url.equals(imagen.getTag())) {
						super.onPostExecute(result);
					}
				}
			}.execute(url);
		}

		return vi;
	}

	private static String valor(HashMap<String, String> item, String key) {
		String v = item.get(key);
		return v == null ? "" : v;
	}

}
