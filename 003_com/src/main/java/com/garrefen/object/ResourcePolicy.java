/*
 * Reads and edits per-parameter policy values held in the extension of one Configuration object,
 * which is fetched either read-only or checked out for editing. Each value is stored in that
 * extension under a dotted key built by qualifyPolicyParameter from the scope and, for scopes
 * above GLOBAL, the resource, so the set, remove and get calls for one scope address the same
 * entry. Edits stay in the instance's extension object until checkin writes it back, and unlock
 * releases the checkout. getEffectivePolicyValue tries RESOURCE scope first, then each earlier
 * scope until one is set, and static variants read through an ObjectCache without any checkout.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.util.GarrefenException;

/**
 *  Reads and edits resource policy values stored in the
 *  ResourcePolicy configuration object, keyed by scope.
 */
public class ResourcePolicy {

    public static final String code_id = "$Id: ResourcePolicy.java,v 1.8 2008/11/05 21:58:49 devuser Exp $";
    private static final String CLASS = "com.garrefen.object.ResourcePolicy";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    /**
     * Repository id of the single Configuration object that every instance, and the static unlock,
     * reads and writes.
     */
    public static final String REPOSITORY_ID = "#ID#Configuration:ResourcePolicy";

    private Configuration _config;
    private GenericObject _policyConfig;
    private LighthouseContext _context;
    /**
     * True when the object was fetched without checkout; checkin refuses such an instance.
     */
    private boolean _readonly;

    public ResourcePolicy(LighthouseContext context) throws GarrefenException {
        this(context, false);
    }

    public ResourcePolicy(LighthouseContext context, boolean checkout)
    throws GarrefenException {
        _context = context;
        // checkout takes the object for editing; otherwise getObject fetches it for reading only.
        if (checkout) {
            _config = (Configuration)_context.checkoutObject(
                                              Type.CONFIGURATION,
                                              REPOSITORY_ID,
                                              null);
            _readonly = false;
        } else {
            _config = (Configuration)_context.getObject(Type.CONFIGURATION,
                                                        REPOSITORY_ID);
            _readonly = true;
        }
        // The extension may be null, in which case each set and remove on this instance does
        // nothing and each get returns null.
        _policyConfig = (GenericObject)_config.getExtension();
        if (checkout && _policyConfig != null) {
            // On checkout, edits are made on the object returned by cloneObject, and they reach
            // the Configuration only when checkin sets it as the extension.
            _policyConfig = (GenericObject)_policyConfig.cloneObject();
        }
    }

    public static void unlock(LighthouseContext context)
        throws GarrefenException {
        try {
            // ItemNotFound is swallowed so unlocking a missing configuration is not an error;
            // other GarrefenExceptions propagate.
            context.unlockObject(Type.CONFIGURATION, REPOSITORY_ID, null);
        } catch (ItemNotFound ex) {
            // don't worry if it doesn't exist
        }
    }

    public void unlock() throws GarrefenException {
        try {
            _context.unlockObject(Type.CONFIGURATION, REPOSITORY_ID, null);
        } catch (ItemNotFound ex) {
            // don't worry if it doesn't exist
        }  
    }

    public void checkin() throws ItemNotLocked, GarrefenException {
        // Only a checked-out instance may be checked in; a read-only one throws ItemNotLocked
        // before touching the repository.
        if (_readonly) {
            throw new ItemNotLocked();
        }
        // The edited extension is set back on the Configuration before checkinObject so the
        // checked-in object carries the edits.
        _config.setExtension(_policyConfig);
        _context.checkinObject(_config, null);
    }

    public void setPolicy(String parameter, Object value)
    throws GarrefenException {
        setPolicy(parameter, value, null, ScopeType.GLOBAL);
    }

    public void setPolicy(String parameter, Object value, Resource res)
    throws GarrefenException {
        setPolicy(parameter, value, res, ScopeType.RESOURCE);
    }

