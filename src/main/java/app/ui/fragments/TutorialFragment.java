/*
 * Shows install instructions for the content selected in MainActivity, then moves on to the next
 * step when the button is pressed. The text and image depend on the content format: SKIN gets skin
 * instructions with the second description hidden, and every other format gets mod instructions.
 * The button shows an interstitial ad to users who are not premium, then after a delay opens
 * VideoCallFragment for VIDEOCALL content or DownloadFragment otherwise.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyContentFormat;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

public class TutorialFragment extends Fragment {

    private MainActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        Button button = view.findViewById(R.id.button);


        activity = (MainActivity) getActivity();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delay is 0 for premium users and 1500 ms otherwise; the next fragment
                // replaces this one only after that wait.
                int delay = 0;

                if (!activity.isPremium) {
                    activity.showInterstitialAd();
                    delay = 1500;
                }

                //Without a subscription, show an interstitial ad and wait 1500 ms before continuing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // selectedContent is read when the runnable fires, not when the button is
                        // pressed, so a change made during the delay decides the target.
                        if (activity.selectedContent.getFormat().equals(MyContentFormat.VIDEOCALL)) {
                            activity.replaceFragment(new VideoCallFragment(),false);
                        } else {
                            activity.replaceFragment(new DownloadFragment(), true);
                        }
                    }
                }, delay);
            }
        });

        TextView titleText = view.findViewById(R.id.textViewTextureName);
        TextView howInstallText = view.findViewById(R.id.textViewHowInstall);
        TextView descriptionText = view.findViewById(R.id.textViewDescription);
        TextView description2Text = view.findViewById(R.id.textViewDescription2);


        ImageView installImage = view.findViewById(R.id.imageViewTexture);

        //In case we dont have the data in the activity, move to main activity.
        if (activity == null || activity.selectedContent == null) {
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            return view;
        }

        titleText.setText(activity.selectedContent.getTitle());

        // Only SKIN has its own case; in the default branch, description2Text keeps whatever
        // visibility and text the layout gives it.
        switch (activity.selectedContent.getFormat()) {
            case SKIN:
                howInstallText.setText(activity.getString(R.string.install_skin_title));
                description2Text.setVisibility(View.GONE);
                descriptionText.setText(activity.getString(R.string.install_skin_description));
                installImage.setImageResource(R.drawable.new_skin);

                break;
            default:
                howInstallText.setText(activity.getString(R.string.install_mod_title));
                descriptionText.setText(activity.getString(R.string.install_mod_description));
                installImage.setImageResource(R.drawable.import_file);

                break;
        }


        return view;
    }
}
