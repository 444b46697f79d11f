/*
 * Adds and removes fragments over the activity content root and runs the transaction at once. It
 * allows state loss, so a commit made after state is saved does not throw.
 */
package toilets.australia.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {
    private FragmentManager fragmentManager;

    public FragmentUtils(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void startFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .commitAllowingStateLoss();

        // Runs the commit synchronously, so the fragment is attached before this method returns.
        fragmentManager.executePendingTransactions();
    }

    public void finishFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }
}
