package toilets.australia;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import toilets.australia.activities.MainActivity;
import toilets.australia.utils.LocationTracker;

import static org.robolectric.Shadows.shadowOf;

/** The device and the app's start, as the tests set them up. */
public final class TestApp {

    /** Canberra's centre, among the sample's toilets. */
    public static final double CIVIC_LATITUDE = -35.2809;
    public static final double CIVIC_LONGITUDE = 149.1300;

    private TestApp() {
    }

    /** Tasks run inline; the user's position, a static, doesn't carry over from an earlier test. */
    public static void reset() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocationTracker.userLatLng = null;
    }

    /** Starts MainActivity and waits until the splash has closed and the map is ready. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller;
    }

    /** Starts the app with the user at Civic. */
    public static MainActivity startAtCivic() {
        MainActivity activity = start().get();
        moveTo(CIVIC_LATITUDE, CIVIC_LONGITUDE);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    public static void device(boolean gps, boolean network, boolean permission) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, gps);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, network);
        if (permission) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A GPS fix reaches the running app, past the 10 s that updates are at least apart. */
    public static void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, latitude, longitude, 10));
        idle();
    }
}
