/*
 * Native tracker that loads and unloads targets, reporting each outcome to a callback on the given
 * scheduler. It exposes an output frame source and a feedback frame sink for a frame pipeline, and
 * start, stop and close control it.
 */
package cn.garretix;

import java.util.ArrayList;

public class CADTracker extends RefBase
{
    public CADTracker(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    public static native CADTracker create();
    public native OutputFrameSource outputFrameSource();
    public native FeedbackFrameSink feedbackFrameSink();
    public native void loadTarget(Target target, CallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool callback);
    public native void unloadTarget(Target target, CallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool callback);
    public native ArrayList<Target> targets();

    public native boolean start();
    public native void stop();
    public native void close();
    public static native boolean isAvailable();
}
