package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

/**
 * Both constructors only delegate to GarrefenException. The class adds no state of its own.
 */
public class AlreadyProfilingException extends GarrefenException
{
    
    /** <code>code_id</code> */
    public static final String   code_id = "$Id: AlreadyProfilingException.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";


    public AlreadyProfilingException() {
        super();
    }


    public AlreadyProfilingException(final String msg) {
        super(msg);
    }
}
