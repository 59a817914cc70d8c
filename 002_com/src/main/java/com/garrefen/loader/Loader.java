/*
 * Reads the User elements of an exchange file into a list, adjusts each to the LoadConfig, and
 * creates or updates them one at a time, gathering counts and per-user errors into one
 * GarrefenResult. load drives the whole run: readUsers first, then for each user prepare,
 * loadUser, the output line and the monitor call. A GarrefenException from any of these steps
 * counts as one failure, and the loop goes on to the next user. The optional Monitor sees every
 * input, output and error, can stop the loop through checkBreak, and gets the final result through
 * monitorDone.
 */
package com.garrefen.loader;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Role;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.task.Monitor;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Bulk load of users from an exchange file (a Garrefen element holding
 * User objects) as a LoadConfig says: account prefix, organization and
 * role for all, what to ignore, and whether to create the users through
 * the provisioner (with their accounts) and bring existing ones up to
 * date. Each user loaded is written to the output file, each failure to
 * the log file; the load stops after maxErrors failures (0: never).
 * The result counts the users read, failed, created and updated.
 */
public class Loader {

    public static final String code_id =
        "$Id: Loader.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.loader.Loader";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** What was done with a user, as loadUser tells it. */
    public static final String ACTION_CREATED = "created";
    public static final String ACTION_UPDATED = "updated";
    public static final String ACTION_TESTED = "tested";

    /** The counts in a load's result, as the load pages show them. */
    public static final String RESULT_TOTAL = "total";
    public static final String RESULT_ERRORS = "errors";
    public static final String RESULT_NEW = "newAccounts";
    public static final String RESULT_UPDATED = "updatedAccounts";

    /**
     * Session that loadUser uses to look up existing users by name and, when not provisioning, to
     * check new users in.
     */
    InternalSession _context;

    public Loader(InternalSession context) {
        _context = context;
    }

