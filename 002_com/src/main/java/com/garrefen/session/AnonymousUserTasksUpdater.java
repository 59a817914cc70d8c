/*
 * Merges entries from an "add" argument list into the extension list of the AnonymousUserTasks
 * configuration object. process checks that object out under the locker name "upgrade" and
 * snapshots its current entries as arrays. It then appends each new list-valued entry that does
 * not equal an existing one. After that the object is checked in and the configuration cache
 * consistency number is bumped. With no arguments, or on any exception, the lock is released by
 * unlock instead.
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
 * An import command that adds the additional anonymous user tasks to the anonymous user tasks
 * of the installed system config.
 *
 *
 */
public class AnonymousUserTasksUpdater implements ImportCommand
{
    public static final String code_id = "$Id: AnonymousUserTasksUpdater.java,v 1.4 2008/11/05 21:56:55 devuser1 Exp $";
    
    private static final String CLASS = "com.garrefen.session.AnonymousUserTasksUpdater";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);    

    @Override
    public void process(ImporterContext ctx, Map args) throws GarrefenException 
    {
        final String METHOD = "process()";
        TRACE.entry1(METHOD);
        
        Repository _repo = ctx.getRepository();
        
        String who = "upgrade";
        
        // The checkout takes a lock held as "upgrade". Every path below ends in either checkin or
        // unlock with the same locker name, and either one releases that lock.
        Configuration sysconfig = (Configuration)_repo.checkout(Type.CONFIGURATION, "#ID#Configuration:AnonymousUserTasks", who);
        try {
            Iterator iter = null;
            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD,"sysconfig=" + sysconfig);
            // Null or empty args skip all changes and go straight to the unlock in the else
            // branch, so the stored object is left as it was.
            if ((args != null) && (args.size() > 0)) {
                Object[] anonUserTasks = null;
                Object scobj = sysconfig.getExtension();
                if (scobj != null) {
                    if (scobj instanceof List) {
                        // The snapshot is taken once, before anything is added. Nested lists
                        // become Object arrays so Util.arrayEquals can compare them. For example,
                        // an existing entry [a, b] becomes {a, b}, and a new entry [a, b] then
                        // matches it and is not appended.
                        anonUserTasks = ((List)scobj).toArray();
                        for (int i = 0; i < anonUserTasks.length; i++) {
                            if (anonUserTasks[i] instanceof List) {
                                anonUserTasks[i] = ((List)anonUserTasks[i]).toArray();
                            }
                        }
                    }
                } else { // safety
                    // With no extension a fresh list is used and anonUserTasks stays null, so
                    // every list-valued element of the add value is appended.
                    scobj = new ArrayList<>();                    
                }

                iter = args.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry actionEntry = (Map.Entry)iter.next();
                    String actionName = (String)actionEntry.getKey();
                    Object actionValue = actionEntry.getValue();
                    if (TRACE.level3(METHOD)) {
                        TRACE.info3(METHOD,"actionName=" + actionName);
                        TRACE.info3(METHOD,"actionValue=" + actionValue);
                    }
                    // Only a key equal to "add" in any letter case, whose value is a List, is
                    // acted on. Other keys are logged at level 3 and otherwise ignored.
                    if (actionName.equalsIgnoreCase("add")
                            && (actionValue instanceof List)) {
                        Iterator actionIter = ((List)actionValue).iterator();
                        while (actionIter.hasNext()) {
                            Object actionElem = actionIter.next();
                            boolean addToSysConfig = true;
                            // Elements that are not themselves lists are neither compared nor
                            // appended.
                            if (actionElem instanceof List) {
                                Object[] actionElemAry = ((List)actionElem).toArray();
                                if (anonUserTasks != null) {
                                    for (int j = 0; j < anonUserTasks.length; j++) {
                                        if ((anonUserTasks[j] instanceof Object[]) &&
                                            Util.arrayEquals((Object[])anonUserTasks[j], actionElemAry)) {
                                            addToSysConfig = false;
                                            break;
                                        } 
                                    }
                                }
                                if (addToSysConfig)
                                    ((List)scobj).add(actionElem);
                            }
                        }
                    }
                }
                // Checkin runs whenever args were non-empty, even if no element was appended.
                sysconfig.setExtension(scobj);
                _repo.checkin(sysconfig, who);
                ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
                System.out.println("Updated " + sysconfig.getName());
            } else {
                _repo.unlock(Type.CONFIGURATION, "#ID#Configuration:AnonymousUserTasks", who);
            }
        } catch (NullPointerException e) {
            // Both handlers release the lock and rethrow the same exception, so TRACE.exit1 is
            // reached only on success.
            e.printStackTrace();
            _repo.unlock(Type.CONFIGURATION, "#ID#Configuration:AnonymousUserTasks", who);
            throw e;
        } catch (Throwable t) {
            _repo.unlock(Type.CONFIGURATION, "#ID#Configuration:AnonymousUserTasks", who);
            System.out.println(t.getMessage());
            throw t;
        }

        TRACE.exit1(METHOD);    
    }
}
