package com.sun.idm.stat;

import com.garrefen.util.GarrefenException;

/**
 * An interface that allows clients to resolve Interval
 * instances from Interval IDs.
 */

interface IntervalResolver {
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: IntervalResolver.java,v 1.4 2009/03/06 20:04:09 devuser2 Exp $";

    //----------------------------------
    // METHODS

    /**
     * Return the Interval instance corresponding to a given ID.
     */

    public TrackedEventsForInterval resolveIntervalFromId( String intervalUniqueId )
      throws GarrefenException;

}
