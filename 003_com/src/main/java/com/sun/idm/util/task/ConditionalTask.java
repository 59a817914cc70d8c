package com.sun.idm.util.task;

/**
 * ConditionalTask tells whether a given task is executable or not.
 *  
 *
 */
public interface ConditionalTask
{
    public static final String code_id = "$Id: ConditionalTask.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";
    
    /**
     * Checked by BasicPeriodicConditionalTask to decide whether to skip the period wait.
     */
    public boolean isTaskExecutable();
}
