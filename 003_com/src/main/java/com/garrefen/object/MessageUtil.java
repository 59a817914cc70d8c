/*
 * Turns localized display text back into message catalog keys for actions, results, event
 * parameters and object types. Each public lookup first calls its check method. On first use, that
 * method fetches the shared Catalog and fills a Hashtable whose keys are the catalog's formatted
 * text and whose values are the catalog keys. Lookups that miss return the caller's text
 * unchanged, except the type lookup, which can return null.
 */
package com.garrefen.object;

import com.garrefen.msgcat.Catalog;

import java.util.Hashtable;

public class MessageUtil {

    public static final String code_id = "$Id: MessageUtil.java,v 1.3 2009/03/06 20:02:12 devuser Exp $";

    /**
     * Catalog fetched by whichever check method runs first, then shared by all four tables.
     */
    private static Catalog _mc = null;
    
    /**
     * Reverse tables from formatted catalog text to catalog key. Each stays null until its check
     * method fills it and is not rebuilt afterwards, so it keeps the text the catalog produced at
     * that first call.
     */
    private static Hashtable _typekeys = null;
    private static Hashtable _actionkeys = null;
    private static Hashtable _resultkeys = null;
    private static Hashtable _eventparmkeys = null;
    
    //////////////////////////////////////////////////
    //
    // Public functions
    /////////////////////////////////////////////////
    public static String getActionDisplayKey(String actionName) {
        // Text equal to the catalog's formatted form of LG_DELETE comes back as "LG_DELETE";
        // unknown text comes back unchanged. A null actionName makes Hashtable.get throw
        // NullPointerException.
        checkActionKeys();
        String retval = (String) _actionkeys.get(actionName);
        
        if (retval == null) {
            return actionName;
        }
        return retval;
    }
    
    public static String getEventParmDisplayKey(String eventParmName) {
        checkEventParmKeys();
        String retval = null;
        // A null name skips the lookup and is returned as is. Both the table keys and the argument
        // are upper-cased, so matching ignores case: if the catalog formats UI_WORKFLOW_JAVA_EMAIL
        // as "Email", then "email" and "EMAIL" both give that key.
        if (eventParmName != null)
            retval = (String)_eventparmkeys.get(eventParmName.toUpperCase());
        if (retval == null) {
            return eventParmName;
        }
        return retval;
    }
    
    public static String getResultDisplayKey(String resultName) {
        checkResultKeys();
        // Same reverse lookup as for actions, over only the success and failure entries.
        String retval = (String) _resultkeys.get(resultName);
       
        if (retval == null) {
            return resultName;
        }
        return retval;
    }
    
    public static String getTypeDisplayKey(String typeName) {
        checkTypeKeys();
        String retval = null;
        // A Type found for the name takes precedence and its display name is returned. Only
        // otherwise is the reverse table consulted, and a miss there yields null rather than the
        // input.
        Type t = Type.findType(typeName);
        if (t != null)
            retval = t.getDisplayName();
        else
            retval = (String)_typekeys.get(typeName);
        
        return retval;
    }
    
    //////////////////////////////////////////////////
    //
    // Private functions
    //
    //////////////////////////////////////////////////
    
    private static void checkActionKeys() {
        // The catalog check is repeated in every check method because any of them may be the first
        // to run.
        if (_mc == null) {
            _mc = Catalog.getCatalog();
        }
        if (_actionkeys == null) {
            _actionkeys = new Hashtable();
            // Entries are keyed by formatted text, so if two keys format to the same text, the
            // later put replaces the earlier and the key listed last is the one returned.
            _actionkeys.put(_mc.format("LG_APPROVE", null), "LG_APPROVE");
            _actionkeys.put(_mc.format("LG_CHANGE", null), "LG_CHANGE");
            _actionkeys.put(_mc.format("LG_CONNECT", null), "LG_CONNECT");
            _actionkeys.put(_mc.format("LG_CONFIGURE", null), "LG_CONFIGURE");
            _actionkeys.put(_mc.format("LG_CREATE", null), "LG_CREATE");
            _actionkeys.put(_mc.format("LG_CREDENTIALS_EXPIRED", null), "LG_CREDENTIALS_EXPIRED");
            _actionkeys.put(_mc.format("LG_DELETE", null), "LG_DELETE");
            _actionkeys.put(_mc.format("LG_DISCONNECT", null), "LG_DISCONNECT");
            _actionkeys.put(_mc.format("LG_DISABLE", null), "LG_DISABLE");
            _actionkeys.put(_mc.format("LG_ENABLE", null), "LG_ENABLE");
            _actionkeys.put(_mc.format("LG_LAUNCH", null), "LG_LAUNCH");
            _actionkeys.put(_mc.format("LG_LOGIN", null), "LG_LOGIN");
            _actionkeys.put(_mc.format("LG_LOGOUT", null), "LG_LOGOUT");
            _actionkeys.put(_mc.format("LG_MODIFY", null), "LG_MODIFY");
            _actionkeys.put(_mc.format("LG_NATIVE_CHANGE", null), "LG_NATIVE_CHANGE");
            _actionkeys.put(_mc.format("LG_RESET", null), "LG_RESET");
            _actionkeys.put(_mc.format("LG_REJECT", null), "LG_REJECT");
            _actionkeys.put(_mc.format("LG_TERMINATE", null), "LG_TERMINATE");
            _actionkeys.put(_mc.format("LG_VIEW", null), "LG_VIEW");
        }
    }
    
