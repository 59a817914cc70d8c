package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * A Semaphore object is generally used by a thread
 * to wait for a condition to be signaled by another thread,
 * or possibly for a certain time to expire.
 */
public
class Semaphore
{
public static final String code_id =
"$Id: Semaphore.java,v 1.4 2009/03/06 20:01:16 devuser Exp $";
protected static final String CLASS = "com.garrefen.util.Semaphore";
/**
 * Every wait and notify below synchronizes on this instance, so waiter and notifier must share the
 * same object.
 */
private static final Trace TRACE = TraceManager.getTrace(CLASS);

/**
 * The waitForever method causes the caller to wait for one
 * or more calls to notifyWaiter() or notifyAllWaiters().
 * It is ideally suited for the following situation:
 *
 *	thread A issues a long-running request to thread B
 *	thread A calls semaphore.waitForever()
 *	thread B finishes processing the request
 *	thread B calls semaphore.notifyWaiter()
 *	thread A continues...
 *
 * <br><b>It is very important to use a single reference to each Semaphore
 * object in question.<b>
 */
public synchronized void
waitForever()
{
	final String METHOD = "waitForever";

	TRACE.entry1(METHOD);

	try
	{
		// No condition is checked, so this can also return on a spurious wakeup. An interrupt ends
		// the wait like a notify; it is traced, and the interrupt status is restored.
		super.wait();
	}
	catch( InterruptedException ex )
	{
		TRACE.caught1(METHOD, ex);
		Thread.currentThread().interrupt();
	}

	TRACE.exit1(METHOD);
}

/**
 * The waitForMillis method causes the caller to wait for up to a certain number
 * of milliseconds.  The typical usage pattern is as follows:
 *
 *	thread A calls semaphore.waitForMillis()
 *	thread A stops waiting if one of the following occurs:
 *	 * thread B calls semaphore.notifyWaiter() or notifyAllWaiters()
 *	 * the timeout expires
 *
 * <br><b>It is very important to use a single reference to each Semaphore
 * object in question.<b>
 */
public synchronized void
waitForMillis(long millis)
{
	final String METHOD = "waitForMillis";

	TRACE.entry1(METHOD);

	try
	{
		// Callers cannot tell a timeout from a notify; an interrupt restores the interrupt status.
		// Per Object.wait, 0 waits until notified, and a negative value throws
		// IllegalArgumentException.
		super.wait(millis);
	}
	catch( InterruptedException ex )
	{
		TRACE.caught1(METHOD, ex);
		Thread.currentThread().interrupt();
	}

	TRACE.exit1(METHOD);
}

/**
 * The notifyWaiter method signals to the Semaphore's waiter
 * that a condition has been fulfilled.
 *
 * <br><b>It is very important to use a single reference to each Semaphore
 * object in question.<b>
 */
public synchronized void
notifyWaiter()
{
	final String METHOD = "notifyWaiter";

	TRACE.entry1(METHOD);

	// A notify with no thread waiting is not remembered, so a later waitForever still blocks.
	super.notify();

	TRACE.exit1(METHOD);
}

/**
 * The notifyAllWaiters method signals to all of the Semaphore's waiters
 * that a condition has been fulfilled.
 *
 * <br><b>It is very important to use a single reference to each Semaphore
 * object in question.<b>
 */
public synchronized void
notifyAllWaiters()
{
	final String METHOD = "notifyAllWaiters";

	TRACE.entry1(METHOD);

	// Wakes every thread waiting on this instance; only one can reacquire the lock at a time.
	super.notifyAll();

	TRACE.exit1(METHOD);
}
}
