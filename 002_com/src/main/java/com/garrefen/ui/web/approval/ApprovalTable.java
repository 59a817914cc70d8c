package com.garrefen.ui.web.approval;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.WorkItem;
import com.garrefen.session.Session;
import com.garrefen.ui.FormUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.ConfirmationTable;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ApprovalTable class implements table that shows all of the approvals
 * that the user is currently responsible for, and provides controls that allow
 * the user to approve/reject the requests listed.
 */

public class ApprovalTable extends PageProcessor {

	//////////////////////////////////////////////////////////////////////////
	//
	//  Static Data
	//
	//////////////////////////////////////////////////////////////////////////

	public static final String code_id = 
		"$Id: ApprovalTable.java,v 1.5 2009/03/06 20:15:59 devuser Exp $";

	public static final String ATT_SUMMARY_MESSAGE = "WorkItemSummary";
	public static final String VIEW_ATTRIBUTE      = "ApprovalTable";

	public static final String CMD_APPROVE   = "Approve";
	public static final String CMD_REJECT    = "Reject";
	public static final String CMD_FORWARD   = "Forward";
    public static final String CMD_REFRESH   = "Refresh";
    public static final String CMD_OK        = "Ok";
    public static final String CMD_CANCEL    = "Cancel";

    public static final String PARM_NEW_APPROVER = "newApproverId";
    public static final String PARM_FORWARD_TO = "forwardTo";
    public static final String ALL_APPROVERS = "All Approvers";

	//////////////////////////////////////////////////////////////////////////
	//
	//  Instance data
	//
	//////////////////////////////////////////////////////////////////////////

    HtmlPage _page = new HtmlPage();
    SortingTable _table = new SortingTable();

	/**
     * The temporary object that contains the view postState.  This is generally
	 * the same as the input postState object except for confirmation mode when
	 * the object includes the list of rows and approval ids.
	 */
    GenericObject _view;

    /*--------------------------------------------------------------------------
                                                Initialization
    --------------------------------------------------------------------------*/

	/**
     * Creates the ApprovalTable which is used to render the approval
	 * table for a user or all users.
     */

    public ApprovalTable () {
        /* Setup the sort table */       
        _table.setLinkEnable(true);
        _table.setSelectEnable(true);
    }

    /*--------------------------------------------------------------------------
                                                Property Access
    --------------------------------------------------------------------------*/

    /**
     * Gets the HTML page that describes the approval table.
     */

    public HtmlPage getPage () { return _page; }

    /**
     * Gets the sorting table that contains the contents of the table.
     */

    public SortingTable getTable () { return _table; }

    /**
     * Sets the link URL used by the rows of the table.
     */

    public void setLinkURL (String url) { _table.setLinkURL(url); }

    /*--------------------------------------------------------------------------
                                                Helper Methods
    --------------------------------------------------------------------------*/

    /**
     * Gets the view, or creates it if there was no such view.
	 *
     * @return  The view.
     */
    private GenericObject getView () throws GarrefenException {
        // The view is parsed at most once per instance and reused for the rest of the request.
        if (_view == null) {
            RequestState req = getRequestState();

			// Get the view (if defined)
            String xml = req.getAttribute(VIEW_ATTRIBUTE);
            if (xml == null) {
                _view = new GenericObject();
            } else {
                try {
                    _view = (GenericObject)XmlObjectFactory.create(xml);
                } catch (Throwable t) {
                    req.removeAttribute(VIEW_ATTRIBUTE);
                    _view = new GenericObject();
                }
            }
        }
        return (_view);
    }

    /**
     * Saves the view to the request state.
     */

    private void saveView (GenericObject view) 
        throws GarrefenException {
        RequestState req = getRequestState();
        String xml = view.toXml();
        req.setAttribute(VIEW_ATTRIBUTE, xml);
    }

    /**
     * Clears the view from the request state.
     */

    private void clearView () 
        throws GarrefenException {
        RequestState req = getRequestState();
        req.removeAttribute(VIEW_ATTRIBUTE);
    }

