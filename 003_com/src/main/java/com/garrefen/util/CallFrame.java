/*
 * Represents one frame of a method-call stack: a method name, a start time and a recursion depth.
 * Equality and ordering use only the method name. Because of this, a frame matches a CallNode or
 * any object whose Util.toString text equals the name.
 */
package com.garrefen.util;

public class CallFrame implements Comparable
{   
    public static final String code_id =
      "$Id: CallFrame.java,v 1.3 2009/03/06 20:01:16 dev0001 Exp $";
    private static final String CLASS = "com.garrefen.util.CallFrame";
    
	String _methodName;
	public String getMethodName(){ return _methodName; }
	
	long _startTime;
	public long getStartTime(){ return _startTime; }
	
	int _recursiveDepth;
	public int getRecursiveDepth(){ return _recursiveDepth; }
    
	/**
	 * The shown code never sets the recursion depth, so it starts at 0. The field is
	 * package-visible.
	 */
	CallFrame( String methodName, long startTime )
	{
	    _methodName = methodName;
    	_startTime = startTime;
    	// A start time of zero means "now", so a real start at time zero cannot be recorded.
    	if ( _startTime == 0 )
    	  _startTime = System.currentTimeMillis();
	}
	
	public String toString()
    {
	    return getMethodName();
}

    //  Conforms to the Comparable interface
    public int compareTo(Object obj)
    {
        // A null argument yields 1, which places this frame after null. Otherwise the method names
        // decide. For example, frame "a" compared with node "b" is negative.
        int comparisonResult = 1;

        if ( obj != null )
        {
            String objKey = getComparisonKey( obj );
            comparisonResult = _methodName.compareTo( objKey );
        }
        return comparisonResult;
    }

    public boolean equals(Object obj)
    {
        boolean bEquals = false;

        if ( obj != null )
        {
            String objKey = getComparisonKey( obj );
            // Comparing a frame for "run" with the string "run" gives true, but the string's own
            // equals gives false in the other direction.
            bEquals = _methodName.equals( objKey );
        }

        return bEquals;
    }

    //  This method is used to obtain comparison keys from competitors.
    //  it is a progressive method that uses a more general interface
    //  as it rises higher up the inheritance chain.
    private String getComparisonKey(Object obj)
    {
        String key = null;

        if ( obj != null )
        {
            // CallFrame and CallNode are tested before the general fallback, so their method names
            // are used instead of their toString text.
            if ( obj instanceof CallFrame )
                key = ((CallFrame)obj).getMethodName();
            else
            if ( obj instanceof CallNode )
                key = ((CallNode)obj).getMethodName();
            else
                key = Util.toString( obj );
        }
        return key;
    }
}
