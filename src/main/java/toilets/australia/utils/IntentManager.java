/*
 * Turns app actions into outgoing intents, each started through the context given to the
 * constructor. Share builds a text/plain send intent wrapped in a chooser. The store, privacy and
 * more-apps links are fixed URL prefixes with the application id or the encoded developer name
 * appended. Directions fill four coordinates into a maps URL, and every link is opened through one
 * shared ACTION_VIEW helper.
 */
package toilets.australia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import toilets.australia.BuildConfig;
import toilets.australia.R;

/**
 * Builds and starts the intents that leave the app: share, the store pages and directions.
 */
public class IntentManager {

    private static final String STORE_APP_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=";
    private static final String PRIVACY_POLICY_URL = "https://play.google.com/store/apps/datasafety?id=";
    /**
     * The four %f are filled in order as start latitude, start longitude, destination latitude and
     * destination longitude. %f prints six decimals, so -35.2809 becomes -35.280900.
     */
    private static final String DIRECTIONS_URL = "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";

    private Context context;

    public IntentManager(Context context) {
        this.context = context;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public void startShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.toilets));
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_text) + STORE_WEB_URL + BuildConfig.APPLICATION_ID);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public void startMoreAppsIntent() {
        // Uri.encode escapes spaces and reserved characters in the developer name, so the name
        // stays a single query value.
        startViewIntent(MORE_APPS_URL + Uri.encode(context.getString(R.string.developer_name)));
    }

    public void startPrivacyPolicyIntent() {
        startViewIntent(PRIVACY_POLICY_URL + BuildConfig.APPLICATION_ID);
    }

    public void startRateIntent() {
        // The fallback works only because startViewIntent does not catch the
        // ActivityNotFoundException that startActivity throws when no app handles the market
        // scheme.
        try {
            startViewIntent(STORE_APP_URL + BuildConfig.APPLICATION_ID);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the store's web page instead.
            startViewIntent(STORE_WEB_URL + BuildConfig.APPLICATION_ID);
        }
    }

    // A maps app opens this address where one is installed, the browser otherwise.
    public void startDirectionsIntent(double userLatitude, double userLongitude,
                                      double toiletLatitude, double toiletLongitude) {
        // Locale.US keeps a dot as the decimal separator. In a locale that uses commas, -35.28
        // would print as -35,280000 and run into the comma that separates latitude from longitude.
        startViewIntent(String.format(Locale.US, DIRECTIONS_URL,
                userLatitude, userLongitude, toiletLatitude, toiletLongitude));
    }

    /**
     * Exceptions from startActivity reach the caller unchanged, and startRateIntent relies on
     * this.
     */
    private void startViewIntent(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
