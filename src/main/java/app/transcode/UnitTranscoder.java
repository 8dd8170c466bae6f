/*
 * A shared, stateless transcoder that returns its input resource unchanged; the registry hands out
 * the single INSTANCE when no conversion is needed.
 */
package app.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public class UnitTranscoder implements ResourceTranscoder {
    public static final UnitTranscoder INSTANCE = new UnitTranscoder();

    public static ResourceTranscoder get() {
        return INSTANCE;
    }
    @Override
    public Resource transcode(Resource inTranscodeResource,
                                                Options options) {
        return inTranscodeResource;
    }


}
