/*
 * Declares a bitmap-to-bitmap step paired with a string key that names it.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(Bitmap bitmap);

    String key();
}
