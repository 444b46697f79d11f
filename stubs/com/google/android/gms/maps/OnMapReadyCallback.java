// Stand-in for the Google Maps SDK (needs the Google Play services app, which can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
