/*
 * Sends one check-in for the user id and store id passed as extras, as a form POST, and reads the
 * whole reply as text. The reply is split on "=" and counts as success only when the part after
 * the first "=" trims to "true". On success the activity returns RESULT_OK with its launching
 * intent and closes. Any other reply or exception shows a toast and leaves the screen open for
 * another try, while cancelar just closes it.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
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

/**
 * Confirms a check-in. Started with extras fbusers_id and ubicacion_id; on a successful POST it
 * returns RESULT_OK with the launching intent and finishes.
 */
public class ShareCheckinActivity extends Activity {

	public String fbusers_id;
	public String ubicacion_id;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_checkin);

		// The extras are read once here; registrarCheckin later sends these stored fields.
		Bundle extras = getIntent().getExtras();
		fbusers_id = extras.getString("fbusers_id");
		ubicacion_id = extras.getString("ubicacion_id");
		Log.d("DEBUG", "ShareCheckin fbusers_id: " + fbusers_id + " ubicacion_id: " + ubicacion_id);
	}

	public void registrarCheckin(View view) {
		Log.d("DEBUG", "registrarCheckin");
		// The POST runs on the main thread, as in RegistroActivity.registrar_usuario.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The permissive policy is set before the request so StrictMode lets the network call
		// proceed on the main thread.
		StrictMode.setThreadPolicy(policy);

		progressDialog = ProgressDialog.show(ShareCheckinActivity.this, "Cargando", "Registrando check-in...", true);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fbusers_id", fbusers_id));
		// The server field is ubicaciones_id, while the extra read in onCreate is ubicacion_id;
		// both carry the same store id.
		nameValuePairs.add(new BasicNameValuePair("ubicaciones_id", ubicacion_id));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shop.example/mobile_app/webservices/fbusers_checkinCRUD.php?requestID=create");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			Log.d("HTTP", "HTTP: OK");

			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			// The dialog is closed before the reply is judged, so it goes away on both the success
			// and the error branch.
			progressDialog.dismiss();

			Log.d("DEBUG", "====> RESULT CHECKIN:" + total.toString());
			// Example: "result=true" splits into "result" and "true", which succeeds. A reply with
			// no "=" gives one element and falls to the error toast, as does "result=false".
			String[] separated = total.toString().split("=");

			if (separated.length > 1 && separated[1].trim().equals("true")) {
				Toast.makeText(getApplicationContext(), "Check-in registrado exitosamente.", Toast.LENGTH_LONG).show();
				// The caller gets back the very intent it started this activity with.
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Ha ocurrido un error al registrar el check-in, por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection " + e.toString());
			// The catch closes the dialog as well, because a failure in the request or the read
			// skips the earlier dismiss.
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la solicitud de check-in.", Toast.LENGTH_LONG).show();
		}
	}

	public void cancelar(View view) {
		finish();
	}

}
