/*
 * Runs the subscription offer screen with the Play Billing library. When the app configuration
 * disables subscriptions, it shows an interstitial ad and jumps straight to the content list.
 * Otherwise it connects billing, queries existing subscription purchases to set the activity's
 * isPremium flag (moving on at once if one exists), and fetches product details to build a price
 * line. The trial button buys through the older SKU-details API, reconnecting first if the client
 * is not ready, and every outcome reported to onPurchasesUpdated ends by going to the content
 * list. A "subscribe" flag in the "MyPref" preferences caches the subscription state.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyAppConfiguration;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Created in connectBilling and rebuilt in startFreeTrial when it is not ready; this fragment
     * is always its PurchasesUpdatedListener.
     */
    private BillingClient billingClient;
    private MyAppConfiguration config;
    private MainActivity activity;
    private Button freeTrialButton;
    private TextView priceText;

    /**
     * Returns the cached flag, which is false when it was never written.
     */
    private  boolean isSubscribed(){
        SharedPreferences prefs = getPrefs();
        boolean remove_ads = prefs.getBoolean("subscribe", false);
        return remove_ads;
    }

    /**
     * Starts an asynchronous connection, then immediately sets isPremium from the cached
     * preference; once setup succeeds, the purchase query callback overwrites that value with the
     * store's answer.
     */
    private  void connectBilling(){
        try {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener(){
                @Override
                public void onBillingServiceDisconnected() {

                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Code 0 is BillingResponseCode.OK; any other setup result leaves isPremium at
                    // the cached value and shows no price text.
                    if (billingResult.getResponseCode() == 0) {
                        billingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build(), new PurchasesResponseListener(){
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                // Any returned subscription purchase counts as premium, whatever
                                // its state; an empty or null list also clears the cached
                                // preference.
                                if (list != null && list.size() > 0){
                                    activity.isPremium = true;
                                    goToNextScreen();
                                }else{
                                    setSubscribed(false);
                                    activity.isPremium = false;
                                }
                            }
                        });

                        // Issued right after the purchases query without waiting for it; both are
                        // asynchronous, so their callbacks may arrive in either order.
                        showPriceInfo(config.getSubscriptionProductId());
                    }
                }
            });
            freeTrialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFreeTrial();
                }
            });
            if (isSubscribed()) {
                activity.isPremium = true;
            } else{
                activity.isPremium = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks subscription support, queries SKU details for the configured product ID and launches
     * the purchase flow. If subscriptions are unsupported or the query returns no details, the
     * user goes straight to the content list; a non-OK query result does nothing at all.
     */
    private void queryAndPurchase() {

        List<String> skuList = new ArrayList<>();
        skuList.add(config.getSubscriptionProductId());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");

        BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
        if (billingResult.getResponseCode() == 0) {
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0) {

                        if (list != null && list.size() > 0) {
                            for (SkuDetails skuDetails : list) {
                                // A launch happens only for returned entries whose SKU equals the
                                // configured product ID.
                                if (skuDetails.getSku().equals(config.getSubscriptionProductId())) {
                                    BillingFlowParams purchaseParams =
                                            BillingFlowParams.newBuilder()
                                                    .setSkuDetails(list.get(0))
                                                    .build();
                                    billingClient.launchBillingFlow(activity, purchaseParams);
                                }
                            }

                        } else {
                          goToNextScreen();
                        }
                    }
                }
            });
        }else{
            goToNextScreen();
        }
    }

    private void setSubscribed(boolean value){
        SharedPreferences.Editor edit = getPrefsEditor();
        // commit writes synchronously, so the flag is stored before this method returns.
        edit.putBoolean("subscribe", value).commit();
    }

    AcknowledgePurchaseResponseListener  noOpListener = new AcknowledgePurchaseResponseListener() {};

    /**
     * Queries details for one subscription product and puts the resulting price text into
     * priceText. The first pricing phase of the first offer is read up front, so a null or empty
     * list, or a product with no offers, throws into the outer catch and leaves the text
     * unchanged.
     */
    private void showPriceInfo(String product){
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder() .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(product)
                                                .setProductType("subs")
                                                .build()
                                )
                        ).build();
       billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                try {

                    ProductDetails.PricingPhase pricingPhase = list.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                    StringBuffer sb = new StringBuffer();
                    // These loops only build a debug line listing every product ID, offer token,
                    // billing period and formatted price, with entries separated by "%%%".
                    for (ProductDetails productDetails : list) {
                        for (ProductDetails.SubscriptionOfferDetails pricing : productDetails.getSubscriptionOfferDetails()) {
                            for (ProductDetails.PricingPhase pricingPhase0 : pricing.getPricingPhases().getPricingPhaseList()){
                                sb.append(productDetails.getProductId() + " - " + pricing.getOfferToken() + " -- " +  pricingPhase0.getBillingPeriod() + " ** " + pricingPhase0.getFormattedPrice());
                                sb.append("%%%");
                            }
                        }
                    }
                    Log.d("SUBSCRIPTION", sb.toString());
                    String textToShow;
                    try{
                        // With two or more offers, the first phase of offer 0 supplies the trial
                        // length and the first phase of offer 1 supplies the price. For example,
                        // "P3D" for offer 0 and "$4.99" with "P1W" for offer 1 give "$4.99/<short
                        // label of P1W> after <label of P3D> FREE trial", with the labels coming
                        // from AppUtils.
                        if( list.get(0).getSubscriptionOfferDetails().size()>1){
                            ProductDetails.SubscriptionOfferDetails pricingPhases = list.get(0).getSubscriptionOfferDetails().get(0);
                            ProductDetails.SubscriptionOfferDetails pricingFreeTrial = list.get(0).getSubscriptionOfferDetails().get(1);

                            textToShow = pricingFreeTrial.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()+"/"+ AppUtils.toShortDurationLabel(pricingFreeTrial.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod())+" after "+AppUtils.toDurationLabel(pricingPhases.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()) + " FREE trial";

                        }else{
                            // With a single offer, the text is just its first phase's price and
                            // short period label.
                            textToShow = pricingPhase.getFormattedPrice()+"/"+AppUtils.toShortDurationLabel(pricingPhase.getBillingPeriod());
                        }

                    }catch (Exception e){
                        Log.e("SUBSCRIPTION", "Error creating text for info subscription: " + e.getMessage());
                        // Any failure while building the text falls back to a fixed prompt, so the
                        // view still gets new text.
                        textToShow = "Press the button to get more info about the subscription's conditions";
                    }
                    priceText.setText(textToShow);
                    priceText.postInvalidate();


                }catch (Exception e){
                    Log.e("SUBSCRIPTION", "Error getting subscription details: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Every way off this screen (purchase result, close button, disabled subscriptions, existing
     * purchase, missing SKU) ends here.
     */
    private void goToNextScreen(){
        activity.replaceFragment(new ContentListFragment(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both preference helpers open the same private "MyPref" file through getContext(), so they
     * require the fragment to be attached.
     */
    private SharedPreferences.Editor getPrefsEditor() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        return edit;
    }

    private SharedPreferences getPrefs() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        return sharedPref;
    }

    /**
     * Reuses a connected client; otherwise it builds a new one and starts the purchase only after
     * setup reports OK, logging any other result.
     */
    public void startFreeTrial() {
        if(billingClient.isReady()){
            queryAndPurchase();
        } else{
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases().setListener(this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        queryAndPurchase();
                    }else{
                        Log.e("INAPP", "Error " + billingResult.getDebugMessage());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("INAPP", "Service Desconected");
                }
            });
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // OK with a non-null list and 7 (ITEM_ALREADY_OWNED) both grant premium for this session;
        // 1 (USER_CANCELED) and every other code still move on, but without premium. Nothing here
        // writes the "subscribe" preference, so the cached flag is not set to true by a purchase.
        if (billingResult.getResponseCode() == 0
                && list != null) {
            activity.isPremium = true;
            goToNextScreen();
        } else if (billingResult.getResponseCode() == 7) {
            activity.isPremium = true;
            goToNextScreen();
        } else if (billingResult.getResponseCode() == 1) {
            Log.d("ERROR_BILLING", "Purchase canceled");
            goToNextScreen();
        } else {
            Log.d("ERROR_BILLING", "Purchase error");
            goToNextScreen();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_2, container, false);

        activity = (MainActivity) getActivity();
        // appConfig must already be set on the activity; it decides the button text and whether
        // billing is used at all.
        config = activity.appConfig;

        ImageView closeButton = view.findViewById(R.id.imageViewClose);
        freeTrialButton = view.findViewById(R.id.buttonStartFreeTrial);
        freeTrialButton.setText(config.getFreeTrialButtonText());

        priceText = view.findViewById(R.id.textViewPrice);

        // When subscriptions are disabled, navigation starts immediately, but the rest of the view
        // is still wired up and returned.
        if(config.isSubscriptionEnabled()) connectBilling(); else{
            activity.showInterstitialAd();
            goToNextScreen();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextScreen();
            }
        });
        // Replaces the identical listener set inside connectBilling; both call startFreeTrial.
        freeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFreeTrial();
            }
        });

        return view;
    }
}
