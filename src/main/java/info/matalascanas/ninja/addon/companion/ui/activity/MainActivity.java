/*
 * Hosts every screen in the one R.id.container. The loaded catalogue, the chosen item, the premium
 * flag and the URL decryptor are public fields that the fragments read and write. onCreate loads
 * the bundled catalogue and builds the decryptor before any fragment is added, so both exist
 * whenever a screen starts. Screens change through replaceFragment, and interstitial ads and the
 * end of a call also go through this activity.
 */
package info.matalascanas.ninja.addon.companion.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.InterstitialAd;
import com.google.common.io.CharStreams;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyAppConfiguration;
import info.matalascanas.ninja.addon.companion.datamodel.MyContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import app.crypto.AesDecryptor;
import app.ui.fragments.PrivacyFragment;
import app.util.AppUtils;

/**
 * Holds the catalogue, the selected item and the user's premium state for the fragments, and
 * swaps them in its one container. It starts on the privacy screen.
 */
public class MainActivity extends AppCompatActivity {
    public MyAppConfiguration appConfig;
    /**
     * Set when a list row is tapped; a recreated activity is a new instance, so this is null there
     * until a screen sets it again.
     */
    public MyContent selectedContent;
    public boolean isPremium;
    public AesDecryptor decryptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The catalogue is read again as UTF-8 on every create, including after recreation;
        // try-with-resources closes the reader on success and on failure.
        try (Reader reader = new InputStreamReader(getAssets().open("catalogue.json"), StandardCharsets.UTF_8)) {
            appConfig = new MyAppConfiguration(new JSONObject(CharStreams.toString(reader)));
        } catch (IOException | JSONException e) {
            // A missing or unparsable catalogue stops the app at start rather than showing an
            // empty list.
            throw new IllegalStateException("The catalogue asset can't be read", e);
        }
        // Built right after the catalogue so that the list adapter's first bind can decrypt image
        // URLs.
        decryptor = new AesDecryptor(getString(R.string.unity_ads));

        // Only on a fresh start: after recreation the fragment manager restores the screen that
        // was showing, and replacing it here would send the user back to the privacy screen.
        if (savedInstanceState == null) {
            replaceFragment(new PrivacyFragment(), false);
        }
    }

    /**
     * Swaps whatever the container holds for this fragment. With addToBackStack, Back returns to
     * the previous screen; without it, the old screen is gone. commit() only schedules the change,
     * so the new screen appears after the main looper runs.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void showInterstitialAd() {
        // Personalization is read from AppUtils on each call, so it follows the privacy choice
        // stored most recently.
        InterstitialAd.show(this, AppUtils.isAdsPersonalized(this));
    }

    /** The call screen routes audio as in a phone call; this puts it back. */
    public void onCallEnded() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }
}
