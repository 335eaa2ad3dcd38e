/*
 * Checks how the app starts: the privacy screen first, the privacy choice applied to ads, and the
 * subscription screen after Accept. It then checks that the list is wrapped by the native ads
 * adapter and that each catalogue item opens the screen its format calls for. Finally it checks
 * that screens which need a selected item restart the app when they are recreated without one.
 */
package info.matalascanas.ninja.addon.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.efaso.admob_advanced_native_recyvlerview.AdmobNativeAdAdapter;
import com.google.android.gms.ads.InterstitialAd;

import app.ui.fragments.ContentListFragment;
import app.ui.fragments.PrivacyFragment;
import app.ui.fragments.RobloxLauncherFragment;
import app.ui.fragments.SubscriptionFragment;
import app.ui.fragments.TutorialFragment;
import app.ui.fragments.VideoCallFragment;
import app.util.AppUtils;
import info.matalascanas.ninja.addon.companion.datamodel.MyContent;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartAndListTest extends AppTestBase {

    private String lastInterstitialRequest() {
        // Reads the first message logged under the interstitial's tag; it ends with the
        // personalized flag that the request was made with.
        return ShadowLog.getLogsForTag(InterstitialAd.TAG).get(0).msg;
    }

    @Test
    public void acceptStoresPersonalizedAdsAndOpensTheSubscriptionScreen() {
        assertTrue(shown() instanceof PrivacyFragment);
        assertEquals(View.VISIBLE, view(R.id.layoutPrivacy).getVisibility());

        click(R.id.buttonAccept);

        // Accept both stores the choice through AppUtils and asks for an interstitial that uses
        // it.
        assertTrue(AppUtils.isAdsPersonalized(activity));
        assertTrue(lastInterstitialRequest().endsWith("personalized=true"));
        assertTrue(shown() instanceof SubscriptionFragment);
    }

    @Test
    public void noAcceptAsksForAnInterstitialThatIsNotPersonalized() {
        // Declining still asks for an interstitial, but one that is not personalized; which screen
        // follows isn't checked.
        click(R.id.buttonNoAccept);

        assertTrue(lastInterstitialRequest().endsWith("personalized=false"));
    }

    @Test
    public void theListShowsThroughTheAdsAdapterAndEachTapOpensItsScreen() {
        openList();
        assertTrue(shown() instanceof ContentListFragment);
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewMyContent);
        assertTrue(list.getAdapter() instanceof AdmobNativeAdAdapter);
        // The count equals the catalogue size, so the ads adapter adds no rows here and list
        // positions match catalogue indexes, which tapItem relies on.
        assertEquals(activity.appConfig.getContents().size(), list.getAdapter().getItemCount());

        // Each title paired with the screen it must open: the four file formats go to the
        // instructions, the place goes to the launcher and the caller goes to the call screen.
        Object[][] routes = {
                {"Sample Add-on", TutorialFragment.class}, {"Sample Texture Pack", TutorialFragment.class},
                {"Sample World", TutorialFragment.class}, {"Sample Skin", TutorialFragment.class},
                {"Sample Place", RobloxLauncherFragment.class}, {"Sample Caller", VideoCallFragment.class}};
        for (Object[] route : routes) {
            // A fresh list each round, kept off the back stack, so every tap starts from the same
            // state.
            activity.replaceFragment(new ContentListFragment(), false);
            idle();
            MyContent tapped = tapItem((String) route[0]);

            // assertSame: the tap stores the catalogue's own object in the activity.
            assertSame(tapped, activity.selectedContent);
            assertEquals(route[1], shown().getClass());
        }
    }

    @Test
    public void aScreenRecreatedWithoutItsItemRestartsTheApp() {
        // These three screens are checked after recreation, when the new activity's
        // selectedContent is null.
        for (String title : new String[]{"Sample Skin", "Sample Place", "Sample Caller"}) {
            // A fresh app for each title, so the finished activity of one round doesn't affect the
            // next.
            startApp();
            openList();
            tapItem(title);

            // recreate() builds a new MainActivity from saved state, so app.get() below returns
            // the new instance.
            app.recreate();
            idle();

            assertTrue(title, app.get().isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
