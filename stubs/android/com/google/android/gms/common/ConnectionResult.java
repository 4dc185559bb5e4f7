// Stand-in for Google Play services (com.google.android.gms.common), written for this project:
// the app only names this type.
package com.google.android.gms.common;

public class ConnectionResult {
}
