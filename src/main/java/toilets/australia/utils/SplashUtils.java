/*
 * Shows a splash fragment with the action bar hidden, then removes it and shows the bar again. One
 * fragment instance is created in the constructor, so close finishes the same fragment that show
 * started. show is meant to run before close.
 */
package toilets.australia.utils;

import androidx.appcompat.app.ActionBar;

import toilets.australia.activities.MainActivity;
import toilets.australia.fragments.SplashFragment;

public class SplashUtils {

    private ActionBar actionBar;
    private SplashFragment splashFragment;
    private FragmentUtils splashFragmentUtils;

    public SplashUtils(ActionBar actionBar, MainActivity mainActivity) {
        this.actionBar = actionBar;
        splashFragment = SplashFragment.newInstance();
        splashFragmentUtils = new FragmentUtils(mainActivity.getSupportFragmentManager());
    }

    public void show() {
        showActionBar(false);
        splashFragmentUtils.startFragment(splashFragment);
    }

    public void close() {
        splashFragmentUtils.finishFragment(splashFragment);
        showActionBar(true);
    }

    private void showActionBar(boolean show) {
        if (show) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
