/*
 * Sends a Drawable resource to one of two delegate transcoders according to its runtime type. A
 * BitmapDrawable has its bitmap rewrapped as a pooled BitmapResource for the bitmap transcoder, a
 * GifDrawable goes unchanged to the GIF transcoder, and any other drawable yields null.
 */
package app.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

public final class DrawableTranscoder implements ResourceTranscoder {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder bitmapTranscoder;
    public final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool,
                               ResourceTranscoder bitmapTranscoder,
                               ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource transcode(Resource inTranscodeResource,
                                                Options options) {
        Drawable drawable = (Drawable) inTranscodeResource.get();
        if (drawable instanceof BitmapDrawable) {
            // A new BitmapResource is built around the drawable's bitmap with the shared pool, so
            // the bitmap transcoder receives a Bitmap resource rather than the Drawable one.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),
                            bitmapPool),
                    options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(identity(inTranscodeResource), options);
        }
        return null;
    }

    /**
     * Returns the same resource object, with no copying or wrapping.
     */
    public static Resource identity(
            Resource input) {
        return input;
    }
}
