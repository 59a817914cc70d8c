package com.sun.idm.util.task;

/**
 * Exception thrown if a Queue or Task is being added and a Queue or Task with the same name already exists.
 *
 */
public class AlreadyExistsException extends RuntimeException
{
    /**
     * Unchecked, so callers of addQueue and addTask need not declare or catch it.
     */
    static final public String code_id = "$Id: AlreadyExistsException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public AlreadyExistsException()
    {
        super();
    }
    
    public AlreadyExistsException(String msg)
    {
        super(msg);
    }
}
