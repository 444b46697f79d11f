/*
 * Shows the splash layout and, after a fixed delay, marks the host activity's splash time as
 * completed and asks it to close the splash. onCreateView grabs the host activity and starts the
 * timer, and onDestroyView cancels the timer if the view goes first.
 */
package toilets.australia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import toilets.australia.R;
import toilets.australia.activities.MainActivity;

public class SplashFragment extends Fragment {

    /**
     * Delay in milliseconds: 3000 gives a three-second splash.
     */
    private int SPLASH_DELAY = 3000;
    private MainActivity mainActivity;
    private Handler handler;

    public SplashFragment() {
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity)getActivity();

        startSplashTimeHandler();

        return view;
    }

    private void startSplashTimeHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so the runnable runs on
        // the main thread that called onCreateView.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.splashTimeCompleted = true;
                mainActivity.closeSplash();
            }
        }, SPLASH_DELAY);
    }

    /**
     * A view destroyed before the delay ends drops the callback, so it no longer holds the
     * activity that is going away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, not just the
        // splash runnable.
        handler.removeCallbacksAndMessages(null);
    }
}
