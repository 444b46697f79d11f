/*
 * Persists app settings in a private SharedPreferences file: map base layer, last cached location,
 * location accuracy, distance filter, three accessibility filter flags and an ad-removal flag.
 * Each setter writes through one shared editor and commits straight away; each getter returns its
 * value, or a default when the key was never saved.
 */
package toilets.australia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class UserPreferences {
	private static final String PREFERENCES_NAME = "toilets_australia_preferences";

	// Names of preferences.
	private static final String BASE_LAYER = "base_layer";
	private static final String CACHE_LATITUDE = "cache_latitude";
	private static final String CACHE_LONGITUDE = "cache_longitude";
	private static final String ACCURACY = "accuracy";
	private static final String DISTANCE_FILTER = "distance_filter";
	private static final String ACCESSIBLE_MALE = "accessible_male";
	private static final String ACCESSIBLE_FEMALE = "accessible_female";
	private static final String ACCESSIBLE_UNISEX = "accessible_unisex";
	private static final String REMOVE_ADS = "remove_ads";

	private SharedPreferences preferences;
	/**
	 * Created once in the constructor and shared by all setters; commit writes synchronously, so a
	 * value is saved before the setter returns.
	 */
	private SharedPreferences.Editor editor;

	public UserPreferences(Context context) {
		// Initialise UserPreferences object.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.commit();
	}

	public void setBaseLayer(final int baseLayer) {
		editor.putInt(BASE_LAYER, baseLayer).commit();
	}
	public int getBaseLayer() {
		// Defaults to the road map when never set.
		return preferences.getInt(BASE_LAYER, GoogleMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Coordinates are narrowed to float, which loses precision: near longitude 151 a float steps
	 * by about 0.000015 degrees, roughly 1.7 m.
	 */
	public void setCacheLatLng(LatLng cacheLatLng) {
		editor.putFloat(CACHE_LATITUDE, (float) cacheLatLng.latitude);
		editor.putFloat(CACHE_LONGITUDE, (float) cacheLatLng.longitude);
		editor.commit();
	}
	public LatLng getCacheLatLng() {
		// getFloat(...) returns 0 when the key does not have a value.
		final double latitude = preferences.getFloat(CACHE_LATITUDE, 0);
		final double longitude = preferences.getFloat(CACHE_LONGITUDE, 0);
		// A stored coordinate of exactly 0 is treated the same as nothing cached, so the caller
		// receives null.
		if(latitude == 0 || longitude == 0) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}
	
	public void setAccuracy(final float accuracy) {
		editor.putFloat(ACCURACY, accuracy).commit();
	}
	public float getAccuracy() {
		// getFloat(...) returns 0 when the key does not have a value.
		return preferences.getFloat(ACCURACY, 0);
	}
	
	public void setDistanceFilter(final int distanceFilter) {
		editor.putInt(DISTANCE_FILTER, distanceFilter).commit();
	}
	public int getDistanceFilter() {
		// Falls back to 2 when no distance filter was ever saved.
		return preferences.getInt(DISTANCE_FILTER, 2);
	}

    public void setAccessibleMale(boolean isAccessibleMale) {
        editor.putBoolean(ACCESSIBLE_MALE, isAccessibleMale).commit();
    }
    public boolean isAccessibleMale() {
        // Each accessibility filter is off until the user turns it on.
        return preferences.getBoolean(ACCESSIBLE_MALE, false);
    }
    public void setAccessibleFemale(boolean isAccessibleFemale) {
        editor.putBoolean(ACCESSIBLE_FEMALE, isAccessibleFemale).commit();
    }
    public boolean isAccessibleFemale() {
        return preferences.getBoolean(ACCESSIBLE_FEMALE, false);
    }
    public void setAccessibleUnisex(boolean isAccessibleUnisex) {
        editor.putBoolean(ACCESSIBLE_UNISEX, isAccessibleUnisex).commit();
    }
    public boolean isAccessibleUnisex() {
        return preferences.getBoolean(ACCESSIBLE_UNISEX, false);
    }

	public void setRemoveAds(boolean removeAds) {
		editor.putBoolean(REMOVE_ADS, removeAds).commit();
	}
	public boolean areAdsRemoved() {
		// Ads count as not removed until true is saved.
		return preferences.getBoolean(REMOVE_ADS, false);
	}

}
