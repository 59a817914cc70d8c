package com.garrefen.adapter;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AccountAttributeType;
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
 */
public class LocalFileResourceAdapter extends ResourceAdapterBase {

    public static final String code_id =
        "$Id: LocalFileResourceAdapter.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String TYPE = "Local File";
    public static final String RA_FILE = "file";
    static final String ATT_PASSWORD = "password";

    /** The prototype resource ResourceManager offers for this type. */
    public static Resource getPrototypeResource() throws GarrefenException {
        Resource r = new Resource();
        r.setName(TYPE);
        r.setTypeString(TYPE);
        r.setAdapterClassName(LocalFileResourceAdapter.class.getName());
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
        return r;
    }

    File getFile() throws GarrefenException {
        String path = getAttribute(RA_FILE);
        if (path == null)
            throw new ConfigurationError(new Message("Resource " + _resource.getName() + " names no accounts file"));
        return new File(path);
    }

    /** accountId -> attribute map, in account id order. */
    Map read() throws GarrefenException {
        File f = getFile();
        Properties p = new Properties();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new GarrefenException("Cannot read " + f + ": " + e);
            }
        }
        Map accounts = new TreeMap();
        for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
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
            if (att.length() > 0)
                atts.put(att, p.getProperty(key));
        }
        return accounts;
    }

    void write(Map accounts) throws GarrefenException {
        File f = getFile();
        Properties p = new Properties();
        for (Iterator it = accounts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            String id = (String)e.getKey();
            p.setProperty(id + "/", "");
            for (Iterator ai = ((Map)e.getValue()).entrySet().iterator(); ai.hasNext(); ) {
                Map.Entry a = (Map.Entry)ai.next();
                if (a.getValue() != null)
                    p.setProperty(id + "/" + a.getKey(), a.getValue().toString());
            }
        }
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, "Accounts of resource " + _resource.getName());
        } catch (IOException e) {
            throw new GarrefenException("Cannot write " + f + ": " + e);
        }
    }

    Map getExisting(Map accounts, String accountId) throws GarrefenException {
        Map atts = (Map)accounts.get(accountId);
        if (atts == null)
            throw new GarrefenException("No account " + accountId + " on resource " + _resource.getName());
        return atts;
    }

    public void testConfiguration() throws GarrefenException {
        File f = getFile();
        File dir = f.getAbsoluteFile().getParentFile();
        if (f.exists() ? !f.canWrite() : (dir == null || !dir.isDirectory() || !dir.canWrite()))
            throw new GarrefenException("Cannot write the accounts file " + f);
    }

    public boolean isSupported(String feature) {
        return !FEATURE_RESOURCE_ACTIONS.equals(feature);
    }

    public void authenticate(HashMap loginInfo) throws GarrefenException {
        String id = (String)loginInfo.get("accountId");
        Object pw = loginInfo.get("password");
        Map atts = (id != null) ? (Map)read().get(id) : null;
        String stored = (atts != null) ? (String)atts.get(ATT_PASSWORD) : null;
        String given = (pw instanceof EncryptedData) ? ((EncryptedData)pw).decryptToString() : (String)pw;
        if (stored == null || given == null || !given.equals(decrypt(stored)))
            throw new WSFailedLoginException("Invalid account id or password");
    }

    static String decrypt(String stored) throws GarrefenException {
        EncryptedData ed = new EncryptedData();
        ed.fromString(stored);
        return ed.decryptToString();
    }

    public Map getAccount(String accountId) throws GarrefenException {
        Map atts = (Map)read().get(accountId);
        if (atts == null)
            return null;
        Map copy = new HashMap(atts);
        copy.remove(ATT_PASSWORD);
        return copy;
    }

    public List listAccounts() throws GarrefenException {
        return new ArrayList(read().keySet());
    }

    public void createAccount(String accountId, Map attributes, EncryptedData password) throws GarrefenException {
        Map accounts = read();
        if (accounts.containsKey(accountId))
            throw new GarrefenException("Account " + accountId + " already exists on resource " + _resource.getName());
        Map atts = new HashMap();
        if (attributes != null)
            atts.putAll(attributes);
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
        getExisting(accounts, accountId);
        accounts.remove(accountId);
        write(accounts);
    }

    public void renameAccount(String accountId, String newAccountId) throws GarrefenException {
        Map accounts = read();
        Map atts = getExisting(accounts, accountId);
        if (accounts.containsKey(newAccountId))
            throw new GarrefenException("Account " + newAccountId + " already exists on resource " + _resource.getName());
        accounts.remove(accountId);
        accounts.put(newAccountId, atts);
        write(accounts);
    }

    public void enableAccount(String accountId, boolean enable) throws GarrefenException {
        Map accounts = read();
        Map atts = getExisting(accounts, accountId);
        if (enable)
            atts.remove(ATT_DISABLED);
        else
            atts.put(ATT_DISABLED, "true");
        write(accounts);
    }
}
