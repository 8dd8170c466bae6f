/*
 * Extracts the raw data behind a GifDrawable resource: its ByteBuffer is turned into a byte array
 * with ByteBufferUtil.toBytes and wrapped in a ByteArrayResource.
 */
package app.transcode;

import java.nio.ByteBuffer;

import app.bytes.ByteArrayResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ByteBufferUtil;

public class GifDrawableTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        GifDrawable gifData = (GifDrawable) toTranscode.get();
        ByteBuffer gifByteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(gifByteBuffer));
    }
}
