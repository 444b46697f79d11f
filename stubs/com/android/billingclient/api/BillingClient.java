// Stand-in for the Play Billing Library: no store can be reached here. It answers as the store
// would for a user who has bought nothing: the purchase flow ends unpaid (USER_CANCELED) and no
// purchase is held, unless a test's own call to holdPurchase adds one. Every answer arrives on the
// main thread; until the connection is set up, purchase queries answer SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    /** The purchases the store holds, for each installed app (its application context). */
    private static final Map<Context, List<Purchase>> HELD = new WeakHashMap<>();
    private static final List<BillingClient> CONNECTED = new ArrayList<>();

    private final Context application;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.application = context.getApplicationContext();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Only for tests: the store records a purchase for the app, and each connected client's
     * purchases listener hears of it, as after a payment.
     */
    public static void holdPurchase(Context context, final Purchase purchase) {
        Context application = context.getApplicationContext();
        held(application).add(purchase);
        for (final BillingClient client : new ArrayList<>(CONNECTED)) {
            if (client.application == application) {
                client.answer(new Runnable() {
                    @Override
                    public void run() {
                        List<Purchase> purchases = new ArrayList<>();
                        purchases.add(purchase);
                        client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                    }
                });
            }
        }
    }

    private static List<Purchase> held(Context application) {
        List<Purchase> purchases = HELD.get(application);
        if (purchases == null) {
            purchases = new ArrayList<>();
            HELD.put(application, purchases);
        }
        return purchases;
    }

    private Purchase heldPurchase(String purchaseToken) {
        for (Purchase purchase : held(application)) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void startConnection(final BillingClientStateListener listener) {
        CONNECTED.add(this);
        answer(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
        CONNECTED.remove(this);
    }

    /**
     * The library answers SERVICE_DISCONNECTED before setup and lists only products the store
     * knows. This stub answers OK at any time, with one SkuDetails for each requested sku.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> skuDetailsList = new ArrayList<>();
                for (String sku : params.skus) {
                    skuDetailsList.add(new SkuDetails(sku));
                }
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /**
     * The user can't pay here: the flow ends as if they had cancelled it, or, where the store
     * already holds a purchase (the app has one product), with ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode = held(application).isEmpty() ? BillingResponseCode.USER_CANCELED
                : BillingResponseCode.ITEM_ALREADY_OWNED;
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(responseCode), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = ready ? new ArrayList<>(held(application)) : new ArrayList<Purchase>();
        final int responseCode = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(responseCode), purchases);
            }
        });
    }

    /**
     * The library answers SERVICE_DISCONNECTED when not connected. Here the answer is always OK,
     * even before setup or when no held purchase has the token.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = heldPurchase(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // If no held purchase has the token, remove(null) changes nothing. The answer is still OK,
        // even when not connected, where the library would answer SERVICE_DISCONNECTED.
        held(application).remove(heldPurchase(params.purchaseToken));
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's build throws IllegalArgumentException when no listener was set or
         * enablePendingPurchases was not called; this stub builds regardless.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
