package com.sun.idm.stat;

import java.util.Date;

/**
 * Interface for allowing analysis from different intervals
 * to access their time period.
 *
 */

interface DateRange
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: DateRange.java,v 1.4 2009/03/06 20:04:09 devuser2 Exp $";

    //----------------------------------
    // ABSTRACT METHODS

    public abstract Date getStartDate();

    /**
     * End of the time period, paired with getStartDate().
     */
    public abstract Date getEndDate();
}
