/*
 * Loads one shopping list from the server, shows its products grouped under aisle headers, and
 * saves them back when the screen closes. A background task first fills the static product catalog
 * and aisle list, then reads the list's record string into lista_detalle. The catalog and aisles
 * must come first, because each product row looks up its aisle name and image in them. refreshView
 * rebuilds lista_detalle in aisle order and installs a new adapter, which the search box then
 * filters. On close, registrosProductos writes the rows back into the same '|' and ';' record
 * format and guardarLista posts it. The static lists are shared with other screens, such as
 * ListadoPasillosActivity.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MiListaActivity extends Activity implements TextWatcher {

	/**
	 * Base for every service page this class reads or posts to.
	 */
	static final String URL_WEBSERVICES = "http://www.shop-chain.example/mobile_app/webservices/";

	// renglones de la lista: encabezados de pasillo (tipo "pasillo") y productos (tipo "producto")
	public static ArrayList<HashMap<String, String>> lista_detalle = new ArrayList<HashMap<String, String>>();
	// catalogo: id, nombre, imagen, idpasillo
	public static ArrayList<HashMap<String, String>> productos = new ArrayList<HashMap<String, String>>();
	// pasillos: id, nombre
	public static ArrayList<HashMap<String, String>> pasillos = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so opening another list overwrites it; it is set in onCreate before any load or save
	 * uses it.
	 */
	public static long lista_id;
	public static MiListaActivity instance;

	private ProgressDialog pd = null;
	private ListView listView;
	private EditText buscarEditText;
	private Button vistaButton;
	private CheckedListaAdapter adapter;
	private String fbusers_id;
	private String nombre;
	private int cantidad;
	private boolean vertodos = false;
	private UtilCommon util = new UtilCommon();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_lista);

		Bundle extras = getIntent().getExtras();
		// Without extras getExtras returns null and this throws; cantidad is only logged.
		lista_id = extras.getLong("idLista");
		nombre = extras.getString("nombre");
		cantidad = extras.getInt("cantidad");
		fbusers_id = extras.getString("fbusers_id");
		instance = this;
		Log.d("DEBUG", "MiLista " + lista_id + " " + nombre + " (" + cantidad + " productos)");

		TextView nombreTextView = (TextView) findViewById(R.id.mi_lista_nombre);
		nombreTextView.setText(nombre);

		listView = (ListView) findViewById(R.id.mi_lista_listview);
		vistaButton = (Button) findViewById(R.id.mi_lista_vista_button);
		buscarEditText = (EditText) findViewById(R.id.mi_lista_buscar_edittext);
		buscarEditText.addTextChangedListener(this);

		// The load runs off the main thread; the list view stays empty until onPostExecute calls
		// refreshView.
		new cargarLista().execute("");
	}

	/*
	 * Catalogo de productos: id, nombre, imagen, idpasillo
	 */
	public static void fillProductos() {
		// Replaces productos with a new list object, so anyone still holding the old reference
		// does not see the new data.
		productos = leerItems("productosCRUD.php?requestID=list", "id", "nombre", "imagen", "idpasillo");
	}

	/*
	 * Pasillos: id, nombre
	 */
	public static void fillPasillos() {
		pasillos = leerItems("pasillosCRUD.php?requestID=list", "id", "nombre");
	}

	// los item del servicio, cada uno con las llaves dadas
	private static ArrayList<HashMap<String, String>> leerItems(String pagina, String... llaves) {
		// Each <item> element becomes one map holding exactly the given keys. For example, keys id
		// and nombre give {id, nombre} per aisle.
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parser.getXmlFromUrl(URL_WEBSERVICES + pagina));
		NodeList nl = doc.getElementsByTagName("item");
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < nl.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String llave : llaves) {
				map.put(llave, parser.getValue((Element) nl.item(i), llave));
			}
			items.add(map);
		}
		Log.d("DEBUG", pagina + " = " + items.size());
		return items;
	}

	/*
	 * Lee los productos de la lista del servidor
	 */
	private ArrayList<HashMap<String, String>> leerLista() {
		// Only the first <item> is used; its "productos" field holds every product of the list as
		// one record string.
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL_WEBSERVICES + "fbusers_listasCRUD.php?requestID=read&fbusers_listas_id=" + lista_id);
		Document doc = parser.getDomElement(xml);
		NodeList nl = doc.getElementsByTagName("item");
		ArrayList<HashMap<String, String>> detalle = new ArrayList<HashMap<String, String>>();
		// With no item the result is an empty list, so the screen shows no products.
		if (nl.getLength() == 0) {
			return detalle;
		}
		String registros = parser.getValue((Element) nl.item(0), "productos");
		Log.d("DEBUG", "leerLista: " + registros);

		// Record fields are read by position: 0 product id, 1 quantity, 2 description, 3 checked,
		// 4 name, 5 aisle id. This is the same order registrosProductos writes.
		int total = util.cantidadProductos(registros);
		for (int j = 0; j < total; j++) {
			String producto = util.parserProducto(registros, j);
			String idProducto = util.datosProducto(producto, 0);
			String idPasillo = util.datosProducto(producto, 5);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tipo", "producto");
			map.put("id", idProducto);
			// id and idprod hold the same value, as do idpasillo and pasillo; refreshView may
			// later change idpasillo alone.
			map.put("idprod", idProducto);
			map.put("nombre", util.datosProducto(producto, 4));
			map.put("descripcion", util.datosProducto(producto, 2));
			map.put("cantidad", util.datosProducto(producto, 1));
			map.put("checked", util.datosProducto(producto, 3));
			map.put("idpasillo", idPasillo);
			map.put("pasillo", idPasillo);
			// These lookups give "" when the catalog or aisles have not loaded or do not contain
			// the id.
			map.put("nombrepasillo", valorDe(pasillos, idPasillo, "nombre"));
			map.put("imagen", valorDe(productos, idProducto, "imagen"));
			map.put("lista", String.valueOf(lista_id));
			// Rows loaded from the server start with these flags at "0".
			map.put("isnuevo", "0");
			map.put("marcado", "0");
			map.put("status", "0");
			detalle.add(map);
		}
		return detalle;
	}

	// valor de la llave del mapa cuyo "id" es id, "" si no esta
	private static String valorDe(ArrayList<HashMap<String, String>> lista, String id, String llave) {
		// Linear search that returns the first map whose "id" matches. A null id, a missing id or
		// a missing key all give "". For example, valorDe(pasillos, "3", "nombre") returns the
		// name of aisle 3.
		for (int i = 0; i < lista.size(); i++) {
			HashMap<String, String> map = lista.get(i);
			if (id != null && id.equals(map.get("id"))) {
				String valor = map.get(llave);
				return valor == null ? "" : valor;
			}
		}
		return "";
	}

	class cargarLista extends AsyncTask<String, Integer, Integer> {

		protected void onPreExecute() {
			pd = ProgressDialog.show(MiListaActivity.this, null, "Cargando...");
			pd.setCancelable(false);
		}

		/**
		 * If one step throws, the later steps are skipped and lista_detalle keeps whatever it held
		 * before; the screen still refreshes.
		 */
		protected Integer doInBackground(String... urlString) {
			try {
				fillProductos();
				fillPasillos();
				lista_detalle = leerLista();
			} catch (Exception e) {
				Log.d("DEBUG", "error al cargar la lista: " + e.toString());
			}
			// The result is unused; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(Integer resultado) {
			pd.dismiss();
			// Runs on the main thread after the load and starts in the pending view (false).
			refreshView(false);
		}
	}

	/*
	 * Reordena lista_detalle por pasillo (encabezado y sus productos) y vuelve a mostrarla
	 */
	public void refreshView(boolean vertodos) {
		this.vertodos = vertodos;

		// Set of known aisle ids, used both to repair products and to find those left without an
		// aisle.
		HashSet<String> idsPasillos = new HashSet<String>();
		for (int i = 0; i < pasillos.size(); i++) {
			idsPasillos.add(pasillos.get(i).get("id"));
		}

		// productos de la lista en su orden actual, sin los encabezados
		ArrayList<HashMap<String, String>> productosLista = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < lista_detalle.size(); i++) {
			HashMap<String, String> item = lista_detalle.get(i);
			// Header rows from an earlier build are skipped here and rebuilt below, so repeated
			// calls do not stack headers.
			if ("pasillo".equalsIgnoreCase(item.get("tipo"))) {
				continue;
			}
			String idPasillo = item.get("idpasillo");
			if (!idsPasillos.contains(idPasillo)) {
				// producto sin pasillo conocido: el del catalogo
				idPasillo = valorDe(productos, item.get("idprod"), "idpasillo");
				item.put("idpasillo", idPasillo);
			}
			productosLista.add(item);
		}

		ArrayList<HashMap<String, String>> nuevaLista = new ArrayList<HashMap<String, String>>();
		// Aisles follow the order of pasillos, and products keep their current order within each
		// aisle. A header is added only for an aisle with at least one product. With pasillos [A,
		// B] and products x(B), y(A), z(B), the result is A, y, B, x, z. The cost is aisles times
		// products.
		for (int h = 0; h < pasillos.size(); h++) {
			String idPasillo = pasillos.get(h).get("id");
			boolean conProductos = false;
			for (int k = 0; k < productosLista.size(); k++) {
				HashMap<String, String> item = productosLista.get(k);
				if (item.get("idpasillo").equals(idPasillo)) {
					if (!conProductos) {
						HashMap<String, String> pasillo = new HashMap<String, String>();
						pasillo.put("tipo", "pasillo");
						pasillo.put("id", idPasillo);
						pasillo.put("nombre", pasillos.get(h).get("nombre"));
						nuevaLista.add(pasillo);
						conProductos = true;
					}
					nuevaLista.add(item);
				}
			}
		}
		// los que siguen sin pasillo conocido van al final
		for (int k = 0; k < productosLista.size(); k++) {
			HashMap<String, String> item = productosLista.get(k);
			if (!idsPasillos.contains(item.get("idpasillo"))) {
				nuevaLista.add(item);
			}
		}
		lista_detalle = nuevaLista;
		Log.d("DEBUG", "refreshView " + vertodos + ": " + lista_detalle.size() + " renglones");

		// The button names the view it would switch to.
		vistaButton.setText(vertodos ? "Ver pendientes" : "Ver todos");

		adapter = null;
		// Clearing the search fires onTextChanged on the old adapter, which is then replaced, so
		// the new one starts unfiltered.
		buscarEditText.setText("");
		// The adapter receives the flag; lista_detalle is handed over as is.
		adapter = new CheckedListaAdapter(this, lista_detalle, vertodos);
		listView.setAdapter(adapter);
	}

	/*
	 * Productos de lista_detalle en registros productos_id|cantidad|descripcion|checked|nombre|pasillos_id|local
	 * unidos por ';', sin campos vacios
	 */
	public static String registrosProductos() {
		// One record per product row; header rows are skipped. For example, idprod 5, empty
		// quantity, description "pan|blanco", checked "1", name "Pan" and aisle 3 give "5|1|pan
		// blanco|1|Pan|3|0". Two products are joined as record;record.
		StringBuilder registros = new StringBuilder();
		for (int i = 0; i < lista_detalle.size(); i++) {
			HashMap<String, String> item = lista_detalle.get(i);
			if ("pasillo".equalsIgnoreCase(item.get("tipo"))) {
				continue;
			}
			if (registros.length() > 0) {
				registros.append(";");
			}
			registros.append(item.get("idprod")).append("|")
					.append(limpiarCampo(item.get("cantidad"), "1")).append("|")
					.append(limpiarCampo(item.get("descripcion"), "-")).append("|")
					.append("1".equals(item.get("checked")) ? "1" : "0").append("|")
					.append(limpiarCampo(item.get("nombre"), "-")).append("|")
					.append(limpiarCampo(item.get("idpasillo"), "0")).append("|")
					.append("0");
		}
		return registros.toString();
	}

	// sin '|' ni ';' dentro del valor, y nunca vacio
	private static String limpiarCampo(String valor, String porDefecto) {
		// A value that is null, or empty after cleaning, gets the default; for example "  ;  "
		// becomes "" and so returns porDefecto.
		if (valor == null) {
			return porDefecto;
		}
		valor = valor.replace('|', ' ').replace(';', ' ').trim();
		if (valor.equals("")) {
			return porDefecto;
		}
		return valor;
	}

	/*
	 * Guarda los productos de la lista en el servidor; true si el servidor respondio result=true
	 */
	public boolean guardarLista() {
		// Permits network access on this thread for the blocking HTTP call below.
		StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(myPolicy);

		pd = ProgressDialog.show(MiListaActivity.this, "Cargando", "Guardando lista...", true);

		String registros = registrosProductos();
		Log.d("DEBUG", "guardarLista " + lista_id + ": " + registros);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fbusers_listas_id", String.valueOf(lista_id)));
		nameValuePairs.add(new BasicNameValuePair("productos", registros));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL_WEBSERVICES + "fbusers_listasCRUD.php?requestID=save");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			pd.dismiss();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();

			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}

			Log.d("DEBUG", "====> RESULT GUARDAR LISTA:" + total.toString());

			// Only a body that is exactly "result=true" once trimmed counts as saved.
			return total.toString().trim().equals("result=true");

		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection " + e.toString());
			pd.dismiss();
			return false;
		}
	}

	public void cerrar(View view) {
		// The screen closes with RESULT_OK even when saving fails; the user only sees the toast.
		if (!guardarLista()) {
			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al guardar la lista.", Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same save-and-close path as the close button.
		cerrar(null);
	}

	public void cambiarVista(View view) {
		// Flips between all products and pending ones, rebuilding the rows each time.
		refreshView(!vertodos);
	}

	public void agregarProductos(View view) {
		Intent intent = new Intent(this, ListadoProductosActivity.class);
		intent.putExtra("idLista", lista_id);
		intent.putExtra("fbusers_id", fbusers_id);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("DEBUG", "MiLista onActivityResult " + requestCode + " - " + resultCode);
		// 1: ListadoProductosActivity, 2: EditarProductoActivity
		if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			refreshView(vertodos);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Before the first refreshView there is no adapter, so typing does nothing.
		if (adapter != null) {
			adapter.getFilter().filter(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
