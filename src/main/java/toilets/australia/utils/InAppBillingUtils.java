package toilets.australia.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toilets.australia.activities.MainActivity;

public class InAppBillingUtils {

    private static final String TAG = "InAppBillingUtils";
    // Product IDs
    private static final String SKU_REMOVE_ADS = "remove_ads";
    private BillingClient billingClient;
    private Map<String, SkuDetails> skuDetailsMap;
    private Context context;
    private UserPreferences preferences;
    private PurchaseListener purchaseListener;
    /*
     * Callbacks for purchase updates and errors.
     * We need to process updates in different cases:
     * 1. App has launched billing flow and finished a purchase
     * 2. App calls queryPurchases to fetch purchase status
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated");
            handlePurchases(billingResult, purchases);
        }
    };

    public InAppBillingUtils(Context context, UserPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        // The context must be a MainActivity, which also serves as the purchase listener. Any
        // other context throws ClassCastException here.
        this.purchaseListener = (MainActivity) context;
    }

    /**
     * Must run before connect, restorePurchase or launchPurchaseFlow, which use billingClient
     * without a null check.
     */
    public void initialize() {
        // Setup billing client
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /*
     * Connects to Google Play and queries the product details once the setup has finished.
     */
    public void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: billingResult: " + billingResult.toString());
                int responseCode = billingResult.getResponseCode();
                // On any other setup result no SKU details are loaded and the purchase flow stays
                // inert until a later connection succeeds.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Now billing client is ready. Get details of product using product key.
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Reconnect whenever the connection to Google Play is lost.
                connect();
            }
        });
    }

    /*
     * Function to get in-app sku details and store them by SKU.
     */
    private void querySkuDetails() {
        // Form a list of in-app SKUs for which we want to query details
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_REMOVE_ADS);

        // Get details of SKU added above
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Query SKU details
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Each successful query replaces the map, so a reconnect refreshes it. SKUs
                    // missing from the response are absent from the map.
                    skuDetailsMap = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    /*
     * Launches the billing flow for the remove ads product,
     * using the sku details obtained in querySkuDetails().
     */
    public void launchPurchaseFlow() {
        // The map stays null until querySkuDetails succeeds, so a call before setup finishes, or
        // after setup failed, does nothing.
        if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
            final BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsMap.get(SKU_REMOVE_ADS))
                    .build();
            // The context must be an Activity to host the purchase screen. The outcome arrives
            // later in purchasesUpdatedListener, not here.
            billingClient.launchBillingFlow((Activity) context, params);
        }
    }

    /*
     * restorePurchase:
     * Query Google Play Billing for existing purchases.
     */
    public void restorePurchase() {
        // Restored purchases go through the same handlePurchases path as new ones, so they set the
        // flag and notify the listener.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Log.d(TAG, "restorePurchase: onQueryPurchasesResponse");
                handlePurchases(billingResult, list);
            }
        });
    }

    /**
     * Shared by live purchase updates and restorePurchase, so the same purchase can arrive more
     * than once. On OK only PURCHASED entries grant the product, and PENDING ones wait for a later
     * update. ITEM_ALREADY_OWNED grants without reading the list, and other codes are only logged
     * or ignored.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                //check for purchase state.
                String token = purchase.getPurchaseToken();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The ads flag is set only after Google Play returns OK for the
                    // acknowledgement. A failed acknowledgement leaves the flag unchanged, so a
                    // later restorePurchase finds the purchase unacknowledged and tries again.
                    if (!purchase.isAcknowledged()) { // if purchase is not acknowledged
                        //acknowledgePurchase is an asynchronous call, and will report its result through a listener.
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.d(TAG, "onAcknowledgePurchaseResponse: billingResult: " + billingResult.toString());
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    notifyPurchasedRemoveAds();
                                }
                            }
                        });
                    } else if (purchase.isAcknowledged() && !preferences.areAdsRemoved()) {
                        // Already acknowledged purchases notify only while the stored flag is off,
                        // so restoring on every launch does not call the listener again.
                        notifyPurchasedRemoveAds();
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //user cancelled
            Log.i(TAG, "user cancelled the purchase");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //item already owned.
            notifyPurchasedRemoveAds();
        }
    }

    /*
     * Consumes the purchase with the given token.
     * If the response code is OK, the remove ads flag is cleared.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Consuming makes the product buyable again, and the local flag is cleared
                    // only when the consume succeeds.
                    preferences.setRemoveAds(false);
                }
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    /*
     * Notify and Callback to listener that PurchasedRemoveAds
     */
    private void notifyPurchasedRemoveAds() {
        // The flag is stored before the listener runs, so the listener already reads ads as
        // removed.
        preferences.setRemoveAds(true);
        purchaseListener.onPurchasedRemoveAds();
    }

    /*
     *destroy():
     * Ends the connection of the billing client.
     */
    public void destroy() {
        // billingClient is still null when initialize never ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public interface PurchaseListener {
        void onPurchasedRemoveAds();
    }
}
