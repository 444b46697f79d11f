/*
 * Saves the checked state of the male, female or unisex accessibility toggle into UserPreferences.
 * It then tells the activity through IAccessibility so the activity can react to the new filter.
 */
package toilets.australia.listeners;

import android.widget.CompoundButton;

import toilets.australia.R;
import toilets.australia.activities.MainActivity;
import toilets.australia.interfaces.IAccessibility;
import toilets.australia.utils.UserPreferences;

public class AccessibilityCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private IAccessibility iAccessibility;
    private UserPreferences preferences;

    /**
     * The assignment compiles only because MainActivity implements IAccessibility.
     */
    public AccessibilityCheckedChangeListener(MainActivity mainActivity, UserPreferences preferences) {
        this.iAccessibility = mainActivity;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.male:
                preferences.setAccessibleMale(isChecked);
                break;
            case R.id.female:
                preferences.setAccessibleFemale(isChecked);
                break;
            case R.id.unisex:
                preferences.setAccessibleUnisex(isChecked);
                break;
        }

        // This runs for every button routed here, even one whose id matches no case and saved
        // nothing.
        iAccessibility.onAccessibilityChanged();
    }
}
