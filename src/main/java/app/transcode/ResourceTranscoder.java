package app.transcode;

import load.Options;
import resource.Resource;

/**
 * Converts a resource of one type into another; the options are passed through to the conversion.
 */
public interface ResourceTranscoder {
    public Resource transcode(Resource toTranscode, Options options);
}
