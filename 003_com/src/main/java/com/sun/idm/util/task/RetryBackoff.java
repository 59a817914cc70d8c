package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 *  This class defines the timing intervals between
 *  retry operations. It provides some symmetry to 
 *  working with exception based retry operations.
 *  All the methods of this class can be called from
 *  multiple threads, though the backoff state
 *  can become confused if one thread calls
 *  resetBackoff while another is waiting 
 *  for the next retry.
 *  <P>
 */
public class RetryBackoff {

    public static final String code_id =
        "$Id: RetryBackoff.java,v 1.8 2008/11/05 21:58:36 devuser Exp $";
       
    public static final String CLASS=
        "com.sun.idm.util.task.RetryBackoff";
    private static final Trace TRACE=
        TraceManager.getTrace(CLASS);

    private final long m_initialWaitMS;
    private final long m_maximumWaitMS;
    private final double m_backoffMultiplier;
    private final long m_backoffIncrement;

    /**
     * A private lock, so only interruptWait can notify the waiter here.
     */
    private final Object m_syncObj = new Object();

    /**
     * Written outside m_syncObj by resetBackoff and updateCurrentBackoff.
     */
    private long m_currentBackoffMs;

    /**
     *  @param initialWaitMS - the initial amount of time to wait for the first
     *  retry operation.
     *  @param maximumWaitMS - the upper limit of the backoff wait value.
     *  @param backoffMultiplier - how much the previous backoff value should
     * be multiplied to get the next backoff wait value. This operation is
     * performed before the backoffIncrement is added.
     *  @param backoffIncrement - the amount added to the multiplied
     *  backoff value to get the next backoff wait value.
     */
    public RetryBackoff(long initialWaitMS,long maximumWaitMS, 
        double backoffMultiplier, long backoffIncrement) {
        m_initialWaitMS = initialWaitMS;
        m_maximumWaitMS = maximumWaitMS;
        m_backoffMultiplier = backoffMultiplier;
        m_backoffIncrement = backoffIncrement;
        // The first wait uses initialWaitMS.
        resetBackoff();
    }

    /**
     *  Wait until the next retry period has elapsed, then
     *  increase the wait period for the following retry.
     *  If resetBackoff is called, initialWaitMS is used
     *  the next time this method is called.
     *  @throws InterruptedException if interrupted while waiting.
     */
    public void waitForNextRetry() throws InterruptedException {
        final String METHOD = "waitForNextRetry";
        // wait for the current backoff period
        synchronized (m_syncObj) {
            TRACE.info2(METHOD,"About to wait for ", m_currentBackoffMs+"", "ms for ",
                this);
            // Object.wait(0) waits until notified, so an initialWaitMS of 0 blocks until
            // interruptWait. A negative value makes wait throw IllegalArgumentException. Being
            // woken early still counts as a completed retry.
            m_syncObj.wait(m_currentBackoffMs);
            TRACE.info2(METHOD,"Done waiting for ", m_currentBackoffMs+"", "ms for ",
                this);
        }
        // Runs after every wait, even one cut short by interruptWait.
        updateCurrentBackoff();
    }

    /**
     * Interrupt the wait that is currently happening.
     */
    public void interruptWait() {
        final String METHOD = "interruptWait";

        synchronized (m_syncObj) {
            TRACE.info2(METHOD,"Interrupting the waiter if any.");
            m_syncObj.notifyAll();
        }
    }
    

    /**
     * Use the initial retry backoff time as the current backoff time.
     */
    public void resetBackoff() {
        m_currentBackoffMs = m_initialWaitMS;
    }

    private void updateCurrentBackoff() {
        double backoff = m_backoffMultiplier * m_currentBackoffMs + 
            m_backoffIncrement;
        // max() stops the wait shrinking when the multiplier is below 1 or the increment is
        // negative. With 1000 ms, x2 and +500, the waits run 1000, 2500, 5500... until capped. A
        // current value of 0 with no increment stays 0.
        m_currentBackoffMs = (long)Math.max(backoff, m_currentBackoffMs);
        // The cap is applied last, so it wins even when maximumWaitMS is below initialWaitMS.
        m_currentBackoffMs = Math.min(m_currentBackoffMs, m_maximumWaitMS);

    }
}
