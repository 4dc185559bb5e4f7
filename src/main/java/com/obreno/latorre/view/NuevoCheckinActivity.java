/*
 * A map screen for choosing a store to check in at. onCreate sets up the map and starts
 * ubicacionesAsync, which fetches the location list from a web service in the background and then
 * places one marker per location. Tapping a marker records the index of its location. continuar
 * compares the device's last known position with that marker and, if it is under 400 m away,
 * starts ShareCheckinActivity. When that activity returns RESULT_OK for request 7, this screen
 * also returns RESULT_OK and finishes. mLocationClient is connected in onStart and supplies the
 * last location.
 */
package com.obreno.latorre.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class NuevoCheckinActivity extends FragmentActivity implements

GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, 
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener {

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	// Global variable to hold the current location
	Location mCurrentLocation2;	
	LocationClient mLocationClient;
	LatLng mCurrentLocation;
	/**
	 * Each entry holds the string keys lat, lon, nombre, descripcion and id. The list is replaced
	 * wholesale by the background load.
	 */
	private ArrayList<HashMap<String, String>> ubicaciones;
	private GoogleMap googleMap;
	private Bitmap bhalfsize;	
	private ProgressDialog pd = null;
	/**
	 * -1 means no marker has been chosen yet, and continuar does nothing while it stays -1.
	 */
	private int selected_marker;	
	private Marker marker_item;
	public String fbusers_id;
	
	// Enum used to identify the tracker that needs to be used for tracking.
	public enum TrackerName {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER,
	}	
	
	// The map used to store various tracker objects.
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Creates at most one Tracker per enum value, caching it in mTrackers. All three branches use
	 * the same configuration resource.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER){
				t = analytics.newTracker(R.xml.global_tracker);
			}else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevo_checkin);
		
		// Get tracker.
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.setScreenName("Check In Mapa");
		
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());		

		selected_marker = -1;
		// The launching intent must carry extras that include "fbusers_id"; getExtras() returning
		// null would throw here.
		this.fbusers_id = this.getIntent().getExtras().getString("fbusers_id");		
		// Created before the map, which may fail; onStart connects it either way.
		mLocationClient = new LocationClient(this, this, this);
		// If map setup throws, for example because initializeMap left googleMap null, the error is
		// only printed and the location load below never starts.
		try {
			// Loading map
			initializeMap();
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);			
			googleMap.setOnMarkerClickListener(this);	
			googleMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater()));
			googleMap.setOnInfoWindowClickListener(this);
			new ubicacionesAsync().execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// support-v4's FragmentActivity takes every <fragment> tag as one of its own Fragments; the
	// map is a framework Fragment, so its tag is left to the framework's inflater.
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return "fragment".equals(name) ? null : super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Connected here so that getLastLocation in continuar has a connected client. The
		// connection callbacks below do nothing.
		mLocationClient.connect();
		
	}	

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initializeMap() {
		if (googleMap == null) {
			MapFragment fgm = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map);
			// getMap can return null, for example while Google Play services is unavailable. In
			// that case the field stays null and the next call to this method tries again.
			googleMap = fgm.getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Called from doInBackground, so the network fetch and XML parse run off the UI thread.
	 */
	public void cargarUbicaciones() {
		ubicaciones = new ArrayList<HashMap<String, String>>();
		XMLParserUbicaciones parserUbicaciones = new XMLParserUbicaciones("http://www.store-data.example/mobile_app/webservices/ubicacionesCRUD.php?requestID=list");
		ubicaciones = parserUbicaciones.parse();
	}	

	public void marcarUbicaciones() {
		// lat and lon must be decimal strings, or Double.parseDouble throws on the UI thread.
		// After the last marker the camera moves to a fixed point at zoom 12; with an empty list
		// no markers are added and the camera does not move.
		int tamano = ubicaciones.size();
		for (int i = 0; i < tamano; i++) {
			HashMap<String, String> map = ubicaciones.get(i);
			double latitud = Double.parseDouble(map.get("lat"));
			double longitud = Double.parseDouble(map.get("lon"));
			addMarker(googleMap, latitud, longitud, map.get("nombre"),
					map.get("descripcion"));

			if (i + 1 == tamano) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(14.614035, -90.517089), 12));
			}
		}
	}	

	public void onInfoWindowClick1(Marker marker) {
		Toast.makeText(this, marker.getTitle(), Toast.LENGTH_LONG).show();

	}
	private void addMarker(GoogleMap map, double lat, double lon,
			String title, String snippet) {
		// The marker's title is the location's nombre, which onMarkerClick uses to find the
		// location's index again.
		googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lon))
				.title(title)
				.snippet(snippet)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_latorre)));
	}	
	
	@Override
	public void onInfoWindowClick(Marker marker) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the lookup on resume. It only queries the fragment while googleMap is still
		// null.
		initializeMap();
	}	
	
	public void closeNuevoCheckin(View view){
		finish();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Remember the tapped marker and the index of its location; returning
		// true consumes the event.
		marker_item = marker;		
		marker.showInfoWindow();
		String marker_title = marker.getTitle();
		// Titles are matched against nombre, and the first equal entry wins. If no entry matches,
		// selected_marker keeps its previous value.
		for(int i = 0; i<ubicaciones.size(); i++){
			if(marker_title.equals(ubicaciones.get(i).get("nombre"))){
				selected_marker = i;
				break;
			}
		}
		return true;
	}

	
    /**
     * Measures the distance in metres from the last known location to the tapped marker. With no
     * last location, the origin (0, 0) is used instead, which is far beyond 400 m, so the user
     * only sees the toast. For example, 350.0 m starts ShareCheckinActivity, while 450.0 m shows
     * "Te encuentras a 450.0 metros…".
     */
    public void continuar(View view){    	
    	if(selected_marker > -1){
    		double latit = 0, longit = 0;
            float[] results = new float[1];
    		mCurrentLocation2 = mLocationClient.getLastLocation();
            if (mCurrentLocation2 != null) {			
    			latit = mCurrentLocation2.getLatitude();
    			longit = mCurrentLocation2.getLongitude();
            }
    		mCurrentLocation = new LatLng(latit, longit);
    		HashMap<String, String> item = ubicaciones.get(selected_marker);
    		// marker_item is the marker set by onMarkerClick, so it is non-null whenever
    		// selected_marker is above -1.
    		Location.distanceBetween(mCurrentLocation.latitude, mCurrentLocation.longitude, marker_item.getPosition().latitude, marker_item.getPosition().longitude, results);
    		if(results[0]<400){
    			Intent intent = new Intent(this, ShareCheckinActivity.class);
    			intent.putExtra("fbusers_id", this.fbusers_id);
    			intent.putExtra("ubicacion_id", item.get("id"));
    			// Request code 7 is the value checked in onActivityResult.
    			startActivityForResult(intent, 7);
    		}
    		else{
    			Toast.makeText(getApplicationContext(), "Te encuentras a "+results[0]+" metros de la tienda seleccionada, debes de estar más cerca. Recuerda tener activa la opción de GPS en tu dispositivo.", Toast.LENGTH_SHORT).show();   
    		}
    		
    	}
    	
    }    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	
    	// Only a successful result for request 7 matters here. In that case this activity returns
    	// its own launching intent, with the added string extra, and closes.
    	if(resultCode == RESULT_OK){
    		if(requestCode == 7){
                Intent intent = this.getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("NuevoCheckinActivity", "6");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
    			finish();
    		}
    	}    	
    }

	/**
	 * The dialog cannot be cancelled, so the user waits for the load. doInBackground swallows
	 * every exception, so onPostExecute always dismisses the dialog. If the fetch fails after
	 * cargarUbicaciones has created its empty list, marcarUbicaciones adds no markers.
	 */
	class ubicacionesAsync extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(NuevoCheckinActivity.this, null,
					"Cargando...");
			pd.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... urlString) {
			try {
				cargarUbicaciones();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer resultado) {
			pd.dismiss();
			marcarUbicaciones();
		}

	}	

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}


}
