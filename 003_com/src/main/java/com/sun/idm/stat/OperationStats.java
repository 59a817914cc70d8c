/*
 * Aggregates the timings of OperationInfo objects: start creates and starts one, and stop ends it
 * and folds its time into the count, maximum, minimum and a running average. The statistics are
 * updated under this object's lock and can be cleared with resetStatistics.
 */
package com.sun.idm.stat;

import java.util.Date;

public class OperationStats
{
    private Long _collectionStartTime;
    private Long _operationCount;
    private Long _operationMaxTime;
    private Long _operationMinTime;
    private Double _operationRunningAverage;

    public class InvalidInfoException
        extends RuntimeException
    {
        private static final long serialVersionUID = 0l;
        
        public InvalidInfoException(String message)
        {
            super(message);
        }
    }

    public OperationStats()
    {
        initializeStatistics();
    }

    private synchronized void initializeStatistics()
    {
        _collectionStartTime = System.currentTimeMillis();
        _operationCount = 0L;
        _operationMaxTime = 0l;
        _operationMinTime = 0l;
        _operationRunningAverage = 0.0;
    }

    public OperationInfo start()
    {
        OperationInfo newOperationInstance = new OperationInfo(this);
        newOperationInstance.start();

        return newOperationInstance;
    }

    public void stop(OperationInfo operationInfo, int operationCount)
    {
        operationInfo.stop();
        collectStatistics(operationInfo, operationCount);
    }

    private synchronized void collectStatistics(OperationInfo operationInfo, int operationCount)
    {
        Long operationTime = null;
        // For batch operations the elapsed time is split per item with integer division, e.g. 1000
        // ms over 3 items records 333.
        if (operationCount > 1)
        {
            // If we are doing a collection op, divide the operation time by number of objects affected
            //  so we can get an "average" time per operation.
            operationTime = (operationInfo.getOperationTime() / operationCount);
        }
        else
        {
            operationTime = operationInfo.getOperationTime();
        }

        // The first sample seeds max, min and average. A call with operationCount 0 leaves
        // _operationCount at 0, so the next call seeds them again.
        if (_operationCount == 0)
        {
            _operationMaxTime = operationTime;
            _operationMinTime = operationTime;
            _operationRunningAverage = operationTime.doubleValue();
        }
        else
        {
            _operationMaxTime = Math.max(_operationMaxTime, operationTime);
            _operationMinTime = Math.min(_operationMinTime, operationTime);
            // Averages the previous average with the new time rather than over all samples: 100
            // then 300 gives 200, and another 100 then gives 150.
            _operationRunningAverage = (_operationRunningAverage + operationTime.doubleValue()) / Double.valueOf(2);
        }

        // Counts items, not calls, so a batch of 3 adds 3.
        _operationCount = _operationCount + operationCount;
    }

    public Long getOperationCount()
    {
        return _operationCount;
    }

    public Long getOperationMaxTime()
    {
        return _operationMaxTime;
    }

    public Long getOperationMinTime()
    {
        return _operationMinTime;
    }

    public Double getOperationRunningAverage()
    {
        return _operationRunningAverage;
    }

    public Date getCollectionStartTime()
    {
        return new Date(_collectionStartTime);
    }
    
    /**
     * Also restarts the collection period, so getCollectionStartTime reports the reset time.
     */
    public String resetStatistics()
    {
        initializeStatistics();
        return "Statistics have been reset";
    }
}
