/*
 * Maps the adapter calls onto a connector facade for ACCOUNT objects. Each account operation first
 * finds the object whose __NAME__ equals the account id through a search, then acts on that
 * object's Uid. The facade is built lazily from the current resource and the server cache, and it
 * is dropped whenever the resource is set, so the next call builds it again. Connector runtime
 * exceptions are wrapped in GarrefenException, and a bad credential on authenticate becomes a
 * failed login.
 */
package com.garrefen.adapter.connector;

import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.object.Resource;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSFailedLoginException;
import com.sun.idm.connector.ConnectorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.identityconnectors.common.security.GuardedString;
import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.api.operations.APIOperation;
import org.identityconnectors.framework.api.operations.AuthenticationApiOp;
import org.identityconnectors.framework.api.operations.CreateApiOp;
import org.identityconnectors.framework.api.operations.DeleteApiOp;
import org.identityconnectors.framework.api.operations.ScriptOnResourceApiOp;
import org.identityconnectors.framework.api.operations.UpdateApiOp;
import org.identityconnectors.framework.common.exceptions.InvalidCredentialException;
import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.identityconnectors.framework.common.objects.ConnectorObject;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.OperationalAttributes;
import org.identityconnectors.framework.common.objects.ResultsHandler;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;

/**
 * The adapter of the resources made from a connector (ConnectorUtil.createResource):
 * accounts are the connector's ACCOUNT objects, named by __NAME__, and
 * their attributes are the connector's attributes.
 */
public class ConnectorAdapter extends ResourceAdapterBase {

    public static final String code_id =
        "$Id: ConnectorAdapter.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Built on first use by getFacade; null means it has not yet been built for the current
     * resource.
     */
    private ConnectorFacade _facade;

    public void setResource(Resource resource) throws GarrefenException {
        super.setResource(resource);
        // Clearing it here makes getFacade build a new facade from the new resource instead of
        // reusing one bound to the old configuration.
        _facade = null;
    }

    private ConnectorFacade getFacade() throws GarrefenException {
        if (_facade == null) {
            _facade = ConnectorUtil.createConnectorFacade(_resource, Server.getServer().getCache());
        }
        return _facade;
    }

