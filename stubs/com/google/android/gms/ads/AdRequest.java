// Stand-in for the Google Mobile Ads SDK: an ad request, answered by the stand-ins with a placeholder.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
