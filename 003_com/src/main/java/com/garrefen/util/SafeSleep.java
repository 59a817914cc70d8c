package com.garrefen.util;

import java.util.Date;

/**
 * Sleeps in steps so that long sleeps tolerate changes to the system clock.
 */
public class SafeSleep {
	public static final String code_id = "$Id: SafeSleep.java,v 1.6 2008/11/05 21:58:58 devuser Exp $";
	/**
	 * Requests up to this many milliseconds go straight to Thread.sleep. Longer ones are split up
	 * so the clock can be rechecked.
	 */
	private static final long SMALL_ENOUGH = 1000;
	
	public static void sleep(long millis) throws InterruptedException {
		// Zero or negative returns at once, without checking the interrupt status.
		if (millis <= 0)
			return;
		if (millis <= SMALL_ENOUGH) {
			Thread.sleep(millis);
			return;
		}

		//This could be dangerous if the system clock
		//is adjusted during our sleep period.  Is there
		//any way to mitigate this?

		long quittingTime = new Date().getTime() + millis;
		sleepUntil(quittingTime, millis);
	}

	/**
	 * Call sleep() and return whether InterruptedException was encountered.
	 * 
	 * @param millis  Number of milliseconds to sleep.
	 * @return  Whether an InterruptedException was encountered.
	 */
	public static boolean sleepUntilInterrupted(long millis) {
		// Thread.sleep clears the interrupt status when it throws, so the caller learns of the
		// interrupt only from the return value.
		boolean interrupted = false;
		
		try {
			sleep(millis);
		} catch (InterruptedException e) {
			interrupted = true;
		}
		
		return interrupted;
	}
	
	public static void sleepUntil(Date endDate) throws InterruptedException {
		//This could be dangerous if the system clock
		//is adjusted during our sleep period.  Is there
		//any way to mitigate this?
		long quittingTime = endDate.getTime();
		// An endDate in the past gives a negative duration, and the loop exits on its first pass.
		sleepUntil(quittingTime, quittingTime - System.currentTimeMillis());
	}

	//Let's play it safe with long sleeps in case the
	//system clock is adjusted.
	private static void sleepUntil(long quittingTime, long sleepDurationMS)
			throws InterruptedException {
		long sleptTimeMS = 0;

		for (;;) {
			long remainingTime;

			remainingTime = quittingTime - new Date().getTime();

			// If someone has set the system date to a century in the future,
			// then all bets are off.  But if the user has decremented the date
			// then we can still cheat and extend our quitting time to match
			// the sleepDuration that the programmer specified.
			if (remainingTime > sleepDurationMS) {
				quittingTime = System.currentTimeMillis()
						+ (sleepDurationMS - sleptTimeMS);
				remainingTime = quittingTime - new Date().getTime();
			}

			if (remainingTime < 0) {
				break;
			} else if (remainingTime < SMALL_ENOUGH) {
				Thread.sleep(remainingTime);
			} else {
				// Sleeping half the remaining time bounds how stale each clock check can be. For
				// example, 8000 remaining gives sleeps of 4000, 2000 and 1000, then the rest at
				// once.
				long sleepTime = remainingTime / 2;
				Thread.sleep(sleepTime);
				sleptTimeMS += sleepTime;
			}
		}
	}
}
