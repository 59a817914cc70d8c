package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Utility class to help clients convert/normalize a view object.
 */
public class ViewUtil {
    //--------------------------------------------------------------------------
    //
    // Class data
    //
    //--------------------------------------------------------------------------
    
    public static final String code_id = 
        "$Id: ViewUtil.java,v 1.11.8.2 2009/09/05 06:33:25 dev1 Exp $";
    
    private static final String CLASS =
        "com.garrefen.object.ViewUtil";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    private static final String DELEGATED_ACTIONS_PATH = 
        "delegatedActions[*].name";

    /**
     * Try to resolve named form.
     */
    public static Form getForm(LighthouseContext ctx, String id) 
        throws GarrefenException 
    {
        // The one-argument form defaults to a user form with system configuration overrides
        // enabled.
        return getForm(ctx, id, Type.USER_FORM);
    }
    
    /**
     * Override lookup stays on. Pass false to the four-argument version to load exactly the named
     * form.
     */
    public static Form getForm(LighthouseContext ctx, String id, Type baseType) 
        throws GarrefenException 
    {
        return getForm(ctx, id, baseType, true);
    }

    /**
     * Get the form associated with the given name or id.
     * Optionally, check the system config for an override form associated
     * with the given form id.
     * @param ctx LighthouseContext object
     * @param id  Form name or id.
     * @param baseType    USER_FORM, ROLE_FORM,
     * @param checkSystemConfigOverrides Whether to check SysConfig for overrides.
     */
    public static Form getForm(LighthouseContext ctx, String id, Type baseType,
            boolean checkSystemConfigOverrides) 
        throws GarrefenException 
    {
        // The lookup order matters. A system configuration entry "form.<id>" can redirect id
        // before any object is fetched. The base type is tried first, and CONFIGURATION is the
        // fallback.
        Form form = null;

        // Check if it's one of the overriden forms.
        String path = "form." + id;
        if (checkSystemConfigOverrides) {
            String formName = SystemConfiguration.get(ctx.getCache(), path);
            if (formName != null) {
                // From here on id is the overriding name, so the error message below reports the
                // redirected name rather than the one the caller passed.
                id = formName;
            }
        }
        
        // CONFIGURATION is the catch-all type
        Configuration config = 
            (Configuration)ctx.getObjectIfExists(baseType, id);
        if (config == null) {
            config = (Configuration)ctx.getObject(Type.CONFIGURATION, id);
        }
        if (config != null) {
            Object o = config.getExtension();
            if (o instanceof Form) {
                form = (Form)o;
            }
        }
        
        if (form == null) {
            ObjectRef r = config.getFormObjectRef();
            if (r != null) {
                Object o =  config.resolve(r);
                if (o instanceof Configuration) {
                    Configuration formConfig = (Configuration)o;  
                    o = formConfig.getExtension();
                    if (o instanceof Form) {
                        form = (Form)o;
                    }
                }
            }
        }
      
        if (null == form) {
            Object[] args = { id };
            Message msg = new Message("SES_FORM_ID_ERROR", args);
            throw new GarrefenException(msg);
        }
        
        // Includes are resolved before the name is set, so nested forms get their own fallback
        // names, not this form's.
        resolveIncludes(form, ctx.getCache());
        
        // Set the form name in case the caller wants that. Always use the 
        // Configuration's name in case the form has a different name.
        form.setName(config.getNameOrId()); 
        
        return form;

    }


