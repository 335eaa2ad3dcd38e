/*
 * Asks the user to accept or deny personalized ads, stores the choice, and then moves on to the
 * subscription or content screen. onCreateView inflates the layout and calls showPrivacyLayout,
 * which wires both buttons to this fragment and reveals the panel after 1500 ms. onClick saves the
 * choice through AppUtils, shows an interstitial to non-premium users, and navigates after a
 * delay.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import app.util.AppUtils;

public class PrivacyFragment extends Fragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private View vRoot;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * The buttons get their listener inside the delayed task, together with the panel becoming
     * visible, so no choice is handled before 1500 ms pass; the fade-in animation is attached
     * right away.
     */
    private void showPrivacyLayout() {
        RelativeLayout rlPrivacy = vRoot.findViewById(R.id.layoutPrivacy);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {

                Button buttonAccept = vRoot.findViewById(R.id.buttonAccept);
                Button buttonDeny = vRoot.findViewById(R.id.buttonNoAccept);

                buttonAccept.setOnClickListener(PrivacyFragment.this);
                buttonDeny.setOnClickListener(PrivacyFragment.this);

                rlPrivacy.setVisibility(View.VISIBLE);
            }
        }, 1500L);
        Animation fadeIn = AnimationUtils.loadAnimation(mainActivity, R.anim.fade_in);
        rlPrivacy.setAnimation(fadeIn);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_privacy, container, false);
        mainActivity = (MainActivity) getActivity();

        showPrivacyLayout();

        return vRoot;
    }

    @Override
    public void onClick(View v) {
        int delay = 0;

        try {
            int id = v.getId();
            // Accept maps to true and deny to false; any other view id also falls back to true.
            if (id == R.id.buttonAccept) {
                AppUtils.setAdsPersonalized(mainActivity, true);
            } else if (id == R.id.buttonNoAccept) {
                AppUtils.setAdsPersonalized(mainActivity, false);
            } else {
                AppUtils.setAdsPersonalized(mainActivity, true);
            }
        } catch (Exception e) {
            // A failure to save the choice is only logged, and navigation still goes ahead.
            Log.e("PRIVACY", "error setting the ads personalization... " + e.getMessage());
        }


        // Non-premium users see an interstitial first and navigation waits 1500 ms; premium users
        // move on with a delay of 0.
        if (!mainActivity.isPremium) {
            mainActivity.showInterstitialAd();
            delay = 1500;
        }

        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // With subscriptions enabled, non-premium users go to SubscriptionFragment and
                // premium users to the list; with subscriptions disabled everyone goes to the
                // list.
                if (mainActivity.appConfig.isSubscriptionEnabled()) {
                    if (!mainActivity.isPremium) {
                        mainActivity.replaceFragment(new SubscriptionFragment(), false);
                    } else {
                        mainActivity.replaceFragment(new ContentListFragment(), true);
                    }
                } else {
                    mainActivity.replaceFragment(new ContentListFragment(), true);
                }
            }
        }, delay);

    }
}
