/*
 * Pool strategy for byte arrays: each element counts as one byte, so the size in bytes equals the
 * length, and new arrays start zero-filled.
 */
package util.pool;

public final class BytePoolStrategy implements ArrayPool<byte[]> {
    @Override
    public int getSizeMultiplier() {
        return 1;
    }

    @Override
    public int getSize(byte[] b) {
        return b.length;
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }
}
