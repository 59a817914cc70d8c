/*
 * Runs account-management commands chosen in a web request (update, delete, enable, disable,
 * unlock, start or stop active sync) against users, organizations, admin groups, resources or
 * resource objects, and shows one table row per outcome. generate first calls processRequest,
 * which either replays results stored as XML in the HTTP session attribute "_wsResults" or calls
 * doRequest to run the commands and then stores them; _results is the shared list that generate
 * reads. doRequest picks the command and the kind of target from request parameters and dispatches
 * to one of four doCommand overloads, which turn successes and caught exceptions into
 * GarrefenResult objects labeled with an "accountId" result. Organization deletes walk child
 * organizations depth-first so children go before their parent. Each row flattens a result's
 * ResourceResult items into a resource summary plus HTML-escaped error and message lines.
 */
package com.garrefen.ui.web.account;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceResult;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionUtil;
import com.garrefen.ui.Table;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Table whose only state, the result list, is filled by processRequest and read by generate;
 * generate calls processRequest itself, so rows are always built from a filled or restored list.
 */
public class ResultTable extends Table
{
    public static final String code_id = 
        "$Id: ResultTable.java,v 1.14 2008/11/05 21:57:26 devuser Exp $";

    // ----------------------------------------------------------
    public static final String GET_USER_FROM_RESOURCES = "getUserFromResources";
    public static final String FORCE = "force";
    /**
     * Request parameter holding the radio choice; it carries either one of the account options or
     * one of the organization options below, and values are compared ignoring case.
     */
    public static final String DELETE_RADIO_OPTIONS = "delRad";
    /**
     * Account options: doRequest maps each to a combination of the deleteWSAccount,
     * deprovisionAccount, unassignAccount and unlinkAccount flags; for example wsUserAndResAccts
     * sets both deprovisionAccount and deleteWSAccount.
     */
    public static final String OPTION_DELETE_WS_USER_ONLY = "wsUserOnly";
    public static final String OPTION_DELETE_WS_USER_AND_RES_ACCTS = "wsUserAndResAccts";
    public static final String OPTION_DELETE_RES_ACCTS = "deleteResAccts";
    public static final String OPTION_DELETE_AND_UNASSIGN_RES_ACCTS = "deleteAndUnassignResAccts";
    public static final String OPTION_UNASSIGN_RES_ACCTS = "unassignResAccts";
    public static final String OPTION_UNLINK_RES_ACCTS = "unlinkResAccts";
    /**
     * Organization options, read from the same parameter only when deleteOrgs is "true": wsOrgOnly
     * deletes just the organization object, wsOrgAndResOrg also deletes the resource container of
     * a virtual organization.
     */
    public static final String OPTION_DELETE_WS_ORG_ONLY = "wsOrgOnly";
    public static final String OPTION_DELETE_WS_ORG_AND_RES_ORG = "wsOrgAndResOrg";
    

    // ----------------------------------------------------------
    //
    // Instance Data
    //
    // ----------------------------------------------------------

    ArrayList _results; // <GarrefenResult>

    // ----------------------------------------------------------
    //
    // Methods
    //
    // ----------------------------------------------------------

    public void UserTable()
    {
    }

