// Stand-in for Google Play services location (com.google.android.gms.location), written for this
// project: only the members the app calls. The last location comes from the framework LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context contexto;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.contexto = context;
		this.callbacks = callbacks;
	}

	/**
	 * This stub always reports onConnected on the main looper and never calls the failure
	 * listener, which the constructor drops. The real client connects to Play services and reports
	 * failures to that listener.
	 */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callbacks != null) callbacks.onConnected(null);
			}
		});
	}

	public Location getLastLocation() {
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
