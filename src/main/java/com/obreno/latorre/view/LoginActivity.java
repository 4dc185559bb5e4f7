/*
 * Signs the user in with Facebook and stores the profile fields. buscarUsuario posts these fields
 * to the login service and reads back the user's fbusers_id and registered flag. A registered user
 * goes to RootActivity through goToRoot. A new user goes to RegistroActivity, and a successful
 * registration then also leads to goToRoot. Returning from RootActivity clears the ids and shows
 * the sign-in button again. The public fields are the state these steps share, filled in that
 * order.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookSignIn;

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
 * Launcher: signs in with Facebook, asks the backend for the user's fbusers_id and opens
 * RegistroActivity (request 1) for a new user, or RootActivity (request 2) once registered.
 */
public class LoginActivity extends Activity {

	private Button loginButton;
	private ProgressDialog progressDialog;
	/**
	 * Set from the login reply in buscarUsuario and passed as an extra to both next screens.
	 */
	public String fbusers_id;
	public String fb_id;
	public String fb_first_name;
	public String fb_last_name;
	public String fb_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginButton = (Button) findViewById(R.id.login_button);
	}

	public void iniciarSesion(View view) {
		FacebookSignIn.login(this, new FacebookSignIn.Callback() {
			public void onSuccess(FacebookSignIn.Profile profile) {
				fb_id = profile.id;
				fb_first_name = profile.firstName;
				fb_last_name = profile.lastName;
				fb_email = profile.email;
				// Runs only after the profile fields are stored, since buscarUsuario posts them.
				buscarUsuario();
			}

			public void onError(String message) {
				Log.d("DEBUG", "Facebook: " + message);
				Toast.makeText(getApplicationContext(), "No se pudo iniciar sesión con Facebook.", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void buscarUsuario() {
		// Permits network access on this thread for the blocking HTTP call below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		progressDialog = ProgressDialog.show(LoginActivity.this, "Cargando", "Iniciando sesión...", true);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		// Appending "" turns a null name into the text "null" instead of a null value; fb_id is
		// sent as it is.
		nameValuePairs.add(new BasicNameValuePair("first_name", fb_first_name + ""));
		nameValuePairs.add(new BasicNameValuePair("last_name", fb_last_name + ""));
		nameValuePairs.add(new BasicNameValuePair("email", fb_email + ""));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.store-app.example/mobile_app/webservices/fbusersCRUD.php?requestID=login");
			// No charset is given, so the library's default form encoding applies, unlike the
			// UTF-8 used in CrearProductoActivity.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			progressDialog.dismiss();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			Log.d("DEBUG", "====> RESULT LOGIN:" + total.toString());

			// fbusers_id=N&registrado=0|1
			String[] separated = total.toString().split("&");
			// For "fbusers_id=12&registrado=1", fbusers_id is "12" and the second value "1" leads
			// to goToRoot. A reply without both parts throws an index error, and the catch turns
			// it into the error toast.
			fbusers_id = separated[0].split("=")[1];
			if (separated[1].split("=")[1].equals("1")) {
				goToRoot();
			} else {
				Intent intent = new Intent(LoginActivity.this, RegistroActivity.class);
				intent.putExtra("fbusers_id", fbusers_id);
				intent.putExtra("fb_first_name", fb_first_name);
				intent.putExtra("fb_last_name", fb_last_name);
				intent.putExtra("fb_email", fb_email);
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection " + e.toString());
			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al iniciar sesión.", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
		}
	}

	public void goToRoot() {
		// The button stays hidden while RootActivity is open; onActivityResult shows it again.
		loginButton.setVisibility(View.GONE);
		Intent intent = new Intent(LoginActivity.this, RootActivity.class);
		intent.putExtra("fbusers_id", fbusers_id);
		intent.putExtra("fb_id", fb_id);
		intent.putExtra("fb_first_name", fb_first_name);
		intent.putExtra("fb_last_name", fb_last_name);
		intent.putExtra("fb_email", fb_email);
		// Request code 2 tells onActivityResult that RootActivity has closed.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration must return RESULT_OK with registrado "1". Any other outcome leaves the
		// sign-in screen as it is, with the button visible.
		if (requestCode == 1 && resultCode == RESULT_OK && "1".equals(data.getStringExtra("registrado"))) {
			goToRoot();
		} else if (requestCode == 2) {
			// salir: the session ends and the sign-in button shows again
			fbusers_id = null;
			// Only the ids are cleared; the name and email are overwritten on the next successful
			// sign-in.
			fb_id = null;
			loginButton.setVisibility(View.VISIBLE);
		}
	}
}