    /**
     *  Fill in the resolvedIncludes field of the form.
     *  @param form the form object
     *  @param cache most of the includes should be in the object cache already
     *      so use it before looking in the database.
     */
    public static void resolveIncludes(Form form, ObjectCache cache)
        throws GarrefenException
    {
        // When there are no includes, resolvedIncludes is left untouched. Otherwise it is replaced
        // even if nothing resolves.
        List includes = form.getIncludes();
        if (includes != null) {  // this form has includes.
            List resolved = new ArrayList();
            
            for (int i=0; i<includes.size(); i++) {
                ObjectRef ref = (ObjectRef)includes.get(i);
                // Get this actual form.
                PersistentObject obj = cache.getObject(ref.getType(), ref.getIdOrName());
     
                // Only Configuration objects holding a Form or Library, and TaskDefinitions with a
                // form, are kept. Any other include is dropped without error.
                if (obj instanceof Configuration) {
                    Object ext = ((Configuration)obj).getExtension();
                    
                    // An included Configuration could contain:
                    // 1. PowerView forms
                    // 2. Library
                    
                    if (ext instanceof Form) {
                        Form extform = (Form)ext;
                        // A nameless included form takes its container object's name. A name that
                        // is already set is kept.
                        if (extform.getName() == null) {
                            extform.setName(obj.getName());
                        }
                        resolved.add(ext);
                        // Recursion is depth first, so each included form has its own
                        // resolvedIncludes filled before the list is set on the parent.
                        resolveIncludes((Form)ext, cache);
                    }
                    else if (ext instanceof Library) {
                        // Save the Library
                        resolved.add(ext);
                    }
                }
                else if (obj instanceof TaskDefinition) {
                    // The include could be an approval form that is part of
                    // a workflow.
                    Form taskform = ((TaskDefinition)obj).getForm();
                    if (taskform != null) {
                        if (taskform.getName() == null) {
                            taskform.setName(obj.getName());
                        }
                        resolved.add(taskform);
                        resolveIncludes(taskform, cache);
                    }
                }
            } // end of for each include
            
            // now put resolved list back in parent form.
            form.setResolvedIncludes(resolved);
        }
    }
    
    /**
     * Handle encrypted vs string comparison.
     */
    public static boolean compareValues(Object v1, Object v2) {
        // Two nulls are equal. A null and a non-null value never are.
        boolean equal = false;
        if (v1 == null) {
            equal = (v2 == null);
        }
        else {
            if (v2 == null) {
                // a non-null value never equals null
            }
            else {
                if (v1 instanceof EncryptedData) {
                    if (v2 instanceof EncryptedData) {
                        equal = ((EncryptedData)v1).equals((EncryptedData)v2);
                    }
                    else {
                        // For mixed inputs the encrypted side is decrypted and compared as a
                        // string with the other side's toString(), so an encrypted "5" equals the
                        // Integer 5.
                        String sv1 = ((EncryptedData)v1).decryptToString();
                        equal = sv1.equals(v2.toString());
                    }
                }
                else {
                    if (v2 instanceof EncryptedData) {
                        if (v1 instanceof EncryptedData) {
                            equal = ((EncryptedData)v1).equals((EncryptedData)v2);
                        }
                        else {
                            String sv2 = ((EncryptedData)v2).decryptToString();
                            equal = sv2.equals(v1.toString());
                        }
                    }   
                    else {
                        equal = v1.equals(v2);
                    }
                }
            }
        }
        
        return equal;
    }
    
    /**
     * Handle flexible assignment of a string value (FlexView style).
     */
    public static String getString(Object value) {
        // Null in gives null out. Encrypted values come back as plain text.
        String s = null;
        if (value instanceof String) {
            s = (String)value;
        }
        else if (value instanceof EncryptedData) {
            s = ((EncryptedData)value).decryptToString();
        }
        else if (value != null) {
            s = value.toString();
        }
        return s;
    }
    
    /**
     * Handle flexible assignement of an encrypted attribute value.
     */
    public static EncryptedData getEncrypted(Object value) {
        EncryptedData ed = null;
        if (value != null) {
            if (value instanceof EncryptedData) {
                ed = (EncryptedData)value;
            } 
            else if (value instanceof String) {
                String s = (String)value;
                // An empty string yields null instead of an encrypted empty value.
                if (s.length() > 0) {
                    ed = new EncryptedData((String)value);
                }
            }
            else {
                // Values that are neither String nor EncryptedData are encrypted from their
                // toString().
                ed = new EncryptedData(value.toString());
            }
        }
        return ed;
    }
 
