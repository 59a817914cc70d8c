/*
 * Dispatches operations that workflows call by name to private handlers. call compares the 'op'
 * argument with the OP_ constants and runs one handler. Each handler reads its arguments from the
 * WorkflowContext and either returns a GarrefenResult or writes its output into context variables
 * such as view, object, queryResult or propertyValue. Most object operations first go through
 * authorizeObject, which checks the subject's permission and chooses the repository user, while
 * view operations go through a ViewMaster from the provision-package helper. Audit operations
 * build AuditEvents in makeEvent, whose action names are translated through the static
 * ACTION_MASK_MAP that is filled when the class loads.
 */
package com.garrefen.session;

import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.EmailTemplate;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Role;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskResult;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WFCase;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.notification.Notifier;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.ui.FormUtil;
import com.garrefen.util.PdfReportRenderer;
import com.garrefen.util.Report;
import com.garrefen.util.ReportRenderer;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.WorkflowApplication;
import com.garrefen.workflow.WorkflowContext;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

/**
 * Workflow application that provides Java services to workflows.
 * The operation to perform is selected by the 'op' argument.
 */
public class WorkflowServices implements WorkflowApplication {

    ///////////////////////////////////////////////////////////////////////////
    //  Fields
    ///////////////////////////////////////////////////////////////////////////

    private static final String ATTRIBUTE_ACTIVITY = "activity";
    /**
     * These keys, with ATTRIBUTE_ACTIVITY above, name the entries makeWorkflowEvent adds to an
     * event's auditable attributes map: process holds the case name, instanceid the task id and
     * workflow the task definition name.
     */
    private static final String ATTRIBUTE_PROCESS = "process";
    private static final String ATTRIBUTE_INSTANCEID = "instanceid";
    private static final String ATTRIBUTE_WORKFLOW = "workflow";
    /**
     * Names a context variable, not an argument, that holds a list of GenericObjects. The attrName
     * entry of each one selects a further variable to copy into a workflow audit event.
     */
    private static final String ARG_WORKFLOWAUDITATTRCONDS = "workflowAuditAttrConds";
    
    public static final String code_id = "$Id: WorkflowServices.java,v 1.47.6.4 2009/10/26 21:11:34 builder Exp $";

    private static final String CLASS = "com.garrefen.session.WorkflowServices";
    /**
     * Shared by every method here; each method passes its own METHOD name string to the entry,
     * variable and exit calls.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Methods
    public static final String OP_AUTHORIZE              = "authorize";
    /**
     * Each OP_ value is compared with String.equals in call. An op that matches none raises
     * SES_WORKITEM_UNKNOWN_OPERATION, while a missing op does no work and returns null.
     */
    public static final String OP_AUDIT                  = "audit";

    public static final String OP_GET_OBJECT             = "getObject";
    public static final String OP_CHECKOUT_OBJECT        = "checkoutObject";
    public static final String OP_CHECKIN_OBJECT         = "checkinObject";
    public static final String OP_UNLOCK_OBJECT          = "unlockObject";
    public static final String OP_DELETE_OBJECT          = "deleteObject";
    public static final String OP_RENAME_OBJECT          = "renameObject";
    public static final String OP_RENAME_WORKFLOW_TASK   = "renameWorkflowTask";
    public static final String OP_CREATE_VIEW            = "createView";
    public static final String OP_GET_VIEW               = "getView";
    public static final String OP_CHECKOUT_VIEW          = "checkoutView";
    public static final String OP_CHECKIN_VIEW           = "checkinView";
    public static final String OP_COMMIT_VIEW            = "commitView";
    public static final String OP_UNLOCK_VIEW            = "unlockView";
    public static final String OP_REFRESH_VIEW           = "refreshView";
    public static final String OP_GET_VIEW_FORM          = "getViewForm";
    
    /**
     * These ops are dispatched by call like those above; auditWorkflow differs from audit in being
     * gated by a workflow variable and adding case details.
     */
    public static final String OP_AUDIT_WORKFLOW = "auditWorkflow";
    public static final String OP_CHECK_STRING_QUALITY_POLICY = "checkStringQualityPolicy";
    public static final String OP_AUDITOR_POLICY_SCAN = "auditorPolicyScan";
    public static final String OP_DISABLE_USER   = "disableUser";
    public static final String OP_ENABLE_USER    = "enableUser";
    public static final String OP_FIND_USER      = "findUser";
    public static final String OP_QUERY_OBJECTS  = "queryObjects";
    public static final String OP_QUERY_OBJECT_NAMES = "queryObjectNames";
    public static final String OP_QUERY_REFERENCING_ROLES = "queryReferencingRoles";

    public static final String OP_GET_PROPERTY = "getProperty";
    public static final String OP_SET_PROPERTY = "setProperty";
    public static final String OP_REMOVE_PROPERTY = "removeProperty";

    /**
     * The deferred task ops keep task definitions in the 'tasks' property of an object, while
     * scheduleTask creates a scheduler entry through a TaskSchedule view instead.
     */
    public static final String OP_ADD_DEFERRED_TASK = "addDeferredTask";
    public static final String OP_REMOVE_DEFERRED_TASK = "removeDeferredTask";
    public static final String OP_SCHEDULE_TASK = "scheduleTask";
    
    public static final String OP_DELETE_ROLE          = "deleteRole";

    // The provision, notify and NewValidator applications of WFProcess
    public static final String OP_PROVISION = "provision";
    /**
     * The notify op runs sendNotification, and validate returns its problems as result errors
     * rather than throwing them.
     */
    public static final String OP_NOTIFY = "notify";
    public static final String OP_VALIDATE = "validate";

    // Common Argument Names, used unconditionally
    public static final String ARG_OP             = "op";
    /**
     * Names the target object in most object operations, and the new task name in
     * renameWorkflowTask.
     */
    public static final String ARG_NAME           = "name";
    public static final String ARG_NEW_NAME       = "newName";
    /**
     * When true or "true", authorizeObject skips the permission check but still uses the subject's
     * name as the repository user.
     */
    public static final String ARG_AUTHORIZED     = "authorized";

    public static final String ARG_RIGHT          = "right";
    public static final String ARG_ACTION         = "action";
    public static final String ARG_STATUS         = "status";
    public static final String ARG_RESULT         = "result";
    public static final String ARG_REASON         = "reason";
    public static final String ARG_RESOURCE       = "resource";
    public static final String ARG_ERROR          = "error";
    /**
     * When true, audit and auditWorkflow log one failure event for each error string of the task's
     * result instead of a single event.
     */
    public static final String ARG_LOG_RESULT_ERRORS = "logResultErrors";
    /**
     * A list of attribute names; when given, makeEvent cuts both the attributes map and the
     * originalAttributes map down to these keys.
     */
    public static final String ARG_TRACKED_ATTRIBUTES = "trackedAttributes";
    public static final String ARG_ATTRIBUTES     = "attributes";
    /**
     * Either a list of variable names resolved through the context, or a HashMap that makeEvent
     * uses as the auditable attributes as it stands.
     */
    public static final String ARG_AUDITABLE_ATTRIBUTES_LIST = "auditableAttributesList";
    public static final String ARG_OVERFLOW_ATTRIBUTES   = "overflowAttributes";
    public static final String ARG_ORIG_ATTRIBUTES = "originalAttributes";
    public static final String ARG_PARAMETERS     = "parameters";
    public static final String ARG_ORGANIZATIONS  = "organizations";
    public static final String ARG_ROLE           = "role";
    /**
     * memoryOnly, retryTimeout and retryMax are read by renameWorkflowTask. retryTimeout is in
     * milliseconds and retryMax bounds both clash attempts and lock waits.
     */
    public static final String ARG_MEMORY_ONLY    = "memoryOnly";
    public static final String ARG_RETRY_TIMEOUT  = "retryTimeout";
    public static final String ARG_RETRY_MAX      = "retryMax";
    /**
     * When absent, getViewId builds the view id from the type and id arguments instead.
     */
    public static final String ARG_VIEW_ID        = "viewId";
    public static final String ARG_TYPE           = "type";    
    public static final String ARG_SERVICES       = "services";
    /**
     * Read by frobAccount with a default of true; it decides whether the Lighthouse account is
     * included when accounts are selected.
     */
    public static final String ARG_DO_GARREFEN     = "doGarrefen";
    public static final String ARG_ID             = "id";
    public static final String ARG_VIEW           = "view";
    /**
     * When true, the view ops copy the view's display.errors into the returned result.
     */
    public static final String ARG_RAISE_VIEW_ERRORS = "raiseViewErrors";
    
    public static final String ARG_SUBJECT = "subject";
    public static final String ARG_SUBJECT_NONE = "none";
    public static final String ARG_ACCOUNT_ID     = "accountId";
    public static final String ARG_FORM_ID        = "formId";
    
    /**
     * Names of the context variables the handlers write their outputs to.
     */
    public static final String RETURN_VIEW            = "view";
    public static final String RETURN_FORM            = "form";
    public static final String RETURN_OBJECT          = "object";
    public static final String RETURN_ACCOUNT_ID      = "accountId";    

    // Argument Names for findUser
    public static final String ARG_ATTNAME        = "attributeName";
    public static final String ARG_ATTVAL         = "attributeValue";

    // Argument Names for queryObjects(s)
    public static final String ARG_QUERY_ATTRIBUTES = "attributes";
    // Argument Names for queryObject(s)
    public static final String ARG_LOCKED_BY    = "lockedBy";
    /**
     * Seconds to keep retrying a locked checkout; checkoutObject turns this into 500 ms cycles,
     * and a negative value retries with no limit.
     */
    public static final String ARG_LOCK_WAIT = "lockWait";
    /**
     * queryObjects and queryObjectNames write here; queryReferencingRoles writes the same variable
     * name as a literal.
     */
    public static final String RETURN_QUERY_RESULT = "queryResult";
    public static final String ARG_OBJECT = "object";
    /**
     * When true, the query ops store only the first hit, or null, instead of the whole list.
     */
    public static final String ARG_SINGLE = "single";
    
    //Argument Names for checkStringQualityPolicy
    public static final String ARG_POLICY = "policy";
    public static final String ARG_VALUE = "value";
    public static final String ARG_MAP = "map";
    public static final String ARG_PWD_HISTORY = "pwdhistory";
    public static final String ARG_OWNER = "owner";
    /**
     * Written by checkStringQualityPolicy with the policy check's result, and by auditorPolicyScan
     * only when its refresh throws.
     */
    public static final String ARG_CHECK_POLICY_RESULT = "checkPolicyResult";
    
    // For get/set/removeProperty
    public static final String ARG_PROPERTY_NAME = "propertyName";
    /**
     * The argument name and the return variable name are the same string, so setProperty's input
     * and getProperty's output share one variable.
     */
    public static final String ARG_PROPERTY_VALUE = "propertyValue";
    public static final String RETURN_PROPERTY_VALUE = "propertyValue";

    public static final String ARG_TASK_DEFINITION = "taskDefinition";
    /**
     * Both constants are "task": addDeferredTask reads it as the deferred task's name, while
     * scheduleTask reads it as the task definition name.
     */
    public static final String ARG_DEFERRED_TASK_NAME = "task";
    public static final String ARG_TASK_DEFINITION_NAME = "task";
    public static final String ARG_TASK_INSTANCE_NAME = "instanceName";
    
