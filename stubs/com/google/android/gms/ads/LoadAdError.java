// Stand-in for the Google Mobile Ads SDK: why an ad failed to load (the stand-ins never fail).
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {
    }
}
