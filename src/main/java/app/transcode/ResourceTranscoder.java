/*
 * The contract shared by every transcoder here: map one Glide resource to another, given load
 * options.
 */
package app.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder {
    public Resource transcode(Resource toTranscode, Options options);
}