    @Deprecated
    public static final String ARG_TASK_DATE = Attribute.DATE.getName();
    public static final String ARG_TASK_ORGANIZATION = "organization";
    public static final String ARG_TASK_OWNER = "owner";
    public static final String ARG_TASK_DESCRIPTION = "description";
    public static final String ARG_TASK_EXECUTE_ONCE = "executeOnce";
    /**
     * A map whose entries scheduleTask copies into the schedule view under the "task." prefix.
     */
    public static final String ARG_TASK_VARIABLES = "taskVariables";

    // Argument Names for provision, notify and validate
    public static final String ARG_USER = "user";
    public static final String ARG_TEMPLATE = "template";
    public static final String ARG_TO_ADDRESS = "toAddress";
    /**
     * validate reads this as a boolean; when it is set, a user that already exists counts as an
     * error.
     */
    public static final String ARG_NEW_VALIDATOR = "NewValidator";
    /**
     * Set by provision to the string "true" or "false", not a Boolean.
     */
    public static final String RETURN_ACCOUNT_CREATED = "ACCOUNT_CREATED";

    /**
     * provision and the other ops leave the type as given, but makeWorkflowEvent overrides the
     * event's object type with this value.
     */
    public static final String WORKFLOW_TYPE = "WorkflowCase";
    
    ///////////////////////////////////////////////////////////////////////////
    //  Instancce Variables
    ///////////////////////////////////////////////////////////////////////////
    ObjectCache _cache;

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Constructor
    //
    ///////////////////////////////////////////////////////////////////////////

    public WorkflowServices() throws GarrefenException {
    }

    /**
     * init and destroy do nothing; the one piece of instance state, the cache, is filled lazily by
     * call.
     */
    public void init() {
    }

