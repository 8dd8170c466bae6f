/*
 * Java face of a natively held byte buffer: static natives create, wrap or copy memory, and
 * instance natives report size, raw address and sub-ranges. The Java overloads fill in whole-array
 * defaults before calling the native versions.
 */
package cn.garretix;

public class Buffer extends RefBase
{
    public Buffer(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    public static native Buffer create(int size);
    public static native void memoryCopy(long dest, long src, int size);
    public static native Buffer wrap(long data, int size, FunctorOfVoid deleter);
    public static native Buffer wrapByteArray(byte[] data, int offset, int size, boolean releaseOriginal, FunctorOfVoid deleter);
    public static native Buffer wrapBuffer(java.nio.Buffer data, FunctorOfVoid deleter);
    public native int size();
    public native boolean tryCopyFrom(long source, int srcOffset, int dstOffset, int length);
    public native boolean tryCopyTo(int srcOffset, long dest, int dstOffset, int length);
    public native void copyToByteArray(int offset, byte[] data, int dstOffset, int length);
    public native void copyFromByteArray(byte[] data, int srcOffset, int offset, int length);

    /**
     * Wraps the whole array from offset 0 without releasing it, with a deleter that does nothing
     * when invoked.
     */
    public static Buffer wrapByteArray(byte[] data)
    {
        return Buffer.wrapByteArray(data, 0, data.length, false, new FunctorOfVoid() { public void invoke() {} });
    }
    public static Buffer wrapBuffer(java.nio.Buffer pbyte)
    {
        return Buffer.wrapBuffer(pbyte, new FunctorOfVoid() { public void invoke() {} });
    }

    /**
     * Copies size() bytes starting at buffer offset 0, so data must hold at least that many; a
     * 16-byte buffer fills data[0..15].
     */
    public void copyToByteArray(byte[] data)
    {
        copyToByteArray(0, data, 0, this.size());
    }
    public void copyFromByteArray(byte[] data)
    {
        copyFromByteArray(data, 0, 0, data.length);
    }
    public native long data();
    public native Buffer partition(int offset, int length);
}
