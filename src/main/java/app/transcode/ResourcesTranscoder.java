/*
 * Wraps a Bitmap resource in a LazyBitmapDrawableResource bound to the given Android Resources, so
 * the drawable is only created when the result is read.
 */
package app.transcode;

import android.content.res.Resources;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public class ResourcesTranscoder implements ResourceTranscoder {
    public final Resources resources;

    public ResourcesTranscoder(Resources resources) {
        // Preconditions.checkNotNull throws a NullPointerException for null resources, so a bad
        // argument fails here rather than at transcode time.
        this.resources = Preconditions.checkNotNull(resources);
    }

    public Resource transcode(Resource inTranscodeResource,
                                                Options options) {
        return LazyBitmapDrawableResource.obtain(this.resources, inTranscodeResource);
    }
}
