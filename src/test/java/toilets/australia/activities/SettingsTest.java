/*
 * Robolectric tests for the settings drawer and overflow menu of MainActivity: the distance seek
 * bar, the accessible-category check boxes, the road/satellite choice, the version row, and the
 * share, more-apps, privacy-policy and rate intents. Most tests change a setting, search, and then
 * start a fresh activity at Civic to check that the setting was persisted and restored. The search
 * helper returns the latitudes of the toilets that were marked, and the constants name those
 * latitudes, so expected results are sets of these values.
 */
package toilets.australia.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import toilets.australia.BuildConfig;
import toilets.australia.R;
import toilets.australia.TestApp;
import toilets.australia.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Latitudes of the sample's Canberra toilets.
    private static final double CITY_WALK = -35.2791, BUS_INTERCHANGE = -35.2778, COMMONWEALTH_PARK = -35.2887,
            LIBRARY = -35.2829, LAKE_FORESHORE = -35.2934, GORMAN_STREET = -35.2745, TOWN_CENTRE = -35.2383;

    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        // No activity is started here; each test calls startAtCivic itself, so preferences written
        // beforehand (as in eachCombinationOfBoxesSelectsItsToilets) are read when the activity is
        // created.
        TestApp.device(true, true, true);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latitudes of the toilets that a search marks. */
    private Set<Double> search() {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        TestApp.idle();
        Set<Double> found = new HashSet<>();
        for (Marker marker : activity.googleMapUtils.getMap().getMarkers()) {
            // Identity comparison skips only the user's location marker.
            if (marker != activity.googleMapUtils.getLocationLayer().marker) {
                found.add(marker.getPosition().latitude);
            }
        }
        return found;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events are dispatched to the drawer instead of the seek bar, so the drawer gets the
        // chance to intercept the drag; the test checks that it does not close.
        drawer().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingTheSeekBarSetsAndKeepsTheDistanceAndLeavesTheDrawerOpen() {
        activity = TestApp.startAtCivic();
        drawer().openDrawer(Gravity.LEFT, false);
        TestApp.idle();
        SeekBar seekBar = activity.findViewById(R.id.distance_seekbar);
        int[] bar = new int[2];
        int[] root = new int[2];
        seekBar.getLocationInWindow(bar);
        drawer().getLocationInWindow(root);
        // Converted from window coordinates into the drawer's own coordinates by subtracting the
        // drawer's window offset, aiming at the seek bar's centre.
        float y = bar[1] - root[1] + seekBar.getHeight() / 2f;
        float x = bar[0] - root[0] + seekBar.getWidth() / 2f;

        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a tenth of the width each slide the touch left by one full width, past the
        // bar's start, so the progress is pulled down to 0.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x - step * seekBar.getWidth() / 10f, y);
        }
        touch(MotionEvent.ACTION_UP, x - seekBar.getWidth(), y);
        TestApp.idle();

        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        assertEquals(1, seekBar.getProgress()); // dragged to 0, which becomes 1
        assertEquals("Distance: 1 km", text(R.id.distance_filter));
        // At 1 km, Lake Foreshore and Town Centre drop out of the seven Canberra toilets.
        assertEquals(Set.of(CITY_WALK, BUS_INTERCHANGE, COMMONWEALTH_PARK, LIBRARY, GORMAN_STREET), search());

        // A fresh activity must read the saved distance back into both the label and the seek bar.
        activity = TestApp.startAtCivic();
        assertEquals("Distance: 1 km", text(R.id.distance_filter));
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.distance_seekbar)).getProgress());
    }

    @Test
    public void theAccessibleBoxesFilterTheSearchAndComeBack() {
        activity = TestApp.startAtCivic();
        // Clicking toggles male and unisex on and leaves female off. At the default distance the
        // result is the accessible male toilets plus the accessible unisex ones, without Town
        // Centre, which lies beyond that distance.
        activity.findViewById(R.id.male).performClick();
        activity.findViewById(R.id.unisex).performClick();
        assertEquals(Set.of(CITY_WALK, BUS_INTERCHANGE, COMMONWEALTH_PARK, LAKE_FORESHORE), search());

        activity = TestApp.startAtCivic();
        assertTrue(((CheckBox) activity.findViewById(R.id.male)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.female)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.unisex)).isChecked());
        assertEquals(Set.of(CITY_WALK, BUS_INTERCHANGE, COMMONWEALTH_PARK, LAKE_FORESHORE), search());
    }

    @Test
    public void eachCombinationOfBoxesSelectsItsToilets() {
        // Written before the activity starts, so the 20 km distance covers every sample Canberra
        // toilet, including Town Centre.
        new UserPreferences(RuntimeEnvironment.getApplication()).setDistanceFilter(20);
        activity = TestApp.startAtCivic();
        Set<Double> male = Set.of(CITY_WALK, LAKE_FORESHORE, TOWN_CENTRE);
        Set<Double> female = Set.of(CITY_WALK, GORMAN_STREET, TOWN_CENTRE);
        Set<Double> unisex = Set.of(BUS_INTERCHANGE, COMMONWEALTH_PARK, TOWN_CENTRE);
        int[] boxes = {R.id.male, R.id.female, R.id.unisex};
        for (int combination = 0; combination < 8; combination++) {
            Set<Double> expected = new HashSet<>();
            for (int box = 0; box < 3; box++) {
                // Bit box of the combination sets box box. For example, 5 (binary 101) checks male
                // and unisex, giving City Walk, Lake Foreshore, Town Centre, Bus Interchange and
                // Commonwealth Park.
                boolean checked = (combination & (1 << box)) != 0;
                ((CheckBox) activity.findViewById(boxes[box])).setChecked(checked);
                if (checked) {
                    expected.addAll(box == 0 ? male : box == 1 ? female : unisex);
                }
            }
            // With no box checked, nothing is filtered: all seven toilets are found, Library
            // included, even though it is in none of the three sets.
            if (combination == 0) {
                expected = Set.of(CITY_WALK, BUS_INTERCHANGE, COMMONWEALTH_PARK, LIBRARY, LAKE_FORESHORE,
                        GORMAN_STREET, TOWN_CENTRE);
            }
            assertEquals("boxes " + combination, expected, search());
        }
    }

    @Test
    public void roadsAndSatelliteSetTheMapTypeShowOneCheckAndCloseTheDrawer() {
        activity = TestApp.startAtCivic();
        drawer().openDrawer(Gravity.LEFT, false);
        TestApp.idle();

        activity.findViewById(R.id.satellite).performClick();
        // The drawer closes with an animation; twenty frames of 50 ms, each followed by
        // computeScroll, give it a full second to settle.
        for (int frame = 0; frame < 20; frame++) { // the drawer's closing slide, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer().computeScroll();
        }

        // Satellite maps to the hybrid map type, not the plain satellite type.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.googleMapUtils.getMap().getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.road_check).getVisibility());
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));

        activity = TestApp.startAtCivic();
        // The new activity restores the hybrid layer from preferences before roads is clicked.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.googleMapUtils.getMap().getMapType());
        activity.findViewById(R.id.roads).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.googleMapUtils.getMap().getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.road_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, new UserPreferences(activity).getBaseLayer());
    }

    @Test
    public void theVersionRowShowsTheAppsVersion() {
        activity = TestApp.startAtCivic();
        // The expected text is tied to the build's version name, so it has to follow any change to
        // that name.
        assertEquals("Version 1.0.7", text(R.id.version));
    }

    private Intent menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // getNextStartedActivity pops the most recently started intent, so each menu call sees
        // only its own intent, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareMoreAppsPrivacyPolicyAndRateStartTheirIntents() {
        activity = TestApp.startAtCivic();
        // Share starts a chooser, and the actual SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent share = menu(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + BuildConfig.APPLICATION_ID));

        Intent moreApps = menu(R.id.more_apps);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertTrue(moreApps.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        Intent privacyPolicy = menu(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacyPolicy.getAction());
        assertEquals(BuildConfig.APPLICATION_ID, privacyPolicy.getData().getQueryParameter("id"));

        // With no restriction on which activities can start, rate opens the market: URI.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, menu(R.id.rate).getDataString());
    }

    @Test
    public void rateOpensTheStoresWebPageWithoutAStoreApp() {
        activity = TestApp.startAtCivic();
        String webPage = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the https store page has a handler. With checkActivities on, starting an intent
        // nothing resolves fails, so the market: intent cannot start and rate falls back to the
        // web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        assertEquals(webPage, menu(R.id.rate).getDataString());
    }
}
