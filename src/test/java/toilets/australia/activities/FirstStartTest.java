/*
 * Robolectric tests of the first-start import and the splash in MainActivity. AsyncTask background
 * work is queued instead of run, so each test chooses when the import runs relative to the splash
 * timer and to lifecycle calls. The tests check four things. The splash stays until three seconds
 * have passed and the import has finished. Each of the three tables gets one row per ToiletDetails
 * tag in the assets. A repeated import adds no duplicates. The activity's database connection
 * closes only when no import is running.
 */
package toilets.australia.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toilets.australia.fragments.SplashFragment;
import toilets.australia.utils.SqliteUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** Background work of the AsyncTasks, held until the test runs it. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void holdBackgroundWork() {
        // With list add as the executor, each background body waits in the list, and its results
        // reach the main thread only after runBackgroundWork.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void runBackgroundWork() {
        // The list is drained until empty rather than walked once, since a task may queue more
        // work. The idle afterwards delivers the results that the tasks posted to the main looper.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean splashShown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SplashFragment) {
                return true;
            }
        }
        return false;
    }

    /** The toilets in the assets, counted from the files' text. */
    private static int toiletsInAssets(MainActivity activity) throws Exception {
        int count = 0;
        // Every file in the folder is read whole into one string. Matching '<ToiletDetails ' with
        // its trailing space counts opening tags followed by attributes.
        for (String file : activity.getAssets().list("toilets_data_australia")) {
            try (InputStream in = activity.getAssets().open("toilets_data_australia/" + file)) {
                Matcher matcher = Pattern.compile("<ToiletDetails ").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int count(MainActivity activity, String table) {
        // A separate SqliteUtils connection is closed by try-with-resources, so the count works
        // whether or not the activity's own connection is open.
        try (SqliteUtils sqliteUtils = new SqliteUtils(activity);
             Cursor cursor = sqliteUtils.getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** The activity's own connection. */
    private static SQLiteDatabase database(MainActivity activity) throws Exception {
        // Two private fields are read in turn, the activity's SqliteUtils and then its
        // SQLiteDatabase, to reach the exact connection the activity opens and closes.
        Field utils = MainActivity.class.getDeclaredField("sqliteUtils");
        utils.setAccessible(true);
        Field database = SqliteUtils.class.getDeclaredField("sqLiteDatabase");
        database.setAccessible(true);
        return (SQLiteDatabase) database.get(utils.get(activity));
    }

    @Test
    public void firstStartImportsTheDataAndClosesTheSplash() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Straight after setup the splash is up and the action bar is hidden.
        assertTrue(splashShown(activity));
        assertFalse(activity.getSupportActionBar().isShowing());

        runBackgroundWork();
        activity.onBackPressed(); // ignored while the splash shows
        assertFalse(activity.isFinishing());
        // At 2900 ms of the three-second splash timer the splash still shows, even though the
        // import has already finished. The next 100 ms reaches 3000 ms and closes it.
        idleFor(2900);
        assertTrue(splashShown(activity));

        idleFor(100);
        assertFalse(splashShown(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        int toilets = toiletsInAssets(activity);
        // Requiring more than ten rules out an empty asset folder, where both counts would be zero
        // and the equalities would pass.
        assertTrue(toilets > 10);
        assertEquals(toilets, count(activity, "Toilets"));
        assertEquals(toilets, count(activity, "Accessibility_Details"));
        assertEquals(toilets, count(activity, "Features"));
    }

    @Test
    public void eachToiletKeepsEveryFieldInItsThreeTables() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackgroundWork();

        try (SqliteUtils sqliteUtils = new SqliteUtils(activity);
             Cursor cursor = sqliteUtils.getReadableDatabase().rawQuery(
                "SELECT * FROM Toilets JOIN Accessibility_Details ON id = Accessibility_Details.toilet_id"
                        + " JOIN Features ON id = Features.toilet_id WHERE name = ?",
                new String[]{"Bus Interchange Toilets"})) {
            assertTrue(cursor.moveToFirst());
            String[] expected = {
                    "address", "East Row", "town", "Canberra", "state", "ACT", "postcode", "2601",
                    "male", "0", "female", "0", "unisex", "1", "facility_type", "Bus station",
                    "toilet_type", "Sewerage", "access_limited", "0", "payment_required", "1",
                    "key_required", "0", "access_note", "Coins only", "parking", "0", "parking_note", "",
                    "is_open", "Variable", "opening_hours_schedule", "Mon-Fri 6am-10pm; Sat-Sun 8am-8pm",
                    "opening_hours_note", "",
                    "accessible_male", "0", "accessible_female", "0", "accessible_unisex", "1",
                    "accessible_note", "", "mlak", "0", "accessible_parking", "1", "accessible_parking_note", "",
                    "baby_change", "0", "showers", "0", "drinking_water", "0", "sharps_disposal", "1",
                    "sanitary_disposal", "1"};
            for (int i = 0; i < expected.length; i += 2) {
                // expected holds column and value pairs. The column name is passed as the
                // assertion message, so a failure names the column.
                assertEquals(expected[i], expected[i + 1], cursor.getString(cursor.getColumnIndexOrThrow(expected[i])));
            }
            // A delta of 0 requires the coordinates to be stored exactly as written in the asset.
            assertEquals(-35.2778, cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), 0);
            assertEquals(149.1318, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), 0);
            // sin_latitude is stored precomputed. 1e-12 allows for rounding differences between
            // the two sine computations.
            assertEquals(Math.sin(Math.toRadians(-35.2778)), cursor.getDouble(cursor.getColumnIndexOrThrow("sin_latitude")), 1e-12);
        }
    }

    @Test
    public void aLaterStartWithAnotherCountImportsAgainWithoutDuplicates() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackgroundWork();
        int toilets = toiletsInAssets(first);

        // After a second start and import on the same database, the row counts still equal the
        // asset count, so the second import added no duplicates.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackgroundWork();

        assertEquals(toilets, count(second, "Toilets"));
        assertEquals(toilets, count(second, "Accessibility_Details"));
        assertEquals(toilets, count(second, "Features"));
    }

    @Test
    public void theSplashWaitsForAnImportThatOutlastsItsThreeSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Here the timer runs out first while the import is still queued. The splash must wait,
        // and it closes as soon as the import completes, with no further time passing.
        idleFor(3000);
        assertTrue(splashShown(activity));
        assertFalse(activity.getSupportActionBar().isShowing());

        runBackgroundWork();

        assertFalse(splashShown(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        // Once the splash is gone, back finishes the activity, unlike the back press during the
        // splash.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDatabaseClosesOnPauseAndDestroyButNotWhileTheImportRuns() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle(); // the import has started, its work is held

        // A pause while the import is held keeps the connection open, because the background work
        // still needs it.
        controller.pause();
        assertTrue(database(activity).isOpen());

        controller.resume();
        runBackgroundWork();
        // Once the import is done, a pause closes the connection and the next resume reopens it.
        controller.pause();
        assertFalse(database(activity).isOpen());

        controller.resume();
        assertTrue(database(activity).isOpen());

        controller.pause().stop().destroy();
        assertFalse(database(activity).isOpen());
    }

    @Test
    public void anImportThatOutlivesItsActivityFillsTheTablesThenClosesTheDatabase() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle(); // the import has started, its work is held

        // Destroying the activity during a held import also leaves the connection open. Running
        // the import afterwards fills the tables and then closes the connection.
        controller.pause().stop().destroy();
        assertTrue(database(activity).isOpen());

        runBackgroundWork();
        assertEquals(toiletsInAssets(activity), count(activity, "Features"));
        assertFalse(database(activity).isOpen());
    }
}
