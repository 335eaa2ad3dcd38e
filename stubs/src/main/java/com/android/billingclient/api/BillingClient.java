/*
 * Stand-in for Play Billing's client, which no registry here serves. It plays an unpaid store: it
 * connects at once, supports every feature, answers queries from the purchases and products that
 * it holds (none, unless a test's own call adds them), and charges nothing: a billing flow reports
 * BILLING_UNAVAILABLE back. Like the real client, it answers on the main thread after the call
 * has returned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;

    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static final List<ProductDetails> heldProducts = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests: the store holds this purchase from now on. */
    public static void holdPurchase(Purchase purchase) {
        heldPurchases.add(purchase);
    }

    /** For tests: the store sells this product from now on. */
    public static void holdProduct(ProductDetails product) {
        heldProducts.add(product);
    }

    /** For tests: the store holds nothing again. */
    public static void clearStore() {
        heldPurchases.clear();
        heldProducts.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds and never later calls onBillingServiceDisconnected, unlike Play Billing,
     * whose connection to the store can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    /**
     * Reports OK for any feature name, while Play Billing answers FEATURE_NOT_SUPPORTED where the
     * device lacks it.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(OK, "");
    }

    /**
     * Ignores the product type, so every held purchase comes back for in-app and subscription
     * queries alike.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(heldPurchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetails = new ArrayList<>();
        for (ProductDetails product : heldProducts) {
            if (params.skus.contains(product.getProductId())) {
                skuDetails.add(new SkuDetails(product.getProductId()));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(OK, ""), skuDetails));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> products = new ArrayList<>();
        for (ProductDetails product : heldProducts) {
            for (QueryProductDetailsParams.Product asked : params.products) {
                if (asked.productId.equals(product.getProductId())) {
                    products.add(product);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(OK, ""), products));
    }

    /**
     * Shows no purchase screen, unlike Play Billing, and the listener gets BILLING_UNAVAILABLE
     * with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BILLING_UNAVAILABLE, "The stand-in store takes no payment"), null));
        return new BillingResult(OK, "");
    }
}
