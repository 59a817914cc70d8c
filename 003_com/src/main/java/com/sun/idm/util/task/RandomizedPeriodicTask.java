package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.Random;

/**
 * Implementation of a basic periodic task thread that has a slight random
 * variance in the waiting periods between work operations. Subclasses
 * need implement doPeriodicWork(). The waiting operation can be shortened
 * or lengthened at random by the randomRangeMilliSeconds amount.
 */

public abstract class RandomizedPeriodicTask extends BasicPeriodicTask {

    public static final String code_id =
        "$Id: RandomizedPeriodicTask.java,v 1.5 2009/03/06 20:04:08 devuser Exp $";

    public static final String CLASS = "com.sun.idm.util.task.RandomizedPeriodicTask";
    private final static Trace TRACE = TraceManager.getTrace(CLASS);
    private final int _randomRangeMilliSeconds;
    private final Random _random = new Random();

    public RandomizedPeriodicTask(String taskName, TaskManager taskManager,
                                  long periodMilliSeconds,
                                  int randomRangeMilliSeconds) {
        super(taskName, taskManager, periodMilliSeconds);
        _randomRangeMilliSeconds = randomRangeMilliSeconds;
    }

    protected long getNextWaitMilliSeconds() {
        int offset = 0;
        if(_randomRangeMilliSeconds > 0) {
            // nextInt(2r) gives 0..2r-1, so the offset spans -r..r-1; r=500 gives -500..499. An r
            // above Integer.MAX_VALUE/2 overflows the bound, and nextInt then throws.
            offset = _random.nextInt(_randomRangeMilliSeconds *2) -
                      _randomRangeMilliSeconds;
        }
        // A zero or negative range leaves the base wait unchanged. When r exceeds the base wait
        // the sum can be negative.
        return super.getNextWaitMilliSeconds() + offset;
    }

    protected abstract void doPeriodicWork();


    /**
     * Shared non-null token; its identity carries no meaning.
     */
    private static final Object ANY_OBJ = new Object();
    /*
     * Always return an object. Once inputOperation returns (non-null)
     * the doPeriodicWork() is called.
     */
    protected Object inputOperation() throws InputInterruptedException {
        return ANY_OBJ;

    }

    /*
     * Subclasses must perform their periodic work, which is specified
     * by the doPeriodicWork() method.
     */
    protected void outputOperation(Object outputObject) {
        // The token from inputOperation is ignored.
        doPeriodicWork();

    }


}
