/*
 * Native adapter whose input accepts output frames and whose output emits them again as input
 * frames.
 */
package cn.garretix;

public class MotionTrackerOutputFrameToInputFrameAdapter extends RefBase
{
    public MotionTrackerOutputFrameToInputFrameAdapter(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    public static native MotionTrackerOutputFrameToInputFrameAdapter create();
    public native OutputFrameSink input();
    public native InputFrameSource output();
}
