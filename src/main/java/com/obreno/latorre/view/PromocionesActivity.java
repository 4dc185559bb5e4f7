/*
 * Custom RelativeLayout screen that lists promotions. After inflating its layout and recording a
 * screen view, it starts asyncCarga, which shows a non-cancelable dialog. The task builds a
 * PromocionAdapter from the promotions XML on a background thread, then dismisses the dialog and
 * attaches the adapter on the UI thread. The adapter and dialog fields are shared between those
 * steps, so setAdapter runs only after the background work has assigned the adapter or failed.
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class PromocionesActivity extends RelativeLayout {

	private ListView lista;
	private PromocionAdapter adapter;
	private ProgressDialog pd = null;
	private RootActivity rootActivity;

	@Override
	public void onFinishInflate() {
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_promociones, this);
		super.onFinishInflate();
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Promociones");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		rootActivity = (RootActivity) getContext();
		
		this.lista = (ListView) findViewById(R.id.promociones_listview);
		new asyncCarga().execute("");
		
	}
	
	/**
	 * If parsing or building the adapter fails, the adapter field keeps its old value (null on the
	 * first load), so the list stays empty.
	 */
	public void cargarPromociones(){

		try {
			XMLParserPromociones parserPromociones = new XMLParserPromociones( "http://www.shop.example/mobile_app/webservices/promocionesCRUD.php?requestID=list" );
			adapter = new PromocionAdapter( this, parserPromociones.parse() );
			Log.d("MAS", "adapter promociones = " + adapter.getCount() );
		} catch (Exception e) {
			Log.d("MAS", "no pudo cargar las promociones");
		}

	}

	/**
	 * Two-argument constructor so the view can be inflated from XML; setup happens in
	 * onFinishInflate.
	 */
	public PromocionesActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* TRACKER */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Same per-name cache as the profile screen's; every name uses the global_tracker
	 * configuration.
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
	class asyncCarga extends AsyncTask<String, Integer, Integer> {
		protected void onPreExecute() {
			// Uses the hosting RootActivity as the dialog's context; setCancelable(false) keeps
			// the dialog up until onPostExecute dismisses it.
			pd = ProgressDialog.show(PromocionesActivity.this.rootActivity, null, "Cargando...");
			pd.setCancelable(false);

		}

		protected Integer doInBackground(String... urlString) {
			try{
				cargarPromociones();
			}catch (Exception e) {
				Log.d("MAS", "problema al cargar el xml en promociones");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer resultado) {
			pd.dismiss();
			lista.setAdapter(adapter);
		}
	}

}