    public void testConfiguration() throws GarrefenException {
        try {
            getFacade().test();
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
    }

    public boolean isSupported(String feature) {
        Class<? extends APIOperation> op;
        if (FEATURE_CREATE.equals(feature)) {
            op = CreateApiOp.class;
        } else if (FEATURE_DELETE.equals(feature)) {
            op = DeleteApiOp.class;
        } else if (FEATURE_AUTHENTICATE.equals(feature)) {
            op = AuthenticationApiOp.class;
        } else if (FEATURE_RESOURCE_ACTIONS.equals(feature)) {
            op = ScriptOnResourceApiOp.class;
        } else {
            // Any feature other than create, delete, authenticate and resource actions is answered
            // by update support, so an unknown feature name is treated as an update feature.
            op = UpdateApiOp.class;
        }
        try {
            return getFacade().getSupportedOperations().contains(op);
        } catch (GarrefenException e) {
            // A facade that cannot be built is reported as supporting nothing, rather than making
            // the query fail.
            return false;
        }
    }

    public void authenticate(HashMap loginInfo) throws GarrefenException {
        String id = (String)loginInfo.get("accountId");
        Object pw = loginInfo.get("password");
        // The password may come encrypted or as plain text, and both become a string before the
        // check below, so a missing password gives the same failed login as a missing id.
        String given = (pw instanceof EncryptedData) ? ((EncryptedData)pw).decryptToString() : (String)pw;
        if (id == null || given == null)
            throw new WSFailedLoginException("Invalid account id or password");
        try {
            // The facade takes the password as a GuardedString, and the Uid it returns is not
            // kept.
            getFacade().authenticate(ObjectClass.ACCOUNT, id, new GuardedString(given.toCharArray()), null);
        } catch (InvalidCredentialException e) {
            throw new WSFailedLoginException("Invalid account id or password");
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
    }

    /** The ACCOUNT objects matching the filter (all for null). */
    private List<ConnectorObject> search(Filter filter) throws GarrefenException {
        final List<ConnectorObject> found = new ArrayList<ConnectorObject>();
        try {
            // The handler returns true to keep the search going, so every match is gathered in the
            // order the connector returns it.
            getFacade().search(ObjectClass.ACCOUNT, filter, new ResultsHandler() {
                public boolean handle(ConnectorObject obj) {
                    found.add(obj);
                    return true;
                }
            }, null);
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
        return found;
    }

    private ConnectorObject find(String accountId) throws GarrefenException {
        // Matching is by __NAME__ equality, and if several objects match, the first one returned
        // is used.
        List<ConnectorObject> found = search(FilterBuilder.equalTo(new Name(accountId)));
        return found.isEmpty() ? null : found.get(0);
    }

    private Uid getUid(String accountId) throws GarrefenException {
        // Unlike find, a missing account is an error here, because update and delete need its Uid.
        ConnectorObject obj = find(accountId);
        if (obj == null)
            throw new GarrefenException("No account " + accountId + " on resource " + _resource.getName());
        return obj.getUid();
    }

    /**
     * The attributes other than name, uid and password; a single value as
     * itself, more as a list, enabled as "disabled".
     */
    public Map getAccount(String accountId) throws GarrefenException {
        ConnectorObject obj = find(accountId);
        if (obj == null)
            return null;
        Map atts = new HashMap();
        for (Attribute a : obj.getAttributes()) {
            String name = a.getName();
            List values = a.getValue();
            // Name, Uid and password are left out of the map.
            if (name.equals(Name.NAME) || name.equals(Uid.NAME) || name.equals(OperationalAttributes.PASSWORD_NAME))
                continue;
            if (name.equals(OperationalAttributes.ENABLE_NAME)) {
                // Only an explicit false gives disabled = "true"; enabled true, or no value, adds
                // no disabled key.
                if (values != null && !values.isEmpty() && Boolean.FALSE.equals(values.get(0)))
                    atts.put(ATT_DISABLED, "true");
                continue;
            }
            if (values == null || values.isEmpty())
                continue;
            // Example: values [a] give "a", and values [a, b] give a new list [a, b]; attributes
            // without values were dropped just above.
            atts.put(name, (values.size() == 1) ? values.get(0) : new ArrayList(values));
        }
        return atts;
    }

    public List listAccounts() throws GarrefenException {
        List ids = new ArrayList();
        // A null filter lists every ACCOUNT object, and the ids are their __NAME__ values.
        for (ConnectorObject obj : search(null))
            ids.add(obj.getName().getNameValue());
        return ids;
    }

    /** Connector attributes from an account's map and password. */
    private Set<Attribute> toAttributes(Map attributes, EncryptedData password) throws GarrefenException {
        Set<Attribute> attrs = new HashSet<Attribute>();
        if (attributes != null) {
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                String name = (String)e.getKey();
                Object value = e.getValue();
                // A null value builds an attribute with no values, a Collection a multi-valued
                // one, and anything else a single value; e.g. {mail: null, groups: [x, y]} gives
                // an empty mail and a two-valued groups.
                if (value == null)
                    attrs.add(AttributeBuilder.build(name));
                else if (value instanceof Collection)
                    attrs.add(AttributeBuilder.build(name, (Collection)value));
                else
                    attrs.add(AttributeBuilder.build(name, value));
            }
        }
        if (password != null)
            attrs.add(AttributeBuilder.buildPassword(password.decryptToString().toCharArray()));
        return attrs;
    }

    public void createAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        // The existence check costs a search but gives a clear error before the connector is asked
        // to create the account.
        if (find(accountId) != null)
            throw new GarrefenException("Account " + accountId + " already exists on resource " + _resource.getName());
        Set<Attribute> attrs = toAttributes(attributes, password);
        // The account id becomes the new object's __NAME__.
        attrs.add(new Name(accountId));
        try {
            getFacade().create(ObjectClass.ACCOUNT, attrs, null);
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
    }

    private void update(String accountId, Set<Attribute> attrs) throws GarrefenException {
        // The Uid is looked up before the empty check, so updating an absent account fails even
        // when there is nothing to change.
        Uid uid = getUid(accountId);
        // An empty set, e.g. from a null map and no password, sends no update to the connector.
        if (attrs.isEmpty())
            return;
        try {
            getFacade().update(ObjectClass.ACCOUNT, uid, attrs, null);
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
    }

    public void updateAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        update(accountId, toAttributes(attributes, password));
    }

    public void deleteAccount(String accountId) throws GarrefenException {
        // Deleting an absent account throws from getUid instead of doing nothing.
        Uid uid = getUid(accountId);
        try {
            getFacade().delete(ObjectClass.ACCOUNT, uid, null);
        } catch (RuntimeException e) {
            throw new GarrefenException(e);
        }
    }

    public void renameAccount(String accountId, String newAccountId) throws GarrefenException {
        Set<Attribute> attrs = new HashSet<Attribute>();
        // Renaming is an update of __NAME__ on the object found under the old id.
        attrs.add(new Name(newAccountId));
        update(accountId, attrs);
    }

    public void enableAccount(String accountId, boolean enable) throws GarrefenException {
        Set<Attribute> attrs = new HashSet<Attribute>();
        // Enable and disable both set the connector's enable attribute, which getAccount reads
        // back as the disabled key.
        attrs.add(AttributeBuilder.buildEnabled(enable));
        update(accountId, attrs);
    }
}
