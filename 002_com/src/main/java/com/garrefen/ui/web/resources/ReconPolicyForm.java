/*
 * Builds and processes the web form for editing a reconciliation policy view at the global
 * default, a resource type, or a single resource, chosen from the request's id parameter. generate
 * checks out the matching ReconcilePolicy view, applies posted values on a Regenerate, and renders
 * one widget per policy path, while process handles Edit, Regenerate, Cancel and Save. Each policy
 * path holds a value, a scope and an optional inheritance object with its own value and scope. The
 * create methods read that triple to offer an inherit choice, and the apply methods write back
 * through setPolicyValue, which copies the inherited pair or marks the value Local.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Resource;
import com.garrefen.object.Rule;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.FormUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Checkbox;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.MultiSelect;
import com.garrefen.ui.util.html.Panel;
import com.garrefen.ui.util.html.Radio;
import com.garrefen.ui.util.html.Row;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SimpleTable;
import com.garrefen.ui.util.html.Text;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The ReconPolicyForm class is used to contain, manage and generate HTML
 * for a ReconPolicyForm.  It will also contains different subfields like:
 * - Scheduling
 * - Workflow
 * - etc.
 *
 */
public class ReconPolicyForm extends PageProcessor {

    /**
     * Version control ID.
     */
    public static final String code_id =
        "$Id: ReconPolicyForm.java,v 1.17 2008/11/05 21:57:43 builder Exp $";

    /** The class name **/
    private static final String CLASS =
        "com.garrefen.ui.web.resources.ReconPolicyForm";

    /** Used for trace, debugging and instrumentation */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** Keys for values found in request state, session, xml, etc. */
    private static final String FULL_MODE = "full";
    /**
     * Mode tags are appended to the schedule parameter names so the full and incremental panels
     * post separate fields. For example, SCHEDULE_HOUR plus this tag gives the parameter
     * scheduleHourincr, and the full panel posts scheduleHourfull.
     */
    private static final String INCREMENTAL_MODE = "incr";
    /**
     * Sentinel select value meaning that the inherited setting should be used. setPolicyValue
     * recognises it and copies the inherited value and scope instead of storing the sentinel
     * itself.
     */
    private static final String INHERIT_POLICY = "__inherit__";
    /**
     * Name of the reconciler radio group built by createReconcilerPanel and read by
     * applyReconcilerData. Its posted value is INHERIT_POLICY, SERVER_UNSPECIFIED or the literal
     * "specific".
     */
    private static final String HOST_OPTIONS = "hostOptions";
    /**
     * Checkbox name prefix; the mode tag is appended, giving inheritSchedulefull and
     * inheritScheduleincr. Only the presence of the parameter matters, because an unchecked
     * checkbox posts nothing.
     */
    private static final String INHERIT_SCHEDULE = "inheritSchedule";
    /**
     * Schedule date parts, each suffixed with the mode tag. applyScheduleData joins year, month
     * and day with dashes into the yyyy-MM-dd text that createSchedulePanel later splits at fixed
     * offsets.
     */
    private static final String SCHEDULE_YEAR = "scheduleYear";
    private static final String SCHEDULE_MONTH = "scheduleMonth";
    private static final String SCHEDULE_DAY = "scheduleDay";
    /**
     * Hour and minute fields are joined with a colon into HH:mm text, which createSchedulePanel
     * splits back by position; 06 and 30 become 06:30.
     */
    private static final String SCHEDULE_HOUR = "scheduleHour";
    private static final String SCHEDULE_MINUTES = "scheduleMinutes";
    
    /**
     * Checkbox names for the reconciled attributes and the two thresholds. The apply methods treat
     * any non-null parameter with these names as a request to inherit, whatever text it carries.
     */
    private static final String INHERIT_RECON_ATTRS = "inheritAttrs";
    private static final String INHERIT_ERROR_THRESHOLD = "inheritErrorThreshold";
    private static final String INHERIT_NATIVE_DELETE_THRESHOLD = "inheritNativeDeleteThreshold";

    /** Keys for fields in the policy extended attributes. */
    private static final String POLICY_VALUE = "value";
    /**
     * Sub-keys under each policy path. attr.value holds the effective value, attr.scope says where
     * it comes from, and attr.inheritance is an object with its own value and scope that describes
     * what would be inherited if the local override were dropped.
     */
    private static final String POLICY_SCOPE = "scope";
    private static final String POLICY_INHERITANCE = "inheritance";

    /** Keys used for defining policy scopes. */
    private static final String SCOPE_LOCAL = "Local";
    /**
     * Scope names are stored in attr.scope and are also used to build view names such as
     * Resource:<id> and ResType:<type>. isLocalScope compares case-insensitively against Local,
     * and localizeScopedValue only produces labels for ResType and Default.
     */
    private static final String SCOPE_RESOURCE = "Resource";
    private static final String SCOPE_RESTYPE = "ResType";
    private static final String SCOPE_GLOBAL = "Default";

    /** Keys into policy extended attribute map. */
    private static final String RECONCILE_SERVER = "scheduling.reconcileServer";
    /**
     * Reconciler value meaning that any server may run reconciliation. The readers of stored host
     * lists check element 0 of the list for this marker rather than searching the whole list.
     */
    private static final String SERVER_UNSPECIFIED = "AnyServer";
    /**
     * The three stored reconcile modes offered by createEnableSelect. The inherited label treats
     * any value other than both or full as none.
     */
    private static final String RECONCILE_MODES = "scheduling.reconcileMode";
    private static final String MODE_NONE = "none";
    private static final String MODE_FULL = "full";
    private static final String MODE_BOTH = "both";
    /**
     * Paths of the two schedule objects. Each value is a nested object with count, units, time,
     * date and repetitionRule keys, built by applyScheduleData.
     */
    private static final String FULL_SCHEDULE = "scheduling.fullSchedule";
    private static final String INCREMENTAL_SCHEDULE =
        "scheduling.incrementalSchedule";
    /**
     * Keys inside a schedule value object. time is HH:mm text and date is yyyy-MM-dd text, as
     * assembled in applyScheduleData and split in createSchedulePanel.
     */
    private static final String SCHEDULE_COUNT = "count";
    private static final String SCHEDULE_UNITS = "units";
    private static final String SCHEDULE_TIME = "time";
    private static final String SCHEDULE_DATE = "date";
    private static final String SCHEDULE_REP_RULE = "repetitionRule";
    private static final String CORRELATION_RULE = "correlation.correlationRule";
    private static final String CONFIRMATION_RULE = "correlation.confirmationRule";
    private static final String PROXY_ADMINISTRATOR = "workflow.proxyAdmin";
    private static final String PRERECONCILE_WORKFLOW =
        "workflow.preReconWorkflow";
    private static final String PERACCOUNT_WORKFLOW =
        "workflow.perAccountWorkflow";
    private static final String POSTRECONCILE_WORKFLOW =
        "workflow.postReconWorkflow";
    /**
     * Situation responses are addressed with index syntax, response.situation[<situation id>],
     * both when reading in createSituationRow and when writing in applySituationData.
     */
    private static final String SITUATION_RESPONSES =
        "response.situation";
    private static final String EXPLAIN_RECONCILE =
        "response.explainActions";
    private static final String RECONCILE_NATIVE_CHANGES =
        "resource.reconcileNativeChanges";
    private static final String RECONCILED_ATTRIBUTES =
        "resource.reconciledAttributes";
    /**
     * Integer thresholds. The panels read them with getInt; an inherited value of zero or less is
     * shown with the no-threshold message.
     */
    private static final String ERROR_THRESHOLD =
        "resource.errorThreshold";
    private static final String NATIVE_DELETE_THRESHOLD =
        "resource.nativeDeleteThreshold";

    /**
     * Cache keys for session varibale names that are used by this page.
     */
    private static final String CORRELATION_RULE_CHOICES =
        "correlationRuleChoices";
    /**
     * HttpSession attribute names under which getCachableObjectChoices stores each choice list as
     * XML, together with the cache consistency number that was current when the list was built.
     */
    private static final String CONFIRMATION_RULE_CHOICES =
        "confirmationRuleChoices";
    private static final String SCHEDULING_RULE_CHOICES =
        "schedulingRuleChoices";

    /**
     * Generate a page full of every policy for a resource.
     */
    public HtmlPage generate() throws GarrefenException {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);
       
        HtmlPage page = new HtmlPage();

        transferPageState(page);

        RequestState req = getRequestState();
        Session s = req.getGarrefenSession();

        EditForm form = new EditForm();
        page.add(form);

        // resId comes from getResource, so it is null whenever that lookup finds no resource, and
        // the page then falls back to the resource-type view.
        String resType = getResourceType(req);
        String resId = getResourceId(req);

        String viewName = "Default";
        if (resId != null) {
            viewName = SCOPE_RESOURCE + ":" + resId;
        } else if (resType != null) {
            viewName = SCOPE_RESTYPE + ":" + resType;
        }

        // The checked-out view carries the stored policy with its inheritance objects. On a
        // Regenerate the posted fields are applied to this copy only and nothing is checked in, so
        // the page redisplays pending edits without saving them.
        GenericObject policy = s.checkoutView("ReconcilePolicy:" + viewName, null);
        if (TRACE.level3(METHOD)) TRACE.info3(METHOD, "checked out policy view=" + policy);

        if (isCommand("Regenerate")) {
            applyFormData(req, policy);
        }

        // The reconciler radio and the schedule and threshold checkboxes post a Regenerate command
        // when changed, which brings the request back through this method with the user's choices
        // applied above.
        Panel p = createReconcilerPanel(req, policy);
        form.add(p);

        Select s2 = createEnableSelect(req, policy);
        form.add(s2);

        p = createSchedulePanel(req, FULL_MODE, policy);
        form.add(p);

        p = createSchedulePanel(req, INCREMENTAL_MODE, policy);
        form.add(p);

        s2 = createAttributeReconcileSelect(req, policy);
        form.add(s2);

        // The reconciled-attribute panel needs a resource or a resource type to list attribute
        // names, so it is left off the global Default page.
        if ((resType != null) || (resId != null)) {
            p = createReconciledAttributePanel(req, policy, resType, resId);
            form.add(p);
        }

        s2 = createCorrelationRuleSelect(req, policy);
        form.add(s2);

        s2 = createConfirmationRuleSelect(req, policy);
        form.add(s2);

        s2 = createProxyAdminSelect(req, policy);
        form.add(s2);

        // The situation table has one row per situation holding its label and, when responses
        // remain after filtering, a response select, so some rows contain only the label.
        SimpleTable st = new SimpleTable();

