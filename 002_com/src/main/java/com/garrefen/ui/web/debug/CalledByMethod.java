/*
 * Lists the names that CallTimer.listCalledBy returns for the method given by getMethodName, by
 * overriding the header and name-list hooks inherited through CallMethod and supplying its own
 * seven headers.
 */
package com.garrefen.ui.web.debug;

import com.garrefen.util.CallTimer;

import java.util.List;

public class CalledByMethod extends CallMethod
{
    public static final String code_id = "$Id: CalledByMethod.java,v 1.4 2008/11/05 21:57:36 devuser Exp $";

    private static final String  CLASS = "com.garrefen.ui.web.debug.CalledByMethod";
    
    private static final String[] HEADERS =   new String[] 
    {   "Caller Method", "Total Time", 
        "Avg Time", "Min Time", "Max Time",       
        "Total Calls", "Total Errors",    
    };
    
	@Override
	protected String[] getColumnHeaders() { return HEADERS; }
	@Override
	protected List getMethodNames() { return CallTimer.listCalledBy(getMethodName()); }
}
