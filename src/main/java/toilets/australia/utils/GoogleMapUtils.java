/*
 * Sets up the map from the activity's map fragment and holds the layers built on it. Once
 * getMapAsync delivers the map, the stored map type is applied, its checkmark is shown and the
 * camera is set to a fixed point. Next, the user-location and toilet layers, the info-window
 * adapter and the click listener are created, and the adapter, the listener and the toilet layer
 * share one toiletsHashMap instance. LocationTracker then shows the last known location. As an
 * IBaseLayer, it switches the map type and persists the choice, and its getters return null until
 * the map is ready.
 */
package toilets.australia.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import toilets.australia.R;
import toilets.australia.adapters.ToiletInfoWindowAdapter;
import toilets.australia.interfaces.IBaseLayer;
import toilets.australia.layers.ToiletsLayer;
import toilets.australia.layers.UserLocationLayer;
import toilets.australia.listeners.ToiletInfoWindowClickListener;
import toilets.australia.models.Toilet;

public class GoogleMapUtils implements IBaseLayer {
    /**
     * Public and static, and used as the camera target with DEFAULT_ZOOM each time the map becomes
     * ready.
     */
    public static LatLng australiaLatLng = new LatLng(-24.9121, 133.397995);

    private static final float DEFAULT_ZOOM = 4f;
    private AppCompatActivity activity;
    private UserPreferences preferences;
    private GoogleMap googleMap;
    /**
     * The same instance is handed to the toilet layer, the info-window adapter and the click
     * listener.
     */
    private HashMap<String, Toilet> toiletsHashMap;
    private ToiletsLayer toiletsLayer;
    private UserLocationLayer locationLayer;
    private ImageView ivRoadCheck;
    private ImageView ivSatelliteCheck;
    private LocationTracker locationTracker;
    private IntentManager intentManager;

    public GoogleMapUtils(AppCompatActivity activity, UserPreferences preferences,
                          HashMap<String, Toilet> toiletsHashMap, ImageView ivRoadCheck,
                          ImageView ivSatelliteCheck, LocationTracker locationTracker,
                          IntentManager intentManager) {
        this.activity = activity;
        this.preferences = preferences;
        this.toiletsHashMap = toiletsHashMap;
        this.ivRoadCheck = ivRoadCheck;
        this.ivSatelliteCheck = ivSatelliteCheck;
        this.locationTracker = locationTracker;
        this.intentManager = intentManager;
    }

    public void setupMap() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                if (googleMap != null) {
                    // Order matters: initLayers creates locationLayer, which showLastKnownLocation
                    // needs. The camera is first set to the country view, then moved by the last
                    // known location.
                    init();
                    initLayers();
                    locationTracker.showLastKnownLocation(locationLayer);
                }
            }
        });
    }

    private void init() {
        int baseLayer = preferences.getBaseLayer();

        // The stored value is a GoogleMap map type. Any value other than MAP_TYPE_NORMAL marks the
        // satellite option as selected.
        if (baseLayer == GoogleMap.MAP_TYPE_NORMAL) {
            ivRoadCheck.setVisibility(View.VISIBLE);
        } else {
            ivSatelliteCheck.setVisibility(View.VISIBLE);
        }

        // The stored value is applied directly as the map type, so it must be a valid GoogleMap
        // map type constant.
        googleMap.setMapType(baseLayer);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(australiaLatLng, DEFAULT_ZOOM));
    }

    private void initLayers() {
        // Created first because both the adapter and the click listener take it.
        locationLayer = new UserLocationLayer(activity, googleMap);
        toiletsLayer = new ToiletsLayer(googleMap, toiletsHashMap);

        ToiletInfoWindowAdapter adapter = new ToiletInfoWindowAdapter(activity, locationLayer,
                toiletsHashMap);

        ToiletInfoWindowClickListener listener = new ToiletInfoWindowClickListener(locationLayer,
                toiletsHashMap, locationTracker, intentManager);

        googleMap.setInfoWindowAdapter(adapter);
        googleMap.setOnInfoWindowClickListener(listener);
    }

    @Override
    public void onLayerChange(int layerType) {
        // Before onMapReady has run, the choice is neither applied nor saved.
        if (googleMap != null) {
            googleMap.setMapType(layerType);
            preferences.setBaseLayer(layerType);
        }
    }

    /**
     * Null until onMapReady has run initLayers.
     */
    public UserLocationLayer getLocationLayer() {
        return locationLayer;
    }

    public ToiletsLayer getToiletsLayer() {
        return toiletsLayer;
    }

    public GoogleMap getMap() {
        return googleMap;
    }
}
