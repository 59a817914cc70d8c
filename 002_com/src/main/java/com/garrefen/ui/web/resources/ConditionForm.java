/*
 * Builds the view source for the condition editor. It names the "Condition" view and session
 * attribute and stores the edited result under "condition". If the request carries condition XML,
 * the XML is parsed into a GenericObject and passed to the view as the "condition" option.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

public class ConditionForm extends GenericEditForm
{
    public static final String code_id = "$Id: ConditionForm.java,v 1.3 2009/03/06 20:15:20 builder Exp $";

    public static final String HTTP_ATT_CONDITION = "condition";

    public static final String OP_CONDITION = "condition";

    public ViewSource createViewSource() throws GarrefenException
    {
        RequestState req = getRequestState();

        GenericViewSource vs = new GenericViewSource(req);
        vs.setViewId("Condition");
        vs.setSessionAttribute("Condition");

        // Store the edited condition under the condition attribute.
        setResultAttribute(OP_CONDITION);

        // If the condition was passed into the editor, stick it in the
        // view options.
        String conditionXML = req.getAttribute(HTTP_ATT_CONDITION);
        if (null != conditionXML)
        {
            GenericObject condition = new GenericObject(conditionXML);
            // The raw XML attribute is dropped once it has been parsed, so only the parsed object
            // in the view options carries the condition onward.
            req.removeAttribute(HTTP_ATT_CONDITION);
            vs.setOption(OP_CONDITION, condition);
        }

        return vs;
    }
}
