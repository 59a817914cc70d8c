package com.garrefen.rpc;

import com.garrefen.adapter.ResourceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * The AccountTreeBrowserServlet class retrieves reconciliation data from the
 * server and returns the data back in the appropriate format. See the class
 * Javadoc for the {@link com.garrefen.rpc.AbstractTreeBrowserServlet} class for
 * additional details on the supported return formats.
 * 
 */
public class AccountTreeBrowserServlet extends AbstractTreeBrowserServlet {

    /**
     * CVS version string
     */
    public static final String code_id = "$Id: AccountTreeBrowserServlet.java,v 1.10 2008/11/05 21:56:53 devuser Exp $";

    /**
     * Request/session parameter indicating the which view is displayed in the
     * account tree browser
     */
    public static final String VIEW_PARAM = "view";

    /**
     * Indicates to the tree browser that the view displayed will be a resource
     * view
     */
    public static final String RESOURCE_VIEW = "resource";

    /**
     * Indicates to the tree browser that the view displayed will be a user view
     */
    public static final String USER_VIEW = "user";

    /*
     * Elements from the node id of a resource type
     */

    /** Node id field used to uniquely identify a resource type element */
    public static final String RESTYPE_ATTR = "ResourceTypeFolder";
    /** Node id field used to uniquely identify a resouce element */
    public static final String RESOURCE_ATTR = Type.RESOURCE.getName();
    /** Node id field used to uniquely identify an organization element */
    public static final String ORG_ATTR = Type.OBJECT_GROUP.getName();
    /** Node id field used to uniquely identify a user element */
    public static final String OWNER_ATTR = "Owner";
    /**
     * Node id field holding the reconciliation situation of an account
     * element. It is part of the node id in both the resource and the user
     * view, so account nodes carry the same id fields in either view.
     */
    public static final String SITUATION_ATTR = "Situation";
    /** Node id field used to uniquely identify a user name (in users view) */
    public static final String NAME_ATTR = "Name";
    /**
     * Node id field used to uniquely identify a user guid (in resource view)
     */
    public static final String GUID_ATTR = "GUID";

    /**
     * Menu action that pops up a dialog giving the user an option to reconcile
     * selected accounts
     */
    public static final String RECONCILE_ACCOUNT_COMMAND = "reconcile";
    /**
     * Menu action that pops up a dialog giving the user an option to link
     * accounts to an account index
     */
    public static final String LINK_ACCOUNT_COMMAND = "linkAcct";
    /**
     * Menu action that pops up a dialog giving the user an option to remove
     * selected account(s) from an account index
     */
    public static final String UNLINK_ACCOUNT_COMMAND = "unlinkAcct";
    /** Menu action that pops up a dialog to re-create selected accounts */
    public static final String CREATE_ACCOUNT_COMMAND = "createAcct";
    /** Menu action that pops up a dialog to delete selected accounts */
    public static final String DELETE_ACCOUNT_COMMAND = "deleteAcct";
    /** Menu action that pops up a dialog to disable selected accounts */
    public static final String DISABLE_ACCOUNT_COMMAND = "disableAcct";
    /** Menu action that pops up a dialog to create a user from the account */
    public static final String CREATE_USER_COMMAND = "createUser";
    /** Menu action that brings up an identity request */
    public static final String ASSIGN_OWNER_COMMAND = "assignOwner";
    /**
     * Menu action that pops up a dialog allowing user to remove user claim
     * assignments
     */
    public static final String REMOVE_CLAIMS_COMMAND = "removeClaims";
    /** Menu action that displays reconciliation details for an account */
    public static final String VIEW_ACCOUNT_COMMAND = "view";

    /**
     * "Other" column attribute names that are displayable in the client (tree)
     * browser viewing user->accounts or resources->accounts
     */
    public static final String[] userColAttrNames = { NAME_ATTR, SITUATION_ATTR, RESOURCE_ATTR };
    /**
     * In both views the first two columns are NAME_ATTR and SITUATION_ATTR; only the third column
     * differs.
     */
    public static final String[] resourceColAttrNames = { NAME_ATTR, SITUATION_ATTR, OWNER_ATTR };

    /**
     * "Other" id attribute names that are returned and surfaced to the client
     * (tree) browser
     */
    private static final String[] ID_ATTRS = new String[] { RESTYPE_ATTR, RESOURCE_ATTR, ORG_ATTR, OWNER_ATTR, SITUATION_ATTR, NAME_ATTR, GUID_ATTR };

    /** Identifies a popup menu with no menu items */
    private static final String NOACTION_MENU = "noAction";
    /** Identifies the account popup menu */
    private static final String ACCOUNT_MENU = "account";