    /**
     * Clears all components of the view that deal with confirmation.
     */
    private void clearConfirmation () 
        throws GarrefenException {
        GenericObject view = getView();
        // These keys are the ones set by process() and addApprovals(); "approverId" and
        // "forwarding" are kept.
        view.remove("command");
        view.remove("forwardTo");
        view.remove("ids");
        view.remove("approvals");
    }

    /*--------------------------------------------------------------------------
                                                Process Methods
    --------------------------------------------------------------------------*/

    /**
     * Processes the submitted commands.  Approve, reject and forward record
     * the selected work items in the view for confirmation; Ok carries out
     * the confirmed operation and Cancel discards it.
     */

    @Override
    public String process (RequestState state)
    throws GarrefenException {
        super.process(state);

		// No redirect should occur unless we set this.
		String nextUrl = null;

        RequestState req  = getRequestState();
        Session ws = req.getGarrefenSession();
        GenericObject view = getView();

        try {
            
            /* Get the parameter that tells us what to approve */
            String[] selections = req.getParameterValues("select");

            /* Retrieve the data command */
            String forward = getForwardTo(state);
            
            /* Check to see if an operation needs confirmation */
            if (forward != null || isCommand(CMD_APPROVE) || isCommand(CMD_REJECT)) {                
                
                /* Record the selected work items for confirmation */
                if (selections != null) {
                    if (forward == null) {
                        view.put("command", getCommand());
                    } else {
                        view.put("command", CMD_FORWARD);
                        view.put("forwardTo", forward);
                    }
                    List idlist = new ArrayList(Arrays.asList(selections));
                    view.put("ids", idlist);
                }
                
            } else if (isCommand(CMD_CANCEL)) {
                /* Clear all confirmation data from the postState */
                clearConfirmation();                
            } else if (isCommand(CMD_OK)) {

                // These values are read before clearConfirmation() removes them from the view.
                String lastCommand = view.getString("command");
                String forwardTo   = view.getString("forwardTo");
                List ids = view.getList("ids");     
                
                /* Clear all confirmation data from the postState */
                clearConfirmation();

                /* Process the approval table selections */
                if (ids != null) {
                    /* Get the command and selections */
                    if (CMD_APPROVE.equals(lastCommand) ) {
                        /* Work items are approved by id - check out or save is not required. */
                        for (int i = 0; i < ids.size(); ++i) {
                            ws.approveWorkItem((String)ids.get(i));
                        }
                    } else if (CMD_REJECT.equals(lastCommand)) {
                        /* Work items are rejected by id - check out or save is not required. */
                        for (int i = 0; i < ids.size(); ++i) {
                            ws.rejectWorkItem((String)ids.get(i));
                        }
                    } else if (CMD_FORWARD.equals(lastCommand) && (forwardTo != null)) {
                        for (int i = 0; i < ids.size(); ++i) {
                            String id = (String)ids.get(i);
                            // The item is checked out, given its new owner, regrouped and checked
                            // in, in that order. The group change must come before checkinObject()
                            // so that it is saved with the owner change.
                            WorkItem item = (WorkItem)ws.checkoutObject(Type.WORK_ITEM, id);
                    
                            item.setOwner(forwardTo);
                    
                            /* Move the work item into an object group controlled by the
                             * new owner if it is not already in one.
                            */
                            adjustWorkItemObjectGroup(ws, item, forwardTo);                               
                            ws.checkinObject(item);
                        }
                    } 
                }
            }            
        } catch (Throwable t) {
            // Any failure is shown as a page error rather than propagated. The stack trace is
            // added as a comment unless the property is exactly "true".
            addError(getNiceMessage(t, req.getLocale()));
            boolean disableStackTrace = false;
            try {
                Map props = GarrefenProperties.getProperties();
                String disableProp = (String) props.get("ui.web.disableStackTraceComments");
                if ("true".equals(disableProp)) {
                    disableStackTrace = true;
                }            
            } catch (GarrefenException ignore) {
               // Ignore
            }
            
            if (!disableStackTrace) {
                addComment(Util.stackToHtml(t));
            }
        }

        // Always null, so process() never redirects.
        return (nextUrl);
    }
    