    public void destroy() {
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    public GarrefenResult call(WorkflowContext context) {
        final String METHOD = "call";
        TRACE.entryMsg1(METHOD, "context={0}", context);

        GarrefenResult result = null;

        try{
            // The cache of the first context seen is kept for the life of this instance and is not
            // replaced by later contexts; the handlers read context.getCache() directly rather
            // than this field.
            if ( _cache == null ) {
                _cache = context.getCache();
            }

            String op = (String)context.getArgument(ARG_OP);
            TRACE.variable3(METHOD, "op=", op);
            if (op != null ) {
                if (op.equals(OP_AUTHORIZE)) {
                    result = authorize(context);
                }
                else if (op.equals(OP_AUDIT)) {
                    result = audit(context);
                }
                else if (op.equals(OP_CREATE_VIEW)) {
                    result = createView(context);
                }
                else if (op.equals(OP_GET_VIEW)) {
                    result = getView(context);
                }
                else if (op.equals(OP_CHECKOUT_VIEW)) {
                    result = checkoutView(context);
                }
                else if (op.equals(OP_CHECKIN_VIEW)) {
                    result = checkinView(context);
                }
                else if (op.equals(OP_COMMIT_VIEW)) {
                    result = commitView(context);
                }
                else if (op.equals(OP_UNLOCK_VIEW)) {
                    result = unlockView(context);
                }
                else if (op.equals(OP_REFRESH_VIEW)) {
                    result = refreshView(context);
                }
                else if (op.equals(OP_GET_VIEW_FORM)) {
                    result = getViewForm(context);
                }
                else if (op.equals(OP_GET_OBJECT)) {
                    result = getObject(context);
                }
                else if (op.equals(OP_CHECKOUT_OBJECT)) {
                    result = checkoutObject(context);
                }
                else if (op.equals(OP_CHECKIN_OBJECT)) {
                    result = checkinObject(context);
                }
                else if (op.equals(OP_UNLOCK_OBJECT)) {
                    result = unlockObject(context);
                }
                else if (op.equals(OP_DELETE_OBJECT)) {
                    result = deleteObject(context);
                }
                else if (op.equals(OP_DELETE_ROLE)) {
                    result = deleteRole(context);
                }
                else if (op.equals(OP_RENAME_OBJECT)) {
                    result = renameObject(context);
                }
                else if (op.equals(OP_RENAME_WORKFLOW_TASK)) {
                    result = renameWorkflowTask(context);
                }
                else if (op.equals(OP_FIND_USER)) {
                    result = findUser(context);
                }
                else if (op.equals(OP_ENABLE_USER)) {
                    result = enableUser(context);
                }
                else if (op.equals(OP_DISABLE_USER)) {
                    result = disableUser(context);
                }
                else if (op.equals(OP_QUERY_OBJECTS)) {
                    result = queryObjects(context);
                }
                else if (op.equals(OP_QUERY_OBJECT_NAMES)) {
                    result = queryObjectNames(context);
                }
                else if (op.equals(OP_GET_PROPERTY)) {
                    result = getProperty(context);
                }
                else if (op.equals(OP_SET_PROPERTY)) {
                    result = setProperty(context);
                }
                else if (op.equals(OP_REMOVE_PROPERTY)) {
                    result = removeProperty(context);
                }
                else if (op.equals(OP_ADD_DEFERRED_TASK)) {
                    result = addDeferredTask(context);
                }
                else if (op.equals(OP_REMOVE_DEFERRED_TASK)) {
                    result = removeDeferredTask(context);
                }
                else if (op.equals(OP_SCHEDULE_TASK)) {
                    result = scheduleTask(context);
                }
                else if (op.equals(OP_QUERY_REFERENCING_ROLES)) {
                    result = queryReferencingRoles(context);
                }
                else if (op.equals(OP_CHECK_STRING_QUALITY_POLICY)) {
                    result = checkStringQualityPolicy(context);
                }
                else if (op.equals(OP_AUDIT_WORKFLOW)) {
                    result = auditWorkflow(context);
                }
                else if (op.equals(OP_AUDITOR_POLICY_SCAN)) {
                    result = auditorPolicyScan(context);
                }
                else if (op.equals(OP_PROVISION)) {
                    result = provision(context);
                }
                else if (op.equals(OP_NOTIFY)) {
                    result = sendNotification(context);
                }
                else if (op.equals(OP_VALIDATE)) {
                    result = validate(context);
                }
                else {
                    // An unrecognized op is thrown here and caught below, so the caller receives
                    // an error result rather than an exception.
                    Object[] args = new Object[] {op};
                    ErrorMessage msg = new ErrorMessage(Severity.ERROR,
                            "SES_WORKITEM_UNKNOWN_OPERATION", args);
                    throw new GarrefenException(msg);
                }
            }
        } catch (GarrefenException e) {
            // Only GarrefenException is converted into a result; other exceptions from a handler
            // propagate out of call unchanged.
            result = new GarrefenResult();
            result.addException(e);
        }

        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Resolves the type argument by name. A name that Type.findType cannot resolve raises
     * SES_WORKITEM_INVALID_OBJECT_TYPE, so callers always get a non-null Type.
     */
    private Type getType(WorkflowContext context)
    throws GarrefenException {
        String typeName = (String)context.getArgument(ARG_TYPE);
        Type type = Type.findType(typeName);
        if (type == null) {
            Object[] args = new Object[] {typeName};
            Message msg = new Message("SES_WORKITEM_INVALID_OBJECT_TYPE", args);
            throw new GarrefenException(msg);
        }
        return type;
    }

    /**
     * Checks that the subject may use the named right on the named object of the given type, and
     * returns null when it may. The right name must resolve through Right.findRight. The check
     * itself runs in a context authenticated as the subject, and checkPermission throws when the
     * right is denied.
     */
    private GarrefenResult authorize(WorkflowContext context)
    throws GarrefenException {
        final String METHOD = "authorize";
        TRACE.entryMsg2(METHOD, "context={0}", context);

        // type is required
        Type type = getType(context);

        // arguments are also required
        String rightName = (String)context.getArgument(ARG_RIGHT);
        String objName = (String)context.getArgument(ARG_NAME);
        String actName = (String)context.getArgument(ARG_ACTION);        
        if ( TRACE.level3(METHOD) ) {
            TRACE.variable(0L, METHOD, "type=", type);
            TRACE.variable(0L, METHOD, "rightName=", rightName);
            TRACE.variable(0L, METHOD, "objName=", objName);
            TRACE.variable(0L, METHOD, "actName=", actName);
        }

        Right right = Right.findRight(rightName);
        TRACE.variable3(METHOD, "right=", right);
        if (right == null) {
            Object[] args = new Object[] {rightName};
            Message msg = new Message("SES_WORKITEM_INVALID_RIGHT_NAME", args);
            GarrefenException ex = new GarrefenException(msg);
            TRACE.throwing1(METHOD, ex);
            throw ex;
        }
        try{
            AccessPolicy ap = context.getAccessPolicy();
            Permission p = new Permission(type, right);
            Subject subject = getSubject(context);
            if ( TRACE.level3(METHOD) ) {
                TRACE.variable(0L, METHOD, "ap=", ap);
                TRACE.variable(0L, METHOD, "p=", p);
                TRACE.variable(0L, METHOD, "subject=", subject);
            }
            if ( subject == null ) {
                Message msg = new Message("SES_WORKITEM_AUTH_FAILED_NO_SUBJECT", null);
                GarrefenException ex = new GarrefenException(msg);
                TRACE.throwing1(METHOD, ex);
                throw ex;
            }
            LighthouseContext lc = context.getLighthouseContext();
            if ( lc != null ) {
                lc = lc.getAuthenticatedContext(subject);
                if (lc != null) {
                    PersistentObject obj = lc.getObject(type, objName);
                    lc.checkPermission(obj, right);
                }
            }
        }
        catch(WSAuthorizationException e) {
            TRACE.caught1(METHOD, e);
            // A denied permission is first written to the audit log as a failed event with the
            // reason code given here, then rethrown unchanged.
            logEvent(context, type, right, false, objName, "IP");
            throw e;
        }
        catch(GarrefenException ex) {
            TRACE.throwing1(METHOD,ex);
            // Other GarrefenExceptions, including the missing-subject error thrown inside this
            // try, are wrapped in InternalError, as are runtime exceptions.
            throw new com.garrefen.util.InternalError(ex);
        }
        catch(RuntimeException re) {
            TRACE.throwing1(METHOD,re);
            throw new com.garrefen.util.InternalError(re);
        }

        TRACE.exit2(METHOD);
        return(null);
    }

    /**
     * Falls back to "unknown" when there is no subject or the subject records no login
     * application, so audit events always get an interface name.
     */
    private String getApplicationName(Subject subject) {
        String appname = null;

        if (subject != null) {
            appname = subject.getLoginApplication();
        }

        if (appname == null) {
            appname = "unknown";
        }

        return appname;
    }

    /**
     * Writes one audit event for an authorization outcome. The resource and account id come from
     * the current arguments, and the status is set only on failure, so a success keeps the
     * AuditEvent's own default status.
     */
    private void logEvent(WorkflowContext context,
                          Type type,
                          Right action,
                          boolean success,
                          String objectName,
                          String reason)
    throws GarrefenException {
        AuditLog logger = AuditManager.getLogger();
        Subject subject = getSubject(context);
        String appName = getApplicationName(subject);

        AuditEvent auditEvent = new AuditEvent(type, action);
        auditEvent.setSubjectInfo(subject);
        auditEvent.setObjectName(objectName);
        auditEvent.setInterface(appName);
        auditEvent.setReason(reason);

        if ( !success) auditEvent.setStatus("Failure");
        auditEvent.setResourceName((String)context.getArgument(ARG_RESOURCE));
        auditEvent.setAccountId((String)context.getArgument(ARG_ACCOUNT_ID));

        logger.logEvent(auditEvent);
    }

    /**
     * Does work only when the workflow variable auditWorkflow is Boolean true or the string
     * "true"; otherwise it returns null and logs nothing. Without logResultErrors it logs one
     * event from makeWorkflowEvent. With it, it logs one failure event per error of the task's
     * result, built by the plain makeEvent, so those events carry no workflow case details.
     */
    public GarrefenResult auditWorkflow(WorkflowContext context)
    throws GarrefenException {
    	Object auditWorkflow = context.getVariable("auditWorkflow");
    	if ( getBoolean(auditWorkflow, false) ) {
    		
	        AuditLog logger = AuditManager.getLogger();
	        if ( !getBoolean(context, ARG_LOG_RESULT_ERRORS, false) ) {
	            AuditEvent event = makeWorkflowEvent(context);
	            logger.logEvent(event);
	        }
	        else {
	            GarrefenResult result = context.getTask().getResult();
	            List errors = result.getErrors();
	            if ( errors != null ) {
	                for (int i = 0; i < errors.size(); i++) {
	                    String msg = (String)errors.get(i);
	                    AuditEvent event = makeEvent(context);
	                    event.setErrorString(msg);
	                    event.setStatus("Failure");
	                    logger.logEvent(event);
	                }
	            }
	        }
    	}
        return(null);
    }

    /**
     * Uses the same two modes as auditWorkflow, but with no gating variable and no case details:
     * either a single event from makeEvent, or one failure event per task result error carrying
     * that error's text.
     */
    private GarrefenResult audit(WorkflowContext context)
    throws GarrefenException {
        AuditLog logger = AuditManager.getLogger();
        if ( !getBoolean(context, ARG_LOG_RESULT_ERRORS, false) ) {
            AuditEvent event = makeEvent(context);
            logger.logEvent(event);
        }
        else {
            GarrefenResult result = context.getTask().getResult();
            List errors = result.getErrors();
            if ( errors != null ) {
                for (int i = 0; i < errors.size(); i++) {
                    String msg = (String)errors.get(i);
                    AuditEvent event = makeEvent(context);
                    event.setErrorString(msg);
                    event.setStatus("Failure");
                    logger.logEvent(event);
                }
            }
        }
        return(null);
    }
   
    /**
     * Builds a colon-separated path from the outermost case down to the current step. At each
     * level it prefixes the parent result's action id and then the id of that result's step, and
     * it recurses into the step's case until a case with no parent is reached. For example, step 7
     * in a case whose parent result has action id 2 on step 4 of a root case gives "4:2:7".
     */
    private String getRootCase(WFCase current, String buffer)
    throws com.garrefen.util.InternalError {
	WFCase.Result parent = current.getParent();
	if ( parent != null ) {
	    WFCase.Result p = parent.getParent();
	    // When the parent result sits inside an outer result, its index in the outer result's
	    // iteration list is prefixed first, and the outer result takes its place; index 1 in the
	    // example above gives "4:2:1:7" when the outer result has action id 2.
	    if ( null != p ) {
	        // test for an IterationResult so we can record
	        // the index that this case is located at
	        List results = p.getIterationResults();
	        int i = 0;
	        boolean found = false;
	        for ( i=0; i<results.size(); i++ ) {
	            if ( results.get(i) == parent ) {
	                found = true;
	                break;
	            }
	        }
	        // If the parent is not found in the iteration list, no index is added, but the outer
	        // result is still used for the rest of the path.
	        if ( found ) {
	            buffer = i + ":" + buffer;
	        }
	        parent = p;
	    }
	    buffer = parent.getActionId() + ":" + buffer;
	    WFCase.Step step = parent.getStep();
	    if ( step == null ) {
	        throw new com.garrefen.util.InternalError("Result has no Step");
	    }
	    buffer = step.getId() + ":"  + buffer;
	    WFCase upcase = step.getCase();
	    if ( upcase == null ) {
	        throw new com.garrefen.util.InternalError("Step has no Case");
	    }
	    buffer = getRootCase(upcase, buffer);
    }
    return(buffer);
    }
    
    /**
     * Seeds the path with the step's own id, so two calls for the same step always produce the
     * same string.
     */
    private String getActivityId(WFCase.Step step)
    throws com.garrefen.util.InternalError {
    String id = null;
    String buffer = "" + step.getId();
    id = getRootCase(step.getCase(), buffer);
    return(id);
    }
    
    /**
     * Extends the event from makeEvent with workflow details. These are the user's organization
     * group as a member, the WorkflowCase object type, a fallback account id, and auditable
     * attributes for the task, process and activity. Start and end actions also get a path for
     * matching, and any variables named by workflowAuditAttrConds are added too.
     */
    private AuditEvent makeWorkflowEvent(WorkflowContext context) 
    throws GarrefenException {
    	
    	final String METHOD_NAME="makeWorkflowEvent";
    	TRACE.entry3(METHOD_NAME);
    	
        AuditEvent event = makeEvent(context);
        
        ObjectCache cache = context.getCache();

        // Get the organization of the user
        String org = (String) context.getVariable("user.garrefen.organization");
        // The organization comes from a dotted user variable. When it names an existing object
        // group, that single group replaces any member refs makeEvent set from the organizations
        // argument; otherwise those refs are kept.
        ObjectGroup g = (ObjectGroup)cache.getObjectIfExists(Type.OBJECT_GROUP, org);
        if( g != null) {
            ObjectRef ref = new ObjectRef(g);
            ArrayList refs = new ArrayList();
            refs.add(ref);
            event.setMemberObjectGroupRefs(refs);
        }
        
        // Set the correct object type for the workflow task.
    	event.setObjectType(WORKFLOW_TYPE);
    	
        // If the account id is not set.  Look up the variable on the context.
        if( null == event.getAccountId() ) {
            // The account id comes from the accountId variable first and then from the user's
            // accountId variable. If both are null, the event's account id stays null.
            String accountId = (String)context.getVariable(ARG_ACCOUNT_ID);
            if  ( null == accountId ) {
                accountId = (String)context.getVariable("user" + '.' + "garrefen" + '.' + "accountId");
            }
            event.setAccountId(accountId);
        }

        // Get the activity name.
        WFCase.Result result = context.getActionResult(); 
        WFCase.Step step = result.getStep();
        WFProcess.Activity activity = step.getActivity();
        String name = activity.getName();
        
        // Get process name.
        WFCase currentCase = step.getCase();
        String processName = null;
        if ( null != currentCase ) {
        	processName = currentCase.getName();
        }   
        
        // Get task information from context.
        TaskInstance task = context.getTask();
        String taskId = task.getId();
        String taskName = task.getDefinition().getName();
        
        // Add the attributes to the map.
        Map auditableAttributes = event.getAuditableAttributes();
        // The workflow entries are added to any map makeEvent already set, and that map is set
        // back on the event at the end, so these keys override entries with the same name.
        if ( null == auditableAttributes ) {
        	auditableAttributes = new HashMap();
        }
        auditableAttributes.put(ATTRIBUTE_WORKFLOW , taskName);
        auditableAttributes.put(ATTRIBUTE_INSTANCEID , taskId);
        
        if ( null != processName ) {
        	auditableAttributes.put(ATTRIBUTE_PROCESS, processName);
        }
        if ( null != name ) {
        	auditableAttributes.put(ATTRIBUTE_ACTIVITY, name);
        }
        String action = event.getAction();
        // The match path from getActivityId is added only for StartActivity and EndActivity
        // actions, so the two events for the same step carry the same path.
        if ( ( null != action )               && 
        		(action.equals("StartActivity")  || 
        		 action.equals("EndActivity") ) ) {
        	String match;
        	match = getActivityId(step);
        	auditableAttributes.put("match", match);
        }
        
        Object conds = context.getVariable(ARG_WORKFLOWAUDITATTRCONDS);
        // A condition object without attrName, or whose named variable is null, adds nothing; for
        // the others the variable is read a second time for the put.
        if ( ( null != conds ) && (conds instanceof List) ) {
            List l = (List)conds;
            for (int i = 0; i < l.size(); i++) {
                GenericObject obj = (GenericObject)l.get(i);
                String attrName = obj.getString("attrName");
                if ( null != attrName ) {
                	Object value = context.getVariable(attrName);
                	if ( null != value ) {
                		auditableAttributes.put(attrName,context.getVariable(attrName));
                	}
                }
            }
        }
    
        event.setAuditableAttributes(auditableAttributes );
        
        return event;
    }

    /**
     * Builds an audit event from the operation's arguments. The action is first mapped through
     * ACTION_MASK_MAP, so "update" becomes the MODIFY right's name, while unmapped names pass
     * through unchanged; a missing action is an error. The status may be absent, "success" or
     * "failure" in any letter case, and anything else is an error. The reason code is looked up
     * only for a failure, and an unknown reason name is an error.
     */
    private AuditEvent makeEvent(WorkflowContext context)
    throws GarrefenException {
        String actName = (String)context.getArgument(ARG_ACTION);
        if ( actName != null ) {
            String s = ACTION_MASK_MAP.get(actName);
            if ( s != null ) {
                actName = s;
            }
        }

        if ( actName == null) {
            Object[] args = new Object[] {actName};
            Message msg = new Message("SES_WORKITEM_INVALID_ACTION_NAME", args);
            throw new GarrefenException(new ErrorMessage(Severity.ERROR, msg));
        }

        boolean success = true;
        String status = (String)context.getArgument(ARG_STATUS);
        if ( status != null ) {
            status = status.toLowerCase();
            if ( status.equals("failure") )         success = false;
            else {
                if (!status.equals("success")) {
                    Object[] args = new Object[] {status};
                    Message msg = new Message("SES_WORKITEM_INVALID_STATUS", args);
                    throw new GarrefenException(new ErrorMessage(Severity.ERROR, msg));
                }
            }
        }

        String reason = null;
        if ( !success ) {
            String reasonName = (String)context.getArgument(ARG_REASON);
            if ( reasonName != null ) {
                reason = AuditEvent.getReasonCode(reasonName);
                if ( reason == null ) {
                    Object[] args = new Object[] {reasonName};
                    Message msg = null;
                    msg = new Message("SES_WORKITEM_INVALID_AUDIT_REASON", args);
                    throw new GarrefenException(new ErrorMessage(Severity.ERROR, msg));
                }
            }
        }

        // The context's own subject is preferred when choosing the interface name, with the
        // provision helper's subject used only when the context has none.
        Subject subject = context.getSubject();
        if ( subject == null ) subject = getSubject(context);

        String appName = getApplicationName(subject);    	
    	// The type argument is used as given, without the getType check that the object operations
    	// apply.
    	String type = (String)context.getArgument(ARG_TYPE);    	
        AuditEvent event = new AuditEvent(type, actName);
        event.setSubjectInfo(getSubject(context));

        String objName = null;
        objName = (String)context.getArgument(ARG_NAME);
        // When getArgument yields no name, the raw argument map is read directly.
        if ( objName == null ) {
            Map args = context.getArguments();
            objName = (String)args.get(ARG_NAME);
        }

        event.setObjectName(objName);
        event.setInterface(appName);
        if ( reason != null ) {
        	event.setReason(reason );
        }
        event.setResourceName((String)context.getArgument(ARG_RESOURCE));
        event.setAccountId((String)context.getArgument(ARG_ACCOUNT_ID));
        event.setErrorString((String)context.getArgument(ARG_ERROR));

        if ( !success ) event.setStatus("Failure");

        // When present, parameters must be a HashMap, because of the cast.
        HashMap map = (HashMap)context.getArgument(ARG_PARAMETERS);
        if ( map != null ) {
            event.setParameterList(map);
        }
        
        List trackedAttrs = (List)context.getArgument(ARG_TRACKED_ATTRIBUTES);
        
        Map atts = (Map) context.getArgument(ARG_ATTRIBUTES);
        Map oldAtts = (Map) context.getArgument(ARG_ORIG_ATTRIBUTES); 
        // With a trackedAttributes list, both the new and original maps are cut down to the listed
        // keys before the blob is built. For example, tracked [email] with attributes {email,
        // phone} leaves only email.
        if( null != trackedAttrs) {
        	oldAtts = filterMap(trackedAttrs,oldAtts);
        	atts = filterMap(trackedAttrs,atts);        	
        }

        // The blob is written only when new attributes exist. It is given the event's current
        // status, so a failure set just above is included.
        if ( atts != null ) {
        	event.setAccountAttributesBlob(atts, oldAtts, event.getStatus());
        }
        
        event.setOverflowAttributes((Map)context.getArgument(ARG_OVERFLOW_ATTRIBUTES));
        
        Object auditAttr = context.getArgument(ARG_AUDITABLE_ATTRIBUTES_LIST);
        // A list of variable names is resolved entry by entry, and a pair is kept only when both
        // name and value are non-null. A HashMap is used directly. Any other value leaves the
        // auditable attributes as makeEvent's caller will find them, unset here.
        if( auditAttr instanceof List) {
            List auditableAttributes = (List)auditAttr;       
            if( auditableAttributes != null ) {
                Map attrMap = new HashMap();
                for(int i=0;i<auditableAttributes.size();++i){
                    String attrName = (String)auditableAttributes.get(i);
                    Object value = context.resolveVariable(attrName);
                    if ( attrName != null && value != null ) {
                        attrMap.put(attrName,value);
                    }
                }
                event.setAuditableAttributes(attrMap);
            }
        } else {
            if (auditAttr instanceof HashMap) {
                event.setAuditableAttributes((Map)auditAttr);
            }        	
        }        

        /*
         * The audit event needs to be associated to members of an object group.
         * From the task context get the list of organizations.
         */
        List orgs = null;
        // organizations may be a list, or a single value that becomes a one-element list of its
        // string form.
        Object o = context.getArgument(ARG_ORGANIZATIONS);
        if (o instanceof List) {
            orgs = (List)o;
        } else if (o != null) {
            orgs = new ArrayList();
            orgs.add( o.toString() );
        }

        /*
         * Get the list of members for the audit event from the
         * list of organizations.
         */
        if ((orgs != null) && (orgs.size() > 0)) {
            ObjectCache cache = context.getCache();
            ArrayList refs = new ArrayList();
            // Each entry is either an object group path, resolved through the cache and skipped
            // when no such group exists, or an ObjectRef used as it is; other entry types are
            // ignored. The member list is set whenever organizations were given, even if filtering
            // leaves it empty.
            for(int i=0; i < orgs.size(); i++){
                Object obj = orgs.get(i);
                ObjectRef ref = null;
                if (obj instanceof String) {
                    String path = (String)obj;
                    ObjectGroup g = (ObjectGroup)cache.getObjectIfExists(Type.OBJECT_GROUP, path);
                    if( g != null) {
                        ref = new ObjectRef(g);
                    }
                } else if (obj instanceof ObjectRef){
                    ref = (ObjectRef)obj;
                }
                if ( null != ref) {
                    refs.add(ref);
                }
            }
            event.setMemberObjectGroupRefs(refs);
        }
        
        return event;
    }
    
    /*
     * Takes a list of attribute names and a map of attributes and return a
     * filtered list of attributes. 
     */
    private Map filterMap(List list, Map map ) {
    		if ( null == list ) {
    			return map;
    		}
        if ( null == map ) {
        	return map;
        }
    	
		Map result = null;
		if ( map != null ) {
			result = new HashMap();
			Set entrySet = map.entrySet();
			Iterator entrySetIter = entrySet.iterator();
			while ( entrySetIter.hasNext() ) {
				Map.Entry entry = (Map.Entry) entrySetIter.next();
				Object key = entry.getKey();
				if ( !list.contains(key) ) {
					continue;
				}
				result.put(key,entry.getValue());
			}
		}
		
		return(result);
	}	    

    /**
     * Maps the action values that workflows pass to the names that makeEvent records. Several
     * aliases can share one name; for example, all three password-change actions map to the
     * CHANGE_PASSWORD right's name. Names without a built-in right map to a fixed literal.
     */
    public static Map<String, String> ACTION_MASK_MAP = null;
    static { initActionMap(); }
    /**
     * Builds a new map and assigns it to ACTION_MASK_MAP only after every entry is in place;
     * calling it again replaces the whole map.
     */
    public static void initActionMap() {
        Map map = new HashMap();

        map.put("approve", Right.APPROVE.getName());

        map.put("changePassword", Right.CHANGE_PASSWORD.getName());
        map.put("changeResourcePassword", Right.CHANGE_PASSWORD.getName());
        map.put("changeResourceAccountPassword", Right.CHANGE_PASSWORD.getName());

        map.put("connect", Right.CONNECT.getName());

        map.put("configure", Right.MODIFY.getName());

        map.put("create", Right.CREATE.getName());

        // There is no build in provisioning permission
        map.put("credentialsExpired", "CredentialsExpired");

        map.put("delete", Right.DELETE.getName());
        map.put("disable", Right.DISABLE.getName());
        map.put("enable", Right.ENABLE.getName());
        map.put("deprovision", Right.DELETE.getName());
        map.put("disconnect", Right.DISCONNECT.getName());
        map.put("launch", Right.EXECUTE.getName());

        // There is no built in Provisioning permission for 'load'
        map.put("load", "Load");

        // There is no built in Provisioning permission for 'login'
        map.put("login", "Login");
        map.put("logout", "Logout");

        map.put("modify", Right.MODIFY.getName());

        map.put("update", Right.MODIFY.getName());

        map.put("provision", Right.PROVISION.getName());

        map.put("resetPassword", Right.RESET_PASSWORD.getName());
        map.put("resetResourcePassword", Right.RESET_PASSWORD.getName());
        map.put("reject", Right.REJECT.getName());

        // There is no built in Provisioning permission for 'terminate'
        map.put("terminate", "Terminate");

        map.put("unlinkResourceAccountsFromUser", Right.MODIFY.getName());

        map.put("view", Right.VIEW.getName());
        
        map.put("auditNativeChangeToAccountAttributes",Right.VIEW.getName());

        map.put("deleteAccount", Right.DELETE.getName() );
        map.put("deleteResourceAccount", Right.DELETE.getName() );
        
        ACTION_MASK_MAP = map;
    }

    /**
     * Requires:
     *    arg: viewId
     *    returns: view
     */
    private GarrefenResult checkoutView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        String vid = getViewId(context);
        Map options = context.getArguments();
        // Entries nested under an "options" argument are flattened into the argument map before
        // that map is passed as the checkout options, and nested values override top-level ones
        // with the same name.
        if ( options != null && options.containsKey("options") ) {
            assimilate(options, "options");
        }
        ViewMaster vm = getViewMaster(context);
        GenericObject view = vm.checkoutView(vid, options);
        // The view is stored in the view variable before errors are gathered, so it is available
        // even when raiseViewErrors returns errors.
        context.setVariable(ARG_VIEW, view);

        return(raiseViewErrors(context, view, result));
    }

    /**
     * Uses viewId when it is given; otherwise it builds "type:id" from the type and id arguments,
     * so type User with id 42 gives "User:42". A view id is required either way.
     */
    private String getViewId(WorkflowContext context)
    throws GarrefenException
    {
        String vid = (String)context.getArgument(ARG_VIEW_ID);
        if ( vid == null ) {
            String type = (String)context.getArgument(ARG_TYPE);
            String id = (String)context.getArgument(ARG_ID);
            if ( type != null && id != null ) {
                vid = type + ":" + id;
            }
        }
        if ( vid == null ) {
            Message msg = new Message("SES_WORKITEM_MISSING_VIEW", null);
            throw new GarrefenException(msg);
        }
        return(vid);
    }

    /**
     * Acts only when raiseViewErrors is true. It then copies the view's display.errors into
     * result, creating a result if it is null; Message entries are added as they are, and other
     * non-null entries become a Message of their string form. Otherwise the result passed in is
     * returned unchanged, which for the callers here is null.
     */
    private GarrefenResult raiseViewErrors(WorkflowContext context, GenericObject view, GarrefenResult result)
    throws GarrefenException
    {
        if ( getBoolean(context, ARG_RAISE_VIEW_ERRORS, false) ) {
            List errors = view.getList("display.errors");
            if ( errors != null  && errors.size() > 0 ) {
                if ( result == null ) {
                    result = new GarrefenResult();
                }
                for (int i = 0; i < errors.size(); i++) {
                    Object o = errors.get(i);
                    if ( o instanceof Message ) {
                        result.addError((Message)o);
                    }
                    else if ( o != null ) {
                        result.addError(new Message(o.toString()));
                    }
                }
            }
        }
        return(result);
    }

    /**
     * Requires:
     *    arg: viewId
     *    returns: view
     */
    private GarrefenResult getView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        String vid = getViewId(context);
        // Unlike checkoutView, the arguments are passed to ViewMaster without flattening a nested
        // "options" entry.
        Map options = context.getArguments();
        ViewMaster vm = getViewMaster(context);
        GenericObject view = vm.getView(vid, options);
        context.setVariable(ARG_VIEW, view);

        return(raiseViewErrors(context, view, result));
    }
    
