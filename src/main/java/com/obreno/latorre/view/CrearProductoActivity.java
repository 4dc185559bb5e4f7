/*
 * Form screen that registers a new product with the server and hands its new id back to the screen
 * that opened it. onCreate reads the user id and a suggested product name from the intent extras.
 * crearProducto cleans the fields and adds the last chosen aisle from shared preferences. It posts
 * the form and parses a two-part key=value&key=value reply. On success it returns producto_id,
 * descripcion and cantidad through setResult. The quantity is not posted; it only travels back in
 * the result intent.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrearProductoActivity extends Activity {

	private ProgressDialog pd = null;
	private String fbusers_id;
	private EditText nombreEditText;
	private EditText descripcionEditText;
	private EditText cantidadEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crear_producto);

		Bundle extras = getIntent().getExtras();
		// The caller must pass extras; without them getExtras returns null and this line throws.
		fbusers_id = extras.getString("fbusers_id");
		String nombre_producto = extras.getString("nombre_producto");

		nombreEditText = (EditText) findViewById(R.id.crear_producto_nombre);
		descripcionEditText = (EditText) findViewById(R.id.crear_producto_descripcion);
		cantidadEditText = (EditText) findViewById(R.id.crear_producto_cantidad);

		nombreEditText.setText(nombre_producto);
	}

	public void crearProducto(View view) {
		// '|' y ';' separan los registros de las listas
		String nombre = nombreEditText.getText().toString().replace('|', ' ').replace(';', ' ').trim();
		// '|' and ';' become spaces in the name and description. The description may end up empty,
		// because only the name is required.
		String descripcion = descripcionEditText.getText().toString().replace('|', ' ').replace(';', ' ').trim();
		String cantidad = cantidadEditText.getText().toString().trim();

		// Only an empty name is rejected. The screen stays open so the user can fill it in.
		if (nombre.equals("")) {
			Toast.makeText(getApplicationContext(), "Debes de llenar el formulario completamente para continuar.", Toast.LENGTH_LONG).show();
			return;
		}
		// An empty quantity defaults to "1"; any other text is kept as typed.
		if (cantidad.equals("")) {
			cantidad = "1";
		}

		// The aisle id is the one ListadoPasillosActivity stores when an aisle is tapped; it is ""
		// if none has been chosen yet.
		String last_pasillo_id = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("last_pasillo_id", "");

		// Permits network access on this thread, so the blocking HTTP call below can run here
		// without StrictMode stopping it.
		StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(myPolicy);

		pd = ProgressDialog.show(CrearProductoActivity.this, "Cargando", "Registrando producto...", true);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
		nameValuePairs.add(new BasicNameValuePair("descripcion", descripcion));
		nameValuePairs.add(new BasicNameValuePair("pasillos_id", last_pasillo_id));
		nameValuePairs.add(new BasicNameValuePair("fbusers_id", fbusers_id));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shop-chain.example/mobile_app/webservices/productosCRUD.php?requestID=create");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			// The dialog is dismissed as soon as the response arrives; the catch block dismisses
			// it too if the request fails.
			pd.dismiss();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();

			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}

			Log.d("DEBUG", "====> RESULT CREAR PRODUCTO:" + total.toString());

			String producto_id = "";
			// The reply keys are not checked, only their count and the first value. For example
			// "result=true&id=57" splits into two parts, the first value is "true", and
			// producto_id becomes "57". Any other shape leaves producto_id empty.
			String[] separated = total.toString().trim().split("&");
			if (separated.length == 2) {
				String[] result_str = separated[0].split("=");
				String[] insert_id = separated[1].split("=");
				if (result_str.length == 2 && result_str[1].equals("true") && insert_id.length == 2) {
					producto_id = insert_id[1].trim();
				}
			}

			// An empty id or "0" counts as failure; an error toast shows and the form stays open
			// for another try.
			if (!producto_id.equals("") && !producto_id.equals("0")) {
				Toast.makeText(getApplicationContext(), "Producto creado exitosamente.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("producto_id", producto_id);
				// An empty description goes back as "-", the same placeholder MiListaActivity uses
				// when it builds its records.
				intent.putExtra("descripcion", descripcion.equals("") ? "-" : descripcion);
				intent.putExtra("cantidad", cantidad);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Ha ocurrido un error al crear el producto, por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			// Network, encoding and read errors all end here, and the dialog is dismissed as well.
			Log.e("HTTP", "Error in http connection " + e.toString());
			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la solicitud.", Toast.LENGTH_LONG).show();
			pd.dismiss();
		}
	}

	/**
	 * Cancelling finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void cancelar(View view) {
		finish();
	}

}
