/*
 * Custom RelativeLayout screen that shows and edits the signed-in user's profile. Once inflated,
 * it fills its own layout and records a screen view through a cached analytics Tracker. It also
 * wires the save icon to updateInfo. After a 500 ms delay it loads the profile picture on a
 * background task and calls downloadInfo, which reads key/value metadata from the server's XML and
 * writes each known key into a text field. updateInfo checks the required fields, posts all eight
 * values as a form, and reads a "name=value" reply whose second part picks the toast. The
 * sendinginfo flag guards against overlapping saves, and the parsed birth date is stored on the
 * owning RootActivity.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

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

public class PerfilActivity extends RelativeLayout {

	/**
	 * Used to build the profile picture address; it is read only when the delayed runnable fires,
	 * so it has to be assigned by then.
	 */
	public String fb_id;
	/**
	 * Identifies the user in both the metadata read and the update post.
	 */
	public String fbusers_id;
	/**
	 * nombre and apellido start as empty strings in onFinishInflate and are replaced by
	 * downloadInfo; the header shows them joined by one space.
	 */
	public String nombre;
	public String apellido;
	public TextView nombreapellidoTxt;
	public TextView email_headerTxt;
	public TextView nombreTxt;
	public TextView emailTxt;
	public TextView fechaTxt;
	public TextView apellidoTxt;
	public TextView telefonoTxt;
	public TextView nitTxt;
	public TextView dpiTxt;
	private ImageView guardar_info;
	/**
	 * True while updateInfo is handling a save, so further taps are ignored; every outcome of a
	 * save resets it.
	 */
	public boolean sendinginfo = false;
	/**
	 * The hosting activity, cast from the context; this view assumes it is always placed inside a
	 * RootActivity.
	 */
	private RootActivity mainactivity;
	private ProgressDialog progressDialog;

	/**
	 * Inflates the layout into this view first, so the findViewById lookups below find its
	 * children; the context must be an Activity for the inflater cast.
	 */
	@Override
	public void onFinishInflate() {
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_perfil, this);
		super.onFinishInflate();
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Perfil");
		t.send(new HitBuilders.AppViewBuilder().build());

		mainactivity =  (RootActivity) getContext();

		nombreapellidoTxt = (TextView) findViewById(R.id.nombre_apellidoTxt);
		email_headerTxt  = (TextView) findViewById(R.id.emailheaderTxt);
		nombreTxt = (TextView) findViewById(R.id.nombreTxt);
		emailTxt = (TextView) findViewById(R.id.emailTxt);
		fechaTxt = (TextView) findViewById(R.id.fechaTxt);
		apellidoTxt = (TextView) findViewById(R.id.apellidoTxt);
		telefonoTxt= (TextView) findViewById(R.id.telefonoTxt);
		nitTxt= (TextView) findViewById(R.id.nitTxt);
		dpiTxt= (TextView) findViewById(R.id.dpiTxt);

		guardar_info = ( ImageView ) findViewById(R.id.imageView4);
		nombre= "";
		apellido = "";

		guardar_info.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				updateInfo();
			}
		});


		// The progress shown here is hidden at the end of downloadInfo, which the delayed runnable
		// calls.
		mainactivity.showProgress("Cargando", "Obteniendo información...");
		Handler handler = new Handler();
		// Deferring by 500 ms lets callers assign fb_id and fbusers_id after inflation; the
		// Handler is bound to this thread's looper, so downloadInfo and its view updates run on
		// the UI thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.i("tag", "This'll run 300 milliseconds later");

				String path_imagen =  "https://graph.facebook.com/"+fb_id+"/picture?type=large";
				ImageView foto = ( ImageView ) findViewById(R.id.editarProdButton);
				// The picture is fetched off the UI thread; the task sets the bitmap on the
				// ImageView when it finishes.
				new DownloadImageTask( foto ).execute(path_imagen);

				downloadInfo();

			}
		}, 500);

	}

	/**
	 * Fetches the user's metadata as XML, where each item element holds a meta_key and a
	 * meta_value, and routes each value by key to its field. Unknown keys are ignored, and a
	 * repeated key overwrites the earlier value. It runs on the calling thread and ends by hiding
	 * the progress shown in onFinishInflate.
	 */
	public void downloadInfo()
	{
		String URL = "http://www.shop.example/mobile_app/webservices/fbusers_metaCRUD.php?requestID=read_user_metas&fbusers_id=" + fbusers_id;
		Log.d("DEBUG", URL);
		String KEY_ITEM = "item"; // parent node
		String KEY_NAME = "meta_key";
		String KEY_VALUE = "meta_value";
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element

		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		Log.d("DEBUG", nl.getLength()+"");

		for (int i = 0; i < nl.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Element e = (Element) nl.item(i);
			String meta_key = parser.getValue(e, KEY_NAME);
			String meta_value = parser.getValue(e, KEY_VALUE);

			Log.d("DEBUG", meta_key+"-"+meta_value); 

			if(meta_key.equals("nombre"))
			{
				nombre = meta_value;
				nombreTxt.setText(nombre);
			}
			else if(meta_key.equals("apellido"))
			{
				apellido = meta_value; 
				apellidoTxt.setText(apellido);
			}
			else if(meta_key.equals("email"))
			{
				email_headerTxt.setText("Correo electrónico: " + meta_value );
				emailTxt.setText(meta_value);
			}
			else if(meta_key.equals("telefono"))
				telefonoTxt.setText(meta_value);
			else if(meta_key.equals("fecha_nacimiento"))
			{
				fechaTxt.setText(meta_value);
				// The birth date is split on '/' as day/month/year, and the month is stored minus
				// one, so a second part of 12 becomes 11 (zero-based month numbering). Fewer than
				// three parts, or a non-numeric part, throws here.
				String[] fechadata = meta_value.split("/");
				mainactivity.day =  Integer.parseInt(fechadata[0]);
				mainactivity.month =  Integer.parseInt(fechadata[1]) - 1;
				mainactivity.year =  Integer.parseInt(fechadata[2]);
			}
			else if(meta_key.equals("dpi")) 
				dpiTxt.setText(meta_value);
			else if(meta_key.equals("nit")) 
				nitTxt.setText(meta_value);
		}

		// Runs after the loop so the header reflects whichever of nombre and apellido arrived; if
		// neither arrived, it shows a single space.
		nombreapellidoTxt.setText(nombre + " "+ apellido);
		mainactivity.hideProgress();

	}

	/**
	 * Validates the profile form and sends it to the server in a blocking POST on the calling
	 * thread. Only name, email and birth date are required; apellido, telefono, dpi and nit may be
	 * empty.
	 */
	public void updateInfo()
	{
		if(!sendinginfo)
		{
			// Set before any work, so taps made during the request fail the outer check.
			sendinginfo = true;

			// Looks up the required fields again before reading them.
			nombreTxt = (TextView) findViewById(R.id.nombreTxt);
			emailTxt = (TextView) findViewById(R.id.emailTxt);
			fechaTxt = (TextView) findViewById(R.id.fechaTxt);
			// An empty name, email or date shows a toast and clears the flag without sending
			// anything.
			if ( nombreTxt.getText().toString().equals("") || emailTxt.getText().toString().equals("") || fechaTxt.getText().toString().equals("")  || nombreTxt.getText() == null || emailTxt.getText() == null || fechaTxt.getText() == null ) {
				Toast toast1 = Toast.makeText(mainactivity, "Debes de llenar el formulario completamente para continuar.", Toast.LENGTH_LONG);
				toast1.show();
				sendinginfo = false;
			}
			else
			{

				Toast toast = Toast.makeText(mainactivity, "Guardando información, por favor espere.", Toast.LENGTH_LONG);
				toast.show();

				Log.d("DEBUG", "registerFBUser");

				/**** SEND ****/
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				// A permissive thread policy lets the network call below run on this thread
				// without StrictMode rejecting it.
				StrictMode.setThreadPolicy(policy);

				// Indeterminate dialog, dismissed once the response entity is in hand or in the
				// catch block.
				progressDialog = ProgressDialog.show(mainactivity, "Cargando", "Registrando información...", true);


				// Add your data
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Form fields mirror the metadata keys read in downloadInfo, with fbusers_id
				// selecting the user; appending "" turns each CharSequence into a plain string.
				nameValuePairs.add(new BasicNameValuePair("fbusers_id", fbusers_id ));
				nameValuePairs.add(new BasicNameValuePair("nombre", nombreTxt.getText()+""));
				nameValuePairs.add(new BasicNameValuePair("apellido",apellidoTxt.getText() + ""));
				nameValuePairs.add(new BasicNameValuePair("fecha_nacimiento", fechaTxt.getText() + ""));
				nameValuePairs.add(new BasicNameValuePair("email", emailTxt.getText()+""));
				nameValuePairs.add(new BasicNameValuePair("telefono", telefonoTxt.getText()+""));
				nameValuePairs.add(new BasicNameValuePair("dpi", dpiTxt.getText()+""));
				nameValuePairs.add(new BasicNameValuePair("nit", nitTxt.getText()+""));

				// Execute HTTP Post Request
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost( "https://www.shop.example/mobile_app/webservices/fbusers_metaCRUD.php?requestID=update_metas" );
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);

					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();

					Log.d("HTTP", "HTTP: OK");

					progressDialog.dismiss();
					String line;

					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					StringBuilder total = new StringBuilder();

					while ((line = r.readLine()) != null) {
						total.append(line);
					}


					Log.d("DEBUG", "====> RESULT USER REGISTRAR:" + total.toString() );

					// The reply is read as key=value. A body "status=true" splits into "status"
					// and "true" and counts as success. Any other second part shows the failure
					// toast, and a body without '=' throws on separated[1] and lands in the catch.
					String[] separated = total.toString().split("=");
					Log.d("DEBUG", "1: " + separated[0] + " 2: " + separated[1]);

					if ( separated[1].equals("true")) {
						Toast toast1 = Toast.makeText(mainactivity, "Se actualizó exitosamente.", Toast.LENGTH_LONG);
						toast1.show();
						sendinginfo = false;
					}
					else
					{
						sendinginfo = false;
						Toast toast1 = Toast.makeText(mainactivity, "Ha ocurrido un error al actualizar, por favor intenta de nuevo.", Toast.LENGTH_LONG);
						toast1.show();
					}
				}
				catch (Exception e) {
					// Any exception in the request or the reply parsing clears the flag, logs the
					// error, shows a toast and dismisses the dialog.
					sendinginfo = false;
					Log.e("HTTP", "Error in http connection " + e.toString());

					Toast toast1 = Toast.makeText(mainactivity, "Ha ocurrido un error al enviar la solicitud de actualización.", Toast.LENGTH_LONG);
					toast1.show();
					progressDialog.dismiss();
				}
				sendinginfo = false;
			}
		}
	}

	/**
	 * Loads one image URL on a background thread and shows it in the given ImageView. A failed
	 * download logs the error and yields null, which is passed to the view as is.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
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
		}
	}

	/**
	 * Two-argument constructor so the view can be inflated from XML; all setup happens in
	 * onFinishInflate.
	 */
	public PerfilActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* TRACKER */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Keys for the per-view tracker cache.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Creates a Tracker the first time each name is asked for and returns the cached one after
	 * that. All three names are built from the same global_tracker configuration, so they differ
	 * only as separate instances. The method is synchronized so that two callers can't create the
	 * same entry twice.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker)
					: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
							.newTracker(R.xml.global_tracker) : analytics
							.newTracker(R.xml.global_tracker);
					mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);

	}

}