    /**
     * If none of the work item's object groups is controlled by the new owner,
     * replaces them with the first object group the new owner controls.
     */
    private void adjustWorkItemObjectGroup(Session ws, WorkItem item, String admin)
        throws GarrefenException {

        WSUser user = null;
        try {       
            user = (WSUser)ws.getObject(Type.USER, admin);
        } catch (WSAuthorizationException e) {
            // The admin object can't be read, so the object groups are left unchanged.
        }
        if (user != null) {
            List cogs = user.getControlledObjectGroupRefs();
            List mogs = item.getMemberObjectGroupRefs();
        
            if ( cogs != null && cogs.size() != 0) {
                boolean ok = false;
                // The search stops at the first controlled group that matches one of the item's
                // member groups by identity.
                for (int i = 0 ; (i < cogs.size()) && !ok ; i++) {                    
                    ObjectRef cref = (ObjectRef)cogs.get(i);
                    for (int j = 0; (j < mogs.size()) && !ok ; j++) {
                        ObjectRef mref = (ObjectRef)mogs.get(j);
                        ok = cref.isIdentityEqual(mref);
                    }
                }
        
                // The item has no group the new owner controls, so all its member groups are
                // replaced by the owner's first controlled group alone. The groups stay unchanged
                // when the owner has no controlled groups or cannot be read.
                if (!ok) {
                    List newmogs = new ArrayList();
                    newmogs.add(cogs.get(0));
                    item.setMemberObjectGroupRefs(newmogs);                   
                } 
            } 
        }   
    }

    public String getForwardTo (RequestState req) {
        String forward = req.getParameter(PARM_FORWARD_TO);
        // A submitted value equal to the forward select's null label key counts as no forward
        // target. Otherwise choosing nothing would start a forward confirmation.
        if ("UI_APPR_JAVA_FORWARD_TO".equals(forward)) {
            forward = null;
        }
        return forward;
    }

    public HtmlPage generate () throws GarrefenException {
        HtmlPage page = null;
        RequestState req  = getRequestState();
        Session ws = req.getGarrefenSession();
        GenericObject view = getView();

        transferPageState(_page);

        /* Setup command variables */
        String lastCommand = view.getString("command");
        // A stored command means the user is confirming an operation, so the confirmation page
        // replaces the approval table.
        if (lastCommand != null) {
            page = generateConfirmation(req, view, ws, lastCommand);
        } else {
            page = generateMain(req, view, ws);
        }

        /* Commit the view back to the request state */
        saveView(view);
        return page;
    }

