package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.Locatable;

/**
 * Information about entities that want to be profiled, such as 
 * methods in classes
 */
public interface Profilable
    extends Locatable
{   

    /**
     * An object associated with the profilable by a profiling filter
     * with the most recent match.
     */
    public Object getFilteredBoolean();

    /**
     * Set the object associated with the profiling filter with the most 
     * recent match.
     */
    public void setFilteredBoolean(Object filtered);
    
}
