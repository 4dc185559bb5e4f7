/*
 * Shows one shopping-list product passed in the launching intent as a map under "producto", lets
 * the user change its quantity and description, and writes the change into the static
 * MiListaActivity.lista_detalle list. onCreate reads the map, fills the views and starts a
 * background image download. The plus and minus clicks change contador. Saving runs editarProducto
 * and then Close, which updates the matching row or appends the map. Close returns RESULT_OK with
 * the launching intent, and the back key also goes through Close. deleteProducto removes the first
 * matching row before closing.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class EditarProductoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// Variables activity from XML
	private EditText descripcion;
	private TextView cantidadTextView;
	private Button masButton;
	private Button menosButton;
	private Button cancelarButton;
	private TextView editarButton;

	private ImageView imagenView;
	private ImageView eliminarButton;
	/**
	 * Quantity shown in cantidadTextView; the minus branch never takes it below 1, and the text is
	 * rewritten after every change so the two stay in step.
	 */
	private int contador;

	// variables info vienen desde cliente
	private TextView nombrePasillo;
	private TextView nombreProducto;
	private TextView titulo;
	private HashMap<String, String> producto;

	// db
	private String idLista;
	private String idProducto;
	private String isNuevo = "0";
	private String idPasillo = "";
	private long idDbProducto;

	private ArrayList<HashMap<String, String>> pasillosDb;

	private String imagen = "";

	/**
	 * A convenience method to retrieve a tracker associated with this
	 * Activity's context.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Lazily creates one Tracker per TrackerName and caches it in mTrackers; all three names are
	 * built from the same R.xml.global_tracker configuration, so they differ only as separate
	 * instances.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this
					.getApplicationContext());
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker) : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker) : analytics
					.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public static enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
						// roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
							// company.
	}

	private boolean isPasilloEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_editar_producto);

		// [START screen_view_hit]
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Producto Edit");
		t.send(new HitBuilders.AppViewBuilder().build());
		// [END screen_view_hit]

		Bundle extras = getIntent().getExtras();
		// Unchecked cast; the intent must carry a HashMap under "producto" with keys id, lista,
		// isnuevo, imagen, cantidad, nombre, descripcion and nombrepasillo.
		producto = (HashMap<String, String>) extras.get("producto");

		idProducto = producto.get("id");
		idLista = producto.get("lista");
		isNuevo = producto.get("isnuevo");
		imagen = producto.get("imagen");
		// "cantidad" and "id" must be decimal strings, otherwise parsing throws and onCreate
		// fails; idDbProducto comes from the same "id" as idProducto.
		contador = Integer.parseInt(producto.get("cantidad"));
		idDbProducto = Long.parseLong(producto.get("id"));

		// Info
		nombreProducto = (TextView) findViewById(R.id.editar_producto_nombre);
		descripcion = (EditText) findViewById(R.id.editar_producto_descripcion);
		nombrePasillo = (TextView) findViewById(R.id.editar_producto_pasillo);
		cantidadTextView = (TextView) findViewById(R.id.editar_producto_cantidad_textview);
		titulo = (TextView) findViewById(R.id.TituloLista);
		imagenView = (ImageView) findViewById(R.id.editar_producto_imagen);

		// Data on view
		cantidadTextView.setText(String.valueOf(contador));
		titulo.setText(producto.get("nombre"));
		nombreProducto.setText(producto.get("nombre"));
		// A stored "-" shows as an empty field, and editarProducto writes "-" back when the field
		// is left empty, so an untouched empty description round-trips unchanged.
		descripcion.setText(validaContenido(producto.get("descripcion")));
		nombrePasillo.setText(producto.get("nombrepasillo"));
		String path_imagen = "http://www.shop.example/mobile_app/"
				+ imagen;

		// The image is fetched off the main thread and set on the ImageView in onPostExecute.
		new DownloadImageTask(imagenView).execute(path_imagen);

		masButton = (Button) findViewById(R.id.editar_producto_mas_button);
		menosButton = (Button) findViewById(R.id.editar_producto_menos_button);
		editarButton = (TextView) findViewById(R.id.editar_producto_guardar);

		// Only these two buttons get this listener in onCreate.
		masButton.setOnClickListener(this);
		menosButton.setOnClickListener(this);

	}

	public String validaContenido(String descripcion) {

		String result = descripcion;

		// Turns the "-" placeholder into "", e.g. "-" gives "" and "Leche" stays "Leche"; a null
		// argument would throw here.
		if (result.equals("-")) {
			result = "";
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View view) {

		if (view == masButton) {
			contador++;
			cantidadTextView.setText(String.valueOf(contador));

		} else if (view == menosButton) {
			// With contador at 2 a tap gives 1; at 1 the tap is ignored and the text is left as
			// is.
			if (contador > 1) {
				contador--;
				cantidadTextView.setText(String.valueOf(contador));
			}

		} else if (view == cancelarButton) {
			finish();
		} else if (view == editarButton) {
			Log.d("DEBUG", "saving data");
			editarProducto();
			Close(null);
		} else if (view == eliminarButton) {
			borrarProducto();

		} else if (view == nombrePasillo) {
			isPasilloEdit = true;
			listaPasillos();
		}

	}

	public void borrarProducto() {

		// Asks for confirmation; "SI" finishes the activity without setting a result, and "NO"
		// only closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage("¿Desea eliminar este producto?")
				.setPositiveButton("SI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						}).show();

	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Only urls[0] is used; any failure is logged and null is returned, which onPostExecute
		 * passes to setImageBitmap.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * Saves the quantity as the displayed text rather than contador, so both must stay in step. It
	 * updates the first row whose tipo is "producto" and whose idprod equals idProducto, e.g.
	 * idProducto "15" with an empty description stores descripcion "-" and the shown cantidad.
	 */
	public void editarProducto() {

		String desc = descripcion.getText().toString();
		String cant = cantidadTextView.getText().toString();

		boolean foundp = false;

		for (int x = 0; x < MiListaActivity.lista_detalle.size(); x++) {
			HashMap<String, String> item = MiListaActivity.lista_detalle.get(x);

			if ((item.get("tipo").equals("producto"))
					&& (item.get("idprod").equals(idProducto))) {

				// actualizo informacion que puede cambiar

				if (desc.equals("")) {
					item.put("descripcion", "-");
				} else {
					item.put("descripcion", desc);
				}

				item.put("cantidad", cant);

				MiListaActivity.lista_detalle.set(x, item);
				Log.d("DEBUG", "saved - " + item.get("nombre"));
				foundp = true;

				break;
			}

		}

		// si ya existe actualizar sino adicionar nuevo
		if (foundp == false) {
			// si es un producto nuevo por alguna razon llega aqui y no existe
			if (desc.equals("")) {
				producto.put("descripcion", "-");
			} else {
				producto.put("descripcion", desc);
			}
			producto.put("cantidad", cant);
			// With no match, the intent's map itself is appended, carrying all its original keys
			// plus the new descripcion and cantidad.
			MiListaActivity.lista_detalle.add(producto);
		}
	}

	public void consultaPasillos() {
	}

	public void listaPasillos() {

	}

	public void gotoProductos(View view) {
		finish();

	}

	public void save_producto(View view) {
		Log.d("DEBUG", "Click saving");
		editarProducto();
		Close(view);
	}

	/**
	 * Reuses the launching Intent as result data, adds the extra "EditarProductosActivity" = "2",
	 * and finishes; view is not read, so null is accepted.
	 */
	public void Close(View view) {

		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("EditarProductosActivity", "2");
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through Close so the caller gets RESULT_OK rather than a cancel;
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close(null);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void deleteProducto(View view) {

		// Removes only the first matching row; the break also stops the loop before the index
		// shift that remove causes.
		for (int y = 0; y < MiListaActivity.lista_detalle.size(); y++) {
			HashMap<String, String> item = MiListaActivity.lista_detalle.get(y);
			if ((item.get("tipo").equals("producto"))
					&& (item.get("idprod").equals(idProducto))) {
				MiListaActivity.lista_detalle.remove(y);
				break;
			}

		}
		Close(null);

	}

}
