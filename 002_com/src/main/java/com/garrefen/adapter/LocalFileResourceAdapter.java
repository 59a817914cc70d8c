/*
 * Keeps a resource's accounts and Group objects in local properties files, and carries out the
 * adapter's account and object operations on them. Each operation reads a whole file into an
 * id-sorted map of attribute maps, changes that map, and passes it to write, which rebuilds the
 * properties and overwrites the file. Nothing is held between calls, so each call sees the file as
 * the last write left it. getFile resolves the path from the resource's "file" attribute, and each
 * object type's file is that path with "." and the type name added. The password is stored as the
 * string form of EncryptedData and is decrypted only to check a login.
 */
package com.garrefen.adapter;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSFailedLoginException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for a managed system: a resource type whose accounts live in a
 * local file (resource attribute "file") instead of on an outside host.
 * The file is a properties file with one "accountId/attribute" entry per
 * attribute value and an "accountId/" entry per account; the password is
 * kept in its encrypted form. Every change rewrites the whole file.
 * The resource's objects (object type Group) are kept the same way, one
 * file per object type: the accounts file's path with "." and the type
 * appended, one "objectId/attribute" entry per value.
 */
public class LocalFileResourceAdapter extends ResourceAdapterBase {

    public static final String code_id =
        "$Id: LocalFileResourceAdapter.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * TYPE serves as both the name and the type string of the prototype resource.
     */
    public static final String TYPE = "Local File";
    public static final String RA_FILE = "file";
    static final String ATT_PASSWORD = "password";

    /** The object type of the groups on the resource. */
    public static final String OBJECT_TYPE_GROUP = "Group";
    public static final String OBJ_ATT_NAME = "name";
    public static final String OBJ_ATT_DESCRIPTION = "description";

    /** The prototype resource ResourceManager offers for this type. */
    public static Resource getPrototypeResource() throws GarrefenException {
        // The prototype has one "file" attribute and four string account attributes, each mapped
        // under its own name. It also has one Group object type with name and description
        // attributes, where the name is both the id and the display name.
        Resource r = new Resource();
        r.setName(TYPE);
        r.setTypeString(TYPE);
        r.setAdapterClassName(LocalFileResourceAdapter.class.getName());
        r.setFacets("provision");
        ResourceAttribute file = new ResourceAttribute();
        file.setName(RA_FILE);
        file.setDisplayName("Accounts file");
        file.setDescription("Path of the file that holds the accounts");
        r.addResourceAttribute(file);
        String[] atts = { "firstname", "lastname", "fullname", "email" };
        for (int i = 0; i < atts.length; i++) {
            AccountAttributeType t = new AccountAttributeType();
            t.setName(atts[i]);
            t.setMapName(atts[i]);
            t.setSyntax("string");
            r.putAccountAttributeType(t);
        }
        Resource.ObjectType group = new Resource.ObjectType();
        group.setName(OBJECT_TYPE_GROUP);
        List classes = new ArrayList();
        classes.add(new Resource.ObjectType.ObjectClass("group"));
        group.setObjectClasses(classes);
        String[] objAtts = { OBJ_ATT_NAME, OBJ_ATT_DESCRIPTION };
        for (int i = 0; i < objAtts.length; i++) {
            Resource.ObjectType.ObjectAttribute a = new Resource.ObjectType.ObjectAttribute();
            a.setName(objAtts[i]);
            a.setType(Resource.ObjectType.ObjectAttribute.STRING);
            group.addObjectAttribute(a);
        }
        group.setObjectIdAttr(OBJ_ATT_NAME);
        group.setObjectDisplayNameAttr(OBJ_ATT_NAME);
        group.setObjectDescriptionAttr(OBJ_ATT_DESCRIPTION);
        String[] features = { "create", "update", "delete", "rename", "saveas", "find" };
        for (int i = 0; i < features.length; i++)
            group.addObjectFeature(features[i]);
        r.setObjectTypes(new Resource.ObjectType[] { group });
        return r;
    }

    File getFile() throws GarrefenException {
        // Without this attribute, every operation fails here, before any file is touched.
        String path = getAttribute(RA_FILE);
        if (path == null)
            throw new ConfigurationError(new Message("Resource " + _resource.getName() + " names no accounts file"));
        return new File(path);
    }

    /** accountId -> attribute map, in account id order. */
    Map read() throws GarrefenException {
        return read(getFile());
    }

