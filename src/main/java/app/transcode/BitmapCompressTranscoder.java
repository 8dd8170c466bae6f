/*
 * Turns a Bitmap resource into a ByteArrayResource that holds the bitmap compressed with a fixed
 * format and quality. The options argument is not read.
 */
package app.transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import app.bytes.ByteArrayResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public class BitmapCompressTranscoder implements ResourceTranscoder {

    public final Bitmap.CompressFormat compressFormat;

    public final int quality;

    public BitmapCompressTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapCompressTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) toTranscode.get();

        bitmap.compress(this.compressFormat, this.quality, os);
        // The input resource is recycled right after compression, so its bitmap must not be used
        // afterwards. Only the compressed bytes go on to the caller.
        toTranscode.recycle();

        return new ByteArrayResource(os.toByteArray());
    }
}
