// Stand-in for the Google Maps SDK: a marker image; the stand-in map draws no markers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
