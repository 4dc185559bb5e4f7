/*
 * Shows the page passed in the "url" extra inside a WebView, falling back to a fixed store address
 * when the extra is empty, and first reports a screen view to Google Analytics. Links ending in
 * .mp4 go to an external video player and all others load in the same WebView. A progress bar is
 * hidden by a fixed 6.5-second timer, not by the page finishing.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class WebActivity extends Activity {

	String url;
	WebView web;
	private ProgressBar progressBar;
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Creates at most one tracker per name and caches it in mTrackers; all three names are built
	 * from the same global_tracker configuration.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
			Tracker tracker = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
				: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
				: analytics.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);

	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// The Intent must carry extras with a "url" value; without them this line throws
		// NullPointerException.
		url = (String) getIntent().getExtras().get("url");

		if (url.isEmpty()) {
			url = "http://tienda.example/";
		}

		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Browser: " + url);
		t.send(new HitBuilders.AppViewBuilder().build());

		
		web = (WebView) findViewById(R.id.webViewComp);
		
		web.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        if (url.endsWith(".mp4")) {
		            Intent vIntent = new Intent(Intent.ACTION_VIEW);
		            vIntent.setDataAndType(Uri.parse(url), "video/mp4");
		            view.getContext().startActivity(vIntent);    
		        } else {   
		        	web.loadUrl(url); 
		        }
		        return true;
		    }
		});
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebChromeClient(new WebChromeClient());
		web.setInitialScale(100);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(false);
		web.getSettings().setSupportZoom(true);
		web.loadUrl(url + "", null); 
	    // Runs before the first layout pass, so both sizes are usually 0 at this point.
	    Log.d("DEBUG",web.getWidth() +"<=======X=======>"+web.getHeight() );

	    final Runnable t2 = new Runnable() {
            public void run() {
            	runNextTask();
            }
        };
        // The handler belongs to the main thread, so runNextTask runs there 6500 ms after
        // onCreate, whether or not the page has loaded.
        taskHandler.postAtTime(t2, SystemClock.uptimeMillis() + 6500);
	    
	}
	protected Handler taskHandler = new Handler();
	
    protected void runNextTask() {
    	progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    	progressBar.setVisibility( View.INVISIBLE);
		
	}
	public void close(View v) {
		finish();
	}

}
