/*
 * Static helpers: a degree-to-radian conversion, formatting of the distance between two points as
 * localized "away" text, and a mapping between booleans and 0/1 integers.
 */
package toilets.australia.commons;

import android.content.Context;
import android.location.Location;

import toilets.australia.R;

public class UnitConverter {

    public static double degToRad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static String getDistanceInSuitableUnit(Context context, double latitudeStart,
                                                   double longitudeStart, double latitudeEnd,
                                                   double longitudeEnd) {
        // distanceBetween may write bearings into the second and third slots; only results[0], the
        // distance in meters, is used.
        float[] results = new float[3];
        Location.distanceBetween(latitudeStart, longitudeStart, latitudeEnd, longitudeEnd, results);
        // 950.25 m gives "950.3" plus the m and away strings, while 1534 m gives "1.5" plus km.
        // String.format uses the default locale, so the decimal separator may be a comma.
        if (results[0] < 1000) {
            return String.format("%.1f", results[0]) + context.getString(R.string.m) +
                    context.getString(R.string.away);
        } else {
            return String.format("%.1f", results[0]/1000) + context.getString(R.string.km) +
                    context.getString(R.string.away);
        }
    }

    public static int convertBooleanToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    public static boolean convertIntToBoolean(int flag) {
        // Only exactly 1 maps to true; 0, 2 or -1 all give false.
        return flag == 1;
    }
}
