/*
 * Robolectric tests of how MainActivity finds and shows the user's location. They cover the stored
 * base layer, the last known fix and its marker text, live GPS updates, permission requests, and
 * the toasts the show-location action gives when something is missing. Each test sets the device's
 * location features and permission through TestApp before starting the activity. The map and the
 * location layer's marker are read straight from the activity.
 */
package toilets.australia.activities;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import toilets.australia.R;
import toilets.australia.TestApp;
import toilets.australia.utils.GoogleMapUtils;
import toilets.australia.utils.LocationTracker;
import toilets.australia.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locationManager = TestApp.locationManager();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private void start() {
        controller = TestApp.start();
        activity = controller.get();
    }

    private GoogleMap map() {
        return activity.googleMapUtils.getMap();
    }

    private Marker userMarker() {
        // The marker is null while no location is known, as the test for Australia with no marker
        // asserts.
        return activity.googleMapUtils.getLocationLayer().marker;
    }

    private static void assertAt(double latitude, double longitude, LatLng latLng) {
        // 1e-4 degrees is about 11 m of latitude, enough to absorb rounding between Location and
        // LatLng.
        assertEquals(latitude, latLng.latitude, 1e-4);
        assertEquals(longitude, latLng.longitude, 1e-4);
    }

    private void showMyLocation() {
        // Calling the handler directly with a RoboMenuItem means the menu item need not be
        // inflated or visible.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_location));
    }

    @Test
    public void theMapShowsTheStoredBaseLayerAndTheLastKnownLocation() {
        TestApp.device(true, true, true);
        // No layer is stored here, so the map should open on the normal road layer, with the 12.5f
        // accuracy printed in the snippet.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, TestApp.fix(LocationManager.GPS_PROVIDER, -35.28, 149.13, 12.5f));
        start();

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.road_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals("Last known location", userMarker().getTitle());
        assertEquals("Accurate to 12.5 meters", userMarker().getSnippet());
        assertAt(-35.28, 149.13, userMarker().getPosition());
        assertAt(-35.28, 149.13, map().getCameraPosition().target);
        // Centring on a known user position uses zoom 16, against zoom 4 for the Australia view.
        assertEquals(16f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void withNoLocationTheMapShowsAustraliaInTheStoredLayerAndNoMarker() {
        // A hybrid layer is stored and the permission is withheld, so the map must open on that
        // layer with no fix to centre on.
        new UserPreferences(application).setBaseLayer(GoogleMap.MAP_TYPE_HYBRID);
        TestApp.device(true, true, false);
        start();

        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.road_check).getVisibility());
        CameraPosition camera = map().getCameraPosition();
        assertAt(GoogleMapUtils.australiaLatLng.latitude, GoogleMapUtils.australiaLatLng.longitude, camera.target);
        assertEquals(4f, camera.zoom, 0);
        assertNull(userMarker());
        // The map holds no markers of any kind, not only no user marker.
        assertTrue(map().getMarkers().isEmpty());
    }

    @Test
    public void theLastKnownLocationTakesGpsThenNetworkThenTheCachedOne() {
        TestApp.device(true, true, true);
        // Both providers have a fix, and the GPS one at -35.1 must win.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, TestApp.fix(LocationManager.GPS_PROVIDER, -35.1, 149.1, 5));
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, TestApp.fix(LocationManager.NETWORK_PROVIDER, -35.2, 149.2, 50));
        start();
        assertAt(-35.1, 149.1, userMarker().getPosition());
        controller.pause().stop().destroy();

        // With GPS cleared, the network fix at -35.2 is used.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start();
        assertAt(-35.2, 149.2, userMarker().getPosition());
        assertEquals("Accurate to 50.0 meters", userMarker().getSnippet());
        controller.pause().stop().destroy(); // caches the network fix

        // With both providers cleared, the marker comes from the fix cached by the previous
        // destroy, accuracy included.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        start();
        assertAt(-35.2, 149.2, userMarker().getPosition());
        assertEquals("Accurate to 50.0 meters", userMarker().getSnippet());
    }

    @Test
    public void anUnknownAccuracyLeavesTheSnippetOut() {
        TestApp.device(true, false, true);
        // An accuracy of 0 counts as unknown, so the snippet is null rather than a text with 0.0
        // meters.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, TestApp.fix(LocationManager.GPS_PROVIDER, -42.88, 147.33, 0));
        start();

        assertEquals("Last known location", userMarker().getTitle());
        assertNull(userMarker().getSnippet());
    }

    @Test
    public void liveFixesMoveTheUserUntilThePause() {
        TestApp.device(true, true, true);
        start();
        // Exactly one GPS listener is registered on resume, so a second registration would show as
        // size 2.
        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        locationManager.simulateLocation(TestApp.fix(LocationManager.GPS_PROVIDER, -42.88, 147.33, 8));
        TestApp.idle();
        // A live fix titles the marker Current location, where a stored fix gives Last known
        // location, and it also moves the camera.
        assertEquals("Current location", userMarker().getTitle());
        assertEquals("Accurate to 8.0 meters", userMarker().getSnippet());
        assertAt(-42.88, 147.33, userMarker().getPosition());
        assertAt(-42.88, 147.33, map().getCameraPosition().target);

        // The pause removes every listener and stores the position and accuracy, which a later
        // start without providers reads back.
        controller.pause();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        UserPreferences preferences = new UserPreferences(application);
        assertAt(-42.88, 147.33, preferences.getCacheLatLng());
        assertEquals(8f, preferences.getAccuracy(), 0);
    }

    @Test
    public void withoutThePermissionTheAppAsksAndAGrantRegisters() {
        TestApp.device(true, true, false);
        start();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The permission is requested on start with LocationTracker's request code, and no
        // listener is registered without it.
        assertEquals(LocationTracker.PERMISSION_ACCESS_FINE_LOCATION, shadowActivity.getLastRequestedPermission().requestCode);
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        // The grant is set on the device before the callback is delivered, and a GPS fix is placed
        // so the marker can be checked once the listener registers.
        TestApp.device(true, true, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, TestApp.fix(LocationManager.GPS_PROVIDER, -35.28, 149.13, 10));
        activity.onRequestPermissionsResult(LocationTracker.PERMISSION_ACCESS_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.idle();

        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertAt(-35.28, 149.13, userMarker().getPosition());
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgainOnResume() {
        TestApp.device(true, true, false);
        start();
        activity.onRequestPermissionsResult(LocationTracker.PERMISSION_ACCESS_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        controller.pause().resume();

        // assertSame on the request object shows that the resume after a denial made no new
        // request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void showMyLocationGoesToTheUser() {
        TestApp.device(true, true, true);
        start();
        locationManager.simulateLocation(TestApp.fix(LocationManager.GPS_PROVIDER, -35.28, 149.13, 8));
        TestApp.idle();
        // The camera is moved away first, so the show-location action must move it back to the
        // user.
        activity.googleMapUtils.getLocationLayer().animateCameraWithZoom(GoogleMapUtils.australiaLatLng);

        showMyLocation();

        assertAt(-35.28, 149.13, map().getCameraPosition().target);
    }

    @Test
    public void showMyLocationWithoutALocationAsksOrSaysWhatIsMissing() {
        TestApp.device(true, true, false);
        start();
        ShadowActivity.PermissionsRequest askedOnResume = shadowOf(activity).getLastRequestedPermission();
        showMyLocation();
        // assertNotSame shows that the menu action made a request of its own, beyond the one made
        // on resume.
        assertNotSame(askedOnResume, shadowOf(activity).getLastRequestedPermission());
        assertEquals(LocationTracker.PERMISSION_ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        TestApp.device(true, true, true);
        // With the permission granted but GPS disabled, the action toasts the enable_gps text.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        showMyLocation();
        assertEquals(activity.getString(R.string.enable_gps), ShadowToast.getTextOfLatestToast());

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled but no fix has arrived, so the toast says the app is waiting.
        showMyLocation();
        assertEquals(activity.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());

        // With no GPS feature the network provider is checked instead, and since it is disabled
        // the toast is enable_network.
        TestApp.device(false, true, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        showMyLocation();
        assertEquals(activity.getString(R.string.enable_network), ShadowToast.getTextOfLatestToast());
    }
}
