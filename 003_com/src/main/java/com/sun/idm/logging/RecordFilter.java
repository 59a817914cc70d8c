package com.sun.idm.logging;

import java.util.Map;

/**
 * Interface for a simple record filter that decides whether or not
 * to publish a particular record. This base interface enables filtering
 * raw text records before parsing.
 *
 */
public interface RecordFilter {
        
    /** The id */
    public static final String code_id = "$Id: RecordFilter.java,v 1.5 2009/03/06 20:03:19 devuser Exp $";

    public abstract boolean isLoggable(String record);
    
    /**
     * Logger.publishRecord calls this overload. The String form serves filtering of raw text.
     */
    public abstract boolean isLoggable(Map record);

}
