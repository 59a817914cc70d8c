package com.sun.idm.util.task;

/**
 * DequeueInterruptedException is thrown if a wait-style dequeue is interrupted
 * from a controlling task thread.  This allows a task to be gracefully stopped for,
 * say, shutdown.
 * 
 *
 */

public class DequeueInterruptedException extends TaskException
{
    /**
     * BasicQueue throws this when a waiting dequeue wakes to an empty queue; BasicOutTask maps it
     * to InputInterruptedException.
     */
    static final public String code_id = "$Id: DequeueInterruptedException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public DequeueInterruptedException()
    {
        super();
    }

    public DequeueInterruptedException( String msg )
    {
        super( msg );
    }
    
}
