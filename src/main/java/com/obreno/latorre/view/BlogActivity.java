/*
 * A RelativeLayout that, once inflated from XML, adds a layout holding a WebView and a progress
 * bar, reports a "Blog" screen view to Google Analytics and opens a fixed blog page. Links ending
 * in .mp4 go to an external video player, while other links load in the same WebView. A Handler
 * task posted during inflation hides the progress bar ten seconds later, whether or not the page
 * has finished loading.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class BlogActivity extends RelativeLayout {


    String url;
    WebView web;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Builds a Tracker the first time each TrackerName is requested and returns the cached one
     * afterwards. All three names use the same global_tracker config, so they differ only as map
     * keys.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }


    public BlogActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {

        // The Context must be an Activity, whose inflater adds the layout as children of this
        // view; with any other Context the cast throws.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        inflater.inflate(R.layout.activity_suplemento, this);
        super.onFinishInflate();


        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Blog");
        t.send(new HitBuilders.AppViewBuilder().build());


        url = "http://www.shop.example/blog/";

        web = (WebView) findViewById(R.id.webViewComp);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/mp4");
                    view.getContext().startActivity(intent);
                } else {
                    web.loadUrl(url);
                }
                return true;

            }
        });


        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebChromeClient(new WebChromeClient());

        // Zoom
        web.setInitialScale(100);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setBuiltInZoomControls(false);

        web.getSettings().setSupportZoom(true);

        web.loadUrl(url + "", null);

        Log.d("DEBUG", web.getWidth() + "<=======X=======>" + web.getHeight());

        // Hide the progress bar after ten seconds
        Runnable nextTask = new Runnable() {
            @Override
            public void run() {
                runNextTask();
            }
        };

        // taskHandler is created by its field initializer during construction, so it exists here
        // although it is declared below. It runs the task on the thread that built this view.
        taskHandler.postAtTime(nextTask, SystemClock.uptimeMillis() + 10000);


    }

    protected Handler taskHandler = new Handler();

    protected void runNextTask() {

        ProgressBar progreso = (ProgressBar) findViewById(R.id.progressBar1);
        progreso.setVisibility(View.INVISIBLE);

    }

}