    /**
     * Handle flexible assignment of an encrypted attribute value.
     */
    public static EncryptedData getEncrypted(GenericObject obj, String name) {
        return getEncrypted(obj.get(name));
    }
    
    /**
     * Handle flexible assignment of a date value.
     */
    public static Date getDate(Object value) {
        Date d = null;
        if (value != null) {
            if (value instanceof Date) {
                d = (Date)value;
            }
            else if (value instanceof String) {
                try {
                    // An unparseable string yields null, the same result as no value.
                    d = Util.stringToDate((String)value);
                }
                catch (ParseException e) { }
            }
        }
        return d;
    }
    
    /**
     * Handle flexible assignment of a boolean value.
     */
    public static boolean getBoolean(Object value) {
        // Only Boolean.TRUE, the exact lowercase string "true" or a nonzero Integer give true.
        // "TRUE", "yes", null and all other types give false.
        boolean b = false;
        if (value instanceof Boolean) {
            Boolean bo = (Boolean)value;
            b = bo.booleanValue();
        } 
        else if (value instanceof String) {
            String s = (String)value;
            b = s.equals("true");
        }
        else if (value instanceof Integer) {
            int n = ((Integer)value).intValue();
            b = (n != 0);
        }
        return b;   
    }
    
    /**
     * Handle flexible assignment of a list value.
     */
    public static List getList(Object value) {
        // Null stays null. An array becomes a fixed-size list backed by that array, and any other
        // single value is wrapped in a new one-element list.
        List l = null;
        if ((value != null) && (value instanceof List)) {
            l = (List)value;
        }
        else if (value != null) {
            if (value instanceof Object[]) {
                l = Arrays.asList((Object[])value);
            }
            else {
                l = new ArrayList();
                l.add(value);
            }
        }
        return l;
    }
    
    /**
     * Put the named string value in the view if the value is non-null.
     */
    public static void put(GenericObject view, String attname, String value) 
        throws GarrefenException 
    {
        if (null != value) {
            view.put(attname, value);
        }
    }
    
    /**
     * Put the named boolean value in the view if the value is true.
     */
    public static void put(GenericObject view, String attname, boolean value) 
        throws GarrefenException 
    {
        // False is never written, so a missing attribute is read back as false by getBoolean.
        if (value) {
            view.put(attname, Boolean.valueOf(value));
        }
    }
    
    /**
     * Put the named encrypted value in the view if the value is non-null.
     */
    public static void put(GenericObject view, String attname, EncryptedData value) 
        throws GarrefenException 
    {
        if (null != value) {
            view.put(attname, value);
        }
    }
    
    /**
     * Put the named date value in the view if the value is non-null.
     */
    public static void put(GenericObject view, String attname, Date date) 
        throws GarrefenException 
    {
        if (null != date) {
            view.put(attname, date);
        }
    }
    
    /**
     * Copy the named value from the source to the destination map.
     */
    public static void copy(Map src, Map dest, String attname) {
        // A null value or a missing key leaves any existing entry in dest unchanged.
        Object value = src.get(attname);
        if (null != value) {
            dest.put(attname, value);
        }
    }

    /**
     * Gets the delegate resource that can process a particular action.
     * This will return the last matching action delegate.
     * @param actionDelegates List of action delegates
     * @param actionName Action name
     * @return Name of action delegate that can process the action or null if no action delegates can process it
     */
    public static final String getActionDelegateResource(List<GenericObject> actionDelegates, String actionName) {
        String resource = null;
        if (actionDelegates != null) {
            // The loop does not stop at the first match, so the last matching delegate wins. Null
            // delegates and delegates with no actions are skipped.
            for (GenericObject actionDelegate : actionDelegates) {
                if (actionDelegate != null) {
                    List<String> delegatedActions = actionDelegate.getList(DELEGATED_ACTIONS_PATH);
                    if (delegatedActions != null && delegatedActions.contains(actionName)) {
                        resource = actionDelegate.getName();
                    }
                }
            }
        }
        return resource;
    }
}
