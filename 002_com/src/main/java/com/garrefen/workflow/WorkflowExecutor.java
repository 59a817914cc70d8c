/*
 * Runs a workflow task by driving the WFCase stored as the task's extension. run binds the context
 * and task to fields, builds or resumes the case, folds in work items that were completed or timed
 * out, and then steps through activities until nothing more can move. Steps run their actions:
 * expressions, application calls, subprocesses (nested cases driven by the same step loop) and
 * manual actions, which check in WorkItems and leave their results open. execute wraps run: a case
 * that is not done leaves the task waiting and registers watchers for the new items. Applications,
 * evaluation states and Context objects all read the fields run sets, so run must be called before
 * any of them.
 */
package com.garrefen.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Right;
import com.garrefen.object.Rule;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.Variable;
import com.garrefen.object.VariableScope;
import com.garrefen.object.WFCase;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WSUser;
import com.garrefen.object.WorkItem;
import com.garrefen.object.WorkItemType;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.Server;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.view.WorkItemUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The process engine: the executor of workflow tasks. It runs the
 * WFProcess the task's definition carries (or the one the task variable
 * "process" names) as a WFCase kept in the task. A step runs the
 * actions of its activity: expressions (which may call rules), calls
 * of workflow applications, subprocesses, and manual actions, which
 * become WorkItems. Then the first transition whose condition holds
 * (all of them after an and-split) starts the next step. A step whose
 * work items are open leaves the case waiting; the task runs again
 * when an item is completed (approved or rejected), takes the item's
 * variables into the case and goes on. The case ends at the end
 * activity; its variables and result become the task's. A work item
 * goes to whom its owner delegates items of its type to, while the
 * delegation lasts; a waiting task's result lists the items it waits
 * for (WF_WORK_ITEMS). With WF_AUDIT set, each activity entered is
 * audited.
 */
public class WorkflowExecutor extends Executor {

    public static final String code_id =
        "$Id: WorkflowExecutor.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.workflow.WorkflowExecutor";
    /**
     * Every trace() message goes to this trace at info level, whether or not the case trace flag
     * is on.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** Task variable naming the process when the definition holds none. */
    public static final String VAR_PROCESS = "process";
    /**
     * Named result of a task waiting for work items: for each item the
     * last run made, a list of its id, owner and type.
     */
    public static final String RESULT_WORK_ITEMS = "WF_WORK_ITEMS";
    /** Argument of a manual action naming the type of its work item ("workItem" if none). */
    public static final String VAR_WORK_ITEM_TYPE = "workItemType";

    /**
     * Set at the start of each run. Used for checking in and deleting items, looking up users,
     * logging audit events and finding rules, and handed unchanged to applications.
     */
    LighthouseContext _context;
    /**
     * The task of the current run. Work items take their default owner, name suffix and task
     * reference from it, and application results are merged into its result.
     */
    TaskInstance _task;
    /**
     * Maps an application class name to the instance callApplication made and initialised for it.
     * The finally block in run destroys and clears the map, so an instance lives for one run only.
     */
    Map _applications = new HashMap();
    /**
     * Ids appended by createWorkItem. After a run that did not finish, execute registers a watcher
     * for each id.
     */
    List _newItems = new ArrayList();
    /** Id, owner and type of each work item the last run made. */
    List _newItemInfo = new ArrayList();
    /**
     * Read from the task variable WFProcess.VAR_TRACE on each run. When true, trace() also prints
     * each message to standard output.
     */
    boolean _trace;
    /**
     * Counts started steps against the process step limit. startStep is shared by the case and its
     * subcases, so steps of both add to the same count, and it only grows while a limit is set.
     */
    int _steps;

