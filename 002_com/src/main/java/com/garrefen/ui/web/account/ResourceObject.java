/*
 * Opens an admin session for a subject string, then lists or clears cached resource objects of a
 * given type. Each method builds a Subject, gets a session from SessionFactory with fixed "Admin"
 * and "Administrator Interface" arguments, and forwards the subject's name. A null subject string
 * does nothing. The two list methods return null when any Throwable occurs.
 */
package com.garrefen.ui.web.account;

import com.garrefen.object.Subject;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Map;

public class ResourceObject {

    // Class Attributes
    public static final String code_id = "$Id: ResourceObject.java,v 1.3 2009/03/06 20:15:19 jdoe Exp $";

    /**
     * Lists objects across the given resources; caching is requested only when cacheList is
     * exactly "true".
     */
    public ArrayList listResourceObjects(String subjectString,
            String resourceObjectType, ArrayList resourceList, Map options,
            String cacheList) {
        ArrayList resList = null;
        if (subjectString != null) {
            try {
                Subject subject = new Subject(subjectString);
                Session wsSess = SessionFactory.getSession(subject, "Admin",
                        "Administrator Interface");
                // A null cacheList throws inside the try and, like any other failure, ends with
                // null being returned.
                resList = wsSess.listResourceObjects(resourceObjectType,
                        resourceList, options, subject.getName(), cacheList
                                .equals("true"), 0L, false);
            } catch (Throwable th) {
                // ignored; null is returned
            }
        }
        return resList;
    }

    /**
     * Same as the list overload above, but limited to the single resource resId.
     */
    public ArrayList listResourceObjects(String subjectString,
            String resourceObjectType, String resId, Map options,
            String cacheList) {
        ArrayList resList = null;
        if (subjectString != null) {
            try {
                Subject subject = new Subject(subjectString);
                Session wsSess = SessionFactory.getSession(subject, "Admin",
                        "Administrator Interface");
                resList = wsSess.listResourceObjects(resourceObjectType, resId,
                        options, subject.getName(), cacheList.equals("true"), 0L,
                        false);
            } catch (Throwable th) {
                // ignored; null is returned
            }
        }
        return resList;
    }

    /**
     * Only GarrefenException is caught here; any other exception reaches the caller. A null
     * subjectString does nothing.
     */
    public void clearResourceObjectListCache(String subjectString,
            String resourceObjectType, String resId) {
        if (subjectString != null) {
            try {
                Subject subject = new Subject(subjectString);
                Session wsSess = SessionFactory.getSession(subject, "Admin",
                        "Administrator Interface");
                // Clears the subject's cached list for this object type on the given resource.
                wsSess.clearResourceObjectListCache(subject.getName(),
                        resourceObjectType, resId);
            } catch (GarrefenException e) {
                // Eat exception
            }
        }
    }

}
