package com.garrefen.ui.web.resources;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.util.GarrefenException;

public class ContinueToMetaViewFromResourceForm
    extends GenericEditForm
{
    public static final String code_id = "$Id: ContinueToMetaViewFromResourceForm.java,v 1.3 2009/03/06 20:15:20 builder Exp $";

    /**
     * This checks the do not show again checkbox value and for true,
     *   redirects to the cancel URL.  Otherwise, it defers to the parent.
     * 
     */
    @Override
    public String processResult(GarrefenResult result)
            throws GarrefenException
    {
        String nextURL = super.processResult(result);
        
        // The checkbox is read only when the parent chose no URL, so a URL from the parent always
        // wins. With a null result, nextURL stays null.
        if ((null == nextURL) && (null != result))
        {
            Object res = result.getNamedResultValue("doNotShowAgain");
            // Only the exact string "true" triggers the cancel redirect.
            if ("true".equals(res))
            {
                nextURL = getCancelURL();
            }
        }

        return nextURL;
    }

}
