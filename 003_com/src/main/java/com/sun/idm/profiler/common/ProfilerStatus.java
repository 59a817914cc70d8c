/*
 * Defines the fixed set of profiler states as constants on the library Enum base class; because
 * the constructor is private, the nine instances declared here are the only ProfilerStatus values
 * that can exist.
 */
package com.sun.idm.profiler.common;

import com.garrefen.util.Enum;

public final class ProfilerStatus extends Enum
{
    public static final String code_id = "$Id: ProfilerStatus.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    //
    //construction
    //

    private ProfilerStatus(String name)
    {
        // The state name is passed as both of the first two Enum arguments, with null as the
        // third.
        super(name, name, null);
    }

    //
    //constants
    //

    public static final ProfilerStatus STOPPED                       = new ProfilerStatus("STOPPED");
    /**
     * Six states carry the RUNNING_ prefix; with STOPPED, STARTING and STOPPING they make up all
     * nine values.
     */
    public static final ProfilerStatus RUNNING_RESULTS_EMPTY         = new ProfilerStatus("RUNNING_RESULTS_EMPTY");
    public static final ProfilerStatus RUNNING_NEW_RESULTS_AVAILABLE = new ProfilerStatus("RUNNING_NEW_RESULTS_AVAILABLE");
    public static final ProfilerStatus RUNNING_RESULTS_AVAILABLE     = new ProfilerStatus("RUNNING_RESULTS_AVAILABLE");
    public static final ProfilerStatus RUNNING_SNAPSHOT_REQUESTED    = new ProfilerStatus("RUNNING_SNAPSHOT_REQUESTED");
    public static final ProfilerStatus RUNNING_RESETTING_DATA        = new ProfilerStatus("RUNNING_RESETTING_DATA");
    public static final ProfilerStatus RUNNING_MODIFYING_FILTER      = new ProfilerStatus("RUNNING_MODIFYING_FILTER");
    public static final ProfilerStatus STARTING                      = new ProfilerStatus("STARTING");
    public static final ProfilerStatus STOPPING                      = new ProfilerStatus("STOPPING");
}
