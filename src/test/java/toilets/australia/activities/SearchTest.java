/*
 * Robolectric tests that drive MainActivity's search menu item against the sample toilet data and
 * check the markers, camera, toasts, interstitial and info windows that result. Each test resets
 * TestApp, configures the device, starts the activity, and usually moves the simulated location
 * before searching. The search helper clicks the menu item and then idles, so the queued search
 * work and its posted result have run before any assertion reads the map. The toiletMarkers and
 * text helpers filter out the user's own marker and hidden views, so assertions count only toilets
 * and see absent rows as null.
 */
package toilets.australia.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import toilets.australia.R;
import toilets.australia.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        // Configured after reset and before start, so the activity is created against this device
        // setup rather than whatever an earlier test left.
        TestApp.device(true, true, true);
        activity = TestApp.start().get();
    }

    private void search() {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Without idling, the clicked search would still be queued and the caller would read an
        // empty or stale map.
        TestApp.idle();
    }

    private GoogleMap map() {
        return activity.googleMapUtils.getMap();
    }

    private List<Marker> toiletMarkers() {
        List<Marker> markers = map().getMarkers();
        // The location layer's marker sits among the map's markers, so it is removed by identity
        // to leave only toilets; if it is not in the list, the list is returned unchanged.
        markers.remove(activity.googleMapUtils.getLocationLayer().marker);
        return markers;
    }

    private Marker toiletAt(double latitude, double longitude) {
        for (Marker marker : toiletMarkers()) {
            // Exact double comparison, so callers must pass the coordinates exactly as the marker
            // holds them.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        // Failing here rather than returning null turns a missing toilet into a clear assertion
        // message.
        throw new AssertionError("no toilet marker at " + latitude + ", " + longitude);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Any visibility other than VISIBLE, GONE or INVISIBLE alike, reads as null, so assertNull
        // checks that a row is hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void searchMarksTheToiletsWithinTheDistanceAndFitsTheCamera() throws Exception {
        TestApp.moveTo(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE);
        List<Runnable> background = new ArrayList<>();
        // The executor only collects the AsyncTask's runnable, so the search stays pending and the
        // in-progress state of the menu item can be observed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // miSearch is private, so it is read by reflection; renaming that field breaks this test
        // at runtime, not at compile time.
        Field field = MainActivity.class.getDeclaredField("miSearch");
        field.setAccessible(true);
        MenuItem searchItem = (MenuItem) field.get(activity);
        // While the search is pending, the menu item's action view is a progress spinner.
        assertTrue(searchItem.getActionView() instanceof ProgressBar);

        // remove(0) throws if the click queued no background work, which fails the test before any
        // later assertion.
        background.remove(0).run();
        TestApp.idle();

        // Once the result has been delivered, the spinner is cleared from the menu item.
        assertNull(searchItem.getActionView());
        // Six sample toilets lie within the default 2 km of Civic; Belconnen's, 7.5 km away, doesn't.
        List<Marker> markers = toiletMarkers();
        assertEquals(6, markers.size());
        // The expected bounds start from the user's position and then take in every toilet marker,
        // so the camera must be centred on user and toilets together (to within 1e-9 degrees).
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(new LatLng(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE));
        for (Marker marker : markers) {
            bounds.include(marker.getPosition());
        }
        LatLng center = bounds.build().getCenter();
        assertEquals(center.latitude, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(center.longitude, map().getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void aSearchWithNothingFoundClearsTheMarkersAndSaysSo() {
        TestApp.moveTo(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE);
        search();
        assertEquals(6, toiletMarkers().size());

        // The second search finds nothing, so the six markers from the first must be removed
        // rather than left in place.
        TestApp.moveTo(-12.46, 130.84); // Darwin: no sample toilet near
        search();

        assertTrue(toiletMarkers().isEmpty());
        assertEquals(activity.getString(R.string.no_toilet_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALocationSearchSaysWhatIsMissing() {
        // No moveTo here, so the activity has no location when the search runs.
        search();

        assertTrue(toiletMarkers().isEmpty());
        assertEquals(activity.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everySecondSearchShowsTheInterstitialFirst() {
        TestApp.moveTo(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();

        // Odd searches leave the content view's child count unchanged, while even ones add one
        // view on top: search 2 expects views + 1. That view is closed by a click, so search 3
        // starts from views again. The six toilets are marked every time.
        for (int search = 1; search <= 4; search++) {
            search();
            assertEquals("search " + search, search % 2 == 0 ? views + 1 : views, content.getChildCount());
            assertEquals(6, toiletMarkers().size());
            if (search % 2 == 0) {
                content.getChildAt(views).performClick(); // the user closes the ad
            }
        }
    }

    @Test
    public void tappingAToiletShowsItsInfoWindow() {
        TestApp.moveTo(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE);
        search();

        toiletAt(-35.2778, 149.1318).showInfoWindow(); // Bus Interchange Toilets

        assertEquals("Unisex", text(R.id.category));
        assertEquals("Name: Bus Interchange Toilets", text(R.id.name));
        assertEquals("Payment required: Yes", text(R.id.payment_required));
        assertNull(text(R.id.key_required));
        assertNull(text(R.id.access_limited));
        assertNull(text(R.id.parking));
        assertNull(text(R.id.opens));
        assertEquals("Opening hours: Mon-Fri 6am-10pm; Sat-Sun 8am-8pm", text(R.id.opening_hours));
        assertEquals("Note: Coins only", text(R.id.access_note));
        assertEquals("Accessibility", text(R.id.accessibility));
        assertEquals("✓ Unisex", text(R.id.accessible_category));
        assertNull(text(R.id.mlak));
        assertEquals("✓ Accessible parking", text(R.id.accessible_parking));
        assertEquals("Features", text(R.id.features));
        assertEquals("★ Sharps disposal", text(R.id.sharps_disposal));
        assertEquals("★ Sanitary disposal", text(R.id.sanitary_disposal));
        assertNull(text(R.id.baby_change));
        // The distance must read as three digits, a decimal separator, one digit and " m away",
        // for example "312.4 m away"; [.,] accepts either separator that the locale may produce.
        assertTrue(text(R.id.distance), text(R.id.distance).matches("3\\d\\d[.,]\\d m away"));
    }

    @Test
    public void tappingAToiletsInfoWindowStartsDirectionsAndTheUsersStartsNothing() {
        TestApp.moveTo(TestApp.CIVIC_LATITUDE, TestApp.CIVIC_LONGITUDE);
        search();
        Marker user = activity.googleMapUtils.getLocationLayer().marker;
        user.showInfoWindow();
        // The user's marker shows a plain window whose first child carries the location text and
        // its accuracy.
        assertEquals("Current location\nAccurate to 10.0 meters", ((TextView) ((ViewGroup) windowOf()).getChildAt(0)).getText().toString());
        windowOf().performClick();
        // Clicking the user's own window starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        toiletAt(-35.2778, 149.1318).showInfoWindow();
        windowOf().performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // saddr is the user's position and daddr the toilet's, each formatted with six decimal
        // places.
        assertEquals("-35.280900,149.130000", uri.getQueryParameter("saddr"));
        assertEquals("-35.277800,149.131800", uri.getQueryParameter("daddr"));
    }

    /** The info window the map shows over itself. */
    private View windowOf() {
        // Relies on the info window being the last child added to the map fragment's view.
        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.map_fragment);
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }
}
