/*
 * Imports the bundled toilet data into SQLite off the UI thread. The first Integer parameter
 * decides whether the database is cleared first. Then every file in the asset folder is parsed
 * with XmlParser and its entries are passed to SqliteUtils.addToilets. Back on the UI thread, the
 * result either marks the activity's assets as copied and closes the splash, or shows an error
 * toast and finishes the activity.
 */
package toilets.australia.asynctasks;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import toilets.australia.R;
import toilets.australia.activities.MainActivity;
import toilets.australia.utils.Entry;
import toilets.australia.utils.SqliteUtils;
import toilets.australia.utils.ToastUtils;
import toilets.australia.utils.XmlParser;

public class CopyAssetsToSqliteTask extends AsyncTask<Integer, Void, Boolean> {

    /**
     * Folder inside the APK's assets; each file listed in it is treated as one XML data file.
     */
    private static final String TOILETS_FOLDER_NAME = "toilets_data_australia";

    private MainActivity activity;
    private SqliteUtils sqliteUtils;
    private ToastUtils toastUtils;

    public CopyAssetsToSqliteTask(MainActivity activity, SqliteUtils sqliteUtils,
                                  ToastUtils toastUtils) {
        this.activity = activity;
        this.sqliteUtils = sqliteUtils;
        this.toastUtils = toastUtils;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // Expects at least one Integer argument; calling execute with none throws
            // ArrayIndexOutOfBoundsException in the worker thread.
            clearDatabaseIfNeeded(params[0]);
            // Returns true only once every file has been imported; an IO or parser failure falls
            // through to false.
            return writeToiletsDataToSqlite();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (activity.activityDestroyed) {
            sqliteUtils.closeDatabase(); // Left open by onDestroy for this import
        }
        // On success the activity learns through assetsCopied that the import finished, then its
        // splash is closed; on failure the app exits after the toast.
        if (result) {
            activity.assetsCopied = true;
            activity.closeSplash();
        } else {
            toastUtils.showLongToast(activity.getString(R.string.error_assets_copy));
            activity.finish();
        }
    }

    // Any positive flag wipes the existing data before the assets are imported again
    private void clearDatabaseIfNeeded(int flag) {
        if (flag > 0) {
            System.out.println("Clearing database");
            sqliteUtils.clearDatabase();
        }
    }

    private boolean writeToiletsDataToSqlite() throws IOException, XmlPullParserException {
        XmlParser parser = new XmlParser();
        AssetManager assetManager = activity.getAssets();
        String[] files = assetManager.list(TOILETS_FOLDER_NAME);
        // Files are processed one after another, so if a later file fails, the entries from
        // earlier files are already added.
        for (String file : files) {
            String filePath = TOILETS_FOLDER_NAME + File.separator + file;
            InputStream inputStream = assetManager.open(filePath);
            List<Entry> toilets = parser.parse(inputStream);
            sqliteUtils.addToilets(toilets);
        }
        return true;
    }
}
