/*
 * Wraps the Google Mobile Ads SDK for one screen. The constructor starts the SDK, an interstitial
 * is loaded asynchronously into a field, and showInterstitial uses it once and starts the next
 * load. The banner view is looked up in the activity layout and resumed, paused and destroyed
 * along with the screen. pause and resume also toggle a flag that blocks interstitials while the
 * screen is paused, and the ads-removed preference is checked before any ad is loaded or shown.
 */
package toilets.australia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import toilets.australia.R;
import toilets.australia.listeners.BannerAdListener;

public class AdsManager {
    /**
     * Must be an Activity: showInterstitial and initAndLoadBanner cast it and would throw
     * ClassCastException otherwise.
     */
    private Context context;
    private UserPreferences preferences;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    /**
     * True from pause until the next resume, so an interstitial is never shown over a paused
     * screen.
     */
    private boolean interstitialCancelled = false;

    public AdsManager(Context context, UserPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        init();
    }

    private void init() {
        MobileAds.initialize(context);
    }

    /**
     * The load is asynchronous, so interstitialAd stays null until onAdLoaded runs, and
     * showInterstitial does nothing before that.
     */
    public void initAndLoadInterstitial() {
        if (preferences.areAdsRemoved()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context,
                context.getString(R.string.admob_interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // After a failure showInterstitial is a no-op until a later
                        // initAndLoadInterstitial call succeeds; this callback does not retry.
                        interstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        if (interstitialAd != null && !interstitialCancelled && !preferences.areAdsRemoved()) {
            interstitialAd.show((Activity) context);
        } else {
            return;
        }

        // Dropping the reference means each loaded ad is shown at most once; the next one is
        // loaded for a later show.
        interstitialAd = null;
        initAndLoadInterstitial();
    }

    public void initAndLoadBanner() {
        if (preferences.areAdsRemoved()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Requires an admob_banner view in the current activity layout; without it setAdListener
        // is called on null.
        bannerAdView = ((Activity) context).findViewById(R.id.admob_banner);

        BannerAdListener listener = new BannerAdListener(bannerAdView);
        bannerAdView.setAdListener(listener);

        bannerAdView.loadAd(adRequest);
    }

    public void resume() {
        interstitialCancelled = false;

        if (bannerAdView != null && !preferences.areAdsRemoved()) {
            bannerAdView.resume();
        }
    }

    public void pause() {
        interstitialCancelled = true;

        if (bannerAdView != null && !preferences.areAdsRemoved()) {
            bannerAdView.pause();
        }
    }

    /**
     * Hiding the view after destroying it leaves no empty ad area, and dropping the interstitial
     * makes showInterstitial a no-op until a new load finishes.
     */
    public void destroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView.setVisibility(View.GONE);
        }

        interstitialAd = null;
    }
}