    /**
     * State is normally initialized progressively from the
     * request.  However, this will accept a list of result
     * objects.
     */
    public void setResults(ArrayList reslist) {
        // The list is stored as given. processRequest later overwrites it with session-stored
        // results when they exist, or with new results when doRequest produced any; otherwise this
        // list is what gets rendered and then serialized into the session.
        _results = reslist;
    }

    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response)
    throws GarrefenException {

        // Must run before rows are built, because it fills _results either from the session or by
        // executing the requested command.
        processRequest(hs, req, s);

        //--------------------------------------------------
        // Set up the UI table characteristics
        //--------------------------------------------------
        // Names of information elements 
        ArrayList list = new ArrayList(); 
        // Column order fixes the rowData indices used below: 0 name, 1 status, 2 resources, 3
        // messages.
        list.add( new Column("Name", "UI_RESULTTABLE_COL_LABEL_NAME") );
        list.add( new Column("Status", "UI_RESULTTABLE_COL_LABEL_STATUS") );
        list.add( new Column("Resources", "UI_RESULTTABLE_COL_LABEL_RESOURCES", false) );
        list.add( new Column("Messages", "UI_RESULTTABLE_COL_LABEL_MESSAGES", false) );
        setColumns( (Column[])list.toArray(new Column[list.size()]) );
        // commands (names are the values of the button);
        list.clear();
        list.add( new Button("command", "UI_DONE_LABEL") );
        setButtons( (Button[])list.toArray(new Button[list.size()]) );

        //--------------------------------------------------
        // The results must be rendered as Table.Rows.  The
        // rows must match to the columns that are in effect.
        //--------------------------------------------------
        if ((_results != null) && (_results.size() > 0)) {
            // The array is handed to setRows first and filled afterwards; a null entry in _results
            // leaves its slot null.
            int max = _results.size();
            Row[] rows = new Row[max];
            setRows(rows);

            for (int i = 0; i < max; i++) {
                GarrefenResult res = (GarrefenResult)_results.get(i);
                if (res != null) {
                    Object[] rowData = new Object[4];
                    // The label is the "accountId" result that the doCommand overloads add;
                    // results without it, such as the exception-only results from the organization
                    // delete paths, show "???".
                    String name = (String)res.getResult("accountId");
                    if (name == null) {
                        name = "???";
                    }
                    // Name and resource summary are escaped here, while column 3 is escaped item
                    // by item inside getErrors and getMessages so that its <br> separators stay as
                    // markup.
                    rowData[0] = escapeHtml(name);

                    // Any result whose isError is true shows "error"; every other result shows
                    // "ok".
                    String status = ((res.isError()) ? "error" : "ok");
                    rowData[1] = status;

                    // Passing the request locale lets display names that are message keys be
                    // translated, such as the LIGHTHOUSE_DISPLAY_NAME key set for organization
                    // deletes.
                    rowData[2] = escapeHtml(getResourceSummary(res, req.getLocale()));

                    StringBuffer b = new StringBuffer();
                    // Errors are written before plain messages on the same buffer, so every error
                    // line of a row comes first, each separated by <br>.
                    getErrors(res, b);
                    getMessages(res, b);
                    rowData[3] = b.toString();

                    rows[i] = new Row(null, rowData);
                }
            }
        }

        sort();
    }

    /**
     * Without a locale, display names are used as stored, so a message-key display name appears
     * untranslated.
     */
    public String getResourceSummary(GarrefenResult res) {
        return getResourceSummary(res, null);
    }

    /**
     * Builds a comma-separated list such as "+HR (u1), -Lighthouse" from the top-level items whose
     * value is a ResourceResult; nested results are not descended. CREATE adds "+", DELETE adds
     * "-", UPDATE adds no prefix and any other operation adds "?".
     */
    private String getResourceSummary(GarrefenResult res, Locale locale) {
        StringBuffer b = new StringBuffer();
        ArrayList items = res.getResults();
        if (items != null) { 
            for (int i = 0; i < items.size(); i++) {
                ResultItem item = (ResultItem)items.get(i);
                Object value = item.getValue();
                if (value instanceof ResourceResult) {
                    ResourceResult rr = (ResourceResult)value;
                    String resName = rr.getDisplayName();
                    // Display names are treated as message keys only when a locale was supplied.
                    if ((resName != null) && (locale != null)) {
                        resName = (new Message(resName)).getMessage(locale);
                    }
                    // Duplicates are skipped by a substring test on the text built so far, so a
                    // name already occurring anywhere in it, including inside a longer name or an
                    // account id, is not added again; for example after "Mailbox" a later "Mail"
                    // is skipped.
                    String resSum = b.toString();
                    if ((resName != null) && (resSum.indexOf(resName) < 0)) {
                        if (b.length() > 0) {
                            b.append(", ");
                        }
                        ResourceResult.Operation op = rr.getOperation();
                        if (op == ResourceResult.Operation.CREATE) {
                            b.append("+");
                        } else if (op == ResourceResult.Operation.DELETE) {
                            b.append("-");
                        } else if (op == ResourceResult.Operation.UPDATE) {
                            // don't add any extra chars
                        } else {
                            // currently not mapped;
                            // add this char to indicate uncertainty
                            b.append("?");
                        }
                        b.append(resName);
                        // The account id follows in parentheses; a null id adds nothing, giving
                        // just "-HR".
                        String accountId = rr.getAccountId();
                        if (accountId != null) {
                            b.append(" (" + accountId + ")");
                        }
                    }
                }
            }
        }

        return b.toString();
    }

    /**
     * Collects error texts depth-first: an error item contributes its message text with the class
     * name stripped, and a non-error item holding a ResourceResult causes that result's own items
     * to be visited, so nested errors appear where their ResourceResult sits in the list.
     */
    private void getErrors(GarrefenResult res, StringBuffer b) {
        if (res != null) {
            List items = res.getResults();
            if (items != null) { 
                for (int i = 0; i < items.size(); i++) {
                    // items holding a ResourceResult are searched
                    // recursively through its own result.
                    //
                    ResultItem item = (ResultItem)items.get(i);
                    // An item that is itself an error is not descended into, even when its value
                    // is a ResourceResult.
                    if (item.isError()) {
                        String msg = escapeHtml(Util.stripClassName(item.getMessageText()));
                        if (b.length() > 0) {
                            // The separator goes only between entries; b may already hold text
                            // from an earlier call or recursion level, so the test uses b's length
                            // rather than the loop index.
                            b.append("<br>");
                        }
                        b.append(msg);
                    }
                    else if (item.getValue() instanceof ResourceResult) {
                        ResourceResult rr = (ResourceResult)item.getValue();
                        if (rr != null) {
                            getErrors(rr.getResult(), b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as getErrors but for non-error messages, taken from getMessage instead of
     * getMessageText; because it is called after getErrors on the same buffer, its first line gets
     * a leading <br> whenever any error was written.
     */
    private void getMessages(GarrefenResult res, StringBuffer b) {
        if (res != null) {
            List items = res.getResults();
            if (items != null) { 
                for (int i = 0; i < items.size(); i++) {
                    // items holding a ResourceResult are searched
                    // recursively through its own result.
                    //
                    ResultItem item = (ResultItem)items.get(i);
                    // Because of the else-if, an item failing this test, including an error item,
                    // is still descended into when its value is a ResourceResult.
                    if (item.isMessage() && (!item.isError())) {
                        Message m = item.getMessage();
                        String msg = escapeHtml(Util.stripClassName(m.getMessage()));
                        if (b.length() > 0) {
                            b.append("<br>");
                        }
                        b.append(msg);
                    }
                    else if (item.getValue() instanceof ResourceResult) {
                        ResourceResult rr = (ResourceResult)item.getValue();
                        if (rr != null) {
                            getMessages(rr.getResult(), b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces &, <, >, the double quote and the single quote with entities, e.g. a<b becomes
     * a&lt;b, and returns null for null. Text that already holds entities is escaped again, so
     * &amp; becomes &amp;amp;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void processRequest(HttpSession hs, ServletRequest req, Session s)
    throws GarrefenException {
        // previously computed results are kept as an xml string in the
        // HttpSession.  if none are found, do the operations and store
        // the serialized results in the session.  they will be read from
        // the session on subsequent requests.
        String xml = (String)hs.getAttribute("_wsResults");
        // Only a request finding no stored attribute runs the commands; while the attribute is
        // present, every call, whatever its parameters, replays the stored XML.
        if (xml == null) {
            doRequest(hs, req, s);
            // Nothing is stored when doRequest produced no results and setResults was never
            // called, so the next request runs the commands again.
            if (_results != null) {
                hs.setAttribute("_wsResults", serializeResults(_results));
            }
        } else {
            try {
                _results = deserializeResults(xml);
            } catch (GarrefenException e) {
                // On a restore failure _results keeps whatever it held before and an error text is
                // set on the table instead of throwing.
                setError("Unable to restore previously saved results.");
            }
        }
    }

    /**
     * Wraps each result's own XML, written by toXml, in a GarrefenResults root whose children
     * deserializeResults iterates; a null list gives an empty root.
     */
    private String serializeResults(ArrayList reslist) {
        StringBuffer b = new StringBuffer();
        b.append("<GarrefenResults>\n");
        if (reslist != null) {
            for (int i = 0; i < reslist.size(); i++) {
                GarrefenResult r = (GarrefenResult)reslist.get(i);
                r.toXml(b);
            }
        }
        b.append("</GarrefenResults>\n");
        return b.toString();
    }

    private ArrayList deserializeResults(String xml) 
    throws GarrefenException {
        // Returns null only for null input; a parse that yields no document or no root gives an
        // empty list.
        ArrayList list = null;
        if (xml != null) {
            list = new ArrayList();
            XmlUtil xu = XmlUtil.getDefault();
            Document d = xu.parseString(xml, false);
            if (d != null) {
                Element e = d.getDocumentElement();
                if (e != null) {
                    // the root just holds the list.
                    //
                    for (Element child = XmlUtil.getChildElement(e); 
                         child != null; 
                         child = XmlUtil.getNextElement(child)) {

                        // each child is recreated from its XML
                        Object o = XmlObjectFactory.create(child);
                        // generate casts every entry to GarrefenResult, so each child element must
                        // recreate one.
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the command and the selected objects from the request,
     * runs the command on them and keeps the results.
     */
    public void doRequest(HttpSession hs, ServletRequest req, Session s)
    throws GarrefenException {
        // Stays null unless a branch produced results, in which case it replaces _results at the
        // end.
        ArrayList lclResults = null; // <GarrefenResult>
        // ------------------------------------------------------------------
        // the command comes from the "command" parameter or, failing that,
        // from the name of the button that was pressed.  "Unassign",
        // "Unlink" and "De-provision" are all handled as "Delete".
        // ------------------------------------------------------------------
        String[] userNames = null;
        String[] adminGroupNames = null;
        String[] objGroupNames = null;
        String[] resourceNames = null;
        String[] objTypes = null;
        // An explicit command parameter wins; only when it is absent are the button parameters
        // tried in the fixed order below, and the first one present decides both command and
        // title. A command given through the parameter keeps the default update title.
        String command = req.getParameter("command");

        // this is the default title
        setTitle("UI_RESULTTABLE_UPDATE_RESULTS_TITLE");

        if (command == null) {
            command = req.getParameter("Update");
            if (command != null) {
                command = "Update";
            }
            if (command == null) {
                command = req.getParameter("Delete");
                // The assignments inside the condition make the first of Delete, Unassign, Unlink
                // or De-provision that is present yield the command "Delete"; which button was
                // pressed is not kept, and the kind of delete comes from the radio option
                // parameter instead.
                if ((command != null) || 
                    ((command = req.getParameter("Unassign")) != null) || 
                    ((command = req.getParameter("Unlink")) != null) || 
                    ((command = req.getParameter("De-provision")) != null)) {
                    command = "Delete";
                    setTitle("UI_RESULTTABLE_DELETE_RESULTS_TITLE");
                }
            }
            if (command == null) {
                command = req.getParameter("Enable");
                if (command != null) {
                    command = "Enable";
                    setTitle("UI_RESULTTABLE_ENABLE_RESULTS_TITLE");
                }
            }
            if (command == null) {
                command = req.getParameter("Disable");
                if (command != null) {
                    command = "Disable";
                    setTitle("UI_RESULTTABLE_DISABLE_RESULTS_TITLE");
                }
            }
            if (command == null) {
                command = req.getParameter("Unlock");
                if (command != null) {
                    command = "Unlock";
                    setTitle("UI_RESULTTABLE_UNLOCK_RESULTS_TITLE");
                }
            }
            if (command == null) {
                command = req.getParameter("Start Active Sync");
                if (command != null) {
                    command = "Start Active Sync";
                    setTitle("UI_RESULTTABLE_START_ACTIVE_SYNC_RESULTS_TITLE");
                }
            }
            if (command == null) {
                command = req.getParameter("Stop Active Sync");
                if (command != null) {
                    command = "Stop Active Sync";
                    setTitle("UI_RESULTTABLE_STOP_ACTIVE_SYNC_RESULTS_TITLE");
                }
            }
        }
        // the names for the entries in the table depend on the level of detail in the
        // request.
        objTypes = req.getParameterValues("ObjectType");
        // Target parameters are named by the Type values; several may be present, but only one
        // branch below runs, tried in the order resource objects, resources, admin groups, then
        // users and organizations.
        userNames = req.getParameterValues(Type.USER.toString());
        adminGroupNames = req.getParameterValues(Type.ADMIN_GROUP.toString());
        objGroupNames = req.getParameterValues(Type.OBJECT_GROUP.toString());
        resourceNames = req.getParameterValues(Type.RESOURCE.toString());

        // we are called several different ways.  need to figure out
        // what the user (names) wants to do.
        if (command != null && objTypes != null) {
            // resource objects
            if (lclResults == null) {
                lclResults = new ArrayList(); // <GarrefenResult>
            }
            // These are parallel arrays indexed together with ObjectType, so each must have at
            // least as many values as ObjectType or the loop throws
            // ArrayIndexOutOfBoundsException.
            String[] resTypes = req.getParameterValues("ResourceType");
            String[] resNames = req.getParameterValues("ResourceName");
            String[] resIds = req.getParameterValues("ResourceId");
            String[] objNames = req.getParameterValues("ObjectName");
            String[] objIds = req.getParameterValues("ObjectId");
            for (int i = 0; i < objTypes.length; i++) {
                GarrefenResult r = doCommand(s, command, "ResourceObject", 
                                            resTypes[i], resNames[i], resIds[i], 
                                            objTypes[i], objNames[i], objIds[i]);
                lclResults.add(r);
            }
        }
        else if (resourceNames != null) {
            // This branch runs even without a command; a resource only yields a result when
            // starting or stopping active sync throws, so successes and unrecognized commands add
            // nothing and _results keeps its earlier value.
            for (int i = 0; i < resourceNames.length; i++) {
                GarrefenResult r = null;
                String resourceName = resourceNames[i];
                try {
                    if ("start active sync".equalsIgnoreCase(command)) {
                        SessionUtil.startActiveSyncOnResource(s, resourceName);
                    }
                    else if ("stop active sync".equalsIgnoreCase(command)) {
                        SessionUtil.stopActiveSyncOnResource(s, resourceName);
                    }
                }
                catch(Throwable th) {
                    r = new GarrefenResult();
                    r.addException(th);
                    // The text picks the verb from the command, e.g. "Error starting R1. "
                    // followed by the exception's toString.
                    r.addMessage("Error " + ("stop active sync".equalsIgnoreCase(command) ? "stopping " : "starting ")
                                 + resourceName + ". " + th.toString());
                }
        
                if (r != null) {
                    if (lclResults == null) {
                        lclResults = new ArrayList(); // <GarrefenResult>
                    }
                    lclResults.add(r);
                }
            }
        } 
        else if ((command != null) && (adminGroupNames != null)) {
            // delete admin groups
            if (lclResults == null) {
                lclResults = new ArrayList(); // <GarrefenResult>
            }
            // The admin group doCommand throws on lookup or permission failure, which leaves
            // doRequest and skips the remaining groups.
            for (int i = 0; i < adminGroupNames.length; i++) {
                GarrefenResult r = doCommand(s, adminGroupNames[i], command);
                lclResults.add(r);
            }
        } else if ((userNames != null) || (objGroupNames != null)) {
            // we are doing something with users or orgs
            //
            
            // see if a resAcct delete is requested
            boolean getUserFromResources = true;
            // getUserFromResources defaults to true and is turned off only by the exact value
            // "false".
            boolean deleteWSAccount = false;
            boolean deprovisionAccount = false;
            boolean unassignAccount = false;
            boolean unlinkAccount = false;
            String getUserFromResourcesVal = req.getParameter(GET_USER_FROM_RESOURCES);
            if ((getUserFromResourcesVal != null) && ("false".equals(getUserFromResourcesVal))) {
                getUserFromResources = false;
            }
            // A missing or unrecognized value leaves all four flags false; wsUserAndResAccts, for
            // example, sets deprovisionAccount and deleteWSAccount.
            String deleteVal = req.getParameter(DELETE_RADIO_OPTIONS);
            if (deleteVal != null) {
                if (OPTION_DELETE_WS_USER_ONLY.equalsIgnoreCase(deleteVal)) {
                    deleteWSAccount = true;
                } else if (OPTION_DELETE_WS_USER_AND_RES_ACCTS.equalsIgnoreCase(deleteVal)) {
                    deprovisionAccount = true;
                    deleteWSAccount = true;
                } else if (OPTION_DELETE_RES_ACCTS.equalsIgnoreCase(deleteVal)) {
                    deprovisionAccount = true;
                } else if (OPTION_DELETE_AND_UNASSIGN_RES_ACCTS.equalsIgnoreCase(deleteVal)) {
                    unassignAccount = true;
                    deprovisionAccount = true;
                } else if (OPTION_UNASSIGN_RES_ACCTS.equalsIgnoreCase(deleteVal)) {
                    unassignAccount = true;
                } else if(OPTION_UNLINK_RES_ACCTS.equalsIgnoreCase(deleteVal)) {
                    unlinkAccount = true;
                }
            } 

            // Starts a fresh list; organizations handled below append to it, so a request naming
            // both users and organizations lists users first.
            if ((command != null) && (userNames != null)) {
                lclResults = new ArrayList();
                for (int i = 0; i < userNames.length; i++) {
                    GarrefenResult r = doCommand(s, userNames[i], command, Type.USER, getUserFromResources, 
                                                deleteWSAccount, deprovisionAccount, unassignAccount, unlinkAccount);
                    lclResults.add(r);
                }
            }
            if ((command != null) && (objGroupNames != null)) {
                // we are doing something with org(s)
                if (lclResults == null) {
                    lclResults = new ArrayList();
                }

                // Only the exact value "true" selects the recursive delete; otherwise
                // organizations go through the same doCommand as users, with Type.OBJECT_GROUP and
                // the account flags.
                String deleteOrgs = req.getParameter("deleteOrgs");                    
                if (deleteOrgs != null && deleteOrgs.equals("true")) {
                    boolean deleteWSOrg = false;
                    boolean deleteResContainer = false;
                    String deleteOrgVal = req.getParameter(DELETE_RADIO_OPTIONS);
                    if (deleteOrgVal != null) {
                        if (OPTION_DELETE_WS_ORG_ONLY.equalsIgnoreCase(deleteOrgVal)) {
                            deleteWSOrg = true;
                        } else if (OPTION_DELETE_WS_ORG_AND_RES_ORG.equalsIgnoreCase(deleteOrgVal)) {
                            deleteWSOrg = true;
                            deleteResContainer = true;
                        }
                    } else {
                        // With no radio value only the organization object is deleted, never a
                        // resource container.
                        deleteWSOrg = true;                            
                    }

                    // delete each selected Org and look for children
                    for (int i=0; i<objGroupNames.length; i++) {
                        // this will delete children as appropriate
                        doCommand(s, objGroupNames[i], command, deleteWSOrg, deleteResContainer, lclResults);
                    }
                } else {
                    for (int i = 0; i < objGroupNames.length; i++) {
                        GarrefenResult r = doCommand(s, objGroupNames[i], command, Type.OBJECT_GROUP, getUserFromResources,
                                                    deleteWSAccount, deprovisionAccount, unassignAccount, unlinkAccount);
                        lclResults.add(r);
                    }
                }
            }
        }

        // When no branch produced a list, _results keeps its earlier value, such as one given
        // through setResults.
        if (lclResults != null) {
            _results = lclResults;
        }
    }

    /**
     * Runs the command on a user or org and labels the result with its name.
     */
    private GarrefenResult doCommand(Session s, String name, String command, 
                                    Type nameType, boolean getUserFromResources,
                                    boolean deleteWSAccount, boolean deprovisionAccount,
                                    boolean unassignAccount, boolean unlinkAccount) 
    {
        GarrefenResult result = null;
        try {
            // Commands are compared exactly; doRequest maps the De-provision button to "Delete",
            // so this case is reached only when the command parameter itself carries
            // "De-provision".
            if (command.equals("De-provision")) {
                // Users are addressed by name alone, organizations with Session.Scope.ALL; the
                // same split repeats for every command below.
                if (nameType == Type.USER) {
                    result = SessionUtil.deprovision(s, name, null, unassignAccount, unlinkAccount);
                } else {
                    result = SessionUtil.deprovision(s, name, Session.Scope.ALL, null, unassignAccount, unlinkAccount);
                }
            } else if (command.equals("Update")) {
                if (nameType == Type.USER) {
                    MethodTimer mt = new MethodTimer("doCommand(Update User)", this.getClass());
                    result = SessionUtil.reprovision(s, name, null, true, false);
                    mt.exit(false);
                } else {
                    result = SessionUtil.reprovision(s, name, Session.Scope.ALL, null, true, false);
                }
            } else if (command.equals("Delete")) {
                // Targets by flags: deprovision without deleteWSAccount gives ["~", "Lighthouse"];
                // deprovision with deleteWSAccount gives null; no deprovision gives ["Lighthouse"]
                // when deleteWSAccount is set and an empty list otherwise. For example
                // unassignResAccts leaves both false, so an empty list goes along with
                // unassignAccount true.
                List targets = null;

                if (deprovisionAccount) {
                    if (!deleteWSAccount) {
                        // Delete only resources from the Account.
                        targets = new ArrayList();
                        targets.add("~");
                        targets.add("Lighthouse");
                    }
                }
                else {
                    targets = new ArrayList();
                    if (deleteWSAccount) {
                        // Delete from LH only
                        targets.add("Lighthouse");
                    }
                }
                
                if (nameType == Type.USER) {
                    result = SessionUtil.deprovision(s, name, targets, unassignAccount, unlinkAccount);
                } else {
                    result = SessionUtil.deprovision(s, name, Session.Scope.ALL, targets, unassignAccount, unlinkAccount);
                }
            } else if (command.equals("Enable")) {
                if (nameType == Type.USER) {
                    result = SessionUtil.enable(s, name, null);
                } else {
                    result = SessionUtil.enable(s, name, Session.Scope.ALL, null);
                }
            } else if (command.equals("Disable")) {
                if (nameType == Type.USER) {
                    result = SessionUtil.disable(s, name, null);
                } else {
                    result = SessionUtil.disable(s, name, Session.Scope.ALL, null);
                }
            } else if (command.equals("Unlock")) {
                if (nameType == Type.USER) {
                    result = SessionUtil.unlock(s, name, null);
                } else {
                    result = SessionUtil.unlock(s, name, Session.Scope.ALL, null);
                }
            }
        } catch (GarrefenException e) {
            result = new GarrefenResult();
            result.addException(e);
        }

        // An unrecognized command leaves result null; an empty result is created so the call still
        // returns a labeled result.
        if (result == null) {
            result = new GarrefenResult();
        }
        
        // Organizations are labeled with their displayable name, fetched after the command ran;
        // users are labeled with the name as given.
        if (nameType == Type.OBJECT_GROUP) {
            try { 
                ObjectGroup org = (ObjectGroup) s.getObject(nameType, name);                        
                result.addResult("accountId", org.getDisplayableName());
            } catch (GarrefenException e) {
                result = new GarrefenResult();
                result.addException(e);
            }
        } else {
            result.addResult("accountId", name);
        }

        return result;
    }

    /**
     * Only used for Delete command right now.
     */
    private GarrefenResult doCommand(Session s, String command, 
                                    String type, String resType, String resName, String resId,
                                    String objType, String objName, String objId) {
        GarrefenResult result = null;
        try {
            // Any other command, or a type other than "ResourceObject", leaves result null, so the
            // row shows an empty result labeled with the object id.
            if (command.equals("Delete")) {
                if ("ResourceObject".equalsIgnoreCase(type)) {
                    result = SessionUtil.deleteResourceObject(s, resType, resName, resId, objType, objName, objId);
                }
            }
        } catch (GarrefenException e) {
            result = new GarrefenResult();
            result.addException(e);
        }

        if (result == null) {
            result = new GarrefenResult();
        }
        
        // Labeled with the object id, not the object name.
        result.addResult("accountId", objId);
        return result;
    }

    /**
     * Deletes an organization's whole subtree: children first through deleteChildObjGroups, then
     * the organization itself, with results added straight to lclResults. Any command other than
     * "Delete" does nothing and adds no result.
     */
    private void doCommand(Session s, String objGroupName, String command, boolean deleteWSOrg, boolean deleteResContainer, ArrayList lclResults) {
        GarrefenResult result = null;
        if (command.equals("Delete")) {
            // delete children first.  if not allowed to deltree
            // from get go, it will fail at first child that is not empty
            deleteChildObjGroups(s, objGroupName, deleteWSOrg, deleteResContainer, lclResults);

            // get the org and delete it
            try {
                // Runs even when a child failed; a lookup or permission exception here is recorded
                // as a result without a label.
                deleteObjectGroup(s, objGroupName, deleteWSOrg, deleteResContainer, lclResults);
            } catch (GarrefenException e) {
                result = new GarrefenResult();
                result.addException(e);
                lclResults.add(result);
            }            
        }
    }
    
    /**
     * Post-order recursion: for each direct child it first clears that child's own children, then
     * deletes the child. Example: for A with child B and grandchild C, deleting A removes C, then
     * B, and the caller removes A. A failure is added to lclResults and the loop goes on with the
     * next sibling.
     */
    private void deleteChildObjGroups(Session s, String objGroupName, boolean deleteWSOrg, boolean deleteResContainer, ArrayList lclResults) {
        GarrefenResult result = null;
        try {
            // IMMEDIATE returns only direct children; depth comes from the recursion.
            String[] childObjGroupNames = s.getObjectNamesInObjectGroup(objGroupName, Type.OBJECT_GROUP, Session.Scope.IMMEDIATE);
            // if the immediate org has children, delete each child's subtree recursively
            if (childObjGroupNames != null && childObjGroupNames.length > 0) {
                for (int i=0; i<childObjGroupNames.length; i++) {
                    // if it has children, delete first
                    deleteChildObjGroups(s, childObjGroupNames[i], deleteWSOrg, deleteResContainer, lclResults);

                    // this guy has no children -- dispatch and delete it
                    try {
                        deleteObjectGroup(s, childObjGroupNames[i], deleteWSOrg, deleteResContainer, lclResults);
                    } catch (GarrefenException e) {
                        result = new GarrefenResult();
                        result.addException(e);
                        lclResults.add(result);
                    }
                }
            }
        } catch (GarrefenException e) {
            // A failure to list children ends this level only; the caller still tries to delete
            // the organization.
            result = new GarrefenResult();
            result.addException(e);
            lclResults.add(result);
        }    
    }

    /**
     * Lookup and permission failures throw before anything is deleted; a failed organization
     * delete is caught and recorded, and the results go to lclResults.
     */
    private void deleteObjectGroup(Session s, String objGroupName, boolean deleteWSOrg, boolean deleteResContainer, ArrayList lclResults) throws GarrefenException {
        // get and delete an obj
        if (objGroupName != null) {
            boolean wsOrgDeleteFailed = false;
            ObjectGroup objgrp = (ObjectGroup) s.getObject(Type.OBJECT_GROUP, objGroupName);
            // The DELETE right is checked before either delete runs, so a refusal leaves both the
            // organization and its container untouched.
            s.checkPermission(objgrp, Right.DELETE);
            // cache here and use later to output error messages
            String displayName = objgrp.getDisplayableName();

            GarrefenResult result = new GarrefenResult();
            ResourceResult rr = null;
            if (deleteWSOrg) {
                try {
                    // Label and a ResourceResult describing a delete on the Lighthouse resource
                    // are added before the call, so the row shows "-" with that display name even
                    // when the delete fails and its exception is recorded.
                    result.addResult("accountId", displayName);
                    rr = new ResourceResult();
                    rr.setName("Lighthouse");
                    rr.setDisplayName("LIGHTHOUSE_DISPLAY_NAME");
                    rr.setOperation(ResourceResult.Operation.DELETE);
                    result.addResult("Xresource", rr);
                    s.deleteObject(Type.OBJECT_GROUP, objGroupName);
                } catch (GarrefenException e) {
                    result.addException(e);
                    wsOrgDeleteFailed = true;
                }
            }
            
            // if orgobj is virtual, a resource container was created
            if (objgrp.isVirtual() && deleteResContainer && !wsOrgDeleteFailed) {
                ObjectGroup.ResourceContainerInfo rci = objgrp.getResourceContainerInfo();
                if (rci != null) {
                    // get the resource for this resourceType
                    ObjectRef resref = rci.getResourceRef();
                    // The resource lookup and the adapter creation sit outside the try below, so
                    // their exceptions propagate to the caller.
                    Resource res = (Resource)s.getObject(Type.RESOURCE, resref.getId());
                    // The adapter gets the container only as its type and id.
                    GenericObject rescontainer = new GenericObject();
                    rescontainer.put("objectType", rci.getContainerType());
                    rescontainer.put("objectId", rci.getContainerId());

                    // null is passed as the context to deleteObject
                    ResourceAdapter ra = ResourceAdapterBase.getAdapterProxy(res, s);
                    
                    try {
                        rr = new ResourceResult();
                        rr.setName(res.getName());
                        rr.setDisplayName(res.getDisplayName());
                        rr.setAccountId(rci.getContainerId());
                        rr.setOperation(ResourceResult.Operation.DELETE);
                        GarrefenResult dresult = ra.deleteObject(rescontainer, null);
                        rr.setResult(dresult);


                        // start another wsResult -- or list of exceptions won't be labeled
                        if ((dresult != null) && (dresult.hasError())) {
                            lclResults.add(result);
                            // create a new result to collect the next set of items
                            result = new GarrefenResult();
                            result.addResult("accountId", displayName);
                        }

                    } catch (GarrefenException e) {
                        // start a new wsResult -- or list of exceptions wont get labeled
                        lclResults.add(result);
                        // create a new result to collect the next set of items 
                        result = new GarrefenResult();
                        // The exception path splits the same way and records the exception in the
                        // new result; rr here has no result set.
                        result.addResult("accountId", displayName);
                        result.addException(e);
                    }
                    
                    // Added to whichever result is current, which is the new one after either
                    // split.
                    result.addResult("Xresource", rr);
                }
            }
            
            // An empty result, as when neither delete was requested, adds no row.
            if (!result.isEmpty()) {
                lclResults.add(result);
            }
            
        }        
    }
        
    /**
     * Runs the command on an admin group and labels the result with its name.
     */
    private GarrefenResult doCommand(Session s, String adminGroupName, String command)
    throws GarrefenException
    {
        // Lookup and the DELETE permission check run for every command and throw out of the
        // method; only the delete itself is caught and turned into a result.
        GarrefenResult result = null;

        // get and check
        AdminGroup adgrp = (AdminGroup)s.getObject(Type.ADMIN_GROUP, adminGroupName);
        s.checkPermission(adgrp, Right.DELETE);
        
        // For any command other than "Delete" the method returns null, which doRequest still adds
        // to the list.
        if (command.equals("Delete")) {
            try {
                s.deleteObject(Type.ADMIN_GROUP, adminGroupName);
            } catch (GarrefenException e) {
                result = new GarrefenResult();
                result.addException(e);
            }
            if (result == null) {
                result = new GarrefenResult();
            }
            result.addResult("accountId", adminGroupName);
        } 
        
        return result;
    }
}