    private static void checkEventParmKeys() {
        if (_mc == null) {
            _mc = Catalog.getCatalog();
        }
        if (_eventparmkeys == null) {
            _eventparmkeys = new Hashtable();
            // Keys are upper-cased here to match the upper-cased argument in
            // getEventParmDisplayKey.
            _eventparmkeys.put(_mc.format("UI_WORKFLOW_JAVA_FULL_NAME", null).toUpperCase(), "UI_WORKFLOW_JAVA_FULL_NAME");
            _eventparmkeys.put(_mc.format("UI_WORKFLOW_JAVA_EMAIL", null).toUpperCase(), "UI_WORKFLOW_JAVA_EMAIL");
            _eventparmkeys.put(_mc.format("UI_WORKFLOW_JAVA_ORG", null).toUpperCase(), "UI_WORKFLOW_JAVA_ORG");
            _eventparmkeys.put(_mc.format("UI_REPTS_XML_CLIENT_IP_LABEL", null).toUpperCase(), "UI_REPTS_XML_CLIENT_IP_LABEL");
            _eventparmkeys.put(_mc.format("UI_REPTS_XML_SESSION_IP_LABEL", null).toUpperCase(), "UI_REPTS_XML_SESSION_IP_LABEL");
        }
    }
    
    private static void checkResultKeys() {
        if (_mc == null) {
            _mc = Catalog.getCatalog();
        }
        if (_resultkeys == null) {
            _resultkeys = new Hashtable();
            _resultkeys.put(_mc.format("LG_SUCCESS", null), "LG_SUCCESS");
            _resultkeys.put(_mc.format("LG_FAILURE", null), "LG_FAILURE");
        }
    }
    
    private static void checkTypeKeys() {
        if (_mc == null) {
            _mc = Catalog.getCatalog();
        }
        if (_typekeys == null) {
            _typekeys = new Hashtable();
            _typekeys.put(_mc.format("LG_ADMINISTRATOR", null), "LG_ADMINISTRATOR");
            _typekeys.put(_mc.format("LG_ADMIN_GROUP", null), "LG_ADMIN_GROUP");
            _typekeys.put(_mc.format("LG_AUDIT_CONFIG", null), "LG_AUDIT_CONFIG");
            _typekeys.put(_mc.format("LG_EMAIL_TEMPLATE", null), "LG_EMAIL_TEMPLATE");
            _typekeys.put(_mc.format("LG_LIGHTHOUSE_ACCOUNT", null), "LG_LIGHTHOUSE_ACCOUNT");
            _typekeys.put(_mc.format("LG_LOGIN_CONFIG", null), "LG_LOGIN_CONFIG");
            _typekeys.put(_mc.format("LG_OBJECT_GROUP", null), "LG_OBJECT_GROUP");
            _typekeys.put(_mc.format("LG_POLICY", null), "LG_POLICY");
            _typekeys.put(_mc.format("LG_RESOURCE", null), "LG_RESOURCE");
            _typekeys.put(_mc.format("LG_ROLE", null), "LG_ROLE");
            _typekeys.put(_mc.format("LG_USER", null), "LG_USER");
            _typekeys.put(_mc.format("LG_RESOURCE_ACCOUNT", null), "LG_RESOURCE_ACCOUNT");
            _typekeys.put(_mc.format("LG_RESOURCE_OBJECT", null), "LG_RESOURCE_OBJECT");
            _typekeys.put(_mc.format("LG_RISK_REPORT_TASK", null), "LG_RISK_REPORT_TASK");
            _typekeys.put(_mc.format("LG_TASK_DEFINITION", null), "LG_TASK_DEFINITION");
            _typekeys.put(_mc.format("LG_TASK_INSTANCE", null), "LG_TASK_INSTANCE");
            _typekeys.put(_mc.format("LG_TASK_SCHEDULE", null), "LG_TASK_SCHEDULE");
        }
    }    
}
