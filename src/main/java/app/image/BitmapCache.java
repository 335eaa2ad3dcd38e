/*
 * Declares a string-keyed bitmap store that reports its capacity and its current size.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapCache {
    int capacity();

    void put(String key, Bitmap bitmap);

    Bitmap get(String key);

    int size();
}
