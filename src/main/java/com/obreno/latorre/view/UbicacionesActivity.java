/*
 * Shows the stores in a list. An AsyncTask runs cargarUbicaciones off the main thread behind a
 * non-cancelable progress dialog, and each parsed map becomes a Store. The resulting list is
 * handed to an ArrayAdapter. Tapping a row writes that store's name, address, phone and hours into
 * the detail text. A failure while loading gives an empty list, not an error screen.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Store list. Loads the stores off the main thread, lists them by name and shows the tapped
 * store's details. cerrar returns RESULT_OK.
 */
public class UbicacionesActivity extends Activity {

	private ListView lista;
	private TextView detalleTxt;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicaciones);

		lista = (ListView) findViewById(R.id.ubicaciones_listview);
		detalleTxt = (TextView) findViewById(R.id.ubicacion_detalle);

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows hold the Store objects given to the adapter in onPostExecute, so the
				// cast matches what was put there.
				Store store = (Store) parent.getItemAtPosition(position);
				mostrarStore(store);
			}
		});

		// The String argument is ignored; doInBackground calls cargarUbicaciones directly.
		new ubicacionesAsync().execute("");
	}

	public void mostrarStore(Store store) {
		Log.d("DEBUG", "Ubicacion: " + store.id + " " + store.nombre);
		detalleTxt.setText(store.nombre
				+ "\nDirección: " + store.direccion
				+ "\nTeléfono: " + store.telefono
				+ "\nHorario: " + store.horario);
	}

	/**
	 * Called from doInBackground, so the parse runs off the main thread. Each map's id goes
	 * through Integer.parseInt, and a missing or non-numeric id throws; doInBackground then
	 * replaces the whole result with an empty list. Latitude and longitude stay strings.
	 */
	public ArrayList<Store> cargarUbicaciones() {
		ArrayList<Store> resultado = new ArrayList<Store>();
		XMLParserUbicaciones parserUbicaciones = new XMLParserUbicaciones("http://www.store-data.example/mobile_app/webservices/ubicacionesCRUD.php?requestID=list");
		ArrayList<HashMap<String, String>> ubicaciones = parserUbicaciones.parse();
		for (HashMap<String, String> map : ubicaciones) {
			Store store = new Store();
			store.id = Integer.parseInt(map.get("id"));
			store.nombre = map.get("nombre");
			store.lat = map.get("lat");
			store.lon = map.get("lon");
			store.direccion = map.get("direccion");
			store.telefono = map.get("telefono");
			store.horario = map.get("horario");
			resultado.add(store);
		}
		return resultado;
	}

	public void cerrar(View view) {
		setResult(RESULT_OK);
		finish();
	}

	class ubicacionesAsync extends AsyncTask<String, Integer, ArrayList<Store>> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(UbicacionesActivity.this, null, "Cargando...");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pd.setCancelable(false);
		}

		@Override
		protected ArrayList<Store> doInBackground(String... urlString) {
			try {
				return cargarUbicaciones();
			} catch (Exception e) {
				Log.d("DEBUG", "no pudo cargar las ubicaciones: " + e);
				// Returning an empty list rather than null still lets onPostExecute dismiss the
				// dialog and set an adapter.
				return new ArrayList<Store>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Store> resultado) {
			pd.dismiss();
			// ArrayAdapter with simple_list_item_1 draws each row from the object's toString.
			lista.setAdapter(new ArrayAdapter<Store>(UbicacionesActivity.this, android.R.layout.simple_list_item_1, resultado));
		}
	}

}
