/*
 * Native motion tracker taking frames through its input sink and emitting them from its output
 * source, with start, stop, close and an availability check.
 */
package cn.garretix;

public class MotionTracker extends RefBase
{
    public MotionTracker(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    public static native MotionTracker create();
    public native OutputFrameSource outputFrameSource();
    public native InputFrameSink inputFrameSink();

    public native boolean start();
    public native void stop();
    public native void close();
    public static native boolean isAvailable();
}
