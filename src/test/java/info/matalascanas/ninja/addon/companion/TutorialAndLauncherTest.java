/*
 * Checks the instructions screen and the place launcher screen. It covers which heading, picture
 * and second paragraph each format shows, where Continue leads, and that Play opens a place only
 * when the game's package is installed.
 */
package info.matalascanas.ninja.addon.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.fragments.DownloadFragment;
import app.ui.fragments.TutorialFragment;
import app.ui.fragments.VideoCallFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TutorialAndLauncherTest extends AppTestBase {

    /**
     * Compares the heading text, the resource id the picture was created from, and whether the
     * second description is shown.
     */
    private void assertInstructions(int title, int image, int secondDescriptionVisibility) {
        assertEquals(activity.getString(title), ((TextView) view(R.id.textViewHowInstall)).getText().toString());
        assertEquals(image, shadowOf(((ImageView) view(R.id.imageViewTexture)).getDrawable()).getCreatedFromResId());
        assertEquals(secondDescriptionVisibility, view(R.id.textViewDescription2).getVisibility());
    }

    @Test
    public void aSkinGetsTheSkinInstructionsAndOtherFormatsTheModInstructions() {
        openList();
        tapItem("Sample Skin");
        assertEquals("Sample Skin", ((TextView) view(R.id.textViewTextureName)).getText().toString());
        // A skin gets its own heading and picture and hides the second description; a world gets
        // the mod ones and shows it.
        assertInstructions(R.string.install_skin_title, R.drawable.new_skin, View.GONE);

        // Back returns to the list, so the next item can be tapped.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tapItem("Sample World");
        assertInstructions(R.string.install_mod_title, R.drawable.import_file, View.VISIBLE);
    }

    @Test
    public void continueOpensTheDownloadScreenOrForAVideoCallTheCallScreen() {
        openList();
        tapItem("Sample World");
        click(R.id.button);
        assertTrue(shown() instanceof DownloadFragment);

        // The item is set directly and a new instructions screen is pushed, as a tap would do,
        // without going back through the list.
        activity.selectedContent = item("Sample Caller");
        activity.replaceFragment(new TutorialFragment(), true);
        idle();
        click(R.id.button);
        assertTrue(shown() instanceof VideoCallFragment);
    }

    @Test
    public void playOpensThePlaceOnlyWhenTheGameAppIsInstalled() {
        openList();
        tapItem("Sample Place");
        assertEquals("Sample Place", ((TextView) view(R.id.textViewTextureName)).getText().toString());

        click(R.id.button);
        // Without the package installed, the button only shows a toast.
        assertEquals("You don't have RBX installed.", ShadowToast.getTextOfLatestToast());

        // Once the package manager knows the game's package, the same button starts ACTION_VIEW on
        // a place URI built from the id that the item's download URL holds.
        shadowOf(activity.getPackageManager()).addPackage("com.roblox.client");
        click(R.id.button);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("robloxmobile://placeID=1818", launch.getDataString());
    }
}
