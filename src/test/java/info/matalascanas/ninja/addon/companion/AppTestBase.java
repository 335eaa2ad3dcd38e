/*
 * Base for the app's Robolectric tests. Before each test it resets the billing store, registers
 * Picasso's provider, starts MainActivity through its whole lifecycle and lets the first screen
 * appear. The helpers act as a user would: they click a view by id, then advance the main looper
 * so that the click's fragment changes and delayed work have run before any assertion. openList,
 * item and tapItem build on these to reach the list and open an item's screen.
 */
package info.matalascanas.ninja.addon.companion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.PicassoProvider;

import info.matalascanas.ninja.addon.companion.datamodel.MyContent;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Launcher does, on its privacy screen, and walks its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> app;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Cleared first so that products or purchases held by an earlier test don't carry over.
        BillingClient.clearStore();
        // Picasso.get(), which the list adapter calls, takes its context from this provider, so it
        // is registered under the authority that Launcher also uses.
        Robolectric.setupContentProvider(PicassoProvider.class, Launcher.PICASSO_AUTHORITY);
        // setup() runs create, start, post-create, resume and visible, so by now the privacy
        // screen's transaction is queued.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // startApp can be called again within a test to get a fresh app, and app and activity then
        // point at the new instance.
        idle();
    }

    /** Runs the main thread's work of the next 1.5 s, the delay that the screens wait. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        // performClick runs the listener at once, but any fragment change it commits waits for
        // idle().
        view(id).performClick();
        idle();
    }

    protected Fragment shown() {
        // The fragment now in the app's one container, or null before the first commit has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Privacy screen, Accept, then the subscription screen's close image. */
    protected void openList() {
        click(R.id.buttonAccept);
        click(R.id.imageViewClose);
    }

    /** The catalogue item with this title. */
    protected MyContent item(String title) {
        // Returns the first item with this title, so a later item with the same title can't be
        // reached this way.
        for (MyContent content : activity.appConfig.getContents()) {
            if (content.getTitle().equals(title)) {
                return content;
            }
        }
        throw new AssertionError("No item " + title);
    }

    /** Taps the row of the catalogue item with this title and returns the item. */
    protected MyContent tapItem(String title) {
        MyContent content = item(title);
        // MyContent doesn't override equals, so indexOf matches by identity and gives this exact
        // object's index.
        int position = activity.appConfig.getContents().indexOf(content);
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewMyContent);
        // Scrolling lays the row out, and one run of the looper, without the longer wait, creates
        // its view holder; without it the lookup returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup uses the list's own position, which equals the catalogue index only while the
        // ads adapter adds no rows, as StartAndListTest checks by count.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return content;
    }
}
