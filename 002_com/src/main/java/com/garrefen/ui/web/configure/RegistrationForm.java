/*
 * Edit form whose result handling copies every error item of a GarrefenResult into form errors and
 * returns the result's "nextURL" value as the next page. addButtons adds nothing, because the JSP
 * supplies the footer.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.object.ResultError;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.List;

public class RegistrationForm extends GenericEditForm {

    public static final String code_id = "$Id: RegistrationForm.java,v 1.6 2008/11/05 21:57:34 user02 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.configure.RegistrationForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //
    // The HTML form footer is defined in the JSP, so no buttons
    // are added here.
    //
    public void addButtons(HtmlPage p)
        throws GarrefenException {
        final String METHOD = "addButtons";
        TRACE.entry3(METHOD, new Object[]{p});

        TRACE.exit3(METHOD);

    }


    /**
     * Returns null when result is null. Errors are added even when a nextURL is present, and both
     * outcomes happen in one call.
     */
    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException {

        final String METHOD = "processResult";
        TRACE.entry2(METHOD, new Object[]{result});

        String                returnUrl   = null;

        if ( result != null ) {
            List resultList = result.getResults();
            if ( resultList != null ) {
                ResultItem     rItem       = null;
                Object         value       = null;
                ErrorMessage   errorMessage = null;
                Message        message     = null;
                // Items are visited in list order, so errors are added in that order. Null items
                // and items that are not errors are skipped.
                for ( int i=0; i < resultList.size(); i++ ) {
                    rItem = (ResultItem)resultList.get(i);
                    if ( rItem != null && rItem.isError() ) {
                        value = rItem.getValue();
                        // A ResultError contributes each of its non-null messages. Each message
                        // must be an ErrorMessage, or the cast fails. The loop reads
                        // messages.length, so the array itself must not be null.
                        if ( value != null &&
                             value instanceof ResultError ) {
                            ResultError resultError = (ResultError)value;
                            Message [] messages = resultError.getMessages();
                            for ( int k=0; k < messages.length; k++ ) {
                                message = messages[k];
                                if ( message != null ) {
                                    errorMessage = (ErrorMessage)message;
                                    TRACE.info4(METHOD,
                                               "addError["+i+","+k+
                                               "] of \""+
                                               errorMessage+"\"");
                                    addError(errorMessage);
                                }
                            }
                        } else {
                            // Any other error item adds its message text as a plain string error.
                            String msg = rItem.getMessageText();
                            TRACE.info4(METHOD,
                                       "msg["+i+"]="+
                                       msg);
                            addError(msg);
                        }
                    }
                }
            }
            // The named value must be a String or null for this cast to succeed.
            returnUrl = (String)result.getNamedResultValue("nextURL");
        }

        TRACE.exit2(METHOD);
        return ( returnUrl );
    }

}
