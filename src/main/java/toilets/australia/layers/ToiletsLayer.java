/*
 * Puts a marker on the map for each toilet and records each marker id with its Toilet in a map
 * handed in by the caller. The camera then animates to fit that batch, plus the user's position
 * when one is known. add resets the bounds builder, buildLatLngBounds extends it per toilet, and
 * zoomToBounds applies it. clear removes the markers and empties the shared map.
 */
package toilets.australia.layers;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import toilets.australia.R;
import toilets.australia.models.Toilet;
import toilets.australia.utils.LocationTracker;

public class ToiletsLayer {

    private GoogleMap googleMap;
    private List<Marker> toiletMarkers;
    /**
     * Recreated on every add, so the bounds cover only the latest batch plus the user position.
     * buildLatLngBounds relies on add having created it first.
     */
    private LatLngBounds.Builder builder;
    private HashMap<String, Toilet> toiletsHashMap;
    /**
     * Zero pixels of padding, so the outermost markers sit right at the map edge.
     */
    private static final int BOUNDS_PADDING = 0;

    public ToiletsLayer(GoogleMap googleMap, HashMap<String, Toilet> toiletsHashMap) {
        this.googleMap = googleMap;
        this.toiletsHashMap = toiletsHashMap;
        this.toiletMarkers = new ArrayList<>();
    }

    public void add(List<Toilet> toilets) {
        builder = LatLngBounds.builder();
        // LocationTracker.userLatLng is static and is included only when non-null, so the view
        // still fits the toilets before any fix arrives.
        if (LocationTracker.userLatLng != null) {
            builder.include(LocationTracker.userLatLng);
        }

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_toilet_marker);

        for (Toilet toilet : toilets) {

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(toilet.latitude, toilet.longitude)).icon(icon);

            Marker marker = googleMap.addMarker(markerOptions);
            // Keyed by marker id so an info-window tap can look up the toilet behind a marker.
            toiletsHashMap.put(marker.getId(), toilet);
            toiletMarkers.add(marker);

            buildLatLngBounds(toilet);
        }

        // With an empty list and no user location, builder.build() includes no points and throws
        // IllegalStateException.
        zoomToBounds();
    }

    private void buildLatLngBounds(Toilet toilet) {
        LatLng toiletLocation = new LatLng(toilet.latitude, toilet.longitude);
        builder.include(toiletLocation);
    }

    private void zoomToBounds() {
        LatLngBounds bounds = builder.build();
        // The two-argument newLatLngBounds needs the map to have been laid out already.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING);
        googleMap.animateCamera(cameraUpdate);
    }

    public void clear() {
        for (Marker marker : toiletMarkers) {
            marker.remove();
        }

        // This clears the caller's map instance itself, so every holder of that map sees it empty.
        toiletsHashMap.clear();
        toiletMarkers.clear();
    }
}
