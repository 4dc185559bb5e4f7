/*
 * Hosts the app's screens inside one activity: a sliding menu with left and right panels wraps the
 * content, and a FrameLayout swaps between custom screen views that are built in code. Each
 * navigation method sets the status tag and clears the frame, then adds a fresh screen view and
 * runs its onFinishInflate setup. The public fields are shared state that the screens and the
 * callbacks here read and write. onCreate must run first because it sets up menu, frame,
 * home_activity and the user fields. List, promo and contact actions make blocking HTTP POSTs and
 * report results with toasts. A connectivity receiver, registered in onCreate and removed in
 * onDestroy, prompts the user whenever the network drops.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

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

/**
 * Screen views keep a reference to this activity through fields such as rootActivity or
 * mainactivity, so its public fields act as their shared context.
 */
public class RootActivity extends Activity {

	/**
	 * Keys for the tracker cache; getTracker builds all three from the same global_tracker
	 * resource, so they differ only as separate cached instances.
	 */
	public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
	/**
	 * Lazily filled by getTracker, holding at most one tracker per enum value.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
  /**
   * Creates a tracker on first request for an id and returns that cached instance on every later
   * call; synchronized so two threads asking for a new id cannot both create and store one.
   */
  synchronized Tracker getTracker(TrackerName trackerId) {
      if (!mTrackers.containsKey(trackerId)) {

          GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
          Tracker tracker;
          if (trackerId == TrackerName.APP_TRACKER) {
              tracker = analytics.newTracker(R.xml.global_tracker);
          }
          else if (trackerId == TrackerName.GLOBAL_TRACKER) {
              tracker = analytics.newTracker(R.xml.global_tracker);
          }
          else {
              tracker = analytics.newTracker(R.xml.global_tracker);
          }
          mTrackers.put(trackerId, tracker);
      }
      return mTrackers.get(trackerId);
  }
  
	public SharedPreferences sp;
	/**
	 * Tag for the screen now shown; each navigation method overwrites it, and several screens,
	 * home included, set it to the empty string.
	 */
	public String status;
	public SlidingMenu menu;
	/**
	 * When false, menu-driven navigation toggles the sliding menu closed; every navigation method
	 * resets it to false, so setting it true skips only the next toggle.
	 */
	public Boolean back_pressed;
	/**
	 * Each screen field holds the instance most recently added to the frame, or null if that
	 * screen was never opened; callbacks such as onActivityResult and the list requests call into
	 * these instances.
	 */
	public HomeActivity home_activity;
	public InformacionActivity informacion_activity;
	public ExistenciasActivity existencias_activity;
	public CheckInActivity checkin_activity;
	public ContactoActivity contacto_activity;
	public CalculadoraActivity calculadora_activity;
	public PerfilActivity perfil_activity;
	public UbicacionesActivity ubicaciones_activity;
	public PromocionesActivity promociones_activity;
	public SuplementoActivity suplemento_activity;
	public MisListasActivity mislistas_activity;
	public BlogActivity blog_activity;
	public NotificationsActivity notificaciones_activity;
	public String db_id;
	public FrameLayout frame;
	/**
	 * Profile picture address built in onCreate from fb_id and shared by both image downloads
	 * there.
	 */
	public String path_imagen;
	public String fb_id;
	public String fb_email;
	public String fbusers_id;
	public String fb_last_name;
	public String fb_first_name;
	public String fb_image;
	/**
	 * Id of the last list created, taken from the CrearNuevaLista response.
	 */
	public String nueva_lista_id;
	/**
	 * Shared by showProgress and the list requests; each new dialog replaces the reference, so
	 * hideProgress dismisses only the most recent one.
	 */
	public ProgressDialog pd;
	/**
	 * Today's date at creation; year, month (zero-based) and day are what the date dialog opens
	 * at.
	 */
	public Calendar cal;
	public int year;
	public int month;
	public int day;
	
	public void showProgress(String title, String msg){
		pd = ProgressDialog.show(RootActivity.this, title, msg, true);
	}
	
