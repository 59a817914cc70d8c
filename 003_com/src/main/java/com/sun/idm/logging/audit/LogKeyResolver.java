package com.sun.idm.logging.audit;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys audit records use for object types, actions and status, each
 * list made of value and label pairs for report forms. A record keeps the
 * log key of its object type and of the right of its action; a type or
 * action without one is kept by name, and so is the status.
 */
public class LogKeyResolver {
    public static final String code_id = "$Id: LogKeyResolver.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_FAILURE = "Failure";

    LighthouseContext _context;

    public LogKeyResolver(LighthouseContext context) {
        _context = context;
    }

    /** Log key and display name of each type audit records can name. */
    public List getObjectTypesList() {
        List list = new ArrayList();
        Type[] types = Type.getTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getLogDbKey() != null) {
                list.add(types[i].getLogDbKey());
                list.add(types[i].getDisplayName());
            }
        }
        return list;
    }

    /**
     * Stored key and display name of the actions on a type, given by log
     * key or name (all actions when the type is unknown).
     */
    public List getActionList(String objectType) {
        Type type = findType(objectType);
        Right[] rights = (type != null) ? type.getRights() : null;
        if (rights == null)
            rights = Right.listRights();
        List list = new ArrayList();
        for (int i = 0; rights != null && i < rights.length; i++) {
            list.add(getActionDbKey(rights[i].getName()));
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

    /** Display name of a type given by log key or name. */
    public String mapObjectTypeToDisplayName(String typeName) {
        Type type = findType(typeName);
        return (type != null) ? type.getDisplayName() : typeName;
    }

    static Type findType(String keyOrName) {
        Type type = Type.findTypeByLogDbKey(keyOrName);
        return (type != null) ? type : Type.findType(keyOrName);
    }

    /** The key a record keeps for an action: its right's log key, else the action. */
    public static String getActionDbKey(String action) {
        Right right = Right.findRight(action);
        return (right != null && right.getLogDbKey() != null) ? right.getLogDbKey() : action;
    }

    /** The action a record's key stands for. */
    public static String getActionName(String dbKey) {
        Right right = Right.findRightByLogDbKey(dbKey);
        return (right != null) ? right.getName() : dbKey;
    }

    /** The key a record keeps for an object type: the type's log key, else the name. */
    public static String getObjectTypeDbKey(String typeName) {
        Type type = Type.findType(typeName);
        return (type != null && type.getLogDbKey() != null) ? type.getLogDbKey() : typeName;
    }

    /** The object type a record's key stands for. */
    public static String getObjectTypeName(String dbKey) {
        Type type = Type.findTypeByLogDbKey(dbKey);
        return (type != null) ? type.getName() : dbKey;
    }
}
