// Stand-in for the Google Mobile Ads SDK: a banner whose every load is answered, on the main
// thread, with a plain "Ad" placeholder. Paused, it waits to tell its listener until resumed;
// destroyed, it loads nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;
    private boolean paused = false;
    private boolean destroyed = false;
    private boolean loaded = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    setText("Ad");
                    loaded = true;
                    tellLoaded();
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        tellLoaded();
    }

    public void destroy() {
        destroyed = true;
        setText(null);
    }

    private void tellLoaded() {
        if (loaded && !paused && !destroyed && adListener != null) {
            loaded = false;
            adListener.onAdLoaded();
        }
    }
}
