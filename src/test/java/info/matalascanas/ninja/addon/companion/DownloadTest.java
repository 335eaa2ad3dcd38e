/*
 * Drives the download screen end to end, from the list through an item's instructions to its
 * download button, with storage permission granted and AsyncTask work run on the calling thread.
 * Robolectric's DownloadManager shadow records each request. The tests finish a request themselves
 * by setting its status and sending completion broadcasts, then check the toast, the button text
 * and the intent that Import starts. Other tests cover storage and request failures, a premium
 * item for a non-premium user, and a missing network.
 */
package info.matalascanas.ninja.addon.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.fragments.SubscriptionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

    private void openDownloadScreen(String title) {
        openList();
        tapItem(title);
        // On the instructions screen R.id.button is Continue, which opens the download screen.
        click(R.id.button);
    }

    private void startDownload(String title) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs AsyncTask work inline, so work started by the download button finishes inside the
        // click instead of waiting on an executor that the test never runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openDownloadScreen(title);
        click(R.id.buttonDownload);
    }

    /**
     * Lets the last download end with this status. Another download's completion broadcast comes
     * first, then this one's.
     */
    private ShadowDownloadManager complete(int status) {
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // The shadow numbers requests from 0, so the newest is count - 1; after one request that
        // is id 0.
        long id = downloads.getRequestCount() - 1;
        shadowOf(downloads.getRequest(id)).setStatus(status);
        // For id 0 this sends 1, then 0. Only the second one names this request, so a screen that
        // acted on any completion would report its result before the right id arrived.
        for (long completed : new long[] {id + 1, id}) {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, completed));
        }
        // Broadcast receivers run on the main looper, so the result shows only after idle.
        idle();
        return downloads;
    }

    /** Downloads the item, as a user who granted storage, up to the system's completion broadcast. */
    private ShadowDownloadManager downloadAndComplete(String title) {
        startDownload(title);
        return complete(DownloadManager.STATUS_SUCCESSFUL);
    }

    @Test
    public void aFreeItemDownloadsItsDecryptedUrlAndImportsThroughTheFileProvider() {
        ShadowDownloadManager downloads = downloadAndComplete("Sample Add-on");
        assertEquals("Sample Add-on", ((TextView) view(R.id.textViewTitleDetail)).getText().toString());

        assertEquals(1, downloads.getRequestCount());
        // The request goes to the item's decrypted download URL, not to the stored encrypted one.
        assertEquals("http://localhost:8000/sample.mcaddon", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("Content downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.buttonMoreMods).getVisibility());
        Button importButton = (Button) view(R.id.buttonDownload);
        // After a successful download the same button reads Import.
        assertEquals("Import", importButton.getText().toString());

        // Import starts ACTION_VIEW on a content URI under the app's provider authority, with the
        // file under its downloads path rather than a raw file path.
        importButton.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://info.matalascanas.ninja.addon.companion.provider/downloads/sample.mcaddon",
                open.getDataString());
    }

    @Test
    public void aDownloadThatCannotStartOrFailsIsReportedAndOffersNoImport() {
        // With storage not mounted, the download can't start: the error toast shows, the latest
        // dialog is closed and the button still reads Download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        startDownload("Sample Add-on");

        // Only the start of the toast is checked here, whereas the failed-request case below
        // expects the bare error text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.download_error)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.download), ((Button) view(R.id.buttonDownload)).getText().toString());

        // Once storage is mounted, a click on the same screen starts a request, and the dialog
        // stays open until it completes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.buttonDownload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed request shows the error text, closes the dialog and leaves the button at
        // Download, so no Import is offered.
        complete(DownloadManager.STATUS_FAILED);

        assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.download), ((Button) view(R.id.buttonDownload)).getText().toString());
    }

    @Test
    public void importingASkinTellsWhereTheSkinIs() {
        downloadAndComplete("Sample Skin");

        // After a skin download the button reads Import, and clicking it toasts where the skin is.
        view(R.id.buttonDownload).performClick();

        assertEquals(activity.getString(R.string.skin_folder_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPremiumItemSendsANonPremiumUserToTheSubscriptionScreen() {
        openDownloadScreen("Sample Texture Pack");
        click(R.id.buttonDownload);

        // For a premium item and a user who isn't premium, the download button opens a dialog, and
        // its positive button leads to the subscription screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof SubscriptionFragment);
    }

    @Test
    public void withNoNetworkTheNoInternetDialogShowsAndTryAgainChecksAgain() {
        openDownloadScreen("Sample Add-on");
        // A null active network makes the screen see no connection when Download is clicked.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.buttonDownload);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Try again checks once more, and because the network is still missing a second dialog
        // shows, for two in all.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
