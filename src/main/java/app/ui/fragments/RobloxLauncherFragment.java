/*
 * Shows the title of the content selected in MainActivity and a button that opens that content in
 * an external app through a custom URI scheme. On a click it shows an interstitial ad to users who
 * are not premium and waits. It then checks that the target package is installed and decrypts the
 * content's stored download URL into a place identifier, using a key read from a string resource.
 * Finally it sends a VIEW intent. The fragment reads isPremium and selectedContent straight from
 * the hosting MainActivity, so it must be attached to that activity.
 */
package app.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import app.crypto.AesDecryptor;

public class RobloxLauncherFragment extends Fragment {

    private MainActivity activity;

    /**
     * Installation is judged only by whether getPackageInfo succeeds; the NameNotFoundException
     * thrown for an unknown package becomes false, and flags 0 is enough for a presence check.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rbx, container, false);
        Button button = view.findViewById(R.id.button);
        activity = (MainActivity) getActivity();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users get a delay of 0, so the runnable runs on the next message-loop
                // pass; everyone else waits 1500 ms.
                int delay = 0;

                if (!activity.isPremium) {
                    activity.showInterstitialAd();
                    delay = 1500;
                }

                //Without a subscription, show an interstitial ad and wait 1500 ms before continuing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            PackageManager packageManager = activity.getPackageManager();
                            boolean robloxInstalled = isPackageInstalled("com.roblox.client", packageManager);
                            if (robloxInstalled) {
                                try {
                                    // The key comes from a string resource and the ciphertext is
                                    // the content's download URL field; any failure here only
                                    // prints a stack trace, so the user gets no message.
                                    AesDecryptor decryptor = new AesDecryptor(getString(R.string.unity_ads));
                                    String placeID = decryptor.decryptToString(activity.selectedContent.getDownloadUrl());
                                    Intent openFile = new Intent(Intent.ACTION_VIEW);
                                    openFile.setType("file/*");
                                    // The decrypted value becomes the whole part after 'placeID='
                                    // in the custom-scheme URI that the target app receives.
                                    openFile.setData(Uri.parse("robloxmobile://placeID=" + placeID));
                                    // NEW_TASK lets the external app start in its own task rather
                                    // than on top of this activity's stack.
                                    openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(openFile);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                Toast.makeText(activity, "You don't have RBX installed.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e1) {
                            // Catches failures outside the inner block, such as in the package
                            // lookup or the toast, and only logs them.
                            Log.e("RBXFRAG","Fatal error executing RBX Fragment: " + e1.getMessage());
                        }
                    }
                }, delay);
            }
        });

        TextView titleText = view.findViewById(R.id.textViewTextureName);

        // Without selected content, the fragment relaunches MainActivity, finishes the current
        // instance and returns the inflated view without filling it.
        if (activity == null || activity.selectedContent == null) {
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            return view;
        }

        titleText.setText(activity.selectedContent.getTitle());

        return view;
    }

}
