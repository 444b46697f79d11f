/*
 * When a toilet marker's info window is tapped, looks up that toilet by marker id. It then starts
 * a directions intent from the user's current position to the toilet.
 */
package toilets.australia.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import toilets.australia.layers.UserLocationLayer;
import toilets.australia.models.Toilet;
import toilets.australia.utils.IntentManager;
import toilets.australia.utils.LocationTracker;

public class ToiletInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    private UserLocationLayer locationLayer;
    private HashMap<String, Toilet> toiletsHashMap;
    private LocationTracker locationTracker;
    private IntentManager intentManager;

    public ToiletInfoWindowClickListener(UserLocationLayer locationLayer, HashMap<String, Toilet> toiletsHashMap, LocationTracker locationTracker, IntentManager intentManager) {
        this.locationLayer = locationLayer;
        this.toiletsHashMap = toiletsHashMap;
        this.locationTracker = locationTracker;
        this.intentManager = intentManager;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Nothing happens until the user marker exists, and taps on the user's own info window are
        // skipped.
        if(locationLayer.marker != null && !marker.equals(locationLayer.marker)) {
            LatLng userLatLng = locationTracker.getUserLatLng();
            Toilet toilet = toiletsHashMap.get(marker.getId());
            // Arguments go as origin latitude, origin longitude, destination latitude, destination
            // longitude.
            intentManager.startDirectionsIntent(userLatLng.latitude, userLatLng.longitude,
                    toilet.latitude, toilet.longitude);
        }
    }
}
