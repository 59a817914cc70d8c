/*
 * Builds a list of users for an Extract and writes it out. getUsers is called before any output is
 * opened. It copies users from the object cache, or, when a resource is named, reads each account
 * through the resource's adapter and turns it into a WSUser linked to that account. extract then
 * hands the list to writeXml, or for the csv format to writeCsv, which passes each cell through
 * csv. A Monitor, when given, can stop the account loop, sees each written user and each error,
 * and gets the result in monitorDone whether the write succeeds or fails.
 */
package com.garrefen.extractor;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Extract;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.task.Monitor;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Bulk extract of users to a file, as an Extract says: the accounts of
 * its resource (each made a user named account prefix + account id, with
 * the account's attributes), or without a resource the server's users.
 * The output is an exchange file (a Garrefen element holding the User
 * objects) that a load reads back, or with output format "csv" a table
 * of account id and attributes. At most maxAccounts are written (0: all).
 */
public class Extractor {

    public static final String code_id =
        "$Id: Extractor.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.extractor.Extractor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String FORMAT_CSV = "csv";

    public Extractor() {
    }

    /** The users the extract covers. */
    List getUsers(Extract config, ObjectCache cache, Monitor monitor) throws GarrefenException {
        // Without a resource the cache's users are copied in order until max is reached; a max of
        // 0 or below takes all, and a null list from the cache gives an empty result.
        List users = new ArrayList();
        Resource resource = config.getResource();
        int max = config.getMaxAccounts();
        if (resource == null) {
            List all = cache.getObjects(Type.USER);
            for (int i = 0; all != null && i < all.size() && (max <= 0 || users.size() < max); i++)
                users.add(all.get(i));
            return users;
        }
        ResourceAdapter ra = ResourceAdapterBase.getAdapterProxy(resource, null);
        if (ra == null)
            throw new GarrefenException(new Message("Resource " + resource.getName() + " has no adapter"));
        List ids = ra.listAccounts();
        String prefix = (config.getAccountPrefix() != null) ? config.getAccountPrefix() : "";
        // The max check counts users added, not ids read: with max 5 and 8 ids where the second
        // has no account, six ids are read to add 5 users.
        for (int i = 0; i < ids.size() && (max <= 0 || users.size() < max); i++) {
            // A break request ends the loop, and the users gathered so far are still returned and
            // written.
            if (monitor != null && monitor.checkBreak())
                break;
            String id = (String)ids.get(i);
            Map account = ra.getAccount(id);
            if (account == null)
                continue;
            WSUser user = new WSUser();
            user.setName(prefix + id);
            for (Iterator it = account.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                // Every account attribute except the disabled flag is copied, each value in its
                // string form.
                if (!ResourceAdapter.ATT_DISABLED.equals(e.getKey()))
                    user.setAttribute((String)e.getKey(), String.valueOf(e.getValue()));
            }
            // The ResourceInfo ties the user to this resource and account id, which writeCsv reads
            // back through getAccountId.
            ResourceInfo ri = new ResourceInfo();
            ri.setResource(resource);
            ri.setAccountId(id);
            ri.setAccountCreated(true);
            user.addResourceInfo(ri);
            users.add(user);
        }
        return users;
    }

    public void extract(Extract config, ObjectCache cache, Monitor monitor) throws GarrefenException {
        final String METHOD = "extract";
        TRACE.entry1(METHOD, config.getOutputFile());
        GarrefenResult result = new GarrefenResult();
        // A stream given by the Extract is written but not closed here; only a file opened below
        // is closed in the finally block.
        OutputStream os = config.getOutputStream();
        boolean close = false;
        try {
            // Users are gathered first, so a failing adapter leaves no output file behind.
            List users = getUsers(config, cache, monitor);
            if (os == null) {
                if (config.getOutputFile() == null)
                    throw new GarrefenException(new Message("The extract names no output file"));
                os = new FileOutputStream(config.getOutputFile());
                close = true;
            }
            PrintWriter out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            if (FORMAT_CSV.equalsIgnoreCase(config.getOutputFormat()))
                writeCsv(users, config.getResource(), out);
            else
                writeXml(users, out);
            // PrintWriter keeps write errors to itself, so checkError after the flush is how they
            // surface, as an IOException handled below.
            out.flush();
            if (out.checkError())
                throw new IOException("Error writing the extract output");
            // The monitor sees each user only after the whole output has been written.
            for (int i = 0; monitor != null && i < users.size(); i++)
                monitor.monitorOutputData((WSUser)users.get(i));
            result.addMessage("Extracted " + users.size() + " users");
            if (monitor != null)
                monitor.monitorOutputMsg("Extracted " + users.size() + " users");
        } catch (IOException e) {
            // A write failure is recorded in the result, reported to the monitor and rethrown
            // naming the output file.
            result.addError(new Message("Cannot write " + config.getOutputFile() + ": " + e));
            if (monitor != null)
                monitor.monitorErrorMsg(e);
            throw new GarrefenException(new Message("Cannot write " + config.getOutputFile() + ": " + e));
        } catch (GarrefenException e) {
            result.addError(new Message(e.getMessageOnly()));
            if (monitor != null)
                monitor.monitorErrorMsg(e);
            throw e;
        } finally {
            // A failed close is only traced, so it never replaces the exception already being
            // thrown.
            if (close) {
                try {
                    os.close();
                } catch (IOException e) {
                    TRACE.caught1(METHOD, e);
                }
            }
            if (monitor != null)
                monitor.monitorDone(result);
        }
        TRACE.exit1(METHOD);
    }

    static void writeXml(List users, PrintWriter out) {
        StringBuffer b = new StringBuffer();
        XmlUtil.addXmlHeader(b, "Garrefen");
        b.append("<Garrefen>\n");
        for (int i = 0; i < users.size(); i++)
            ((WSUser)users.get(i)).toXml(b, 2);
        b.append("</Garrefen>\n");
        out.print(b);
    }

    static void writeCsv(List users, Resource resource, PrintWriter out) {
        // The header is the sorted union of all users' attribute names, so every row has the same
        // columns: users with a,b and with b,c give accountId,a,b,c, and the first user's row ends
        // in an empty cell for c.
        TreeSet names = new TreeSet();
        for (int i = 0; i < users.size(); i++) {
            String[] n = ((WSUser)users.get(i)).getWSAttributes().getNames();
            for (int j = 0; n != null && j < n.length; j++)
                names.add(n[j]);
        }
        StringBuffer line = new StringBuffer("accountId");
        for (Iterator it = names.iterator(); it.hasNext(); )
            line.append(',').append(csv((String)it.next()));
        out.println(line);
        for (int i = 0; i < users.size(); i++) {
            WSUser u = (WSUser)users.get(i);
            // The first column is the account id on the resource, or the user name when the users
            // came from the cache.
            line = new StringBuffer(csv((resource != null) ? u.getAccountId(resource) : u.getName()));
            for (Iterator it = names.iterator(); it.hasNext(); ) {
                Object v = u.getWSAttributes().getValue((String)it.next());
                line.append(',').append((v != null) ? csv(v.toString()) : "");
            }
            out.println(line);
        }
    }

    static String csv(String s) {
        // A value is quoted only when it holds a comma, a quote or a newline, with inner quotes
        // doubled: a,b becomes "a,b" and say "hi" becomes "say ""hi""".
        if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0)
            return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
