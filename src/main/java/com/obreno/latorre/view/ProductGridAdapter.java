/*
 * Grid adapter over a list of product maps for one shopping list, identified by lista. Each cell
 * shows the product's name and image, with image loading handed to the host activity's cache. An
 * edit icon is visible only when the product's "marcado" value is "1". Tapping an unmarked cell
 * marks the map in place and appends an entry with quantity 1 to the shared
 * MiListaActivity.lista_detalle list, while tapping the edit icon opens EditarProductoActivity for
 * a result. The host activity has to be a ListadoProductoPasilloActivity, since its ViewHolder,
 * cache and scroll flag are used.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductGridAdapter extends BaseAdapter {

	protected ArrayList<HashMap<String, String>> mapList2;
	protected ArrayList<HashMap<String, String>> mapList;

	protected Activity activity;
	protected long lista;
	protected HashMap<String, Bitmap> lista_img;
	public int item_width=72;
	public int item_height;

	/**
	 * Keeps the caller's list itself, so the marking done in getView is visible to the caller and
	 * vice versa.
	 */
	public ProductGridAdapter(Activity activity, ArrayList<HashMap<String, String>> mapList, long lista) {
		this.activity = activity;
		this.mapList = mapList;
		this.lista = lista;
		lista_img = new HashMap<String, Bitmap>();
	}
	@Override
	public int getCount() {
		return mapList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses a recycled cell when one is given; otherwise it inflates a new cell and sets its
	 * ViewHolder as the tag, which is read back below. Listeners are set again on every call so
	 * they act on the item for this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = mapList.get(position);

		View vi = convertView;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.grid_item_producto, null);

			final ListadoProductoPasilloActivity.ViewHolder holder = new ListadoProductoPasilloActivity.ViewHolder(vi);
			vi.setTag(holder);

		} else {
			vi = convertView;
		}


		final ImageView editar_btn = (ImageView) vi.findViewById(R.id.editarButton);

		Log.d("DEBUG", "__" + item.get("marcado")+ "__");
		// Every item needs a "marcado" value; "1" shows the edit icon and anything else hides it.
		if(item.get("marcado").equals("1"))
			editar_btn.setVisibility(View.VISIBLE);
		else
			editar_btn.setVisibility(View.GONE);

		// The item's image value is a path relative to the app's server folder.
		final String path_imagen =  "http://www.shop.example/mobile_app/"+item.get("imagen");

		final ListadoProductoPasilloActivity.ViewHolder holder = (ListadoProductoPasilloActivity.ViewHolder) vi.getTag();

		holder.mTextView.setText(item.get("nombre"));
		((ListadoProductoPasilloActivity)activity).mCache.loadBitmap(activity, path_imagen, holder.mImageView, ((ListadoProductoPasilloActivity) activity).mIsScrolling);

		// Sends a copy of the product's fields with isnuevo "0" and the list id; 2 is the request
		// code the result comes back with.
		editar_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				HashMap<String, String> mapProducto = new HashMap<String, String>();
				mapProducto.put("idpasillo", item.get("idpasillo"));
				mapProducto.put("nombrepasillo", item.get("nombrePasillo"));
				mapProducto.put("id", item.get("id") );
				mapProducto.put("nombre", item.get("nombre"));
				mapProducto.put("imagen", item.get("imagen"));
				mapProducto.put("descripcion", item.get("descripcion"));
				mapProducto.put("cantidad", item.get("cantidad"));
				mapProducto.put("marcado", item.get("marcado"));
				mapProducto.put("isnuevo", "0");
				mapProducto.put("lista", String.valueOf(lista));

				final Intent i = new Intent(activity, EditarProductoActivity.class);
				i.putExtra("producto", mapProducto);
				activity.startActivityForResult(i, 2); 
			}
		});

		// Only an unmarked item is added, and once it is marked further taps do nothing, so this
		// cell can't append the same product twice.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Log.d("DEBUG", "Agregar Producto " + item.get("marcado") + "  " + MiListaActivity.lista_detalle.size());

				/* ESTABLECER COMO MARCADO */
				if(item.get("marcado").equals("0"))
				{
					Log.d("DEBUG", "Agregar Producto " + item.get("marcado"));
					editar_btn.setVisibility(View.VISIBLE);
					
					// Writing into item changes the adapter's own map, so the edit icon stays
					// visible when this cell is rebound.
					item.put("marcado", "1");
					item.put("cantidad", "1");

					/* AGREGAR PRODUCTO A LISTA */
					HashMap<String, String> mapProducto = new HashMap<String, String>();
					// The new list entry uses the product id as both id and idprod. It starts with
					// quantity 1, with status, marcado and checked all "0", and stores the aisle
					// id under both pasillo and idpasillo.
					mapProducto.put("id", item.get("id") );
					mapProducto.put("idprod", item.get("id") );
					mapProducto.put("nombre", item.get("nombre"));
					mapProducto.put("imagen", item.get("imagen"));
					mapProducto.put("descripcion", item.get("descripcion"));
					mapProducto.put("cantidad", "1");
					mapProducto.put("status", "0");
					mapProducto.put("marcado", "0");
					mapProducto.put("checked", "0");
					mapProducto.put("tipo", "producto");
					mapProducto.put("isnuevo", "0");
					mapProducto.put("lista", String.valueOf(lista));
					mapProducto.put("pasillo", item.get("idpasillo"));
					mapProducto.put("idpasillo", item.get("idpasillo"));

					MiListaActivity.lista_detalle.add( mapProducto );
					
					Log.d("DEBUG", "Agregar Producto " + item.get("marcado") + "  " + MiListaActivity.lista_detalle.size() + " " + mapProducto.get("nombre"));
					
					Toast toast = Toast.makeText(activity, mapProducto.get("nombre") + " agregado a la lista.", Toast.LENGTH_LONG);
					toast.show();

				}

			}
		});


		if(vi.getLayoutParams() != null)
		{
			Log.d("DEBUG", "layoutwidth " + vi.getLayoutParams().width);
			Log.d("DEBUG", "layoutwidth2 " + item_width);
		}

		return vi;

	}


	/**
	 * Downloads one image in the background, shows it in the view and stores it in the given map
	 * under key; a failed download shows and stores null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		String key;
		HashMap<String, Bitmap> mapa;

		public DownloadImageTask(ImageView bmImage, HashMap<String, Bitmap> mapa, String key) {
			this.bmImage = bmImage;
			this.mapa = mapa;
			this.key = key;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			mapa.put(key, result);
			Log.d("DEBUG", "Almacenar " + key + " ");
		}
	}

}
