package app.transcode;

import android.content.res.Resources;

import util.Preconditions;

import bitmap.BitmapDrawableResource;
import load.Options;
import resource.Resource;

public class ResourcesTranscoder implements ResourceTranscoder {
    public final Resources resources;

    public ResourcesTranscoder(Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    public Resource transcode(Resource inTranscodeResource,
                                                Options options) {
        // Wraps the incoming resource as a drawable resource bound to these Resources; options are
        // not used.
        return BitmapDrawableResource.obtain(this.resources, inTranscodeResource);
    }
}
