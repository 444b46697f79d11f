package toilets.australia.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the drawer from taking the seek bar's drags as a swipe that closes it.
 */
public class SeekbarTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Not consumed, so the seek bar still moves with the drag.
        return false;
    }
}