    /**
     * Returns the resource type element of a node id by extracting the
     * text between the first and second separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The resource type extracted from the node id, or null if the
     *         resource type could not be identified.
     */
    public static String unpackResType(String nodeId) {
        // Positions 0 to 6 used by the unpack methods follow the order of ID_ATTRS. RESTYPE_ATTR
        // is 0, RESOURCE_ATTR 1, ORG_ATTR 2, OWNER_ATTR 3, SITUATION_ATTR 4, NAME_ATTR 5 and
        // GUID_ATTR 6.
        return extractNodeIdElement(nodeId, 0);
    }
    
    /**
     * Returns the resource element of a node id by extracting the
     * text between the second and third separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The resource name extracted from the node id, or null if the
     *         resource could not be identified.
     */
    public static String unpackResource(String nodeId) {
        return extractNodeIdElement(nodeId, 1);
    }
    
    /**
     * Returns the organization element of a node id by extracting the
     * text between the third and fourth separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The organization extracted from the node id, or null if the
     *         organization could not be identified.
     */
    public static String unpackOrg(String nodeId) {
        return extractNodeIdElement(nodeId, 2);
    }

    /**
     * Returns the user element of a node id by extracting the
     * text between the fourth and fifth separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The user extracted from the node id, or null if the
     *         user could not be identified.
     */
    public static String unpackUser(String nodeId) {
        // Element 3 is the OWNER_ATTR field, which expandOrganizationNode fills with the user
        // name. That name is what expandUserNode receives and queries as "owner:" plus the name.
        return extractNodeIdElement(nodeId, 3);
    }

    /**
     * Returns the situation element of a node id by extracting the
     * text between the fifth and sixth separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The situation extracted from the node id, or null if the
     *         situation could not be identified.
     */
    public static String unpackSituation(String nodeId) {
        return extractNodeIdElement(nodeId, 4);
    }

    /**
     * Returns the account (name) element of a node id by extracting the
     * text between the sixth and seventh separators. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The account extracted from the node id, or null if the
     *         account could not be identified.
     */
    public static String unpackAccount(String nodeId) {
        return extractNodeIdElement(nodeId, 5);
    }

    /**
     * Returns the account (guid) element of a node id by extracting the
     * text after the seventh separator. Generally used when
     * determining whether an element in a node id needs to be processed.
     * 
     * @param nodeId
     *            The node id
     *            
     * @return The account extracted from the node id, or null if the
     *         account could not be identified.
     */
    public static String unpackGUID(String nodeId) {
        return extractNodeIdElement(nodeId, 6);
    }

    /**
     * Adds a resource node to the given directive formatter. The resource name
     * is set as the name and resource directive parameters.
     * 
     * @param s
     *            The Session instance
     * @param resource
     *            The resource data
     * @param directive
     *            An existing directive to which the new node parameters are set
     * @param formatter
     *            The DirectiveFormatter on which to queue the new node
     */
    private void addResource(Session s, RepositoryResult.Row resource, Directive directive, DirectiveFormatter formatter) throws GarrefenException {
        if (resource == null) {
            return;
        }

        // The resource name is used both as the display label and as the RESOURCE_ATTR id field.
        directive.setParameter(NAME_ATTR, resource.getName());
        directive.setParameter(RESOURCE_ATTR, resource.getName());

        formatter.putDirective(directive);
    }

    /**
     * Adds an account node to the given directive formatter. Node id field
     * values are taken from the account object.
     * 
     * @param s
     *            The Session instance
     * @param account
     *            The account object for the account that is being added
     * @param directive
     *            An existing account directive to use and to which the
     *            necessary parameters will be set.
     * @param formatter
     *            The DirectiveFormatter on which to queue the new node
     */
    private void addAccount(Session s, GenericObject account, Directive directive, DirectiveFormatter formatter) throws GarrefenException {
        // A null account adds no node; the directive keeps whatever parameters the caller already
        // set.
        if (account == null) {
            return;
        }

        Locale locale = s.getLocale();

        directive.setParameter(NAME_ATTR, account.getString("accountId"));
        directive.setParameter(GUID_ATTR, account.getString("accountGUID"));
        directive.setParameter(RESOURCE_ATTR, account.getString("resource"));

        String situationName = account.getString("situation");
        Account.Situation situation = Account.Situation.fromString(situationName);
        // The localized situation name, not the raw one, is stored in the node. The menu
        // conditions in getResponseConditional, getSituationConditional and addAccountMenus
        // compare against situation.getName(locale) with the same session locale, so both sides
        // must stay localized the same way or the situation-based hiding will never match.
        directive.setParameter(SITUATION_ATTR, situation.getName(locale));

        String username = account.getString("owner");
        // The literal owner "__Unknown__" is shown as localized text. Any other value, null
        // included, is passed through unchanged.
        if ("__Unknown__".equals(username)) {
            username = Catalog.format(locale, "AR_OWNER_UNKNOWN");
        }

        directive.setParameter(OWNER_ATTR, username);

        formatter.putDirective(directive);
    }

