/*
 * Limits the login configuration form to subjects whose top controlled object groups include one
 * named "Top", throwing a GarrefenException otherwise. When the check passes, page generation is
 * handed to the generic edit form.
 */
package com.garrefen.ui.web.security;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.ObjectGroup;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

public class LoginConfigurationForm extends GenericEditForm {
    public static final String code_id = "$Id: LoginConfigurationForm.java,v 1.5 2008/11/05 21:57:50 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.security.LoginConfigurationForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    @Override
    public HtmlPage generate()
    throws GarrefenException {
        String METHOD = "generate()";
        TRACE.entry2(METHOD);
        RequestState req = getRequestState();
        Session ws = req.getGarrefenSession();
        boolean controlsTop = false;
        try {
            // Any failure while reading the groups is swallowed, leaving controlsTop false so the
            // request is refused.
            ObjectGroup[] cogs = ws.getTopControlledObjectGroups(ws.getSubject());
            TRACE.info3(METHOD, "cogs=" + Util.arrayToString(cogs));
            for (int i = 0; ((cogs != null) && (i < cogs.length)); i++) {
                TRACE.info4(METHOD, "cogs[" + i + "]=" + cogs[i]);
                // The match is exact and case-sensitive, and the loop stops at the first hit.
                if ("Top".equals(cogs[i].getName())) {
                    controlsTop = true;
                    break;
                }
            }
        } catch (GarrefenException ex) {
            // Assume not
        }

        if (TRACE.level2("generate()")) {
            TRACE.exit2("generate()",
                        Boolean.valueOf(controlsTop));
        }
        // The refusal comes after the exit trace, so the traced value shows why access was denied.
        if (!controlsTop) {
            throw new GarrefenException("UI_LOGIN_CONFIG_NOT_AUTHORIZED");
        }

        return super.generate();
    }
}
