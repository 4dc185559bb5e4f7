/*
 * Collects a sign-up form prefilled from the launching intent, posts it to a registration web
 * service, and returns RESULT_OK to the caller on success. onCreate reads the user id and the name
 * and email extras, and records today's date, which seeds the date picker opened through
 * showDatePicker. The picked date is written into fechaTxt as day/month/year. registrar_usuario
 * checks three fields, sends all eight as a form-encoded POST on the calling thread, and reads a
 * key=value reply whose value decides the outcome. Analytics screen views go through getTracker,
 * which caches one Tracker per TrackerName.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegistroActivity extends Activity {
	/**
	 * User id from the "fbusers_id" extra; sent unchanged as the first form field.
	 */
	public String fbusers_id;
	public TextView nombreTxt;
	public TextView emailTxt;
	public TextView fechaTxt;
	public TextView nitTxt;
	public TextView dpiTxt;
	public TextView telefonoTxt;
	public TextView apellidoTxt;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Re-entry guard for registrar_usuario: it is set on entry so a second tap during a request is
	 * ignored, and it is cleared on each way out.
	 */
	public boolean sendinginfo=false;

	/**
	 * Today's day, zero-based month and year, captured once in onCreate as the date picker's
	 * starting value.
	 */
	private int day;
	private int month;
	private int year;
	private Calendar cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);
		
		
		// Get tracker.
		Tracker t = this.getTracker(
						TrackerName.APP_TRACKER);

				// Set screen name.
				t.setScreenName("Registro");

				// Send a screen view.
				t.send(new HitBuilders.AppViewBuilder().build());
		
		// getExtras() is dereferenced at once, so the activity must be started with the user id
		// and the three prefill extras.
		Bundle extras =  getIntent().getExtras();
		fbusers_id=extras.getString("fbusers_id");
		nombreTxt = (TextView) findViewById(R.id.nombreTxt);
		emailTxt = (TextView) findViewById(R.id.emailTxt);
		fechaTxt = (TextView) findViewById(R.id.fechaTxt);
		
		apellidoTxt = (TextView) findViewById(R.id.apellidoTxt);
		telefonoTxt = (TextView) findViewById(R.id.telefonoTxt);
		nitTxt = (TextView) findViewById(R.id.nitTxt);
		dpiTxt = (TextView) findViewById(R.id.dpiTxt);
		
		nombreTxt.setText(extras.getString("fb_first_name"));
		apellidoTxt.setText(extras.getString("fb_last_name"));
		emailTxt.setText(extras.getString("fb_email"));
		

		// get current date by the calendar
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

	}
	

		/**
		 * Managed-dialog hook reached through showDialog. It ignores id, so any id yields a
		 * DatePickerDialog opened at the date stored in onCreate, not at a date picked earlier.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected Dialog onCreateDialog(int id) {
			return new DatePickerDialog(this, datePickerListener, year, month,day);
		}

		/**
		 * onClick target for the date field; the id 0 is arbitrary because onCreateDialog ignores
		 * it.
		 */
		public void showDatePicker(View v){
			showDialog(0);
		}
	
/**
 * selectedMonth is zero-based, hence the +1 below. Parts are not zero-padded, so day 5 with month
 * index 2 is written as "5/3/" followed by the year.
 */
