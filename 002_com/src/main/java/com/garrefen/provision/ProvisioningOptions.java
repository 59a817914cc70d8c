/*
 * Holds the settings of one provisioning request in plain fields with getters and setters, and
 * turns them into a map of strings and lists and back. The user and the party who asks can each be
 * given as an object or as a name. The name getters fall back to the object's name, so toMap
 * writes names and never objects. fromMap reverses toMap but restores only names, so getUser and
 * getSubject return null on its result. The flags travel as "true" or "false" strings.
 */
package com.garrefen.provision;

import com.garrefen.object.Subject;
import com.garrefen.object.WSUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a provisioning request is about and how to carry it out: the user
 * (object or name), who asks, the resources to touch, and whether
 * accounts may be created or deleted.
 */
public class ProvisioningOptions {

    public static final String code_id =
        "$Id: ProvisioningOptions.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Keys used by both toMap and fromMap; renaming one stops fromMap from reading maps written
     * under the old key.
     */
    public static final String OP_USER_NAME = "userName";
    public static final String OP_ADMIN_NAME = "adminName";
    public static final String OP_LOGIN_APP = "loginApp";
    public static final String OP_TARGETS = "targets";
    public static final String OP_FETCH_ACCOUNTS = "fetchAccounts";
    public static final String OP_NO_CREATE = "noCreate";
    public static final String OP_NO_DELETE = "noDelete";
    public static final String OP_FORCE_DELETE = "forceDelete";
    public static final String OP_NEW_USER = "newUser";

    /**
     * _user and _userName may both be set, and a set _userName wins in getUserName even when it
     * differs from _user's name.
     */
    WSUser _user;
    String _userName;
    Subject _subject;
    String _adminName;
    String _loginAppName;
    List _targets;
    boolean _fetchAccounts;
    boolean _noCreate;
    boolean _noDelete;
    boolean _forceDelete;
    boolean _newLighthouseUser;

    public ProvisioningOptions() {
    }

    public WSUser getUser() { return _user; }

    public void setUser(WSUser user) { _user = user; }

    /** The user's name: the one set, else that of the user object. */
    public String getUserName() {
        // With neither field set this returns null; with only a user object named "jdoe" it
        // returns "jdoe".
        return (_userName != null || _user == null) ? _userName : _user.getName();
    }

    public void setUserName(String name) { _userName = name; }

    public Subject getSubject() { return _subject; }

    public void setSubject(Subject subject) { _subject = subject; }

    /** Who asks: the administrator name set, else the subject's name. */
    public String getAdminName() {
        // Same precedence as getUserName: a set name wins, and with neither field set the result
        // is null.
        return (_adminName != null || _subject == null) ? _adminName : _subject.getName();
    }

    public void setAdminName(String name) { _adminName = name; }

    public String getLoginAppName() { return _loginAppName; }

    public void setLoginAppName(String name) { _loginAppName = name; }

    /** Resource names to touch; null for all. */
    public List getTargets() { return _targets; }

    public void setTargets(List targets) { _targets = targets; }

    public boolean isFetchAccounts() { return _fetchAccounts; }

    public void setFetchAccounts(boolean b) { _fetchAccounts = b; }

    public boolean isNoCreate() { return _noCreate; }

    public void setNoCreate(boolean b) { _noCreate = b; }

    public boolean isNoDelete() { return _noDelete; }

    public void setNoDelete(boolean b) { _noDelete = b; }

    public boolean isForceDelete() { return _forceDelete; }

    public void setForceDelete(boolean b) { _forceDelete = b; }

    public boolean isNewLighthouseUser() { return _newLighthouseUser; }

    public void setNewLighthouseUser(boolean b) { _newLighthouseUser = b; }

    /** The options as a map of strings and lists (the user by name). */
    public Map toMap() {
        // Null names, login app and targets are left out of the map rather than stored, so fromMap
        // finds them absent and restores null; the five flags are always written.
        Map map = new HashMap();
        put(map, OP_USER_NAME, getUserName());
        put(map, OP_ADMIN_NAME, getAdminName());
        put(map, OP_LOGIN_APP, _loginAppName);
        put(map, OP_TARGETS, _targets);
        map.put(OP_FETCH_ACCOUNTS, String.valueOf(_fetchAccounts));
        map.put(OP_NO_CREATE, String.valueOf(_noCreate));
        map.put(OP_NO_DELETE, String.valueOf(_noDelete));
        map.put(OP_FORCE_DELETE, String.valueOf(_forceDelete));
        map.put(OP_NEW_USER, String.valueOf(_newLighthouseUser));
        return map;
    }

    /** Options from a map made by toMap. */
    public static ProvisioningOptions fromMap(Map map) {
        ProvisioningOptions ops = new ProvisioningOptions();
        if (map == null)
            return ops;
        // str takes any value's string form, so a non-string stored under a name key still comes
        // back as text.
        ops._userName = str(map.get(OP_USER_NAME));
        ops._adminName = str(map.get(OP_ADMIN_NAME));
        ops._loginAppName = str(map.get(OP_LOGIN_APP));
        Object t = map.get(OP_TARGETS);
        // A targets value that is not a List is dropped to null, which stands for all resources.
        ops._targets = (t instanceof List) ? (List)t : null;
        ops._fetchAccounts = bool(map.get(OP_FETCH_ACCOUNTS));
        ops._noCreate = bool(map.get(OP_NO_CREATE));
        ops._noDelete = bool(map.get(OP_NO_DELETE));
        ops._forceDelete = bool(map.get(OP_FORCE_DELETE));
        ops._newLighthouseUser = bool(map.get(OP_NEW_USER));
        return ops;
    }

    static void put(Map map, String name, Object value) {
        if (value != null)
            map.put(name, value);
    }

    static String str(Object o) {
        return (o != null) ? o.toString() : null;
    }

    static boolean bool(Object o) {
        // Only a string equal to "true", ignoring case, gives true; null, "yes" or "1" give false.
        return o != null && Boolean.valueOf(o.toString()).booleanValue();
    }
}
