package app.transcode;

import java.nio.ByteBuffer;

import bytes.BytesResource;
import gif.GifDrawable;
import load.Options;
import resource.Resource;
import util.ByteBufferUtil;

public class GifDrawableTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        GifDrawable gifData = (GifDrawable) toTranscode.get();
        // Output holds the bytes of the drawable's source buffer; options are not used.
        ByteBuffer gifByteBuffer = gifData.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(gifByteBuffer));
    }
}
