/*
 * Passes user-made changes of the distance seek bar to the activity as a distance of at least 1.
 */
package toilets.australia.listeners;

import android.widget.SeekBar;

import toilets.australia.R;
import toilets.australia.activities.MainActivity;
import toilets.australia.interfaces.IDistance;

public class DistanceChangeListener implements SeekBar.OnSeekBarChangeListener {

    private IDistance iDistance;

    public DistanceChangeListener(MainActivity mainActivity) {
        this.iDistance = mainActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are ignored, including the setProgress(1) below, which re-enters
        // with fromUser false.
        if (fromUser && seekBar.getId() == R.id.distance_seekbar) {
            // Dragging to 0 snaps the bar back to 1 and reports 1.
            if (progress == 0) {
                progress = 1;
                seekBar.setProgress(1);
            }
            iDistance.onDistanceChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