        st.setTitle("UI_RECONPOLICYFORM_JAVA_SITUATION_OPTIONS");
        st.addColumn(new Label("UI_RECONPOLICYFORM_JAVA_SITUATION"));
        Label l = new Label("UI_RECONPOLICYFORM_JAVA_RESPONSE");
        l.setHelp("AR_RESPONSE_HELP");
        st.addColumn(l);

        List situationRow = createSituationRow(req, Account.Situation.CONFIRMED, policy);
        st.addRow(situationRow);

        situationRow = createSituationRow(req, Account.Situation.DELETED, policy);
        st.addRow(situationRow);

        situationRow = createSituationRow(req, Account.Situation.FOUND, policy);
        st.addRow(situationRow);

        situationRow = createSituationRow(req, Account.Situation.MISSING, policy);
        st.addRow(situationRow);
        
        situationRow = createSituationRow(req, Account.Situation.COLLISION, policy);
        st.addRow(situationRow);
        
        situationRow = createSituationRow(req, Account.Situation.UNASSIGNED, policy);
        st.addRow(situationRow);
        
        situationRow = createSituationRow(req, Account.Situation.UNMATCHED, policy);
        st.addRow(situationRow);

        situationRow = createSituationRow(req, Account.Situation.DISPUTED, policy);
        st.addRow(situationRow);

        form.add(st);
        

        // The three workflow selects share createWorkflowSelect and differ only in the policy
        // path, which is also the posted parameter name, and in their message keys.
        s2 = createWorkflowSelect(req, policy, PRERECONCILE_WORKFLOW,
        	"UI_RECONPOLICYFORM_JAVA_PRERECON_WORKFLOW", 
        	"UI_RECONPOLICYFORM_JAVA_PRERECON_WORKFLOW_HELP");

        form.add(s2);
                
        s2 = createWorkflowSelect(req, policy, PERACCOUNT_WORKFLOW,
        	"UI_RECONPOLICYFORM_JAVA_PERACCOUNT_WORKFLOW", 
        	"UI_RECONPOLICYFORM_JAVA_PERACCOUNT_WORKFLOW_HELP");
        form.add(s2);
        
        s2 = createWorkflowSelect(req, policy, POSTRECONCILE_WORKFLOW,
        	"UI_RECONPOLICYFORM_JAVA_POSTRECON_WORKFLOW", 
        	"UI_RECONPOLICYFORM_JAVA_POSTRECON_WORKFLOW_HELP");
        form.add(s2);

        s2 = createExplainActionsSelect(req, policy);
        form.add(s2);

        p = createErrorThresholdPanel(req, policy);
        form.add(p);
        
        p = createUnlinkThresholdPanel(req, policy);
        form.add(p);

        // The button names become the Save and Cancel commands handled in process.
        Button b = new Button("Save", "UI_SAVE_LABEL");
        form.addButton(b);

        b = new Button("Cancel", "UI_CANCEL_LABEL");
        form.addButton(b);

        if (TRACE.level4(METHOD)) TRACE.info4(METHOD, "page=" + page);

