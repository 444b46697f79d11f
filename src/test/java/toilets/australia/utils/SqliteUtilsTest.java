/*
 * Queries SqliteUtils.getToilets directly against the sample database with a distance and a
 * constraints fragment, checking the distance cut-off, the distance text, and how each
 * accessibility fragment filters the rows. setUp opens the database on a started activity and
 * builds a SearchToiletsTask, which getToilets takes as its last argument. names() reduces the
 * results to a set of short names and turns a null result into an empty set.
 */
package toilets.australia.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import toilets.australia.TestApp;
import toilets.australia.activities.MainActivity;
import toilets.australia.asynctasks.SearchToiletsTask;
import toilets.australia.models.Toilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {

    /** Kilometres in one degree of latitude, on the sphere the search uses. */
    private static final double KM_PER_DEGREE = 6371.0 * Math.PI / 180;

    private MainActivity activity;
    private SqliteUtils sqliteUtils;
    private SearchToiletsTask task;

    @Before
    public void setUp() {
        TestApp.reset();
        activity = TestApp.start().get();
        sqliteUtils = new SqliteUtils(activity);
        sqliteUtils.openDatabase();
        task = new SearchToiletsTask(activity, sqliteUtils, new ToastUtils(activity), null, activity.googleMapUtils);
    }

    private Set<String> names(double latitude, double longitude, double km, String constraints) {
        List<Toilet> toilets = sqliteUtils.getToilets(latitude, longitude, km, constraints, task);
        Set<String> names = new HashSet<>();
        // getToilets returns null when nothing matches, as the 2.01 km case shows, so null is
        // treated as no names.
        if (toilets != null) {
            for (Toilet toilet : toilets) {
                // Dropping the " Toilets" suffix keeps the expected name sets short.
                names.add(toilet.name.replace(" Toilets", ""));
            }
        }
        return names;
    }

    @Test
    public void aToiletJustInsideTheDistanceIsFoundAndOneJustOutsideIsNot() {
        // Mount Nelson's lookout toilet, at -42.9199, 147.3199, is the only one for 5 km around.
        List<Toilet> inside = sqliteUtils.getToilets(-42.9199 - 1.99 / KM_PER_DEGREE, 147.3199, 2, ") ", task);
        assertEquals(1, inside.size());
        assertEquals("Mount Nelson Lookout Toilets", inside.get(0).name);
        assertEquals("2.0 km away", inside.get(0).distance);

        assertNull(sqliteUtils.getToilets(-42.9199 - 2.01 / KM_PER_DEGREE, 147.3199, 2, ") ", task));
    }

    @Test
    public void eachKindOfAccessibilityFragmentSelectsItsRows() {
        double latitude = -35.2809;
        double longitude = 149.1300;
        assertEquals(Set.of("City Walk Public", "Bus Interchange", "Commonwealth Park", "Library", "Lake Foreshore",
                "Gorman Street", "Town Centre"), names(latitude, longitude, 20, ") "));
        // Each fragment adds a WHERE clause before the same closing ") ", selecting rows by the
        // accessible_* columns.
        assertEquals(Set.of("City Walk Public", "Lake Foreshore", "Town Centre"),
                names(latitude, longitude, 20, " WHERE accessible_male = 1) "));
        assertEquals(Set.of("City Walk Public", "Bus Interchange", "Commonwealth Park", "Gorman Street", "Town Centre"),
                names(latitude, longitude, 20, " WHERE accessible_female = 1 OR accessible_unisex = 1) "));
        // Male OR female OR unisex drops only Library from the unfiltered seven.
        assertEquals(Set.of("City Walk Public", "Bus Interchange", "Commonwealth Park", "Lake Foreshore", "Gorman Street",
                "Town Centre"), names(latitude, longitude, 20,
                " WHERE accessible_male = 1 OR accessible_female = 1 OR accessible_unisex = 1) "));
    }
}
