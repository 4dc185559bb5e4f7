/*
 * Contact screen built as a custom RelativeLayout. Once inflated it fills itself with
 * activity_contacto and logs a screen view to Google Analytics. It then downloads the contact
 * categories as XML into categorias and the spinner labels, and keeps the chosen category's id in
 * cat_id. sendMessage reads name, email and message from the form and posts them with fbusers_id
 * and cat_id as a URL-encoded form. It reads a key=value reply in which "true" means success, and
 * rootActivity, taken from the context, supplies fbusers_id, hideProgress and the context for
 * Toasts and Intents.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A layout view, not an Activity. It inflates activity_contacto into itself and takes rootActivity
 * from its context.
 */
public class ContactoActivity extends RelativeLayout {

	/**
	 * Keys for the tracker cache; getTracker builds each of them from the same global_tracker
	 * resource.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * One Tracker per key, created on the first request for it.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public RootActivity rootActivity;

	private Intent llamarIntent;
	public ProgressDialog pd;

	public ArrayList<HashMap<String, String>> categorias;
	public List<String> categorias_list;
	public Spinner spinner;
	public String cat_id;

	public ContactoActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Synchronized so two callers cannot both build a tracker for the same missing key.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.getContext());
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker) :
						(trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker) : analytics.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);
			
		}
		return mTrackers.get(trackerId);
	}
	
	
	 /**
	  * The layout must be inflated into this view before any findViewById. getContext() must be a
	  * RootActivity or the casts throw, and fillContactos blocks this call until the download ends
	  * or fails.
	  */
	 @Override
     public void onFinishInflate() {
     	((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_contacto, this);

     	super.onFinishInflate();
     	rootActivity = (RootActivity) getContext();
     	Tracker t = this.getTracker(TrackerName.APP_TRACKER);
			t.setScreenName("Contacto");
			t.send(new HitBuilders.AppViewBuilder().build());

     	spinner = (Spinner) this.findViewById(R.id.spinner_categorias);

        categorias = new ArrayList<HashMap<String, String>>();

        fillContactos();

        // No category when the download failed.
        cat_id = categorias.isEmpty() ? null : categorias.get(0).get("id");

        // fillContactos always sets categorias_list before its download starts, so the adapter
        // gets a list even after a failed download, then an empty one.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(rootActivity,
                android.R.layout.simple_spinner_item,
                categorias_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Spinner positions match categorias indices: only items with a nombre are kept.
                HashMap<String, String> item_cat = categorias.get(position);
                cat_id = item_cat.get("id");
                Log.d("DEBUG", "Cat_id: " + cat_id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
     }

	/**
	 * Posts synchronously on the calling thread, and each outcome ends with
	 * rootActivity.hideProgress.
	 */
	public void sendMessage(){
			
		Log.d("DEBUG", "sending msg");

		EditText editText_nombre = (EditText) findViewById(R.id.EditText01);
		String str_nombre = editText_nombre.getText().toString();

		EditText editText_correo = (EditText) findViewById(R.id.editText1);
		String str_correo = editText_correo.getText().toString();

		EditText editText_comentario = (EditText) findViewById(R.id.editText2);
		String str_comentario = editText_comentario.getText().toString();

		// All three fields must be non-empty; otherwise a Toast asks for the whole form and
		// nothing is sent.
		if (!str_nombre.equals("") && !str_correo.equals("")
				&& !str_comentario.equals("") && str_comentario != null
				&& str_correo != null && str_nombre != null) {

			Log.d("DEBUG", "registerContacto");

			// Lifts this thread's StrictMode policy so the network call below is not refused on
			// the thread that runs it.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("fbusers_id", rootActivity.fbusers_id));
			nameValuePairs.add(new BasicNameValuePair("nombre", str_nombre + ""));
			nameValuePairs.add(new BasicNameValuePair("email", str_correo + ""));
			nameValuePairs.add(new BasicNameValuePair("mensaje", str_comentario + ""));
			// cat_id is null when no category was loaded.
			nameValuePairs.add(new BasicNameValuePair("contacto_categorias_id",
					cat_id));

			try {

				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(
						"https://www.market.example/mobile_app/webservices/contacto_registrosCRUD.php?requestID=create");

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				Log.d("HTTP", "HTTP: OK");

				rootActivity.hideProgress();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				StringBuilder total = new StringBuilder();
				String line;

				while ((line = r.readLine()) != null) {
					total.append(line);
				}

				Log.d("DEBUG", "====> RESULT USER REGISTRAR:" + total.toString());

				// The reply is split on "=", so a body such as "resultado=true" gives separated[1]
				// "true". A body without "=" has no second element, and the outer catch reports it
				// as a send error.
				String[] separated = total.toString().split("=");
				Log.d("DEBUG", "1: " + separated[0] + " 2: " + separated[1]);

				if (separated[1].equals("true")) {

					Toast.makeText(rootActivity,
							"Mensaje enviado exitosamente.",
							Toast.LENGTH_LONG).show();
					editText_nombre.setText("");
					editText_correo.setText("");
					editText_comentario.setText("");
					// Resets the spinner and cat_id together to the first category, as the form
					// stood before the send.
					spinner.setSelection(0);
					cat_id = categorias.isEmpty() ? null : categorias.get(0).get("id");

				} else {
					Toast.makeText(
							rootActivity,
							"Ha ocurrido un error al enviar el mensaje, por favor intenta de nuevo.",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Log.e("HTTP", "Error in http connection " + e.toString());
				Toast.makeText(rootActivity,
						"Ha ocurrido un error al enviar el mensaje.",
						Toast.LENGTH_LONG).show();
				rootActivity.hideProgress();
			}

		}else{
			
			Toast.makeText(
					rootActivity,
					"Debes de llenar el formulario completamente para continuar.",
					Toast.LENGTH_LONG).show();
			
			rootActivity.hideProgress();
			
		}
		
	}

	/**
	 * Places the call directly with ACTION_CALL instead of opening the dialer; without the
	 * call-phone permission, startActivity throws a SecurityException.
	 */
	public void callLaTorre(){
		
		llamarIntent = new Intent(android.content.Intent.ACTION_CALL);
		llamarIntent.setData(Uri.parse("tel:55501234"));
		rootActivity.startActivity(llamarIntent);
		
	}
	
	/**
	 * Downloads and parses the category list synchronously, copying each item's id and nombre
	 * children, in any letter case, from their first child node's value.
	 */
	public void fillContactos() {

		ArrayList<HashMap<String, String>> valores;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		valores = new ArrayList<HashMap<String, String>>();

		categorias_list = new ArrayList<String>();

		try {

			String url_s = "https://market.example/mobile_app/webservices/contacto_categoriasCRUD.php?requestID=list";

			URL url = new URL(url_s);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// external entities are never resolved
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A failure in download or parse ends the loop, leaving valores and categorias_list
			// with whatever was added so far.
			Document dom = builder.parse(url.openConnection().getInputStream());

			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("item");

			for (int i = 0; i < items.getLength(); i++) {

				HashMap<String, String> categoria = new HashMap<String, String>();

				Node item = items.item(i);
				NodeList properties = item.getChildNodes();

				for (int j = 0; j < properties.getLength(); j++) {
					// A property with no child node throws here; only that property is skipped, so
					// an item can have a nombre and no id.
					try {
						Node property = properties.item(j);
						String name = property.getNodeName();
						if (name.equalsIgnoreCase("id")) {
							categoria.put("id", property.getFirstChild().getNodeValue());
						} else if (name.equalsIgnoreCase("nombre")) {
							categoria.put("nombre", property.getFirstChild().getNodeValue());
							categorias_list.add(property.getFirstChild().getNodeValue());
						}

					} catch (Exception e) {
						Log.d("MAS", "exception promociones");
					}
				}
				
				// Kept only with a nombre, the spinner's label, so positions match the spinner's.
				if (categoria.containsKey("nombre")) valores.add(categoria);
			}
		} catch (Exception e) {
			Log.d("MAS", "RequestDB - detalleLista");
		}
		// Replaces the list created in onFinishInflate with a clone of the parsed categories.
		categorias = (ArrayList<HashMap<String, String>>) valores.clone();
		
	}

}
