package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

/**
 * Interface used to control the profiler.
 */
public interface ProfilerControl
{       
    /**
     * Interface fields are implicitly public static final, so this constant is inherited by every
     * implementing class.
     */
    public static final String code_id = "$Id: ProfilerControl.java,v 1.3 2008/11/05 21:58:21 builder Exp $";
    
    /**
     * Begin profiling.
     * 
     * @param options the options to pass to the profiler
     */
    public void startProfiling(ProfilerOptions options)
    throws AlreadyProfilingException, GarrefenException;
    
    /**
     * Stop profiling.
     */
    public void stopProfiling()
    throws GarrefenException;
    
    /**
     * Clear any collected data.  The configuration
     * should remain in effect, but call counts
     * should be reset to 0.
     */
    public void resetCollectedData()
    throws GarrefenException;
    
    /**
     * Requests a new snapshot when profiling was started with 
     * {@link ProfilerOptions#setUseBinarySnapshots(boolean) binary snapshots}
     * enabled.
     */
    public void requestSnapshot()
    throws GarrefenException;
    
    /**
     * Change options of a session already in progress
     * 
     * @param options the options to pass to the profiler
     */
    public void setProfilerOptions(ProfilerOptions options)
    throws GarrefenException;
    
    /**
     * Returns the next execution state of the profiler.
     */
    public ProfilerExecutionState nextExecutionState()
    throws GarrefenException;
    
}