    /**
     * Retrieves an object's name given the objectId and type
     * 
     * @param s
     *            A Session object
     * @param objectType
     *            The object type
     * @param objectId
     *            The object ID
     * 
     * @return The object's name, or null if the object could not be resolved.
     */
    private String getObjectName(Session s, Type objectType, String objectId) throws GarrefenException {
        // Stays null unless a non-empty id resolves to an object.
        String objectName = null;

        // A null or empty id returns null without a cache lookup. An id that does not resolve also
        // gives null.
        if ((objectId != null) && (objectId.length() > 0)) {
            ObjectRef objectRef = new ObjectRef(objectType, objectId);
            PersistentObject po = s.getCache().resolve(objectRef);

            if (po != null) {
                objectName = po.getName();
            }
        }

        return objectName;
    }

    /**
     * Returns the list of situations that support a particular response
     * 
     * @param situations
     *            List of possible situations
     * @param response
     *            Specific response to check for
     * @return List of Situations that contain the response option, or null if
     *         no situation supports it.
     */
    private List getSituationsSupportingResponse(Account.Response response, Account.Situation[] situations) {
        List supportingList = null;

        for (int i = 0; i < situations.length; i++) {
            Account.Situation situation = situations[i];

            List validResponses = situation.getPossibleResponses();
            boolean supported = false;
            // A null response selects the situations that have no possible responses at all. A
            // non-null response needs a non-null list containing it.
            if (response == null) {
                supported = (validResponses == null);
            } else {
                supported = (validResponses != null && validResponses.contains(response));
            }

            if (supported) {
                if (supportingList == null) {
                    supportingList = new ArrayList();
                }

                supportingList.add(situation);
            }
        }

        // Returns null rather than an empty list when nothing matches; getResponseConditional
        // tests for null, not for emptiness.
        return supportingList;
    }

    /**
     * Returns the menu item visibility attribute conditions for a given
     * response.
     * 
     * @param locale
     *            Locale used for the situation names
     * @param response
     *            Specific response to set visibility for
     * @param situations
     *            List of possible situations
     * 
     * @return The MenuConditional to define the visibility of the menu item
     *         (NULL if always visible)
     */
    private DirectiveFormatter.MenuConditional getResponseConditional(Locale locale, Account.Response response, Account.Situation[] situations) {

        List supportedList = getSituationsSupportingResponse(response, situations);
        DirectiveFormatter.MenuConditional conditionals = null;

        // A null list means no situation offers this response. In that case no conditional is
        // built, and the caller adds the item without any situation-based hiding.
        if (supportedList != null) {
            // Hide menu item if it is not a supported response for this type of account
            AttributeCondition[] conditions = new AttributeCondition[supportedList.size()];
            Iterator iter = supportedList.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Account.Situation situation = (Account.Situation) iter.next();
                // Each condition hides the item for accounts whose localized situation differs
                // from a supporting situation. The names come from the same locale that addAccount
                // uses for SITUATION_ATTR, so the comparison lines up.
                conditions[i++] = new AttributeCondition(SITUATION_ATTR, AttributeCondition.Operator.NOT_EQUALS, 
                                                         situation.getName(locale));
            }
            conditionals = new DirectiveFormatter.MenuConditional();
            conditionals.addHideClause(conditions);
        }