private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				// set selected date into textview
				fechaTxt.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);

			}
		};
		
	// Variables de google analytics
	synchronized Tracker getTracker(TrackerName trackerId) {
		
		GoogleAnalytics analytics = null;
		Tracker t=null;
		// Trackers are built lazily, once per TrackerName, and cached. All three branches load the
		// same global_tracker config, so the names differ only as cache keys.
		if (!mTrackers.containsKey(trackerId)) {
			
			analytics = GoogleAnalytics.getInstance(this.getApplicationContext());
			if(trackerId == TrackerName.APP_TRACKER){
		t = analytics.newTracker(R.xml.global_tracker);
			}
			else if(trackerId == TrackerName.GLOBAL_TRACKER){
		t = analytics.newTracker(R.xml.global_tracker);
			}
			else{
		t = analytics.newTracker(R.xml.global_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
	/**
	 * Filled by getTracker; the field initializer runs at construction, before onCreate first
	 * calls getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>(); 
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	
	/**
	 * onClick handler for the submit button. The whole request runs synchronously on the calling
	 * thread, and sendinginfo ends false on every path.
	 */
	public void registrar_usuario(View view) {
		if (!sendinginfo) {
			sendinginfo=true;
			nombreTxt = (TextView) findViewById(R.id.nombreTxt);
			emailTxt = (TextView) findViewById(R.id.emailTxt);
			fechaTxt = (TextView) findViewById(R.id.fechaTxt);

			// Only nombre, email and fecha are required; apellido, telefono, dpi and nit may be
			// sent empty.
			if (!nombreTxt.getText().toString().equals("") && 
					!emailTxt.getText().toString().equals("") &&
					!fechaTxt.getText().toString().equals("") &&
					nombreTxt.getText()!= null && 
					emailTxt.getText()!= null && 
					fechaTxt.getText()!= null) 
			{


				Toast.makeText(
						getApplicationContext(),
						"Guardando información, por favor espere.",
						Toast.LENGTH_LONG).show();
				
				Log.d("DEBUG","registerFBUser");
		        // permitAll lifts the thread policy so that the blocking HTTP call below is
		        // allowed on this thread.
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		        
		        progressDialog = ProgressDialog.show(RegistroActivity.this, "Cargando", "Registrando información...", true);
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	nameValuePairs.add(new BasicNameValuePair("fbusers_id",fbusers_id));
		        // Appending "" turns each CharSequence into its String text for the form value.
		        nameValuePairs.add(new BasicNameValuePair("nombre",nombreTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("apellido",apellidoTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("fecha_nacimiento",fechaTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("email",emailTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("telefono",telefonoTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("dpi",dpiTxt.getText()+""));
		        nameValuePairs.add(new BasicNameValuePair("nit",nitTxt.getText()+""));
		        
		        try{
		            HttpClient httpclient = new DefaultHttpClient();
		            
		            HttpPost httppost = new HttpPost("https://www.store-app.example/mobile_app/webservices/fbusers_metaCRUD.php?requestID=create_metas");
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);
		            HttpEntity entity = response.getEntity();
		            InputStream is = entity.getContent();
		            Log.d("HTTP","HTTP: OK");
		            progressDialog.dismiss();
		            
		            BufferedReader r = new BufferedReader(new InputStreamReader(is));
		            StringBuilder total = new StringBuilder();
		            String line;
		            
		            // Lines are joined with no separator, so a reply spread over several lines is
		            // compared as one string.
		            while ((line = r.readLine()) != null) {
		                total.append(line);
		            }
		            
		            Log.d("DEBUG","====> RESULT USER REGISTRAR:"+total.toString());
		            // The reply is read as key=value: "ok=true" splits to ["ok","true"] and
		            // succeeds, and any other second piece fails. A reply without "=" makes
		            // separated[1] throw, which lands in the catch below.
		            String[] separated = total.toString().split("=");
	    	 	 	Log.d("DEBUG","1: "+separated[0] + " 2: "+separated[1]);
	    	 	 	
	    	 	 	if (separated[1].equals("true")) {
	    	 	 		 // pull up toast
	    	 	 		Toast.makeText(getApplicationContext(),"Te registraste exitosamente.",Toast.LENGTH_LONG).show();
	    	 	 		// goToHome finishes the activity, so a successful registration ends this
	    	 	 		// screen.
	    	 	 		goToHome();
	    	 	 		sendinginfo=false;
	    	 	 	}
	    	 	 	else{
	    	 	 		sendinginfo=false;
	    	 	 		Toast.makeText(getApplicationContext(),"Ha ocurrido un error al registrarte, por favor intenta de nuevo.",Toast.LENGTH_LONG).show();
	    	 	 		
	    	 	 	}
			            
	    	 	 	
	    	 	 	
		        }
		        catch(Exception e){
		        	sendinginfo=false;
		            Log.e("HTTP", "Error in http connection "+e.toString());
		            Toast.makeText(getApplicationContext(),"Ha ocurrido un error al enviar la solicitud de registro.",Toast.LENGTH_LONG).show();
		            progressDialog.dismiss();
		        }
				
				
				
				
				sendinginfo=false;
				

			} else {
				Toast.makeText(getApplicationContext(),
						"Debes de llenar el formulario completamente para continuar.",
						Toast.LENGTH_LONG).show();
				sendinginfo=false;
		}
	}}
	
	
	/**
	 * Hands the result back to the caller of startActivityForResult: the launching intent is
	 * reused with "registrado"="1" added, returned as RESULT_OK, and the activity then finishes.
	 */
	public void goToHome() {
		 Log.d("DEBUG", "goToHome");
		 	Intent intent = getIntent();
		 	
		 	//PUT/ADD DATA
		 	Bundle bundle = new Bundle();
		 	
		 	bundle.putString("registrado", "1");
		 	intent.putExtras(bundle);
		 	
		 	//RESULT_OK
		 	setResult(RESULT_OK, intent);
		 	finish();   
	}

}
