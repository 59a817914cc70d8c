package com.sun.idm.logging.audit;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys audit records use for object types, actions and status, each
 * list made of value and label pairs for report forms.
 */
public class LogKeyResolver {
    public static final String code_id = "$Id: LogKeyResolver.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_FAILURE = "Failure";

    LighthouseContext _context;

    public LogKeyResolver(LighthouseContext context) {
        _context = context;
    }

    /** Type name and display name of each type audit records can name. */
    public List getObjectTypesList() {
        List list = new ArrayList();
        Type[] types = Type.getTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getLogDbKey() != null) {
                list.add(types[i].getName());
                list.add(types[i].getDisplayName());
            }
        }
        return list;
    }

    /** Right name and display name of the actions on a type (all actions when the type is unknown). */
    public List getActionList(String objectType) {
        Type type = (objectType != null) ? Type.findType(objectType) : null;
        Right[] rights = (type != null) ? type.getRights() : null;
        if (rights == null)
            rights = Right.listRights();
        List list = new ArrayList();
        for (int i = 0; rights != null && i < rights.length; i++) {
            list.add(rights[i].getName());
            list.add(rights[i].getDisplayName());
        }
        return list;
    }

    public List getStatusList() {
        List list = new ArrayList();
        list.add(STATUS_SUCCESS);
        list.add(STATUS_SUCCESS);
        list.add(STATUS_FAILURE);
        list.add(STATUS_FAILURE);
        return list;
    }

    public String mapObjectTypeToDisplayName(String typeName) {
        Type type = (typeName != null) ? Type.findType(typeName) : null;
        return (type != null) ? type.getDisplayName() : typeName;
    }
}
