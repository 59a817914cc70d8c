package com.garrefen.adapter;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAction;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection to one managed resource: the accounts on it, keyed by
 * account id, each with a map of attributes.
 */
public interface ResourceAdapter {

    public static final String code_id =
        "$Id: ResourceAdapter.java,v 1.1 2026/12/17 devuser Exp $";

    /** Feature names for isSupported. */
    public static final String FEATURE_CREATE = "create";
    public static final String FEATURE_UPDATE = "update";
    public static final String FEATURE_DELETE = "delete";
    public static final String FEATURE_RENAME = "rename";
    public static final String FEATURE_ENABLE = "enable";
    public static final String FEATURE_DISABLE = "disable";
    public static final String FEATURE_PASSWORD = "password";
    public static final String FEATURE_AUTHENTICATE = "authenticate";
    public static final String FEATURE_RESOURCE_ACTIONS = "actions";

    /** Attribute of an account map that tells whether it is disabled. */
    public static final String ATT_DISABLED = "disabled";

    public void setResource(Resource resource) throws GarrefenException;

    public Resource getResource();

    /** Throws when the resource cannot be reached as configured. */
    public void testConfiguration() throws GarrefenException;

    public boolean isSupported(String feature);

    /**
     * Checks the account id and password in the login map ("accountId",
     * "password"); throws when they do not match.
     */
    public void authenticate(HashMap loginInfo) throws GarrefenException;

    /** Runs a resource action with the arguments given. */
    public GarrefenResult run(ResourceAction action, GenericObject args) throws GarrefenException;

    /**
     * Deletes the object named by "objectId" in the map: an object of the
     * resource's object type "objectType", or an account when it names none.
     */
    public GarrefenResult deleteObject(GenericObject obj, Map options) throws GarrefenException;

    /**
     * The attributes of the object of type "objectType" with id "objectId"
     * in the map; null when there is no such object.
     */
    public GenericObject getObject(GenericObject obj, Map options) throws GarrefenException;

    /** The objects of a type, each as getObject gives it. */
    public List listObjects(String objectType, Map options) throws GarrefenException;

    /**
     * Creates the object of type "objectType" and id "objectId" in the map
     * with the attributes (a map) under "attributes".
     */
    public GarrefenResult createObject(GenericObject obj, Map options) throws GarrefenException;

    /**
     * Changes the attributes (a map under "attributes") of the object named
     * by "objectType" and "objectId"; a null value removes an attribute.
     */
    public GarrefenResult updateObject(GenericObject obj, Map options) throws GarrefenException;

    /** Gives the object named by "objectType" and "objectId" the id "newId". */
    public GarrefenResult renameObject(GenericObject obj, Map options) throws GarrefenException;

    /** The attributes of an account, null when there is no such account. */
    public Map getAccount(String accountId) throws GarrefenException;

    /** The ids of all accounts. */
    public List listAccounts() throws GarrefenException;

    public void createAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException;

    /** Changes the attributes given; a null password leaves it as it is. */
    public void updateAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException;

    public void deleteAccount(String accountId) throws GarrefenException;

    public void renameAccount(String accountId, String newAccountId) throws GarrefenException;

    public void enableAccount(String accountId, boolean enable) throws GarrefenException;
}
