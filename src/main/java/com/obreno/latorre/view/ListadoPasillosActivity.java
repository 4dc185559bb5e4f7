/*
 * Lists the aisle names from MiListaActivity's static pasillos list, one row per aisle in the same
 * order. Tapping a row stores that aisle's id in shared preferences as last_pasillo_id, which
 * CrearProductoActivity reads later. It then opens ListadoProductoPasilloActivity with the list id
 * and the aisle's id and name.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListadoPasillosActivity extends Activity implements AdapterView.OnItemClickListener {

	private long lista;
	private ListView listaPasillos;
	// los pasillos que se muestran, en el mismo orden que los renglones
	private ArrayList<HashMap<String, String>> pasillos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_pasillos);
		Bundle bundle = getIntent().getExtras();
		// getLong gives 0 when the extra is absent.
		lista = bundle.getLong("idLista");

		// This is the same list object MiListaActivity loaded. If that load has not run, it is the
		// initial empty list and no rows show.
		pasillos = MiListaActivity.pasillos;
		ArrayList<String> nombres = new ArrayList<String>();
		for (int i = 0; i < pasillos.size(); i++) {
			nombres.add(pasillos.get(i).get("nombre"));
		}

		listaPasillos = (ListView) findViewById(R.id.listado_pasillos_listview);
		listaPasillos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
		listaPasillos.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// position indexes pasillos directly, because nombres was built from it in the same order.
		HashMap<String, String> pasillo = pasillos.get(position);
		Log.d("DEBUG", "pasillo " + pasillo.get("id") + " " + pasillo.get("nombre"));

		// el pasillo mas reciente, para los productos que se creen despues
		SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
		editor.putString("last_pasillo_id", pasillo.get("id"));
		// commit writes synchronously, so the id is saved before the next screen can read it.
		editor.commit();

		Intent intent = new Intent(this, ListadoProductoPasilloActivity.class);
		intent.putExtra("idLista", lista);
		intent.putExtra("idPasillo", pasillo.get("id"));
		intent.putExtra("nombrePasillo", pasillo.get("nombre"));
		startActivityForResult(intent, 2);
	}

	public void cerrar(View view) {
		setResult(RESULT_OK);
		finish();
	}

}
