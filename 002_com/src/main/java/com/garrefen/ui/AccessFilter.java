/*
 * Decides, through accept, whether a subject is admitted for a given session.
 */
package com.garrefen.ui;

import com.garrefen.object.Subject;
import com.garrefen.session.Session;

public interface AccessFilter {
    // Id string for id command.
    public static final String code_id = "$Id: AccessFilter.java,v 1.5 2008/11/05 21:56:57 devuser Exp $";

    public boolean accept(Session session, Subject subject);
}
