// Stand-in for the Google Mobile Ads SDK: told when the banner's ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
