/*
 * Starts MainActivity in Robolectric, waits for its first screen to finish appearing and saves a
 * PNG of the whole window. Native graphics mode is needed so that drawing the decor view produces
 * real pixels. AppTestBase reuses PICASSO_AUTHORITY, so both register Picasso's provider the same
 * way.
 */
package info.matalascanas.ninja.addon.companion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as Android would, lets its first screen show, and writes a
 * screenshot of the window to target/screenshot.png. Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * The application id followed by Picasso's package, which is the form of authority that
     * Picasso's manifest gives its provider.
     */
    static final String PICASSO_AUTHORITY = "info.matalascanas.ninja.addon.companion.com.squareup.picasso";

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, PICASSO_AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The window has been laid out by setup(), so it has a size; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);

        // The privacy screen shows after 1.5 s and then fades in: draw a frame, then the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        window.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The second draw paints over the first, so the saved file holds only the frame from 1.6 s
        // after the screen appeared.
        window.draw(new Canvas(bitmap));

        // A relative path, so the file lands in target under the working directory, which for
        // Maven is the project root.
        File screenshot = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
