/*
 * Runs the map screen of a toilet finder. On creation it shows a splash, checks the row count of
 * the local SQLite toilet table and starts an asset import when it is off, then wires the drawer,
 * map, ads, billing, location tracking and filter controls. The distance seek bar and the three
 * accessibility check boxes report back through the IDistance and IAccessibility callbacks, which
 * store a distance and a SQL fragment; the search action later passes both, with the user's
 * coordinates, to a fresh SearchToiletsTask. The splash closes only once both splashTimeCompleted
 * and assetsCopied are true, and only then is Back honoured.
 */
package toilets.australia.activities;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import toilets.australia.R;
import toilets.australia.asynctasks.CopyAssetsToSqliteTask;
import toilets.australia.asynctasks.SearchToiletsTask;
import toilets.australia.interfaces.IAccessibility;
import toilets.australia.interfaces.IDistance;
import toilets.australia.interfaces.ILocation;
import toilets.australia.listeners.AccessibilityCheckedChangeListener;
import toilets.australia.listeners.DistanceChangeListener;
import toilets.australia.listeners.MainActivityClickListener;
import toilets.australia.listeners.SeekbarTouchListener;
import toilets.australia.models.Toilet;
import toilets.australia.utils.AdsManager;
import toilets.australia.utils.GoogleMapUtils;
import toilets.australia.utils.InAppBillingUtils;
import toilets.australia.utils.IntentManager;
import toilets.australia.utils.LocationTracker;
import toilets.australia.utils.SplashUtils;
import toilets.australia.utils.SqliteUtils;
import toilets.australia.utils.ToastUtils;
import toilets.australia.utils.UserPreferences;

/**
 * The activity is its own listener for location, distance, accessibility and purchase callbacks,
 * which is why `this` is handed to the tracker and the seek bar and check box listeners.
 */
public class MainActivity extends AppCompatActivity implements ILocation, IDistance, IAccessibility, InAppBillingUtils.PurchaseListener {
	
	// Expected number of toilet records in the database
	private static final int TOILETS_RECORDS = 16798;
	
	private UserPreferences preferences;
	
	private ActionBar actionBar;
	private SplashUtils splashUtils;
	
	private ToastUtils toastUtils;
	private IntentManager intentManager;
	
	/**
	 * Set first thing in onDestroy; closeSplash checks it so that it does nothing once the
	 * activity is being torn down.
	 */
	public boolean activityDestroyed = false;
	
	// Google Map specific
	public LocationTracker locationTracker;
	public GoogleMapUtils googleMapUtils;
	private HashMap<String, Toilet> toiletsHashMap;
	
	// Drawer specific
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private MainActivityClickListener clickListener;
	private ImageView ivRoadCheck, ivSatelliteCheck;
	
	// SQLite specific
	private SqliteUtils sqliteUtils;
	private CopyAssetsToSqliteTask assetsToSqliteTask;
	private SearchToiletsTask searchToiletsTask;
	private MenuItem miSearch;
	/**
	 * Counts searches since the last interstitial and goes back to 0 when it reaches 2.
	 */
	private int searchCount = 0;
	
	// Splash related fields
	public boolean splashTimeCompleted = false;
	public boolean assetsCopied = false; // Set once the toilets table row count is as expected
	public boolean backAllowed = false; // To not allow user leave while the splash is shown
	
	// Location Permission specific
	public boolean userDeniedLocationRequest = false;
	
	// Ads related fields
	private AdsManager adsManager;
	
	// In app billing related fields
	private InAppBillingUtils inAppBillingUtils;
	private MenuItem miRemoveAds;
	
