/*
 * Assigns a subject to task schedules that lack one. process reads an addMissing GenericObject
 * from the arguments, whose subject string names a user and whose objects list holds task schedule
 * references. Each referenced schedule is checked out and given that user's subject when its own
 * is null, otherwise unlocked. The task schedule cache consistency number is bumped only when at
 * least one schedule changed.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The importer command used to ensure task schedules without a subject get one.
 */
public class TaskScheduleUpdater implements ImportCommand {

    public static final String code_id = "$Id: TaskScheduleUpdater.java,v 1.3 2008/11/05 21:56:55 dev00002 Exp $";

    private static final String CLASS = "com.garrefen.session.TaskScheduleUpdater";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    public void process(ImporterContext ctx, Map args) throws GarrefenException{
        
        final String METHOD = "process()";
        TRACE.entry1(METHOD);
        
        Repository repo = ctx.getRepository();
        // Without a server there is no cache, and then nothing is done at all.
        ObjectCache cache = ctx.getServer() != null ? ctx.getServer().getCache() : null;
        // Verbose output is enabled only by the exact string "true".
        boolean verbose = "true".equals(args.get("verbose"));
        String who = "upgrade";
        
        GenericObject addMissing = (GenericObject)args.get("addMissing");
        if (repo != null && cache != null && addMissing != null) {
            // The bump happens only when doAddMissing reports that some schedule was checked in
            // with a new subject.
            if (doAddMissing(repo, cache, addMissing, verbose)) {
                ctx.getServer().bumpCacheConsistencyNumber(Type.TASK_SCHEDULE);
            }
        }
        
        TRACE.exit1(METHOD);
    }
    
    private boolean doAddMissing(Repository repo, ObjectCache cache, 
                                 GenericObject addMissing, boolean verbose)
        throws GarrefenException {
        
        final String METHOD = "doAddMissing";
        TRACE.entry1(METHOD);

        String who = "upgrade";
        boolean did = false;
        
        String subject = addMissing.getString("subject");
        List<ObjectRef> taskschedrefs = addMissing.getList("objects");
        if (subject != null && taskschedrefs != null) {
            
            // The Subject is built once from the named user and the shared cache, then reused for
            // every schedule in the list.
            WSUser user = (WSUser)repo.get(Type.USER, subject);
            Subject subj = LoginModule.getSubject(cache, user);
            
            for (ObjectRef taskschedref : taskschedrefs) {
                
                // Each checkout ends in either a checkin or an unlock, so on normal flow no
                // schedule stays checked out.
                TaskSchedule tasksched = (TaskSchedule)repo.checkout(taskschedref.getType(), taskschedref.getName(), who);

                if (tasksched.getSubject() == null) {
                    tasksched.setSubject(subj);
                    repo.checkin(tasksched, who);
                    did = true;
                    
                    if (verbose) {
                        System.out.println("Added Subject to TaskSchedule: " + taskschedref.getName());
                    }
                } else {
                    repo.unlock(taskschedref.getType(), taskschedref.getName(), who);
                }
            }
        }
        
        TRACE.exit1(METHOD);
        // true when at least one schedule received the subject; false when subject or objects is
        // missing or every schedule already had one.
        return did;
    }
}