    private HtmlPage generateMain(RequestState req, GenericObject view, Session ws) 
    throws GarrefenException {
        /* If we have a summary message, transfer it */                
        String summary = req.getAttribute(ATT_SUMMARY_MESSAGE);
        if (summary != null) {
            _page.addError(summary);
            req.removeAttribute(ATT_SUMMARY_MESSAGE);
        }
               
        /* Get the approver from the view */
        boolean newApprover = true;
        // The approver comes from the request parameter first, then from the stored view, and
        // finally from the session subject's name. Only a value taken from the view reuses the
        // cached forwarding lookup.
        String approverId = req.getParameter(PARM_NEW_APPROVER);
        if (approverId == null) {
            approverId = view.getString("approverId");
            if (approverId != null) {
                newApprover = false;
            } else {
                approverId = ws.getSubject().getName();
            }
        }
        view.put("approverId", approverId);

        boolean viewingSelf = ws.getUser().equals(approverId);
        
        String forwarding = null;
        if (!newApprover) {
            forwarding = view.getString("forwarding");
        } else {
            // No forwarding lookup is done for "All Approvers" or for the current user, so
            // forwarding stays null in those cases.
            if (!ALL_APPROVERS.equals(approverId) && !viewingSelf) {
                WSUser user = (WSUser)ws.getObject(Type.USER, approverId);
                ObjectRef ref = user.getForwardAdminRef();
                if (ref != null) {
                    forwarding = ref.getName();
                }
                view.put("forwarding", forwarding);
            }
        }
        if (forwarding != null) {
            Message msg = new Message("UI_APPR_JAVA_FWD_ERR_MSG", approverId, forwarding);
            _page.addError(msg);
        }
        
        /* Add in the columns */
        if (!viewingSelf) {
            _table.addColumn("UI_APPR_JAVA_APPROVER_COL_LABEL");
            _table.setLinkColumn(1);
        }
        _table.addColumn("UI_APPR_JAVA_REQUEST_COL_LABEL");
        _table.addColumn("UI_APPR_JAVA_REQUESTER_COL_LABEL");
        _table.addColumn("UI_APPR_JAVA_DESCRIPTION_COL_LABEL");

        /* Setup the command buttons */
        ButtonRow topButtons = new ButtonRow();
        ButtonRow buttons = new ButtonRow();
        buttons.add(new Button(CMD_APPROVE, "UI_APPR_JAVA_APPROVE"));
        buttons.add(new Button(CMD_REJECT, "UI_APPR_JAVA_REJECT"));

        /* Setup the approval queue */                
        boolean cacheControlledApprovers = false;
        List approvers = null;
        if (cacheControlledApprovers) {
            approvers = view.getList("approvers");
        }

        if (approvers == null || !cacheControlledApprovers){
            approvers = FormUtil.getApprovers(ws);
            if (cacheControlledApprovers) {
                view.put("approvers", approvers);
            }
        }

        /* Only bother adding the select if we have any approvers */
        if ((approvers != null) && (approvers.size() > 0)) {
            Select s = new Select();
            s.setCommand(CMD_REFRESH);
            s.setName(PARM_NEW_APPROVER);
            s.setValue(approverId);
            List allApprovers = new ArrayList(approvers);
            // The value and its label key are inserted as two adjacent entries at the front. The
            // "All Approvers" option appears only when the list holds more than two entries.
            if (approvers.size() > 2) {
                allApprovers.add(0, ALL_APPROVERS);
                allApprovers.add(1, "UI_APPR_JAVA_ALL_APPROVERS");
            }               
            s.setValueMap(allApprovers);
            topButtons.add(new Label("UI_APPR_JAVA_LIST_APPROVALS_LABEL"));
            topButtons.add(s);
        }

        /* Setup the similar approvers */
        List forwardApprovers = FormUtil.getSimilarApprovers(ws);

        /* Only bother adding the select if we have forwarding options */
        if (forwardApprovers != null) {           
            Select s = new Select();
            s.setCommand(CMD_REFRESH);
            s.setName(PARM_FORWARD_TO);
            s.setNullLabel("UI_APPR_JAVA_FORWARD_TO");
            s.setValueMap(forwardApprovers);
            buttons.add(s);
        }

        /* Add the approvals for a specific approver */
        if (!ALL_APPROVERS.equals(approverId)) {
            addApprovals(view, ws, approverId, viewingSelf);
        } else {
            // In "All Approvers" mode every approver's items go into one table and one approvals
            // map.
            for (int i = 0; i < approvers.size(); i += 2) {
                addApprovals(view, ws, (String)approvers.get(i), viewingSelf);
            }
        }

        /* Sort the table and add it to the page */
        _table.sort();

        /* Add everything to the page */
        _page.add(topButtons);
        _page.add(_table);
        _page.add(buttons);
        return _page;
    }

    /**
     * Adds the approvals to the supplied approver
     * @param view The view.
     * @param ws The session.
     * @param approver The approver.
     * @param viewingSelf True if viewing self.
     * @throws GarrefenException Thrown if the search fails.
     */
    private void addApprovals(GenericObject view, Session ws, String approver, boolean viewingSelf)
            throws GarrefenException {
        
        /* Create a map that goes from the row id to the request selection */
        Map approvals = (Map) view.get("approvals");
        // This maps each row id to its request text. generateConfirmation() uses it to show names
        // for the selected ids, and clearConfirmation() discards it.
        if (approvals == null) {
            approvals = new HashMap();
            view.put("approvals", approvals);
        }

        RepositoryResult items = ws.listWorkItems(approver);
        if (items != null) {                    
            while (items.hasNext()) {
                RepositoryResult.Row row = items.next();
                // Completed work items are left out of the table and the map.
                if (row.getAttribute(Attribute.COMPLETE) == null) {
                    SortingTable.Row trow = new SortingTable.Row();
                    String request = getRequestColumn(row);
                    // The row key is the work item id, which comes back as the selection and is
                    // later passed to approve, reject or checkout.
                    trow.setKey(row.getId());
                    if (!viewingSelf) {
                        trow.addCell(approver);
                    }
                    trow.addCell(request);
                    trow.addCell(row.getAttribute(Attribute.REQUESTER));  
                    trow.addCell(row.getAttribute(Attribute.DESCRIPTION));
                    _table.add(trow);
                    
                    /* Add the approval to the list of approvals */
                    approvals.put(row.getId(), request);
                }
            }
        }
    }

