package com.garrefen.view;

import com.garrefen.object.Configuration;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.object.WorkItemType;
import com.garrefen.object.WorkItemTypes;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Work item helpers: the administrators work items can go to, and the
 * work item type hierarchy (Configuration "WorkItemTypes").
 */
public class WorkItemUtil {

    public static final String code_id =
        "$Id: WorkItemUtil.java,v 1.1 2026/12/17 devuser Exp $";

    private WorkItemUtil() {
    }

    /**
     * The users with capabilities (administrators); with a "subject"
     * option only that user, when it is one.
     */
    public static QueryResult getAdministrators(ViewMaster session, Map options) throws GarrefenException {
        Object subject = (options != null) ? options.get("subject") : null;
        List admins = new ArrayList();
        if (subject != null) {
            WSUser u = (WSUser)session.getObjectIfExists(Type.USER, subject.toString());
            if (u != null && u.hasCapabilities())
                admins.add(u);
        }
        else {
            QueryResult users = session.getObjects(Type.USER, null);
            while (users.hasNext()) {
                Object o = users.next().getObject();
                WSUser u = (o instanceof WSUser) ? (WSUser)o : null;
                if (u != null && u.hasCapabilities())
                    admins.add(u);
            }
        }
        return new QueryResultAdapter(admins);
    }

    /** True when the work item type is the other one or one of its sub types. */
    public static boolean workItemTypeIsOrIsChildOf(LighthouseContext context, String type, String parent)
        throws GarrefenException {
        if (type == null || parent == null)
            return false;
        if (type.equals(parent))
            return true;
        Configuration config = (Configuration)context.getObjectIfExists(Type.CONFIGURATION, WorkItemTypes.OBJECT_NAME);
        Object ext = (config != null) ? config.getExtension() : null;
        WorkItemType p = (ext instanceof WorkItemTypes) ? ((WorkItemTypes)ext).getType(parent) : null;
        return p != null && p.isApplicable(type);
    }
}
