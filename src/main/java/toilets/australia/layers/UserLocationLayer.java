/*
 * Draws a single marker for the user's position and moves the camera to it. moveMarker updates the
 * existing marker in place and pans the camera. On the first call it falls back to addMarker,
 * which creates the marker and zooms in. marker is public so click handling can tell the user's
 * marker apart from other markers.
 */
package toilets.australia.layers;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import toilets.australia.R;

public class UserLocationLayer {

    /**
     * Zoom is applied only when the marker is first placed. Later moves pan and keep the user's
     * current zoom.
     */
    private static final float DEFAULT_ZOOM = 16f;
    private Context context;
    private GoogleMap map;
    public Marker marker;

    public UserLocationLayer(Context context, GoogleMap googleMap) {
        this.context = context;
        this.map = googleMap;
    }

    public void addMarker(LatLng latLng, String title, float accuracy) {
        BitmapDescriptor locationIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker);

        MarkerOptions markerOptions = new MarkerOptions().icon(locationIcon).flat(true)
                .position(latLng).title(title);
        // An accuracy of exactly 0 adds no snippet. For 12.5 the snippet is the accurate_to
        // string, then "12.5", then the meters string.
        if (accuracy != 0f) {
            markerOptions.snippet(context.getString(R.string.accurate_to) + accuracy +
                    context.getString(R.string.meters));
        }
        marker = map.addMarker(markerOptions);

        animateCameraWithZoom(latLng);
    }

    public void moveMarker(LatLng latLng, String title, float accuracy) {
        if (marker != null) {
            marker.setPosition(latLng);
            marker.setTitle(title);
            // With accuracy 0 the old snippet is left as it was, not cleared.
            if (accuracy != 0f) {
                marker.setSnippet(context.getString(R.string.accurate_to)
                        + accuracy + context.getString(R.string.meters));
            }
            // An open info window is shown again so it redraws with the new title and snippet.
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }

            // newLatLng keeps the current zoom, unlike the zoomed move on first placement.
            animateCamera(latLng);
        } else {
            addMarker(latLng, title, accuracy);
        }
    }

    public void animateCamera(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        map.animateCamera(cameraUpdate);
    }

    public void animateCameraWithZoom(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
        map.animateCamera(cameraUpdate);
    }
}
