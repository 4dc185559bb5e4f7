/*
 * A RelativeLayout screen hosted by a RootActivity that loads a list of locations from a web
 * service into a spinner and posts a stock-request form. onFinishInflate inflates the layout,
 * shows progress and, 500 ms later on the Handler's thread, calls fillUbicaciones. fillUbicaciones
 * parses the XML list into categorias and the spinner labels and sets cat_id to the first id. The
 * spinner listener then maps each selected position to an id in categorias, so the two lists must
 * stay index-aligned. sendMessage checks the required fields, posts the form with cat_id and reads
 * a "key=value" reply in which "true" means success.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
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

public class ExistenciasActivity extends RelativeLayout {

	/**
	 * Shared state: categorias holds one map per spinner label, and cat_id is the id of the chosen
	 * location, or null when none were loaded.
	 */
	public RootActivity rootActivity;
	public Spinner spinner;
	public ProgressDialog pd;

	public ArrayList<HashMap<String, String>> categorias;
	public List<String> categorias_list;
	public String cat_id;

	/**
	 * A convenience method to retrieve a tracker associated with this
	 * Activity's context.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Same per-name lazy cache as the other screens, with every name built from
	 * R.xml.global_tracker.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this
					.getContext());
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

	/**
	 * Only the XML inflation constructor exists, so this view is meant to be declared in a layout.
	 */
	public ExistenciasActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.activity_existencias, this);
		super.onFinishInflate();
		// The hosting context must be a RootActivity, or this cast throws; its progress dialog,
		// toasts and fbusers_id are used throughout.
		rootActivity = (RootActivity) getContext();

		// [START screen_view_hit]
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Existencias");
		t.send(new HitBuilders.AppViewBuilder().build());
		// [END screen_view_hit]

		categorias = new ArrayList<HashMap<String, String>>();
		spinner = (Spinner) findViewById(R.id.spinner_categorias);
		// Progress is shown before the deferred load, and fillUbicaciones hides it on both its
		// success and failure paths.
		rootActivity.showProgress("Información", "Cargando...");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("tag", "This'll run 500 milliseconds later");
				fillUbicaciones();
			}
		}, 500);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position is used directly as an index into categorias, which relies on
				// fillUbicaciones keeping one entry per spinner label.
				HashMap<String, String> item_cat = categorias.get(position);
				cat_id = item_cat.get("id");
				Log.d("DEBUG", "Cat_id: " + cat_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Nombre, email and informacion are required; producto, unidades and descripcion may be empty.
	 * If a required one is empty, only a toast is shown and nothing is sent.
	 */
	public void sendMessage() {

		Log.d("DEBUG", "sending msg");

		EditText nombre = (EditText) findViewById(R.id.EditText01);
		EditText email = (EditText) findViewById(R.id.editText1);
		EditText informacion = (EditText) findViewById(R.id.editText2);
		EditText producto = (EditText) findViewById(R.id.EditText02);
		EditText unidades = (EditText) findViewById(R.id.EditText03);
		EditText descripcion = (EditText) findViewById(R.id.EditText04);

		String nombre_s = nombre.getText().toString();
		String email_s = email.getText().toString();
		String informacion_s = informacion.getText().toString();
		String producto_s = producto.getText().toString();
		String unidades_s = unidades.getText().toString();
		String descripcion_s = descripcion.getText().toString();

		if (nombre_s.equals("") || email_s.equals("")
				|| informacion_s.equals("") || informacion_s == null
				|| email_s == null || nombre_s == null) {
			rootActivity.hideProgress();
			Toast.makeText(rootActivity,
					"Debes de llenar el formulario completamente para continuar.",
					Toast.LENGTH_LONG).show();
		} else {
			Log.d("DEBUG", "registerContacto");
			// Lifts StrictMode's thread policy for the current thread so the blocking HTTP call
			// below is not rejected.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fbusers_id",
					rootActivity.fbusers_id));
			nameValuePairs.add(new BasicNameValuePair("nombre", nombre_s + ""));
			nameValuePairs.add(new BasicNameValuePair("email", email_s + ""));
			nameValuePairs.add(new BasicNameValuePair("comentario",
					informacion_s + ""));
			nameValuePairs
					.add(new BasicNameValuePair("producto", producto_s + ""));
			nameValuePairs.add(new BasicNameValuePair("descripcion",
					descripcion_s + ""));
			nameValuePairs.add(new BasicNameValuePair("unidades", unidades_s
					+ ""));
			// cat_id is null here if no locations were loaded.
			nameValuePairs.add(new BasicNameValuePair("ubicaciones_id", cat_id));

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://www.shop.example/mobile_app/webservices/existenciasCRUD.php?requestID=create");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Blocks until the server replies; the body is then read into one string with line
				// breaks dropped.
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

				Log.d("DEBUG", "====> RESULT USER REGISTRAR:"
						+ total.toString());

				String str = total.toString();

				// The reply is expected as "name=value", e.g. "ok=true" splits into "ok" and
				// "true" and counts as success. A reply with no '=' makes separated[1] throw,
				// which the outer catch turns into the generic error toast.
				String separated[] = str.split("=");

				Log.d("DEBUG", "1: " + separated[0] + " 2: " + separated[1]);

				if (separated[1].equals("true")) {

					Toast.makeText(rootActivity,
							"Mensaje enviado exitosamente.", Toast.LENGTH_LONG).show();

					((EditText) findViewById(R.id.EditText01)).setText("");
					((EditText) findViewById(R.id.EditText02)).setText("");
					((EditText) findViewById(R.id.EditText03)).setText("");
					((EditText) findViewById(R.id.EditText04)).setText("");
					((EditText) findViewById(R.id.editText1)).setText("");
					((EditText) findViewById(R.id.editText2)).setText("");

					// cat_id is set directly so it matches position 0 even when the selection does
					// not change and no callback fires.
					spinner.setSelection(0);
					cat_id = categorias.isEmpty() ? null : categorias.get(0).get("id");

				} else {
					rootActivity.hideProgress();
					Toast.makeText(
							rootActivity,
							"Ha ocurrido un error al enviar el mensaje, por favor intenta de nuevo.",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				rootActivity.hideProgress();
				Log.e("HTTP", "Error in http connection " + e.toString());
				Toast.makeText(rootActivity,
						"Ha ocurrido un error al enviar el mensaje.", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Fetches the XML list and reads each item's id and nombre children from their first child's
	 * text. For example, an item with id 3 and nombre Centro yields the entry {id=3,
	 * nombre=Centro} and the spinner label "Centro".
	 */
	public void fillUbicaciones() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations where the parser supports the feature
		try {
			// This Xerces feature rejects DOCTYPE; where the parser lacks it, the failure is only
			// logged and parsing goes on without it.
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (Exception e) {
			Log.d("MAS", "disallow-doctype-decl not supported");
		}
		ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
		categorias_list = new ArrayList<String>();

		try {
			String url_s = "http://www.shop.example/mobile_app/webservices/ubicacionesCRUD.php?requestID=list";
			URL url = new URL(url_s);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(url.openConnection().getInputStream());
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				HashMap<String, String> entry = new HashMap<String, String>();

				Node item = items.item(i);
				NodeList properties = item.getChildNodes();

				for (int j = 0; j < properties.getLength(); j++) {
					// Per-property catch: an empty element has no first child and throws here, so
					// only that field is skipped. An empty nombre therefore also drops its item.
					try {
						Node property = properties.item(j);
						String name = property.getNodeName();
						if (name.equalsIgnoreCase("id"))
							entry.put("id", property.getFirstChild()
									.getNodeValue());
						else if (name.equalsIgnoreCase("nombre")) {
							entry.put("nombre", property.getFirstChild()
									.getNodeValue());
							categorias_list.add(property.getFirstChild()
									.getNodeValue());
						}

					} catch (Exception e) {
						Log.d("MAS", "exception ubicaciones");
					}
				}
				// Only entries with a nombre, the spinner's label, so positions match the spinner's.
				if (entry.containsKey("nombre")) entries.add(entry);
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					rootActivity, android.R.layout.simple_spinner_item,
					categorias_list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);

			rootActivity.hideProgress();

		} catch (Exception e) {
			// On any failure the spinner keeps its previous adapter, but categorias below is still
			// replaced by whatever entries were parsed before the failure.
			Log.d("MAS", "RequestDB - detalleLista");
			rootActivity.hideProgress();
		}

		// Shallow copy of entries; cat_id starts as the first location's id, or null when nothing
		// was parsed.
		categorias = (ArrayList<HashMap<String, String>>) entries.clone();
		cat_id = categorias.isEmpty() ? null : categorias.get(0).get("id");

	}

}
