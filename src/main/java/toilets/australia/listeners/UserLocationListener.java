/*
 * Forwards each location fix from the platform's location service to the ILocation it was built
 * with, and ignores status and provider changes. The constructor casts the context, so a context
 * that does not implement ILocation fails at construction with a ClassCastException.
 */
package toilets.australia.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import toilets.australia.interfaces.ILocation;

/**
 * Hands each new fix to the activity, which must implement ILocation.
 */
public class UserLocationListener implements LocationListener {

    private ILocation iLocation;

    public UserLocationListener(Context context) {
        this.iLocation = (ILocation) context;
    }

    @Override
    public void onLocationChanged(Location location) {
        iLocation.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
