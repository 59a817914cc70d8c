package com.sun.idm.util.task;

/**
 *  This interface describes a <code>Task</code> that sends output at
 *  regular time periods.
 *
 *  @see Task
 */
public interface PeriodicTask extends Task {

    public static final String code_id =
        "$Id: PeriodicTask.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    /**
     * Return the hoped for time period between task outputOperations.
     */
    public long getPeriodMilliSeconds();

    /**
     * Takes the same millisecond unit that getPeriodMilliSeconds returns.
     */
    public void setPeriodMilliSeconds(long periodMilliSeconds);
}