    /** The users of an exchange file, in file order. */
    static List readUsers(LoadConfig config) throws GarrefenException {
        String xml;
        // A stream in the config wins over inFile; the whole stream is read into memory and
        // decoded as UTF-8 before parsing.
        if (config.getInStream() != null) {
            try {
                InputStream in = config.getInStream();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                xml = new String(b.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new GarrefenException("Cannot read the load input: " + e);
            }
        }
        else {
            if (config.getInFile() == null)
                throw new GarrefenException(new Message("The load configuration names no input file"));
            xml = Util.readFile(config.getInFile());
        }
        Document doc = XmlUtil.getDefault().parseString(xml, false);
        List users = new ArrayList();
        Element root = doc.getDocumentElement();
        // The root may itself be one User, or a wrapper whose child elements are walked in order;
        // an element that does not build a WSUser is skipped without any error.
        Element e = "User".equals(root.getTagName()) ? root : XmlUtil.getChildElement(root);
        for (; e != null; e = XmlUtil.getNextElement(e)) {
            Object o = XmlObjectFactory.create(e);
            if (o instanceof WSUser)
                users.add(o);
        }
        return users;
    }

    /**
     * A given stream wins over the file name; with neither, null is returned and load then writes
     * nothing for that output. Autoflush is on, so each println reaches the stream at once.
     */
    static PrintStream open(OutputStream stream, String file) throws GarrefenException {
        try {
            if (stream != null)
                return new PrintStream(stream, true, "UTF-8");
            if (file != null)
                return new PrintStream(new FileOutputStream(file), true, "UTF-8");
            return null;
        } catch (IOException e) {
            throw new GarrefenException("Cannot open " + file + ": " + e);
        }
    }

    /** Applies the config's settings to a user read from the file. */
    void prepare(WSUser user, LoadConfig config) throws GarrefenException {
        // Example: prefix "ld_" and file name "jdoe" give "ld_jdoe", which is the name loadUser
        // later looks up and provisions.
        if (config.getAccountPrefix() != null)
            user.setName(config.getAccountPrefix() + user.getName());
        // The file's id is dropped, so loadUser decides between create and update by name alone.
        user.clearId();
        if (config.isIgnorePasswords())
            user.setPassword((com.garrefen.util.EncryptedData)null);
        // This runs after the ignorePasswords step, so with both settings on, every user gets the
        // default password.
        if (user.getPassword() == null && config.getDefaultPassword() != null)
            user.setPassword(config.getDefaultPassword());
        if (config.isIgnoreGroups())
            user.setMemberObjectGroupRefs(null);
        if (config.isIgnoreRoles())
            user.setRoleRefs(null);
        ObjectRef group = config.getGroupRef();
        if (group != null)
            user.setMemberObjectGroupRef(new ObjectRef(Type.OBJECT_GROUP, group.getIdOrName()));
        ObjectRef role = config.getRoleRef();
        // The configured role replaces the user's whole role list with this single role.
        if (role != null) {
            List roles = new ArrayList();
            roles.add(new ObjectRef(Type.ROLE, role.getIdOrName()));
            user.setRoleRefs(roles);
        }
        // accounts are made again by the provisioner, not copied from the file
        user.clearResourceInfo();
    }

    public GarrefenResult load(LoadConfig config, Monitor monitor, Subject subject) throws GarrefenException {
        final String METHOD = "load";
        TRACE.entry1(METHOD, config.getInFile());
        GarrefenResult result = new GarrefenResult();
        // The input is read and parsed before any output is opened, so a read or parse failure
        // leaves load with no result and no files.
        List users = readUsers(config);
        Provisioner prov = Server.getServer().getProvisioner();
        PrintStream out = open(config.getOutStream(), config.getOutFile());
        PrintStream log = null;
        int loaded = 0;
        int errors = 0;
        int created = 0;
        int updated = 0;
        try {
            log = open(config.getLogStream(), config.getLogFile());
            for (int i = 0; i < users.size(); i++) {
                // The stop request is checked before each user, so a stop takes effect between
                // users and the counts are still reported.
                if (monitor != null && monitor.checkBreak())
                    break;
                WSUser user = (WSUser)users.get(i);
                try {
                    prepare(user, config);
                    if (monitor != null)
                        monitor.monitorInputData(user);
                    // A "tested" action counts as loaded but as neither created nor updated.
                    String action = loadUser(user, config, prov, subject, result);
                    loaded++;
                    if (ACTION_CREATED.equals(action))
                        created++;
                    else if (ACTION_UPDATED.equals(action))
                        updated++;
                    if (out != null)
                        out.println(user.getName() + " " + action);
                    if (monitor != null)
                        monitor.monitorOutputData(user, action);
                } catch (GarrefenException e) {
                    errors++;
                    result.addError(new Message("User " + user.getName() + ": " + e.getMessageOnly()));
                    if (log != null)
                        log.println(user.getName() + ": " + e.getMessageOnly());
                    if (monitor != null)
                        monitor.monitorErrorData(user, e.getMessageOnly());
                    // Example: with maxErrors 3 the loop stops right after the third failure; a
                    // value of 0 or below never stops it.
                    if (config.getMaxErrors() > 0 && errors >= config.getMaxErrors())
                        break;
                }
            }
        }
        finally {
            // Only streams opened here from file names are closed; a stream the caller passed in
            // stays open.
            if (out != null && config.getOutStream() == null)
                out.close();
            if (log != null && config.getLogStream() == null)
                log.close();
        }
        // Example: 10 users with 2 failures give "Loaded 8 of 10 users, 2 errors". The total is
        // the size of the file even when the loop stopped early.
        result.addMessage("Loaded " + loaded + " of " + users.size() + " users, " + errors + " errors");
        result.setResult(RESULT_TOTAL, Integer.toString(users.size()));
        result.setResult(RESULT_ERRORS, Integer.toString(errors));
        result.setResult(RESULT_NEW, Integer.toString(created));
        result.setResult(RESULT_UPDATED, Integer.toString(updated));
        if (monitor != null) {
            monitor.monitorOutputMsg("Loaded " + loaded + " of " + users.size() + " users, " + errors + " errors");
            monitor.monitorDone(result);
        }
        TRACE.exit1(METHOD);
        return result;
    }

    /** Creates or updates one user; returns what was done. */
    String loadUser(WSUser user, LoadConfig config, Provisioner prov, Subject subject, GarrefenResult result)
        throws GarrefenException {
        // Looked up by the name prepare produced, prefix included.
        WSUser existing = (WSUser)_context.getObjectIfExists(Type.USER, user.getName());
        ProvisioningOptions ops = new ProvisioningOptions();
        ops.setSubject(subject);
        ops.setUserName(user.getName());
        ops.setLoginAppName("Loader");
        if (existing != null) {
            // An existing user is a failure unless reProvision is set; test mode is checked only
            // after this, so a test run still reports existing users as errors.
            if (!config.getReProvision())
                throw new GarrefenException("User " + user.getName() + " already exists");
            if (config.isTestMode())
                return ACTION_TESTED;
            // The provisioner's own messages and errors are merged into the load result.
            result.assimilate(prov.reProvision(ops));
            return ACTION_UPDATED;
        }
        if (config.isTestMode())
            return ACTION_TESTED;
        // With doProvision the user goes to the provisioner as a new user, which makes its
        // accounts; otherwise it is checked in directly, with the resource info prepare already
        // cleared.
        if (config.getDoProvision()) {
            ops.setUser(user);
            ops.setNewLighthouseUser(true);
            result.assimilate(prov.provision(ops));
        }
        else
            _context.checkinObject(user, null);
        return ACTION_CREATED;
    }
}
