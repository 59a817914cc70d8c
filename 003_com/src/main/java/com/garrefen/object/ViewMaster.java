/*
 * Dispatches view operations (create, get, checkout, unlock, checkin, commit, refresh) to handler
 * objects chosen by the type part of a view id, and runs form-driven derivations and expansions
 * around those calls. An id such as "User:abc" is split by getViewType and getViewName, and the
 * type picks a handler class from a static, lock-guarded name-to-class registry, which falls back
 * to naming conventions and caches what it finds. Each lifecycle method opens a breakpoint
 * context, starts and ends a view cycle phase, and closes the context in a finally block. User,
 * subject, logging and task calls go to the wrapped context, while several context operations are
 * refused by throwing. The class also acts as the rule executor for the form states it builds,
 * resolving rules through the object cache.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.ViewCycle;
import com.sun.idm.debugger.instrumentation.ViewBreakpointContext;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.FormValidation;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Reflection;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps a context and is handed to every handler call as the view master, so handlers reach the
 * context and the helpers below through it.
 */
public class ViewMaster
    extends LighthouseContextWrapper
    implements RuleExecutor
{

    public static final String code_id = "$Id: ViewMaster.java,v 1.41 2008/11/05 21:58:49 builder Exp $";

    private static final String CLASS = ViewMaster.class.getName();
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Map of view type to handler class
    protected static HashMap _handlers = new HashMap();

    /**
     * Application name; the context and no-argument constructors set it to "Admin", the other two
     * take it from the caller.
     */
    protected String _appName;
    protected Subject _subject;
    protected String _subjectName;
    /**
     * Set through setAuthorized and returned by isAuthorized; false until set.
     */
    protected boolean _authorized;
    // The outer session this view master works for, when it has one.
    protected LighthouseContext _session;

    // Add default handlers.  Use string form so that
    // missing classes are skipped.
    static {
        // Each registration loads the class by name; a class that cannot be loaded is traced and
        // left out of the registry, so class initialisation still completes.
        setHandler("IDMXUser",  "com.sun.idm.idmx.view.IDMXUserViewer");
        setHandler("IDMXBrowse", "com.sun.idm.idmx.view.IDMXBrowseViewer");
        setHandler("IDMXConfiguration", "com.sun.idm.idmx.view.IDMXConfigurationViewer");
        setHandler("IDMXTransactionConfiguration", "com.sun.idm.idmx.view.IDMXTransactionConfigurationViewer");
        setHandler("IDMXTransactionSearch", "com.sun.idm.idmx.view.IDMXTransactionSearchViewer");
        setHandler("IDMXNoop", "com.sun.idm.idmx.view.IDMXNoopViewer");
        setHandler("IDMXLookupUsername", "com.sun.idm.idmx.view.IDMXLookupUsernameViewer");
        setHandler("IDMXUserQuestion", "com.sun.idm.idmx.view.IDMXUserQuestionViewer");

        // Handler for Dashboard graph configuration page
        setHandler("DashboardGraphConfiguration", "com.sun.idm.stat.graph.DashboardGraphConfigurationViewer");
        // Handler for Dashboard widget configuration page
        setHandler("DashboardConfiguration", "com.sun.idm.stat.DashboardConfigurationViewer");

        // IDMX handlers
        setHandler( "IDMXUser", "com.sun.idm.idmx.view.IDMXUserViewer");
        // Registering a name again replaces its entry with the newly loaded class; here the class
        // names are the same as in the earlier registrations.
        setHandler( "IDMXUserQuestion", "com.sun.idm.idmx.view.IDMXUserQuestionViewer");
        setHandler( "IDMXConfiguration", "com.sun.idm.idmx.view.IDMXConfigurationViewer");
    }

    public ViewMaster(LighthouseContext context)
        throws GarrefenException
    {
        // Use an authenticated context when the given one has no user.
        if (context.getUser() != null) {
            // A context that already has a user is wrapped as it is.
            _context = context;
        }
        else {
            // Otherwise an authenticated context is requested under the name "ViewMaster" and
            // wrapped instead; a failure there is thrown out of the constructor.
            _context = context.getAuthenticatedContext("ViewMaster");
        }
        _appName = "Admin"; // Default
    }

    /**
     * Sets only the application name; the wrapped context is not assigned by this constructor.
     */
    public ViewMaster()
        throws GarrefenException
    {
        _appName = "Admin"; // Default
    }

    /**
     * Stores the subject and application name as given; the wrapped context is not assigned by
     * this constructor.
     */
    public ViewMaster(Subject subject, String appName)
        throws GarrefenException
    {
        _subject = subject;
        _appName = appName;
    }

    /**
     * Stores the subject name and application name as given; the wrapped context is not assigned
     * by this constructor.
     */
    public ViewMaster(String subjectName, String appName)
        throws GarrefenException
    {
        _subjectName = subjectName;
        _appName = appName;
    }

    public LighthouseContext getContext()
    {
        return _context;
    }

    /**
     * Record the outer session this view master works for. The wrapped
     * context stays the one given to the constructor.
     */
    public void setSession(LighthouseContext session)
    {
        // getLocale reads its locale from this session when it is set, and from the wrapped
        // context otherwise.
        _session = session;
    }

    /**
     * Register a class as a view handler.  The handler
     * must implement ViewHandler.
     */
    public static synchronized void setHandler(String name, String handler)
    {
        String METHOD = "setHandler";
        TRACE.entry1(METHOD, name, handler);

        // Any Throwable, including linkage errors from a class that is present but broken, is
        // caught and only traced, leaving the registry unchanged.
        try {
            Class c = Class.forName(handler);
            setHandler(name, c);
        }
        catch (Throwable t) {
            TRACE.caught1(METHOD, t);
        }

        TRACE.exit1(METHOD);
    }
    
    protected static synchronized void setHandler(String name, Class handler)
    {
        // The class is not checked against ViewHandler here; a registered class that does not
        // implement it is only caught at the cast when getHandler instantiates it.
        _handlers.put(name, handler);
    }


    /**
     * Lookup or find a view handler based on
     * the view type.  An error is thrown if no
     * handler class can be found.
     */
    protected ViewHandler getHandler(String vtype)
        throws GarrefenException
    {
        String METHOD = "setHandler";
        TRACE.entry2(METHOD, vtype);

        ViewHandler handler = null;
        Class handlerClass = null;
        // A null type, as getViewType gives for a null id, is an internal error rather than a
        // missing-class error.
        if ( vtype == null ) {
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_ID_MISSING");
            com.garrefen.util.InternalError ie = new com.garrefen.util.InternalError(msg);
            TRACE.throwing2(METHOD, ie);
            throw ie;
        }
        else {
            // search for the handler
            synchronized (ViewMaster.class) {
                // Read under the class lock because both setHandler methods write the shared
                // HashMap under the same lock.
                handlerClass = (Class)_handlers.get(vtype);
            }

            // If not found, look for the arbitrary
            // handler.  These are handlers whose class
            // name are not constructed using the ViewId.
            if ( handlerClass == null ) {
                // On a registry miss, two naming conventions are tried in order: the lowercase
                // rule in getArbitraryHandlerClass first, then the default name built from the
                // type.
                handlerClass = getArbitraryHandlerClass(vtype);

                // if not found, look for the default handler.
                // These handlers are constructed from the
                // view type with 'Viewer'
                if ( handlerClass == null ) {

                    // Look for the default handler
                    String path = null;

                    // Check to see if the view type looks like
                    // a Java class.  If so, just treat it like
                    // a Java class name.
                    if ( vtype.indexOf(".") != -1 )
                        path = vtype;

                    // check to see if the class name is already
                    // appended with Viewer
                    else if ( vtype.endsWith("Viewer") ) {
                        // For "UserViewer" the path is the handler package followed by
                        // "UserViewer", so no second suffix is added.
                        path = getHandlerPackage() + vtype;
                    }
                    else {
                        // For "User" the path is the handler package followed by "UserViewer"; a
                        // type containing a dot was already taken unchanged as a full class name.
                        path = getHandlerPackage() + vtype + "Viewer";
                    }

                    // A null result means the class was not found, which the check below reports.
                    handlerClass = Reflection.getClassIfExists(path);
                }

                // If we didn't find a class, then we
                // cannot find an appropriate handler
                if ( handlerClass == null ) {
                    // Reached only when the registry, the lowercase rule and the default name all
                    // give no class.
                    Object[] args = { vtype };
                    ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_CLASS_ERROR_0", args);
                    com.garrefen.util.InternalError ie = new com.garrefen.util.InternalError(msg);
                    TRACE.throwing2(METHOD, ie);
                    throw ie;
                }

                // Only classes that implement ViewHandler may be
                // used as view handlers
                if ( !ViewHandler.class.isAssignableFrom(handlerClass) ) {
                    // Discovered classes must pass this check before they are cached, so a class
                    // that fails it is never registered and is looked up again on each call.
                    Object[] args = { handlerClass.getName() };
                    ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_CLASS_ERROR_1", args);
                    GarrefenException we = new GarrefenException(msg);
                    TRACE.throwing2(METHOD, we);
                    throw we;
                }

                // Since we found a handler class, associate it
                // so we don't have to do this again
                setHandler(vtype, handlerClass);
            }
        }

        // create the handler
        try {
            // A new handler instance is made on every call; only the class is cached. newInstance
            // needs an accessible no-argument constructor: an abstract class or interface gives
            // InstantiationException and an inaccessible constructor gives IllegalAccessException,
            // each mapped to its own message.
            Object o = handlerClass.newInstance();
            // this cast may throw ClassCastException
            handler = (ViewHandler)o;
        }
        catch(ClassCastException e) {
            // Registered classes skip the interface check above, so a non-handler class from the
            // registry is reported here with the same message.
            Object[] args = { handlerClass.getName() };
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_CLASS_ERROR_1", args);
            GarrefenException we = new GarrefenException(msg);
            TRACE.throwing2(METHOD, we);
            throw we;
        }
        catch(InstantiationException e) {
            Object[] args = { handlerClass.getName() };
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_CLASS_ERROR_2", args);
            GarrefenException we = new GarrefenException(msg);
            TRACE.throwing2(METHOD, we);
            throw we;
        }
        catch (IllegalAccessException e) {
            Object[] args = { handlerClass.getName() };
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "SES_VIEW_CLASS_ERROR_3", args);
            GarrefenException we = new GarrefenException(msg);
            TRACE.throwing2(METHOD, we);
            throw we;
        }

        TRACE.exit2(METHOD, handler);
        return handler;
    }

    /**
     * Return the handler package.  This is the
     * package-name prefix for the default class
     * name that looks like <ViewId> + 'Viewer'
     */
    protected String getHandlerPackage()
    {
        String METHOD = "getHandlerPackage";

        // Ends with a dot so a simple class name can be appended directly.
        return "com.garrefen.view.";
    }

    /**
     * Search for the handler that does not use the
     * default naming structure.
     */
    protected Class getArbitraryHandlerClass(String vtype)
    {
        Class handlerClass = null;

        // Types the pages name in lower case ("disable:<user>")
        // are the handlers named with the type capitalized.
        if ( vtype.length() > 0 && Character.isLowerCase(vtype.charAt(0)) && vtype.indexOf(".") == -1 ) {
            // For "disable" this builds "Disable" and looks for the handler package plus
            // "DisableViewer"; empty, dotted or already capitalised types skip this and give null.
            String type = Character.toUpperCase(vtype.charAt(0)) + vtype.substring(1);
            handlerClass = Reflection.getClassIfExists(getHandlerPackage() + type + "Viewer");
        }

        return handlerClass;
    }


    /**
     * Create a new view
     */
    public GenericObject createView(String id, Map options)
        throws GarrefenException
    {
        // The breakpoint context is closed in the finally block, so it is released even when a
        // handler or derivation throws and viewCycleEnd is never reached.
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "createView";
            TRACE.entryMsg1(METHOD, "id={0}, options={1}", id, options);
    
            // The whole id, not just the part before a colon, is passed as the handler type.
            ViewHandler handler = getHandler(id);
            GenericObject view = null;
    
            context.viewCycleStart(id, null, options, ViewCycle.Phase.CREATE);
    
            // This object is passed so the handler can reach the context and the helpers of this
            // class.
            view = handler.createView(this, options);
    
            // derive the defaults
            if (!handler.isFormHandler()) {
                // Form handlers skip derivation; other views get derived values from their form
                // before the id is set.
                runDerivations(handler, view, options);
            }
    
            // Setting the id after the handler returns lets later calls such as checkinView split
            // it back into type and name.
            view.setId(id);
    
            context.viewCycleEnd(view);
    
            TRACE.exit1(METHOD);
            return view;
        } finally {
            context.close();
        }
    }

    /**
     * Retrieve an existing view.
     */
    public GenericObject getView(String id, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "getView";
            TRACE.entryMsg1(METHOD, "id={0}, options={1}", id, options);
    
            // For "User:abc" the type is "User" and the name "abc"; for "User" alone the name is
            // null and the handler receives null.
            String vtype = getViewType(id);
            String vname = getViewName(id);
    
            ViewHandler handler = getHandler(vtype);
            GenericObject view = null;
    
            context.viewCycleStart(id, null, options, ViewCycle.Phase.GET);
    
            // Unlike createView, the handler gets only the name part of the id.
            view = handler.getView(this, vname, options);
    
            // derive any defaults
            if (!handler.isFormHandler()) {
                runDerivations(handler, view, options);
            }
    
            view.setId(id);
    
            context.viewCycleEnd(view);
    
            TRACE.exit1(METHOD);
            return view;
        } finally {
            context.close();
        }
    }

    /**
     * Retrieve the form of the specified view.
     */
    public Form getForm(GenericObject view, Map options)
        throws GarrefenException
    {
        return getForm(view, null, options);
    }

    /**
     * Retrieve the form of the specified view.
     */
    public Form getForm(GenericObject view, String formId, Map options)
        throws GarrefenException
    {
        // An explicit form id wins; otherwise a String "Form" option is used, and a value of any
        // other type is ignored.
        if (formId == null && options != null) {
            Object o = options.get("Form");
            if (o instanceof String) {
                formId = (String)o;
            }
        }

        // A view without an id gives a null type, which getHandler rejects with an internal error.
        String vtype = getViewType(view.getId());
        ViewHandler handler = getHandler(vtype);

        Form form = handler.getForm(this, view, formId, options);

        return form;
    }

    /**
     * Open the view for edit.
     */
    public GenericObject checkoutView(String id, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "checkoutView";
            TRACE.entryMsg1(METHOD, "id={0}, options={1}", id, options);
    
            String vtype = getViewType(id);
            String vname = getViewName(id);
    
            ViewHandler handler = getHandler(vtype);
            GenericObject view = null;
    
            context.viewCycleStart(id, null, options, ViewCycle.Phase.CHECKOUT);
    
            view = handler.checkoutView(this, vname, options);

            // A null checkout returns at once, skipping derivations, the id and viewCycleEnd; the
            // finally block still closes the context.
            if ( view == null ) {
                TRACE.exit1(METHOD);
                return null;
            }
    
            // derive the defaults
            if (!handler.isFormHandler()) {
                runDerivations(handler, view, options);
            }
    
            view.setId(id);
    
            context.viewCycleEnd(view);
    
            TRACE.exit1(METHOD);
            return view;
        } finally {
            context.close();
        }
    }

    /**
     * Unlock the view.
     */
    public void unlockView(GenericObject view, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "unlockView";
            TRACE.entryMsg1(METHOD, "view={0}, options={1}", view, options);
    
            String vid = view.getId();
            // The id is needed to find the handler, so a view without one is refused before any
            // cycle starts.
            if ( vid == null ) {
                throw new com.garrefen.util.InternalError("Unable to unlock view, missing view id");
            }
    
            String vtype = getViewType(vid);
            String vname = getViewName(vid);

            context.viewCycleStart(vid, view, options, ViewCycle.Phase.UNLOCK);
    
            // An id with no name part, such as "User" or "User:", makes getViewName return null,
            // so no handler is looked up or called; the cycle is still started and ended.
            if ( vname != null ) {
                ViewHandler handler = getHandler(vtype);
    
                handler.unlockView(this, view, options);
            }

            // Unlock produces no view, so null is reported as the cycle result.
            context.viewCycleEnd(null);
    
            TRACE.exit1(METHOD);
        } finally {
            context.close();
        }
    }

    /**
     * Checkin the view, running expansions and
     * validation first.
     */
    public GarrefenResult checkinView(GenericObject view, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "checkinView";
            TRACE.entryMsg1(METHOD, "view={0}, options={1}", view, options);
    
            GarrefenResult result = null;
    
            String vid = view.getId();
            if ( vid == null ) {
                throw new com.garrefen.util.InternalError("Unable to checkin view, missing view id");
            }
    
            String vtype = getViewType(vid);
            // The handler is resolved before the cycle starts, so an unknown type throws without
            // starting a cycle.
            ViewHandler handler = getHandler(vtype);
            TRACE.variable2(METHOD, "handler=", handler);

            context.viewCycleStart(vid, view, options, ViewCycle.Phase.CHECKIN);

            // The timer label carries the view type, for example "checkinView User".
            MethodTimer mt = new MethodTimer("checkinView "+vtype, this.getClass());
    
            // do the expansions on the view
            if (!handler.isFormHandler()) {
                // only validate if the display.noValidation is *not* set
                boolean validate = !view.getBoolean("display.noValidation");
                // Expansions run before the handler's checkin, so expanded values are checked in
                // with the view; a validation failure throws here and the handler's checkin is
                // never called.
                runExpansions(handler, view, options, new FormState.ValidationOptions(validate, null));
            }
            result = handler.checkinView(this, view, options);

            // Outside the finally block, so the timer and the cycle end are only reached when the
            // checkin succeeds.
            mt.exit(false);
            context.viewCycleEnd(null);

            TRACE.exit1(METHOD, result);
            return result;
        } finally {
            context.close();
        }
    }

    /**
     * Commit changes made to the view.
     */
    public GarrefenResult commitView(GenericObject view, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "commitView";
            TRACE.entryMsg1(METHOD, "view={0}, options={1}", view, options);
    
            GarrefenResult result = null;
    
            String vid = view.getId();
            if ( vid == null ) {
                throw new com.garrefen.util.InternalError("Unable to commit view, missing view id");
            }
    
            String vtype = getViewType(vid);
            ViewHandler handler = getHandler(vtype);
            TRACE.variable2(METHOD, "handler=", handler);

            context.viewCycleStart(vid, view, options, ViewCycle.Phase.COMMIT);

            MethodTimer mt = new MethodTimer("commitView "+vtype, this.getClass());

            // Unlike checkin, commit runs no expansions or validation; the view goes to the
            // handler as it is.
            result = handler.commitView(this, view, options);

            mt.exit(false);
            context.viewCycleEnd(null);
    
            TRACE.exit1(METHOD, result);
            return result;
        } finally {
            context.close();
        }
    }

    /**
     * Refresh the view.
     */
    public GenericObject refreshView(GenericObject view, Map options)
        throws GarrefenException
    {
        ViewBreakpointContext context = new ViewBreakpointContext();
        try {
            String METHOD = "refreshView";
            TRACE.entryMsg1(METHOD, "view={0}, options={1}", view, options);
    
            String vid = view.getId();
            TRACE.variable3(METHOD, "vid=", vid);
            if ( vid == null ) {
                throw new com.garrefen.util.InternalError("Unable to unlock view, missing view id");
            }
    
            String vtype = getViewType(vid);
            ViewHandler handler = getHandler(vtype);
    
            context.viewCycleStart(vid, view, options, ViewCycle.Phase.REFRESH);
    
            if (!handler.isFormHandler()) {
                // do the expansions & validations on the view
                boolean validate = view.getBoolean("display.forceValidation");
    
                // Refresh validates only when display.forceValidation is set, the reverse of
                // checkin where validation runs unless display.noValidation is set; the
                // display.validationFilter list is passed along in the options.
                List validationFilter = view.getList("display.validationFilter");
                FormState.ValidationOptions validationOptions = new FormState.ValidationOptions(validate, validationFilter);
    
                runExpansions(handler, view, options, validationOptions);
            }
    
            // The handler may return a different object; derivations, the id and the cycle end all
            // use the returned view, not the one passed in.
            GenericObject refreshed = handler.refreshView(this, view, options);
    
            if (!handler.isFormHandler()) {
                runDerivations(handler, refreshed, options);
            }

            // The original id is copied onto the refreshed view so later lifecycle calls can still
            // find its handler.
            refreshed.setId(vid);
    
            context.viewCycleEnd(refreshed);

            TRACE.exit1(METHOD, refreshed);
            return refreshed;
        } finally {
            context.close();
        }
    }


    // --------------------------------------------------------
    //
    // Utilities
    //
    // --------------------------------------------------------

    /**
     * Apply derivations from the view form to the
     * specified view.
     */
    private void runDerivations(ViewHandler handler, GenericObject view, Map options)
        throws GarrefenException
    {
        // The form is fetched with a null form id; when the handler gives no form, nothing is
        // derived.
        Form form = handler.getForm(this, view, null, options);
        if (form != null) {
            // Each call builds a fresh form state on the cache, with this object as rule executor
            // so rules called by the form go through callRule.
            FormState fs = new FormState(form, getCache());
            fs.setRuleExecutor(this);
            runDerivations(fs, view);
        }
    }

    /**
     * Run derivations using the specified form state.
     * @param fs The input form state
     * @param view The view
     */
    public void runDerivations(FormState fs, GenericObject view)
        throws GarrefenException
    {
        // The prepare and release hooks bracket all form work; both do nothing here, and release
        // runs even when derivation throws.
        prepareViewSession(view);
        try {
            fs.setView(view);
            fs.derive();
            // Derivation errors are appended to display.errors rather than thrown.
            addErrors(view, fs.getErrors());
        } finally {
            releaseViewSession(view);
        }
    }

    /**
     * Prepare the view session.
     */
    public void prepareViewSession(GenericObject view)
        throws GarrefenException
    {
    }
    
    /**
     * Close the view session.
     */
    public void releaseViewSession(GenericObject view)
    {
    }

    /**
     * Apply expansions from the view form to the
     * specified view.
     */
    private void runExpansions(ViewHandler handler, GenericObject view, Map options, FormState.ValidationOptions validationOptions)
        throws GarrefenException
    {
        Form form = handler.getForm(this, view, null, options);

        if (form != null) {
            FormState fs = new FormState(form, getCache());
            fs.setRuleExecutor(this);
            runExpansions(fs, view, validationOptions);
        }
    }

    /**
     * Run expansions using the specified form state.
     * @param fs The input form state
     * @param view The view
     * @param validationOptions The validation options
     */
    public void runExpansions(FormState fs, GenericObject view, FormState.ValidationOptions validationOptions)
        throws GarrefenException
    {
        prepareViewSession(view);
        try {
            fs.setInputs(view);
            // Errors left on the form state from an earlier pass are cleared so only this pass's
            // errors are reported.
            fs.clearErrors();

            // Validate (unless options tell us not to...)
            if ( validationOptions.getValidate() ) {
                List errors = fs.validate(validationOptions);
    
                // Add any assimilation errors
                List assimilateErrors = view.getList("display.assimilationErrors");
                // Errors stored on the view as display.assimilationErrors are treated as
                // validation errors too.
                if ( assimilateErrors != null && assimilateErrors.size() > 0 ) {
                    if ( errors == null ) {
                        // validate may return null, so a list is made before the assimilation
                        // errors are added.
                        errors = new ArrayList();
                    }
    
                    errors.addAll(assimilateErrors);
                }
    
                // Check errors
                if ( (errors != null) && (errors.size() > 0) ) {
    
                    List viewErrors = view.getList("display.errors");
                    if ( viewErrors == null ) {
                        viewErrors = new ArrayList();
                        view.put("display.errors", viewErrors);
                    }
    
                    viewErrors.addAll(errors);
    
                    // Validation errors stop the pass before expansion: they are added to
                    // display.errors and a validation exception is thrown, leaving the view's
                    // values unexpanded.
                    throw new FormValidation();
                }
            }

            // Outputs are reset so only this expansion's results are assimilated into the view.
            fs.setOutputs(null);
            fs.expand();
            view.assimilate(fs.getOutputs());
            // Expansion errors, unlike validation errors, are only added to display.errors and do
            // not throw.
            addErrors(view, fs.getErrors());
        } finally {
            releaseViewSession(view);
        }
    }

    /**
     * Appends to the view's display.errors list, creating and storing it on first use; a null list
     * is ignored, but an empty one still creates display.errors.
     */
    public void addErrors(GenericObject view, List errors)
    {
        // If there are errors, add them
        if ( errors != null ) {
            List viewErrors = view.getList("display.errors");
            if ( viewErrors == null ) {
                viewErrors = new ArrayList();
                view.put("display.errors", viewErrors);
            }
    
            viewErrors.addAll(errors);
        }
    }

    /**
     * Call the specified rule with a name and
     * add arguments.
     *
     * @param state - the ExState 
     * @param name - the name of the rule
     * @param args - named arguments to pass to the rule
     * @return The result of the rule
     */
    public Object callRule(ExState state, String name, Map args)
        throws GarrefenException
    {
        Object value = null;

        // With no cache the rule is not looked up and null is returned.
        ObjectCache c = getCache();
        if ( c != null ) {

            // Look for the rule
            Rule rule = Rule.findRule(c, name);

            // If rule not found, then throw exception
            if ( rule == null ) {
                throw new GarrefenException("Unresolved rule: " + name);
            }

            // The named arguments are passed to the rule as received.
            value = rule.eval(state, args);
        }

        return value;
    }


    /**
     * Get the full task definition
     */
    public TaskDefinition getTaskDefinition(String id)
        throws GarrefenException
    {
        return getTaskDefinition(id, false);
    }

    public TaskDefinition getTaskDefinition(String id, boolean ignoreMissing)
        throws GarrefenException
    {
        TaskDefinition td = null;

        // The "subtypes" option is set to "true" for both lookups.
        Map options = new HashMap();
        options.put("subtypes", "true");

        // getObject is used when a missing definition should fail; with ignoreMissing the lookup
        // goes through getObjectIfExists instead.
        if (!ignoreMissing) {
            td = (TaskDefinition)_context.getObject(Type.TASK_DEFINITION, id, options);
        } else {
            td = (TaskDefinition)_context.getObjectIfExists(Type.TASK_DEFINITION, id, options);
        }

        return td;
    }

    public LighthouseContext getAuthenticatedContext(String user)
            throws GarrefenException {
        // These context operations are refused by a view master with an unchecked
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(Subject subject)
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(WSUser user)
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(IDMXUser user)
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void setUser(String name)
        throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }
    
    public void setSubject(Subject subject)
        throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }
    
    public String getUser()
    {
        String user = null;

        // The user comes from the wrapped context, not from the subject name given to a
        // constructor.
        user = _context.getUser();

        return user;
    }
    
    public Subject getSubject()
    {
        Subject subject = null;
        
        // The subject comes from the wrapped context, not from the subject given to a constructor.
        subject = _context.getSubject();
        
        return subject;
    }

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
        throws GarrefenException
    {
        ObjectGroup[] groups = null;

        // A null subject returns null without calling the context.
        if ( subject != null ) {
            groups = _context.getTopControlledObjectGroups(subject);
        }

        return groups;
    }

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject, Map options)
        throws GarrefenException
    {
        ObjectGroup[] groups = null;

        if ( subject != null ) {
            groups = _context.getTopControlledObjectGroups(subject, options);
        }

        return groups;
    }

    public void logSuccess(PersistentObject obj, Right action)
            throws GarrefenException {
        // A Right is logged by its name.
        logSuccess(obj, action.getName());
    }

    public void logSuccess(PersistentObject obj, String action)
        throws GarrefenException
    {
        _context.logSuccess(obj, action);
    }

    public void logSuccess(PersistentObject obj, String action, Map oldValues, Map newValues)
            throws GarrefenException {

        _context.logSuccess(obj, action, oldValues, newValues);
    }

    public void logResultErrors(PersistentObject obj, Right action, GarrefenResult result)
            throws GarrefenException {
        logResultErrors(obj, action.getName(), result);
    }

    public void logResultErrors(PersistentObject obj, String action, GarrefenResult result)
            throws GarrefenException {
        _context.logResultErrors(obj, action, result);
    }

    /**
     * Runs a task on the server.
     */
    public TaskInstance runTask(TaskTemplate tt)
        throws GarrefenException
    {
        // Set user from runner's subject
        if ( (tt.getSubject() == null) && (tt.getOwner() == null) ) {
            // A template with neither subject nor owner gets this master's subject, or its user
            // name when there is no subject; when both are null the template is run as given.
            Subject subject = getSubject();
            if ( subject != null ) {
                tt.setSubject(subject);
            }
            else {
                String user = getUser();
                if ( user != null ) {
                    tt.setOwner(user);
                }
            }
        }

        return _context.runTask(tt);
    }

    public void setAuthorized(boolean b)
    {
        this._authorized = b;
    }

    public boolean isAuthorized()
    {
        return this._authorized;
    }

    public String getViewType(String vid)
    {
        String type = null;

        if ( vid != null ) {
            // For "User:abc" this gives "User"; an id with no colon, or one starting with a colon
            // such as ":abc", is returned whole, and null gives null.
            int colon = vid.indexOf(':');
            if ( colon > 0 ) {
                type = vid.substring(0,colon);
            }
            else {
                type = vid;
            }
        }

        return type;
    }

    public String getViewName(String vid)
    {
        String name = null;

        if ( vid != null ) {
            // Only the first colon splits, so "a:b:c" gives "b:c"; no colon, or a colon at the end
            // as in "User:", gives null, while ":abc" gives "abc".
            int colon = vid.indexOf(':');
            if ( colon >= 0 && colon+1 < vid.length() ) {
                name = vid.substring(colon+1);
            }
        }

        return name;
    }

    public String getViewName(GenericObject view)
    {
        // The view itself must not be null; a view with a null id gives a null name.
        return( getViewName( view.getId() ) );
    }

    public String getOptionString(Map options, String name)
    {
        String value = null;

        // Any non-null value is converted with toString; a null map, name or value gives null.
        if ( (options != null) && (name != null)  ) {
            Object o = options.get(name);
            if ( o != null ) value = o.toString();
        }

        return value;
    }

    public boolean checkOption(Map options, String name)
    {
        boolean b = false;

        // Only Boolean true or the exact String "true" count; "TRUE", other types or a missing
        // value give false.
        if ( (options != null) && (name != null)  ) {
            Object o = options.get(name);
            if ( o != null ) {
                if ( o instanceof Boolean ) {
                    b = ((Boolean)o).booleanValue();
                }
                else
                if ( o instanceof String ) {
                    b = ((String)o).equals("true");
                }
            }
        }

        return b;
    }

    public boolean isAdministrator()
    {
        Subject subject = getSubject();

        
        // With no subject this returns true; otherwise the subject decides.
        return ( (subject == null) ? true : subject.isAdministrator());
    }

    public boolean isResetAdministrator()
    {
        boolean isReset = false;

        // True only when the subject's name equals "Reset"; no subject gives false.
        Subject subject = getSubject();
        if ( subject != null ) {
            String name = subject.getName();
            isReset = name.equals("Reset");
        }

        return (isReset);
    }

    public boolean isSelf(String userName)
    {
        boolean self = false;

        // Compares with the wrapped context's user; a null userName gives false.
        if ( userName != null ) {
            self = userName.equals(getUser());
        }

        return (self);
    }

    public boolean isRealAdministrator(String userName)
    {
        // Returns true if you are an administrator, not the Reset user, and not
        // acting on your own User object.
        return isAdministrator() && !isResetAdministrator() && !isSelf(userName);
    }


    /**
     * Reads the "locale" property reflectively from the session given to setSession, falling back
     * to the wrapped context, and casts the value to Locale.
     */
    public Locale getLocale()
        throws GarrefenException
    {
        String METHOD = "getLocale";
        // the locale of the session this view master works for
        return (Locale)Reflection.getProperty((_session != null) ? _session : _context, "locale");
    }

    public String getAppName()
    {
        String METHOD = "getAppName";
        return _appName;
    }

    public QueryResult listAuthorizedObjects(Type type, Map attributes)
        throws GarrefenException
    {
        String METHOD = "listAuthorizedObjects";
        // throwUnsupported always throws, so the return below is never reached.
        throwUnsupported(METHOD);
        return null;
    }

    public void deleteTask(String id)
        throws GarrefenException
    {
        String METHOD = "deleteTask";
        // Refused through throwUnsupported, which always throws.
        throwUnsupported(METHOD);
    }

    public void logFailure(PersistentObject obj, Right action)
            throws GarrefenException {
        // Without a reason, "DA" is passed as the reason; a Right is passed here by toString,
        // while logSuccess and logAuthorizationFailure use getName.
        logFailure(obj, action.toString(), "DA");
    }

    public void logFailure(PersistentObject obj, String action)
            throws GarrefenException {
        logFailure(obj, action, "DA");
    }

    public void logFailure(PersistentObject obj, Right action, String reason)
            throws GarrefenException {
        logFailure(obj, action.toString(), reason);
    }

    public void logAuthorizationFailure(PersistentObject obj, String action)
        throws GarrefenException
    {
        String METHOD = "logAuthorizationFailure";
        // Refused through throwUnsupported, so the Right overload below throws as well.
        throwUnsupported(METHOD);
    }

    public void logAuthorizationFailure(PersistentObject obj, Right action)
            throws GarrefenException {
        logAuthorizationFailure(obj, action.getName());
    }

    public void unlockObject(PersistentObject obj)
            throws GarrefenException {
        // Unlocks by the object's type and id, with null options.
        _context.unlockObject(obj.getType(), obj.getId(), null);
    }

    protected void throwUnsupported(String methodName)
        throws GarrefenException
    {
        String METHOD = "throwUnsupported";
        TRACE.entryMsg1(METHOD, "methodName={0}", methodName);

        // The runtime class name is used, so a subclass that inherits this method is named in the
        // message instead of this class.
        String cname = getClass().getName();
        Object[] args = { cname, methodName };
        GarrefenException ex = new GarrefenException(new Message("SES_CLASS_ERROR", args));
        TRACE.throwing1(METHOD, ex);
        throw ex;
    }
}
