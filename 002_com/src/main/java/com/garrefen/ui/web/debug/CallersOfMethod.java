/*
 * Lists the names that CallTimer.listCallersOf returns for the method given by getMethodName, by
 * overriding the header and name-list hooks inherited through CallMethod and supplying its own
 * seven headers.
 */
package com.garrefen.ui.web.debug;

import com.garrefen.util.CallTimer;

import java.util.List;

public class CallersOfMethod extends CallMethod
{
    public static final String code_id = "$Id: CallersOfMethod.java,v 1.3 2009/03/06 20:15:56 devuser Exp $";

    private static final String  CLASS = "com.garrefen.ui.web.debug.CallersOfMethod";
   
    private static final String[] HEADERS =   new String[] 
    {   "Caller Name", "Total Time",
        "Avg Time", "Min Time", "Max Time",
        "Total Calls", "Total Errors",
    };
    
	@Override
	protected String[] getColumnHeaders() { return HEADERS; }
	@Override
	protected List getMethodNames() { return CallTimer.listCallersOf(getMethodName()); }
}
