/*
 * Drives the video call screen in real time. The dialing sound is given a 4 s length, the call
 * buttons are tapped, and the test sleeps while it waits for a background thread to start the
 * video. It then checks that hanging up hides the video, resets the caller label and restores
 * normal audio, and that a start left pending from the cancelled call never shows. A second test
 * checks that a premium caller sends a non-premium user to the subscription screen.
 */
package info.matalascanas.ninja.addon.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.ui.fragments.SubscriptionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoCallTest extends AppTestBase {

    @Test
    public void aFreeCallPlaysTheCallersVideoAndHangUpRestoresTheScreen() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's media player needs media info for each data source it plays; the raw
        // dialing sound gets 4000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName()
                + "/" + R.raw.dialing), new ShadowMediaPlayer.MediaInfo(4000, 0));
        openList();
        tapItem("Sample Caller");
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Opening the call screen switches audio to call mode, and onCallEnded switches it back.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        // A call ended while it rings is called again; only the second one starts the video.
        click(R.id.imageViewCallIcon);
        click(R.id.imageViewNoCallIcon);
        click(R.id.imageViewCallIcon);
        // Wall-clock time is recorded because the background delay runs on a real thread, which
        // Robolectric's clock doesn't drive.
        long called = System.currentTimeMillis();
        TextView calling = (TextView) view(R.id.textViewCalling);
        assertEquals(View.VISIBLE, calling.getVisibility());

        // The video starts 6 to 11 s after the call, from a background thread.
        VideoView video = (VideoView) view(R.id.videoView);
        // Up to 130 rounds of 100 ms, 13 s in all, which covers the 11 s maximum; each round runs
        // the main looper so that work posted from the background thread reaches the views.
        for (int i = 0; i < 130 && video.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The video plays the caller item's decrypted download URL.
        assertEquals("http://localhost:8000/call.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Sample Caller", calling.getText().toString());

        click(R.id.imageViewNoCallIcon);
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, calling.getVisibility());
        // Hanging up puts the label back from the caller's name to the calling text.
        assertEquals(activity.getString(R.string.calling), calling.getText().toString());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Waits until 11.5 s after the call, past the latest possible start, so any start still
        // pending from the cancelled call would have happened by now; the video staying hidden
        // shows that the start was dropped.
        while (System.currentTimeMillis() - called < 11500) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, video.getVisibility());
    }

    @Test
    public void aPremiumCallSendsANonPremiumUserToTheSubscriptionScreen() {
        openList();
        // Premium Caller is a premium item, and a freshly started app's user is not premium.
        tapItem("Premium Caller");

        click(R.id.imageViewCallIcon);

        assertTrue(shown() instanceof SubscriptionFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This is a premium content."));
    }
}
