/*
 * Derives the current month and calendar quarter from the default Calendar, with months zero-based
 * as Calendar.MONTH gives them.
 */
package com.sun.idm.util;

import java.util.Calendar;

public final class CalendarUtil {
    public static final String code_id = "$Id: CalendarUtil.java,v 1.4 2008/11/05 21:58:31 jdoe Exp $";

	
	public static int getCurrentMonth() {
		final Calendar now = Calendar.getInstance();
		return now.get(Calendar.MONTH);
	}
	
	public static int getCurrentQuarter() {
		return getCurrentQuarter(getCurrentMonth());
	}
	
	/**
	 * Quarter runs 1 to 4: month 7 (August) gives 7 / 3 + 1 = 3.
	 */
	public static int getCurrentQuarter(final int currentMonth) {
		return (currentMonth / 3) + 1;
	}
	
	public static int getFirstMonthOfQuarter() {
		return getFirstMonthOfQuarter(getCurrentMonth());
	}

	/**
	 * Returns the zero-based first month of the quarter: month 7 gives quarter 3, and (3 - 1) * 3
	 * = 6, July.
	 */
	public static int getFirstMonthOfQuarter(final int currentMonth) {
		return ((getCurrentQuarter(currentMonth) -1) * 3) + 0;
	}

}