    /** id -> attribute map of the entries of a file, in id order. */
    Map read(File f) throws GarrefenException {
        Properties p = new Properties();
        // A missing file reads as an empty map, so the first create works before the file exists.
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new GarrefenException("Cannot read " + f + ": " + e);
            }
        }
        // The TreeMap keeps ids sorted, which is why listAccounts and listObjects return them in
        // id order.
        Map accounts = new TreeMap();
        for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            // Only the last slash splits the key, so an id may itself contain "/". For example,
            // "ops/ann/email" gives id "ops/ann" and attribute "email".
            int slash = key.lastIndexOf('/');
            if (slash < 0)
                continue;
            String id = key.substring(0, slash);
            String att = key.substring(slash + 1);
            Map atts = (Map)accounts.get(id);
            if (atts == null) {
                atts = new HashMap();
                accounts.put(id, atts);
            }
            // The "id/" marker has an empty attribute name. It registers the id even when the
            // entry has no attributes, and it is never stored as an attribute.
            if (att.length() > 0)
                atts.put(att, p.getProperty(key));
        }
        return accounts;
    }

    void write(Map accounts) throws GarrefenException {
        write(getFile(), accounts, "Accounts of resource " + _resource.getName());
    }

    /** Rewrites a file with the entries (id -> attribute map) given. */
    void write(File f, Map accounts, String comment) throws GarrefenException {
        Properties p = new Properties();
        for (Iterator it = accounts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            String id = (String)e.getKey();
            // A marker is written for every id, so an entry with no attributes survives the round
            // trip through the file.
            p.setProperty(id + "/", "");
            for (Iterator ai = ((Map)e.getValue()).entrySet().iterator(); ai.hasNext(); ) {
                Map.Entry a = (Map.Entry)ai.next();
                // Null values are dropped, and other values are stored through toString, so they
                // read back as strings.
                if (a.getValue() != null)
                    p.setProperty(id + "/" + a.getKey(), a.getValue().toString());
            }
        }
        // getParentFile is null for a bare file name, which then resolves against the working
        // directory.
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, comment);
        } catch (IOException e) {
            throw new GarrefenException("Cannot write " + f + ": " + e);
        }
    }

    /**
     * Returns the live inner map, so changes made to it go into the map that is written back
     * afterwards.
     */
    Map getExisting(Map accounts, String accountId) throws GarrefenException {
        Map atts = (Map)accounts.get(accountId);
        if (atts == null)
            throw new GarrefenException("No account " + accountId + " on resource " + _resource.getName());
        return atts;
    }

    public void testConfiguration() throws GarrefenException {
        File f = getFile();
        // The absolute form gives a parent folder even for a relative path.
        File dir = f.getAbsoluteFile().getParentFile();
        // An existing file must be writable. A file not yet made needs an existing, writable
        // folder, so that the first write can create it.
        if (f.exists() ? !f.canWrite() : (dir == null || !dir.isDirectory() || !dir.canWrite()))
            throw new GarrefenException("Cannot write the accounts file " + f);
    }

    public boolean isSupported(String feature) {
        // Every feature is reported as supported except resource actions.
        return !FEATURE_RESOURCE_ACTIONS.equals(feature);
    }

    public void authenticate(HashMap loginInfo) throws GarrefenException {
        String id = (String)loginInfo.get("accountId");
        Object pw = loginInfo.get("password");
        // A null id or an unknown id leaves nothing stored, and the login then fails.
        Map atts = (id != null) ? (Map)read().get(id) : null;
        String stored = (atts != null) ? (String)atts.get(ATT_PASSWORD) : null;
        // The password may arrive as EncryptedData, which is decrypted, or as a plain string.
        String given = (pw instanceof EncryptedData) ? ((EncryptedData)pw).decryptToString() : (String)pw;
        // Every kind of mismatch gives the same message, so the caller cannot tell an unknown id
        // from a wrong password.
        if (stored == null || given == null || !given.equals(decrypt(stored)))
            throw new WSFailedLoginException("Invalid account id or password");
    }

    static String decrypt(String stored) throws GarrefenException {
        EncryptedData ed = new EncryptedData();
        // fromString parses the string that createAccount or updateAccount stored through
        // EncryptedData.toString.
        ed.fromString(stored);
        return ed.decryptToString();
    }

    public Map getAccount(String accountId) throws GarrefenException {
        Map atts = (Map)read().get(accountId);
        if (atts == null)
            return null;
        // The password attribute is removed from the copy, so getAccount never returns it.
        Map copy = new HashMap(atts);
        copy.remove(ATT_PASSWORD);
        return copy;
    }

    public List listAccounts() throws GarrefenException {
        return new ArrayList(read().keySet());
    }

    public void createAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        Map accounts = read();
        // A duplicate id is rejected before anything is written.
        if (accounts.containsKey(accountId))
            throw new GarrefenException("Account " + accountId + " already exists on resource " + _resource.getName());
        Map atts = new HashMap();
        if (attributes != null)
            atts.putAll(attributes);
        // An account created without a password has no password attribute, so authenticate always
        // fails for it.
        if (password != null)
            atts.put(ATT_PASSWORD, password.toString());
        accounts.put(accountId, atts);
        write(accounts);
    }

    public void updateAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        Map accounts = read();
        Map atts = getExisting(accounts, accountId);
        if (attributes != null) {
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                // A null value removes the attribute; for example, {email=null} deletes the email.
                if (e.getValue() == null)
                    atts.remove(e.getKey());
                else
                    atts.put(e.getKey(), e.getValue());
            }
        }
        if (password != null)
            atts.put(ATT_PASSWORD, password.toString());
        write(accounts);
    }

    public void deleteAccount(String accountId) throws GarrefenException {
        Map accounts = read();
        // Called only so that it throws when the account is missing.
        getExisting(accounts, accountId);
        accounts.remove(accountId);
        write(accounts);
    }

    public void renameAccount(String accountId, String newAccountId) throws GarrefenException {
        Map accounts = read();
        Map atts = getExisting(accounts, accountId);
        // Renaming an account to its own id also fails here, since that id is already taken.
        if (accounts.containsKey(newAccountId))
            throw new GarrefenException("Account " + newAccountId + " already exists on resource " + _resource.getName());
        accounts.remove(accountId);
        // The attribute map moves to the new id unchanged.
        accounts.put(newAccountId, atts);
        write(accounts);
    }

    public void enableAccount(String accountId, boolean enable) throws GarrefenException {
        Map accounts = read();
        Map atts = getExisting(accounts, accountId);
        // ATT_DISABLED comes from the base class. Disabling stores "true", and enabling removes
        // the key.
        if (enable)
            atts.remove(ATT_DISABLED);
        else
            atts.put(ATT_DISABLED, "true");
        write(accounts);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Objects
    //
    //////////////////////////////////////////////////////////////////////

    /** The resource's object type of that name; an error when it has none. */
    Resource.ObjectType getObjectType(String objectType) throws GarrefenException {
        // A null type name is reported the same way as an unknown one.
        Resource.ObjectType t = (objectType != null) ? _resource.getObjectType(objectType) : null;
        if (t == null)
            throw unsupportedObjectType(objectType);
        return t;
    }

    /** The file of the objects of a type. */
    File getObjectFile(Resource.ObjectType type) throws GarrefenException {
        // For example, an accounts file "acc.txt" gives the Group file "acc.txt.Group".
        return new File(getFile().getPath() + "." + type.getName());
    }

    void writeObjects(Resource.ObjectType type, Map objects) throws GarrefenException {
        write(getObjectFile(type), objects, type.getName() + " objects of resource " + _resource.getName());
    }

    /** An object as callers get it: its attributes, its id under the id attribute. */
    static GenericObject toObject(Resource.ObjectType type, String id, Map atts) {
        GenericObject obj = new GenericObject();
        for (Iterator it = atts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            obj.put(e.getKey(), e.getValue());
        }
        // The id is put last, so it replaces any stored value under the id attribute.
        obj.put(type.getObjectIdAttr(), id);
        return obj;
    }

    /** The attributes of an object that is there; an error when it is not. */
    Map getExistingObject(Resource.ObjectType type, Map objects, String id) throws GarrefenException {
        Map atts = (id != null) ? (Map)objects.get(id) : null;
        if (atts == null)
            throw new GarrefenException("No " + type.getName() + " " + id + " on resource " + _resource.getName());
        return atts;
    }

    /** The "attributes" map of a request, an empty one when there is none. */
    static Map getAttributes(GenericObject obj) {
        Object o = obj.get("attributes");
        // A value under "attributes" that is not a Map counts as no attributes at all.
        return (o instanceof Map) ? (Map)o : new HashMap();
    }

    /** Deletes an object of the type "objectType" names, or an account when it names none. */
    public GarrefenResult deleteObject(GenericObject obj, Map options) throws GarrefenException {
        String typeName = obj.getString("objectType");
        // Everything below handles typed objects only.
        if (typeName == null)
            return super.deleteObject(obj, options);
        Resource.ObjectType type = getObjectType(typeName);
        Map objects = read(getObjectFile(type));
        String id = obj.getString("objectId");
        // Called only so that it throws when the object is missing.
        getExistingObject(type, objects, id);
        objects.remove(id);
        writeObjects(type, objects);
        return new GarrefenResult();
    }

    public GenericObject getObject(GenericObject obj, Map options) throws GarrefenException {
        Resource.ObjectType type = getObjectType(obj.getString("objectType"));
        String id = obj.getString("objectId");
        // A missing id or an unknown object gives null rather than an error, unlike delete, update
        // and rename.
        Map atts = (id != null) ? (Map)read(getObjectFile(type)).get(id) : null;
        return (atts != null) ? toObject(type, id, atts) : null;
    }

    public List listObjects(String objectType, Map options) throws GarrefenException {
        Resource.ObjectType type = getObjectType(objectType);
        List list = new ArrayList();
        Map objects = read(getObjectFile(type));
        for (Iterator it = objects.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            list.add(toObject(type, (String)e.getKey(), (Map)e.getValue()));
        }
        return list;
    }

    /** The id is "objectId", else the value of the type's id attribute. */
    public GarrefenResult createObject(GenericObject obj, Map options) throws GarrefenException {
        Resource.ObjectType type = getObjectType(obj.getString("objectType"));
        Map given = getAttributes(obj);
        String id = obj.getString("objectId");
        if (id == null && given.get(type.getObjectIdAttr()) != null)
            id = given.get(type.getObjectIdAttr()).toString();
        // An empty id is rejected just like a missing one.
        if (id == null || id.length() == 0)
            throw new GarrefenException("A new " + type.getName() + " needs its " + type.getObjectIdAttr());
        Map objects = read(getObjectFile(type));
        if (objects.containsKey(id))
            throw new GarrefenException(type.getName() + " " + id + " already exists on resource " + _resource.getName());
        Map atts = new HashMap();
        for (Iterator it = given.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            // Null values are skipped, since write would drop them anyway.
            if (e.getValue() != null)
                atts.put(e.getKey(), e.getValue());
        }
        // The stored id attribute always equals the key. When "objectId" and the given id
        // attribute differ, "objectId" wins.
        atts.put(type.getObjectIdAttr(), id);
        objects.put(id, atts);
        writeObjects(type, objects);
        return new GarrefenResult();
    }

    /** The id attribute is left as it is: an object changes its id by a rename. */
    public GarrefenResult updateObject(GenericObject obj, Map options) throws GarrefenException {
        Resource.ObjectType type = getObjectType(obj.getString("objectType"));
        Map objects = read(getObjectFile(type));
        Map atts = getExistingObject(type, objects, obj.getString("objectId"));
        for (Iterator it = getAttributes(obj).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            // The id attribute is skipped, so the key and the stored id always agree.
            if (type.getObjectIdAttr().equals(e.getKey()))
                continue;
            if (e.getValue() == null)
                atts.remove(e.getKey());
            else
                atts.put(e.getKey(), e.getValue());
        }
        writeObjects(type, objects);
        return new GarrefenResult();
    }

    public GarrefenResult renameObject(GenericObject obj, Map options) throws GarrefenException {
        Resource.ObjectType type = getObjectType(obj.getString("objectType"));
        Map objects = read(getObjectFile(type));
        String id = obj.getString("objectId");
        String newId = obj.getString("newId");
        Map atts = getExistingObject(type, objects, id);
        // The object's existence is checked first, so a missing object is reported before a
        // missing new id.
        if (newId == null || newId.length() == 0)
            throw new GarrefenException("A new " + type.getObjectIdAttr() + " is needed to rename " + type.getName() + " " + id);
        // Renaming an object to its own id fails here as well.
        if (objects.containsKey(newId))
            throw new GarrefenException(type.getName() + " " + newId + " already exists on resource " + _resource.getName());
        objects.remove(id);
        // The id attribute is set to the new key, so it matches the key the object is now stored
        // under.
        atts.put(type.getObjectIdAttr(), newId);
        objects.put(newId, atts);
        writeObjects(type, objects);
        return new GarrefenResult();
    }
}