    /**
     * Formats and returns the value of the Attribute.REQUEST column in the supplied row.
     * @param row The row to be formatted.
     * @return The formatted string.
     */
    private String getRequestColumn(RepositoryResult.Row row) {        
        String value = row.getAttribute(Attribute.REQUEST);
        // When there is no request text, the account id is used, and failing that a fixed
        // placeholder.
        if (value == null) {
            value = row.getAttribute(Attribute.ACCOUNT_ID);
            if (value == null) {
                value = "Unknown Request";
            }
        } else {
            // The search is for a literal backslash followed by "n" (two characters), not a
            // newline. Each one becomes a single space, and a trailing one is dropped, so
            // "Create\\nUser" gives "Create User" and "abc\\n" gives "abc". Each pass searches
            // again from the start of the rebuilt string.
            int psn = value.indexOf("\\n");
            if (psn >= 0) {
                StringBuffer b = new StringBuffer();
                while (psn >= 0) {
                    b.setLength(0);
                    b.append(value.substring(0, psn));
                    if (psn + 2 < value.length()) {
                        b.append(" ");
                        b.append(value.substring(psn + 2));
                    }
                    value = b.toString();
                    psn = value.indexOf("\\n");
                }
            }
        }
        return value;
    }
    
	/**
	 * Returns a localized error message that can be shown to the user. For
	 * GarrefenExceptions the getLocalizedMessage method is called.
	 * For all other exceptions the toString method is called.
	 * 
	 * @param t The exception
	 * @param locale Used where the localized error message is available.
	 * @return The error message.
	 */
    
    public String getNiceMessage(Throwable t, Locale locale) {
        String msg;        
        // GarrefenException supplies a message in the given locale; any other throwable falls back
        // to toString().
        if (!(t instanceof GarrefenException)) {
            msg = t.toString();
        } else {
            msg = ((GarrefenException)t).getLocalizedMessage(locale);
        }
        return msg;
    }    
    
    private HtmlPage generateConfirmation(RequestState state, GenericObject view, Session ws, String lastCommand) 
        throws GarrefenException {             
        
        Message title = null;
        if (lastCommand.equals(CMD_APPROVE)) {
            title = new Message("UI_APPR_JAVA_CONFIRM_APPROVALS");
        } else if (lastCommand.equals(CMD_REJECT)) {
            title = new Message("UI_APPR_JAVA_CONFIRM_REJECTIONS");
        } else if (lastCommand.equals(CMD_FORWARD)) {
            title = new Message("UI_APPR_JAVA_CONFIRM_FORWARDING", view.getString("forwardTo"));
        } else {
            // A command that is not Approve, Reject or Forward still gets a confirmation page,
            // with a generic title.
            title = new Message("UI_APPR_JAVA_CONFIRM_UNKNOWN_OPERATION");
        }
                
        _page.setTitle(title.getMessage(state.getLocale()));

        /* Setup the confirmation table */
        ConfirmationTable cp = new ConfirmationTable();
        List ids = view.getList("ids");
        if (ids != null) {
            List names = new ArrayList();
            Map approvals = (Map) view.get("approvals");
            for (int i = 0; i < ids.size(); ++i) {
                String id = (String)ids.get(i);
                String name = null;
                if (approvals != null) {
                    name = (String) approvals.get(id);
                }
                // An id missing from the approvals map is shown as the raw id.
                if (name == null) {
                    name = id;
                }      
                names.add(name);
            }

            /* Add the rows to the page */
            cp.setRows(names);
        }
        _page.add(cp);

        /* Add in the buttons */
        ButtonRow buttons = new ButtonRow();
        _page.add(buttons);
        buttons.add(new Button(CMD_OK, "UI_OK_LABEL"));
        buttons.add(new Button(CMD_CANCEL, "UI_CANCEL_LABEL"));
        return _page;    
    }
}