	/**
	 * Requires pd to have been set by showProgress or one of the list requests; with pd still null
	 * this throws.
	 */
	public void hideProgress(){
		pd.dismiss();
	}
	
	@Override
	  public void onBackPressed() {
		Log.d("DEBUG", "onBackPressed");
		goToHomeAux(new View(getApplicationContext()));
	    return;
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Only RESULT_OK results act; request code 4 from the locations screen and any cancelled
	 * result fall through with no work.
	 */
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 		    	 
    	Log.d("DEBUG", "Closing an activity: "+requestCode+" - "+resultCode);
    		        
    	if (resultCode == RESULT_OK && requestCode == 1) {
    		
    		
    	}
    	else if (resultCode == RESULT_OK && requestCode == 5) {
    		mislistas_activity.cargarListas();
    		
    	}
    	else if (resultCode == RESULT_OK && requestCode == 6) {
    		checkin_activity.load_Mapa();
    		
    	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		
		// Get tracker.
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
	    t.setScreenName("Home");
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		// The launching intent must carry an extras bundle or getString throws; missing keys just
		// leave the fields null.
		Bundle extras = getIntent().getExtras();
		fbusers_id = extras.getString("fbusers_id");
	    fb_id=extras.getString("fb_id");
	    fb_first_name=extras.getString("fb_first_name");
	    fb_last_name=extras.getString("fb_last_name");
	    fb_email=extras.getString("fb_email");
	    
	    // The date picker starts at today until the profile loads a birth date.
	    cal = Calendar.getInstance();
	    year = cal.get(Calendar.YEAR);
	    month = cal.get(Calendar.MONTH);
	    day = cal.get(Calendar.DAY_OF_MONTH);
	    	    
		// LEFT_RIGHT enables both panels; TOUCHMODE_MARGIN limits opening swipes to the screen
		// edge.
		menu = new SlidingMenu(RootActivity.this);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
	    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button);
	    menu.setSelectorBitmap(image);
	    Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    // Each panel covers 85 percent of the screen width; on a 1080 pixel display that is 918
	    // pixels.
	    menu.setBehindWidth((int) Math.round(width*0.85));
	    menu.setSelectorEnabled(true);
	    // SLIDING_CONTENT slides only the content area, which must happen before setMenu so the
	    // panels attach to this window.
	    menu.attachToActivity(RootActivity.this, SlidingMenu.SLIDING_CONTENT);
	    menu.setMenu(R.layout.menu_layout);
	    menu.setSecondaryMenu(R.layout.menu2_layout);
	    
	    frame = (FrameLayout)findViewById(R.id.mainFrameLayout);	    
	    
	    // Built with null attributes, so the framework never calls onFinishInflate; it is called
	    // by hand after adding, the same pattern every screen below uses.
	    home_activity = new HomeActivity(this, null);
        frame.addView(home_activity);
        home_activity.onFinishInflate();
	    
	    sp = getSharedPreferences("com.obreno.latorre.view", MODE_PRIVATE);
	    
	    // Facebook Graph profile picture for fb_id at 200 by 200 pixels; a null fb_id yields the
	    // text null in the path.
	    path_imagen = "https://graph.facebook.com/"+fb_id+"/picture?width=200&height=200";
	    
	    // getMenu returns the primary (left) panel; the photo is only loaded if that panel and its
	    // image view exist.
	    View menu2 = menu.getMenu();

	    if(menu2 != null){
	    	ImageView foto = (ImageView)menu2.findViewById(R.id.foto_perfil);
	    	if(foto!=null){
	    		new ImageDownloader(foto).execute(path_imagen);
	    	}
	    }
	    
	    status = "init";
	    back_pressed = false;
	    
	    TextView nombre_usuarioTxt = (TextView)home_activity.findViewById(R.id.usuarioTxt);
    	nombre_usuarioTxt.setText(fb_first_name);
    	
    	ImageView fotperfil = (ImageView)home_activity.findViewById(R.id.imageView6);
    	new ImageDownloader(fotperfil).execute(path_imagen);
    	
    	// Paired with unregisterReceiver in onDestroy; registering here means the receiver is live
    	// for the whole activity lifetime.
    	registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	
    	// Runs synchronously on the UI thread, so onCreate does not return until the promo request
    	// finishes or fails.
    	getPromoHome();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mConnReceiver);
		super.onDestroy();
	}
	
	/**
	 * toggle opens or closes the left panel depending on its current state.
	 */
	public void showSlideMenu(View v) {
		Log.d("DEBUG", "showLeftMenu");
		menu.toggle();
	}
	
	public void showSlideMenu2(View v) {
		Log.d("DEBUG", "showRightMenu");
	    menu.showSecondaryMenu();
	}
	
	/**
	 * Reuses the single home_activity instance made in onCreate instead of building a new one, so
	 * home keeps its loaded name, photos and promo.
	 */
	public void goToHome(View v) {
		Log.d("DEBUG", "goToHome");
		
		status = "";
		
	    if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    frame.addView(home_activity);
	   
	    
	}


	/**
	 * Same as goToHome but never toggles the menu or resets back_pressed; used by onBackPressed.
	 */
	public void goToHomeAux(View v) {
		Log.d("DEBUG", "goToHomeAux");
		
		status = "";

	    
	    frame.removeAllViews();	    
	    frame.addView(home_activity);
	   
	    
	}
	
	/**
	 * Variants starting with H do the same swap as their goTo counterparts but never toggle the
	 * menu; they only reset back_pressed.
	 */
	public void HgoToHome(View v) {
		Log.d("DEBUG", "goToHome");
		
		status = "";
	    	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    frame.addView(home_activity);
	   
	    
	}
	
	/**
	 * Each visit builds a new screen instance and drops the previous one, so screen state is not
	 * kept between visits.
	 */
	public void HgoToPromociones(View v) {
		Log.d("DEBUG", "gotoPromociones");
		
		status = "promo_1";
		
		back_pressed = false;
	    
	    frame.removeAllViews();	    
	    promociones_activity = new PromocionesActivity(this, null);
	    frame.addView(promociones_activity);
	    // Must follow addView so the view's setup runs with it already in the frame hierarchy.
	    promociones_activity.onFinishInflate();
	}

	
	/**
	 * Toggles before swapping so the panel the item was tapped in slides closed while the new
	 * screen loads.
	 */
	public void goToPromociones(View v) {
		Log.d("DEBUG", "gotoPromociones");
		
		status = "promo_1";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    promociones_activity = new PromocionesActivity(this, null);
	    frame.addView(promociones_activity);
	    promociones_activity.onFinishInflate();
	}

	public void HgoToSuplemento(View v) {

	    Log.d("DEBUG", "gotoSuplemento");

	    status = "suplemento";
		
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    suplemento_activity = new SuplementoActivity(this, null);
	    frame.addView(suplemento_activity);
	    suplemento_activity.onFinishInflate();
	}
	
	public void goToSuplemento(View v) {

	    Log.d("DEBUG", "gotoSuplemento");

	    status = "suplemento";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    suplemento_activity = new SuplementoActivity(this, null);
	    frame.addView(suplemento_activity);
	    suplemento_activity.onFinishInflate();
	}
	
	public void HgoToBlog(View v) {
		
	    Log.d("DEBUG", "HgoToBlog");

	    status = "blog";
		
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    blog_activity = new BlogActivity(this, null);
	    frame.addView(blog_activity);
	    blog_activity.onFinishInflate();
	}
	
	public void goToBlog(View v) {
		
	    Log.d("DEBUG", "goToBlog");

	    status = "suplemento";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    blog_activity = new BlogActivity(this, null);
	    frame.addView(blog_activity);
	    blog_activity.onFinishInflate();
	}
	
	public void goToInformacion(View v) {
		Log.d("DEBUG", "goToInformacion");
		
		status = "";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    informacion_activity = new InformacionActivity(this, null);
	    frame.addView(informacion_activity);
	    informacion_activity.onFinishInflate();
	}
	
	public void HgoToContacto(View v) {
		Log.d("DEBUG", "goToContacto");
		
		status = "contacto";
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    contacto_activity = new ContactoActivity(this, null);
	    // Set before onFinishInflate so the contact view's setup can already reach this activity.
	    contacto_activity.rootActivity = RootActivity.this;
	    frame.addView(contacto_activity);
	    contacto_activity.onFinishInflate();
	}
	
	public void goToContacto(View v) {
		Log.d("DEBUG", "goToContacto");
		
		status = "";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    contacto_activity = new ContactoActivity(this, null);
	    contacto_activity.rootActivity = RootActivity.this;
	    frame.addView(contacto_activity);
	    contacto_activity.onFinishInflate();
	}
	
	public void goToExistencias(View v) {
		Log.d("DEBUG", "goToExistencias");
		
		status = "";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    existencias_activity = new ExistenciasActivity(this, null);
	    // Wired like the contact view, so sendMessage can reach this activity's shared state.
	    existencias_activity.rootActivity = RootActivity.this;
	    frame.addView(existencias_activity);
	    existencias_activity.onFinishInflate();
	}
	
	
	public void goToCalculadora(View v) {
		Log.d("DEBUG", "gotoCalculadora");
		
		status = "calc_1";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    calculadora_activity = new CalculadoraActivity(this, null);
	    frame.addView(calculadora_activity);
	    calculadora_activity.onFinishInflate();
	}
	
	/**
	 * Locations open as a separate activity instead of a frame view, with request code 4, which
	 * onActivityResult ignores.
	 */
	public void HgoToUbicaciones(View v){
		Log.d("DEBUG", "HgoToUbicaciones");
		
		status = "ubicaciones";
		back_pressed = false;
		
		Intent intent = new Intent(RootActivity.this, UbicacionesActivity.class);
	    startActivityForResult(intent, 4);
	}
	
	/**
	 * Starts the activity before toggling, so the menu closes behind the new screen.
	 */
	public void goToUbicaciones(View v){
		Log.d("DEBUG", "gotoUbicaciones");
		
		status = "ubicaciones";
		
		Intent intent = new Intent(RootActivity.this, UbicacionesActivity.class);
	    startActivityForResult(intent, 4);
	    
	    if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	}
		
	public void HgoToPerfil(View v) {
		Log.d("DEBUG", "gotoPerfil");
		
		status = "perfil_1";
		
		back_pressed = false;
	    
	    frame.removeAllViews();	    
	    perfil_activity = new PerfilActivity(this, null);
	    // Profile view receives both user ids before its setup runs, which is when they are
	    // needed.
	    perfil_activity.fb_id = fb_id;
	    perfil_activity.fbusers_id = fbusers_id;
	    frame.addView(perfil_activity);
	    perfil_activity.onFinishInflate();
	}
	
	public void goToPerfil(View v) {
		Log.d("DEBUG", "gotoPerfil");
		
		status = "perfil_1";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    perfil_activity = new PerfilActivity(this, null);
	    perfil_activity.fb_id = fb_id;
	    perfil_activity.fbusers_id = fbusers_id;
	    frame.addView(perfil_activity);
	    perfil_activity.onFinishInflate();
	}
	
	public void HgoToNotificaciones(View v){
		Log.d("DEBUG", "HgoToNotificaciones");
		
		status = "notificaciones";
		
		back_pressed = false;
	    
	    frame.removeAllViews();	    
	    notificaciones_activity = new NotificationsActivity(this, null);
	    // The notifications view gets a back-reference to this activity before its setup runs.
	    notificaciones_activity.mainactivity = RootActivity.this;
	    frame.addView(notificaciones_activity);
	    notificaciones_activity.onFinishInflate();
	}
	
	public void goToNotificaciones(View v){
		Log.d("DEBUG", "goToNotificaciones");
		
		status = "notificaciones";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    notificaciones_activity = new NotificationsActivity(this, null);
	    notificaciones_activity.mainactivity = RootActivity.this;
	    frame.addView(notificaciones_activity);
	    notificaciones_activity.onFinishInflate();
	}
	
	public void HgoToCheckin(View v) {
		Log.d("DEBUG", "gotoCheckin "+fbusers_id);
		
		status = "check_1";
		
		back_pressed = false;
	    
	    frame.removeAllViews();	    
	    checkin_activity = new CheckInActivity(this, null);
	    // Check-in needs the user id before setup; onActivityResult code 6 later reaches this same
	    // instance through checkin_activity.
	    checkin_activity.fbusers_id = fbusers_id;
	    frame.addView(checkin_activity);
	    checkin_activity.onFinishInflate();
	}
	
	public void goToCheckin(View v) {
		Log.d("DEBUG", "gotoCheckin "+fbusers_id);
		
		status = "check_1";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    checkin_activity = new CheckInActivity(this, null);
	    checkin_activity.fbusers_id = fbusers_id;
	    frame.addView(checkin_activity);
	    checkin_activity.onFinishInflate();
	}
	

	
	/**
	 * Returns RESULT_OK to whoever launched this activity, reusing its original intent with an
	 * empty extras bundle, then closes.
	 */
	public void salir(View v) {
	    Intent intent = getIntent();
	    Bundle b = new Bundle();
	    intent.putExtras(b);
	    setResult(RESULT_OK, intent);
	    finish();
	}
	
	
	/**
	 * Fetches the home promo image path and starts its download into the home view; the response
	 * is read and trimmed here, the image itself loads through ImageDownloader.
	 */
	public void getPromoHome() {
	    // Replaces the thread policy with one that allows everything, so the blocking request
	    // below is not refused by StrictMode on the UI thread.
	    StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(myPolicy);
	    
	    String path_promo = null;
	    	    	    
	    try{
	    	// prepare the request
	        HttpClient httpclient = new DefaultHttpClient();
	        
	        HttpPost httppost = new HttpPost("http://www.shop-chain.example/mobile_app/webservices/promocionesCRUD.php?requestID=getHomePromo");
	        HttpResponse response = httpclient.execute(httppost);
	        
	        // receive the result
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
	        Log.d("HTTP", "HTTP: OK");
	        
	        // convert result to string
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        StringBuilder total = new StringBuilder();
	      	
	      	String line;
	      	// readLine drops line endings and lines are joined with no separator, so the whole
	      	// body becomes one line.
	      	while((line = r.readLine())!= null){
	      		total.append(line);
	      	}
	      	
	        path_promo = total.toString();
	        Log.d("DEBUG", "promo "+path_promo);
	        
	        // An empty body means no promo, and the image view is left as is.
	        if(!path_promo.isEmpty()){
	        	
	        	// Strips the fixed XML wrapper by plain text replacement; a body of
	        	// <items><item><imagen>img/p.jpg</imagen></item></items> leaves img/p.jpg, which
	        	// is then appended to the service base path.
	        	String promo_clean = path_promo.replace("<items><item><imagen>", "");
	        	promo_clean = promo_clean.replace("</imagen></item></items>", "");
	        	
	        	String promo_url = "http://www.shop-chain.example/mobile_app/"+promo_clean;
	            
	            ImageView imagenPromo = (ImageView)home_activity.findViewById(R.id.imageView7);
	        	new ImageDownloader(imagenPromo).execute(promo_url);
	        } 

	    } catch (Exception e) {
	    	Log.e("HTTP", "Error in http connection "+e.toString());
	    	Toast.makeText(RootActivity.this, "Ha ocurrido un error al obtener la promoción.", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Opens the web screen with request code 5, which onActivityResult shares with the list
	 * reload.
	 */
	public void informacionActivity_web(View v) {
		Log.d("DEBUG", "gotoWeb");
		
		status = "webview";
		
		Intent intent = new Intent(RootActivity.this, WebActivity.class);
	    intent.putExtra("url", "http://shop-chain.example");
	    startActivityForResult(intent, 5);
	    
	}
	
	/**
	 * An ACTION_VIEW intent lets the system choose an app or browser for the page; the social
	 * handlers below work the same way.
	 */
	public void informacionActivity_facebook(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://www.facebook.com/shopchainapp"));
	    startActivity(i);
	    
	}
	
	public void informacionActivity_twitter(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://twitter.com/shopchainapp"));
	    startActivity(i);
		
	}
	
	public void informacionActivity_pinterest(View v) {
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("http://es.pinterest.com/shopchainapp/"));
	    startActivity(i);
		
	}
	
	public void informacionActivity_instagram(View v) {
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("https://www.instagram.com/shopchainapp/"));
	    startActivity(i);
	}
	
	/**
	 * Posting with a 1000 ms delay returns control to the UI thread first, so the progress dialog
	 * can draw before sendMessage runs; this method never dismisses pd itself.
	 */
	public void contactoActivity_sendMessage(View v) {
		
		showProgress("Cargando", "Enviando información...");
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
		    Log.i("tag", "This'll run 1000 milliseconds later");
		    contacto_activity.sendMessage();
		  }
		}, 1000);		
		   
		
		
	}
	
	/**
	 * Needs contacto_activity to be set, which only happens after a contact navigation.
	 */
	public void contactoActivity_callLaTorre(View v) {
		contacto_activity.callLaTorre();
		Log.d("DEBUG", "calling store");
	}
	
	/**
	 * Same delayed pattern as the contact message, aimed at the stock-query view.
	 */
	public void existenciasActivity_sendMessage(View v) {
		
		showProgress("Cargando", "Enviando información...");
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
		    Log.i("tag", "This'll run 1000 milliseconds later");
		    existencias_activity.sendMessage();
		  }
		}, 1000);		
		   
		
		
	}

	/**
	 * Managed dialog: the first showDialog(0) builds it from year, month and day, and the activity
	 * reuses that instance afterward, so later changes to those fields do not reach it.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}
	
	/**
	 * The id is ignored by onCreateDialog, which always builds the date picker.
	 */
	public void showDatePicker(View v) {
	    
		showDialog(0);
		
	}
	
	/**
	 * Writes the chosen date into the profile view's date field, so it requires perfil_activity to
	 * be on screen.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = 
		new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				EditText fechaTxt = (EditText)perfil_activity.findViewById(R.id.fechaTxt);
				// The month index is zero-based, so day 5 with month index 0 shows as 5/1/
				// followed by the year.
				fechaTxt.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
			}

	};
	
	
	/**
	 * The lists view gets this activity and both user ids before setup, since CrearNuevaLista,
	 * LimpiarLista and BorrarLista later reload it through mislistas_activity.
	 */
	public void HgoToMisListas(View v) {
		Log.d("DEBUG", "gotoMisListas");
		
		status = "mislistas_1";
		
		back_pressed = false;
	    
	    frame.removeAllViews();	    
	    mislistas_activity = new MisListasActivity(this, null);
	    mislistas_activity.mainactivity = RootActivity.this;
	    mislistas_activity.fb_id = fb_id;
	    mislistas_activity.fbusers_id = fbusers_id;
	    frame.addView(mislistas_activity);
	    mislistas_activity.onFinishInflate(); 
	    
	}
	
	public void goToMisListas(View v) {
		Log.d("DEBUG", "gotoMisListas");
		
		status = "mislistas_1";
		
		if(!back_pressed){
	    	menu.toggle();
	    }
	    
	    back_pressed = false;
	    
	    frame.removeAllViews();	    
	    mislistas_activity = new MisListasActivity(this, null);
	    mislistas_activity.mainactivity = RootActivity.this;
	    mislistas_activity.fb_id = fb_id;
	    mislistas_activity.fbusers_id = fbusers_id;
	    frame.addView(mislistas_activity);
	    mislistas_activity.onFinishInflate(); 
	    
	}
	
	/**
	 * Creates a list for the current user with a blocking POST, then reports the outcome by toast
	 * and reloads the lists view on success.
	 */
	public void CrearNuevaLista(String nombre_lista) {
		
	    StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(myPolicy);
	    
	    pd = ProgressDialog.show(RootActivity.this, "Cargando", "Registrando información...", true);
		
	   
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fbusers_id", fbusers_id));
		// Ampersands and apostrophes are dropped from the name before sending; for example Pan &
		// Leche's becomes Pan  Leches.
		nombre_lista = nombre_lista.replace("&", "");
		nombre_lista = nombre_lista.replace("'", "");
		nameValuePairs.add(new BasicNameValuePair("nombre", nombre_lista));
	    	    
	    try{
	    	// prepare the request
	        HttpClient httpclient = new DefaultHttpClient();	        
	        HttpPost httppost = new HttpPost("https://www.shop-chain.example/mobile_app/webservices/fbusers_listasCRUD.php?requestID=create");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpclient.execute(httppost);
	        
	        // receive the result
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
	        Log.d("HTTP", "HTTP: OK");
	        
	        // The dialog is dismissed once the response arrives, before the body is read and
	        // parsed.
	        pd.dismiss();
	        
	        // convert result to string
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        StringBuilder total = new StringBuilder();
	      	
	      	String line;
	      	while((line = r.readLine())!= null){
	      		total.append(line);
	      	}
	      	
	      	Log.d("DEBUG", "====> RESULT USER REGISTRAR:"+total.toString());
	      	
	      	// Expects exactly two key=value pairs; a body of result=true&insert_id=42 splits into
	      	// result and true, then insert_id and 42, giving nueva_lista_id 42.
	      	String[] separated = total.toString().split("&");
	      	if(separated.length==2)
	      	{
	      		String[] result_str = separated[0].split("=");
	      		String[] insert_id = separated[1].split("=");
	      		// A part without an equals sign makes index 1 out of range, which lands in the
	      		// catch block and shows the send-error toast.
	      		if (result_str[1].equals("true")) {
	      			Toast.makeText(getApplicationContext(), "Lista registrada exitosamente.", Toast.LENGTH_LONG).show();
	      			nueva_lista_id = insert_id[1];
	      			// Reloads the lists view so the new list appears; this requires
	      			// mislistas_activity to be set.
	      			mislistas_activity.cargarListas();
	      			Log.d("DEBUG", "Insert-id: "+nueva_lista_id);
	      		}
	      		else{
	      			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al registrar la lista, por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
	      		}
	      	}
	      	else
	      	{
	      		Toast.makeText(getApplicationContext(), "Ha ocurrido un error al registrar la lista, por favor intenta de nuevo.", Toast.LENGTH_LONG).show();	
	      	}

	    } catch (Exception e) {
	    	Log.e("HTTP", "Error in http connection "+e.toString());
	    	Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la solicitud de registro.", Toast.LENGTH_LONG).show();
	    	pd.dismiss();
	    }
	    
	    
	}
	
	/**
	 * Prompts for a list name and passes the text to CrearNuevaLista on Ok; an empty name is still
	 * sent, and Cancel does nothing.
	 */
	public void agregarLista(View view){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Nueva lista");
        alert.setMessage("Ingresa un nombre para tu nueva lista.");

        // Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          Editable value = input.getText();
          Log.d("DEBUG", value.toString());
          CrearNuevaLista(value.toString());
          
          }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
          }
        });

        alert.show();
	}
	
	/**
	 * Sends the list id to the clear request; success needs the joined body to equal result=true
	 * exactly, and then the lists view reloads.
	 */
	public void LimpiarLista(String lista_id) {
		
	    StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(myPolicy);
	    
	    pd = ProgressDialog.show(RootActivity.this, "Cargando", "Limpiando lista...", true);
		
	   
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fbusers_listas_id", ""+lista_id));
	    	    
	    try{
	    	// prepare the request
	        HttpClient httpclient = new DefaultHttpClient();	        
	        HttpPost httppost = new HttpPost("http://www.shop-chain.example/mobile_app/webservices/fbusers_listasCRUD.php?requestID=limpiar");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpclient.execute(httppost);
	        
	        // receive the result
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
	        pd.dismiss();
	        
	        // convert result to string
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        StringBuilder total = new StringBuilder();
	      	
	      	String line;
	      	while((line = r.readLine())!= null){
	      		total.append(line);
	      	}
	      	
	      	
	      	// Because line endings are dropped while reading, a body of result=true followed by a
	      	// newline still matches.
	      	if (total.toString().equals("result=true")) {
      			Toast.makeText(getApplicationContext(), "Se limpio exitosamente.", Toast.LENGTH_LONG).show();
      			mislistas_activity.cargarListas();	      			
      		}
      		else{
      			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al limpiar la lista, por favor espere un momento e intenta de nuevo.", Toast.LENGTH_LONG).show();
      		}

	    } catch (Exception e) {
	    	Log.e("HTTP", "Error in http connection "+e.toString());
	    	Toast.makeText(getApplicationContext(), "Ha ocurrido un error al limpiar la lista.", Toast.LENGTH_LONG).show();
	    	pd.dismiss();
	    }
	    
	    
	}
	
	/**
	 * Same flow as LimpiarLista but calls the delete request and shows delete messages.
	 */
	public void BorrarLista(String lista_id) {
		
	    StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(myPolicy);
	    
	    pd = ProgressDialog.show(RootActivity.this, "Cargando", "Eliminando lista...", true);
		
	   
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fbusers_listas_id", ""+lista_id));
	    	    
	    try{
	    	// prepare the request
	        HttpClient httpclient = new DefaultHttpClient();	        
	        HttpPost httppost = new HttpPost("http://www.shop-chain.example/mobile_app/webservices/fbusers_listasCRUD.php?requestID=delete");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpclient.execute(httppost);
	        
	        // receive the result
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
	        pd.dismiss();
	        
	        // convert result to string
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        StringBuilder total = new StringBuilder();
	      	
	      	String line;
	      	while((line = r.readLine())!= null){
	      		total.append(line);
	      	}
	      	
	      	
	      	if (total.toString().equals("result=true")) {
      			Toast.makeText(getApplicationContext(), "Se eliminó exitosamente.", Toast.LENGTH_LONG).show();
      			mislistas_activity.cargarListas();	      			
      		}
      		else{
      			Toast.makeText(getApplicationContext(), "Ha ocurrido un error al eliminar la información, por favor espere un momento e intenta de nuevo.", Toast.LENGTH_LONG).show();
      		}

	    } catch (Exception e) {
	    	Log.e("HTTP", "Error in http connection "+e.toString());
	    	Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la información.", Toast.LENGTH_LONG).show();
	    	pd.dismiss();
	    }
	    
	    
	}
	
	/**
	 * Shows a no-connection alert whose buttons both re-check the network and show the alert again
	 * while it is still down, so the prompt keeps reappearing until a connection exists.
	 */
	public void showInternetErrorAlert(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Both buttons behave the same; they differ only in label.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            // Ok button clicked
		        	if(!isNetworkAvailable()){
						showInternetErrorAlert();
					}
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            // Cancel button clicked
		        	if(!isNetworkAvailable()){
						showInternetErrorAlert();
					}
		            break;
		        }
		    }
		};

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
		    .setMessage("No hay conexión a internet, por favor verificar antes de continuar.")
		    .setPositiveButton("Ok", dialogClickListener)
		    .setNegativeButton("Cancelar", dialogClickListener);
		    
		alertDialog.show();
	}
	
	/**
	 * False when no active network exists (null) or the active one is not connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = 
	          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Reacts to connectivity broadcasts; on a disconnect it shows the same alert as
	 * showInternetErrorAlert, built here with the broadcast's context, and its buttons fall back
	 * to showInternetErrorAlert.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			 // Reads the network info carried in the broadcast extra rather than querying the
			 // manager, so the check uses the network the broadcast reports.
			 NetworkInfo currentNetworkInfo = 
			 intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			 
			 if(!currentNetworkInfo.isConnected()){
				    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
				        public void onClick(DialogInterface dialog, int which) {
				            switch (which){
				            case DialogInterface.BUTTON_POSITIVE:
				                // Ok button clicked
				            	if(!isNetworkAvailable()){
									showInternetErrorAlert();
								}
				                break;

				            case DialogInterface.BUTTON_NEGATIVE:
				                // Cancel button clicked
				            	if(!isNetworkAvailable()){
									showInternetErrorAlert();
								}
				                break;
				            }
				        }
				    };

				    AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setMessage("No hay conexión a internet, por favor verificar antes de continuar.").setPositiveButton("Ok", dialogClickListener)
				        .setNegativeButton("Cancelar", dialogClickListener).show();
				}
			
		}
	};
}
