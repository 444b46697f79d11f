package toilets.australia.activities;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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

    private static int toiletsInDatabase(MainActivity activity) {
        SqliteUtils sqliteUtils = new SqliteUtils(activity);
        sqliteUtils.openDatabase();
        return sqliteUtils.getToiletsCount();
    }

    @Test
    public void firstStartImportsTheDataAndClosesTheSplash() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(splashShown(activity));
        assertFalse(activity.getSupportActionBar().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(splashShown(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(toiletsInAssets(activity), toiletsInDatabase(activity));
        assertTrue(toiletsInAssets(activity) > 10);
    }
}
