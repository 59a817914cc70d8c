/*
 * Tracks one timed operation through IDLE, IN_PROGRESS and COMPLETE, recording wall-clock
 * milliseconds at start and stop, and links back to the OperationStats that created it. stop
 * requires IN_PROGRESS and getOperationTime requires COMPLETE, and a wrong state raises
 * InvalidStateException.
 */
package com.sun.idm.stat;

public class OperationInfo
{
    private CurrentState _currentState = CurrentState.IDLE;
    private Long _startTime = 0L;
    private Long _stopTime;

    private OperationStats _statsObject;

    class InvalidStateException
        extends RuntimeException
    {
        private static final long serialVersionUID = 0l;
        InvalidStateException(String message)
        {
            super(message);
        }
    }

    enum CurrentState
    {
        IDLE, IN_PROGRESS, COMPLETE
    }

    OperationInfo(OperationStats statsObject)
    {
        _statsObject = statsObject;
    }

    /**
     * There is no state check here, so a second start restarts the timer.
     */
    synchronized void start()
    {
        _currentState = CurrentState.IN_PROGRESS;
        _startTime = System.currentTimeMillis();
    }

    synchronized void stop()
    {
        // Calling stop twice, or before start, throws because the state is no longer, or not yet,
        // IN_PROGRESS.
        checkState(_currentState, CurrentState.IN_PROGRESS);
        
        _currentState = CurrentState.COMPLETE;
        _stopTime = System.currentTimeMillis();
    }

    synchronized Long getOperationTime()
    {
        checkState(_currentState, CurrentState.COMPLETE);
        // Returns elapsed milliseconds, e.g. start 1000 and stop 1250 give 250.
        return _stopTime - _startTime;
    }

    public OperationStats getStatsObject()
    {
        return _statsObject;
    }
    
    private void checkState(CurrentState state, CurrentState expectedState)
    {
        if (!state.equals(expectedState))
        {
            StringBuffer msg = new StringBuffer();
            msg.append("Expecting state of '");
            msg.append(expectedState);
            msg.append("', but found invalid state '");
            msg.append(state);
            msg.append("'.");

            throw new InvalidStateException(msg.toString());
        }
    }
}
