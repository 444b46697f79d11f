/*
 * Tracks the device position for a map. It reads a last known fix from the location manager,
 * trying GPS before network, and falls back to a position and accuracy cached in preferences. The
 * result is drawn as a marker on a user location layer. The static userLatLng is the shared state:
 * updateLocation writes it from live fixes, showLocation animates the camera to it, and
 * cacheLocation stores it with the accuracy of the held Location. registerForLocationUpdates sends
 * updates to a UserLocationListener, or asks for a permission when it is missing. Methods that
 * cast context to Activity need an Activity context.
 */
package toilets.australia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import toilets.australia.R;
import toilets.australia.layers.UserLocationLayer;
import toilets.australia.listeners.UserLocationListener;

public class LocationTracker {

    /**
     * Request codes passed to requestPermissions, so a permission result can be matched to the
     * request that caused it.
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 1;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 2;
    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE = 10; // 10 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME = 10000; // 10 seconds
    /**
     * Static, so every instance shares the latest position and it outlives this tracker.
     * showLastKnownLocation and updateLocation both overwrite it.
     */
    public static LatLng userLatLng;
    /**
     * Last Location read from a provider or passed to updateLocation; getLastLocationAccuracy
     * reads it. It is null when no fix has been seen.
     */
    private Location location;
    private PackageManager packageManager;
    private UserPreferences preferences;
    private UserLocationListener locationListener;
    // Declaring a Location Manager
    private LocationManager locationManager;
    private Context context;
    /**
     * Accuracy in meters drawn with the marker; it stays 0 until a fresh fix or the cached value
     * sets it.
     */
    private float accuracy = 0;

    public LocationTracker(Context context, UserPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        packageManager = context.getPackageManager();
        locationListener = new UserLocationListener(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void showLastKnownLocation(UserLocationLayer userLocationLayer) {
        // A fresh fix is cached together with its accuracy. When there is none, because of a
        // missing permission or no fix, the cached position and accuracy are used instead.
        userLatLng = getLastKnownLocation();

        if (userLatLng != null) {
            cacheLocation();
        } else {
            userLatLng = preferences.getCacheLatLng();
            accuracy = preferences.getAccuracy();
        }

        // Both sources can give null, and then no marker is added.
        if (userLatLng != null) {
            userLocationLayer.addMarker(userLatLng, context.getString(R.string.last_known_location), accuracy);
        }
    }

    private LatLng getLastKnownLocation() {
        // Only fine location is checked, so with only coarse permission granted this returns null
        // and the caller falls back to the cache.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LatLng userLatLng = null;
        if (locationManager != null) {
            // A GPS fix returns at once. The network provider is read only when GPS gives nothing,
            // and each read overwrites the location field.
            if (isDeviceHasGPSProvider()) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            }

            if (isDeviceHasNetworkProvider()) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        }
        return userLatLng;
    }

    /*
     * Last known location has latLng and accuracy.
     * Both these values needs to be stored in a preference.
     */
    public void cacheLocation() {
        // Accuracy comes from the location field, or 0 when it is null, so it matches the last
        // Location read or supplied.
        if (userLatLng != null) {
            accuracy = getLastLocationAccuracy();
            preferences.setCacheLatLng(userLatLng);
            preferences.setAccuracy(accuracy);
        }
    }

    private float getLastLocationAccuracy() {
        if (location != null) {
            return location.getAccuracy();
        } else {
            return 0;
        }
    }

    /**
     * Returns silently while the map is not ready. Otherwise it moves the camera, or explains why
     * there is no position yet.
     */
    public void showLocation(GoogleMapUtils mapUtils) {
        if (mapUtils.getMap() == null) {
            return;
        }
        if (userLatLng != null) {
            mapUtils.getLocationLayer().animateCamera(userLatLng);
        } else {
            showAppropriateMsg();
        }
    }

    /**
     * location must not be null, since its accuracy is read. Storing it lets a later cacheLocation
     * save this fix's accuracy.
     */
    public void updateLocation(GoogleMapUtils map, LatLng latLng, Location location) {
        if (map.getMap() == null) {
            return;
        }
        userLatLng = latLng;
        this.location = location;
        map.getLocationLayer()
                .moveMarker(latLng, context.getString(R.string.current_location), location.getAccuracy());
    }

    /**
     * GPS wins whenever the device has the feature. The network provider is then never tried, even
     * when fine permission is missing; fine permission is requested instead. Updates come at most
     * every 10 s and 10 m. With neither feature, nothing happens.
     */
    public void registerForLocationUpdates() {
        if (locationManager == null) {
            Toast.makeText(context, context.getString(R.string.no_location_services), Toast.LENGTH_LONG).show();
        } else {
            if (isDeviceHasGPSProvider()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                }
            } else if (isDeviceHasNetworkProvider()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
                }
            }
        }
    }

    /**
     * With a null map, updates are not removed and the listener stays registered.
     */
    public void unregisterForLocationUpdates(GoogleMapUtils map) {
        if (map.getMap() == null) {
            return;
        }

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public LatLng getUserLatLng() {
        return userLatLng;
    }

    /**
     * A missing fine permission triggers a request and no toast. Otherwise the toast depends on
     * whether the provider the device has is switched on.
     */
    public void showAppropriateMsg() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
            return;
        }

        if (isDeviceHasGPSProvider()) {
            if (isGPSEnabled()) {
                Toast.makeText(context, context.getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.enable_gps), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isNetworkEnabled()) {
                Toast.makeText(context, context.getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.enable_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks only the hardware feature. Whether the provider is switched on is checked by
     * isGPSEnabled.
     */
    private boolean isDeviceHasGPSProvider() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    private boolean isDeviceHasNetworkProvider() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    private boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isNetworkEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
