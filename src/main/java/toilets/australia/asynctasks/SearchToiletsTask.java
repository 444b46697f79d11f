/*
 * Queries toilets near a point off the UI thread and shows them on the map's ToiletsLayer. The
 * four String parameters are latitude, longitude and radius, which are parsed as doubles, followed
 * by the query text. While the task runs, the search menu item shows a progress action view.
 * onPostExecute restores the menu item, clears the layer and either adds the results or toasts
 * that nothing was found. The task passes itself to SqliteUtils.getToilets.
 */
package toilets.australia.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import java.util.List;

import toilets.australia.R;
import toilets.australia.layers.ToiletsLayer;
import toilets.australia.models.Toilet;
import toilets.australia.utils.GoogleMapUtils;
import toilets.australia.utils.SqliteUtils;
import toilets.australia.utils.ToastUtils;

public class SearchToiletsTask extends AsyncTask<String, Void, List<Toilet>> {

    private Context context;
    private SqliteUtils sqliteUtils;
    private ToastUtils toastUtils;
    private MenuItem miSearch;
    private ToiletsLayer toiletsLayer;

    public SearchToiletsTask(Context context, SqliteUtils sqliteUtils, ToastUtils toastUtils,
                             MenuItem miSearch, GoogleMapUtils googleMapUtils) {
        this.context = context;
        this.sqliteUtils = sqliteUtils;
        this.toastUtils = toastUtils;
        this.miSearch = miSearch;
        // The layer is captured once here; if it is null, searchToilets runs no query and returns
        // null.
        this.toiletsLayer = googleMapUtils.getToiletsLayer();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MenuItemCompat.setActionView(miSearch, R.layout.search_action_view);
    }

    @Override
    protected List<Toilet> doInBackground(String... params) {
        // A non-numeric coordinate or radius throws NumberFormatException in the background
        // thread.
        return searchToilets(
                Double.parseDouble(params[0]),
                Double.parseDouble(params[1]),
                Double.parseDouble(params[2]),
                params[3]);
    }

    @Override
    protected void onPostExecute(List<Toilet> result) {
        super.onPostExecute(result);
        MenuItemCompat.setActionView(miSearch, null);
        // Clearing before adding replaces the previous markers instead of piling new ones on top;
        // a null result leaves the map with no toilet markers.
        toiletsLayer.clear();
        // An empty list is not null, so it shows zero markers without the toast.
        if (result != null) {
            System.out.println("Toilets found: " + result.size());
            toiletsLayer.add(result);
        } else {
            toastUtils.showShortToast(context.getString(R.string.no_toilet_found));
        }
    }

    private List<Toilet> searchToilets(double latStart, double lngStart, double radius,
                                       String query) {
        List<Toilet> toilets = null;
        if (toiletsLayer != null) {
            long start = System.currentTimeMillis();
            toilets = sqliteUtils.getToilets(latStart, lngStart, radius, query, this);
            long difference = System.currentTimeMillis() - start;
            // Integer division truncates, so 1999 ms is logged as 1 sec and anything under 1000 ms
            // as 0.
            long seconds = difference / 1000;
            System.out.println("Data Query took " + seconds + " secs");
        }
        return toilets;
    }

    public void cancelIfRunning() {
        // Only a RUNNING task is cancelled; a pending or finished task is left alone. After a
        // cancel, AsyncTask calls onCancelled rather than onPostExecute.
        if (this.getStatus() == Status.RUNNING) {
            this.cancel(true);
        }
    }

}
