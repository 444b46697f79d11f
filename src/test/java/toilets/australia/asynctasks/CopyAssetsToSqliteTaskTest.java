/*
 * Checks that when CopyAssetsToSqliteTask reports failure, the copy error is shown as a toast and
 * the activity is finished.
 */
package toilets.australia.asynctasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import toilets.australia.R;
import toilets.australia.TestApp;
import toilets.australia.activities.MainActivity;
import toilets.australia.utils.SqliteUtils;
import toilets.australia.utils.ToastUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CopyAssetsToSqliteTaskTest {

    @Test
    public void aFailedImportShowsTheErrorAndFinishes() {
        TestApp.reset();
        // The activity is built directly with Robolectric instead of through TestApp.start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CopyAssetsToSqliteTask task = new CopyAssetsToSqliteTask(activity, new SqliteUtils(activity), new ToastUtils(activity));

        // Calling onPostExecute with false directly reproduces a failed copy without running any
        // background work.
        task.onPostExecute(false);

        assertEquals(activity.getString(R.string.error_assets_copy), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
