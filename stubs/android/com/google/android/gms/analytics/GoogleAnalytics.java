// Stand-in for Google Analytics (com.google.android.gms.analytics), written for this project:
// only the members the app calls. Hits are logged, never sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instancia;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instancia == null) instancia = new GoogleAnalytics();
		return instancia;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
