/*
 * Serves as Volley ImageLoader's memory cache, with both the limit and each entry measured in
 * kilobytes so LruCache evicts by size.
 */
package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley ImageLoader's memory cache: bitmaps by URL, up to an eighth of the heap by size. */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        // On a 256 MB heap: 268435456 / 1024 / 8 = 32768 KB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The size is rounded down to whole KB, so a bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
