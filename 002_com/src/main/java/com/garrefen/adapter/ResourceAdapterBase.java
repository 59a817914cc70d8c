package com.garrefen.adapter;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAction;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the resource adapters: holds the resource, and makes the proxy
 * through which callers reach the adapter class the resource names.
 */
public abstract class ResourceAdapterBase implements ResourceAdapter {

    public static final String code_id =
        "$Id: ResourceAdapterBase.java,v 1.1 2026/12/17 devuser Exp $";

    /** One lock object per resource name, shared by all its proxies. */
    private static final Map _locks = new HashMap();

    protected Resource _resource;

    /**
     * The adapter of a resource, behind a proxy; null when the resource
     * names no adapter class.
     */
    public static ResourceAdapter getAdapterProxy(Resource resource, LighthouseContext context)
        throws GarrefenException {
        if (resource == null)
            return null;
        String className = resource.getAdapterClassName();
        if (className == null)
            return null;
        ResourceAdapter adapter;
        try {
            adapter = (ResourceAdapter)Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ConfigurationError(new Message("No resource adapter " + className + ": " + e));
        }
        adapter.setResource(resource);
        Object lock;
        synchronized (_locks) {
            lock = _locks.get(resource.getName());
            if (lock == null) {
                lock = new Object();
                _locks.put(resource.getName(), lock);
            }
        }
        return new ResourceAdapterProxy(adapter, lock);
    }

    public void setResource(Resource resource) throws GarrefenException {
        _resource = resource;
    }

    public Resource getResource() {
        return _resource;
    }

    /** A resource attribute of the resource as a string, null when unset. */
    protected String getAttribute(String name) throws GarrefenException {
        Object o = _resource.getResourceAttributeVal(name);
        return (o != null) ? o.toString() : null;
    }

    /** Resource actions need a script host this adapter does not have. */
    public GarrefenResult run(ResourceAction action, GenericObject args) throws GarrefenException {
        GarrefenResult result = new GarrefenResult();
        result.addError(new Message("Resource actions are not supported by resource " + _resource.getName()));
        return result;
    }

    /** Deletes the account named by "objectId"; this adapter keeps no other objects. */
    public GarrefenResult deleteObject(GenericObject obj, Map options) throws GarrefenException {
        if (obj.getString("objectType") != null)
            throw unsupportedObjectType(obj.getString("objectType"));
        deleteAccount(obj.getString("objectId"));
        return new GarrefenResult();
    }

    /** The error of an adapter that keeps no objects of that type. */
    protected GarrefenException unsupportedObjectType(String objectType) {
        return new GarrefenException(new Message("Objects of type " + objectType
                                                 + " are not supported by resource " + _resource.getName()));
    }

    public GenericObject getObject(GenericObject obj, Map options) throws GarrefenException {
        throw unsupportedObjectType(obj.getString("objectType"));
    }

    public List listObjects(String objectType, Map options) throws GarrefenException {
        throw unsupportedObjectType(objectType);
    }

    public GarrefenResult createObject(GenericObject obj, Map options) throws GarrefenException {
        throw unsupportedObjectType(obj.getString("objectType"));
    }

    public GarrefenResult updateObject(GenericObject obj, Map options) throws GarrefenException {
        throw unsupportedObjectType(obj.getString("objectType"));
    }

    public GarrefenResult renameObject(GenericObject obj, Map options) throws GarrefenException {
        throw unsupportedObjectType(obj.getString("objectType"));
    }
}
