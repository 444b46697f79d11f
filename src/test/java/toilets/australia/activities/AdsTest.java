/*
 * Robolectric tests of the ad and purchase flow in MainActivity. They cover banner visibility
 * across pause and resume, how often the interstitial shows, and how a purchase placed with
 * BillingClient.holdPurchase removes the ads and the remove-ads menu item. Each test starts from
 * reset state on a device with GPS, network and location permission. Results are read from the
 * banner's visibility, the number of views added over the content, the stored preference and the
 * private menu item.
 */
package toilets.australia.activities;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import toilets.australia.R;
import toilets.australia.TestApp;
import toilets.australia.utils.AdsManager;
import toilets.australia.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.device(true, true, true);
    }

    private int banner() {
        return activity.findViewById(R.id.admob_banner).getVisibility();
    }

    private boolean removeAdsShown() throws Exception {
        // miRemoveAds is private, so it is read by reflection, and renaming it breaks this helper
        // only at run time.
        Field field = MainActivity.class.getDeclaredField("miRemoveAds");
        field.setAccessible(true);
        return ((MenuItem) field.get(activity)).isVisible();
    }

    /** Views over the activity's layout: the interstitial's placeholder is one. */
    private int overlays() {
        // The content frame otherwise holds just the activity's layout, so subtracting one leaves
        // 0 when nothing has been added over it.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() - 1;
    }

    private void click(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Idling the main looper lets work posted by the menu handler finish before the assertions
        // run.
        TestApp.idle();
    }

    private static boolean adsRemoved() {
        return new UserPreferences(RuntimeEnvironment.getApplication()).areAdsRemoved();
    }

    @Test
    public void theBannerShowsOnceLoadedAndHearsPauseAndResume() {
        activity = TestApp.startAtCivic();
        assertEquals(View.VISIBLE, banner());

        // The banner is hidden first, so the later VISIBLE can only come from this new
        // AdsManager's resume.
        activity.findViewById(R.id.admob_banner).setVisibility(View.GONE);
        AdsManager adsManager = new AdsManager(activity, new UserPreferences(activity));
        adsManager.initAndLoadBanner();
        adsManager.pause();
        TestApp.idle();
        assertEquals(View.GONE, banner()); // loaded, but paused

        adsManager.resume();
        assertEquals(View.VISIBLE, banner());
    }

    @Test
    public void theInterstitialShowsOncePerLoadAndNeverWhilePaused() {
        activity = TestApp.startAtCivic();
        AdsManager adsManager = new AdsManager(activity, new UserPreferences(activity));
        adsManager.initAndLoadInterstitial();
        TestApp.idle();

        // While paused, showInterstitial adds nothing. After resume, two calls add a single
        // overlay, because one load serves one show.
        adsManager.pause();
        adsManager.showInterstitial();
        assertEquals(0, overlays());

        adsManager.resume();
        adsManager.showInterstitial();
        adsManager.showInterstitial();
        assertEquals(1, overlays());
    }

    @Test
    public void removeAdsLaunchesThePurchaseWhichGoesUnpaid() throws Exception {
        activity = TestApp.startAtCivic();
        click(R.id.remove_ads);

        assertFalse(adsRemoved());
        assertTrue(removeAdsShown());
        assertEquals(View.VISIBLE, banner());
    }

    @Test
    public void aPurchaseIsAcknowledgedAndTakesTheAdsAwayForGood() throws Exception {
        activity = TestApp.startAtCivic();
        // The last argument false marks the purchase as not yet acknowledged, so the
        // acknowledgement asserted below must come from the app.
        Purchase purchase = new Purchase("token", Purchase.PurchaseState.PURCHASED, false);
        BillingClient.holdPurchase(activity, purchase);
        TestApp.idle();

        assertTrue(purchase.isAcknowledged());
        assertTrue(adsRemoved());
        assertFalse(removeAdsShown());
        assertEquals(View.GONE, banner());
        // Searching twice would show any interstitial that the search path triggers, so zero
        // overlays means none was shown.
        click(R.id.action_search);
        click(R.id.action_search);
        assertEquals(0, overlays());

        // A second start reads the removal back from stored preferences, not only from the earlier
        // activity's state.
        activity = TestApp.startAtCivic();
        assertEquals(View.GONE, banner());
        assertFalse(removeAdsShown());
        click(R.id.action_search);
        click(R.id.action_search);
        assertEquals(0, overlays());
    }

    @Test
    public void anAcknowledgedPurchaseIsRestoredOnResume() throws Exception {
        BillingClient.holdPurchase(RuntimeEnvironment.getApplication(), new Purchase("token", Purchase.PurchaseState.PURCHASED, true));
        ActivityController<MainActivity> controller = TestApp.start();
        activity = controller.get();
        assertFalse(adsRemoved()); // the store isn't connected yet at the first resume

        // The pause and resume pair makes the app query purchases again, this time with the store
        // connected.
        controller.pause().resume();
        TestApp.idle();

        assertTrue(adsRemoved());
        assertFalse(removeAdsShown());
        assertEquals(View.GONE, banner());
    }

    @Test
    public void aPendingPurchaseGrantsNothingUntilTheStoreSaysItIsOwned() throws Exception {
        // A pending purchase must stay unacknowledged and must not remove ads. The removal comes
        // only from the reply to the purchase launch below.
        Purchase purchase = new Purchase("token", Purchase.PurchaseState.PENDING, false);
        BillingClient.holdPurchase(RuntimeEnvironment.getApplication(), purchase);
        ActivityController<MainActivity> controller = TestApp.start();
        activity = controller.get();
        controller.pause().resume();
        TestApp.idle();
        assertFalse(adsRemoved());
        assertFalse(purchase.isAcknowledged());

        click(R.id.remove_ads); // ITEM_ALREADY_OWNED

        assertTrue(adsRemoved());
        assertFalse(removeAdsShown());
    }
}
