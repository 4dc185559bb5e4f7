// Stand-in for Google Analytics (com.google.android.gms.analytics), written for this project:
// only the members the app calls. Each hit is logged with tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String pantalla;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		pantalla = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("Analytics", "screen view: " + pantalla + " " + hit);
	}
}
