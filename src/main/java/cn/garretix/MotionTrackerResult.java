/*
 * Filter result carrying a native status code and a 4x4 transform.
 */
package cn.garretix;

public class MotionTrackerResult extends FrameFilterResult
{
    public MotionTrackerResult(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }

    public native int status();
    public native Matrix44F transform();
}
