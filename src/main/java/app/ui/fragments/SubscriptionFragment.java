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

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyAppConfiguration;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends Fragment implements j2.i_2 {

    private a_2 billingClient;
    private MyAppConfiguration config;
    private MainActivity activity;
    private Button freeTrialButton;
    private TextView priceText;

    private  boolean isSubscribed(){
        SharedPreferences prefs = getPrefs();
        boolean remove_ads = prefs.getBoolean("subscribe", false);
        return remove_ads;
    }

    private  void connectBilling(){
        try {
            billingClient = a_2.d(activity).b().c(this).a();
            billingClient.h(new j2.c_2(){
                @Override
                public void onBillingServiceDisconnected() {

                }
                @Override
                public void a(com.android.billingclient.api.d_2 billingResult) {
                    if (billingResult.b() == 0) {
                        billingClient.f( j2.j_2.a()
                                .b("subs")
                                .a(), new j2.h_2(){
                            @Override
                            public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                                if (list != null && list.size() > 0){
                                    activity.E = true;
                                    goToNextScreen();
                                }else{
                                    setSubscribed(false);
                                    activity.E = false;
                                }
                            }
                        });

                        showPriceInfo(config.h());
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
                activity.E = true;
            } else{
                activity.E = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void queryAndPurchase() {

        List<String> skuList = new ArrayList<>();
        skuList.add(config.h());
        g_2.a_2 params = g_2.c();
        params.b(skuList).c("subs");

        com.android.billingclient.api.d_2 billingResult = billingClient.a("subscriptions");
        if (billingResult.b() == 0) {
            billingClient.g(params.a(), new j2.k_2() {
                @Override
                public void a(com.android.billingclient.api.d_2 billingResult, List<SkuDetails> list) {
                    if (billingResult.b() == 0) {

                        if (list != null && list.size() > 0) {
                            for (SkuDetails skuDetails : list) {
                                if (skuDetails.a().equals(config.h())) {
                                    c_2 purchaseParams =
                                            c_2.a()
                                                    .b(list.get(0))
                                                    .a();
                                    billingClient.c(activity, purchaseParams);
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
        edit.putBoolean("subscribe", value).commit();
    }

    j2.b_2  noOpListener = new j2.b_2() {};

    private void showPriceInfo(String product){
        f_2 queryProductDetailsParams =
                f_2.a() .b(
                                com.google.common.collect.h_2.p(
                                        f_2.b_2.a()
                                                .b(product)
                                                .c("subs")
                                                .a()
                                )
                        ).a();
       billingClient.e(queryProductDetailsParams, new j2.f_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, List<e_2> list) {
                try {

                    e_2.b_2 pricingPhase = list.get(0).c().get(0).b().a().get(0);
                    StringBuffer sb = new StringBuffer();
                    for (e_2 productDetails : list) {
                        for (e_2.d_2 pricing : productDetails.c()) {
                            for (e_2.b_2 pricingPhase0 : pricing.b().a()){
                                sb.append(productDetails.a() + " - " + pricing.a() + " -- " +  pricingPhase0.a() + " ** " + pricingPhase0.b());
                                sb.append("%%%");
                            }
                        }
                    }
                    Log.d("SUBSCRIPTION", sb.toString());
                    String textToShow;
                    try{
                        if( list.get(0).c().size()>1){
                            e_2.d_2 pricingPhases = list.get(0).c().get(0);
                            e_2.d_2 pricingFreeTrial = list.get(0).c().get(1);

                            textToShow = pricingFreeTrial.b().a().get(0).b()+"/"+ AppUtils.toShortDurationLabel(pricingFreeTrial.b().a().get(0).a())+" after "+AppUtils.toDurationLabel(pricingPhases.b().a().get(0).a()) + " FREE trial";

                        }else{
                            textToShow = pricingPhase.b()+"/"+AppUtils.toShortDurationLabel(pricingPhase.a());
                        }

                    }catch (Exception e){
                        Log.e("SUBSCRIPTION", "Error creating text for info subscription: " + e.getMessage());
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

    private void goToNextScreen(){
        activity.S(new ContentListFragment(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private SharedPreferences.Editor getPrefsEditor() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        return edit;
    }

    private SharedPreferences getPrefs() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        return sharedPref;
    }

    public void startFreeTrial() {
        if(billingClient.b()){
            queryAndPurchase();
        } else{
            billingClient = a_2.d(activity)
                    .b().c(this)
                    .a();

            billingClient.h(new j2.c_2() {
                @Override
                public void a(com.android.billingclient.api.d_2 billingResult) {
                    if (billingResult.b() == 0) {
                        queryAndPurchase();
                    }else{
                        Log.e("INAPP", "Error " + billingResult.a());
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
    public void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> list) {
        if (billingResult.b() == 0
                && list != null) {
            activity.E = true;
            goToNextScreen();
        } else if (billingResult.b() == 7) {
            activity.E = true;
            goToNextScreen();
        } else if (billingResult.b() == 1) {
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
        config = activity.D;

        ImageView closeButton = (ImageView) view.findViewById(R.id.imageViewClose);
        freeTrialButton = (Button) view.findViewById(R.id.buttonStartFreeTrial);
        freeTrialButton.setText(config.i());

        priceText = (TextView) view.findViewById(R.id.textViewPrice);

        if(config.j()) connectBilling(); else{
            activity.R();
            goToNextScreen();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextScreen();
            }
        });
        freeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFreeTrial();
            }
        });

        return view;
    }
}