        return conditionals;
    }

    /**
     * Returns the menu item visibility attribute conditions for a list of
     * situations.
     * 
     * @param locale
     *            Locale used for the situation names
     * @param situations
     *            Situations in which the menu item is visible
     * 
     * @return The MenuConditional to define the visibility of the menu item
     *         (NULL if always visible)
     */
    private DirectiveFormatter.MenuConditional getSituationConditional(Locale locale, Account.Situation[] situations) {
        DirectiveFormatter.MenuConditional conditionals = null;

        if ((situations != null) && (situations.length > 0)) {
            // Hide menu item if the account is in none of the given situations
            AttributeCondition[] conditions = new AttributeCondition[situations.length];
            for (int i = 0; i < situations.length; i++) {
                Account.Situation situation = situations[i];
                conditions[i] = new AttributeCondition(SITUATION_ATTR, AttributeCondition.Operator.NOT_EQUALS, situation.getName(locale));
            }

            conditionals = new DirectiveFormatter.MenuConditional();
            conditionals.addHideClause(conditions);
        }

        return conditionals;
    }

    /**
     * Adds all defined menu actions to the given directive formatter. Local
     * directive will define what type of directives are displayed in a menu.
     * This method must be run for each tree browser session to be used in the
     * popup menu(s) generated.
     * 
     * @param s
     *            The Session instance
     * @param formatter
     *            The DirectiveFormatter on which to queue the menu
     */
    private void addAccountMenus(Session s, DirectiveFormatter formatter) throws GarrefenException {

        Locale locale = s.getLocale();
        Directive directive = new Directive("menu");

        String assignLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_RESOLVE");
        String removeLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_REMOVE_CLAIMS");
        String linkLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_LINK");
        String unlinkLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_UNLINK");
        String createAcctLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_RECREATE");
        String deleteAcctLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_DELETE");
        String disableAcctLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_DISABLE");
        String createUserLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_CREATE_USER");
        String viewLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_VIEW_DETAILS");
        String reconLabel =
                Catalog.format(locale, "UI_RECONACCTLIST_MENU_RECONCILE");

        // This id is what the "menu" parameter of the account "open" directive refers to.
        directive.setParameter("id", ACCOUNT_MENU);

        Account.Situation[] situations = Account.Situation.listSituations();
        DirectiveFormatter.MenuConditional condition;
        // Create-user items need create rights on users; link, unlink, assign and remove need
        // modify rights.
        boolean canCreateUsers = s.subjectHasRight(Type.USER, Right.CREATE);
        boolean canModifyUsers = s.subjectHasRight(Type.USER, Right.MODIFY);
        // Reconcile needs both view rights on ReconAdminTask and execute rights on resources.
        boolean canReconcile =
                (s.subjectHasRight("ReconAdminTask", Right.VIEW) && s.subjectHasRight(Type.RESOURCE, Right.EXECUTE));

        condition =
                getResponseConditional(locale, Account.Response.CREATE_NEW_USER, situations);
        addMenuItem(directive, createUserLabel, CREATE_USER_COMMAND, condition, canCreateUsers);

        // Hide account resolution menu items in auditor UI
        String productUI = s.getSubject().getLoginApplication();
        // The literal is the receiver, so a null login application counts as not Auditor and the
        // create, delete and disable items are added.
        if (!"Auditor".equalsIgnoreCase(productUI)) {
            condition =
                    getResponseConditional(locale, Account.Response.CREATE_ACCOUNT, situations);
            addMenuItem(directive, createAcctLabel, CREATE_ACCOUNT_COMMAND, condition);

            condition =
                    getResponseConditional(locale, Account.Response.DELETE_ACCOUNT, situations);
            addMenuItem(directive, deleteAcctLabel, DELETE_ACCOUNT_COMMAND, condition);

            condition =
                    getResponseConditional(locale, Account.Response.DISABLE_ACCOUNT, situations);
            addMenuItem(directive, disableAcctLabel, DISABLE_ACCOUNT_COMMAND, condition);
        }

        condition =
                getResponseConditional(locale, Account.Response.LINK_ACCOUNT, situations);
        addMenuItem(directive, linkLabel, LINK_ACCOUNT_COMMAND, condition, canModifyUsers);

        condition =
                getResponseConditional(locale, Account.Response.UNLINK_ACCOUNT, situations);
        addMenuItem(directive, unlinkLabel, UNLINK_ACCOUNT_COMMAND, condition, canModifyUsers);

        condition =
                getSituationConditional(locale, new Account.Situation[] {
                        Account.Situation.COLLISION,
                        Account.Situation.UNASSIGNED,
                        Account.Situation.UNMATCHED,
                        Account.Situation.DISPUTED });
        addMenuItem(directive, assignLabel, ASSIGN_OWNER_COMMAND, condition, canModifyUsers);

        // Remove claims is limited to COLLISION accounts; assign owner above is limited to four
        // situations rather than driven by possible responses.
        condition = getSituationConditional(locale, new Account.Situation[] { Account.Situation.COLLISION });
        addMenuItem(directive, removeLabel, REMOVE_CLAIMS_COMMAND, condition, canModifyUsers);

        // The separator is hidden only for CONFIRMED accounts, matched by localized name like the
        // other conditions.
        condition = new DirectiveFormatter.MenuConditional();
        condition.addHideClause(new AttributeCondition(
                SITUATION_ATTR, AttributeCondition.Operator.EQUALS, Account.Situation.CONFIRMED.getName(locale)));
        // A "-" label with a null command acts as a separator item.
        addMenuItem(directive, "-", null, condition);

        addMenuItem(directive, viewLabel, VIEW_ACCOUNT_COMMAND);
        // View details is always added without conditions; reconcile depends only on canReconcile.
        addMenuItem(directive, reconLabel, RECONCILE_ACCOUNT_COMMAND, canReconcile);

        formatter.putDirective(directive);
    }

    /**
     * Retrieves the appropriate DirectiveFormatter. The displayed columns are
     * chosen by the view request parameter.
     * 
     * @param outputFormat
     *            Type of formatting to return. "XML" selects XML; any other
     *            value (including null) selects SCAND.
     * @param req
     *            The current HttpServletRequest
     * @param res
     *            The current HttpServletResponse
     * 
     * @return a DirectiveFormatter for the given format.
     */
    protected DirectiveFormatter getDirectiveFormatter(String outputFormat, HttpServletRequest req, HttpServletResponse res) {
        String view = req.getParameter(VIEW_PARAM);
        // Any view other than "user", in any letter case, including null, gets the resource
        // columns.
        String[] columns = USER_VIEW.equalsIgnoreCase(view) ? userColAttrNames : resourceColAttrNames;
        DirectiveFormatter formatter = null;

        // XML is matched ignoring case; every other value, null included, produces the SCAND
        // formatter.
        if ("XML".equalsIgnoreCase(outputFormat)) {
            formatter = new XMLDirectiveFormatter(columns, ID_ATTRS);
        } else {
            formatter = new ScandDirectiveFormatter(columns, ID_ATTRS);
        }

        return formatter;
    }

    /**
     * Processes a request to expand a resource node. Invalid requests can be
     * silently ignored or produce a warning message based on type of error
     * encountered. Valid requests will result in expansion of the resource node
     * the request was made on.
     * 
     * @param s
     *            The Session instance
     * @param req
     *            The current HttpServletRequest
     * @param packString
     *            The node id of the node to expand
     * @param formatter
     *            The DirectiveFormatter to use
     */
    protected void processExpandRequest(Session s, HttpServletRequest req, String packString, DirectiveFormatter formatter) throws GarrefenException {

        String dataView = req.getParameter(VIEW_PARAM);

        // A missing view parameter defaults to the resource view. The comparisons here are
        // case-sensitive, unlike the equalsIgnoreCase check in getDirectiveFormatter.
        if (dataView == null || dataView.equals(RESOURCE_VIEW)) {
            if (packString.equals("__root__")) {
                expandResourceRoot(s, formatter);
            } else {
                String resource = unpackResource(packString);
                String resType = unpackResType(packString);

                // Empty elements between separators are treated the same as absent ones. Otherwise
                // an id with only a resource type, such as one from expandResourceRoot, would
                // carry an empty resource and be routed to expandResourceNode.
                if (resource != null && resource.length() == 0) 
                    resource = null;
                if (resType != null   && resType.length() == 0)  
                    resType = null;
                
                // Routing depends on which fields are present. Type and resource lead to the
                // account list, type alone leads to the resources of that type, and neither leads
                // to the root. A resource without a type is rejected with a message.
                if (resource != null && resType != null) {
                    // Both values are non-empty here.
                    expandResourceNode(s, resType, resource, formatter);
                } else if (resource == null && resType != null) {
                    expandResourceTypeNode(s, resType, formatter);
                } else if (resource == null && resType == null) {
                    expandResourceRoot(s, formatter);
                } else { 
                    // Reached only when a resource is present without a resource type.
                    formatter.closeStream(0, "No valid path provided for an expand request");
                }
            }
        } else if (dataView.equals(USER_VIEW)) {
            if (packString.equals("__root__")) {
                // The "__root__" id and an id with no elements both lead to the top organizations.
                expandUserRoot(s, formatter);
            } else {
                String org = unpackOrg(packString);
                String user     = unpackUser(packString);
                
                if ((org  != null) && (org.length() == 0)) org = null;
                if ((user != null) && (user.length() == 0)) user = null;
                
                // A user element takes precedence over an organization element. Nodes from
                // expandOrganizationNode's user list carry OWNER_ATTR, and nodes from the org list
                // carry ORG_ATTR; an id with neither falls back to the root.
                if (user != null) {
                    expandUserNode(s, user, formatter);
                } else if (org != null) {
                    expandOrganizationNode(s, org, formatter);
                } else {
                    expandUserRoot(s, formatter);
                }
            }
        } else {
            // The unrecognised view value is included in the message.
            String errorMsg = Catalog.format(s.getLocale(), "UI_RECONACCTLIST_INVALID_VIEW", new Object[] { dataView });
            formatter.closeStream(0, errorMsg);
        }
    }

    /**
     * Processes a request to initialize an browsable tree. Invalid requests can
     * be silently ignored or produce a warning message based on type of error
     * encountered. Valid requests will result in initialization (i.e. the root
     * tree nodes will be determined) of the tree based on the requested
     * view/mode to be displayed.
     * 
     * @param s
     *            The Session instance
     * @param req
     *            The current HttpServletRequest
     * @param formatter
     *            The DirectiveFormatter to use
     */
    protected void processInitializeRequest(Session s, HttpServletRequest req, DirectiveFormatter formatter) throws GarrefenException {
        String dataView = req.getParameter(VIEW_PARAM);

        if (dataView == null || RESOURCE_VIEW.equals(dataView)) {
            // The same null default to the resource view applies as for expand requests.
            expandResourceRoot(s, formatter);
        } else if (USER_VIEW.equals(dataView)) {
            expandUserRoot(s, formatter);
        } else {
            String errorMsg = Catalog.format(s.getLocale(), "UI_RECONACCTLIST_INVALID_VIEW", new Object[] { dataView });
            formatter.closeStream(0, errorMsg);
        }
    }

    /**
     * Expands the "root" resource node. Expanding the root resource node will
     * result in the expansion of node(s) with a ResourceTypeFolder id field;
     * attribute value(s) will be based on the types of resource(s) available to
     * the current session user.
     * 
     * @param s
     *            The Session instance
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandResourceRoot(Session s, DirectiveFormatter formatter) throws GarrefenException {
        // The cast requires the session to return an ArrayList; null produces no output.
        ArrayList folderlist =
                (ArrayList) s.getResourceTypeNames();
        if (folderlist != null) {
            // The list returned by the session is sorted in place, so resource types appear in
            // alphabetical order of their ids, not of their display names.
            Collections.sort(folderlist);

            if (folderlist.size() > 0) {
                String openId =
                        formatter.defineIcon("folder_open",
                                "images/folder_open.gif");
                String closedId =
                        formatter.defineIcon("folder_closed",
                                "images/folder_closed.gif");

                Directive context = new Directive("open");
                context.setParameter("expands", Boolean.TRUE);
                context.setParameter("icon", openId);
                context.setParameter("altIcon", closedId);
                formatter.putDirective(context);

                Directive directive = new Directive("node");

                // For each returned type add an enclosed node with the type for
                // the given index
                for (int i = 0; i < folderlist.size(); i++) {
                    String resTypeId = (String) folderlist.get(i);
                    // Convert to localized type display string
                    String displayName =
                            ResourceManager.getTypeDisplayString(
                                    s.getCache(), s.getLocale(), resTypeId);

                    // Only RESTYPE_ATTR is set on these nodes, so expanding one reaches
                    // expandResourceTypeNode. "id" is cleared because the directive is reused.
                    directive.setParameter("id", null);
                    directive.setParameter(RESTYPE_ATTR, resTypeId);
                    directive.setParameter(NAME_ATTR, displayName);

                    // Each folder shows the localized type name, but the id field keeps the raw
                    // type.
                    formatter.putDirective(directive);
                }

                // Closes the group of resource type folders.
                formatter.putDirective(new Directive("close"));
            }
        }
    }

    /**
     * Expands a resource type node. Expanding a resource type node will result
     * in the expansion of node(s) with a ResourceTypeFolder id field; attribute
     * value(s) will be based on those resource(s) that fall under the given
     * type and which are available to the current session user.
     * 
     * @param s
     *            The Session instance
     * @param resType
     *            The resource type
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandResourceTypeNode(Session s, String resType, DirectiveFormatter formatter) throws GarrefenException {
        // Get a list of all resources having given resType
        AttributeCondition ac =
                new AttributeCondition(Attribute.TYPE_STRING,
                        AttributeCondition.Operator.EQUALS, resType);
        RepositoryResult reslist =
                s.listObjects(Type.RESOURCE, new AttributeCondition[] { ac },
                        new Attribute[] { Attribute.NAME });

        // A null or empty result emits nothing, not even the icon definition.
        if (reslist != null && reslist.hasNext()) {
            String iconId =
                    formatter.defineIcon(resType, getResTypeIconPath(resType));

            Directive context = new Directive("open");
            context.setParameter("expands", Boolean.TRUE);
            context.setParameter("icon", iconId);
            formatter.putDirective(context);

            Directive directive = new Directive("node");
            // Set once; every resource node below inherits this type in its id.
            directive.setParameter(RESTYPE_ATTR, resType);

            // Add each resource associated with the given resource type as a
            // node
            do {
                RepositoryResult.Row row = reslist.next();

                // The same directive is reused for every row. Clearing "id" on each pass leaves no
                // value from the previous node, while RESTYPE_ATTR set above the loop stays on
                // every child. Each child therefore carries both type and resource, which routes
                // its expansion to expandResourceNode.
                directive.setParameter("id", null);
                addResource(s, row, directive, formatter);
            } while (reslist.hasNext());

            // Closes the group of resource nodes.
            formatter.putDirective(new Directive("close"));
        }
    }

    /**
     * Expands a resource node. Expanding a resource node will result in the
     * expansion of node(s) with a Resource id field; attribute value(s) will be
     * based on available account(s) for the given resource/resType.
     * 
     * @param s
     *            The Session instance
     * @param resType
     *            The resource type
     * @param resName
     *            The selected resource name. This parameter indicates the
     *            specific resource being acted upon.
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandResourceNode(Session s, String resType, String resName, DirectiveFormatter formatter) throws GarrefenException {

        // Retrieve all accounts for the given resource along with reconciliation data
        Map options = new TreeMap();
        // For example, a resource named AD produces the query "resource:AD". The TreeMap only
        // holds this single option.
        options.put("predefinedQuery", "resource:" + resName);
        GenericObject accounts = 
            s.getView("ReconciledAccountFind:rpc", options);
        List accountList = 
            (accounts != null) ? accounts.getList("result.accounts") : null;

        if ((accountList != null) && (accountList.size() > 0)) {
            // Iterate through each account and create node entry
            String iconId = formatter.defineIcon("acct", "images/resobject.gif");
            // Menus are added on each account expansion, before the nodes that refer to
            // ACCOUNT_MENU by id.
            addAccountMenus(s, formatter);

            Directive context = new Directive("open");
            // Account nodes are leaves and use the account popup menu. That menu is defined by
            // addAccountMenus before this "open" directive is queued.
            context.setParameter("expands", Boolean.FALSE);
            context.setParameter("icon", iconId);
            context.setParameter("menu", ACCOUNT_MENU);
            formatter.putDirective(context);

            Directive directive = new Directive("node");
            // Set once so every account node keeps the type and resource of the node being
            // expanded.
            directive.setParameter(RESTYPE_ATTR, resType);
            directive.setParameter(RESOURCE_ATTR, resName);

            Iterator iter = accountList.iterator();
            GenericObject acct;
            // The do/while needs at least one element. The size() > 0 check above guarantees it,
            // otherwise iter.next() would throw on an empty list.
            do {
                acct = (GenericObject) iter.next();
                // The directive is reused across accounts. "id" and "menu" are cleared on each
                // pass so nothing from the previous account remains, while RESTYPE_ATTR and
                // RESOURCE_ATTR set before the loop apply to all of them.
                directive.setParameter("id", null);
                directive.setParameter("menu", null);

                addAccount(s, acct, directive, formatter);
            } while (iter.hasNext());

            // Closes the group of account nodes.
            formatter.putDirective(new Directive("close"));
        }

    }

    /**
     * Expands the "root" user view node. If the current session user controls
     * exactly one top organization, that organization is expanded directly;
     * otherwise node(s) with an organization id field are added for each top
     * organization available to the current session user.
     * 
     * @param s
     *            The Session instance
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandUserRoot(Session s, DirectiveFormatter formatter) throws GarrefenException {
        Map options = new HashMap();
        List grantedPerms = new ArrayList();
        // Only organizations in which the subject holds VIEW on users are returned as tops.
        Permission grantedPerm = new Permission(Type.USER,
                Right.VIEW);
        grantedPerms.add(grantedPerm);
        options.put("grantedPermissions", grantedPerms);

        ObjectGroup[] tops = s.getTopControlledObjectGroups(s.getSubject(), options);

        // With exactly one top organization, its children are shown directly at the root instead
        // of a single folder. An empty array still takes the else branch and emits an "open" and a
        // "close" with no nodes between them. A null result emits nothing.
        if (tops != null && tops.length == 1) {
            // There is only one root org, so go ahead and display it
            expandOrganizationNode(s, tops[0].getId(), formatter);
        } else if (tops != null) {

            String openId =
                    formatter.defineIcon("folder_open",
                            "images/folder_open.gif");
            String closedId =
                    formatter.defineIcon("folder_closed",
                            "images/folder_closed.gif");

            Directive context = new Directive("open");
            context.setParameter("expands", Boolean.TRUE);
            context.setParameter("icon", openId);
            context.setParameter("altIcon", closedId);
            formatter.putDirective(context);

            Directive directive = new Directive("node");

            // For each returned org, add an enclosed node with the org id set
            for (int i = 0; i < tops.length; i++) {
                ObjectGroup org = tops[i];

                // Cleared because the directive is reused; ORG_ATTR carries the organization id
                // and NAME_ATTR its displayable name.
                directive.setParameter("id", null);
                directive.setParameter(ORG_ATTR, org.getId());
                directive.setParameter(NAME_ATTR, org.getDisplayableName());

                formatter.putDirective(directive);
            }

            // Closes the group of top organizations.
            formatter.putDirective(new Directive("close"));
        }
    }

    /**
     * Expands an organization node for an organization without a specific
     * resource/resource type. Expanding an organization node will result in the
     * expansion of node(s) for its child organizations and node(s) with an
     * Owner id field for its member users.
     * 
     * @param s
     *            The Session instance
     * @param orgId
     *            The selected organization. This parameter indicates the
     *            specific object being acted upon.
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandOrganizationNode(Session s, String orgId, DirectiveFormatter formatter) throws GarrefenException {

        // Get a list of all organization(s) directly beneath the organization
        AttributeCondition ac =
                new AttributeCondition(Attribute.MEMBER_OBJECT_GROUPS,
                        AttributeCondition.Operator.EQUALS, orgId);
        // The same membership condition selects both the child organizations and the member users.
        // They are emitted as two separate open/close groups, organizations first.
        AttributeCondition[] aclist = { ac };

        RepositoryResult orglist =
                s.listObjects(Type.OBJECT_GROUP, aclist, new Attribute[] { Attribute.NAME });

        // Folder icons are defined only when there is at least one child organization.
        if (orglist != null && orglist.hasNext()) {
            // Open the tree node and add the folder_open and folder_closed icons
            // if necessary
            String openId =
                    formatter.defineIcon("folder_open",
                            "images/folder_open.gif");
            String closedId =
                    formatter.defineIcon("folder_closed",
                            "images/folder_closed.gif");

            Directive context = new Directive("open");
            context.setParameter("expands", Boolean.TRUE);
            context.setParameter("icon", openId);
            context.setParameter("altIcon", closedId);
            formatter.putDirective(context);

            Directive directive = new Directive("node");

            // Iterate through each returned organization and add an enclosed
            // node with the org id set
            do {
                RepositoryResult.Row row = orglist.next();

                // Cleared because the directive is reused; each child organization gets its own id
                // and name.
                directive.setParameter("id", null);
                directive.setParameter(ORG_ATTR, row.getId());
                directive.setParameter(NAME_ATTR, row.getDisplayableName());

                formatter.putDirective(directive);
            } while (orglist.hasNext());

            // Closes the group of child organizations before the user group starts.
            formatter.putDirective(new Directive("close"));
        }

        // Get a list of all of the users directly beneath the organization
        RepositoryResult userlist =
                s.listObjects(Type.USER, aclist, new Attribute[] { Attribute.NAME });
        // With no member users, no user group is emitted; the organization group above is
        // independent of this.
        if (userlist != null && userlist.hasNext()) {
            // Open the tree node and add the user and admin icons if necessary
            String iconId = formatter.defineIcon("user", "images/user.gif");
            String adminIconId = formatter.defineIcon("admin", "images/admin.gif");

            Directive context = new Directive("open");
            // User nodes expand, since expandUserNode lists their accounts; only their icon varies
            // per row.
            context.setParameter("expands", Boolean.TRUE);
            context.setParameter("icon", iconId);
            formatter.putDirective(context);

            Directive directive = new Directive("node");

            // Iterate through each returned user and add an enclosed leaf node with a valid username
            do {
                RepositoryResult.Row row = userlist.next();

                directive.setParameter("id", null);
                // The user name fills both fields. OWNER_ATTR is what processExpandRequest unpacks
                // to expand the user, and NAME_ATTR is the displayed label.
                directive.setParameter(OWNER_ATTR, row.getName());
                directive.setParameter(NAME_ATTR, row.getName());

                // A user gets the admin icon when HAS_CAPABILITIES is the string "true" or when
                // its ID attribute equals this fixed value; the else branch must clear the icon
                // because the directive is reused, or an admin icon would carry over to every
                // following ordinary user.
                if ("true".equals(row.getAttribute(Attribute.HAS_CAPABILITIES)) || 
                    "#ID###Reset##".equals(row.getAttribute(Attribute.ID))) {
                    directive.setParameter("icon", adminIconId);
                } else {
                    directive.setParameter("icon", null);
                }

                formatter.putDirective(directive);
            } while (userlist.hasNext());

            // Closes the group of member users.
            formatter.putDirective(new Directive("close"));
        }
    }

    /**
     * Expands a user node for a user node only view. Expanding a user node will
     * result in the expansion of account node(s) owned by the given user, along
     * with their reconciliation data.
     * 
     * @param s
     *            The Session instance
     * @param userName
     *            The selected user (name). This parameter indicates the
     *            specific user being acted upon.
     * @param formatter
     *            The DirectiveFormatter to use
     */
    private void expandUserNode(Session s, String userName, DirectiveFormatter formatter) throws GarrefenException {        
        // Retrieve all resource accounts for the given user along with reconciliation data
        Map options = new TreeMap();
        // For example, a user named jsmith produces the query "owner:jsmith".
        options.put("predefinedQuery", "owner:" + userName);        
        GenericObject accounts = 
            s.getView("ReconciledAccountFind:rpc", options);
        List accountList = 
            (accounts != null) ? accounts.getList("result.accounts") : null;

        if ((accountList != null) && (accountList.size() > 0)) {
            // Iterate through each account and create node entry
            String iconId = formatter.defineIcon("acct", "images/resobject.gif");
            addAccountMenus(s, formatter);

            Directive context = new Directive("open");
            context.setParameter("expands", Boolean.FALSE);
            context.setParameter("icon", iconId);
            context.setParameter("menu", ACCOUNT_MENU);
            formatter.putDirective(context);

            Directive directive = new Directive("node");
            // Set once as the starting owner for all account nodes of this user.
            directive.setParameter(OWNER_ATTR, userName);

            Iterator iter = accountList.iterator();
            GenericObject acct;
            do {
                acct = (GenericObject) iter.next();
                // Cleared on each pass because the directive is reused. OWNER_ATTR, set once
                // before the loop, stays on every account node, and addAccount then overwrites it
                // with the account's own owner.
                directive.setParameter("id", null);
                directive.setParameter("menu", null);

                addAccount(s, acct, directive, formatter);
            } while (iter.hasNext());

            // Closes the account group opened above.
            formatter.putDirective(new Directive("close"));
        }
    }

}
