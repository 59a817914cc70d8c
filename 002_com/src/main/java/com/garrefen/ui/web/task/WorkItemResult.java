package com.garrefen.ui.web.task;

import com.garrefen.msgcat.Message;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

/**
 * Shows the work item timeout page, with an Ok button to continue.
 */
public class WorkItemResult extends PageProcessor {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * The version id.
     */
    public static final String code_id =
        "$Id: WorkItemResult.java,v 1.3 2009/03/06 20:16:00 jsmith Exp $";

    // Attributes the result is stored into
    public static final String ATT_RESULT = "WorkItemResult";
    
    // Commands that may have been set on the page
    public static final String CMD_OK     = "Ok";

    //////////////////////////////////////////////////////////////////////////
    //
    // PageProcessor Interface
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * @see PageProcessor#process
     */
    public String process(RequestState state) throws GarrefenException {

        //  Call super for common processing
        String nextUrl = null;
        super.process(state);

    	// Any command other than Ok returns null.
    	if (isCommand(CMD_OK)) {
    		nextUrl = getNextURL();
    	}

        return nextUrl;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // PageGenerator Interface
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Generate the html page to display to the user.
     */
    public HtmlPage generate() throws GarrefenException {
    	
    	HtmlPage page = new HtmlPage();
    	RequestState req = getRequestState();
    	
        // Get the timeout result and convert it back into a meaningful object.
        Object result = null;
        // Set by WorkItemForm.processResult() when a work item timed out.
        String xml = req.getAttribute(ATT_RESULT);
        if ( xml != null ) {
            // Ignore any failure to parse the result.
            try {
                // If parsing fails, result stays null and the timeout message is still shown.
                result = XmlObjectFactory.create(xml);
            } catch (Throwable t) { }
            
        }
        
    	// The parsed timeout object, possibly null, is passed as the message argument.
    	Message msg = new Message("UI_TASKS_WORK_ITEM_TIMEOUT", result);
    	page.addError(msg);
    	
    	Button b = new Button(CMD_OK, "UI_OK_LABEL");
    	page.add(b);

    	return page;
    }
}
