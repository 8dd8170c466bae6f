/*
 * Tracker result whose list of target instances is read and replaced through native overrides of
 * the base result's accessors.
 */
package cn.garretix;

import java.util.ArrayList;

public class CADTrackerResult extends TargetTrackerResult
{
    public CADTrackerResult(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    @Override
    public native ArrayList<TargetInstance> targetInstances();
    @Override
    public native void setTargetInstances(ArrayList<TargetInstance> targetInstances);
}
