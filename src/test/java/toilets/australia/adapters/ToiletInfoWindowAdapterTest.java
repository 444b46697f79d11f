/*
 * Renders hand-built Toilet objects through ToiletInfoWindowAdapter and checks which rows appear
 * and what they say. The adapter shares the test's map, which is keyed by marker id; window() adds
 * a blank marker, files the toilet under that marker's id, and asks the adapter for the window
 * contents. The text helper returns null for hidden rows.
 */
package toilets.australia.adapters;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import toilets.australia.R;
import toilets.australia.TestApp;
import toilets.australia.activities.MainActivity;
import toilets.australia.models.Toilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ToiletInfoWindowAdapterTest {

    /**
     * The same map instance is handed to the adapter, so toilets put here later are what the
     * adapter looks up.
     */
    private final HashMap<String, Toilet> toilets = new HashMap<>();
    private MainActivity activity;
    private ToiletInfoWindowAdapter adapter;

    @Before
    public void setUp() {
        TestApp.reset();
        activity = TestApp.start().get();
        adapter = new ToiletInfoWindowAdapter(activity, activity.googleMapUtils.getLocationLayer(), toilets);
    }

    private static Toilet toilet(boolean male, boolean female, boolean unisex, String isOpen, String schedule, String note) {
        Toilet toilet = new Toilet();
        // Chained assignment sets all four text fields to the empty string, so every string row
        // the tests do not care about is empty rather than null.
        toilet.name = toilet.accessNote = toilet.parkingNote = toilet.accessibleNote = "";
        // Each accessible flag mirrors its plain flag, so the accessible category is expected to
        // match the plain category.
        toilet.male = toilet.accessibleMale = male;
        toilet.female = toilet.accessibleFemale = female;
        toilet.unisex = toilet.accessibleUnisex = unisex;
        toilet.isOpen = isOpen;
        toilet.openingHoursSchedule = schedule;
        toilet.openingHoursNote = note;
        toilet.distance = "1.0 km away";
        return toilet;
    }

    private View window(Toilet toilet) {
        Marker marker = activity.googleMapUtils.getMap().addMarker(new MarkerOptions());
        toilets.put(marker.getId(), toilet);
        return adapter.getInfoContents(marker);
    }

    private static String text(View window, int id) {
        TextView view = window.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void theCategoryPutsMaleAndFemaleBeforeUnisex() {
        String[][] expected = {
                {"Male & Female", "✓ Male & Female"}, {"Unisex", "✓ Unisex"}, {"Male", "✓ Male"}, {"Female", "✓ Female"}};
        // Traced rows: male, female and unisex together read "Male & Female"; male with unisex
        // reads "Unisex"; male alone reads "Male"; female alone reads "Female".
        boolean[][] flags = {{true, true, true}, {true, false, true}, {true, false, false}, {false, true, false}};
        for (int i = 0; i < flags.length; i++) {
            View window = window(toilet(flags[i][0], flags[i][1], flags[i][2], "", "", ""));
            assertEquals(expected[i][0], text(window, R.id.category));
            assertEquals(expected[i][1], text(window, R.id.accessible_category));
        }

        // With all three flags false, the category, the accessibility header and the accessible
        // category are all hidden.
        View none = window(toilet(false, false, false, "", "", ""));
        assertNull(text(none, R.id.category));
        assertNull(text(none, R.id.accessibility));
        assertNull(text(none, R.id.accessible_category));
    }

    @Test
    public void opensShowsAllHoursOnlyWithoutScheduleOrNote() {
        // "AllHours" shows "Opens: 24 hours" only while both the schedule and the note are empty;
        // if either is present, that row replaces it. "Variable" never shows an opens row.
        assertEquals("Opens: 24 hours", text(window(toilet(true, true, false, "AllHours", "", "")), R.id.opens));

        View withNote = window(toilet(true, true, false, "AllHours", "", "Closed at Christmas"));
        assertNull(text(withNote, R.id.opens));
        assertEquals("Hours note: Closed at Christmas", text(withNote, R.id.opening_hours_note));

        View withSchedule = window(toilet(true, true, false, "AllHours", "9-5", ""));
        assertNull(text(withSchedule, R.id.opens));
        assertEquals("Opening hours: 9-5", text(withSchedule, R.id.opening_hours));

        assertEquals("Opens: Daylight hours", text(window(toilet(true, true, false, "DaylightHours", "", "")), R.id.opens));
        assertNull(text(window(toilet(true, true, false, "Variable", "", "")), R.id.opens));
    }
}