    /**
     * Requires:
     *    arg: viewId
     *    returns: view
     */
    private GarrefenResult createView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        String vid = getViewId(context);
        Map options = context.getArguments();
        // As with getView, a nested "options" entry is not flattened; the view id alone decides
        // what kind of view is created.
        ViewMaster vm = getViewMaster(context);
        GenericObject view = vm.createView(vid, options);
        context.setVariable(ARG_VIEW, view);

        return(raiseViewErrors(context, view, result));
    }
    
    /**
     * Requires:
     *    arg: view
     *    returns: none
     */
    private GarrefenResult checkinView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        Object o = context.getArgument(ARG_VIEW);
        // A view argument that is missing or is not a GenericObject does nothing, and null is
        // returned.
        if ( o != null && o instanceof GenericObject ) {
            GenericObject view = (GenericObject)o;
            Map options = context.getArguments();
            if ( options != null && options.containsKey("options") ) {
                assimilate(options, "options");
            }
            // The checkin works on a copy, so the view entry is dropped from the options without
            // changing the argument map.
            options = new HashMap(options);
            options.remove(ARG_VIEW);
            ViewMaster vm = getViewMaster(context);
            result = vm.checkinView(view, options);
        }

        return(result);
    }
    
    /**
     * Requires:
     *    arg: view
     *    returns: none
     */
    private GarrefenResult commitView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        Object o = context.getArgument(ARG_VIEW);
        if ( o != null && o instanceof GenericObject ) {
            GenericObject view = (GenericObject)o;
            Map options = context.getArguments();
            // Unlike checkinView, a nested "options" entry is not flattened before commit; the
            // copy again leaves out the view itself.
            options = new HashMap(options);
            options.remove(ARG_VIEW);
            ViewMaster vm = getViewMaster(context);
            result = vm.commitView(view, options);
        }

        return(result);
    }    

    /**
     * Runs the template's task synchronously in a new session for lhctx's subject, then writes
     * each result's report to filename. A reportType of "csv" writes the report as text separated
     * by sep, and "pdf" writes it as a PDF table. Nothing happens when template is null or no task
     * comes back.
     */
    @Deprecated
    public static void writeReportToFile(LighthouseContext lhctx, TaskTemplate template, String filename,String sep,String reportType) 
    throws GarrefenException {

    	Session s = SessionFactory.getSession(lhctx.getSubject(), "Admin", "Administrator Interface");
    	TaskInstance task = null;
        if (template != null) {
            Map taskArgs = template.getVariables();
            taskArgs.put("extendedRows","true");
            TaskDefinition def = template.getDefinition();
            task = s.runTask(def, taskArgs, template.getName(), template.getDescription(), TaskDefinition.ExecMode.SYNC);
        }
        if (task == null)
            return;

        // Get the report, if present...
        RepositoryResult extResults = null;
        // Extended results are fetched only when the task reports them, and the file is created
        // only when there is at least one row.
        if (task.hasExtendedResult())
            extResults = s.getTaskExtendedResult(task.getId(), null);
        if (extResults != null && extResults.hasNext()) {
        	FileOutputStream out = null;
        	PrintStream p = null;
        	ReportRenderer rend = new ReportRenderer(s.getLocale());
        	StringBuffer sb = new StringBuffer();
        	try{
        		out = new FileOutputStream(filename);
        		p = new PrintStream(out);
        		while (extResults.hasNext()) {
                    RepositoryResult.Row row = extResults.next();
                    TaskResult tr = (TaskResult)row.getObject();
                    GarrefenResult res = tr.getResult();
                    // Rows whose result has no entries are skipped; the report is read from the
                    // result entry named report.
                    if ( res != null && res.getResults() != null && res.getResults().size()>0 ){
                    Report report = (Report)res.getResult("report");
                    if ( reportType.equals("csv")){
                    // The buffer is reused for every row and is cleared before each render, so
                    // each row's text is printed once.
                    sb.setLength(0);
                    rend.renderToSeparatedText(report, sb, sep);
                    p.print(sb);
                    }
                    if ( reportType.equals("pdf")){
                    Properties pdfProps = PdfReportRenderer.getDefaultPdfProperties();
                    pdfProps.put("chartType", "table");
                    rend.renderToPdf(report, pdfProps, out, false);
                    out.flush();
                    }
                    }
        		}
        		
        		out.flush();
        		p.flush();
        		out.close();
        		p.close();
        		
        	}catch(Exception e){
        		e.printStackTrace();
        		throw new GarrefenException(e.getMessage());
        	}finally{
        		if (p != null) {
        			p.close();
        		} else if (out != null) {
        			try { out.close(); } catch (java.io.IOException ioe) { }
        		}
        	}
            
        }
        
		
    } 
    
    /**
     * Requires:
     *    arg: view
     *    returns: none
     */
    private GarrefenResult unlockView(WorkflowContext context)
    throws GarrefenException
    {
        // Always returns null; whatever ViewMaster reports for the unlock is not passed back.
        GarrefenResult result = null;

        Object o = context.getArgument(ARG_VIEW);
        if ( o != null && o instanceof GenericObject ) {
            GenericObject view = (GenericObject)o;
            Map options = context.getArguments();
            options = new HashMap(options);
            options.remove(ARG_VIEW);
            ViewMaster vm = getViewMaster(context);
            vm.unlockView(view, options);
        }

        return(result);
    }    

    /**
     * Refreshes the view argument in place through ViewMaster, stores it back in the view variable
     * and, when raiseViewErrors is true, returns its display errors. A missing or
     * non-GenericObject view returns null.
     */
    private GarrefenResult refreshView(WorkflowContext context)
    throws GarrefenException
    {
        GarrefenResult result = null;

        Object o = context.getArgument(ARG_VIEW);
        if ( o != null && o instanceof GenericObject ) {
            GenericObject view = (GenericObject)o;
            Map options = context.getArguments();
            options = new HashMap(options);
            options.remove(ARG_VIEW);
            ViewMaster vm = getViewMaster(context);
            vm.refreshView(view, options);
            context.setVariable(ARG_VIEW, view);
            result = raiseViewErrors(context, view, result);
        }

        return(result);
    }


    /**
     * Stores the form that ViewMaster builds for the view and formId in the form variable; formId
     * may be null and is passed as it is. Always returns null.
     */
    private GarrefenResult getViewForm(WorkflowContext context)
    throws GarrefenException {
        GarrefenResult result = null;

        Object o = context.getArgument(ARG_VIEW);
        String formId = (String) context.getArgument(ARG_FORM_ID);

        if ( o != null && o instanceof GenericObject ) {
            GenericObject view = (GenericObject)o;
            Map options = context.getArguments();
            options = new HashMap(options);
            options.remove(ARG_VIEW);
            ViewMaster vm = getViewMaster(context);
            Form form = vm.getForm(view,formId,options);
            context.setVariable(RETURN_FORM,form);
        }

        return(result);

    }
    /**
     * The user view of the provision and validate operations: arg user,
     * else arg view.
     */
    private GenericObject getUserView(WorkflowContext context)
    throws GarrefenException
    {
        // A user argument that is missing falls back to view; if the chosen value is not a
        // GenericObject, the error names the provision op even when validate is the caller.
        Object o = context.getArgument(ARG_USER);
        if ( o == null )
            o = context.getArgument(ARG_VIEW);
        if ( !(o instanceof GenericObject) ) {
            Message m = new Message("SES_INVALID_ARGUMENTS_TO_METHOD", OP_PROVISION);
            throw new GarrefenException(m);
        }
        return (GenericObject)o;
    }

    /**
     * Creates or updates the user of a user view and its accounts by
     * checking the view in; the other arguments are the checkin options.
     * Requires:
     *    arg: user (or view)
     *    returns: ACCOUNT_CREATED, "true" when the checkin had no error
     */
    private GarrefenResult provision(WorkflowContext context)
    throws GarrefenException
    {
        GenericObject view = getUserView(context);
        // The options are a copy of all the arguments minus op, user and view, so every other
        // workflow argument reaches the checkin as an option.
        Map options = new HashMap(context.getArguments());
        options.remove(ARG_OP);
        options.remove(ARG_USER);
        options.remove(ARG_VIEW);
        ViewMaster vm = getViewMaster(context);
        GarrefenResult result = vm.checkinView(view, options);
        // ACCOUNT_CREATED is "true" when checkin returned null or a result without errors, and
        // "false" otherwise; the result is returned either way, so its errors still surface.
        context.setVariable(RETURN_ACCOUNT_CREATED, String.valueOf(result == null || !result.hasError()));
        return(result);
    }

    /**
     * Sends an e-mail template; the arguments are the template's variables.
     * Requires:
     *    arg: template
     *    optional: toAddress (else the template's To address)
     */
    private GarrefenResult sendNotification(WorkflowContext context)
    throws GarrefenException
    {
        // When toAddress is absent, the template is loaded to read its To address, so template
        // must then name an existing email template. All arguments, op included, reach the
        // notifier.
        String template = (String)context.getArgument(ARG_TEMPLATE);
        LighthouseContext lc = context.getLighthouseContext();
        String address = (String)context.getArgument(ARG_TO_ADDRESS);
        if ( address == null )
            address = ((EmailTemplate)lc.getObject(Type.EMAIL_TEMPLATE, template)).getToAddress();
        Notifier.notify(lc, template, address, context.getArguments());
        return(null);
    }

    /**
     * Checks a user view before it is checked in: it must name the user,
     * and with NewValidator the user must not exist yet. The problems are
     * the errors of the result.
     * Requires:
     *    arg: user (or view)
     *    optional: NewValidator
     */
    private GarrefenResult validate(WorkflowContext context)
    throws GarrefenException
    {
        // The result is never null, because problems are added as errors rather than thrown. A
        // view without garrefen.accountId gives one SES_SERVER_MISSING_USER_NAME error, and the
        // NewValidator existence check runs only when a name is present.
        GarrefenResult result = new GarrefenResult();
        GenericObject view = getUserView(context);
        String name = view.getString("garrefen.accountId");
        if ( name == null )
            result.addError(new Message("SES_SERVER_MISSING_USER_NAME", null));
        else if ( getBoolean(context, ARG_NEW_VALIDATOR, false)
                  && context.getLighthouseContext().getObjectIfExists(Type.USER, name) != null )
            result.addError(new Message("SES_VIEW_USER_ALREADY_EXISTS", name));
        return(result);
    }

    /**
     * Get the ViewMaster from the current context
     */
    private ViewMaster getViewMaster(WorkflowContext context)
    throws GarrefenException
    {
        // Delegates to the static helper of the class with the same name in the provision package;
        // getSubject below does the same.
        return(com.garrefen.provision.WorkflowServices.getViewMaster(context));
    }

    private Subject getSubject(WorkflowContext context)
    throws GarrefenException {
        return(com.garrefen.provision.WorkflowServices.getSubject(context));
    }

    /**
     * If there is a subject, checks its permission for the object unless
     * the 'authorized' argument is true. Returns the name to use as the
     * repository user: the subject's name, or "Workflow" when there is
     * no subject.
     */
    private String authorizeObject(WorkflowContext context,
                                   Type type,
                                   String name,
                                   Right right)
    throws GarrefenException
    {
        // repoUser is the name for this application
        String repoUser = "Workflow";

        // the subject, if any, is the user to act as
        Subject subject = getSubject(context);
        if ( subject != null ) {
        	repoUser = subject.getName();
        	boolean authorized = getBoolean(context, ARG_AUTHORIZED, false);
        	if ( !authorized ) {
        		LighthouseContext lc = context.getLighthouseContext();
        		// The check also needs a LighthouseContext and an authenticated context for the
        		// subject. The object is loaded by name so the permission is checked against it,
        		// and checkPermission throws when the right is denied.
        		if ( lc != null ) {
        			lc = lc.getAuthenticatedContext(subject);
        			if ( lc != null ) {
        				PersistentObject obj = lc.getObject(type, name);
        				lc.checkPermission(obj, right);
        			}
        		}
        	}
        }

        return(repoUser);
    }

    /**
     * Reads through the cache after a VIEW check and stores the object in the object variable
     * without taking a lock.
     */
    private GarrefenResult getObject(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        authorizeObject(context, type, name, Right.VIEW);
        ObjectCache cache = context.getCache();
        PersistentObject po = cache.getObject(type, name);
        context.setVariable(RETURN_OBJECT, po);
        return(null);
    }


    /**
     * Locks the object for MODIFY, acting as the subject's name, as "Workflow", or as the lockedBy
     * argument. lockWait sets how many 500 ms retries follow a LockedByAnother: lockWait 3 gives
     * maxCycles 6, so up to seven attempts over about three seconds. With lockWait 0, the default,
     * the first conflict is rethrown.
     */
    private GarrefenResult checkoutObject(WorkflowContext context)
    throws GarrefenException {
        PersistentObject po = null;
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String repoUser = authorizeObject(context, type, name, Right.MODIFY);

        String altname = (String)context.getArgument(ARG_LOCKED_BY);
        if ( altname != null ) {
        	repoUser = altname;
        }

        int lockWait = 0;
        Object o = context.getArgument(ARG_LOCK_WAIT);
        if ( o != null ) {
            // lockWait is parsed from its string form, so both "3" and Integer 3 work; non-numeric
            // text throws NumberFormatException, which call does not convert.
            lockWait = Integer.valueOf(o.toString()).intValue();
        }

        LighthouseContext lh = context.getLighthouseContext(repoUser);

        int waitMsecs = 500;
        int maxCycles = lockWait;
        if ( lockWait > 0 ) {
            maxCycles = (int)((double)lockWait * (1000.0 / (double)waitMsecs));
        }
        int cycles = 0;
           
        // a negative lockWait retries until the lock is obtained
        while ( po == null ) {
            try {
                po = lh.checkoutObject(type, name, null);
            }
            catch(LockedByAnother e) {
                if (maxCycles >= 0 && cycles >= maxCycles) {
                    throw e;
                }
                else {
                    cycles += 1;
                    try {
                        Thread.sleep(waitMsecs);
                    }
                    catch(InterruptedException ie) {
                    }
                }
            }
        }

        context.setVariable(RETURN_OBJECT, po);

        return(null);
    }


    /**
     * Checks in the object held in the object argument, which is the same name checkoutObject
     * writes to, so that variable can be passed straight back. The type and name come from the
     * object itself, and a missing object returns null with no action.
     */
    private GarrefenResult checkinObject(WorkflowContext context)
    throws GarrefenException {
    	GarrefenResult result = null;
        PersistentObject object = (PersistentObject)context.getArgument(RETURN_OBJECT);
        if (object != null) {

	        Type type = object.getType();
	        String name = object.getIdOrName();
	        
	        String repoUser = authorizeObject(context, type, name, Right.MODIFY);
	        String altname = (String)context.getArgument(ARG_LOCKED_BY);
	        if ( altname != null ) {
	        	repoUser = altname;
	        }
	        LighthouseContext lh = context.getLighthouseContext(repoUser);
	        result = lh.checkinObject(object, null);
        }

        return(result);
    }


    /**
     * The lock is released under the same choice of user as in checkoutObject: the subject's name,
     * "Workflow", or lockedBy.
     */
    private GarrefenResult unlockObject(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String repoUser = authorizeObject(context, type, name, Right.MODIFY);
        String altname = (String)context.getArgument(ARG_LOCKED_BY);
        if ( altname != null ) {
        	repoUser = altname;
        }
        LighthouseContext lh = context.getLighthouseContext(repoUser);
        lh.unlockObject(type, name, null);
        return(null);
    }

    /**
     * Deletes after a DELETE check, using the context's default LighthouseContext rather than one
     * for the repository user.
     */
    private GarrefenResult deleteObject(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        authorizeObject(context, type, name, Right.DELETE);
        LighthouseContext lh = context.getLighthouseContext();
        lh.deleteObject(type, name, null);
        return(null);
    }


    /**
     * Loads the role before deleting it, so that its sub-role and super-role id lists are still in
     * hand for the unlinking that follows the delete.
     */
    private GarrefenResult deleteRole(WorkflowContext wfContext)
    throws GarrefenException {
        Type type = getType(wfContext);
        String name = (String) wfContext.getArgument(ARG_NAME);
        authorizeObject(wfContext, type, name, Right.DELETE);

        LighthouseContext lhContext = wfContext.getLighthouseContext();
        ObjectCache cache = wfContext.getCache();

        PersistentObject po = cache.getObject(type, name);
        Role role = (Role) po;

        lhContext.deleteObject(type, name, null);

        // Unlink from all its superroles
        fixupSuperRoles(wfContext, role);

        // Unlink from all its subroles
        fixupSubRoles(wfContext, role);

        return null;
    }


    /**
     * Checks out each sub-role named by the deleted role, removes the deleted role from its super
     * roles, and checks it back in; finally ensures the checkin even when removal throws. The
     * first failure ends the loop and is wrapped in GarrefenException, leaving the remaining roles
     * unchanged.
     */
    void fixupSuperRoles(WorkflowContext wfContext, Role role) throws GarrefenException {
        try {
            List subRoleIds = role.getSubRoleIdList();
            if (subRoleIds == null)
                return;

            LighthouseContext lhContext = wfContext.getLighthouseContext();
            Iterator subRoleIdsIterator = subRoleIds.iterator();

            while (subRoleIdsIterator.hasNext()) {
                String subRoleId = (String) subRoleIdsIterator.next();

                PersistentObject po = lhContext.checkoutObject(Type.ROLE, subRoleId, null);
                Role subRole = (Role) po;
                try {
                    subRole.removeSuperRole(role);
                } finally {
                    lhContext.checkinObject(subRole, null);
                }
            }
        } catch (Exception e) {
            throw new GarrefenException(e);
        }
    }


    /**
     * Mirrors fixupSuperRoles over the deleted role's super-role ids, removing the role from each
     * super role through removeService.
     */
    void fixupSubRoles(WorkflowContext wfContext, Role role) throws GarrefenException {
        try {
            List superRoleIds = role.getSuperRoleIdList();
            if (superRoleIds == null)
                return;

            LighthouseContext lhContext = wfContext.getLighthouseContext();
            Iterator superRoleIdsIterator = superRoleIds.iterator();

            while (superRoleIdsIterator.hasNext()) {
                String superRoleId = (String) superRoleIdsIterator.next();

                PersistentObject po = lhContext.checkoutObject(Type.ROLE, superRoleId, null);
                Role superRole = (Role) po;

                try {
                    superRole.removeService(role);
                } finally {
                    lhContext.checkinObject(superRole, null);
                }
            }
        } catch (Exception e) {
            throw new GarrefenException(e);
        }
    }

    /**
     * Both the current name and the new name are required; the rename goes through the context's
     * default LighthouseContext.
     */
    private GarrefenResult renameObject(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String newName = (String)context.getArgument(ARG_NEW_NAME);
        authorizeObject(context, type, name, Right.MODIFY);
        if (name == null || newName == null) {
            Message m = new Message("SES_INVALID_ARGUMENTS_TO_METHOD", OP_RENAME_OBJECT);
            throw new GarrefenException(m);
        }

        LighthouseContext lh = context.getLighthouseContext();
        lh.renameObject(type, name, newName, null);
        return(null);
    }

    /**
     * Renames the current workflow's task instance to the name argument. With memoryOnly, only the
     * in-memory task changes. Otherwise the repository rename is retried: a name clash moves on to
     * a numbered name, and a lock held by another waits retryTimeout milliseconds before trying
     * again. A retryTimeout that is negative or absent makes a lock conflict throw at once.
     */
    private GarrefenResult renameWorkflowTask(WorkflowContext context)
    throws GarrefenException {
        String name = (String)context.getArgument(ARG_NAME);
        boolean memoryOnly = getBoolean(context, ARG_MEMORY_ONLY, false);

        Integer tmp = ((Integer)context.getArgument(ARG_RETRY_TIMEOUT));
        int retryTimeout = tmp == null ? -1 : tmp.intValue();
        // A zero timeout is raised to 1 ms before any wait.
        if ( retryTimeout == 0 ) {
            retryTimeout = 1;
        }
        tmp = ((Integer)context.getArgument(ARG_RETRY_MAX));
        // RETRY_MAX bounds clash attempts and lock waits separately. With the default 5 there are
        // at most 5 clashing attempts, and 6 lock waits because lockCount is tested with <=.
        int RETRY_MAX = tmp == null ? 5 : tmp.intValue();
        if (name == null) {
            Message m = new Message("SES_INVALID_ARGUMENTS_TO_METHOD", OP_RENAME_OBJECT);
            throw new GarrefenException(m);
        }

        /*
         * The task is in the context
         */
        TaskInstance task = context.getTask();
        if (task == null) {
            throw new GarrefenException("no workflow task");
        }

        /*
         * Set both the old name, the new name, and the info.
         */
        String  oldName = task.getName();
        LockInfo info = task.getLockInfo();
        // The task is renamed in memory before the repository rename; the checks at the end settle
        // its final name.
        task.setName(name);

        /*
         * If memoryOnly then its just going to stay in memory,
         * otherwise we'll go ahead and write it.
         */
        String newName = name;
        boolean repoRenameDone = false;
        if ( !memoryOnly ) {
            LighthouseContext lh = context.getLighthouseContext();

            int count = 0;
            int lockCount = 0;
            while( count < RETRY_MAX ) {
                try {
                    Map options = new HashMap();
                    // When the task's lock info names a holder, the rename is done as that user.
                    if ( info != null && info.getLockedBy() != null ) {
                        options.put("user", info.getLockedBy());
                    }
                    lh.renameObject(Type.TASK_INSTANCE, oldName, newName, options);
                    repoRenameDone = true;
                    break;
                }
                catch(AlreadyExists ae){
                    // Because count++ is used in the suffix, the first clash tries name(0), then
                    // name(1), and so on; after five clashes the loop ends with no rename done.
                    newName = name + "(" + count++ + ")";
                }
                // wait on a locked scheduler task
                catch(LockedByAnother lba) {
                    // Lock conflicts do not advance count, so only lockCount limits how long this
                    // can wait.
                    if ( retryTimeout >= 0 && lockCount <= RETRY_MAX ) {
                        try {
                            lockCount += 1;
                            Thread.sleep(retryTimeout);
                        }
			            catch(InterruptedException ie) {
                        }
                    }
                    else {
                        throw lba;
                    }
                }
            }
        }

        // Final name: memoryOnly keeps the requested name, and a successful repository rename
        // keeps the name that worked, such as name(0) after one clash. If no rename succeeded, the
        // old name is put back.
        if (memoryOnly) {
            task.setName(newName);
        }

        if (!memoryOnly && repoRenameDone) {
            task.setName(newName);
        }

        if (!memoryOnly && !repoRenameDone) {
            task.setName(oldName);
        }

        return(null);
    }


    private GarrefenResult disableUser(WorkflowContext context)
    throws GarrefenException {
        // Checks out the DisableViewer view for the account id and lets frobAccount choose the
        // accounts. services, when it is a List, names the resources to act on, and doGarrefen
        // defaults to true.
        String accountId = (String)context.getArgument(ARG_ACCOUNT_ID);
        if ( accountId == null ) {
            Message msg = new Message("SES_WORKITEM_MISSING_ACCOUNT_ID", null);
            throw new GarrefenException(msg);
        }

        List services = null;
        Object o = context.getArgument(ARG_SERVICES);
        if ( o instanceof List ) {
            services = (List)o;
        }

        boolean doGarrefen = getBoolean(context, ARG_DO_GARREFEN, true);

        String vid = "DisableViewer:" + accountId;
        return(frobAccount(context, vid, services, doGarrefen));
    }


    private GarrefenResult enableUser(WorkflowContext context)
    throws GarrefenException {
        // Same as disableUser but with the EnableViewer view; the account selection rules are the
        // same.
        String accountId = (String)context.getArgument(ARG_ACCOUNT_ID);
        if ( accountId == null ) {
            Message msg = new Message("SES_WORKITEM_MISSING_ACCOUNT_ID", null);
            throw new GarrefenException(msg);
        }

        List services = null;
        Object o = context.getArgument(ARG_SERVICES);
        if ( o instanceof List ) {
            services = (List)o;
        }
        boolean doGarrefen = getBoolean(context, ARG_DO_GARREFEN, true);

        String vid = "EnableViewer:" + accountId;
        return(frobAccount(context, vid, services, doGarrefen));
    }

    /**
     * Accepts a Boolean or a String, and only the exact lowercase "true" counts as true, so "TRUE"
     * gives false. Any other type, or an absent argument, gives dflt.
     */
    private boolean getBoolean(WorkflowContext context, String argname, boolean dflt)
    throws GarrefenException {
        boolean value = dflt;
        Object o = context.getArgument(argname);
        if ( o instanceof String ) {
            value = ((String)o).equals("true");
        } else
        if ( o instanceof Boolean ) {
            value = ((Boolean)o).booleanValue();
        }
        return(value);
    }

    /**
     * Object equivalent of above.
     */
    private boolean getBoolean(Object o, boolean dflt) {
        boolean value = dflt;
        if ( o instanceof String ) {
            value = ((String)o).equals("true");
        } else if (o instanceof Boolean) {
            value = ((Boolean)o).booleanValue();
        }
        return (value);
    }

	/**
	 * Chooses which resource accounts of the checked-out view are acted on, then checks the view
	 * in. Without services, doGarrefen selects everything through selectAll; otherwise every
	 * account except Lighthouse is marked. With services, accounts on the listed resources are
	 * marked, plus Lighthouse when doGarrefen is set, so services [HR] with doGarrefen true marks
	 * the HR and Lighthouse accounts.
	 */
	private GarrefenResult frobAccount(WorkflowContext context, String vid, List services, boolean doGarrefen)
    throws GarrefenException {
        ViewMaster vm = getViewMaster(context);
        GenericObject view = vm.checkoutView(vid, null);

        // selectAll is reset first so that only the explicit choices below apply, unless the
        // all-accounts case sets it back to true.
        view.put("resourceAccounts.selectAll", "false");

        if ( services == null ) {
            // Select all accounts when doGarrefen is requested,
            // otherwise all accounts except the Lighthouse one.
            if ( doGarrefen ) {
                view.put("resourceAccounts.selectAll", "true");
            }
            else {
                    List accounts = view.getList("resourceAccounts.currentResourceAccounts");
                    if ( accounts != null ) {
                        for (int i = 0; i < accounts.size(); i++) {
                            GenericObject account = (GenericObject)accounts.get(i);
                            String resname = account.getString("resource");
                            if ( !resname.equals("Lighthouse") ) {
                                account.put("selected", "true");
                            }
                        }
                    }
            }
        }
        else {
            List accounts = view.getList("resourceAccounts.currentResourceAccounts");
            if ( accounts != null ) {
                for (int i = 0; i < accounts.size(); i++) {
                    GenericObject account = (GenericObject)accounts.get(i);
                    String resname = account.getString("resource");
                    if ( services.contains(resname) ) {
                        account.put("selected", "true");
                    }
                    else
                    // the Lighthouse account is also selected when doGarrefen is set
                    if ( doGarrefen && resname.equals("Lighthouse") ) {
                        account.put("selected", "true");
                    }
                }
            }
        }

        GarrefenResult res = vm.checkinView(view, null);
        return(res);
    }

    /**
     * Looks up users in the cache by one attribute equality and stores the first match's name in
     * accountId. With no match the variable is left as it was.
     */
    private GarrefenResult findUser(WorkflowContext context)
    throws GarrefenException {
        String attname = (String)context.getArgument(ARG_ATTNAME);
        String attval = (String)context.getArgument(ARG_ATTVAL);
        if ( attname == null || attval == null ) {
            Message msg = new Message("SES_WORKITEM_FINDUSER_ARG_ERROR", null);
            throw new GarrefenException(msg);
        }

        ObjectCache cache = context.getCache();
        WSAttributes atts = new WSAttributes();
        WSAttribute att = new WSAttribute(attname, attval);
        atts.put(att);
        List users = cache.getObjects(Type.USER, atts);
        if ( users != null && users.size() > 0 ) {
        	WSUser user = (WSUser)users.get(0);
            context.setVariable(RETURN_ACCOUNT_ID, user.getName());
        }

        return(null);
    }

    /**
     * A Map becomes one condition per entry through WSAttributes. A List may mix
     * AttributeCondition objects with name and value pairs, and each pair becomes an EQUALS
     * condition; [c1, "role", "admin"] gives c1 and role EQUALS admin. A trailing name without a
     * value is skipped, as is a null entry on its own. Returns null, not an empty list, when no
     * condition results.
     */
    private List getQueryConditions(WorkflowContext context)
    throws GarrefenException
    {
        List queryConditions = null;

        Object src = context.getArgument(ARG_QUERY_ATTRIBUTES);
        if ( src instanceof Map ) {
            WSAttributes wsatts = new WSAttributes((Map)src);
            queryConditions = AttributeCondition.toList(wsatts);
        }
        else if ( src instanceof List ) {
            // entries are AttributeConditions or name, value pairs
            List list = (List)src;
            int max = list.size();
            for (int i = 0; i < max; i++) {
                Object obj = list.get(i);
                AttributeCondition ac = null;
                if ( obj instanceof AttributeCondition ) {
                    ac = (AttributeCondition)obj;
                }
                else
                if ( obj != null && (i + 1) < max ) {
                    String name = Util.toString(obj);
                    Object value = list.get(++i);
                    ac = new AttributeCondition(name, AttributeCondition.Operator.EQUALS, value);
                }

                if ( ac != null ) {
                    if ( queryConditions == null ) {
                        queryConditions = new ArrayList();
                    }
                    queryConditions.add(ac);
                }
            }
        }

        return(queryConditions);
    }

    /**
     * When Util.size reports no conditions, every object of the type is fetched; otherwise the
     * conditions go to the repository as an array. The list holds each row's object and is null
     * when the repository returns no result.
     */
    private List queryObjectList(WorkflowContext context)
    throws GarrefenException
    {
        List objects = null;

        Type type = getType(context);
        List acl = getQueryConditions(context);

        Repository repo = context.getRepository();
        RepositoryResult result = null;
        int numQueryConditions = Util.size(acl);

        if (numQueryConditions == 0) {
            result = repo.get(type);
        } else {
            AttributeCondition[] attrConds = new AttributeCondition[numQueryConditions];
            acl.toArray(attrConds);
            result = repo.get(type, attrConds);
        }

        if ( result != null ) {
            objects = new ArrayList();
            while ( result.hasNext() ) {
                RepositoryResult.Row row = result.next();
                objects.add(row.getObject());
            }
        }

        return(objects);
    }

    /**
     * Same shape as queryObjectList, but it uses the repository's list calls and collects each
     * row's name rather than its object.
     */
    private List queryNameList(WorkflowContext context)
    throws GarrefenException
    {
        List objects = null;

        Type type = getType(context);
        List acl = getQueryConditions(context);

        Repository repo = context.getRepository();
        RepositoryResult result = null;
        int numQueryConditions = Util.size(acl);

        if (numQueryConditions == 0) {
            result = repo.list(type);
        } else {
            AttributeCondition[] attrConds = new AttributeCondition[numQueryConditions];
            acl.toArray(attrConds);
            result = repo.list(type, attrConds);
        }
        if ( result != null ) {
            objects = new ArrayList();
            while ( result.hasNext() ) {
                RepositoryResult.Row row = result.next();
                objects.add(row.getName());
            }
        }

        return(objects);
    }

    /**
     * With single, stores only the first object, or null when there is none; otherwise it stores
     * the whole list, which may be null.
     */
    private GarrefenResult queryObjects(WorkflowContext context)
    throws GarrefenException
    {
        Object result = null;

        List objects = queryObjectList(context);
        boolean single = getBoolean(context, ARG_SINGLE, false);
        if ( !single ) {
            result = objects;
        }
        else if ( objects != null && objects.size() > 0 ) {
            result = objects.get(0);
        }
        context.setVariable(RETURN_QUERY_RESULT, result);

        return(null);
    }

    /**
     * Same choice as queryObjects, applied to names.
     */
    private GarrefenResult queryObjectNames(WorkflowContext context)
    throws GarrefenException
    {
        Object result = null;

        List names = queryNameList(context);
        boolean single = getBoolean(context, ARG_SINGLE, false);
        if ( !single ) {
            result = names;
        }
        else if ( names != null && names.size() > 0 ) {
            result = names.get(0);
        }
        context.setVariable(RETURN_QUERY_RESULT, result);

        return(null);
    }

    /**
     * Without propertyName nothing happens, not even the authorization check. Otherwise the
     * property is read from the cached object after a VIEW check and stored in propertyValue.
     */
    public GarrefenResult getProperty(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String pname = (String)context.getArgument(ARG_PROPERTY_NAME);
        if ( pname != null ) {
            authorizeObject(context, type, name, Right.VIEW);
            ObjectCache cache = context.getCache();
            PersistentObject po = cache.getObject(type, name);
            Object value = po.getProperty(pname);
            context.setVariable(RETURN_PROPERTY_VALUE, value);
        }
        return(null);
    }

    /**
     * After a MODIFY check, sets the property on the object the cache returns, with no checkout or
     * checkin around it; a null value is passed through as it is.
     */
    public GarrefenResult setProperty(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String pname = (String)context.getArgument(ARG_PROPERTY_NAME);
        Object pvalue = context.getArgument(ARG_PROPERTY_VALUE);
        if ( pname != null ) {
            authorizeObject(context, type, name, Right.MODIFY);
            ObjectCache cache = context.getCache();
            PersistentObject po = cache.getObject(type, name);
            po.setProperty(pname, pvalue);
        }
        return(null);
    }

    /**
     * Like setProperty, this removes the property from the cached object, with no checkout or
     * checkin.
     */
    public GarrefenResult removeProperty(WorkflowContext context)
    throws GarrefenException {
        Type type = getType(context);
        String name = (String)context.getArgument(ARG_NAME);
        String pname = (String)context.getArgument(ARG_PROPERTY_NAME);
        if ( pname != null ) {
            authorizeObject(context, type, name, Right.MODIFY);
            ObjectCache cache = context.getCache();
            PersistentObject po = cache.getObject(type, name);
            po.removeProperty(pname);
        }
        return(null);
    }

    /**
     * Add a deferred task to an object (a User by default). The object
     * is checked out and the task definition is stored in its 'tasks'
     * property, replacing any task with the same name.
     */
    public GarrefenResult addDeferredTask(WorkflowContext context)
    throws GarrefenException {
        Type type = null;
        String typeName = (String)context.getArgument(ARG_TYPE);
        // Unlike getType, a missing type defaults to User; an unknown type fails with
        // SES_WORKITEM_INVALID_TYPE.
        if ( typeName == null ) {
            type = Type.USER;
        }
        else {
            type = Type.findType(typeName);
            if (type == null) {
                Object[] args = new Object[] {typeName};
                Message msg = new Message("SES_WORKITEM_INVALID_TYPE", args);
                throw new GarrefenException(msg);
            }
        }

        // name of the object holding the tasks
        String name = (String)context.getArgument(ARG_NAME);

        // Look to see if there is anything of the expected format.
        // This must have a field called 'taskDefinition' and/or 'task'
        // and possibly 'Date' or other settings.
        GenericObject taskDef = null;
        Object obj = context.getArgument(ARG_TASK_DEFINITION);
        // taskDefinition may be a full GenericObject that is used directly, or any other value,
        // which is stored under the taskDefinition key of a new object.
        if ( obj instanceof GenericObject ) {
            taskDef = (GenericObject)obj;
        }
        else {
            taskDef = new GenericObject();
            if ( obj != null ) {
                taskDef.put(ARG_TASK_DEFINITION, obj);
            }
        }

        obj = context.getArgument(ARG_DEFERRED_TASK_NAME);
        if (obj != null) {
            taskDef.setName(obj.toString());
        }

        obj = context.getArgument(ARG_TASK_DATE);
        if (obj != null) {
            taskDef.put(ARG_TASK_DATE, obj);
        }

        // The named task arguments are copied under fixed keys; instanceName is stored as
        // taskName.
        obj = context.getArgument(ARG_TASK_INSTANCE_NAME);
        if (obj != null) {
            taskDef.put("taskName", obj);
        }

        obj = context.getArgument(ARG_TASK_ORGANIZATION);
        if (obj != null) {
            taskDef.put("organization", obj);
        }

        obj = context.getArgument(ARG_TASK_OWNER);
        if (obj != null) {
            taskDef.put("owner", obj);
        }

        obj = context.getArgument(ARG_TASK_DESCRIPTION);
        if (obj != null) {
            taskDef.put("description", obj);
        }

        obj = context.getArgument(ARG_TASK_EXECUTE_ONCE);
        if (obj != null) {
            taskDef.put("executeOnce", obj);
        }

        // The remaining arguments, other than op, type, name and taskDefinition, are copied under
        // their own keys unless taskDef already has that key, so entries set above win. As a
        // result, instanceName also appears under its own key.
        Map arguments = context.getArguments();
        Iterator itr = arguments.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            if ( key != null            &&
                 !key.equals(ARG_OP) && 
                 !key.equals(ARG_TYPE) && 
                 !key.equals(ARG_NAME) &&
                 !key.equals(ARG_TASK_DEFINITION) &&
                 !taskDef.containsKey(key) ) {

                Object arg = context.getArgument(key.toString());
                // The identity test stops taskDef from being put inside itself.
                if ( arg != null && arg != taskDef ) {
                    taskDef.put(key, arg);
                }
            }
        }

        // Name it if possible
        if ( taskDef.getName() == null ) {
            taskDef.setName(taskDef.getString(ARG_TASK_DEFINITION));
        }
        if ( taskDef.getName() == null ) {
            taskDef.setName(taskDef.getString(ARG_DEFERRED_TASK_NAME));
        }

        // The holder object is checked out as the repository user. Its tasks list is created when
        // absent, any task with the same name is removed before the new one is added, and the
        // holder is then checked in.
        if ( taskDef.getName() != null ) {
            String repoUser = authorizeObject(context, type, name, Right.MODIFY);

            LighthouseContext lh = context.getLighthouseContext(repoUser);            
            PersistentObject po = lh.checkoutObject(type, name, null);
            List tasks = null;
            obj = po.getProperty("tasks");
            if ( obj instanceof List ) {
                tasks = (List)obj;
            }
            else {
                tasks = new ArrayList();
                po.setProperty("tasks", tasks);
            }
            GenericObject cur = GenericObject.findObject(tasks, taskDef.getName());
            if ( cur != null ) {
                tasks.remove(cur);
            }
            tasks.add(taskDef);
            lh.checkinObject(po, null);
        }

        return(null);
    }

    public GarrefenResult scheduleTask(WorkflowContext context)
    throws GarrefenException {
        // The task, instanceName and start date arguments are required, and each missing one is
        // reported by name.
        Object defName = context.getArgument(ARG_TASK_DEFINITION_NAME);
        if (defName == null) {
            throw new GarrefenException("Missing '" + ARG_TASK_DEFINITION_NAME + "' argument");
        }
        
        Object instanceName = context.getArgument(ARG_TASK_INSTANCE_NAME);
        if (instanceName == null) {
            throw new GarrefenException("Missing '" + ARG_TASK_INSTANCE_NAME + "' argument");
        }
        
        Object startDate = context.getArgument(ARG_TASK_DATE);
        // A Date start is formatted with Util.dateToString; any other non-null value is used
        // through toString.
        if (startDate instanceof Date) {
            startDate = Util.dateToString((Date)startDate);
        }
        else if (startDate == null) {
            throw new GarrefenException("Missing '" + ARG_TASK_DATE + "' argument");
        }
        
        Object taskVars = context.getArgument(ARG_TASK_VARIABLES);
        
        LighthouseContext lh = context.getLighthouseContext();
        Map options = new HashMap();
        options.put("TaskDefinition", defName);
        options.put("noFormOverride", "true");
        
        GenericObject schedule = lh.createView("TaskSchedule", options);
        
        ((GenericObject)schedule.get("scheduler")).setName(instanceName.toString());
        schedule.put("scheduler.taskName", instanceName.toString());
        schedule.put("scheduler.start", startDate.toString());
        
        // Each taskVariables entry becomes a view attribute under the "task." prefix, so key
        // region becomes task.region; a taskVariables value that is not a Map is ignored.
        if (taskVars instanceof Map) {
            Iterator iterator = ((Map)taskVars).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Object key = entry.getKey();
                
                schedule.put("task." + key.toString(), entry.getValue());
            }
        }
        lh.checkinView(schedule, null);

        return null;
    }

    /**
     * Remove a deferred task from an object (a User by default). The
     * named task is removed from the object's 'tasks' property, and the
     * property is removed when no tasks remain.
     */
    public GarrefenResult removeDeferredTask(WorkflowContext context)
    throws GarrefenException {
        Type type = null;
        String typeName = (String)context.getArgument(ARG_TYPE);
        if ( typeName == null ) {
            type = Type.USER;
        }
        else {
            type = Type.findType(typeName);
            if (type == null) {
                Object[] args = new Object[] {typeName};
                Message msg = new Message("SES_WORKITEM_INVALID_TYPE", args);
                throw new GarrefenException(msg);
            }
        }

        // name of the object holding the tasks
        String name = (String)context.getArgument(ARG_NAME);

        // Name it if possible
        String taskName = (String)context.getArgument(ARG_DEFERRED_TASK_NAME);
        // taskName falls back to the name of a GenericObject taskDefinition; with no name at all,
        // nothing is checked out.
        if ( taskName == null ) {
            Object obj = context.getArgument(ARG_TASK_DEFINITION);
            if ( obj instanceof GenericObject ) {
                taskName = ((GenericObject)obj).getName();
            }
        }
        if ( taskName != null ) {
            String repoUser = authorizeObject(context, type, name, Right.MODIFY);

            LighthouseContext lh = context.getLighthouseContext(repoUser);
            // The holder is checked in again even when it has no tasks or no matching task, so no
            // lock is left behind by this path.
            PersistentObject po = lh.checkoutObject(type, name, null);
            List tasks = null;
            Object obj = po.getProperty("tasks");
            if ( obj instanceof List ) {
                tasks = (List)obj;
                GenericObject cur = GenericObject.findObject(tasks, taskName);
                if ( cur != null ) {
                    tasks.remove(cur);
                    if ( tasks.size() == 0 ) {
                        po.removeProperty("tasks");
                    }
                }
            }
            lh.checkinObject(po, null);
        }

        return(null);
    }

    /**
     * Stores in queryResult every cached role from which the named role can be reached through
     * sub-role links, not counting the role itself. When the cache yields no role for the name,
     * the list is empty.
     */
    private GarrefenResult queryReferencingRoles(WorkflowContext context)
    throws GarrefenException {
        String targetRoleName = (String)context.getArgument(ARG_ROLE);

        ObjectCache cache = context.getCache();

        Role targetRole = (Role) cache.getObject(Type.ROLE, targetRoleName);
        List allRoles = cache.getObjects(Type.ROLE);

        List result = new ArrayList();
        for (int k = 0; k < allRoles.size(); k++) {
            Role rootRole = (Role) allRoles.get(k);
            if (isRoleReachable(rootRole, targetRole))
                result.add(rootRole);
        }   

        context.setVariable("queryResult", result);
        return null;
    }


    /**
     * Return true if targetRole is reachable from the rootRole.
     */
    private boolean isRoleReachable(Role rootRole, Role targetRole) {
        // Runs a depth-first search with an explicit stack over getRoles. A root equal to the
        // target counts as not reachable, and a GarrefenException from getRoles gives false after
        // its trace is printed.
        if (targetRole == null || rootRole == null || rootRole.equals(targetRole))
            return false;

        try {
            Stack stack = new Stack();
            stack.push(rootRole);
            while (!stack.isEmpty()) {
                Role currentRole = (Role) stack.pop();
                Role kids[] = currentRole.getRoles();
                if (kids == null)
                    continue;
                for (int k = 0; k < kids.length; k++) {
                    if (kids[k].equals(targetRole))
                        return true;
                    else
                        stack.push(kids[k]);
                } // for kids
            } // while stack

            return false;
        } catch (GarrefenException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Copies the entries of the Map stored under key into options,
     * then removes key from options.
     * @param options
     * @param key
     * @throws GarrefenException
     */
    private void assimilate(Map options, String key)
    throws GarrefenException {
        // Nested entries overwrite top-level entries with the same key. The key is removed even
        // when its value is not a Map.
        if ( options != null ) {
            Object obj = options.get(key);
            if ( obj != null && obj instanceof Map ) {
                Iterator it = ((Map)obj).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String newKey = entry.getKey().toString();
                    Object objValue = entry.getValue();
                    options.put(newKey, objValue);
                }
            }
            options.remove(key);
        }
    }    

    /**
     * Check the value against the string quality policy in question.
     * The result of the check is stored in the 'checkPolicyResult' variable.
     * @param context
     * @return null
     * @throws GarrefenException
     */
    private GarrefenResult checkStringQualityPolicy(WorkflowContext context) throws GarrefenException {
    	
    	// Arguments are read by cast, so a policy or value that is not a String, a map that is not
    	// a Map, or a history that is not a List fails with ClassCastException before the check
    	// runs.
    	String policy = (String) context.getArgument(ARG_POLICY);
    	String value = (String) context.getArgument(ARG_VALUE);
    	Map map = (Map) context.getArgument(ARG_MAP);
    	List pwdhistory = (List) context.getArgument(ARG_PWD_HISTORY);
    	String owner = (String) context.getArgument(ARG_OWNER);

        Object checkPolicyResult = FormUtil.checkStringQualityPolicy(context.getLighthouseContext(),policy, value, map, pwdhistory, owner);
            
        context.setVariable(ARG_CHECK_POLICY_RESULT, checkPolicyResult);
    	
    	return null;
    }

    /**
     * Refreshes the view argument with the auditorPolicyScan option set, and does not store the
     * view back in a variable. checkPolicyResult is set only when the refresh throws, holding that
     * exception; after a success the variable keeps any earlier value.
     */
    private GarrefenResult auditorPolicyScan(WorkflowContext context) throws GarrefenException {
        GenericObject view = (GenericObject) context.getArgument(ARG_VIEW);
        
        LighthouseContext lc = context.getLighthouseContext();
        
        Map options = new HashMap();
        options.put("auditorPolicyScan","true");
        try {
            lc.refreshView(view, options);
        } catch (GarrefenException e) {
            GarrefenResult checkPolicyResult = new GarrefenResult();
            checkPolicyResult.addException(e);
            context.setVariable(ARG_CHECK_POLICY_RESULT, checkPolicyResult);            
        }
        return null;
    }
}
