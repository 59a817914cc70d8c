/*
 * Merges task entries from args into the extension list of the EndUserTasks configuration object.
 * The object is checked out as "upgrade"; every List inside a List held under an "add" key is
 * appended unless an equal entry already exists. It is then checked in and the configuration cache
 * consistency number is raised; with null or empty args it is only unlocked. Any failure after
 * checkout unlocks the object before the exception leaves.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Importer extension which adds end user task entries to the
 * EndUserTasks configuration object.
 */
public class EndUserTasksUpdater implements ImportCommand {

    public static final String code_id = "$Id: EndUserTasksUpdater.java,v 1.8 2008/11/05 21:56:55 kd229373 Exp $";
    private static final String CLASS = "com.garrefen.session.EndUserTasksUpdater";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public void process(ImporterContext ctx, Map args)
        throws GarrefenException {
        final String METHOD = "process()";
        TRACE.entry1(METHOD);

        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        // Checkout comes before the try, so if it fails there is no lock to release.
        Configuration sysconfig = (Configuration) _repo.checkout
            (Type.CONFIGURATION,"#ID#Configuration:EndUserTasks",who);
        try {
            Iterator iter = null;

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "sysconfig=" + sysconfig);
            }
            if ((args != null) && (args.size() > 0)) {
                Object[] endUserTasks = null;
                Object scobj = sysconfig.getExtension();

                if (scobj != null) {
                    if (scobj instanceof List) {
                        // Existing entries are turned into arrays so Util.arrayEquals can compare
                        // them with each candidate; when the extension is null, endUserTasks stays
                        // null and every candidate is added to the new list.
                        endUserTasks = ((List)scobj).toArray();
                        for (int i = 0; i < endUserTasks.length; i++) {
                            if (endUserTasks[i] instanceof List)
                                endUserTasks[i] = ((List)endUserTasks[i]).toArray();
                        }
                    }
                }
                else {
                    scobj = new ArrayList();
                }
                iter = args.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry actionEntry = (Map.Entry) iter.next();
                    String actionName = (String) actionEntry.getKey();
                    Object actionValue = actionEntry.getValue();

                    if (TRACE.level3(METHOD)) {
                        TRACE.info3(METHOD, "actionName=" + actionName);
                        TRACE.info3(METHOD, "actionValue=" + actionValue);
                    }
                    // Only an "add" key, in any case, with a List value is acted on; other keys
                    // add nothing, yet the object is still checked in.
                    if ((actionName.equalsIgnoreCase("add")) &&
                        (actionValue instanceof List)) {
                        Iterator actionIter = ((List)actionValue).iterator();

                        while (actionIter.hasNext()) {
                            Object actionElem = actionIter.next();
                            boolean addToSysConfig = true;

                            // Non-List elements inside the add list are passed over.
                            if (actionElem instanceof List) {
                                Object[] actionElemAry =
                                    ((List)actionElem).toArray();
                                
                                if (endUserTasks != null) {
                                    for (int j = 0; j < endUserTasks.length; j++) {
                                        // Candidates are compared only against entries present
                                        // before this run, so two equal candidates in the same
                                        // call are both added.
                                        if ((endUserTasks[j] instanceof Object[]) &&
                                            Util.arrayEquals((Object[])endUserTasks[j], actionElemAry)) {
                                            addToSysConfig = false;
                                            break;
                                        }
                                    }
                                }
                                if (addToSysConfig) {
                                    ((List)scobj).add(actionElem);
                                }
                            }
                        }
                    }
                }
                sysconfig.setExtension(scobj);
                _repo.checkin(sysconfig, who);
                ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
                System.out.println("Updated " + sysconfig.getName());
            } else {
                _repo.unlock
                    (Type.CONFIGURATION,"#ID#Configuration:EndUserTasks",who);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            _repo.unlock
                (Type.CONFIGURATION,"#ID#Configuration:EndUserTasks",who);
            throw e;
        } catch (Throwable e) {
            // The object is unlocked, the message printed, and the throwable rethrown as its own
            // type when it is a GarrefenException, RuntimeException or Error; TRACE.exit1 is not
            // reached on a rethrow.
            _repo.unlock
                (Type.CONFIGURATION,"#ID#Configuration:EndUserTasks",who);
            System.out.println(e.getMessage());
            if (e instanceof GarrefenException) throw (GarrefenException) e;
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            if (e instanceof Error) throw (Error) e;
        }
        TRACE.exit1(METHOD);
    }
}