	// Setting related fields
	private int distance;
	private TextView tvDistanceFilter;
	private CheckBox cbMale, cbFemale, cbUnisex;
	/**
	 * Holds ") " when no accessibility box is checked, which adds no WHERE clause.
	 * onAccessibilityChanged rebuilds it, and searchToilets passes it as the fourth task argument.
	 */
	private String accessibilityQuery = ") ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSplash();
		// sqliteUtils is created here, synchronously, because initialize later hands it to
		// SearchToiletsTask. The count check itself is posted to this thread's queue, so it runs
		// only after onCreate returns.
		copyAssetsToSqlite();
		setTitle(R.string.toilets);
		setContentView(R.layout.activity_main);
		initialize();
	}
	
	private void showSplash() {
		actionBar = getSupportActionBar();
		splashUtils = new SplashUtils(actionBar, this);
		splashUtils.show();
	}
	
	private void copyAssetsToSqlite() {
		toastUtils = new ToastUtils(this);
		sqliteUtils = new SqliteUtils(this);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				sqliteUtils.openDatabase();
				int toiletsCount = sqliteUtils.getToiletsCount();
				Log.v("Toilets Count", "" + toiletsCount);
				// A mismatch, such as 0 rows on a first run, starts the import with the current
				// count. An exact match marks the assets as copied without touching the table.
				if (toiletsCount != TOILETS_RECORDS) {
					Log.v("copyAssetsToSqlite", "Copying...");
					assetsToSqliteTask = new CopyAssetsToSqliteTask(MainActivity.this, sqliteUtils, toastUtils);
					assetsToSqliteTask.execute(toiletsCount);
				} else {
					Log.v("copyAssetsToSqlite", "Already Copied!");
					// Only sets the flag; the splash stays until closeSplash is called and finds
					// both flags true.
					assetsCopied = true;
				}
			}
		});
	}
	
	private void initialize() {
		preferences = new UserPreferences(this);
		
		// Ads related
		adsManager = new AdsManager(MainActivity.this, preferences);
		adsManager.initAndLoadBanner();
		adsManager.initAndLoadInterstitial();
		
		// In app billing related
		inAppBillingUtils = new InAppBillingUtils(this, preferences);
		inAppBillingUtils.initialize();
		inAppBillingUtils.connect();
		
		locationTracker = new LocationTracker(this, preferences);
		intentManager = new IntentManager(this);
		
		// Drawer related
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed);
		// Registering the toggle as the drawer listener keeps the action bar home icon in step
		// with the drawer's open and closed state.
		drawerLayout.setDrawerListener(drawerToggle);
		ivRoadCheck = findViewById(R.id.road_check);
		ivSatelliteCheck = findViewById(R.id.satellite_check);
		
		// Google Map related
		toiletsHashMap = new HashMap<>();
		// The map helper gets the same HashMap instance; this class only creates it and never
		// reads it.
		googleMapUtils = new GoogleMapUtils(MainActivity.this, preferences, toiletsHashMap, ivRoadCheck, ivSatelliteCheck, locationTracker, intentManager);
		googleMapUtils.setupMap();
		clickListener = new MainActivityClickListener(googleMapUtils, drawerLayout, ivRoadCheck, ivSatelliteCheck);
		
		// On Touch Listener for SeekBar
		SeekbarTouchListener seekbarTouchListener = new SeekbarTouchListener();
		
		// On SeekBar Change Listener for SeekBar
		DistanceChangeListener seekbarChangeListener = new DistanceChangeListener(this);
		
		// Get distance from settings which is old or default
		distance = preferences.getDistanceFilter();
		
		// Setup Distance Filter display & SeekBar slider
		tvDistanceFilter = findViewById(R.id.distance_filter);
		// The label is the distance string, the number and the km string; a stored distance of 5
		// gives the distance label, then 5, then the km label.
		tvDistanceFilter.setText(getString(R.string.distance) + distance + getString(R.string.km));
		SeekBar distanceSeekBar = findViewById(R.id.distance_seekbar);
		// The seek bar progress is the same number as the kilometre value shown in the label.
		distanceSeekBar.setProgress(distance);
		distanceSeekBar.setOnTouchListener(seekbarTouchListener);
		distanceSeekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		
		// On Change Listener for CheckBox
		AccessibilityCheckedChangeListener accessibilityListener = new AccessibilityCheckedChangeListener(this, preferences);
		
		// Setup Accessibility CheckBoxes & it's listener
		cbMale = findViewById(R.id.male);
		cbMale.setOnCheckedChangeListener(accessibilityListener);
		cbFemale = findViewById(R.id.female);
		cbFemale.setOnCheckedChangeListener(accessibilityListener);
		cbUnisex = findViewById(R.id.unisex);
		cbUnisex.setOnCheckedChangeListener(accessibilityListener);
		
		// The listener is attached before these calls, so any box that becomes checked fires
		// onAccessibilityChanged and rebuilds the query from the saved preferences. A box left
		// unchecked fires nothing, which still matches the default ") ".
		cbMale.setChecked(preferences.isAccessibleMale());
		cbFemale.setChecked(preferences.isAccessibleFemale());
		cbUnisex.setChecked(preferences.isAccessibleUnisex());
		
		// Map type click listeners
		LinearLayout llRoads = findViewById(R.id.roads);
		llRoads.setOnClickListener(clickListener);
		LinearLayout llSatellite = findViewById(R.id.satellite);
		llSatellite.setOnClickListener(clickListener);
		
		// Show app version name
		final TextView tvAppVersion = findViewById(R.id.version);
		tvAppVersion.setText(getString(R.string.version) + intentManager.getAppVersion());
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		// This instance is never executed. It exists so that getStatus and cancelIfRunning in
		// closeDatabaseSafely and onDestroy always have a task to ask. An AsyncTask runs only
		// once, so each search builds a new one.
		searchToiletsTask = new SearchToiletsTask(this, sqliteUtils, toastUtils, miSearch, googleMapUtils);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after onPostCreate lets the toggle indicator match whatever drawer state was
		// restored.
		drawerToggle.syncState();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions_main, menu);
		miSearch = menu.findItem(R.id.action_search);
		miRemoveAds = menu.findItem(R.id.remove_ads);
		// Once the removal has been bought, the menu entry stays hidden every time the menu is
		// built.
		if (preferences.areAdsRemoved()) {
			miRemoveAds.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		int id = item.getItemId();
		switch (id) {
			case R.id.action_show_location:
			locationTracker.showLocation(googleMapUtils);
			break;
			
			case R.id.action_search:
			// Trace: the first search raises the count to 1 and shows no ad. The second raises it
			// to 2, resets it to 0 and shows the interstitial. The search runs in both cases.
			if (++searchCount >= 2) { // Show an interstitial every second search
				searchCount = 0;
				adsManager.showInterstitial();
			}
			searchToilets();
			break;
			
			case R.id.remove_ads:
			inAppBillingUtils.launchPurchaseFlow();
			break;
			
			case R.id.share:
			intentManager.startShareIntent();
			break;
			
			case R.id.more_apps:
			intentManager.startMoreAppsIntent();
			break;
			
			case R.id.privacy_policy:
			intentManager.startPrivacyPolicyIntent();
			break;
			
			case R.id.rate:
			intentManager.startRateIntent();
			break;
		}
		// Every item, handled or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	private void searchToilets() {
		if (googleMapUtils.getMap() != null) {
			LatLng userLatLng = locationTracker.getUserLatLng();
			if (userLatLng != null) {
				// A tap during a running search is ignored. The task gets the latitude, longitude,
				// distance and accessibility fragment, all as strings.
				if (searchToiletsTask.getStatus() != AsyncTask.Status.RUNNING) {
					searchToiletsTask = new SearchToiletsTask(this, sqliteUtils, toastUtils, miSearch, googleMapUtils);
					searchToiletsTask.execute(String.valueOf(userLatLng.latitude), String.valueOf(userLatLng.longitude), String.valueOf(distance), accessibilityQuery);
				}
			} else { // Location information not present
				locationTracker.showAppropriateMsg();
			}
		}
	}
	
	/**
	 * Called from more than one place, so each caller can try to close the splash. Nothing happens
	 * until both flags are true, and it sets backAllowed just before the splash closes.
	 */
	public void closeSplash() {
		if (!activityDestroyed) {
			if (splashTimeCompleted) {
				if (assetsCopied) {
					backAllowed = true;
					splashUtils.close();
				}
			}
		}
	}
	
	@Override
	public void onPurchasedRemoveAds() {
		// The menu item and the ads are changed on the UI thread, whichever thread delivers the
		// purchase callback.
		runOnUiThread(() -> {
			miRemoveAds.setVisible(false);
			adsManager.destroy(); // No more ads once the removal has been purchased
		});
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// New location has now been determined
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Update the utils class for the location change
		locationTracker.updateLocation(googleMapUtils, latLng, location);
	}
	
	@Override
	public void onDistanceChanged(int distance) {
		this.distance = distance;
		tvDistanceFilter.setText(getString(R.string.distance) + distance + getString(R.string.km));
		// The distance is saved so that the next onCreate starts the seek bar and the label at it.
		preferences.setDistanceFilter(distance);
	}
	
	@Override
	public void onAccessibilityChanged() {
		// Supportive criteria for SQLite: All, two, any single one pick
		if (cbMale.isChecked() && cbFemale.isChecked() && cbUnisex.isChecked()) { // All
			accessibilityQuery = " WHERE accessible_male = 1 OR accessible_female = 1 OR accessible_unisex = 1) ";
		} else if (cbMale.isChecked() && cbFemale.isChecked()) {
			accessibilityQuery = " WHERE accessible_male = 1 OR accessible_female = 1) ";
		} else if (cbMale.isChecked() && cbUnisex.isChecked()) {
			accessibilityQuery = " WHERE accessible_male = 1 OR accessible_unisex = 1) ";
		} else if (cbFemale.isChecked() && cbUnisex.isChecked()) {
			accessibilityQuery = " WHERE accessible_female = 1 OR accessible_unisex = 1) ";
		} else if (cbMale.isChecked()) {
			accessibilityQuery = " WHERE accessible_male = 1) ";
		} else if (cbFemale.isChecked()) {
			accessibilityQuery = " WHERE accessible_female = 1) ";
		} else if (cbUnisex.isChecked()) {
			accessibilityQuery = " WHERE accessible_unisex = 1) ";
		} else {
			accessibilityQuery = ") ";
		}
		System.out.println("accessibilityQuery: " + accessibilityQuery);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adsManager.resume();
		// Reopens the database that onPause may have closed.
		sqliteUtils.openDatabase();
		inAppBillingUtils.restorePurchase();
		if (!userDeniedLocationRequest) {
			locationTracker.registerForLocationUpdates();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adsManager.pause();
		closeDatabaseSafely();
		// The last location is cached before updates stop, so it survives the pause.
		locationTracker.cacheLocation();
		locationTracker.unregisterForLocationUpdates(googleMapUtils);
	}
	
	private void closeDatabaseSafely() {
		// If either task is running, the method returns without closing, and the database stays
		// open through the pause.
		if (assetsToSqliteTask != null && assetsToSqliteTask.getStatus() == AsyncTask.Status.RUNNING) {
			return; // Don't close the Database while the copy task is running
		}
		
		if (searchToiletsTask.getStatus() == AsyncTask.Status.RUNNING) {
			return; // Don't close the Database while the search task is running
		}
		
		sqliteUtils.closeDatabase();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			// Both request codes are handled the same way, and only the first result is checked.
			case LocationTracker.PERMISSION_ACCESS_FINE_LOCATION:
			case LocationTracker.PERMISSION_ACCESS_COARSE_LOCATION:
			// Only the first result decides the outcome. On a grant the map is set up again so it
			// can use the location, and updates start at once.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				googleMapUtils.setupMap();
				locationTracker.registerForLocationUpdates();
				userDeniedLocationRequest = false;
			} else { // Permission denied or dialog canceled
				userDeniedLocationRequest = true;
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are dropped while the splash is showing.
		if (backAllowed) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		activityDestroyed = true;
		// The search is cancelled before the database it reads is closed. A running import keeps
		// it open and closes it when it ends.
		searchToiletsTask.cancelIfRunning();
		// A running import is left with the database open, and the existing comment above says it
		// closes the database itself when it ends.
		if (assetsToSqliteTask == null || assetsToSqliteTask.getStatus() != AsyncTask.Status.RUNNING) {
			sqliteUtils.closeDatabase();
		}
		inAppBillingUtils.destroy();
		adsManager.destroy();
		super.onDestroy();
	}
}
