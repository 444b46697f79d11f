/*
 * Callback that receives the distance chosen on the seek bar, at least 1.
 */
package toilets.australia.interfaces;

public interface IDistance {

    void onDistanceChanged(int newDistance);
}