    /**
     * Adapts run to the task framework. A case that has not ended is put back to wait and its new
     * items are watched, so Workflow.instanceChanged can wake the task when one is checked in
     * complete.
     */
    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        boolean done = run(context.getLighthouseContext(), task);
        // Removed on every execute so that a case that finished, or that made no new items, does
        // not keep an earlier list of items.
        task.getResult().removeResultByName(RESULT_WORK_ITEMS);
        if (!done) {
            WFCase wfcase = (WFCase)task.getExtension();
            // The wait is bounded by the case's next timeout, so the task runs again when a work
            // item's time is up even if nobody completes the item.
            context.setWaiting(wfcase.getNextTimeout());
            Workflow workflow = Server.getServer().getWorkflow();
            for (int i = 0; i < _newItems.size(); i++)
                workflow.watchWorkItem((String)_newItems.get(i));
            // A copy is stored, so later additions to _newItemInfo do not change the task result.
            if (!_newItemInfo.isEmpty())
                task.getResult().addNamedResult(RESULT_WORK_ITEMS, new ArrayList(_newItemInfo));
        }
    }

    /** The ids of the work items the last run made. */
    public List getNewWorkItems() {
        // Returns the live list, not a copy.
        return _newItems;
    }

    /**
     * Starts or goes on with the task's case; true when it came to its
     * end (or was terminated), false when it waits for work items.
     */
    public boolean run(LighthouseContext context, TaskInstance task) throws GarrefenException {
        final String METHOD = "run";
        TRACE.entry1(METHOD);
        // Both fields are set first because eval, createWorkItem, audit and Context all read them.
        _context = context;
        _task = task;
        _trace = Util.getBoolean(task.getVariable(WFProcess.VAR_TRACE));
        // Any extension that is not a WFCase, including none, means this is the first run and a
        // new case is built. Failures in newCase are thrown out of run, since they happen before
        // the try.
        WFCase wfcase = (task.getExtension() instanceof WFCase) ? (WFCase)task.getExtension() : null;
        if (wfcase == null) {
            wfcase = newCase(task);
            task.setExtension(wfcase);
        }
        else {
            // A stored case is resumed, and the process definitions it refers to are resolved
            // again against this run's context before it goes on.
            wfcase.resolveProcessDefinitions(context);
        }
        try {
            // Completed work items are taken up first, so their actions are complete when runCase
            // checks the waiting steps and can carry those steps on.
            takeUpWorkItems(wfcase);
            runCase(wfcase);
        }
        catch (GarrefenException e) {
            // A GarrefenException from the case does not leave run. It is recorded in the task
            // result and the case is terminated, so finishCase still copies variables and deletes
            // open items.
            task.getResult().addException(e);
            wfcase.setTerminated(true);
        }
        finally {
            // Applications are destroyed even when the run fails.
            destroyApplications();
        }
        // A terminate request seen only after the loop still ends the case as terminated.
        if (isTerminateRequested())
            wfcase.setTerminated(true);
        boolean done = wfcase.isComplete() || wfcase.isTerminated();
        if (done)
            finishCase(wfcase);
        TRACE.exit1(METHOD, done);
        return done;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Case
    //
    //////////////////////////////////////////////////////////////////////

    WFCase newCase(TaskInstance task) throws GarrefenException {
        TaskDefinition def = task.getDefinition();
        WFCase wfcase = new WFCase();
        WFProcess process = null;
        // When the definition carries a process, the process takes the definition's name and the
        // case refers back to that definition.
        if (def != null && def.getExtension() instanceof WFProcess) {
            process = (WFProcess)def.getExtension();
            process.setName(def.getName());
            wfcase.setProcessRef(new ObjectRef(def));
        }
        else {
            // Otherwise the task variable "process" must name a task definition, which is loaded
            // through the case. With no such variable the task cannot start.
            Object name = task.getVariable(VAR_PROCESS);
            if (name == null)
                throw new GarrefenException(new Message("Task " + task.getName() + " names no process"));
            ObjectRef ref = new ObjectRef(Type.TASK_DEFINITION, name.toString());
            process = wfcase.getProcess(_context, ref, true);
            wfcase.setProcessRef(ref);
        }
        wfcase.setProcess(process);
        wfcase.setName(process.getName());
        wfcase.setOwner(task);
        wfcase.setStartDate();
        // Declared process variables get their initial values first. The task's own variables are
        // assimilated after them, and the task owner is stored as the case-owner variable last.
        initVariables(wfcase, process.getVariables());
        if (task.getVariables() != null)
            wfcase.assimilateLocalVariables(task.getVariables());
        if (task.getOwner() != null)
            wfcase.setLocalVariable(WFProcess.VAR_CASE_OWNER, task.getOwner());
        return wfcase;
    }

    /** Gives declared variables their initial values in the scope. */
    void initVariables(VariableScope scope, Variable[] vars) throws GarrefenException {
        for (int i = 0; vars != null && i < vars.length; i++) {
            Variable v = vars[i];
            Object value = v.getValue();
            // An initializer expression takes precedence over a literal value. It is evaluated in
            // the scope itself, so it can read variables set earlier in this loop.
            if (v.getInitializer() != null)
                value = eval(v.getInitializer(), scope);
            // A null value is not stored; the variable stays unset in this scope.
            if (value != null)
                scope.setLocalVariable(v.getName(), value);
        }
    }

    void runCase(WFCase wfcase) throws GarrefenException {
        WFProcess process = wfcase.getProcess();
        // A case with no steps yet gets its first step from the process's effective start
        // activity.
        if (wfcase.getStepCount() == 0) {
            WFProcess.Activity start = process.getEffectiveStartActivity();
            if (start == null)
                throw new GarrefenException(new Message("Process " + process.getName() + " has no start activity"));
            wfcase.addStep(start);
        }
        boolean progress = true;
        // Passes repeat while the last pass started or completed a step. A pass that changes
        // nothing means every step left is waiting on work items or an unfinished subcase, so the
        // case waits.
        while (progress && !wfcase.isComplete() && !wfcase.isTerminated() && !isTerminateRequested()) {
            progress = false;
            // The step count is read again on each iteration, so steps added by completeStep
            // during a pass are visited in that same pass.
            for (int i = wfcase.getFirstStep(); i < wfcase.getStepCount() && !wfcase.isComplete(); i++) {
                WFCase.Step step = wfcase.getStep(i);
                if (step == null)
                    continue;
                // A ready and-join step stays ready until enough feeds arrive. A waiting step only
                // counts as progress when checkStep completes it.
                if (step.isReady() && isJoined(step)) {
                    startStep(step);
                    progress = true;
                }
                else if (step.isWaiting() && checkStep(step)) {
                    progress = true;
                }
            }
        }
    }

    /** An and-join step starts once every activity feeding it arrived. */
    boolean isJoined(WFCase.Step step) throws GarrefenException {
        WFProcess.Activity act = step.getActivity();
        if (!act.isAndJoin())
            return true;
        // Example: a join fed by three activities with two recorded joins gives 2 >= 3, which is
        // false, so the step stays ready. The third arrival gives 3 >= 3, so it starts. With no
        // feeds known, the join starts at once.
        int[] feeds = step.getCase().getProcess().getActivityFeeds(act.getId());
        int[] joins = step.getJoins();
        return feeds == null || (joins != null && joins.length >= feeds.length);
    }

    void startStep(WFCase.Step step) throws GarrefenException {
        WFProcess process = step.getCase().getProcess();
        // The count only increases while the process sets a limit above zero. With a limit of 5,
        // the sixth step started throws, and run then terminates the case.
        if (process.getMaxSteps() > 0 && ++_steps > process.getMaxSteps())
            throw new GarrefenException(new Message("Process " + process.getName() + " ran more than "
                                                    + process.getMaxSteps() + " steps"));
        WFProcess.Activity act = step.getActivity();
        trace("Activity " + act.getName());
        // The audit record is written before the step's actions run.
        audit(step);
        step.setExecuting();
        initVariables(step, act.getVariables());
        WFProcess.Action[] actions = act.getActions();
        for (int i = 0; actions != null && i < actions.length && !isTerminateRequested(); i++) {
            WFProcess.Action action = actions[i];
            // An action whose condition is false is skipped and gets no result, so the step does
            // not wait for it.
            if (action.getCondition() != null && !Util.getBoolean(eval(action.getCondition(), step)))
                continue;
            // The result is added to the step before the action runs, so a manual or subprocess
            // action leaves an open result that keeps the step waiting.
            WFCase.Result result = step.addResult(action);
            runAction(result);
        }
        // The step is marked waiting and then checked at once. A step whose actions all completed,
        // such as one with only expressions, completes right here and its transitions are taken.
        step.setWaiting();
        checkStep(step);
    }

    /**
     * With the case variable WF_AUDIT set, each activity the case enters
     * leaves an audit-log record of the object type "WorkflowCase".
     */
    void audit(WFCase.Step step) throws GarrefenException {
        WFCase wfcase = step.getCase();
        // WF_AUDIT is read from the case's own variables, not from the step scope.
        if (!Util.getBoolean(wfcase.getLocalVariable(WFProcess.WF_AUDIT)))
            return;
        AuditEvent event = new AuditEvent(WFProcess.WF_AUDIT_OBJECT_TYPE, Right.EXECUTE);
        event.setObjectName(wfcase.getName());
        // The audit subject is the task owner, not the user of the context.
        event.setSubjectName(_task.getOwner());
        event.addParameter(WFProcess.WF_AUDIT_ATTR_WORKFLOW, _task.getName());
        event.addParameter(WFProcess.WF_AUDIT_ATTR_INSTANCEID, _task.getId());
        event.addParameter(WFProcess.WF_AUDIT_ATTR_PROCESS, wfcase.getProcess().getName());
        event.addParameter(WFProcess.WF_AUDIT_ATTR_ACTIVITY, step.getActivityName());
        _context.log(event);
    }

    /**
     * Goes on with the open results of a waiting step (its subcases);
     * completes the step when none is open. True when the step ended.
     */
    boolean checkStep(WFCase.Step step) throws GarrefenException {
        boolean done = true;
        for (int i = 0; i < step.getResultCount(); i++) {
            WFCase.Result result = step.getResult(i);
            if (result == null || result.isComplete())
                continue;
            // Only subcases are carried on here. A result for a work item stays open until
            // takeUpWorkItems completes it on a later run, so it keeps done false.
            WFCase sub = result.getSubCase();
            if (sub != null) {
                runCase(sub);
                if (sub.isComplete())
                    endSubProcess(result);
            }
            if (!result.isComplete())
                done = false;
        }
        if (done)
            completeStep(step);
        return done;
    }

    /** Ends a step and starts the steps its transitions lead to. */
    void completeStep(WFCase.Step step) throws GarrefenException {
        // The step is marked complete before transitions are taken, so a branch that leads back
        // into a join counts it as arrived.
        step.setComplete();
        WFCase wfcase = step.getCase();
        WFProcess.Activity act = step.getActivity();
        // Both an end activity and an activity with no transitions complete the whole case,
        // including any other branches still open.
        if (act.isEnd()) {
            wfcase.setComplete(true);
            return;
        }
        WFProcess.Transition[] trans = act.getTransitions();
        if (trans == null || trans.length == 0) {
            wfcase.setComplete(true);
            return;
        }
        boolean taken = false;
        for (int i = 0; i < trans.length; i++) {
            WFProcess.Transition t = trans[i];
            // A transition with no condition always applies.
            if (t.getCondition() != null && !Util.getBoolean(eval(t.getCondition(), step)))
                continue;
            WFProcess.Activity to = t.getToActivity();
            // When the transition holds no activity object, the target is looked up by its id in
            // the process.
            if (to == null)
                to = wfcase.getProcess().getActivity(t.getTo());
            if (to == null)
                throw new GarrefenException(new Message("Transition to unknown activity " + t.getTo()));
            WFCase.Step next = null;
            // Every branch into an and-join is collected on one ready step for that activity. A
            // join step that has already started is not reused, so a later arrival starts a new
            // join step.
            if (to.isAndJoin()) {
                next = wfcase.findJoinStep(to);
                if (next != null && !next.isReady())
                    next = null;
            }
            if (next == null)
                next = wfcase.addStep(to);
            // The arriving step's id is recorded on the join step, which isJoined counts against
            // the activity's feeds.
            if (to.isAndJoin())
                next.addJoin(step.getId());
            step.addTransition(next.getId());
            taken = true;
            // Without an and-split only the first transition that applies is taken. Example: with
            // A false, B unconditional and C true, only B is taken; with an and-split, both B and
            // C are.
            if (!act.isAndSplit())
                break;
        }
        // When no transition applies, the exception reaches run, which terminates the case.
        if (!taken)
            throw new GarrefenException(new Message("No transition from activity " + act.getName() + " applies"));
    }

    /** The case result and variables become the task's. */
    void finishCase(WFCase wfcase) throws GarrefenException {
        wfcase.setEndDate();
        // Items still open are deleted so that an ended or terminated case leaves none behind for
        // their owners.
        removeOpenWorkItems(wfcase);
        GenericObject vars = wfcase.getLocalVariables();
        if (vars != null) {
            Iterator it = vars.keySet().iterator();
            while (it.hasNext()) {
                String name = (String)it.next();
                // Every case variable is copied onto the task, replacing a task variable of the
                // same name.
                _task.setVariable(name, vars.get(name));
            }
        }
        GarrefenResult res = wfcase.getResult();
        // The identity check avoids merging the task result into itself.
        if (res != null && res != _task.getResult())
            _task.getResult().assimilate(res);
        if (wfcase.isTerminated())
            _task.setTerminated(true);
        trace("Case " + wfcase.getName() + (wfcase.isTerminated() ? " terminated" : " complete"));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Actions
    //
    //////////////////////////////////////////////////////////////////////

    void runAction(WFCase.Result result) throws GarrefenException {
        WFProcess.Action action = result.getAction();
        // Action variables are initialised in the result's scope, and the arguments are evaluated
        // there, so arguments can read them.
        initVariables(result, action.getVariables());
        Map args = evalArguments(action, result);
        result.setArguments(args);
        // Manual and subprocess actions return with their result open. Their returns are applied
        // later, in takeUpWorkItems or endSubProcess.
        if (action.isManual()) {
            createWorkItem(result, args);
            return;
        }
        if (action.isSubProcess()) {
            startSubProcess(result, args);
            return;
        }
        // An application takes precedence over an expression. An action with neither only applies
        // its returns and completes.
        if (action.getApplication() != null)
            callApplication(result, args);
        else if (action.getExpression() != null)
            eval(action.getExpression(), result);
        applyReturns(result);
        result.setComplete(true);
    }

    Map evalArguments(WFProcess.Action action, VariableScope scope) throws GarrefenException {
        Map args = new HashMap();
        WFProcess.Argument[] list = action.getArguments();
        for (int i = 0; list != null && i < list.length; i++) {
            WFProcess.Argument arg = list[i];
            // An expression takes precedence over a variable named by "from", which takes
            // precedence over the literal value. A null value is still put under the argument
            // name.
            Object value = arg.getValue();
            if (arg.getExpression() != null)
                value = eval(arg.getExpression(), scope);
            else if (arg.getFrom() != null)
                value = scope.getVariable(arg.getFrom());
            args.put(arg.getName(), value);
        }
        return args;
    }

    /** Copies the action's outputs into the case variables. */
    void applyReturns(WFCase.Result result) throws GarrefenException {
        WFProcess.Return[] rets = result.getAction().getReturns();
        for (int i = 0; rets != null && i < rets.length; i++) {
            WFProcess.Return ret = rets[i];
            // A return reads its value from an expression or from the named variable of the result
            // scope. Its target name defaults to that same variable name.
            Object value = (ret.getExpression() != null) ? eval(ret.getExpression(), result)
                                                         : result.getVariable(ret.getFrom());
            String to = (ret.getTo() != null) ? ret.getTo() : ret.getFrom();
            // Returns always go to the case holding the step, not to the step scope.
            VariableScope target = result.getStep().getCase();
            // Append example: an old value "a" becomes a new list ["a", v]. An old list gets v
            // added to the same list object. No old value gives [v].
            if (ret.isAppend()) {
                Object old = target.getVariable(to);
                List list = (old instanceof List) ? (List)old : new ArrayList();
                if (old != null && !(old instanceof List))
                    list.add(old);
                list.add(value);
                value = list;
            }
            target.setVariable(to, value);
        }
    }

    void callApplication(WFCase.Result result, Map args) throws GarrefenException {
        // The application name is a class name, instantiated by reflection and initialised the
        // first time it is used in a run.
        String name = result.getAction().getApplication();
        WorkflowApplication app = (WorkflowApplication)_applications.get(name);
        if (app == null) {
            app = (WorkflowApplication)Reflection.instantiate(name);
            app.init();
            _applications.put(name, app);
        }
        // The trace line shows the "op" argument, or null when there is none.
        trace("Application " + name + " " + args.get("op"));
        GarrefenResult res = app.call(new Context(result, args));
        // The returned result is stored as an action variable even when it is null, so returns can
        // read it.
        result.setLocalVariable(WFProcess.VAR_ACTION_RESULT, res);
        if (res != null) {
            _task.getResult().assimilate(res);
            // Errors are exposed as a case variable only for actions that check errors; otherwise
            // they stay in the task result alone.
            if (res.hasError() && result.getAction().isCheckError())
                result.getStep().getCase().setVariable(WFProcess.VAR_ACTION_ERROR, res.getErrors());
        }
    }

    void destroyApplications() {
        Iterator it = _applications.values().iterator();
        while (it.hasNext())
            ((WorkflowApplication)it.next()).destroy();
        // Clearing the map makes the next run create and initialise fresh instances.
        _applications.clear();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Subprocesses
    //
    //////////////////////////////////////////////////////////////////////

    void startSubProcess(WFCase.Result result, Map args) throws GarrefenException {
        WFProcess.Action action = result.getAction();
        WFCase parent = result.getStep().getCase();
        WFCase sub = new WFCase();
        // The subcase's parent is the action result, so its outputs can later be copied into that
        // result.
        sub.setParent(result);
        WFProcess process = null;
        Object spec = action.getSubProcess();
        // An expression naming the subprocess replaces the static spec.
        if (action.getSubProcessExpression() != null)
            spec = eval(action.getSubProcessExpression(), result);
        // An ObjectRef is loaded directly. A name is first looked up among the action's own local
        // processes and, failing that, as a task definition; a local process gets no process
        // reference.
        if (spec instanceof ObjectRef) {
            process = sub.getProcess(_context, (ObjectRef)spec, true);
            sub.setProcessRef((ObjectRef)spec);
        }
        else if (spec != null) {
            process = action.getLocalProcess(spec.toString());
            if (process == null) {
                ObjectRef ref = new ObjectRef(Type.TASK_DEFINITION, spec.toString());
                process = sub.getProcess(_context, ref, true);
                sub.setProcessRef(ref);
            }
        }
        if (process == null)
            throw new GarrefenException(new Message("Action " + action.getName() + " names no process"));
        sub.setProcess(process);
        sub.setName(process.getName());
        // The subcase has the same owner as the parent case, which is the task.
        sub.setOwner(parent.getOwner());
        sub.setStartDate();
        result.setSubCase(sub);
        initVariables(sub, process.getVariables());
        // Arguments are set after the declared initial values, so an argument replaces an initial
        // value of the same name.
        Iterator it = args.keySet().iterator();
        while (it.hasNext()) {
            String name = (String)it.next();
            sub.setLocalVariable(name, args.get(name));
        }
        trace("Subprocess " + process.getName());
        // The subcase runs at once. If it waits, the result stays open and checkStep on the parent
        // step carries it on later.
        runCase(sub);
        if (sub.isComplete())
            endSubProcess(result);
    }

    /** The subprocess came to its end: its outputs go to the action. */
    void endSubProcess(WFCase.Result result) throws GarrefenException {
        WFCase sub = result.getSubCase();
        sub.setEndDate();
        // All subcase variables are copied into the result scope first, so returns with a "from"
        // can read any of them.
        GenericObject vars = sub.getLocalVariables();
        if (vars != null) {
            Iterator it = vars.keySet().iterator();
            while (it.hasNext()) {
                String name = (String)it.next();
                result.setLocalVariable(name, vars.get(name));
            }
        }
        applyReturns(result);
        result.setComplete(true);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Work items
    //
    //////////////////////////////////////////////////////////////////////

    void createWorkItem(WFCase.Result result, Map args) throws GarrefenException {
        WFProcess.Action action = result.getAction();
        WFCase.Step step = result.getStep();
        WFCase wfcase = step.getCase();
        String owner = action.getOwner();
        // The owner expression replaces the static owner. When either gives null, the task owner
        // is used.
        if (action.getOwnerExpression() != null)
            owner = Util.toString(eval(action.getOwnerExpression(), result));
        if (owner == null)
            owner = _task.getOwner();
        String type = (args.get(VAR_WORK_ITEM_TYPE) != null) ? args.get(VAR_WORK_ITEM_TYPE).toString() : WorkItemType.WORKITEM;
        // Delegation is applied after the type is known, because delegates are chosen per item
        // type.
        owner = getDelegate(owner, type);
        String name = null;
        if (action.getNameExpression() != null)
            name = Util.toString(eval(action.getNameExpression(), result));
        if (name == null)
            name = step.getActivityName();

        WorkItem item = new WorkItem();
        // Example: name "Approve", task "T1", case "Review", step 3 and action 2 give "Approve (T1
        // Review 3.2)".
        item.setName(name + " (" + _task.getName() + " " + wfcase.getName() + " " + step.getId()
                     + "." + action.getId() + ")");
        item.setOwner(owner);
        item.setProcessName(wfcase.getName());
        item.setActivityName(step.getActivityName());
        // The task reference lets Workflow wake this task once the item is completed.
        item.setTaskRef(new ObjectRef(_task));
        Iterator it = args.keySet().iterator();
        while (it.hasNext()) {
            String arg = (String)it.next();
            // The action arguments become item variables. takeUpWorkItems later copies the item's
            // variables back into the result.
            item.setVariable(arg, args.get(arg));
        }
        _context.checkinObject(item, null);

        // The item id is read after check-in and is how takeUpWorkItems finds the item again.
        result.setWorkItemId(item.getId());
        result.setOwner(owner);
        int timeout = action.getTimeout();
        if (action.getTimeoutExpression() != null)
            timeout = Util.getInt(eval(action.getTimeoutExpression(), result));
        // The timeout is in seconds: 3600 sets it one hour from now. Zero or a negative value sets
        // none.
        if (timeout > 0)
            result.setTimeout(new Date(System.currentTimeMillis() + timeout * 1000L));
        _newItems.add(item.getId());
        List info = new ArrayList();
        info.add(item.getId());
        info.add(owner);
        info.add(type);
        _newItemInfo.add(info);
        trace("Work item " + item.getName() + " for " + owner);
    }

    /**
     * Who gets a work item of that type meant for the owner: the one the
     * owner delegates such items to while the delegation lasts (the first
     * user named, or the owner's manager), else the owner.
     */
    String getDelegate(String owner, String type) throws GarrefenException {
        // An owner that is null or names no existing user gets no delegation.
        WSUser user = (owner != null) ? (WSUser)_context.getObjectIfExists(Type.USER, owner) : null;
        Map delegates = (user != null) ? user.getWorkItemDelegates() : null;
        // Delegates are tried in the map's iteration order, and the first active one whose type
        // matches decides.
        for (Iterator it = (delegates != null) ? delegates.values().iterator() : null; it != null && it.hasNext(); ) {
            WSUser.Delegate d = (WSUser.Delegate)it.next();
            // A delegation matches when the item type is the delegated type or a child of it.
            if (!d.isActive() || !WorkItemUtil.workItemTypeIsOrIsChildOf(_context, type, d.getWorkItemType()))
                continue;
            // A manager delegation with no manager name falls through to the delegate references.
            if (WSUser.Delegate.MANAGER_TYPE.equals(d.getDelegateType()) && user.getIdmManagerName() != null)
                return user.getIdmManagerName();
            List to = d.getDelegateToRefs();
            // Only the first named delegate gets the item.
            if (to != null && !to.isEmpty())
                return ((ObjectRef)to.get(0)).getName();
        }
        return owner;
    }

    /**
     * Takes the variables of the completed work items into the case and
     * completes their actions; an item whose time is up completes its
     * action with WF_ACTION_TIMEOUT set.
     */
    void takeUpWorkItems(WFCase wfcase) throws GarrefenException {
        List results = wfcase.getWorkItems();
        Date now = new Date();
        for (int i = 0; results != null && i < results.size(); i++) {
            WFCase.Result result = (WFCase.Result)results.get(i);
            if (result.isComplete())
                continue;
            String id = result.getWorkItemId();
            WorkItem item = (WorkItem)_context.getObjectIfExists(Type.WORK_ITEM, id);
            // An open item with no timeout, or one whose time is not up, is left alone and its
            // result stays open. An expired item instead completes its action with the timeout
            // flag set.
            if (item != null && !item.isComplete()) {
                Date timeout = result.getTimeout();
                if (timeout == null || timeout.after(now))
                    continue;
                result.setVariable(WFProcess.VAR_ACTION_TIMEOUT, "true");
            }
            else if (item != null && item.getVariables() != null) {
                GenericObject vars = item.getVariables();
                Iterator it = vars.keySet().iterator();
                while (it.hasNext()) {
                    String name = (String)it.next();
                    result.setVariable(name, vars.get(name));
                }
            }
            // An item that still exists is deleted once it is taken up, so it cannot be taken up
            // twice.
            if (item != null)
                _context.deleteObject(Type.WORK_ITEM, id, null);
            // Returns are applied after the item variables are copied, so they can read the item's
            // output.
            applyReturns(result);
            result.setComplete(true);
            trace("Work item " + id + " done");
        }
    }

    /** Deletes the work items still open in an ended case. */
    void removeOpenWorkItems(WFCase wfcase) throws GarrefenException {
        List results = wfcase.getWorkItems();
        for (int i = 0; results != null && i < results.size(); i++) {
            WFCase.Result result = (WFCase.Result)results.get(i);
            if (result.isComplete())
                continue;
            // Items already gone are skipped, so deleting an item that no longer exists is never
            // attempted.
            if (_context.getObjectIfExists(Type.WORK_ITEM, result.getWorkItemId()) != null)
                _context.deleteObject(Type.WORK_ITEM, result.getWorkItemId(), null);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Expressions
    //
    //////////////////////////////////////////////////////////////////////

    Object eval(ExNode node, VariableScope scope) throws GarrefenException {
        // Each evaluation gets a fresh state bound to the given scope, so names resolve against
        // the step, action or case that was passed in.
        CaseState state = new CaseState(scope);
        return node.evalToObject(state);
    }

    void trace(String msg) {
        // The message always goes to the class trace, whatever the case trace flag says.
        TRACE.info3("trace", msg);
        if (_trace)
            System.out.println("WF: " + msg);
    }

    /**
     * Expression state of a step or action: names resolve in its scope
     * (then up to the case), assignments go to the declaring scope,
     * rules come from the repository.
     */
    class CaseState extends ExState {

        VariableScope _scope;

        CaseState(VariableScope scope) {
            _scope = scope;
        }

        /**
         * Names are looked up through the scope, which resolves them as the class comment
         * describes.
         */
        public Object resolveReference(String name) throws GarrefenException {
            return _scope.getVariable(name);
        }

        public void setExternal(String name, Object value) throws GarrefenException {
            _scope.setVariable(name, value);
        }

        public Object resolveRule(String name, Map args) throws GarrefenException {
            // Rules are found through the context's cache. The rule is evaluated with this same
            // state, so it sees the caller's scope.
            Rule rule = Rule.findRule(_context.getCache(), name);
            if (rule == null)
                throw new GarrefenException(new Message("Unresolved rule: " + name));
            return rule.eval(this, args);
        }
    }

    /**
     * What an application sees of the action it runs for.
     */
    class Context implements WorkflowContext {

        /**
         * The action result is the scope for application variables; the arguments are the map
         * evalArguments built.
         */
        WFCase.Result _result;
        Map _args;

        Context(WFCase.Result result, Map args) {
            _result = result;
            _args = args;
        }

        public Map getArguments() { return _args; }

        public Object getArgument(String name) { return _args.get(name); }

        /**
         * Variables are read and written in the action result's scope, where applyReturns later
         * reads them.
         */
        public Object getVariable(String name) throws GarrefenException {
            return _result.getVariable(name);
        }

        public void setVariable(String name, Object value) throws GarrefenException {
            _result.setVariable(name, value);
        }

        public Object resolveVariable(String name) throws GarrefenException {
            return _result.resolveVariable(name);
        }

        public WFCase.Result getActionResult() { return _result; }

        public TaskInstance getTask() { return _task; }

        public Subject getSubject() throws GarrefenException {
            return _task.getSubjectObject();
        }

        /**
         * Applications get the executor's own context, so their repository calls run under the
         * task's rights.
         */
        public LighthouseContext getLighthouseContext() { return _context; }

        /** The task's context: its locks are held in the name of the task's subject. */
        public LighthouseContext getLighthouseContext(String user) { return _context; }

        public ObjectCache getCache() { return _context.getCache(); }

        /**
         * Returns null when the server is not running or when getting its repository fails.
         */
        public Repository getRepository() {
            try {
                return Server.isRunning() ? Server.getServer().getRepository() : null;
            }
            catch (GarrefenException e) {
                return null;
            }
        }

        /**
         * Returns null when the server is not running or when getting its access policy fails.
         */
        public AccessPolicy getAccessPolicy() {
            try {
                return Server.isRunning() ? Server.getServer().getAccessPolicy() : null;
            }
            catch (GarrefenException e) {
                return null;
            }
        }
    }
}
