package com.sun.idm.stat;

/**
 * Abstract class for user defined tracked event continuous
 * value recorders.
 */

public abstract class ContinuousEventValueRecorder
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: ContinuousEventValueRecorder.java,v 1.4 2009/03/06 20:04:09 devuser2 Exp $";

    //----------------------------------
    // ABSTRACT METHODS

    public abstract void recordValues( EventTracker tracker );
}
