/*
 * Callback that delivers an updated device Location to the implementer.
 */
package toilets.australia.interfaces;

import android.location.Location;

public interface ILocation {

    void onLocationChanged(Location location);
}
