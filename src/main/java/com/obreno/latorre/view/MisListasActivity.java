/*
 * A layout view that inflates its own content, then downloads the lists belonging to fbusers_id
 * and shows them through a ListaAdapter. cargarListas starts an asyncCargaListas task. The task
 * shows a blocking progress dialog on mainactivity, parses the list service reply off the main
 * thread, and sets a new adapter when it finishes. A failed download shows an empty list instead
 * of an error.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MisListasActivity extends RelativeLayout {

	public RootActivity mainactivity;
	public String fb_id;
	public String fbusers_id;
	private ListView lista;
	private ProgressDialog pd = null;

	public MisListasActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_mis_listas, this);
		super.onFinishInflate();

		this.lista = (ListView) findViewById(R.id.mis_listas_listview);
		// Loading starts as soon as inflation ends.
		cargarListas();
	}

	/*
	 * Descarga las listas del usuario y las muestra
	 */
	public void cargarListas() {
		// Each call starts a new task, so calling it again reloads and replaces the adapter.
		new asyncCargaListas().execute("");
	}

	class asyncCargaListas extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		protected void onPreExecute() {
			pd = ProgressDialog.show(mainactivity, null, "Cargando...");
			pd.setCancelable(false);
		}

		protected ArrayList<HashMap<String, String>> doInBackground(String... urlString) {
			// Starts empty, so a failed parse still hands onPostExecute a non-null list and the
			// screen shows no rows.
			ArrayList<HashMap<String, String>> listas = new ArrayList<HashMap<String, String>>();
			try {
				// The query uses fbusers_id as it stands when the background step runs.
				XMLParserListas parser = new XMLParserListas("http://www.shop-chain.example/mobile_app/webservices/fbusers_listasCRUD.php?requestID=list&fbusers_id=" + fbusers_id);
				listas = parser.parse();
			} catch (Exception e) {
				Log.d("DEBUG", "no se pudieron cargar las listas: " + e.toString());
			}
			return listas;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> listas) {
			pd.dismiss();
			Log.d("DEBUG", "listas cargadas = " + listas.size());
			// A new adapter replaces the previous one on every load.
			lista.setAdapter(new ListaAdapter(mainactivity, listas));
		}
	}

}
