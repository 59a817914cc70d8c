/*
 * Wraps one adapter and forwards each interface call to it, holding a lock object for the whole of
 * most calls. ResourceAdapterBase.getAdapterProxy hands the same lock to every proxy it makes for
 * resources of the same name, so calls through different proxies of one resource run one at a
 * time, while calls on resources with different names do not wait for each other. setResource,
 * getResource, isSupported and getDelegate reach the adapter without the lock. Exceptions from the
 * adapter pass out unchanged, and the lock is released as they leave.
 */
package com.garrefen.adapter;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAction;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What callers get from ResourceAdapterBase.getAdapterProxy: passes every
 * call to the adapter of the resource, serialised per resource so that
 * two sessions do not write the same resource at once.
 */
public class ResourceAdapterProxy implements ResourceAdapter {

    public static final String code_id =
        "$Id: ResourceAdapterProxy.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * CLASS names the trace channel, and TRACE logs the object or account id of creates and
     * deletes.
     */
    private static final String CLASS = "com.garrefen.adapter.ResourceAdapterProxy";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The adapter that does the work; apart from this and the lock, the proxy keeps no state of
     * its own.
     */
    ResourceAdapter _delegate;
    /**
     * Monitor shared by the proxies of one resource name; giving each proxy its own object would
     * let two sessions reach the same resource at once.
     */
    Object _lock;

    /**
     * Both arguments are stored as given; a null lock makes each locked method throw
     * NullPointerException on entry.
     */
    public ResourceAdapterProxy(ResourceAdapter delegate, Object lock) {
        _delegate = delegate;
        _lock = lock;
    }

    /**
     * Gives callers the bare adapter, and calls made on it bypass the lock.
     */
    public ResourceAdapter getDelegate() {
        return _delegate;
    }

    /**
     * Not locked, unlike the calls that reach the resource itself.
     */
    public void setResource(Resource resource) throws GarrefenException {
        _delegate.setResource(resource);
    }

    public Resource getResource() {
        return _delegate.getResource();
    }

    public void testConfiguration() throws GarrefenException {
        synchronized (_lock) {
            _delegate.testConfiguration();
        }
    }

    /**
     * Answers without the lock, so a feature query never waits behind a running call on the same
     * resource.
     */
    public boolean isSupported(String feature) {
        return _delegate.isSupported(feature);
    }

    public void authenticate(HashMap loginInfo) throws GarrefenException {
        synchronized (_lock) {
            _delegate.authenticate(loginInfo);
        }
    }

    public GarrefenResult run(ResourceAction action, GenericObject args) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.run(action, args);
        }
    }

    public GarrefenResult deleteObject(GenericObject obj, Map options) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.deleteObject(obj, options);
        }
    }

    public GenericObject getObject(GenericObject obj, Map options) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.getObject(obj, options);
        }
    }

    public List listObjects(String objectType, Map options) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.listObjects(objectType, options);
        }
    }

    public GarrefenResult createObject(GenericObject obj, Map options) throws GarrefenException {
        // Traced before the lock is taken, so the log shows the request even while it waits for
        // another call on the same resource to finish.
        TRACE.variable1("createObject", "object", obj);
        synchronized (_lock) {
            return _delegate.createObject(obj, options);
        }
    }

    public GarrefenResult updateObject(GenericObject obj, Map options) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.updateObject(obj, options);
        }
    }

    public GarrefenResult renameObject(GenericObject obj, Map options) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.renameObject(obj, options);
        }
    }

    public Map getAccount(String accountId) throws GarrefenException {
        synchronized (_lock) {
            return _delegate.getAccount(accountId);
        }
    }

    public List listAccounts() throws GarrefenException {
        synchronized (_lock) {
            return _delegate.listAccounts();
        }
    }

    public void createAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        // Logs only the account id; the attributes and password are not traced.
        TRACE.variable1("createAccount", "account", accountId);
        synchronized (_lock) {
            _delegate.createAccount(accountId, attributes, password);
        }
    }

    public void updateAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        synchronized (_lock) {
            _delegate.updateAccount(accountId, attributes, password);
        }
    }

    public void deleteAccount(String accountId) throws GarrefenException {
        TRACE.variable1("deleteAccount", "account", accountId);
        synchronized (_lock) {
            _delegate.deleteAccount(accountId);
        }
    }

    public void renameAccount(String accountId, String newAccountId) throws GarrefenException {
        synchronized (_lock) {
            _delegate.renameAccount(accountId, newAccountId);
        }
    }

    public void enableAccount(String accountId, boolean enable) throws GarrefenException {
        synchronized (_lock) {
            _delegate.enableAccount(accountId, enable);
        }
    }
}
