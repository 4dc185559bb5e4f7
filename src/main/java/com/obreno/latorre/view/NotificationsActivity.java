/*
 * Despite the name, this is a layout view, not an Activity, and it builds the notifications
 * screen. When inflation finishes it reports a screen view to Google Analytics and shows a
 * progress dialog through mainactivity. About 500 ms later it reads every stored notification and
 * adds one NotificationItem per row. Rows call back into goToWeb to open a link. mainactivity must
 * be set before inflation completes, because both onFinishInflate and getNotifications use it.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class NotificationsActivity extends RelativeLayout {
	
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	protected Handler taskHandler = new Handler();
	RootActivity mainactivity;
	WebView web;
	String url;		


	public NotificationsActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates at most one Tracker per enum value and caches it in mTrackers. All three branches
     * use the same configuration resource, so the names differ only as cache keys. The method is
     * synchronized so that two callers cannot both create a tracker for the same key.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.getContext());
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
    
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
    
    @Override
    public void onFinishInflate() {
    	
		// The view's context must be an Activity, or this cast throws ClassCastException.
		Activity context = (Activity)this.getContext();
		LayoutInflater inflater = context.getLayoutInflater();
		inflater.inflate(R.layout.activity_notificaciones, this);						
		
        super.onFinishInflate();
        
		// Get tracker.
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.setScreenName("Notificaciones");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
    	mainactivity.showProgress("Información", "Cargando...");    	
    	
    	// The Handler belongs to the UI thread, so getNotifications still runs on the UI thread.
    	// The 500 ms delay lets the progress dialog appear before the database read blocks.
    	new Handler().postDelayed(new Runnable() { 
    		  @Override 
    		  public void run() {
    		    Log.i("tag", "This'll run 500 milliseconds later");
    		    getNotifications();
    		  }
    	}, 500); 
    	
    }
	
	/**
	 * Reads the columns by position: 0 id, 1 message, 2 date, 3 read flag, 4 url. Existing rows
	 * are cleared only when the first record arrives, so an empty table leaves the previous
	 * children in place. The cursor and database are closed, and the progress dialog is hidden,
	 * whatever the row count.
	 */
	public void getNotifications(){
		final DBCruds db = new DBCruds(getContext());		
		Cursor cursor = db.getAll();
		int i = 0;
        final LinearLayout lv = (LinearLayout) findViewById(R.id.notificacionesVBox);
		while (cursor.moveToNext()) {	
		    if(i == 0){        
		        lv.removeAllViews();    
		        lv.setOrientation(LinearLayout.VERTICAL);
		    }
            i ++;
			String _id = cursor.getString(0);
			String mensaje = cursor.getString(1);
			String fecha = cursor.getString(2);
			String readed = cursor.getString(3);
			String url = cursor.getString(4);
            Log.d("DEBUG", "ID: " + _id + " mensaje: " + mensaje + " fecha: " + fecha + " readed: " + readed + " url: " + url);			
			
			
			// The item is built in code with no attributes and attached first. Its fields are then
			// set before onFinishInflate runs, so initInfo shows real values instead of the empty
			// defaults.
			final NotificationItem item = new NotificationItem(getContext(), null);		
	        lv.addView(item);
	        item.myCustomParent = this;
	        item._id = _id;
			item.mensaje = mensaje;
			item.fecha = fecha;
			item.readed = readed;
			item.url = url;
			item.onFinishInflate();										
		}
		cursor.close();
		db.close();
		mainactivity.hideProgress();
	}	
	
	/**
	 * Opens WebActivity through the hosting activity, passing the link under the extra key "url".
	 */
	public void goToWeb(String url){		
		final Intent intent = new Intent(mainactivity, WebActivity.class);
		intent.putExtra("url", url);
		mainactivity.startActivity(intent);
	
	}

}