        TRACE.exit1(METHOD);
        return page;
    }

    /**
     * Process events
     */
    @Override
    public String process(RequestState req)
        throws GarrefenException
    {
        // Dispatches on the command. A null command, Edit and Regenerate only set the title and
        // subtitle. Cancel releases the view lock, and Save delegates to processSave. Any other
        // command is reported as an error, and nextUrl stays null.
        final String METHOD = "process";
        TRACE.entry1(METHOD, req);

        String nextUrl = null;
        super.process(req);

        Session s = req.getGarrefenSession();
        
        if (isCommand(null) || isCommand("Edit") || isCommand("Regenerate")) {
            // Display the policy form.
            String resType = getResourceType(req);
            String resName = getResourceName(req);
            String title = "UI_RECONPOLICYFORM_JAVA_TITLE_EDIT_GLOBAL";

            // The title is chosen as follows: a non-empty resource name gives the resource title,
            // otherwise a non-empty type gives the type title built from the type's display
            // string, otherwise the global title. The name after the colon is used even if no
            // resource with that name exists.
            if ((resName != null) && (resName.length() > 0)) {
                title = Catalog.format(req.getLocale(),
                                       "UI_RECONPOLICYFORM_JAVA_TITLE_EDIT_RESOURCE",
                                       new Object[] { resName });
            }
            else if ((resType != null) && (resType.length() > 0)) {
                Message resTypeMsg =
                    new Message(ResourceManager.getTypeDisplayString(s.getCache(),
                                                                     resType));
                title = Catalog.format(req.getLocale(),
                                       "UI_RECONPOLICYFORM_JAVA_TITLE_EDIT_RESOURCE_TYPE",
                                       new Object[] { resTypeMsg });
            }

            setTitle(title);
            setSubTitle("UI_RECONPOLICYFORM_JAVA_SUBTITLE");
        } else if (isCommand("Cancel")) {
            // Unlock the policy view.
            String resType = getResourceType(req);
            String resName = getResourceName(req);
            String viewName = "Default";

            if (resName != null) {
                viewName = SCOPE_RESOURCE + ":" + resName;
            } else if (resType != null) {
                viewName = SCOPE_RESTYPE + ":" + resType;
            }

            GenericObject view = new GenericObject();
            view.setId("ReconcilePolicy:" + viewName);
            view.setName(viewName);
            s.unlockView(view, null);

            nextUrl = getCancelURL();
        } else if (isCommand("Save")) {
            // Save the policy.
            nextUrl = processSave(req);
        }
        else {
            // The unknown command text is added to the page as an error message, and no next URL
            // is produced.
            StringBuffer sb = new StringBuffer();

            sb.append("Unknown command (");
            sb.append(getCommand());
            sb.append(") received in ReconForm.process()");

            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextUrl);
        return nextUrl;
    }

    /**
     * Process the save event.
     */
    private String processSave(RequestState req) {
        // Checks out a fresh copy of the view, applies the posted form and checks it back in. Any
        // failure, including one from checkout or checkin, is caught and reported as a page error,
        // with a stack trace added when _trace is set, and the returned URL stays null.
        final String METHOD = "processSave";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, req);
        }

        String nextURL = null;

        try {
            Session s = req.getGarrefenSession();
            String resId = getResourceId(req);
            String resType = getResourceType(req);
            // The view name is derived exactly as in generate, so the save targets the same view
            // that was rendered.
            String viewName = "Default";

            if (resId != null) {
                viewName = SCOPE_RESOURCE + ":" + resId;
            } else if (resType != null) {
                viewName = SCOPE_RESTYPE + ":" + resType;
            }

            GenericObject policyView = s.checkoutView("ReconcilePolicy:" + viewName,
                                                     null);
            applyFormData(req, policyView);
            s.checkinView(policyView, null);
            
            nextURL = getNextURL();
        } catch (Throwable th) {
            StringBuffer sb = new StringBuffer();

            sb.append("Unable to save changes for recon policy.<br>\n");
            sb.append(th.toString());

            addError(sb.toString());
            if (_trace) {
                addError(Util.stackToHtml(th));
            }
        }

        TRACE.exit2(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Take in a value, create the appropriate policy extended attribute, and
     * put into the policy view.
     */
    private void setPolicyValue(GenericObject policyView,
                                String attr,
                                Object value) {

        // Inheriting copies inheritance.value and inheritance.scope into attr.value and
        // attr.scope; if there is no inheritance object, both become null. Any other value,
        // including null from a missing parameter, is stored with scope Local. For example,
        // scheduling.reconcileMode with full writes scheduling.reconcileMode.value=full and
        // scheduling.reconcileMode.scope=Local.
        if (INHERIT_POLICY.equals(value)) {
            // The policy wants use of inherited value.
            GenericObject inheritance =
                policyView.getObject(attr + "." + POLICY_INHERITANCE);

            policyView.put(attr + "." + POLICY_VALUE,
                           (inheritance != null) ? inheritance.get(POLICY_VALUE) : null);
            policyView.put(attr + "." + POLICY_SCOPE,
                           (inheritance != null) ? inheritance.getString(POLICY_SCOPE) : null);
        } else {
            // The policy has been overridden.
            policyView.put(attr + "." + POLICY_VALUE, value);
            policyView.put(attr + "." + POLICY_SCOPE, SCOPE_LOCAL);
        }
    }

    /**
     * Process the input from the form for the reconcile schedule.
     */
    private void applyScheduleData(RequestState req, GenericObject policyView,
                                  String mode)
        throws GarrefenException
    {
        // Chooses which schedule object this call edits; any mode other than the incremental tag
        // edits the full schedule.
        String scheduleAttr = FULL_SCHEDULE;

        if (INCREMENTAL_MODE.equals(mode)) {
            scheduleAttr = INCREMENTAL_SCHEDULE;
        }

        // The inherit checkbox only posts when it is checked, so a non-null parameter means
        // inherit and the typed fields are ignored.
        String value = req.getParameter(INHERIT_SCHEDULE + mode);

        if (value != null) {
            // Looks like the checkbox was checked, mark policy to inherit.
            setPolicyValue(policyView, scheduleAttr, INHERIT_POLICY);
        } else {
            // Looks like we overrode the inherited policy, set our own value.
            GenericObject schedule = new GenericObject();
            // The current effective schedule supplies every field that was not posted. This
            // happens when the checkbox was just unchecked, because the fields were not rendered
            // on the page that was submitted.
            GenericObject effectiveSchedule =
                policyView.getObject(scheduleAttr).getObject(POLICY_VALUE);

            value = req.getParameter(SCHEDULE_COUNT + mode);

            if (value == null) {
                value = effectiveSchedule.getString(SCHEDULE_COUNT);
            }

            schedule.put(SCHEDULE_COUNT, value);

            value = req.getParameter(SCHEDULE_UNITS + mode);

            if (value == null) {
                value = effectiveSchedule.getString(SCHEDULE_UNITS);
            }

            schedule.put(SCHEDULE_UNITS, value);

            // Time is posted as two fields and recombined: hour 06 and minutes 30 become 06:30. If
            // either part is missing, the whole stored time is kept.
            String hValue = req.getParameter(SCHEDULE_HOUR + mode);
            String mValue = req.getParameter(SCHEDULE_MINUTES + mode);

            if ((hValue != null) && (mValue != null)) {
                value = hValue + ":" + mValue;
            } else {
                value = effectiveSchedule.getString(SCHEDULE_TIME);
            }

            schedule.put(SCHEDULE_TIME, value);

            // All three date parts must be posted, in which case they are joined with dashes into
            // year-month-day text. Otherwise the stored date is kept unchanged.
            String yValue = req.getParameter(SCHEDULE_YEAR + mode);
            String monValue = req.getParameter(SCHEDULE_MONTH + mode);
            String dValue = req.getParameter(SCHEDULE_DAY + mode);

            if ((yValue != null) && (monValue != null) && (dValue != null)) {
                value = yValue + "-" + monValue + "-" + dValue;
            } else {
                value = effectiveSchedule.getString(SCHEDULE_DATE);
            }

            schedule.put(SCHEDULE_DATE, value);

            value = req.getParameter(SCHEDULE_REP_RULE + mode);

            if (value == null) {
                value = effectiveSchedule.getString(SCHEDULE_REP_RULE);
            }

            schedule.put(SCHEDULE_REP_RULE, value);

            // The new schedule object replaces the whole value and is marked Local.
            setPolicyValue(policyView, scheduleAttr, schedule);
        }
    }
    
    
    /**
     * Process the input from the form for the reconcilers.
     */
    private void applyReconcilerData(RequestState req,
                                     GenericObject policyView)
    {
        // The radio value chooses between inherit, any server, and the specific host list posted
        // by the MultiSelect named after the policy path.
        String value = req.getParameter(HOST_OPTIONS);

        if (INHERIT_POLICY.equals(value)) {
            // Looks like the reconcile duration is not in local scope, mark 
            // the policy to inherit.
        	setPolicyValue(policyView, RECONCILE_SERVER, INHERIT_POLICY);
        }
        else {
            if (SERVER_UNSPECIFIED.equals(value)) {
                setPolicyValue(policyView,
                               RECONCILE_SERVER,
                               SERVER_UNSPECIFIED);
            }
            else {
                // When "specific" has just been chosen, the multiselect was not on the submitted
                // page, so no list is posted. The current effective list is then reused, and a
                // stored any-server list becomes an empty list, which makes createReconcilerPanel
                // start with every valid server selected.
                List values = (List) MultiSelect.getPostValue(req, RECONCILE_SERVER);

                if (values == null) {
                    GenericObject effectivePolicy =
                        policyView.getObject(RECONCILE_SERVER);
                    
                    if (effectivePolicy != null) {
                        values = effectivePolicy.getList(POLICY_VALUE);
                    }
                    
                    if ((values == null) ||
                        (SERVER_UNSPECIFIED.equals(values.get(0)))) {
                        values = new ArrayList(0);
                    }
                }

                setPolicyValue(policyView, RECONCILE_SERVER, values);
            }
        }
    }
    

    /**
     * Process the input from the form for the reconciled attributes.
     */
    private void applyAttributeReconcileData(RequestState req,
                                             GenericObject policyView)
    {
        // Native-change detection comes from a select that posts true, false or the inherit
        // sentinel, and the value is passed straight to setPolicyValue.
        String value = req.getParameter(RECONCILE_NATIVE_CHANGES);
        setPolicyValue(policyView, RECONCILE_NATIVE_CHANGES, value);

        // Without the inherit checkbox, the posted attribute list is stored as local. If none was
        // posted, the current effective list is used, or an empty list when there is none.
        value = req.getParameter(INHERIT_RECON_ATTRS);
        
        if (value != null) {
            setPolicyValue(policyView, RECONCILED_ATTRIBUTES, INHERIT_POLICY);
        }
        else {
            List values = (List) MultiSelect.getPostValue(req, RECONCILED_ATTRIBUTES);

            if (values == null) {
                GenericObject effectivePolicy =
                    policyView.getObject(RECONCILED_ATTRIBUTES);
                    
                if (effectivePolicy != null) {
                    values = effectivePolicy.getList(POLICY_VALUE);
                }
                
                if (values == null) {
                    values = new ArrayList(0);
                }
            }

            setPolicyValue(policyView, RECONCILED_ATTRIBUTES, values);
        }
    }
     

    /**
     * Process the input for a single situation.
     */
    private void applySituationData(RequestState req,
                                    GenericObject policyView,
                                    Account.Situation situation)
    {
        // Situations without possible responses are skipped. The parameter name comes from the
        // situation's own qualifyParameter, the same call createSituationRow uses to name its
        // select.
        if (situation.getPossibleResponses() != null) {
            String parameter = situation.qualifyParameter("response");
            String value = req.getParameter(parameter);
            setPolicyValue(policyView,
                           SITUATION_RESPONSES + "[" +
                           situation.getId() + "]",
                           value);
        }
    }

    /**
     * Process the data for a single workflow attribute.
     */
    private void applyWorkflowData(RequestState req,
                                   GenericObject policyView,
                                   String workflowParam )
    {
        // The workflow policy path doubles as the request parameter name, matching the name
        // createWorkflowSelect gives its select.
        String value = req.getParameter(workflowParam);
        setPolicyValue(policyView, workflowParam, value);
    }

    
    /**
     *  Process the input for the error threshold.
     */
    private void
    applyErrorThresholdData(RequestState req, GenericObject policyView )
    {
        // A checked inherit checkbox overrides any typed number. Otherwise the raw posted string
        // is stored, and null is stored when the field was not on the page.
        String value = req.getParameter(ERROR_THRESHOLD);
        if (req.getParameter(INHERIT_ERROR_THRESHOLD) != null)  {
            value = INHERIT_POLICY;
        } 
        setPolicyValue(policyView, ERROR_THRESHOLD, value);
    }
    
    
    /**
     *  Process the input for the native delete threshold.
     */
    private void
    applyNativeDeleteThresholdData(RequestState req, GenericObject policyView )
    {
        // Follows the same rule as applyErrorThresholdData, applied to the native delete
        // threshold.
        String value = req.getParameter(NATIVE_DELETE_THRESHOLD);
        if (req.getParameter(INHERIT_NATIVE_DELETE_THRESHOLD) != null)  {
            value = INHERIT_POLICY;
        } 
        setPolicyValue(policyView, NATIVE_DELETE_THRESHOLD, value);
    }
    


    /**
     * Take in data from the page and insert the corresponding policy
     * extended attributes into the policy view.
     */
    private void applyFormData(RequestState req, GenericObject policyView)
        throws GarrefenException
    {
        // Applies each section of the form in turn. Each section reads and writes only its own
        // policy paths, so the order of the calls does not change the resulting view. The
        // reconcile mode is written here directly, while the other paths go through the helper
        // methods.
        final String METHOD = "applyFormData";

        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, req, policyView);
        }

        String parameter = null;
        String value = null;

        // See applyReconcilerData() for handling of RECONCILE_SERVER
        
        value = req.getParameter(RECONCILE_MODES);
        setPolicyValue(policyView, RECONCILE_MODES, value);
        
        applyReconcilerData(req,policyView);
        
        applyScheduleData(req, policyView, FULL_MODE);

        applyScheduleData(req, policyView, INCREMENTAL_MODE);

        applyAttributeReconcileData(req, policyView);

        value = req.getParameter(CORRELATION_RULE);
        setPolicyValue(policyView, CORRELATION_RULE, value);

        value = req.getParameter(CONFIRMATION_RULE);
        setPolicyValue(policyView, CONFIRMATION_RULE, value);

        applySituationData(req, policyView, Account.Situation.FOUND);
        applySituationData(req, policyView, Account.Situation.MISSING);
        applySituationData(req, policyView, Account.Situation.DELETED);
        applySituationData(req, policyView, Account.Situation.UNMATCHED);
        applySituationData(req, policyView, Account.Situation.UNASSIGNED);
        applySituationData(req, policyView, Account.Situation.DISPUTED);

        value = req.getParameter(PROXY_ADMINISTRATOR);
        setPolicyValue(policyView, PROXY_ADMINISTRATOR, value);

        applyWorkflowData(req, policyView, PRERECONCILE_WORKFLOW);
        applyWorkflowData(req, policyView, PERACCOUNT_WORKFLOW);
        applyWorkflowData(req, policyView, POSTRECONCILE_WORKFLOW);
        
        value = req.getParameter(EXPLAIN_RECONCILE);
        setPolicyValue(policyView, EXPLAIN_RECONCILE, value);

        applyErrorThresholdData(req, policyView);
        
        applyNativeDeleteThresholdData(req, policyView);
        
        TRACE.exit2(METHOD);
    }

    /**
     * Create the select that specifies the automated reconciliation mode.
     */
    private Select createEnableSelect(RequestState req, GenericObject policyView)
        throws GarrefenException {

        // Offers an inherit entry only when the view carries inheritance, labelled with the
        // inherited mode wrapped in its scope message. For example, an inherited value of both
        // from Default shows the global-scope message around the both-modes label. Entries are
        // built as pairs of a submitted value followed by its label.
        GenericObject policy = policyView.getObject(RECONCILE_MODES);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);
        ArrayList enableChoices = new ArrayList();

        if (inheritedPolicy != null) {
            enableChoices.add(INHERIT_POLICY);

            String inheritedMode = inheritedPolicy.getString(POLICY_VALUE);
            String inheritance = "UI_RECONPOLICYFORM_JAVA_RECON_NONE";

            // depending on the mode's value, set the inheritance of the choice to be displayed
            // to the user
            if(MODE_BOTH.equalsIgnoreCase(inheritedMode)) {
            	inheritance = "UI_RECONPOLICYFORM_JAVA_RECON_BOTH_MODES";
            } else if(MODE_FULL.equalsIgnoreCase(inheritedMode)) {
            	inheritance = "UI_RECONPOLICYFORM_JAVA_RECON_FULL_ONLY";
            }
            // otherwise the mode is MODE_NONE ... the default case

            enableChoices.add(localizeScopedValue(req.getLocale(),
                                                  inheritedPolicy.getString(POLICY_SCOPE),
                                                  inheritance));
        }

        enableChoices.add(MODE_NONE);
        enableChoices.add("UI_RECONPOLICYFORM_JAVA_RECON_NONE");
        enableChoices.add(MODE_FULL);
        enableChoices.add("UI_RECONPOLICYFORM_JAVA_RECON_FULL_ONLY");
        enableChoices.add(MODE_BOTH);
        enableChoices.add("UI_RECONPOLICYFORM_JAVA_RECON_BOTH_MODES");

        // The stored mode is preselected only when its scope is local; in every other case the
        // inherit sentinel is preselected.
        String modesSelected = policy.getString(POLICY_VALUE);

        if (!isLocalScope(policy)) {
            modesSelected = INHERIT_POLICY;
        }

        Select enableChoice = new Select("UI_RECONPOLICYFORM_JAVA_RECON_MODES",
                                         RECONCILE_MODES,
                                         modesSelected,
                                         null);

        enableChoice.setHelp("UI_RECONPOLICYFORM_JAVA_RECON_MODES_HELP");
        enableChoice.setValueMap(enableChoices);

        return enableChoice;
    }


    
    /**
     * Create the panel that specifies the reconcilers for this policy/resource.
     */
    private Panel createReconcilerPanel(RequestState req,
                                        GenericObject policyView)
        throws GarrefenException
    {
        // Builds the reconciler section: a vertical radio group for inherit, any host and specific
        // hosts, plus a host multiselect that is added only in the specific case.
        Panel panel = new Panel();

        panel.setTitle("UI_RECONPOLICYFORM_JAVA_RECON_HOST");
        panel.setHelp("UI_RECONPOLICYFORM_JAVA_RECON_HOST_HELP");

        GenericObject policy = policyView.getObject(RECONCILE_SERVER);
        List valueMap = new ArrayList();
        
        Radio options = new Radio();
        
        options.setName(HOST_OPTIONS);
        options.setVertical(true);

        //
        // Figure out if there is an inherited policy.
        //

        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);

        if (inheritedPolicy != null) {
            List inheritedHosts = inheritedPolicy.getList(POLICY_VALUE);
            String inheritance = "UI_RECONPOLICYFORM_JAVA_ANY_HOST";
            String label;
            
            // Inherited hosts are shown as a comma-joined list unless the list is absent or starts
            // with the any-server marker. For example, [hostA, hostB] is labelled hostA,hostB.
            if ((inheritedHosts != null) &&
                (! SERVER_UNSPECIFIED.equals(inheritedHosts.get(0)))) {
                inheritance = Util.listToString(inheritedHosts, ",");
            }
            
            label = localizeScopedValue(req.getLocale(),
                                        inheritedPolicy.getString(POLICY_SCOPE),
                                        inheritance);
            valueMap.add(INHERIT_POLICY);
            valueMap.add(label);
        }

        valueMap.add(SERVER_UNSPECIFIED);
        valueMap.add("UI_RECONPOLICYFORM_JAVA_USE_ANY_HOST");
        valueMap.add("specific");
        valueMap.add("UI_RECONPOLICYFORM_JAVA_USE_SPECIFIC_HOSTS");

        options.setValueMap(valueMap);

        List hosts = policy.getList(POLICY_VALUE);
        String value = INHERIT_POLICY;

        // A local value selects "any host" only when the first stored entry is the marker; a local
        // null or empty list selects "specific". A non-local value selects inherit.
        if (isLocalScope(policy)) {
            // Now figure out if we are going with any reconciler or a 
            // specific set of reconcilers.
            if ( (hosts != null) && 
                 (hosts.size() > 0) && 
                 (SERVER_UNSPECIFIED.equals(hosts.get(0))) ) {
                value = SERVER_UNSPECIFIED;
            } else {
                value = "specific";
            }
        }
        
        options.setValue(value);

        // Changing the radio resubmits the page with Regenerate, so the multiselect appears or
        // disappears straight away.
        options.setCommand("Regenerate");
        panel.add(options);

        //
        // Add the multiselect only if we are using specific set of servers (hosts).
        // 
        if ( value.equals("specific") ) {
            MultiSelect hostSelect = new MultiSelect();

            hostSelect.setName(RECONCILE_SERVER);
            hostSelect.setAvailableTitle("UI_RECONPOLICYFORM_JAVA_AVAILABLE_SERVERS");
            hostSelect.setSelectedTitle("UI_RECONPOLICYFORM_JAVA_PREFERRED_SERVERS");
            hostSelect.setAllowOthers(true);

            // Get available list of servers in a cluster 
            List validHosts = null;
            // A failure to list the cluster servers is swallowed. When no servers are found, the
            // local server id alone is offered.
            try {
                validHosts = FormUtil.listServers(req.getGarrefenSession());
            } catch (GarrefenException we) {
                // Ignore that the server list may not be obtainable
            }
            
            // If no server list is available, add the current/local server
            // to the list
            if ( (validHosts == null) || (validHosts.size() == 0 )) {   
                validHosts = new ArrayList(1);
                validHosts.add(Util.getServerId());
            }
            
            hostSelect.setAllowedValues(validHosts);

            // With nothing stored, all valid hosts start selected; otherwise the stored hosts are
            // preselected.
            if ((hosts == null) || (hosts.size() == 0)) {
                hostSelect.addSelectedValues(validHosts);
            } else {
                hostSelect.addSelectedValues(hosts);
            }

            panel.add(hostSelect);
        }

        return panel;
    }

    
    /**
     * Public entry points for callers outside this page. The view is fetched with getView rather
     * than checked out, for the given resource or for Default when there is none, and no inherit
     * entry is offered.
     */
    public static Select createConfirmationRuleSelect(RequestState req)
        throws GarrefenException
    {
        return createConfirmationRuleSelect(req, (Resource) null);
    }

    public static Select createConfirmationRuleSelect(RequestState req,
                                                      Resource r) 
        throws GarrefenException
    {
        String viewName;

        if (r != null) {
            viewName = SCOPE_RESOURCE + ":" + r.getId();
        }
        else {
            viewName = SCOPE_GLOBAL;
        }

        Session s = req.getGarrefenSession();
        GenericObject policyView =
            s.getView("ReconcilePolicy:" + viewName, null);

        return createConfirmationRuleSelect(req, policyView, false);
    }

    /**
     * Form used by this page's own rendering, which always offers the inherited choice.
     */
    static Select createConfirmationRuleSelect(RequestState req,
                                               GenericObject policyView)
        throws GarrefenException
    {
        return createConfirmationRuleSelect(req, policyView, true);
    }


    /**
     * Create the select that specifies the confirmation rule.
     */
    static Select createConfirmationRuleSelect(RequestState req,
                                               GenericObject policyView,
                                               boolean displayInheritedValue)
        throws GarrefenException

    {
        // Builds the select from an optional inherit entry followed by the cached confirmation
        // rules, whose list begins with a none pair. An inherited rule id is resolved to a name
        // when possible; if resolution fails, the raw id is shown. With displayInheritedValue
        // false, the stored value is preselected whatever its scope, and a null value selects the
        // none marker.
        final String METHOD = "createConfirmationRuleSelect";
        if (TRACE.level3(METHOD)) {
            TRACE.entry3(METHOD, req, policyView, (displayInheritedValue)?Boolean.TRUE:Boolean.FALSE);
        }

        Session s = req.getGarrefenSession();
        Locale locale = req.getLocale();
        List ruleChoices = new ArrayList();
        GenericObject policy =
            policyView.getObject(CONFIRMATION_RULE);
        

        if (displayInheritedValue) {
            GenericObject inheritedPolicy =
                policy.getObject(POLICY_INHERITANCE);
            
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "inheritValue=" + inheritedPolicy);
            }

            if (inheritedPolicy != null) {
                ruleChoices.add(INHERIT_POLICY);

                String inheritance = null;
                String inheritedRule =
                    inheritedPolicy.getString(POLICY_VALUE);
                String inheritedFromScope =
                    inheritedPolicy.getString(POLICY_SCOPE);

                if (!"CONFIRMATION_RULE_NONE".equals(inheritedRule)) {
                    try {
                        inheritance =
                            s.resolveName(Type.RULE, inheritedRule);
                    } catch (GarrefenException ex) {
                        inheritance = inheritedRule;
                    }
                } else {
                    inheritance = inheritedRule;
                }

                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, "inheritance=" + inheritance);
                    TRACE.info3(METHOD,
                                "inheritedFromScope=" + inheritedFromScope);
                }

                ruleChoices.add(localizeScopedValue(locale,
                                                    inheritedFromScope, 
                                                    inheritance));
            }
        }

        // The rule choices come from the session cache and are queried again once the cache
        // consistency number moves past the stored one.
        List availableRules = 
            getCachableObjectChoices(req, CONFIRMATION_RULE_CHOICES, Type.RULE, Rule.accountConfirmationRules());

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "availableRules=" + availableRules);
        }

        if (availableRules != null) {
            ruleChoices.addAll(availableRules);
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "currentValue=" + policy);
        }

        String ruleSelected = null;

        if (!displayInheritedValue || isLocalScope(policy)) {
            ruleSelected = policy.getString(POLICY_VALUE);
        } else {
            ruleSelected = INHERIT_POLICY;
        }
        
        if (ruleSelected == null) {
            ruleSelected = "CONFIRMATION_RULE_NONE";
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "ruleSelected=" + ruleSelected);
        }

        Select ruleChoice =
            new Select("SUBTYPE_ACCOUNT_CONFIRMATION_RULE",
                       CONFIRMATION_RULE,
                       ruleSelected,
                       null);

        ruleChoice.setHelp("SUBTYPE_ACCOUNT_CONFIRMATION_RULE_HELP");
        ruleChoice.setValueMap(ruleChoices);
        ruleChoice.setAllowOthers(true);

        TRACE.exit3(METHOD, ruleChoice);
        return ruleChoice;
    }  

    public static Select createCorrelationRuleSelect(RequestState req)
        throws GarrefenException
    {
        return createCorrelationRuleSelect(req, (Resource) null);
    }

    public static Select createCorrelationRuleSelect(RequestState req,
                                                     Resource r)
        throws GarrefenException
    {
        String viewName;

        if (r != null) {
            viewName = SCOPE_RESOURCE + ":" + r.getId();
        }
        else {
            viewName = SCOPE_GLOBAL;
        }

        Session s = req.getGarrefenSession();
        GenericObject policyView =
            s.getView("ReconcilePolicy:" + viewName, null);

        return createCorrelationRuleSelect(req, policyView, false);
    }

    static Select createCorrelationRuleSelect(RequestState req,
                                              GenericObject policyView)
        throws GarrefenException
    {
        return createCorrelationRuleSelect(req, policyView, true);
    }
    
    /**
     * Create the select that specifies the correlation rule.
     */
    static Select createCorrelationRuleSelect(RequestState req,
                                              GenericObject policyView,
                                              boolean displayInheritedValue)
        throws GarrefenException
    {
        // Works like createConfirmationRuleSelect, but for the correlation rule path and with
        // CORRELATION_RULE_NONE as the fallback selection. Its cached list gets no seeded none
        // pair, because only the confirmation cache name receives one.
        final String METHOD = "createCorrelationRuleSelect";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, req, policyView, (displayInheritedValue)?Boolean.TRUE:Boolean.FALSE);
        }

        Session s = req.getGarrefenSession();
        Locale locale = req.getLocale();
        List ruleChoices = new ArrayList();
        GenericObject policy =
            policyView.getObject(CORRELATION_RULE);

        if (displayInheritedValue) {
            GenericObject inheritedPolicy =
                policy.getObject(POLICY_INHERITANCE);
            
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "inheritValue=" + inheritedPolicy);
            }

            if (inheritedPolicy != null) {
                ruleChoices.add(INHERIT_POLICY);

                String inheritance;
                String inheritedRule =
                    inheritedPolicy.getString(POLICY_VALUE);
                String inheritedFromScope =
                    inheritedPolicy.getString(POLICY_SCOPE);

                if (!"CORRELATION_RULE_NONE".equals(inheritedRule)) {
                    try {
                        inheritance =
                            s.resolveName(Type.RULE, inheritedRule);
                    } catch (GarrefenException ex) {
                        inheritance = inheritedRule;
                    }
                } else {
                    inheritance = inheritedRule;
                }

                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, "inheritance=" + inheritance);
                    TRACE.info3(METHOD,
                                "inheritedFromScope=" + inheritedFromScope);
                }

                ruleChoices.add(localizeScopedValue(locale,
                                                    inheritedFromScope, 
                                                    inheritance));
            }
        }

        List availableRules = getCachableObjectChoices(req, CORRELATION_RULE_CHOICES, Type.RULE, Rule.accountCorrelationRules());
            

        if (availableRules != null) {
            ruleChoices.addAll(availableRules);
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "currentValue=" + policy);
        }

        String ruleSelected = null;

        if (!displayInheritedValue || isLocalScope(policy)) {
            ruleSelected = policy.getString(POLICY_VALUE);
        } else {
            ruleSelected = INHERIT_POLICY;
        }
        
        if (ruleSelected == null) {
            ruleSelected = "CORRELATION_RULE_NONE";
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "ruleSelected=" + ruleSelected);
        }

        Select ruleChoice =
            new Select("SUBTYPE_ACCOUNT_CORRELATION_RULE",
                       CORRELATION_RULE,
                       ruleSelected,
                       null);

        ruleChoice.setHelp("SUBTYPE_ACCOUNT_CORRELATION_RULE_HELP");
        ruleChoice.setValueMap(ruleChoices);
        ruleChoice.setAllowOthers(true);

        TRACE.exit2(METHOD, ruleChoice);
        return ruleChoice;
    } 
    
    /**
     * Overload that uses object names rather than ids as the submitted values.
     */
    public static List getCachableObjectChoices(RequestState req,
                                                String cachingAttr,
                                                Type objType,
                                                AttributeCondition[] attrConds) {
        return getCachableObjectChoices(req, cachingAttr, objType, attrConds, false);
    }

    public static List getCachableObjectChoices(RequestState req,
                                                String cachingAttr,
                                                Type objType,
                                                AttributeCondition[] attrConds,
                                                boolean useId) {
        // Returns a flat list of value and label pairs for the objects of objType that match
        // attrConds, ordered by name. The list is kept in the HttpSession as XML of a map holding
        // CCN and choices, and it is reused while the current consistency number is not greater
        // than CCN. Example: a stored CCN of 7 with a current 7 reuses the list, while a current 8
        // forces a new query.
        final String METHOD = "getCachableObjectChoices";
	    TRACE.entry2(METHOD);	    
	    List choiceList = null;
	    Map cachedChoices = null;
	    
        HttpSession hs = req.getHttpSession();
        Session s = req.getGarrefenSession();

        if (req != null) {
            String xml = Util.toString(hs.getAttribute(cachingAttr));

            TRACE.variable3(METHOD, "xml=", xml);

            if (xml != null) {
                // If there is a cache, check to see if it is still valid.
                try {
                    // Any parse or cast problem with the cached XML is traced and treated as if
                    // there were no cache.
                    cachedChoices = (Map) XmlObjectFactory.create(xml);

                    Long cachedCCN = (Long) cachedChoices.get("CCN");

                    if (cachedCCN != null) {
                        if (s.getCacheConsistencyNumber(objType) <= cachedCCN) {
                            choiceList = (List) cachedChoices.get("choices");
                        }
                    }
                } catch (Throwable th) {
                    TRACE.caught2(METHOD, th);
                }
            }

            if (choiceList == null) {
                // There wasn't a valid cache entry.
                if (CONFIRMATION_RULE_CHOICES.equals(cachingAttr)) {
                    choiceList = new ArrayList();
                    choiceList.add("CONFIRMATION_RULE_NONE");
                    choiceList.add("CONFIRMATION_RULE_NONE");
                }

                try {
                    QueryOptions options = new QueryOptions();
                    
                    options.addConditions(attrConds);
                    options.addOrderBy(Attribute.NAME);

                    QueryResult result = s.listObjects(objType, options);
                    
                    if (TRACE.level3(METHOD)) {
                        TRACE.info3(METHOD, "attrConds=" + Util.arrayToString(attrConds));
                        TRACE.info3(METHOD, "result=" + result);
                    }

                    int i = 0;

                    while ((result != null) && result.hasNext()) {
                        QueryResultRow row = result.next();

                        if (TRACE.level4(METHOD)) {
                            TRACE.info(0L, METHOD, "objectName[" + i + "]=" + row.getName());
                        }

                        // The list is created lazily, so with no rows and no seeded entry the
                        // result stays null, and callers check for null before adding it.
                        if (choiceList == null) {
                            choiceList = new ArrayList();
                        }

                        // useId chooses whether the object id or the name becomes the submitted
                        // value. The label falls back to the name when there is no display name.
                        choiceList.add(useId ? row.getId() : row.getName());

                        String displayName = row.getDisplayName();

                        if (displayName == null) {
                            displayName = row.getName();
                        }

                        choiceList.add(displayName);
                        i++;
                    }

                    cachedChoices = new HashMap();
                    cachedChoices.put("CCN",
                                      new Long(s.getCacheConsistencyNumber(Type.RULE)));
                    cachedChoices.put("choices", choiceList);
                } catch (Exception ex) {
                    // A query failure is traced and leaves the list null or partly filled. The map
                    // built so far is still stored below if it was created before the failure.
                    TRACE.caught1(METHOD, ex);
                }
            }

            // The map is written back to the session even when it was read unchanged from the
            // cache.
            if (cachedChoices != null) {
                // There is a new cache entry to put in the cache.
                xml = XmlObjectFactory.toXml(cachedChoices);
                hs.setAttribute(cachingAttr, xml);
            }
        }

        TRACE.exit2(METHOD, choiceList);
	    return choiceList;
    }

    /**
     * Create the panel for a particular schedule.
     */
    private Panel createSchedulePanel(RequestState req,
                                      String mode,
                                      GenericObject policyView)
        throws GarrefenException
    {
        // Builds one schedule panel. When inheritance exists, a checkbox labelled with the
        // inherited schedule is shown, checked unless the value is local. The count, unit, date,
        // time and rule fields appear only when there is no inheritance or the value is local.
        Panel panel = new Panel();

        GenericObject policy;
                
        if (INCREMENTAL_MODE.equals(mode)) {
            panel.setTitle("UI_RECONPOLICYFORM_JAVA_DELTA_RECON_SCHEDULE");
            panel.setHelp("UI_RECONPOLICYFORM_JAVA_DELTA_RECON_SCHEDULE_HELP");
            policy= policyView.getObject(INCREMENTAL_SCHEDULE);
        } else {
            panel.setTitle("UI_RECONPOLICYFORM_JAVA_RECON_SCHEDULE");
            panel.setHelp("UI_RECONPOLICYFORM_JAVA_RECON_SCHEDULE_HELP");
            policy= policyView.getObject(FULL_SCHEDULE);
        }

        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);
        Select schedulingRuleSelect = null;

        if (inheritedPolicy != null) {
            Checkbox inheritSchedule = new Checkbox();

            inheritSchedule.setName(INHERIT_SCHEDULE + mode);

            GenericObject inheritedSchedule =
                inheritedPolicy.getObject(POLICY_VALUE);
            // A missing inherited unit is shown as days in the checkbox label.
            String temp = inheritedSchedule.getString(SCHEDULE_UNITS);
            TaskSchedule.RepetitionUnit unit =
                (temp == null) ?
                TaskSchedule.RepetitionUnit.DAY :
                TaskSchedule.RepetitionUnit.fromString(temp);
            String inheritedValue =
                Catalog.format(req.getLocale(),
                               "UI_RECONPOLICYFORM_JAVA_SCHEDULE",
                               new Object[] {
                                   inheritedSchedule.getString(SCHEDULE_COUNT),
                                   unit.getDisplayName(),
                                   inheritedSchedule.getString(SCHEDULE_TIME) +
                                   " " +
                                   inheritedSchedule.getString(SCHEDULE_DATE)
                               });

            String label =
                localizeScopedValue(req.getLocale(),
                                    inheritedPolicy.getString(POLICY_SCOPE),
                                    inheritedValue);

            inheritSchedule.setLabel(label);
            // The checkbox reflects the scope, and toggling it resubmits with Regenerate so the
            // fields can be shown or hidden.
            inheritSchedule.setChecked(!isLocalScope(policy));
            inheritSchedule.setCommand("Regenerate");
            panel.add(inheritSchedule);

            if (!inheritSchedule.isChecked()) {
                schedulingRuleSelect =
                    createSchedulingRuleSelect(req,
                                               mode,
                                               policyView,
                                               inheritedSchedule);
            }
        }

        if ((inheritedPolicy == null) || isLocalScope(policy)) {
            GenericObject scheduleValue = policy.getObject(POLICY_VALUE);
            GenericObject inheritedValue =
                (inheritedPolicy != null) ?
                inheritedPolicy.getObject(POLICY_VALUE) :
                null;
            Panel schedule = new Row();

            schedule.setCellPadding(0);

            // Each field takes the local value first, then the inherited one, then a fixed
            // default: count 1, unit DAY, today's date and time 00:00.
            String selectedCount = scheduleValue.getString(SCHEDULE_COUNT);

            if (selectedCount == null) {
                selectedCount = (inheritedValue != null) ?
                    inheritedValue.getString(SCHEDULE_COUNT) :
                    "1";
            }

            Text countText =
                new Text("UI_RECONPOLICYFORM_JAVA_RUNEVERY",
                         SCHEDULE_COUNT + mode,
                         selectedCount,
                         4,
                         6);

            schedule.add(countText);

            String selectedUnit =
                scheduleValue.getString(SCHEDULE_UNITS);

            if (selectedUnit == null) {
                selectedUnit =
                    (inheritedValue != null) ?
                    inheritedValue.getString(SCHEDULE_UNITS) :
                    TaskSchedule.RepetitionUnit.DAY.toString();
            }

            Select unitChoice =
                new Select(null, SCHEDULE_UNITS + mode, selectedUnit, null);
            ArrayList unitChoices = new ArrayList();

            // The unit choices are value and display-name pairs for every repetition unit.
            for (int i = 0; i < TaskSchedule.RepetitionUnit.ITEMS.length; i++) {
                unitChoices.add(TaskSchedule.RepetitionUnit.ITEMS[i].toString());
                unitChoices.add(TaskSchedule.RepetitionUnit.ITEMS[i].getDisplayName());
            }

            unitChoice.setValueMap(unitChoices);
            schedule.add(unitChoice);

            String dateValue = scheduleValue.getString(SCHEDULE_DATE);

            if (dateValue == null) {
                dateValue = (inheritedValue != null) ?
                    inheritedValue.getString(SCHEDULE_DATE) :
                    Util.dateToString(new Date(), "yyyy-MM-dd");
            }

            // Requires date text in yyyy-MM-dd layout: the year is taken from offsets 0 to 4, the
            // month from 5 to 7, and the day from 8 to the end. Shorter text makes substring
            // throw.
            String yearValue = dateValue.substring(0, 4);
            String monthValue = dateValue.substring(5, 7);
            String dayValue = dateValue.substring(8);

            Text yearField =
                new Text("UI_RECONPOLICYFORM_JAVA_STARTINGAT",
                         SCHEDULE_YEAR + mode,
                         yearValue,
                         4,
                         4);

            schedule.add(yearField);

            Text monthField =
                new Text("-",
                         SCHEDULE_MONTH + mode,
                         monthValue,
                         2,
                         2);

            schedule.add(monthField);

            Text dayField =
                new Text("-", SCHEDULE_DAY + mode, dayValue, 2, 2);

            schedule.add(dayField);

            String timeValue =
                scheduleValue.getString(SCHEDULE_TIME);

            if (timeValue == null) {
                timeValue =
                    (inheritedValue != null) ?
                    inheritedValue.getString(SCHEDULE_TIME) :
                    "00:00";
            }

            // Requires time text in HH:mm layout; 06:30 yields hour 06 and minute 30.
            String hourValue = timeValue.substring(0, 2);
            String minuteValue = timeValue.substring(3, 5);

            Text hourField =
                new Text(" ", SCHEDULE_HOUR + mode, hourValue, 2, 2);

            schedule.add(hourField);

            Text minuteField =
                new Text(":",
                         SCHEDULE_MINUTES + mode,
                         minuteValue,
                         2,
                         2);

            schedule.add(minuteField);

            panel.add(schedule);

            // The repetition rule select is filled from the local schedule when the scope is
            // local.
            GenericObject schedGeo = isLocalScope(policy) ? scheduleValue : inheritedValue;
            schedulingRuleSelect =
                createSchedulingRuleSelect(req, mode, policyView, schedGeo);
        }

        if (schedulingRuleSelect != null) {
            panel.add(schedulingRuleSelect);
        }

        return panel;
    }

    /**
     * Create the select that specifies whether native changes are reconciled.
     */
    private Select createAttributeReconcileSelect(RequestState req,
                                                  GenericObject policyView)
        throws GarrefenException
    {
        // Offers inherit, labelled detect or ignore according to the inherited boolean and wrapped
        // in its scope message, followed by true and false. The local boolean is preselected only
        // when the scope is local; otherwise inherit is preselected.
        GenericObject policy = policyView.getObject(RECONCILE_NATIVE_CHANGES);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);
        ArrayList enableChoices = new ArrayList();

        if (inheritedPolicy != null) {
            enableChoices.add(INHERIT_POLICY);

            boolean inherit = inheritedPolicy.getBoolean(POLICY_VALUE);

            enableChoices.add(localizeScopedValue(req.getLocale(),
                                                  inheritedPolicy.getString(POLICY_SCOPE),
                                                  inherit ? "UI_RECONPOLICYFORM_JAVA_DETECT_NATIVE_CHANGES" : "UI_RECONPOLICYFORM_JAVA_IGNORE_NATIVE_CHANGES"));
        }

        enableChoices.add(Boolean.TRUE.toString());
        enableChoices.add("UI_RECONPOLICYFORM_JAVA_DETECT_NATIVE_CHANGES");
        enableChoices.add(Boolean.FALSE.toString());
        enableChoices.add("UI_RECONPOLICYFORM_JAVA_IGNORE_NATIVE_CHANGES");

        String modeSelected = INHERIT_POLICY;

        if (isLocalScope(policy)) {
            boolean enabled = policy.getBoolean(POLICY_VALUE);

            modeSelected = enabled ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        }

        Select choices =
            new Select("UI_RECONPOLICYFORM_JAVA_RECON_NATIVE_CHANGES",
                       RECONCILE_NATIVE_CHANGES,
                       modeSelected,
                       null);

        choices.setValueMap(enableChoices);
        choices.setHelp("UI_RECONPOLICYFORM_JAVA_RECON_NATIVE_CHANGES_HELP");

        return choices;
    }

    /**
     * Create the select to choose whether to do the situation explanations.
     */
    private Select createExplainActionsSelect(RequestState req,
                                              GenericObject policyView)
        throws GarrefenException
    {
        // Follows the same pattern as createAttributeReconcileSelect, applied to the
        // explain-actions flag with its own labels.
        GenericObject policy = policyView.getObject(EXPLAIN_RECONCILE);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);
        ArrayList explainChoices = new ArrayList();

        if (inheritedPolicy != null) {
            explainChoices.add(INHERIT_POLICY);

            boolean inherit = inheritedPolicy.getBoolean(POLICY_VALUE);

            explainChoices.add(localizeScopedValue(req.getLocale(),
                                                   inheritedPolicy.getString(POLICY_SCOPE),
                                                   inherit ? "UI_RECONPOLICYFORM_JAVA_DO_EXPLANATIONS" : "UI_RECONPOLICYFORM_JAVA_NO_EXPLANATIONS"));
        }

        explainChoices.add(Boolean.TRUE.toString());
        explainChoices.add("UI_RECONPOLICYFORM_JAVA_DO_EXPLANATIONS");
        explainChoices.add(Boolean.FALSE.toString());
        explainChoices.add("UI_RECONPOLICYFORM_JAVA_NO_EXPLANATIONS");

        String modeSelected = INHERIT_POLICY;

        if (isLocalScope(policy)) {
            boolean enabled = policy.getBoolean(POLICY_VALUE);

            modeSelected = enabled ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        }

        Select choices =
            new Select("UI_RECONPOLICYFORM_JAVA_EXPLAIN_SITUATION",
                       EXPLAIN_RECONCILE,
                       modeSelected,
                       null);

        choices.setValueMap(explainChoices);
        choices.setHelp("UI_RECONPOLICYFORM_JAVA_EXPLAIN_SITUATION_HELP");

        return choices;
    }

    /**
     * Create the panel that specifies which attributes should be checked
     * for changes during reconciliation.
     */
    private Panel createReconciledAttributePanel(RequestState req,
                                                 GenericObject policyView,
                                                 String resType,
                                                 String resId)
        throws GarrefenException
    {
        Panel panel = new Panel();

        panel.setTitle("UI_RECONPOLICYFORM_JAVA_NATIVE_CHANGE_ATTRIBUTES");
        panel.setHelp("UI_RECONPOLICYFORM_JAVA_NATIVE_CHANGE_ATTRIBUTES_HELP");

        GenericObject policy = policyView.getObject(RECONCILED_ATTRIBUTES);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);
        
        // The inherit checkbox appears only for a single resource, and its label always uses the
        // resource-type scope wording. An empty inherited list is labelled with the no-attributes
        // message.
        if (resId != null) {
            Checkbox inheritAttributes = new Checkbox();

            inheritAttributes.setName(INHERIT_RECON_ATTRS);

        	List inheritAttrs = inheritedPolicy.getList(POLICY_VALUE);
            String inheritedValue = "UI_RECONPOLICYFORM_JAVA_NO_ATTRIBUTES";

            if (inheritAttrs != null && inheritAttrs.size() > 0 ) {
                inheritedValue = Util.listToString(inheritAttrs, ",") ;
            }
            
            String label =
                localizeScopedValue(req.getLocale(), 
                		            SCOPE_RESTYPE , 
                		            inheritedValue);

            inheritAttributes.setLabel(label);
            inheritAttributes.setChecked(!isLocalScope(policy));
            inheritAttributes.setCommand("Regenerate");
            panel.add(inheritAttributes);
        }

        // The attribute multiselect is shown at resource-type scope, or for a resource whose value
        // is local.
        if ((resId == null) || isLocalScope(policy)) {
            MultiSelect reconciledAttrs = new MultiSelect();

            reconciledAttrs.setName(RECONCILED_ATTRIBUTES);
            reconciledAttrs.setAvailableTitle("UI_RECONPOLICYFORM_JAVA_UNRECONCILED_ATTRIBUTES");
            reconciledAttrs.setSelectedTitle("UI_RECONPOLICYFORM_JAVA_RECONCILED_ATTRIBUTES");

            Session s = req.getGarrefenSession();
            List possible = new ArrayList();

            // At resource-type scope, the allowed names are the union of account attribute names
            // across every resource of that type, with duplicates skipped. At resource scope, they
            // are the attribute names of that one resource.
            if (resId == null) {
                QueryOptions options = new QueryOptions();

                options.addCondition(Attribute.TYPE_STRING, AttributeCondition.Operator.EQUALS,
                                     resType);

                QueryResult result = s.getObjects(Type.RESOURCE, options);

                if (result != null) {
                    while (result.hasNext()) {
                        QueryResultRow row = result.next();
                        Resource r = (Resource) row.getObject();
                        AccountAttributeType[] aats =
                            r.getAccountAttributeTypes();

                        if (aats != null) {
                            for (int i = 0; i < aats.length; i++) {
                                String attrName = aats[i].getName();

                                if (!possible.contains(attrName)) {
                                    possible.add(attrName);
                                }
                            }
                        }
                    }
                }
            } else {
                Resource r = (Resource) s.getObject(Type.RESOURCE, resId);
                AccountAttributeType[] aats =
                    r.getAccountAttributeTypes();

                if (aats != null) {
                    for (int i = 0; i < aats.length; i++) {
                        possible.add(aats[i].getName());
                    }
                }
            }

            // The account id and native GUID attributes are removed from the choices.
            possible.remove(Attribute.ACCOUNT_ID.getName());
            possible.remove(Attribute.NATIVE_GUID.getName());

            reconciledAttrs.setAllowedValues(possible);

            // The stored attribute names are preselected when present.
            List selected = policy.getList(POLICY_VALUE);

            if (selected != null) {
                reconciledAttrs.addSelectedValues(selected);
            }

            reconciledAttrs.setAllowOthers(true);
            panel.add(reconciledAttrs);
        }

        return panel;
    }

    /**
     * Figure out what responses make sense for the application the subject
     * logged in with.
     */
    private List getFilteredPossibleResponses(Session s,
                                              Account.Situation situation) {
        // For subjects whose login application is Auditor, compared case-insensitively, the
        // create, delete and disable responses are dropped. If exactly one response remains, null
        // is returned, so the situation gets no select. For other applications the situation's own
        // list is returned as is.
        List source = situation.getPossibleResponses();
        List result = source;
        String productUI = s.getSubject().getLoginApplication();

        if (("Auditor".equalsIgnoreCase(productUI)) &&
            (source != null)) {
            result = null;

            Iterator iter = source.iterator();

            while (iter.hasNext()) {
                Account.Response response = (Account.Response) iter.next();

                // Don't allow create, delete, or disable with an auditor.
                if ((response != Account.Response.CREATE_ACCOUNT) &&
                    (response != Account.Response.DELETE_ACCOUNT) &&
                    (response != Account.Response.DISABLE_ACCOUNT)) {
                    if (result == null) {
                        result = new ArrayList();
                    }

                    result.add(response);
                }
            }

            if (result.size() == 1) {
                // In this case, only DO_NOTHING is left so don't display the
                // situation.
                result = null;
            }
        }

         return result;
    }

    /**
     * Create the panel that specifies what to do in a particular situation.
     */
    private List createSituationRow(RequestState req,
                                    Account.Situation situation,
                                    GenericObject policyView)
        throws GarrefenException
    {
        // Each row starts with the situation label and help. A select named by qualifyParameter is
        // added when responses remain, holding the optional inherited entry followed by id and
        // message key pairs for each allowed response.
        List situationRow = new ArrayList();
        Locale locale = req.getLocale();
        Session s = req.getGarrefenSession();
        Label l = new Label(situation.getMsgId());

        l.setPad(0);
        l.setHelp(situation.getHelpMsgId());
        situationRow.add(l);

        List responses = getFilteredPossibleResponses(s, situation);

        if (responses != null) {
            String parameter = situation.qualifyParameter("response");
            GenericObject policy =
                policyView.getObject(SITUATION_RESPONSES + "[" +
                                     situation.getId() + "]");
            GenericObject inheritedPolicy =
                policy.getObject(POLICY_INHERITANCE);
            List selectChoices = new ArrayList();

            if (inheritedPolicy != null) {
                selectChoices.add(INHERIT_POLICY);

                Account.Response inheritance =
                    situation.getResponse(inheritedPolicy.getString(POLICY_VALUE));

                // An inherited value that does not match a response is labelled as do-nothing.
                if (inheritance == null) {
                    inheritance = Account.Response.DO_NOTHING;
                }

                selectChoices.add(localizeScopedValue(locale,
                                                      inheritedPolicy.getString(POLICY_SCOPE),
                                                      inheritance.getMessageKey()));
            }

            Iterator iterator = responses.iterator();

            while (iterator.hasNext()) {
                Account.Response choice = (Account.Response) iterator.next();

                selectChoices.add(choice.getId());
                selectChoices.add(choice.getMessageKey());
            }

            String selectedValue = policy.getString(POLICY_VALUE);

            if (!isLocalScope(policy)) {
                selectedValue = INHERIT_POLICY;
            } else {
                // A local value is normalised through getResponse to the response's id before it
                // is preselected.
                Account.Response selected =
                    situation.getResponse(selectedValue);

                selectedValue = selected.getId();
            }

            Select choice =
                new Select(parameter, parameter, selectedValue, null);

            choice.setValueMap(selectChoices);
            situationRow.add(choice);
        }

        return situationRow;
    }

    /**
     * Create the select that specifies the proxy administrator.
     */
    private Select createProxyAdminSelect(RequestState req,
                                          GenericObject policyView)
        throws GarrefenException
    {
        // Lists, after the no-proxy pair, the users who have both member admin groups and
        // controlled object groups; query errors are ignored. The current user is appended as its
        // own value and label when the name is not already among the values or labels.
        final String METHOD = "createProxyAdminSelect";
        if (TRACE.level3(METHOD)) {
            TRACE.entry3(METHOD, req, policyView);
        }

        Session s = req.getGarrefenSession();
        Locale locale = req.getLocale();
        List adminChoices = new ArrayList();
        GenericObject policy = policyView.getObject(PROXY_ADMINISTRATOR);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "inheritValue=" + inheritedPolicy);
        }

        if (inheritedPolicy != null) {
            adminChoices.add(INHERIT_POLICY);

            String inheritedAdmin =
                inheritedPolicy.getString(POLICY_VALUE);
            String inheritedFromScope =
                inheritedPolicy.getString(POLICY_SCOPE);
            String inheritance;

            if (!"AR_NO_PROXY_ADMIN".equals(inheritedAdmin)) {
                try {
                    inheritance =
                        s.resolveName(Type.USER, inheritedAdmin);
                } catch (GarrefenException ex) {
                    inheritance = inheritedAdmin;
                }
            } else {
                inheritance = inheritedAdmin;
            }

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "inheritance=" + inheritance);
                TRACE.info3(METHOD, "inheritedFromScope=" + inheritedFromScope);
            }

            adminChoices.add(localizeScopedValue(locale,
                                                 inheritedFromScope, 
                                                 inheritance));
        }

        adminChoices.add("AR_NO_PROXY_ADMIN");
        adminChoices.add("AR_NO_PROXY_ADMIN");

        try {
            QueryOptions options = new QueryOptions();

            options.addCondition(Attribute.MEMBER_ADMIN_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);
            options.addCondition(Attribute.CONTROLLED_OBJECT_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);

            QueryResult result = s.listObjects(Type.USER, options);

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "result=" + result);
            }

            int i = 0;

            while ((result != null) && result.hasNext()) {
                QueryResultRow row = result.next();

                if (TRACE.level4(METHOD)) {
                    TRACE.info4(METHOD, "adminName[" + i + "]=" + row.getName());
                }

                adminChoices.add(row.getName());
                adminChoices.add(row.getDisplayName());
                i++;
            }
        } catch (Exception ex) {
        }

        // Add the current administrator as an option.
        String self = s.getUser();

        if (!adminChoices.contains(self)) {
            adminChoices.add(self);
            adminChoices.add(self);
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "currentValue=" + policy);
        }

        // The local value is preselected, otherwise inherit. A null local value falls back to the
        // fixed default id, and checkValue is then applied to the select.
        String adminSelected = null;

        if (!isLocalScope(policy)) {
            adminSelected = INHERIT_POLICY;
        } else {
            adminSelected = policy.getString(POLICY_VALUE);
        }
        
        if (adminSelected == null) {
            adminSelected = "#ID#Configurator";
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "adminSelected=" + adminSelected);
        }

        Select adminChoice =
            new Select("UI_RECONPOLICYFORM_JAVA_RESPONSE_ADMIN",
                       PROXY_ADMINISTRATOR,
                       adminSelected,
                       null);

        adminChoice.setHelp("UI_RECONPOLICYFORM_JAVA_RESPONSE_ADMIN_HELP");
        adminChoice.setValueMap(adminChoices);
        adminChoice.setAllowOthers(true);

        adminChoice.checkValue();   // Make sure the value chosen is really
                                    // valid.

        TRACE.exit3(METHOD, adminChoice);
        return adminChoice;
    }
    
    /**
     * Create the select that specifies the pre reconcile or post reconcile workflow.
     */
    private Select createWorkflowSelect(RequestState req,
                                        GenericObject policyView,
                                        String workflow,
                                        String workflowTitle,
                                        String workflowHelp)
        throws GarrefenException
    {
    	// Builds a select over the task definitions whose task type is Workflow, placed after the
    	// AR_WORKFLOW_NONE pair and the optional inherited entry. The inherited workflow id is
    	// resolved to a name when possible. The select is named by the workflow policy path, which
    	// applyWorkflowData reads back.
    	final String METHOD = "createWorkflowSelect";
    	if (TRACE.level2(METHOD)) {
    		TRACE.entry2(METHOD, req, policyView);
    	}

    	Session s = req.getGarrefenSession();
    	Locale locale = req.getLocale();
    	List workflowChoices = new ArrayList();
    	GenericObject policy = policyView.getObject(workflow);
    	GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);

    	if (TRACE.level3(METHOD)) {
    		TRACE.info3(METHOD, "inheritValue=" + inheritedPolicy);
    	}

    	if (inheritedPolicy != null) {
    		workflowChoices.add(INHERIT_POLICY);

    		String inheritedWorkflow =
    			inheritedPolicy.getString(POLICY_VALUE);
    		String inheritedFromScope =
    			inheritedPolicy.getString(POLICY_SCOPE);
    		String inheritance;

    		if (!"AR_WORKFLOW_NONE".equals(inheritedWorkflow)) {
    			try {
    				inheritance =
    					s.resolveName(Type.TASK_DEFINITION, inheritedWorkflow);
    			} catch (GarrefenException ex) {
    				inheritance = inheritedWorkflow;
    			}
    		} else {
    			inheritance = inheritedWorkflow;
    		}

    		if (TRACE.level3(METHOD)) {
    			TRACE.info3(METHOD, "inheritance=" + inheritance);
    			TRACE.info3(METHOD, "inheritedFromScope=" + inheritedFromScope);
    		}

    		workflowChoices.add(localizeScopedValue(locale,
    												inheritedFromScope,
    												inheritance));
    	}

    	workflowChoices.add("AR_WORKFLOW_NONE");
    	workflowChoices.add("AR_WORKFLOW_NONE");

    	try {
    		// Create the task query options
    		QueryOptions options = new QueryOptions();    
    		options.addCondition(Attribute.TASK_TYPE, "Workflow");

    		QueryResult result = s.listObjects(Type.TASK_DEFINITION, options);

    		if (TRACE.level3(METHOD)) {
    			TRACE.info3(METHOD, "result=" + result);
    		}

    		int i = 0;

    		while ((result != null) && result.hasNext()) {
    			QueryResultRow row = result.next();

    			if (TRACE.level4(METHOD)) {
    				TRACE.info3(METHOD, "workflowName[" + i + "]=" + row.getName());
    			}

    			workflowChoices.add(row.getName());
    			workflowChoices.add(row.getDisplayName());
    			i++;
    		}
    	} catch (Exception ex) {
    		TRACE.caught1(METHOD, ex);
    	}

    	if (TRACE.level3(METHOD)) {
    		TRACE.info3(METHOD, "currentValue=" + policy);
    	}

    	String ruleSelected = null;

    	// The local value is preselected when the scope is local; otherwise inherit is selected,
    	// and a null value falls back to the fixed marker below.
    	if (!isLocalScope(policy)) {
    		ruleSelected = INHERIT_POLICY;
    	} else {
    		ruleSelected = policy.getString(POLICY_VALUE);
    	}

    	if (ruleSelected == null) {
    		ruleSelected = "CORRELATION_RULE_NONE";
    	}

    	if (TRACE.level3(METHOD)) {
    		TRACE.info3(METHOD, "ruleSelected=" + ruleSelected);
    	}

    	Select workflowChoice =
    		new Select(workflowTitle,
                       workflow,
    				   ruleSelected,
    				   null);

    	workflowChoice.setHelp(workflowHelp);
    	workflowChoice.setValueMap(workflowChoices);
    	workflowChoice.setAllowOthers(true);
    	workflowChoice.checkValue();	// Make sure the value chosen is really valid.

    	TRACE.exit2(METHOD, workflowChoice);
    	return workflowChoice;
    }

    /**
     * Create the threshold panel.
     */
    private Panel createErrorThresholdPanel(RequestState req,
                                                 GenericObject policyView) {
        // An inherited threshold above zero is shown through the threshold message with its
        // number, while zero or less shows the no-threshold message. The text field appears when
        // there is no inheritance or the value is local, and is filled from the local value or,
        // when that is absent, from the inherited one.
        Panel panel = new Panel();

        panel.setTitle("UI_RECONPOLICYFORM_JAVA_ERROR_THRESHOLD");
        panel.setHelp("UI_RECONPOLICYFORM_JAVA_ERROR_THRESHOLD_HELP");

        GenericObject policy = policyView.getObject(ERROR_THRESHOLD);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);

        if (inheritedPolicy != null) {
            Checkbox inheritThreshold = new Checkbox();

            inheritThreshold.setName(INHERIT_ERROR_THRESHOLD);

            int inheritance = inheritedPolicy.getInt(POLICY_VALUE);
            String inheritedValue = "UI_RECONPOLICYFORM_JAVA_NO_THRESHOLD_SET";

            if (inheritance > 0) {
                Message msg = new Message("UI_RECONPOLICYFORM_JAVA_THRESHOLD_SETTING",
                                          new Integer(inheritance));
                inheritedValue = req.getLocalizedString(msg);
            }

            String label =
                localizeScopedValue(req.getLocale(), 
                		            inheritedPolicy.getString(POLICY_SCOPE), 
                		            inheritedValue);

            inheritThreshold.setLabel(label);
            inheritThreshold.setChecked(!isLocalScope(policy));
            inheritThreshold.setCommand("Regenerate");
            panel.add(inheritThreshold);
        }

        if ((inheritedPolicy == null) || isLocalScope(policy)) {
            int threshold = (policy.get(POLICY_VALUE) != null) ? policy.getInt(POLICY_VALUE) :
                             inheritedPolicy.getInt(POLICY_VALUE);
            String thresholdValue = Integer.toString(threshold);
            Text errorThreshold =
                new Text("UI_RECONPOLICYFORM_JAVA_THRESHOLD_LABEL",
                         ERROR_THRESHOLD,
                         thresholdValue,
                         9,
                         9);

            panel.add(errorThreshold);
        }

        return panel;
    }
    
    
    /**
     * Create the native delete threshold panel.
     */
    private Panel createUnlinkThresholdPanel(RequestState req,
                                                 GenericObject policyView) {
        // Follows the same layout as createErrorThresholdPanel, using the native delete threshold
        // path, its own messages and its own checkbox name.
        Panel panel = new Panel();

        panel.setTitle("UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD");
        panel.setHelp("UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_HELP");

        GenericObject policy = policyView.getObject(NATIVE_DELETE_THRESHOLD);
        GenericObject inheritedPolicy = policy.getObject(POLICY_INHERITANCE);

        if (inheritedPolicy != null) {
            Checkbox inheritThreshold = new Checkbox();

            inheritThreshold.setName(INHERIT_NATIVE_DELETE_THRESHOLD);

            int inheritance = inheritedPolicy.getInt(POLICY_VALUE);
            String inheritedValue = "UI_RECONPOLICYFORM_JAVA_NO_NATIVE_DELETE_THRESHOLD_SET";

            if (inheritance > 0) {
                Message msg = 
                    new Message("UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_SETTING",
                                new Integer(inheritance));
                inheritedValue = req.getLocalizedString(msg);
            }

            String label =
                localizeScopedValue(req.getLocale(), 
                		            inheritedPolicy.getString(POLICY_SCOPE), 
                		            inheritedValue);

            inheritThreshold.setLabel(label);
            inheritThreshold.setChecked(!isLocalScope(policy));
            inheritThreshold.setCommand("Regenerate");
            panel.add(inheritThreshold);
        }

        if ((inheritedPolicy == null) || isLocalScope(policy)) {
            int threshold = (policy.get(POLICY_VALUE) != null) ? policy.getInt(POLICY_VALUE) :
                             inheritedPolicy.getInt(POLICY_VALUE);
            String thresholdValue = Integer.toString(threshold);
            Text nativeDeleteThreshold =
                new Text("UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_LABEL",
                         NATIVE_DELETE_THRESHOLD,
                         thresholdValue,
                         9,
                         9);

            panel.add(nativeDeleteThreshold);
        }

        return panel;
    }
    

    /**
     * Return true if the extended attribute value exists an is locally scoped.
     */
    private static boolean isLocalScope(GenericObject policyValue) {
        // A null scope, or any scope other than Local in any letter case, counts as not local.
        String scope = policyValue.getString(POLICY_SCOPE);

        return SCOPE_LOCAL.equalsIgnoreCase(scope);
    }

    /**
     * Pull the resource type out of the policy name specified in the request
     * state.  Also note that the return value may be null.
     */
    static String getResourceType(RequestState req) {
        // Returns the text before the first colon of the id parameter, or the whole id when there
        // is no colon: LDAP:hr gives LDAP, and LDAP also gives LDAP. A null or empty id gives
        // null.
        String policyName = req.getParameter("id");
        String resType = null;

        if ((policyName != null) && (policyName.length() > 0)) {
            int breakPoint = policyName.indexOf(":");

            resType = (breakPoint > -1) ?
                policyName.substring(0, breakPoint) :
                policyName;
        }

        return resType;
    }

    /**
     * Pull the resource name out of the policy name specified in the request
     * state.  Also note that the return value may be null.
     */
    static String getResourceName(RequestState req) {
        // Returns the text after the first colon: LDAP:hr gives hr, and a:b:c gives b:c. An id
        // without a colon, or a null or empty id, gives null.
        String policyName = req.getParameter("id");
        String resName = null;

        if ((policyName != null) && (policyName.length() > 0)) {
            int breakPoint = policyName.indexOf(":");

            if (breakPoint > -1) {
                resName = policyName.substring(breakPoint + 1);
            }
        }

        return resName;
    }

    /**
     * Figure out the resource id specified in the policy name in the request
     * state.  Also note that the return value may be null.
     */
    static String getResourceId(RequestState req) {
        // Returns the id of the resource found by name, or null when none is found.
        Resource resource = getResource(req);
        return (resource != null) ? resource.getId() : null;
    }

    /**
     * Figure out the resource specified in the policy name in the request
     * state.  Also note that the return value may be null.
     */
    static Resource getResource(RequestState req) {
        // Looks the resource up by the name after the colon. Lookup exceptions are swallowed and
        // give null, as does an id with no colon.
        Resource resource = null;
        String resName = getResourceName(req);

        if (resName != null) {
            try {
                Session session = req.getGarrefenSession();
                resource = (Resource) session.getObjectIfExists(Type.RESOURCE,
                                                                resName);
            } catch (GarrefenException ex) {
            }
        }

        return resource;
    }

    /**
     * Take a value and a scope code and localize the scoped value.
     */
    private static String localizeScopedValue(Locale locale,
                                              String scope,
                                              String value) {
        // Wraps the value in the resource-type or the global scope message. Any other scope,
        // including Local, Resource or null, returns null.
        String localizedMsg = null;

        if (SCOPE_RESTYPE.equalsIgnoreCase(scope)) {
            localizedMsg = Catalog.format(locale,
                                          "AR_POLICY_SCOPE_RESOURCE_TYPE",
                                          new Object[] { value });
        } else if (SCOPE_GLOBAL.equalsIgnoreCase(scope)) {
            localizedMsg = Catalog.format(locale,
                                          "AR_POLICY_SCOPE_GLOBAL",
                                          new Object[] { value });
        }

        return localizedMsg;
    }

    /**
     * Create the select that specifies the scheduling rule.
     */
    static Select createSchedulingRuleSelect(RequestState req,
                                             String mode,
                                             GenericObject policyView,
                                             GenericObject schedule)
        throws GarrefenException
    {
        // The cached repetition rule pairs come first, followed by the none marker when a list
        // exists. The schedule's stored rule is preselected, or the none marker when it has none.
        // The select name carries the mode tag, as in repetitionRulefull, which applyScheduleData
        // reads back.
        final String METHOD = "createSchedulingRuleSelect";
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, req, policyView);
        }

        List ruleChoices = new ArrayList();
        List availableRules = 
            getCachableObjectChoices(req, 
                                     SCHEDULING_RULE_CHOICES, 
                                     Type.RULE, 
                                     Rule.taskScheduleRepetitionRules());
            
        if (availableRules != null) {
            ruleChoices.addAll(availableRules);
            ruleChoices.add("TASKSCHEDULE_REPETITION_RULE_NONE");
        }

        String ruleName = schedule.getString(SCHEDULE_REP_RULE);

        if (ruleName == null) {
            ruleName = "TASKSCHEDULE_REPETITION_RULE_NONE";
        }

        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "ruleName=" + ruleName);
        }

        Select ruleChoice =
            new Select("SUBTYPE_TASKSCHEDULE_REPETITION_RULE",
                       SCHEDULE_REP_RULE + mode,
                       ruleName,
                       ruleChoices);

        ruleChoice.setHelp("SUBTYPE_TASKSCHEDULE_REPETITION_RULE_HELP");
        ruleChoice.setValueMap(ruleChoices);
        ruleChoice.setAllowOthers(true);

        TRACE.exit2(METHOD, ruleChoice);
        return ruleChoice;
    }
}
