/*
 * Shows the call timer table for the one method named by the "id" request parameter. generate
 * stores that name in _methodName before calling generateTable, so getMethodName returns it while
 * the table is built. The sort links carry the same id, so re-sorting stays on that method. A
 * Cancel button posts back to the call timer page.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

/**
 * Displays the call timer table for the method named by the "id" parameter.
 */
public class CallMethod extends CallTimerTable {
    public static final String code_id =
        "$Id: CallMethod.java,v 1.3 2008/11/05 21:57:36 devuser1 Exp $";

    private static final String CLASS =
        "com.garrefen.ui.web.debug.CallMethod";
    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);
    
    /**
     * Null until generate has read the "id" parameter.
     */
    private String _methodName = null;  
    
    protected String getMethodName() {
        return _methodName;
    }
    
    /** Generate this table page */
    public HtmlPage generate()
        throws GarrefenException {
        
        final String METHOD = "generate";  
        TRACE.entry1(METHOD);
        
        HtmlPage pg = getPage();
       
        RequestState rs = getRequestState();
        // This has to precede generateTable, since getMethodName returns this field.
        _methodName = rs.getParameter("id");
        SortingTable stbl = generateTable(rs);
        // The encoded name is added to every sort link, so a re-sorted page asks for the same
        // method.
        String url = "id" + "=" + 
                     URLUTF8Encoder.encode(_methodName);
        stbl.setSortURLParams(url);
        pg.add(stbl);
        stbl = null;
        
        Button cancel = new Button("Cancel",
                                   "Cancel");        
        cancel.setPostURL("debug/callTimer.jsp");
        pg.add(cancel);
        cancel = null;
        
        TRACE.exit1(METHOD);
        
        return pg;    
    }     
}
