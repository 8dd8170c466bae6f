/*
 * Wraps a non-null byte array as a Glide Resource, with the array length as its size and byte[] as
 * its resource class.
 */
package app.bytes;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource {

    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // Rejecting null here means get and getSize never see a null array.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    @Override
    public void recycle() {}

    @Override
    public int getSize() {
        return this.bytes.length;
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }
}