    public void setPolicy(String parameter, Object value, Resource res, ScopeType scope)
    throws GarrefenException {
        final String METHOD = "setPolicy";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD,
                         new Object[] { parameter, value, res, scope });
        }
        // Scopes above GLOBAL build their key from the resource, so a null resource is rejected
        // here before qualifyPolicyParameter would dereference it.
        if (scope.greaterThan(ScopeType.GLOBAL) && (res == null)) {
            throw new IllegalArgumentException();
        }
        if (_policyConfig != null) {
            // A null value means removal: the entry under this key is deleted instead of storing
            // null.
            if (value != null) {
                String path = qualifyPolicyParameter(parameter, res, scope);
                // Each entry is a GenericObject recording the parameter name, the scope's id and
                // numeric value, and the value itself; the getters in this class read only its
                // value field.
                GenericObject policyValue = new GenericObject();
                policyValue.setName(parameter);
                policyValue.put("scopeId", scope.getId());
                policyValue.put("scope", new Integer(scope.getValue()));
                policyValue.put("value", value);
                _policyConfig.put(path, policyValue);
            } else {
                removePolicy(parameter, res, scope);
            }
        }
        TRACE.exit2(METHOD);
    }

    public void setPolicy(String parameter, String resType, Object value)
    throws GarrefenException {
        final String METHOD = "setPolicy(String, String, Object)";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { parameter, resType, value });
        }
        if (_policyConfig != null) {
            if (value != null) {
                // With resType T and parameter p the key is T.p, the same key RESTYPE scope builds
                // for a resource whose type string is T, so both paths share one entry.
                String path = qualifyPolicyParameter(parameter, resType);
                GenericObject pv = new GenericObject();
                // This overload always records RESTYPE as the scope, whatever resType names.
                ScopeType scope = ScopeType.RESTYPE;
                pv.setName(parameter);
                pv.put("scopeId", scope.getId());
                pv.put("scope", new Integer(scope.getValue()));
                pv.put("value", value);
                _policyConfig.put(path, pv);
            } else {
                removePolicy(parameter, resType);
            }
        }
        TRACE.exit2(METHOD);
    }

    public void removePolicy(String parameter)
    throws GarrefenException {
        removePolicy(parameter, null, ScopeType.GLOBAL);
    }

    public void removePolicy(String parameter, String resType)
    throws GarrefenException {
        final String METHOD = "removePolicy";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { parameter, resType });
        }
        if (_policyConfig != null) {
            String path = qualifyPolicyParameter(parameter, resType);
            _policyConfig.remove(path);
        }
        TRACE.exit2(METHOD);
    }

    public void removePolicy(String parameter, Resource res)
    throws GarrefenException {
        removePolicy(parameter, res, ScopeType.RESOURCE);
    }

    public void removePolicy(String parameter, Resource res, ScopeType scope)
    throws GarrefenException {
        final String METHOD = "removePolicy";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, new Object[] { parameter, res, scope });
        }
        // Same check as in setPolicy: a resource-based scope needs a resource to build its key.
        if (scope.greaterThan(ScopeType.GLOBAL) && (res == null)) {
            throw new IllegalArgumentException();
        }
        if (_policyConfig != null) {
            String path = qualifyPolicyParameter(parameter, res, scope);
            _policyConfig.remove(path);
        }
        TRACE.exit2(METHOD);
    }

    public Object getPolicyValue(String parameter)
    throws GarrefenException {
        return getPolicyValue(parameter, null, ScopeType.GLOBAL);
    }

    public Object getPolicyValue(String parameter, Resource res)
    throws GarrefenException {
        return getPolicyValue(parameter, res, ScopeType.RESOURCE);
    }

    /**
     * Reads from the cache without checking the object out. A missing object, a missing extension,
     * a NullPointerException or a GarrefenException all give null. The argument check sits outside
     * the try, so its IllegalArgumentException still propagates.
     */
    public static Object getPolicyValue(ObjectCache cache,
                                        String parameter,
                                        Resource res,
                                        ScopeType scope)
    throws GarrefenException {
        final String METHOD = "getPolicyValue(cache)";
        TRACE.entry2(METHOD);
        Object value = null;
        if (scope.greaterThan(ScopeType.GLOBAL) && (res == null)) {
            throw new IllegalArgumentException();
        }
        try {
            Configuration config =
                (Configuration)cache.getObjectIfExists(Type.CONFIGURATION,
                                                       REPOSITORY_ID);
            if (config != null) {
                GenericObject policyConfig =
                    (GenericObject) config.getExtension();
                if (policyConfig != null) {
                    String path = qualifyPolicyParameter(parameter, res, scope);
                    // Keys are built exactly as in the instance methods, so both read the same
                    // entries.
                    GenericObject pv = (GenericObject)policyConfig.get(path);
                    if (pv != null) {
                        value = pv.get("value");
                    }
                }
            }
        } catch (NullPointerException ex) {
            // ignored; no value is returned
        } catch (GarrefenException ex) {
            // ignored; no value is returned
        }
        TRACE.exit2(METHOD, value);
        return(value);
    }

    public Object getPolicyValue(String parameter, Resource res, ScopeType scope)
    throws GarrefenException {
        final String METHOD = "getPolicyValue";
        TRACE.entry2(METHOD);
        Object value = null;
        if (scope.greaterThan(ScopeType.GLOBAL) && (res == null)) {
            throw new IllegalArgumentException();
        }
        // Reads the instance's own extension, so on a checked-out instance edits not yet checked
        // in are already visible.
        if (_policyConfig != null) {
            String path = qualifyPolicyParameter(parameter, res, scope);
            GenericObject pv = (GenericObject)_policyConfig.get(path);
            if (pv != null) {
                value = pv.get("value");
            }
        }
        TRACE.exit2(METHOD, value);
        return(value);
    }

    public Object getPolicyValue(String parameter, String resType)
    throws GarrefenException {
        // Unlike the other getters, this one does no tracing and no argument check; the key is
        // simply resType.parameter.
        Object value = null;
        if (_policyConfig != null) {
            String path = qualifyPolicyParameter(parameter, resType);
            GenericObject pv = (GenericObject)_policyConfig.get(path);
            if (pv != null) {
                value = pv.get("value");
            }
        }
        return(value);
    }

    public Object getEffectivePolicyValue(String parameter, Resource res)
    throws GarrefenException {
        final String METHOD = "getEffectivePolicyValue";
        TRACE.entry2(METHOD);
        Object value = null;
        // Starts at RESOURCE and moves to the scope given by getPrevious until one has a non-null
        // value; the loop ends when getPrevious returns null, leaving null if no scope holds the
        // parameter. Example: if p is set at RESOURCE scope, that value returns at once; if not,
        // the next scope from getPrevious is tried.
        for (ScopeType scope = ScopeType.RESOURCE;
             scope != null; scope = scope.getPrevious()) {
            value = getPolicyValue(parameter, res, scope);
            if (value != null) {
                break;
            }
        }
        TRACE.exit2(METHOD, value);
        return(value);
    }

    public static Object getEffectivePolicyValue(ObjectCache cache,
                                                 String parameter,
                                                 Resource res)
    throws GarrefenException {
        final String METHOD = "getEffectivePolicyValue(cache)";
        TRACE.entry2(METHOD);
        Object value = null;
        // Same walk as the instance method but through the cache; because the cache read turns
        // lookup failures into null, a failure at one scope just moves on to the next.
        for (ScopeType scope = ScopeType.RESOURCE;
             scope != null; scope = scope.getPrevious()) {
            value = getPolicyValue(cache, parameter, res, scope);
            if (value != null) {
                break;
            }
        }
        TRACE.exit2(METHOD, value);
        return(value);
    }

    private static String qualifyPolicyParameter(String parameter,
                                                 Resource res,
                                                 ScopeType scope) {
        StringBuffer sb = new StringBuffer();
        // DEFAULT and GLOBAL keys use only the scope id and ignore res, which may then be null;
        // every other scope starts the key with the resource's type string.
        if (scope.equals(ScopeType.DEFAULT)) {
            sb.append(ScopeType.DEFAULT.getId());
            sb.append(".");
        } else if (scope.equals(ScopeType.GLOBAL)) {
            sb.append(ScopeType.GLOBAL.getId());
            sb.append(".");
        } else {
            String resId = res.getName();
            sb.append(res.getTypeString());
            sb.append(".");
            // Example: for parameter p, type string T and name N, RESOURCE scope gives T.N.p and
            // any other resource-based scope gives T.p.
            if (scope.equals(ScopeType.RESOURCE)) {
                sb.append(resId);
                sb.append(".");
            }
        }
        sb.append(parameter);
        return(sb.toString());
    }

    private String qualifyPolicyParameter(String parameter,
                                          String resType) {
        StringBuffer sb = new StringBuffer();
        // A null resType appends the text null, as StringBuffer.append does for a null String.
        sb.append(resType);
        sb.append(".");
        sb.append(parameter);
        return(sb.toString());
    }
}
