/*
 * Builds a fixed tree of navigation entries for the web console and, per request, renders the
 * parts of it that the current user may see. A static initializer creates each PageNavigation with
 * a message-key title and a JSP path, and gives it permissions, access filters, icons and URL
 * lists. It hangs sub-pages under thirteen top-level areas and stores those areas in s_IdMpageNav,
 * the array that every instance starts from. The PageContext constructor derives the area name,
 * page name and base href from the servlet request, and callers then supply a Session and a
 * Subject through setSession and setSubject for authorization and locale. The rendering methods
 * walk _pageNav, call authorized for each entry, mark the entry that matches the current request,
 * and build HTML for tab rows, lists, breadcrumbs, help links and language links. Each link passes
 * through encodeURL and the response's own URL encoding.
 */
package com.garrefen.ui;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaView;
import com.garrefen.object.Permission;
import com.garrefen.object.ReleaseConstants;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlBuffer;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.WebHelpCatalog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Static members describe the navigation for all users. Instance members describe a single
 * request: the page context, the derived names and base href, the session and subject, and an own
 * _pageNav reference that starts out pointing at the shared static array.
 */
public class PageInformation
{    
    /**
     * Indicates whether access to a page is allowed: a session and a subject
     * are required, and the startup Configurator subject is excluded.
     */
    protected static boolean accessAllowedToPage(Session sess, Subject subj)
    {
    	// Starts as false, so a null session, a null subject and the startup Configurator subject
    	// all end in denial.
    	boolean allowed = false;

       	if (sess != null && subj != null) {
	       	// The name test is an exact, case-sensitive equals, so only a subject named precisely
	       	// %STARTUP%Configurator is excluded. getName must not return null here, because equals
	       	// is called on its result.
	       	if (!subj.getName().equals("%STARTUP%Configurator")) {
	        	allowed = true;
	        }
       	}
       	
       	return allowed;
    }
    
    public final static String code_id =
        "$Id: PageInformation.java,v 1.112.6.4 2009/08/21 22:17:52 devuser Exp $";

    private static String CLASS = "com.garrefen.ui.PageInformation";

    /**
     * Trace channel obtained for the CLASS string. The constructor and the static helpers check
     * the trace level before building detail messages, so the string concatenation runs only when
     * that level is enabled.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * JSP page context whose request and response every rendering method reads. It stays null
     * after the no-argument constructor, so those methods need an instance built from a
     * PageContext.
     */
    private PageContext _context;

    /**
     * Starts true. The PageContext constructor overwrites it from ui.web.useBaseHref (default
     * true) once the request and its URI are present. When it is true, encodeURL returns links
     * unchanged and getBaseHrefHTML emits a BASE element, so the browser resolves relative links
     * itself. When it is false, encodeURL prefixes _baseHrefURL to each link.
     */
    private boolean _useBaseHref = true;

    /**
     * When true, the configured base href is used as given instead of
     * being parsed as an absolute URL.
     */
    private boolean _relativeURL = true;
    
    /**
     * Path part of the application base, ending in a slash. For example, request URI
     * /idm/account/list.jsp with servlet path /account/list.jsp gives /idm/. It stays empty when
     * the constructor returns early or when the URI does not end with the servlet path.
     */
    private String _baseHrefURI = "";

    /**
     * Absolute base URL, built the same way from the full request URL. encodeURL,
     * encodeRedirectURL and every help link prepend it. A non-empty ui.web.baseHrefURL property
     * replaces the value derived from the request.
     */
    private String _baseHrefURL = "";

    /**
     * Folder part of the servlet path, without the leading slash; it is empty for pages at the
     * application root. Joined with _pageName as area/page, it decides which sub-page counts as
     * current.
     */
    private String _areaName = "";

    /**
     * Last path segment of the request URI, such as list.jsp. It is compared with login.jsp to
     * suppress navigation, and it is the source of the default help file name.
     */
    protected String _pageName = "";

    /**
     * When set, help links use this name without its extension. When null, the help name is
     * derived from _pageName plus -help.
     */
    private String _helpFileName = null;

    /**
     * Subject passed, together with the session, to every authorization check. Only setSubject
     * assigns it.
     */
    private Subject _wsSubj;

    /**
     * Session whose locale drives the message lookups, and whose presence the main navigation,
     * breadcrumb and help methods test first. The constructor never fills it, so setSession must
     * be called before rendering.
     */
    protected Session _wsSess;

    /**
     * Created at its declaration, so it already exists when the static block attaches its filter
     * and icon. The other entries are blank finals, and the block must assign each of them exactly
     * once or the class does not compile.
     */
    public static final PageNavigation HOME_PAGE =
        new PageNavigation("UI_NAV_TITLE_HOME", "home/index.jsp");

    public static final PageNavigation LOGIN_CHALLENGE_PAGE;
    

    public static final PageNavigation ACCOUNTS_PAGE;

    public static final PageNavigation MODIFY_ACCOUNT_PAGE;

    public static final PageNavigation FIND_ACCOUNT_PAGE;
    
    public static final PageNavigation BULK_ACTIONS;
    
    public static final PageNavigation EXTRACT_TO_FILE;
    
    public static final PageNavigation LOAD_FROM_FILE;
    
    public static final PageNavigation LOAD_FROM_RESOURCE;

    public static final PageNavigation IDMX_ACCOUNTS;

    public static final PageNavigation ACCOUNT_RECON_PAGE;

    public static final PageNavigation RECON_ACCOUNT_STATUS_PAGE;

    public static final PageNavigation ACCOUNT_RECON_ACCTS_PAGE;

    public static final PageNavigation PASSWORDS_PAGE;

    public static final PageNavigation CHANGE_ADMIN_PASSWORD_PAGE;

    public static final PageNavigation CHANGE_ADMIN_ANSWERS_PAGE;

    public static final PageNavigation CHANGE_USER_PASSWORD_PAGE;

    public static final PageNavigation RESET_USER_PASSWORD_PAGE;

    public static final PageNavigation APPROVALS_PAGE;

    public static final PageNavigation APPROVALS_MAIN_MENU_PAGE;
    
    public static final PageNavigation APPROVALS_APPROVALS_PAGE;

    public static final PageNavigation APPROVALS_ATTESTATIONS_PAGE;

    public static final PageNavigation REMEDIATIONS_READY_PAGE;
    
    public static final PageNavigation PROVISIONING_REQUESTS_READY_PAGE;
    
    public static final PageNavigation COMPLIANCE_VIOLATIONS_READY_PAGE;

    public static final PageNavigation APPROVALS_OTHER_PAGE;

    public static final PageNavigation APPROVALS_HISTORY_PAGE;

    public static final PageNavigation DELEGATE_WORKITEMS_PAGE;

    public static final PageNavigation TASKS_PAGE;

    public static final PageNavigation FIND_TASK_PAGE;

    public static final PageNavigation TASK_INSTANCE_PAGE;

    public static final PageNavigation TASK_LAUNCH_PAGE;

    public static final PageNavigation TASK_SCHEDULE_PAGE;

    public static final PageNavigation TASK_TEMPLATE_CONFIG_PAGE;

    public static final PageNavigation SPE_SEARCH_TXN_AGE;

    public static final PageNavigation REPORTS_PAGE;

    public static final PageNavigation RUN_REPORTS_PAGE;

    public static final PageNavigation VIEW_REPORTS_PAGE;

    public static final PageNavigation DASHBOARD_GRAPH_PAGE;

    public static final PageNavigation DASHBOARD_PAGE;

    public static final PageNavigation RUN_SCAN_PAGE;

    public static final PageNavigation SCAN_RESULTS_PAGE;

    public static final PageNavigation REPORTS_CONFIG_PAGE;

    public static final PageNavigation DASHBOARD_GRAPH_CONFIG_PAGE;

    public static final PageNavigation DASHBOARD_DISPLAY_PAGE;

    public static final PageNavigation DASHBOARD_CONFIG_PAGE;

    public static final PageNavigation ROLES_PAGE;

    public static final PageNavigation ROLES_PAGE_CONFIGURATION;

    public static final PageNavigation FIND_ROLE_PAGE;

    public static final PageNavigation RESOURCES_PAGE;

    public static final PageNavigation RESOURCE_CONFIG_PAGE;

    public static final PageNavigation RESOURCE_BULK_ACTIONS;

    public static final PageNavigation APPLICATION_CONFIG_PAGE;

    public static final PageNavigation RECON_ACCTS_PAGE;

    public static final PageNavigation RESOURCES_MIGRATION_PAGE;

    public static final PageNavigation MANAGED_RESOURCES_CONFIG_PAGE;

    public static final PageNavigation SETUP_PAGE;

    public static final PageNavigation AUDIT_EVENT_CONFIG_PAGE;
    
    public static final PageNavigation WAREHOUSE_CONFIG_PAGE;

    public static final PageNavigation EMAIL_TEMPLATE_CONFIG_PAGE;
    
    public static final PageNavigation FORM_PROCESS_MAPS_CONFIG_PAGE;

    public static final PageNavigation IMPORT_PAGE;

    public static final PageNavigation HELP_DESK_CONFIG_PAGE;

    public static final PageNavigation REPOSITORY_CONFIG_PAGE;
    
    public static final PageNavigation MANAGED_GATEWAYS_CONFIG_PAGE;

    public static final PageNavigation SERVER_CONFIG_PAGE;

    public static final PageNavigation FORM_PAGE;

    public static final PageNavigation RULE_PAGE;

    public static final PageNavigation PASSWORD_SYNC_PAGE;

    public static final PageNavigation USER_INTERFACE_CONFIG_PAGE;

    public static final PageNavigation REGISTRATION_CONFIG_PAGE;

    public static final PageNavigation EXTERNAL_RESOURCES_CONFIG_PAGE;

    public static final PageNavigation COMPLIANCE_PAGE;

    public static final PageNavigation COMPLIANCE_MANAGE_POLICIES_PAGE;
    
    public static final PageNavigation COMPLIANCE_MANAGE_SCANS_PAGE;
    
    public static final PageNavigation PAR_DASHBOARD_PAGE;
    
    public static final PageNavigation WAREHOUSE_FORENSIC_PAGE;    
        
    public static final PageNavigation SECURITY_PAGE;
    
    public static final PageNavigation ADMIN_ROLE_CONFIG_PAGE;

    public static final PageNavigation WSRIGHTS_PAGE;
    
    public static final PageNavigation CERTIFICATES_PAGE;

    public static final PageNavigation LOGIN_SETUP_PAGE;

    public static final PageNavigation POLICY_CONFIG_PAGE;

    public static final PageNavigation SERVICE_PROVIDER_PAGE;

    public static final PageNavigation SPE_CONFIG_PAGE;

    public static final PageNavigation SPE_TXN_CONFIG_PAGE;

    public static final PageNavigation SPE_SEARCH_CONFIG_PAGE;

    public static final PageNavigation METAVIEW_PAGE;

    public static final PageNavigation META_VIEW_CONFIG_PAGE;

    public static final PageNavigation META_EVENTS_CONFIG_PAGE;
    
    public static final PageNavigation CHANGELOGS_CONFIG_PAGE;

    public static final PageNavigation GENESIS_PAGE;

    public static final PageNavigation CREATE_SOURCE_RESOURCES_JSP;
    
    public static final PageNavigation CREATE_DIRECTORY_RESOURCES_JSP;

    public static final PageNavigation LOAD_DIRECTORY_STRUCT_JSP;
    
    public static final PageNavigation GENESIS_JSP;

    /**
     * Entry with empty title and URL, flagged blank. getSubNavigationDM renders a blank sub-page
     * as a bare line break instead of a link.
     */
    public static final PageNavigation BLANK_LINE;

    /**
     * This instance's top-level entries, in tab order. At first it references s_IdMpageNav itself,
     * not a copy. addPage swaps in a new array instead of editing that shared one.
     */
    private PageNavigation[] _pageNav;

    /**
     * Default top-level list, shared by every instance through initPageNavigation. It is assigned
     * once, at the end of the static block, after all entries and their sub-pages exist.
     */
    private static PageNavigation[] s_IdMpageNav;

    /**
     * Builds the whole tree when the class is first initialized. Each sub-page field must be
     * assigned before it is passed to addSubPage; otherwise a still-unassigned static field would
     * pass null. Properties read in this block are evaluated only once per class load.
     */
    static
    {
        /**
         * The home page is hidden from the startup Configurator subject
         */
        HOME_PAGE.setAccessFilter(HOME_PAGE.new DefaultAccessFilter()
        {
            // Anonymous DefaultAccessFilter subclass whose accept returns accessAllowedToPage's
            // answer and never calls super.accept. The same pattern guards the password
            // self-service entries and every Approvals sub-page.
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            } 
        });
        // Only the top-level areas call setIcon in this block; sub-pages are given no icon.
        HOME_PAGE.setIcon("images/iconHome.gif");

        /**
         * The challenge login page is a sub-link of accounts.
         */
        LOGIN_CHALLENGE_PAGE =
            new PageNavigation("UI_LOGIN_CHALLENGE", "security/challengeLogin.jsp");
        // The top-level areas and a few plain entries receive null instead of a Permission array.
        // Sub-pages list explicit Permission arrays.
        LOGIN_CHALLENGE_PAGE.setRequiredPerms(null);

        ACCOUNTS_PAGE =
            new PageNavigation("UI_NAV_TITLE_ACCOUNTS", "account/list.jsp");
        ACCOUNTS_PAGE.setRequiredPerms(null);
        ACCOUNTS_PAGE.setIcon("images/iconAccounts.gif");
        // Extra JSP paths associated with the Accounts area besides its own link. containsURL on a
        // top-level entry is what the renderers use to pick the highlighted area.
        ACCOUNTS_PAGE.addContainedURL("security/admindomenu.jsp");

        // Uses the same URL as ACCOUNTS_PAGE. getUrl's sub-page check can therefore send the
        // Accounts tab to the first authorized sub-page URL when this URL is not among the
        // authorized ones.
        MODIFY_ACCOUNT_PAGE =
            new PageNavigation("UI_ACCT_LIST_ACCTS", "account/list.jsp",
                0);
        // Eighteen entries: sixteen USER rights plus two OBJECT_GROUP entries, one with a Right
        // and one with Type.MV. FIND_ACCOUNT_PAGE below repeats the same sixteen USER rights
        // without the OBJECT_GROUP pair, so a change to the USER rights here has a twin there.
        MODIFY_ACCOUNT_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.CREATE, true),
              new Permission(Type.USER, Right.DELETE, true),
              new Permission(Type.USER, Right.DEPROVISION, true),
              new Permission(Type.USER, Right.UNLINK, true),
              new Permission(Type.USER, Right.UNASSIGN, true),
              new Permission(Type.USER, Right.MODIFY, true),
              new Permission(Type.USER, Right.VIEW_ONLY, true),
              new Permission(Type.USER, Right.ENABLE, true),
              new Permission(Type.USER, Right.DISABLE, true),
              new Permission(Type.USER, Right.UNLOCK, true),
              new Permission(Type.USER, Right.RENAME, true),
              new Permission(Type.USER, Right.CHANGE_PASSWORD, true),
              new Permission(Type.USER, Right.RESET_PASSWORD, true),
              new Permission(Type.USER, Right.IMPORT, true),
              new Permission(Type.USER, Right.ASSIGN_CAPABILITIES, true), 
              new Permission(Type.USER, Right.ASSIGN_AUDIT_POLICIES, true), 
              new Permission(Type.OBJECT_GROUP, Right.ASSIGN_AUDIT_POLICIES, true),
              new Permission(Type.OBJECT_GROUP, Type.MV, true) });
        ACCOUNTS_PAGE.addSubPage(MODIFY_ACCOUNT_PAGE);
        ACCOUNTS_PAGE.addSubPage(LOGIN_CHALLENGE_PAGE);

        FIND_ACCOUNT_PAGE =
            new PageNavigation("UI_ACCT_FIND_USRS", "account/find.jsp?newView=true",
                0);
        FIND_ACCOUNT_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.CREATE, true),
              new Permission(Type.USER, Right.DELETE, true),
              new Permission(Type.USER, Right.DEPROVISION, true),
              new Permission(Type.USER, Right.UNLINK, true),
              new Permission(Type.USER, Right.UNASSIGN, true),
              new Permission(Type.USER, Right.MODIFY, true),
              new Permission(Type.USER, Right.VIEW_ONLY, true),
              new Permission(Type.USER, Right.ENABLE, true),
              new Permission(Type.USER, Right.DISABLE, true),
              new Permission(Type.USER, Right.UNLOCK, true),
              new Permission(Type.USER, Right.RENAME, true),
              new Permission(Type.USER, Right.CHANGE_PASSWORD, true),
              new Permission(Type.USER, Right.RESET_PASSWORD, true),
              new Permission(Type.USER, Right.IMPORT, true),
              new Permission(Type.USER, Right.ASSIGN_AUDIT_POLICIES, true), 
              new Permission(Type.USER, Right.ASSIGN_CAPABILITIES, true) });
        ACCOUNTS_PAGE.addSubPage(FIND_ACCOUNT_PAGE);
        ACCOUNTS_PAGE.addSubPage(LOGIN_CHALLENGE_PAGE);

        BULK_ACTIONS =
            new PageNavigation("UI_ACCT_BULK_ACTIONS", "account/bulkop.jsp",
                0);
        // Eight BULK_ rights on USER, kept apart from the single-user rights used by the list and
        // find pages.
        BULK_ACTIONS.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.BULK_CREATE, true),
              new Permission(Type.USER, Right.BULK_DELETE, true),
              new Permission(Type.USER, Right.BULK_MODIFY, true),
              new Permission(Type.USER, Right.BULK_ENABLE, true),
              new Permission(Type.USER, Right.BULK_DISABLE, true),
              new Permission(Type.USER, Right.BULK_DEPROVISION, true),
              new Permission(Type.USER, Right.BULK_UNASSIGN, true),
              new Permission(Type.USER, Right.BULK_UNLINK, true) });
        ACCOUNTS_PAGE.addSubPage(BULK_ACTIONS);
        
        EXTRACT_TO_FILE =
            new PageNavigation("UI_ACCT_EXTRACT_TO_FILE", "account/extract.jsp");
        EXTRACT_TO_FILE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.IMPORT, true) });
        // Replaces the filter with a ControlTopAccessFilter created on this same entry. The same
        // call recurs for the other file-loading, reconciliation, dashboard, repository,
        // login-setup and service-provider configuration entries.
        EXTRACT_TO_FILE.setAccessFilter(EXTRACT_TO_FILE.new ControlTopAccessFilter());
        ACCOUNTS_PAGE.addSubPage(EXTRACT_TO_FILE);
        
        LOAD_FROM_FILE =
            new PageNavigation("UI_ACCT_LOAD_FROM_FILE", "account/loadFromFile.jsp");
        LOAD_FROM_FILE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.IMPORT, true) });
        LOAD_FROM_FILE.setAccessFilter(LOAD_FROM_FILE.new ControlTopAccessFilter());
        ACCOUNTS_PAGE.addSubPage(LOAD_FROM_FILE);
    
        LOAD_FROM_RESOURCE =
            new PageNavigation("UI_ACCT_LOAD_FROM_RESOURCE", "account/loadFromResource.jsp");
        LOAD_FROM_RESOURCE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.IMPORT, true) });
        LOAD_FROM_RESOURCE.setAccessFilter(LOAD_FROM_RESOURCE.new ControlTopAccessFilter());
        ACCOUNTS_PAGE.addSubPage(LOAD_FROM_RESOURCE);
        
        // Lists IDMX_USER rights, including LIST and VIEW, which the USER arrays above do not use.
        // A product tag is added after the entry is attached.
        IDMX_ACCOUNTS =
            new PageNavigation("UI_ACCT_MANAGE_IDMX_USER", "account/speSearch.jsp",
                0);
        IDMX_ACCOUNTS.setRequiredPerms(new Permission[]
            { new Permission(Type.IDMX_USER, Right.CREATE, true),
              new Permission(Type.IDMX_USER, Right.DELETE, true),
              new Permission(Type.IDMX_USER, Right.LIST, true),
              new Permission(Type.IDMX_USER, Right.MODIFY, true),
              new Permission(Type.IDMX_USER, Right.VIEW_ONLY, true),
              new Permission(Type.IDMX_USER, Right.VIEW, true),
              new Permission(Type.IDMX_USER, Right.ENABLE, true),
              new Permission(Type.IDMX_USER, Right.DISABLE, true),
              new Permission(Type.IDMX_USER, Right.UNLOCK, true),
              new Permission(Type.IDMX_USER, Right.RENAME, true),
              new Permission(Type.IDMX_USER, Right.CHANGE_PASSWORD, true),
              new Permission(Type.IDMX_USER, Right.RESET_PASSWORD, true),
              new Permission(Type.IDMX_USER, Right.IMPORT, true),
              new Permission(Type.IDMX_USER, Right.ASSIGN_CAPABILITIES, true) });
        ACCOUNTS_PAGE.addSubPage(IDMX_ACCOUNTS);
        // Tags the entry with the product name of the running release, from
        // ReleaseConstants.VERSION. Several service-provider and dashboard entries below receive
        // the same one-element array.
        IDMX_ACCOUNTS.setProducts(new String[] 
                { ReleaseConstants.VERSION.getProductName() });

        ACCOUNT_RECON_PAGE =
            new PageNavigation("UI_ACCT_RECON_RES", "resources/reconpolicylist.jsp");
        // Two entries that use Type.CMDV as the second argument, on USER and on RESOURCE. The two
        // reconciliation entries that follow carry identical arrays.
        ACCOUNT_RECON_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Type.CMDV, true),
              new Permission(Type.RESOURCE, Type.CMDV, true) });
        ACCOUNT_RECON_PAGE.setAccessFilter(ACCOUNT_RECON_PAGE.new ControlTopAccessFilter());
        // Both reconciliation status JSPs are contained URLs here, and the filter JSP is also
        // contained under RECON_ACCOUNT_STATUS_PAGE, so one JSP can belong to more than one entry.
        ACCOUNT_RECON_PAGE.addContainedURL("resources/reconAccountStatusFilter.jsp");
        ACCOUNT_RECON_PAGE.addContainedURL("resources/reconAccountStatus.jsp");
        
        RECON_ACCOUNT_STATUS_PAGE =
            new PageNavigation("UI_ACCT_RECON_STAT", "resources/reconAccountStatus.jsp");
        RECON_ACCOUNT_STATUS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Type.CMDV, true),
              new Permission(Type.RESOURCE, Type.CMDV, true) });
        RECON_ACCOUNT_STATUS_PAGE.setAccessFilter(RECON_ACCOUNT_STATUS_PAGE.new ControlTopAccessFilter());
        RECON_ACCOUNT_STATUS_PAGE.addContainedURL("resources/reconAccountStatusFilter.jsp");

        // Shares its title key and URL with RECON_ACCTS_PAGE under Resources. Title-based code
        // such as addPage's duplicate test and findPage cannot tell the two apart.
        ACCOUNT_RECON_ACCTS_PAGE =
            new PageNavigation("UI_ACCT_RECON_ACCT", "resources/reconacctlist.jsp");
        ACCOUNT_RECON_ACCTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Type.CMDV, true),
              new Permission(Type.RESOURCE, Type.CMDV, true) });
        ACCOUNT_RECON_ACCTS_PAGE.setAccessFilter(ACCOUNT_RECON_ACCTS_PAGE.new ControlTopAccessFilter());

        /**
         * Pages that belong to the accounts area for highlighting.
         */
        ACCOUNTS_PAGE.addContainedURL("security/admincreate.jsp");
        ACCOUNTS_PAGE.addContainedURL("security/admindomenu.jsp");
        ACCOUNTS_PAGE.addContainedURL("security/adminedit.jsp");
        ACCOUNTS_PAGE.addContainedURL("security/adminsaverename.jsp");        
        ACCOUNTS_PAGE.addContainedURL("security/orgedit.jsp");
        ACCOUNTS_PAGE.addContainedURL("account/modifyCapabilities.jsp");

        // Shares admin/changeself.jsp with CHANGE_ADMIN_PASSWORD_PAGE. getUrl never links this URL
        // directly, because any entry whose title equals this one's gets its link from
        // getPasswordPageLink.
        PASSWORDS_PAGE =
            new PageNavigation("UI_NAV_TITLE_PASSWDS", "admin/changeself.jsp");
        PASSWORDS_PAGE.setRequiredPerms(null);
        PASSWORDS_PAGE.setIcon("images/iconPassword.gif");

        CHANGE_ADMIN_PASSWORD_PAGE =
            new PageNavigation("UI_ADMN_CHG_MY_PWD_TITLE", "admin/changeself.jsp");
        // No setRequiredPerms call is made for this entry, and its filter returns
        // accessAllowedToPage's answer. getPasswordPageLink falls back to this sub-page when
        // neither user-password page is chosen.
        CHANGE_ADMIN_PASSWORD_PAGE.setAccessFilter(CHANGE_ADMIN_PASSWORD_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }
        });
        PASSWORDS_PAGE.addSubPage(CHANGE_ADMIN_PASSWORD_PAGE);

        CHANGE_ADMIN_ANSWERS_PAGE =
            new PageNavigation("UI_ADMN_CHG_MY_ANSWERS_TITLE", "admin/changeAnswers.jsp");
        CHANGE_ADMIN_ANSWERS_PAGE.setAccessFilter(CHANGE_ADMIN_ANSWERS_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }
        });
        PASSWORDS_PAGE.addSubPage(CHANGE_ADMIN_ANSWERS_PAGE);

        CHANGE_USER_PASSWORD_PAGE =
            new PageNavigation("UI_ADMN_CHG_USR_PWD_TITLE", "admin/changeUserPassword.jsp");
        // First choice of getPasswordPageLink. When the subject is authorized for this entry, the
        // Passwords tab points at changeUserPassword.jsp.
        CHANGE_USER_PASSWORD_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.CHANGE_PASSWORD, true) });
        PASSWORDS_PAGE.addSubPage(CHANGE_USER_PASSWORD_PAGE);

        RESET_USER_PASSWORD_PAGE =
            new PageNavigation("UI_ADMN_RST_USR_PWD_TITLE", "admin/resetUserPassword.jsp");
        // Second choice of getPasswordPageLink, tried only when the change-user-password entry is
        // not authorized.
        RESET_USER_PASSWORD_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.RESET_PASSWORD, true) });
        PASSWORDS_PAGE.addSubPage(RESET_USER_PASSWORD_PAGE);

        APPROVALS_PAGE =
            new PageNavigation("UI_NAV_TITLE_WORK_ITEMS",
                "approval/mytodos.jsp", 0,
                1);
        APPROVALS_PAGE.setRequiredPerms(null);
        APPROVALS_PAGE.setIcon("images/iconApprovals.gif");
      
        // Uses the area's own URL, approval/mytodos.jsp, so the first Approvals sub-tab and the
        // Approvals tab lead to the same page.
        APPROVALS_MAIN_MENU_PAGE = 
            new PageNavigation("UI_SUBNAV_APPROVALS_MAIN_DASHBOARD",
                "approval/mytodos.jsp", 0 );
        APPROVALS_MAIN_MENU_PAGE.setAccessFilter(APPROVALS_MAIN_MENU_PAGE.new DefaultAccessFilter()
            {
                public boolean accept(Session sess, Subject subj)
                {
                    return PageInformation.accessAllowedToPage(sess, subj);
                }     
            } );
        
        APPROVALS_PAGE.addSubPage(APPROVALS_MAIN_MENU_PAGE);

        APPROVALS_APPROVALS_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_AWAITING_APPROVAL",
                "approval/approval.jsp", 0,
                1 );
        APPROVALS_APPROVALS_PAGE.setAccessFilter(APPROVALS_APPROVALS_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }     
        });
        APPROVALS_PAGE.addSubPage(APPROVALS_APPROVALS_PAGE);
      
        // Like the other Approvals sub-pages, this entry calls no setRequiredPerms, and its filter
        // only applies accessAllowedToPage.
        APPROVALS_ATTESTATIONS_PAGE =
            new PageNavigation("UI_SUBNAV_PAR_APPROVALS", // Attestations
                "approval/listAttestations.jsp");
        APPROVALS_ATTESTATIONS_PAGE.setAccessFilter(APPROVALS_ATTESTATIONS_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }     
        });      
        APPROVALS_PAGE.addSubPage(APPROVALS_ATTESTATIONS_PAGE);
        
        REMEDIATIONS_READY_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_REMEDIATIONS", // Remediations
                "approval/remediate.jsp");
        REMEDIATIONS_READY_PAGE.setAccessFilter(REMEDIATIONS_READY_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }     
        });          
        APPROVALS_PAGE.addSubPage(REMEDIATIONS_READY_PAGE);
      
        PROVISIONING_REQUESTS_READY_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_PROVISIONING_REQUESTS", // Provisioning Requests
                "approval/listProvisioningRequests.jsp");
        PROVISIONING_REQUESTS_READY_PAGE.setAccessFilter(PROVISIONING_REQUESTS_READY_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }     
        });          
        APPROVALS_PAGE.addSubPage(PROVISIONING_REQUESTS_READY_PAGE);
        // Adds the single-request edit JSP to this sub-page's contained URLs, the same call used
        // for the top-level areas.
        PROVISIONING_REQUESTS_READY_PAGE.addContainedURL("approval/editProvisioningRequest.jsp");
        
        COMPLIANCE_VIOLATIONS_READY_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_COMPLIANCE_VIOLATIONS", // Compliance Violations
                "approval/listComplianceViolations.jsp");
        COMPLIANCE_VIOLATIONS_READY_PAGE.setAccessFilter(COMPLIANCE_VIOLATIONS_READY_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                return PageInformation.accessAllowedToPage(sess, subj);
            }     
        });          
        APPROVALS_PAGE.addSubPage(COMPLIANCE_VIOLATIONS_READY_PAGE);
        COMPLIANCE_VIOLATIONS_READY_PAGE.addContainedURL("approval/editComplianceViolation.jsp");

        APPROVALS_OTHER_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_OTHER", "approval/other.jsp",
                0, 1);
        APPROVALS_OTHER_PAGE.setAccessFilter(APPROVALS_OTHER_PAGE.new DefaultAccessFilter()
            {
                public boolean accept(Session sess, Subject subj)
                {
                    return PageInformation.accessAllowedToPage(sess, subj);
                }     
            } );
            
        APPROVALS_PAGE.addSubPage(APPROVALS_OTHER_PAGE);

        APPROVALS_HISTORY_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_HISTORY", // Completed Approvals
                "approval/history.jsp", 0,
                1);
        APPROVALS_HISTORY_PAGE.setAccessFilter(APPROVALS_HISTORY_PAGE.new DefaultAccessFilter()
            {
                public boolean accept(Session sess, Subject subj)
                {
                    return PageInformation.accessAllowedToPage(sess, subj);
                }     
            } );
            
        APPROVALS_PAGE.addSubPage(APPROVALS_HISTORY_PAGE);

        DELEGATE_WORKITEMS_PAGE =
            new PageNavigation("UI_SUBNAV_APPROVALS_DELEGATE_WORKITEM",
                "approval/delegateWorkItems.jsp?newView=true",
                0, 1);
        DELEGATE_WORKITEMS_PAGE.setAccessFilter(DELEGATE_WORKITEMS_PAGE.new DefaultAccessFilter()
            {
                public boolean accept(Session sess, Subject subj)
                {
                    return PageInformation.accessAllowedToPage(sess, subj);
                }     
            } );
            
        APPROVALS_PAGE.addSubPage(DELEGATE_WORKITEMS_PAGE);

        TASKS_PAGE =
            new PageNavigation("UI_NAV_TITLE_SERVER_TASKS",
                "task/findtask.jsp");
        TASKS_PAGE.setRequiredPerms(null);
        TASKS_PAGE.setIcon("images/iconTasks.gif");

        FIND_TASK_PAGE =
            new PageNavigation("UI_SUBNAV_TASKS_FIND_TASKS",
                "task/findtask.jsp", 0);
        // Eleven entries: TASK_INSTANCE plus ten task types named by string, each with Right.VIEW.
        // TASK_INSTANCE_PAGE and TASK_LAUNCH_PAGE carry the same eleven, so the three arrays stay
        // identical.
        FIND_TASK_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.TASK_INSTANCE, Right.VIEW, true),
              new Permission("PasswordAdminTask", Right.VIEW, true), 
              new Permission("ResourceAdminTask", Right.VIEW, true),
              new Permission("ResourceObjectAdminTask", Right.VIEW, true),
              new Permission("ReconAdminTask", Right.VIEW, true),
              new Permission("RemedyAdminTask", Right.VIEW, true),
              new Permission("RoleAdminTask", Right.VIEW, true),
              new Permission("SecurityAdminTask", Right.VIEW, true),
              new Permission("UserAdminTask", Right.VIEW, true),
              new Permission("AuditPolicyScanTask", Right.VIEW, true),
              new Permission("AccessReviewAdminTask", Right.VIEW, true) });
        TASKS_PAGE.addSubPage(FIND_TASK_PAGE);

        TASK_INSTANCE_PAGE =
            new PageNavigation("UI_SUBNAV_TASKS_MANAGE_TASKS", "task/manage.jsp",
                0);
        TASK_INSTANCE_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.TASK_INSTANCE, Right.VIEW, true),
              new Permission("PasswordAdminTask", Right.VIEW, true), 
              new Permission("ResourceAdminTask", Right.VIEW, true),
              new Permission("ResourceObjectAdminTask", Right.VIEW, true),
              new Permission("ReconAdminTask", Right.VIEW, true),
              new Permission("RemedyAdminTask", Right.VIEW, true),
              new Permission("RoleAdminTask", Right.VIEW, true),
              new Permission("SecurityAdminTask", Right.VIEW, true),
              new Permission("UserAdminTask", Right.VIEW, true),
              new Permission("AuditPolicyScanTask", Right.VIEW, true),
              new Permission("AccessReviewAdminTask", Right.VIEW, true) });
        TASKS_PAGE.addSubPage(TASK_INSTANCE_PAGE);

        TASK_LAUNCH_PAGE =
            new PageNavigation("UI_SUBNAV_TASKS_RUN_TASKS",
                "task/taskList.jsp", 0);
        TASK_LAUNCH_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.TASK_INSTANCE, Right.VIEW, true),
              new Permission("PasswordAdminTask", Right.VIEW, true), 
              new Permission("ResourceAdminTask", Right.VIEW, true),
              new Permission("ResourceObjectAdminTask", Right.VIEW, true),
              new Permission("ReconAdminTask", Right.VIEW, true),
              new Permission("RemedyAdminTask", Right.VIEW, true),
              new Permission("RoleAdminTask", Right.VIEW, true),
              new Permission("SecurityAdminTask", Right.VIEW, true),
              new Permission("UserAdminTask", Right.VIEW, true),
              new Permission("AuditPolicyScanTask", Right.VIEW, true),
              new Permission("AccessReviewAdminTask", Right.VIEW, true) });
        TASKS_PAGE.addSubPage(TASK_LAUNCH_PAGE);

        TASK_SCHEDULE_PAGE =
            new PageNavigation("UI_SUBNAV_TASKS_SCHEDULE_TASKS",
                "task/schedule.jsp", 0);
        // Scheduling is checked against TASK_SCHEDULE and the named AuditPolicyScanSchedule type,
        // not against the task-instance array used by the three entries above.
        TASK_SCHEDULE_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.TASK_SCHEDULE, Right.VIEW, true),
              new Permission("AuditPolicyScanSchedule", Right.VIEW, true) });
        TASKS_PAGE.addSubPage(TASK_SCHEDULE_PAGE);

        TASK_TEMPLATE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_TASKS_CONFIGURE_TASKS",
                 "task/tasktemplateList.jsp");
        TASK_TEMPLATE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.TASK_TEMPLATE, Type.MV, true) });
        TASKS_PAGE.addSubPage(TASK_TEMPLATE_CONFIG_PAGE);
        // The template list JSP is both the link of TASK_TEMPLATE_CONFIG_PAGE and a contained URL
        // of the Tasks area, together with the template editor.
        TASKS_PAGE.addContainedURL("task/tasktemplateList.jsp");
        TASKS_PAGE.addContainedURL("task/tasktemplateEdit.jsp");
        
        SPE_SEARCH_TXN_AGE =
            new PageNavigation("UI_SUBNAV_TASKS_SPE_TRANSACTIONS",
                "task/txnsearch.jsp");
        // VIEW on RESOURCE and CMDV on the named SPEConfiguration type. SPE_CONFIG_PAGE and
        // SPE_TXN_CONFIG_PAGE use the same pair.
        SPE_SEARCH_TXN_AGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.VIEW, true),
              new Permission("SPEConfiguration", Type.CMDV, true) });
        TASKS_PAGE.addSubPage(SPE_SEARCH_TXN_AGE);

        SPE_SEARCH_TXN_AGE.setProducts(new String[] 
                { ReleaseConstants.VERSION.getProductName() });
       
        SPE_SEARCH_TXN_AGE.setAccessFilter(SPE_SEARCH_TXN_AGE.new ControlTopAccessFilter());

        REPORTS_PAGE =
            new PageNavigation("UI_NAV_TITLE_REPORTS", "reports/runlist.jsp");
        REPORTS_PAGE.setRequiredPerms(null);
        REPORTS_PAGE.setIcon("images/iconReports.gif");

        RUN_REPORTS_PAGE =
            new PageNavigation("UI_SUBNAV_REPORTS_RUN_REPORTS",
                "reports/runlist.jsp", 0);
        // Twenty-two entries naming report task types, each with Right.VIEW. VIEW_REPORTS_PAGE
        // below lists sixteen and has no AuditLogTask, no ViolationSummaryTask and none of the
        // three ...ViolationHistoryTask types.
        RUN_REPORTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission("AdminReportTask", Right.VIEW, true),
              new Permission("AuditReportTask", Right.VIEW, true),
              new Permission("AuditLogMaintenance", Right.VIEW, true),
              new Permission("ResourceReportTask", Right.VIEW, true),
              new Permission("RoleReportTask", Right.VIEW, true),
              new Permission("UserReportTask", Right.VIEW, true),
              new Permission("TaskReportTask", Right.VIEW, true), 
              new Permission("ReconReportTask", Right.VIEW, true), 
              new Permission("AuditorTask", Right.VIEW, true),
              new Permission("AuditLogTask", Right.VIEW, true),
              new Permission("AuditorComplianceReportTask", Right.VIEW, true),
              new Permission("AuditedAttributeReportTask", Right.VIEW, true),
              new Permission("AuditPolicySummaryReportTask", Right.VIEW, true),
              new Permission("AuditorDetailedUserReportTask", Right.VIEW, true),
              new Permission("ViolationSummaryTask", Right.VIEW, true),
              new Permission("OrgViolationHistoryTask", Right.VIEW, true),
              new Permission("ResourceViolationHistoryTask", Right.VIEW, true),
              new Permission("AuditPolicyViolationHistoryTask", Right.VIEW, true),
              new Permission("ReconReportTask", Right.VIEW, true), 
              new Permission("AccessReviewSummaryReportTask", Right.VIEW, true),
              new Permission("SeparationOfDutiesTask", Right.VIEW, true),
              new Permission("AccessReviewDetailReportTask", Right.VIEW, true) });
        REPORTS_PAGE.addSubPage(RUN_REPORTS_PAGE);

        VIEW_REPORTS_PAGE =
            new PageNavigation("UI_SUBNAV_REPORTS_VIEW_REPORTS", "reports/managelist.jsp",
                0);
        VIEW_REPORTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission("AdminReportTask", Right.VIEW, true),
              new Permission("AuditReportTask", Right.VIEW, true),
              new Permission("AuditLogMaintenance", Right.VIEW, true),
              new Permission("ResourceReportTask", Right.VIEW, true),
              new Permission("RoleReportTask", Right.VIEW, true),
              new Permission("UserReportTask", Right.VIEW, true),
              new Permission("TaskReportTask", Right.VIEW, true), 
              new Permission("ReconReportTask", Right.VIEW, true), 
              new Permission("AuditorTask", Right.VIEW, true),
              new Permission("AuditorComplianceReportTask", Right.VIEW, true),
              new Permission("AuditedAttributeReportTask", Right.VIEW, true),
              new Permission("AuditPolicySummaryReportTask", Right.VIEW, true),
              new Permission("AuditorDetailedUserReportTask", Right.VIEW, true),
              new Permission("AccessReviewSummaryReportTask", Right.VIEW, true),
              new Permission("SeparationOfDutiesTask", Right.VIEW, true),
              new Permission("AccessReviewDetailReportTask", Right.VIEW, true) });
        REPORTS_PAGE.addSubPage(VIEW_REPORTS_PAGE);

        DASHBOARD_GRAPH_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_DASHBOARD_GRAPHS",
                "reports/dashboardgraph.jsp");
        // Attached before its permissions, products and filter are set. The whole block completes
        // during class initialization, so no rendering in this class can see the entry
        // half-configured.
        REPORTS_PAGE.addSubPage(DASHBOARD_GRAPH_PAGE);

        DASHBOARD_GRAPH_PAGE.setRequiredPerms(new Permission[]
            { new Permission("DashboardGraphConfig", Right.VIEW, true) });

        DASHBOARD_GRAPH_PAGE.setProducts(new String[] 
                { ReleaseConstants.VERSION.getProductName() });

        DASHBOARD_GRAPH_PAGE.setAccessFilter(DASHBOARD_GRAPH_PAGE.new ControlTopAccessFilter());

        DASHBOARD_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_DASHBOARDS",
                "reports/dashboard.jsp");
        DASHBOARD_PAGE.setRequiredPerms(new Permission[]
            { new Permission("DashboardConfig", Right.VIEW, true) });
        REPORTS_PAGE.addSubPage(DASHBOARD_PAGE);

        DASHBOARD_PAGE.setProducts(new String[] 
                { ReleaseConstants.VERSION.getProductName() });

        DASHBOARD_PAGE.setAccessFilter(DASHBOARD_PAGE.new ControlTopAccessFilter());

        RUN_SCAN_PAGE =
            new PageNavigation("UI_SUBNAV_RISKANALYSIS_RUN_RISK_ANALYSIS", // Run Risk Analyses
                "reports/runscanlist.jsp");
        // RISK_REPORT_TASK with Type.VE. The scan results page below uses the same single
        // permission.
        RUN_SCAN_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RISK_REPORT_TASK, Type.VE, true) });
        REPORTS_PAGE.addSubPage(RUN_SCAN_PAGE);

        SCAN_RESULTS_PAGE =
            new PageNavigation("UI_SUBNAV_RISKANALYSIS_VIEW_RISK_ANALYSIS", // View Risk Analysis Results
                "reports/managescanlist.jsp");
        SCAN_RESULTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RISK_REPORT_TASK, Type.VE, true) });
        REPORTS_PAGE.addSubPage(SCAN_RESULTS_PAGE);

        REPORTS_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_REPORTS_CONFIGURE", "reports/reportsconfig.jsp");
        REPORTS_CONFIG_PAGE.setRequiredPerms(new Permission[]
                { new Permission("ReportsConfig", Type.MV, true) });
        REPORTS_PAGE.addSubPage(REPORTS_CONFIG_PAGE);

        // The title is a plain word rather than a UI_ message key, as with DASHBOARD_DISPLAY_PAGE
        // and the genesis, form and rule entries. Such titles still go through the same
        // localized-string lookup when rendered.
        DASHBOARD_GRAPH_CONFIG_PAGE =
            new PageNavigation("DashboardGraphConfig", "reports/dashboardgraphconfig.jsp");
        DASHBOARD_GRAPH_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission("DashboardGraphConfig", Type.CMDV, true) });
        DASHBOARD_GRAPH_CONFIG_PAGE.setAccessFilter(DASHBOARD_GRAPH_CONFIG_PAGE.new ControlTopAccessFilter());
        
        DASHBOARD_DISPLAY_PAGE =
            new PageNavigation("DashboardDisplay", "reports/dashboarddisplay.jsp");
        DASHBOARD_DISPLAY_PAGE.setRequiredPerms(new Permission[]
            { new Permission("DashboardConfig", Right.VIEW, true),
              new Permission("DashboardGraphConfig", Right.VIEW, true) });
        DASHBOARD_DISPLAY_PAGE.setAccessFilter(DASHBOARD_DISPLAY_PAGE.new ControlTopAccessFilter());
        
        DASHBOARD_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_DASHBOARD_CONFIG", "reports/dashboardconfig.jsp");
        // CMDV on DashboardConfig together with VIEW on DashboardGraphConfig. The display page
        // above pairs the two VIEW rights instead.
        DASHBOARD_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission("DashboardConfig", Type.CMDV, true),
              new Permission("DashboardGraphConfig", Right.VIEW, true) });                   
        DASHBOARD_CONFIG_PAGE.setProducts(new String[] 
             { ReleaseConstants.VERSION.getProductName() });
        DASHBOARD_CONFIG_PAGE.setAccessFilter(DASHBOARD_CONFIG_PAGE.new ControlTopAccessFilter());
        
        ROLES_PAGE =
            new PageNavigation("UI_NAV_TITLE_ROLES", "roles/list.jsp");
        ROLES_PAGE.setRequiredPerms(null);
        ROLES_PAGE.setIcon("images/iconRoles.gif");

        ROLES_PAGE_CONFIGURATION =
            new PageNavigation("UI_SUBNAV_ROLES_LIST_ROLES", "roles/list.jsp",
                0, 1);
        // MODIFY and VIEW_ONLY entries on ROLE. FIND_ROLE_PAGE uses the identical pair.
        ROLES_PAGE_CONFIGURATION.setRequiredPerms(new Permission[]
                { new Permission(Type.ROLE, Right.MODIFY, true), new Permission(Type.ROLE,Right.VIEW_ONLY, true) });
        ROLES_PAGE.addSubPage(ROLES_PAGE_CONFIGURATION);
        
        FIND_ROLE_PAGE =
            new PageNavigation("UI_SUBNAV_ROLES_FIND_ROLES", "roles/findrole.jsp?newView=true",
                0, 1);
        FIND_ROLE_PAGE.setRequiredPerms(new Permission[]
                { new Permission(Type.ROLE, Right.MODIFY, true), new Permission(Type.ROLE,Right.VIEW_ONLY, true) });
        ROLES_PAGE.addSubPage(FIND_ROLE_PAGE);        

        RESOURCES_PAGE =
            new PageNavigation("UI_NAV_TITLE_RESOURCES",
                "resources/list.jsp");
        RESOURCES_PAGE.setRequiredPerms(null);
        RESOURCES_PAGE.setIcon("images/iconResources.gif");

        RESOURCE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_RESOURCES_LIST_RESOURCES",
                "resources/list.jsp", 0);
        // Nine entries: eight RESOURCE rights and VIEW on RESOURCE_FORM. RESOURCES_MIGRATION_PAGE
        // repeats exactly this array, while RECON_ACCTS_PAGE keeps only the first four.
        RESOURCE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.CREATE, true),
              new Permission(Type.RESOURCE, Right.MODIFY, true),
              new Permission(Type.RESOURCE, Right.DELETE, true),
              new Permission(Type.RESOURCE, Right.EXECUTE, true),
              new Permission(Type.RESOURCE, Right.CHANGE_PASSWORD, true),
              new Permission(Type.RESOURCE, Right.RESET_PASSWORD, true), 
              new Permission(Type.RESOURCE, Right.CONTROL_ACTIVE_SYNC, true),
              new Permission(Type.RESOURCE, Right.MODIFY_ACTIVE_SYNC, true),
              new Permission(Type.RESOURCE_FORM, Right.VIEW, true) } );
        RESOURCES_PAGE.addSubPage(RESOURCE_CONFIG_PAGE);

        RESOURCE_BULK_ACTIONS =
            new PageNavigation("UI_SUBNAV_RESOURCES_BULK_ACTIONS",
                "resources/bulkop.jsp", 0);
        RESOURCE_BULK_ACTIONS.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.BULK_CREATE, true),
              new Permission(Type.RESOURCE, Right.BULK_DELETE, true),
              new Permission(Type.RESOURCE, Right.BULK_MODIFY, true),
              new Permission(Type.RESOURCE, Right.BULK_CHANGE_PASSWORD, true),
              new Permission(Type.RESOURCE, Right.BULK_RESET_PASSWORD, true) });
        RESOURCES_PAGE.addSubPage(RESOURCE_BULK_ACTIONS);

        APPLICATION_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS",
                 "resources/resourceGroupList.jsp?newView=true");
        APPLICATION_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.APPLICATION, Type.CMDV, true) });
        RESOURCES_PAGE.addSubPage(APPLICATION_CONFIG_PAGE);

        RECON_ACCTS_PAGE =
            new PageNavigation("UI_ACCT_RECON_ACCT", "resources/reconacctlist.jsp",
                0);
        RECON_ACCTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.CREATE, true),
              new Permission(Type.RESOURCE, Right.MODIFY, true),
              new Permission(Type.RESOURCE, Right.DELETE, true),
              new Permission(Type.RESOURCE, Right.EXECUTE, true) });
        RESOURCES_PAGE.addSubPage(RECON_ACCTS_PAGE);

        RESOURCES_MIGRATION_PAGE =
            new PageNavigation("UI_NAV_TITLE_MIGRATION",
                "resources/migrate.jsp?newView=true");
        RESOURCES_MIGRATION_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.CREATE, true),
              new Permission(Type.RESOURCE, Right.MODIFY, true),
              new Permission(Type.RESOURCE, Right.DELETE, true),
              new Permission(Type.RESOURCE, Right.EXECUTE, true),
              new Permission(Type.RESOURCE, Right.CHANGE_PASSWORD, true),
              new Permission(Type.RESOURCE, Right.RESET_PASSWORD, true), 
              new Permission(Type.RESOURCE, Right.CONTROL_ACTIVE_SYNC, true),
              new Permission(Type.RESOURCE, Right.MODIFY_ACTIVE_SYNC, true),
              new Permission(Type.RESOURCE_FORM, Right.VIEW, true) } );
        RESOURCES_PAGE.addSubPage(RESOURCES_MIGRATION_PAGE);

        MANAGED_RESOURCES_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_RESOURCES_CONFIGURE_TYPES",
                "resources/managedResources.jsp");
        // The only Resources sub-page that checks Type.SYSTEM, paired with LIST on RESOURCE.
        MANAGED_RESOURCES_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Type.MV, true),
              new Permission(Type.RESOURCE, Right.LIST, true) } );
        RESOURCES_PAGE.addSubPage(MANAGED_RESOURCES_CONFIG_PAGE);

        SETUP_PAGE =
            new PageNavigation("UI_NAV_TITLE_CONFIGURE",
                "configure/index.jsp");
        SETUP_PAGE.setRequiredPerms(null);
        // Six Configure JSPs are passed to blockURL here. The same call is used later for
        // SECURITY_PAGE and SERVICE_PROVIDER_PAGE.
        SETUP_PAGE.blockURL("configure/applicationcreate.jsp");
        SETUP_PAGE.blockURL("configure/applicationmodify.jsp");
        SETUP_PAGE.blockURL("configure/attributemapmodify.jsp");
        SETUP_PAGE.blockURL("configure/confirmdelete.jsp");
        SETUP_PAGE.blockURL("configure/saverename.jsp");
        SETUP_PAGE.blockURL("configure/serviceconfig.jsp");
        SETUP_PAGE.setIcon("images/iconConfigure.gif");

        AUDIT_EVENT_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_AUDIT_EVENTS",
                "configure/auditeventconfig.jsp?newView=true");
        AUDIT_EVENT_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission("AuditConfig", Type.MV, true) } );
        SETUP_PAGE.addSubPage(AUDIT_EVENT_CONFIG_PAGE);
        
        WAREHOUSE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_WAREHOUSE_CONFIG",
                "configure/configExport.jsp?newView=true"); 
        // A single MODIFY right on the named WarehouseConfig type.
        WAREHOUSE_CONFIG_PAGE.setRequiredPerms(new Permission[]{ new Permission("WarehouseConfig", Right.MODIFY, true)});
        SETUP_PAGE.addSubPage(WAREHOUSE_CONFIG_PAGE); 

        EMAIL_TEMPLATE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_EMAIL_TEMPLATES",
                "configure/emailtemplates.jsp");
        EMAIL_TEMPLATE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.EMAIL_TEMPLATE, Type.MV, true) } );
        SETUP_PAGE.addSubPage(EMAIL_TEMPLATE_CONFIG_PAGE);
        
        FORM_PROCESS_MAPS_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_FORM_PROCESS_MAPS",
                "configure/formProcessMaps.jsp");
        FORM_PROCESS_MAPS_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Type.MV, true) } );
        SETUP_PAGE.addSubPage(FORM_PROCESS_MAPS_CONFIG_PAGE);

        IMPORT_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_IMPORT_EXCHANGE",
                "configure/fileimport.jsp");
        IMPORT_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Right.IMPORT, true) } );
        /**
         * The startup Configurator only gets this page when the lookup of
         * the Configurator user returns no result; everyone else is checked
         * by the default filter.
         */
        IMPORT_PAGE.setAccessFilter(IMPORT_PAGE.new DefaultAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                // Defaults to false. A null session or subject, a lookup exception, or a non-null
                // lookup result all leave the page hidden from the startup subject.
                boolean accept = false;

                if (sess != null && subj != null)
                {
                    String subjName = subj.getName();
                    if ("%STARTUP%Configurator".equals(subjName))
                    {
                        try
                        {
                            // One-element condition array: Attribute.ID EQUALS the given
                            // Configurator id. It is passed to listObjects over USER objects.
                            AttributeCondition[] attrConds = new AttributeCondition[1];
                            attrConds[0] =
                                new AttributeCondition(Attribute.ID, AttributeCondition.Operator.EQUALS,
                                    "#ID#Configurator");
                            RepositoryResult rr = sess.listObjects(Type.USER, attrConds);
                            // Only a null result counts as not found. A non-null result, even one
                            // holding no objects, keeps accept false.
                            if (rr == null)
                            {
                                accept = true;
                            }
                        }
                        catch(GarrefenException wex)
                        {
                            // ignore the exception, return default response
                            // that this page is not available
                        }
                    }
                    else
                    {
                        // Every other subject gets the DefaultAccessFilter's own decision, which
                        // this override would otherwise bypass.
                        accept = super.accept(sess, subj);
                    }
                }
                return accept;
            }
        });
        SETUP_PAGE.addSubPage(IMPORT_PAGE);

        HELP_DESK_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_REMEDY_INTEGRATION",
                "configure/remedytemplatelist.jsp");
        HELP_DESK_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.REMEDY_CONFIG, Type.MV, true) } );
        SETUP_PAGE.addSubPage(HELP_DESK_CONFIG_PAGE);

        REPOSITORY_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_REPOSITORY",
                "configure/repository.jsp");
        REPOSITORY_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.DATA_STORE, Type.CMDV, true) } );
        
        REPOSITORY_CONFIG_PAGE.setAccessFilter(REPOSITORY_CONFIG_PAGE.new ControlTopAccessFilter());
        
        MANAGED_GATEWAYS_CONFIG_PAGE =
                new PageNavigation("UI_SUBNAV_RESOURCES_MANAGE_GATEWAYS",
                        "configure/managedGateways.jsp?newView=true");
        MANAGED_GATEWAYS_CONFIG_PAGE.setRequiredPerms(new Permission[]
                                { new Permission(Type.CONNECTOR_HOST, Right.MODIFY, true)} );
        SETUP_PAGE.addSubPage(MANAGED_GATEWAYS_CONFIG_PAGE);

        SERVER_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_SERVERS",
                "configure/serverlist.jsp");
        SERVER_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Type.MV, true) } );
        SETUP_PAGE.addSubPage(SERVER_CONFIG_PAGE);

        /**
         * The form and rule editors are only shown when
         * gui.enableFormEditor is set.
         */
        FORM_PAGE =
            new PageNavigation("Forms", "configure/formList.jsp");
        FORM_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.USER_FORM, Right.MODIFY, true) } );
        // The flag is read when the class initializes, so a later change to gui.enableFormEditor
        // affects no navigation until the class is loaded again. FORM_PAGE is built either way, so
        // the field is never null.
        if (GarrefenProperties.getBoolean("gui.enableFormEditor"))
        {
            SETUP_PAGE.addSubPage(FORM_PAGE);
            SETUP_PAGE.addContainedURL("configure/formList.jsp");
            SETUP_PAGE.addContainedURL("configure/formEdit.jsp");
            SETUP_PAGE.addContainedURL("configure/fieldEdit.jsp");
        }

        RULE_PAGE =
            new PageNavigation("Rules", "configure/ruleList.jsp",
                0, 1);
        RULE_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RULE, Right.MODIFY, true) } );
        // The same property is read a second time. RULE_PAGE and its two URLs join SETUP_PAGE only
        // under the same condition as the form editor.
        if (GarrefenProperties.getBoolean("gui.enableFormEditor"))
        {
            SETUP_PAGE.addSubPage(RULE_PAGE);
            SETUP_PAGE.addContainedURL("configure/ruleList.jsp");
            SETUP_PAGE.addContainedURL("configure/ruleEdit.jsp");
        }

        PASSWORD_SYNC_PAGE =
            new PageNavigation("Password Sync", "configure/passwordsync.jsp");
        PASSWORD_SYNC_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.MODIFY, true) } );

        USER_INTERFACE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_USER_INTERFACE",
                "configure/userInterface.jsp");
        USER_INTERFACE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Type.MV, true) } );
        SETUP_PAGE.addSubPage(USER_INTERFACE_CONFIG_PAGE);

        REGISTRATION_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_PRODUCT_REGISTRATION",
                "configure/registration.jsp");
        REGISTRATION_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.SYSTEM, Type.MV, true) } );
        SETUP_PAGE.addSubPage(REGISTRATION_CONFIG_PAGE);

        EXTERNAL_RESOURCES_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_EXTERNAL_RESOURCES",
                "configure/externalResources.jsp");
        // Five entries: MV on ExternalResourceConfig and VCD on four named types.
        EXTERNAL_RESOURCES_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission("ExternalResourceConfig", Type.MV, true),
              new Permission("ResourceAction", Type.VCD, true),
              new Permission("EmailTemplate", Type.VCD, true),
              new Permission("Rule", Type.VCD, true),
              new Permission("UserForm", Type.VCD, true) } );
        SETUP_PAGE.addSubPage(EXTERNAL_RESOURCES_CONFIG_PAGE);

        COMPLIANCE_PAGE =
            new PageNavigation("UI_NAV_TITLE_COMPLIANCE",
                "compliance/manage.jsp?newView=true");
        COMPLIANCE_PAGE.setRequiredPerms(null);

        COMPLIANCE_MANAGE_POLICIES_PAGE =
            new PageNavigation("UI_SUBNAV_COMPLIANCE_MANAGE_POLICIES",           
                "compliance/manage.jsp?newView=true", 
                0);
        COMPLIANCE_MANAGE_POLICIES_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.AUDIT_POLICY, Right.VIEW, true)}); 
        COMPLIANCE_PAGE.addSubPage(COMPLIANCE_MANAGE_POLICIES_PAGE);

        COMPLIANCE_MANAGE_SCANS_PAGE =
            new PageNavigation("UI_SUBNAV_PAR_MANAGE_SCANS",           
                "compliance/managescans.jsp?newView=true");
        COMPLIANCE_MANAGE_SCANS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.ACCESS_SCAN, Right.VIEW, true)}); 
        COMPLIANCE_PAGE.addSubPage(COMPLIANCE_MANAGE_SCANS_PAGE);

        PAR_DASHBOARD_PAGE =
            new PageNavigation("UI_SUBNAV_COMPLIANCE_PAR_DASHBOARD",           
                "compliance/dashboard.jsp?newView=true");
        PAR_DASHBOARD_PAGE.setRequiredPerms(new Permission[]
            { new Permission("AccessReviewAdminTask", Right.VIEW, true)});
        COMPLIANCE_PAGE.addSubPage(PAR_DASHBOARD_PAGE);
        
        WAREHOUSE_FORENSIC_PAGE =
            new PageNavigation("UI_SUBNAV_COMPLIANCE_FORENSIC_QUERY",
                "compliance/forensic.jsp?newView=true"); 
        WAREHOUSE_FORENSIC_PAGE.setRequiredPerms(new Permission[]{ new Permission("WarehouseQuery", Right.EXECUTE, true)});
        COMPLIANCE_PAGE.addSubPage(WAREHOUSE_FORENSIC_PAGE);                   

        SECURITY_PAGE =
            new PageNavigation("UI_NAV_TITLE_SECURITY", "security/adminrolelist.jsp");
        SECURITY_PAGE.setRequiredPerms(null);
        // admindomenu.jsp is passed to blockURL here, while ACCOUNTS_PAGE lists it with
        // addContainedURL. orgedit.jsp is paired the same way further down.
        SECURITY_PAGE.blockURL("security/admindomenu.jsp");

        ADMIN_ROLE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_ADMIN_ROLES", "security/adminrolelist.jsp",
                0);
        // CMDV on ADMIN_ROLE plus CMDV on two named admin-role types.
        ADMIN_ROLE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.ADMIN_ROLE, Type.CMDV, true),
              new Permission("IdentityObjectAdminRole", Type.CMDV, true), 
              new Permission("ServiceProviderUserAdminRole", Type.CMDV, true) } );
        SECURITY_PAGE.addSubPage(ADMIN_ROLE_CONFIG_PAGE);

        // Uses the boolean constructor overload with true, as does CERTIFICATES_PAGE.
        WSRIGHTS_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_CAPABILITIES", "security/capabilitylist.jsp",
                                     true);
        WSRIGHTS_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.ADMIN_GROUP, Type.CMDV, true) } );
        SECURITY_PAGE.addSubPage(WSRIGHTS_PAGE);
        
        CERTIFICATES_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_CERTIFICATES", "security/certificates.jsp?newView=true",
                                     true);
        CERTIFICATES_PAGE.setRequiredPerms(new Permission[]
            { new Permission("CertificateData", Type.MV, true) } );
        SECURITY_PAGE.addSubPage(CERTIFICATES_PAGE);
        // The certificates JSP without its query string, as a contained URL of the Security area.
        SECURITY_PAGE.addContainedURL("security/certificates.jsp");

        LOGIN_SETUP_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_APPLICATION_LOGIN",
                "security/loginapplist.jsp");
        LOGIN_SETUP_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.LOGIN_CONFIG, Type.MV, true) } );
        
        LOGIN_SETUP_PAGE.setAccessFilter(LOGIN_SETUP_PAGE.new ControlTopAccessFilter());
        
        ACCOUNTS_PAGE.addSubPage(LOAD_FROM_RESOURCE);
        SECURITY_PAGE.addSubPage(LOGIN_SETUP_PAGE);

        POLICY_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_POLICIES", "policies/policylist.jsp");
        POLICY_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.POLICY, Type.CMDV, true) } );
        SECURITY_PAGE.addSubPage(POLICY_CONFIG_PAGE);
        // The policy JSPs become contained URLs of Security, including the list that is also
        // POLICY_CONFIG_PAGE's link.
        SECURITY_PAGE.addContainedURL("policies/policylist.jsp");
        SECURITY_PAGE.addContainedURL("policies/policymodify.jsp");
        SECURITY_PAGE.addContainedURL("policies/lhpolicymodify.jsp");
        SECURITY_PAGE.addContainedURL("policies/policyconfirmdelete.jsp");
        SECURITY_PAGE.addContainedURL("policies/dictionaryconfig.jsp");

        SECURITY_PAGE.blockURL("security/orgedit.jsp");

        SERVICE_PROVIDER_PAGE =
            new PageNavigation("UI_NAV_TITLE_IDMX", "spe/index.jsp");
        // Service provider area: tagged with the release's product name, with configAudit.jsp
        // blocked, and with no setRequiredPerms call in this block.
        SERVICE_PROVIDER_PAGE.setProducts(new String[] 
                { ReleaseConstants.VERSION.getProductName() });

        SERVICE_PROVIDER_PAGE.blockURL("spe/configAudit.jsp");

        SPE_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_EDIT_MAIN",
                "spe/configEdit.jsp");
        SPE_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.VIEW, true),
              new Permission("SPEConfiguration", Type.CMDV, true) } );
        SERVICE_PROVIDER_PAGE.addSubPage(SPE_CONFIG_PAGE);

        SPE_CONFIG_PAGE.setProducts(new String[] 
            { ReleaseConstants.VERSION.getProductName() });

        SPE_CONFIG_PAGE.setAccessFilter(SPE_CONFIG_PAGE.new ControlTopAccessFilter());        
        
        SPE_TXN_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_EDIT_TXN",
                "spe/txnconfig.jsp");
        SPE_TXN_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.VIEW, true),
              new Permission("SPEConfiguration", Type.CMDV, true) } );
        SERVICE_PROVIDER_PAGE.addSubPage(SPE_TXN_CONFIG_PAGE);

        SPE_TXN_CONFIG_PAGE.setProducts(new String[] 
            { ReleaseConstants.VERSION.getProductName() });

        SPE_TXN_CONFIG_PAGE.setAccessFilter(SPE_TXN_CONFIG_PAGE.new ControlTopAccessFilter());      
     
        SPE_SEARCH_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_SPE_EDIT_SEARCH",
                "spe/searchConfig.jsp");
        // Search configuration asks only for VIEW on SPEConfiguration, where the main and
        // transaction configuration entries ask for CMDV.
        SPE_SEARCH_CONFIG_PAGE.setRequiredPerms(new Permission[]
            { new Permission(Type.RESOURCE, Right.VIEW, true),
              new Permission("SPEConfiguration", Right.VIEW, true) } );
        SERVICE_PROVIDER_PAGE.addSubPage(SPE_SEARCH_CONFIG_PAGE);

        SPE_SEARCH_CONFIG_PAGE.setProducts(new String[]
             { ReleaseConstants.VERSION.getProductName() });

        SPE_SEARCH_CONFIG_PAGE.setAccessFilter(SPE_SEARCH_CONFIG_PAGE.new ControlTopAccessFilter());     

        // The link carries a query with an encoded object id, while the contained URL below is the
        // bare metaview/index.jsp path. All three meta-view sub-pages get their filter from
        // getHideMetaViewAccessFilter or from a MetaViewAccessFilter subclass.
        METAVIEW_PAGE =
            new PageNavigation("UI_NAV_TITLE_META_VIEW",
                "metaview/index.jsp?newView=true&id=%23ID%23MetaView%3AUserMetaView");
        METAVIEW_PAGE.setRequiredPerms(null);
        METAVIEW_PAGE.addContainedURL("metaview/index.jsp");
        METAVIEW_PAGE.setAccessFilter(METAVIEW_PAGE.getHideMetaViewAccessFilter());
        
        META_VIEW_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_META_VIEW", 
                "metaview/index.jsp?newView=true&id=%23ID%23MetaView%3AUserMetaView");
        META_VIEW_CONFIG_PAGE.setRequiredPerms(new Permission[]{new Permission(Type.META_VIEW, Type.CMDV, true)});
        META_VIEW_CONFIG_PAGE.setAccessFilter(META_VIEW_CONFIG_PAGE.getHideMetaViewAccessFilter());
        METAVIEW_PAGE.addSubPage(META_VIEW_CONFIG_PAGE);     

        META_EVENTS_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_META_EVENTS", 
                "metaview/events.jsp?newView=true&id=%23ID%23MetaView%3AUserMetaView");
        META_EVENTS_CONFIG_PAGE.setRequiredPerms(new Permission[]{new Permission(Type.META_VIEW, Type.CMDV, true)});
        META_EVENTS_CONFIG_PAGE.setAccessFilter(META_EVENTS_CONFIG_PAGE.getHideMetaViewAccessFilter());
        METAVIEW_PAGE.addSubPage(META_EVENTS_CONFIG_PAGE);     

        CHANGELOGS_CONFIG_PAGE =
            new PageNavigation("UI_SUBNAV_CONFIGURE_CHANGELOGS", 
                "metaview/changelogconfig.jsp?newView=true&id=%23ID%23Configuration%3AChangeLogConfiguration\"");
        CHANGELOGS_CONFIG_PAGE.setRequiredPerms(new Permission[]{new Permission(Type.CONFIGURATION, Type.CMDV, true)});
        // Extends MetaViewAccessFilter. The parent check runs first, and only when it passes is
        // the user meta-view object fetched. The tab shows only if that object exists and has at
        // least one meta-view attribute. For example, super returning true and getObjectIfExists
        // returning null gives false, and so does any exception from the lookup.
        CHANGELOGS_CONFIG_PAGE.setAccessFilter(CHANGELOGS_CONFIG_PAGE.new MetaViewAccessFilter()
        {
            public boolean accept(Session sess, Subject subj)
            {
                boolean accept = super.accept(sess, subj);
                if (accept) {
                    // Reset to false, so every path through the try except a found, non-empty meta
                    // view hides the tab.
                    accept = false;
                    try {
                        MetaView mv = (MetaView)sess.getObjectIfExists(Type.META_VIEW, "#ID#MetaView:UserMetaView");
                        if (null != mv) {
                            // A meta view whose attribute collection is empty hides the change-log
                            // configuration tab.
                            accept = !mv.getMetaViewAttributes().isEmpty();
                        }
                    } catch (GarrefenException e) {
                        // hide the tab
                    }
                }
                return accept;
            }
        });
        METAVIEW_PAGE.addSubPage(CHANGELOGS_CONFIG_PAGE);   
     
        // Genesis is built with four sub-pages but is not in s_IdMpageNav. It appears only where
        // code adds it through addPage, setPageNav or an overriding initPageNavigation.
        GENESIS_PAGE = 
            new PageNavigation("UI_NAV_TITLE_GENESIS", "genesis/modify.jsp");
        GENESIS_PAGE.setRequiredPerms(null);
        GENESIS_PAGE.setIcon("images/iconGenesis.gif");
        
        CREATE_SOURCE_RESOURCES_JSP =
            new PageNavigation("Create Source Resources", "genesis/modify.jsp");
        CREATE_SOURCE_RESOURCES_JSP.setRequiredPerms(new Permission[]
        { new Permission(Type.RESOURCE, Type.CMDV, true),
          new Permission(Type.RESOURCE_FORM, Right.VIEW, true)});
        GENESIS_PAGE.addSubPage(CREATE_SOURCE_RESOURCES_JSP); 
        
        CREATE_DIRECTORY_RESOURCES_JSP =
            new PageNavigation("Create Target Directories", "genesis/createDirectory.jsp");
        CREATE_DIRECTORY_RESOURCES_JSP.setRequiredPerms(new Permission[]
        { new Permission(Type.RESOURCE, Type.CMDV, true),
          new Permission(Type.RESOURCE_FORM, Right.VIEW, true)});
        GENESIS_PAGE.addSubPage(CREATE_DIRECTORY_RESOURCES_JSP);
      
        // Sub-page matching compares only the part before '?', so this entry is current on
        // genesis/orgedit.jsp whatever these parameters are.
        LOAD_DIRECTORY_STRUCT_JSP =
            new PageNavigation("Load Directory Structure", "genesis/orgedit.jsp?type=ObjectGroup&orgType=junction&NewMenu=NewMenu&op_Organization=Top");
        LOAD_DIRECTORY_STRUCT_JSP.setRequiredPerms(new Permission[]
        { new Permission(Type.RESOURCE, Type.CMDV, true),
          new Permission(Type.RESOURCE_FORM, Right.VIEW, true)});
        GENESIS_PAGE.addSubPage(LOAD_DIRECTORY_STRUCT_JSP);
        
        GENESIS_JSP =
            new PageNavigation("Import Users", "genesis/loadFromResource.jsp");
        GENESIS_JSP.setRequiredPerms(new Permission[]
            { new Permission(Type.USER, Right.IMPORT, true) } );
        GENESIS_PAGE.addSubPage(GENESIS_JSP);
        
        BLANK_LINE =
            new PageNavigation("", "");
        BLANK_LINE.setRequiredPerms(null);
        // Marks the entry so getSubNavigationDM emits a line break in place of a link.
        BLANK_LINE.setBlank(true);

        // Thirteen areas in tab order. An area's index here is the i that the renderers pass to
        // getSubNavigation, getSubNavigationTabs and getSubPath.
        s_IdMpageNav =
            new PageNavigation[]
            { HOME_PAGE,
              /* ACCOUNTS */              
              ACCOUNTS_PAGE,
              /* PASSWORD */              
              PASSWORDS_PAGE,
              /* APPROVALS */
              APPROVALS_PAGE,
              /* REPORTS */
              REPORTS_PAGE,
              /* TASKS */
              TASKS_PAGE,
              /* ROLES */
              ROLES_PAGE,
              /* Meta View */
              METAVIEW_PAGE,
              /* RESOURCES */
              RESOURCES_PAGE,
              /* COMPLIANCE */
              COMPLIANCE_PAGE,
              /* SERVICE PROVIDER */
              SERVICE_PROVIDER_PAGE,
              SECURITY_PAGE,
              SETUP_PAGE,
            };
    }

    public PageInformation()
    {
        // Only installs the default navigation. With no PageContext, _context stays null and the
        // names and base href keep their empty defaults.
        initPageNavigation();
    }

    public PageContext getPageContext()
    {
        return _context;
    }

    public PageInformation(PageContext pc)
        throws GarrefenException
    {
        final String METHOD = "<init>(PageContext)";
        
        TRACE.entry1(METHOD);
        
        // Navigation is installed before the early returns below, so even an instance built for a
        // request without a URI has a usable _pageNav.
        initPageNavigation();

        _context = pc;
        HttpServletRequest req = (HttpServletRequest)_context.getRequest();
        // A null request or URI leaves every derived field at its declared default. That includes
        // _useBaseHref and _relativeURL, both true, whereas on the normal path ui.web.relativeURL
        // defaults to false.
        if (req == null) {
            return;
        }
        
        String uri = req.getRequestURI();
        if (uri == null) {
            return;
        }
        
        // The request-derived values come first; a configured base href below then overrides
        // _baseHrefURL and _baseHrefURI.
        _areaName = getAreaName(req);
        _pageName = getPageName(req);
        _baseHrefURI = getBaseHrefURI(req);
        _baseHrefURL = getBaseHrefURL(req);
        _useBaseHref = GarrefenProperties.getBoolean("ui.web.useBaseHref", true);
        // Must be read before setBaseHrefURL, which uses it to choose between parsing the value as
        // a URL and storing it as given.
        _relativeURL = GarrefenProperties.getBoolean("ui.web.relativeURL", false);
        
        String baseHrefVal = GarrefenProperties.getString("ui.web.baseHrefURL");
        // An absent or empty property keeps the request-derived base. A malformed value in
        // absolute mode makes setBaseHrefURL throw, and that exception propagates out of this
        // constructor.
        if (baseHrefVal != null && baseHrefVal.length() > 0) {
            setBaseHrefURL(baseHrefVal);
        }
                
        if (TRACE.level4(METHOD)) {
            TRACE.info(0L, METHOD, "_pageName = '" + _pageName + "'");
            TRACE.info(0L, METHOD, "_areaName = '" + _areaName + "'");
            TRACE.info(0L, METHOD, "_baseHrefURI = '" + _baseHrefURI + "'");
            TRACE.info(0L, METHOD, "_baseHrefURL = '" + _baseHrefURL + "'");
        }

        TRACE.exit1(METHOD);
        
    }

    /**
     * Appends the page unless a page with the same title is already present.
     */
    public void addPage(PageNavigation pn)
    {
        // The duplicate test is by title only, using compareTo. The loop keeps scanning after a
        // match, and a match anywhere leaves _pageNav untouched.
        boolean flag = false;
        for (int i = 0; i < _pageNav.length; i++)
        {
            if (_pageNav[i].getTitle().compareTo(pn.getTitle()) == 0)
            {
                flag = true;
            }
        }

        if (!flag)
        {
            // Copies into a new list and a new array instead of writing into _pageNav. The static
            // s_IdMpageNav, which _pageNav may still reference, stays as it was for other
            // instances.
            ArrayList li = new ArrayList(Arrays.asList(_pageNav));
            li.add(pn);
            _pageNav = (PageNavigation[]) li.toArray(new PageNavigation[0]);
        }
    }

    public void addPage(PageNavigation pn, int position)
    {
        // Same title test as the one-argument addPage: a page whose title is already present is
        // ignored.
        boolean flag = false;
        for (int i = 0; i < _pageNav.length; i++)
        {
            if (_pageNav[i].getTitle().compareTo(pn.getTitle()) == 0)
            {
                flag = true;
            }
        }

        if (!flag)
        {
            ArrayList li = new ArrayList();
            ArrayList templi = new ArrayList(Arrays.asList(_pageNav));
            // Copies indexes 0 to position-1, then pn, then resumes at position+1. With [A, B, C]
            // and position 1 the result is [A, pn, C], so pn takes the slot of the old entry.
            // Position equal to the length appends pn, and any larger position makes templi.get
            // throw IndexOutOfBoundsException.
            for (int i = 0; i < position; i++)
            {
                li.add(templi.get(i));
                PageNavigation tempPN = (PageNavigation) li.get(i);
            }
            li.add(pn);
            for (int i = position + 1; i < _pageNav.length; i++)
            {
                li.add(templi.get(i));
                PageNavigation tempPN = (PageNavigation) li.get(i);
            }
            _pageNav = (PageNavigation[]) li.toArray(new PageNavigation[0]);
        }
    }

    /**
     * Keeps the last two path segments. For /idm/account/list.jsp the last slash is at index 12
     * and the one before at 4, giving account/list.jsp. With one slash or none the whole string
     * comes back, because lastIndexOf yields -1 and substring(0) follows. A null uri throws inside
     * the try, and the method then returns null.
     */
    public static String normalizeURL(String uri)
    {
        try
        {
            int areaEnd = uri.lastIndexOf("/");
            int areaBegin = uri.lastIndexOf("/", areaEnd - 1);
            return uri.substring(areaBegin + 1);
        }
        catch (Throwable th)
        {
        }
        return null;
    }

    /**
     * Returns the live array. For an instance still on the defaults this is s_IdMpageNav, so
     * assigning into it changes navigation for every instance.
     */
    public PageNavigation[] getPageNav()
    {
        return _pageNav;
    }

    public void setPageNav(PageNavigation[] pageNav)
    {
        // Stores the caller's array by reference, without copying; later changes to that array
        // show up in this instance.
        _pageNav = pageNav;
    }

    public String getAreaName()
    {
        return _areaName;
    }
    /**
     * Changing this after construction at once switches encodeURL and getBaseHrefHTML between
     * relative links and base-prefixed links.
     */
    public void useBaseHref(boolean b)
    {
        _useBaseHref = b;
    }
    public boolean useBaseHref()
    {
        return _useBaseHref;
    }
    /**
     * Affects only later setBaseHrefURL calls; base href fields that are already computed stay as
     * they are.
     */
    public void relativeURL(boolean b)
    {
        _relativeURL = b;
    }
    public boolean relativeURL()
    {
        return _relativeURL;
    }
    /**
     * For servlet path /account/list.jsp, the leading slash is dropped and the text before the
     * last slash, account, is returned. /index.jsp gives an empty area and /a/b/c.jsp gives a/b.
     */
    public static String getAreaName(HttpServletRequest req)
    {
        String method = "getAreaName";
        TRACE.entry1(method);
        
        String sPath = req.getServletPath();
        if (TRACE.level4(method)) {
            String traceData = "sPath = '" + sPath + "'";
            TRACE.info4(method, traceData);
        }
        
        // An empty servlet path makes charAt(0) throw StringIndexOutOfBoundsException, so this
        // method expects a non-empty path.
        if (sPath.charAt(0) == '/') {
            sPath = sPath.substring(1);
        }
        int areaEnd = sPath.lastIndexOf("/");      	        
        if (areaEnd == -1) {
            sPath = "";
        } else {
            sPath = sPath.substring(0, areaEnd);
        }

        if (TRACE.level4(method)) {
            String traceData = "areaName = '" + sPath + "'";
            TRACE.info4(method, traceData);
        }
        
        TRACE.exit1(method);
        
        return sPath;
    }

    /**
     * Takes the text after the last slash of the request URI and drops everything from a question
     * mark on, so /idm/account/list.jsp yields list.jsp. A URI ending in a slash yields an empty
     * name, and a null URI yields null.
     */
    public static String getPageName(HttpServletRequest req)
    {
        String pageName = null;
        String uri = req.getRequestURI();
        if (uri != null)
        {
            try
            {
                int areaEnd = uri.lastIndexOf("/");
                pageName = uri.substring(areaEnd + 1);

                // Strip off the query string if present.
                int queryIndex = pageName.indexOf("?");
                if (queryIndex != -1) {
                    pageName = pageName.substring(0, queryIndex);
                }
            }
            catch (Throwable th) {}
        }

        return pageName;
    }

    public String getLHPath()
    {
        // Joins the stored area and page with a slash. An empty area returns the page name alone,
        // so a root page gives index.jsp rather than /index.jsp.
        String path = _pageName;
        if ((_areaName != null) && (_areaName.length() > 0))
        {
            path = _areaName + "/" + _pageName;
        }
        return path;
    }

    public static String getLHPath(HttpServletRequest req)
    {
        // Builds the same area/page path directly from a request, for callers that have no
        // instance.
        String area = getAreaName(req);
        String page = getPageName(req);
        String path = page;
        if ((area != null) && (area.length() > 0))
        {
            path = area + "/" + page;
        }
        return path;
    }

    public String encodeURL(String relativeUrl)
    {
        return encodeURL(relativeUrl, false);
    }

    /**
     * With base href on and no forcing, links stay relative because the BASE element resolves
     * them. Otherwise the base is prepended: base .../idm/ and account/list.jsp give
     * .../idm/account/list.jsp. A null link yields the base alone.
     */
    public String encodeURL(String relativeUrl, boolean forceEncoding)
    {
    	// No cleanup to do if we're using a base href.
        if (_useBaseHref && !forceEncoding)
        {
            return relativeUrl;
        }

        if (relativeUrl == null)
        {
            return _baseHrefURL;
        }

        // Otherwise, append the base href to the relative URL.
        return (_baseHrefURL + relativeUrl);
    }

    /**
     * A value that parses as an absolute URL is kept as is. Any other value raises
     * MalformedURLException, which is swallowed, and then gets _baseHrefURL prepended whatever the
     * base-href setting is.
     */
    public String encodeRedirectURL(String relativeUrl)
    {
        URL url = null;
        try
        {
            url = new URL(relativeUrl);
        }
        catch (MalformedURLException ex)
        {

        }
        String urlString = null;
        if (url == null)
        {
            urlString = _baseHrefURL + relativeUrl;
        }
        else
        {
            urlString = url.toString();
        }

        /*
         * we are embedding language information with URL itself.
         */
        if (_wsSess != null)
        {
            if (urlString.indexOf('?') == -1)
            {
                urlString += "?";
            }
            else
            {
                urlString += "&";
            }
            urlString +=
                "lang="
                    + _wsSess.getLocale().getLanguage()
                    + "&cntry="
                    + _wsSess.getLocale().getCountry();
        }

        // _context must be non-null here, so this method needs an instance built from a
        // PageContext. The response then applies its own redirect-URL encoding.
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        return resp.encodeRedirectURL(urlString);
    }

    public void setSubject(Subject s)
    {
        _wsSubj = s;
    }

    public void setSession(Session s)
    {
        // The constructor calls neither setter, and the renderers read both fields directly, so
        // set the session and the subject before building navigation.
        _wsSess = s;
    }

    public Session getSession()
    {
        return _wsSess;
    }

    public String getPageName()
    {
        return _pageName;
    }

    public String getHelpFileName()
    {
        return _helpFileName;
    }

    public void setHelpFileName(String helpFileName)
    {
        // Set this before rendering to point the help links at a page-specific file. Its extension
        // is stripped later, so topic.html becomes the help argument topic.
        _helpFileName = helpFileName;
    }

    public String getBaseHrefURI()
    {
        return _baseHrefURI;
    }

    public String getBaseHrefURL()
    {
        return _baseHrefURL;
    }

    public String getBaseHrefHTML()
    {
        String baseHrefHTML = "";
        // Without base href the empty string is returned, so a page can insert the result
        // unconditionally.
        if (_useBaseHref)
        {
            baseHrefHTML = "<BASE HREF=\"" + _baseHrefURL + "\">";
        }
        return baseHrefHTML;
    }

    public void setBaseHrefURL(String baseHref) throws GarrefenException {

        URL url = null;
        // In absolute mode the value must parse as a URL, or a GarrefenException naming
        // ui.web.baseHrefURL is thrown and both fields keep their previous values.
        if (!_relativeURL) {
            try
            {
                url = new URL(baseHref);
            }
            catch (MalformedURLException ex)
            {
                throw new GarrefenException(new Message("UI_EXCEPTION_73", "ui.web.baseHrefURL: " + ex.toString()));
            }
            
            if (url != null)
            {
                // getFile keeps the path and any query of the parsed value, so a base ending in
                // /app/ gives a URI of /app/.
                _baseHrefURL = url.toString();
                _baseHrefURI = url.getFile();
            }
        } else {
            // Relative mode stores the value unchanged in both fields, so the URL and URI forms
            // become identical and no parsing or check takes place.
            _baseHrefURL = baseHref;            
            _baseHrefURI = baseHref;
        }
    }

    /**
     * Cuts any query string from the request URI, then removes the servlet path from its end and
     * adds a slash. URI /idm/account/list.jsp with servlet path /account/list.jsp gives /idm/. If
     * the URI does not end with the servlet path, for example because path info follows it, the
     * result is empty.
     */
    public static String getBaseHrefURI(HttpServletRequest req)
    {
        String method = "getBaseHrefURI";
        TRACE.entry1(method);
        
        String reqUri = req.getRequestURI();
        if (reqUri != null) {
            int queryIndex = reqUri.indexOf("?");
            if (queryIndex != -1) {
                if (TRACE.level3(method)) {
                    TRACE.info(0L, method, "Trimming query string from reqUri='" + reqUri + "'");
                }
                reqUri = reqUri.substring(0, queryIndex);
            }
        }
        
        String sPath = req.getServletPath();
        String retVal = "";
        if ((reqUri != null) && reqUri.endsWith(sPath))
        {
            retVal = reqUri.substring(0, reqUri.length() - sPath.length())
                + "/";
        }

        if (TRACE.level4(method)) {
            String traceData = "reqUri = '" + reqUri + "'  "
                             + "sPath = '" + sPath + "'  "
                             + "retVal = '" + retVal + "'";
            TRACE.info4(method, traceData);
        }
        
        TRACE.exit1(method);
        
        return retVal;
    }

    /**
     * Applies the same subtraction to the full request URL, which the servlet HttpUtils helper
     * rebuilds from scheme, server, port and URI. The result is the absolute application base
     * ending in a slash. It is empty when the URL is null or does not end with the servlet path.
     */
    public static String getBaseHrefURL(HttpServletRequest req)
    {
        String method = "getBaseHrefURL";
        TRACE.entry1(method);
        
        StringBuffer reqUrlBuf = HttpUtils.getRequestURL(req);
        String reqUrl = null;
        if (reqUrlBuf != null) {
            
            reqUrl = reqUrlBuf.toString();
            int queryIndex = reqUrl.indexOf("?");
            if (queryIndex != -1) {
                if (TRACE.level3(method)) {
                    TRACE.info(0L, method, "Trimming query string from reqUrl='" + reqUrl + "'");
                }
                reqUrl = reqUrl.substring(0, queryIndex);
            }
        }
        
        String sPath = req.getServletPath();
        String retVal = "";
        if ((reqUrl != null) && reqUrl.endsWith(sPath))
        {
            retVal = reqUrl.substring(
                0, reqUrl.length() - sPath.length()) + "/";
        }

        if (TRACE.level4(method)) {
            String traceData = "reqUrl = '" + reqUrl + "'  "
                             + "sPath = '" + sPath + "'  "
                             + "retVal = '" + retVal + "'";
            TRACE.info4(method, traceData);
        }
        
        TRACE.exit1(method);
        
        return retVal;
    }

    /**
     * Older table-cell layout. It prints one cell per authorized top-level area, a filler cell and
     * a Help cell, or a single empty cell on login.jsp or without a session. Each authorized entry
     * is styled current or available and linked through getUrl, encodeURL and the response's
     * encodeURL.
     */
    public void getMainNavigation(JspWriter out)
    {
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            // A failure to load the help catalog is tolerated: helpCat stays null and the tooltips
            // are left out.
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        // no navigation on the login page or without a session
        if (!_pageName.equals("login.jsp") && (_wsSess != null))
        {
            String nav = "";

            List authorizedSubUrls = new ArrayList();

            for (int i = 0; i < _pageNav.length; i++)
            {
                PageNavigation p = _pageNav[i];
                
                String helpText = "";
                if (helpCat != null)
                {
                    // Tooltip text comes first from the message catalog key title+_HELP in the
                    // session locale and, if that is null, from the help catalog. Single quotes
                    // are backslash-escaped before the text goes into the title attribute.
                    String subText =
                        Catalog.format( _wsSess.getLocale(), p.getTitle()
                            + "_HELP");
                    if (subText == null)
                    {
                        subText = helpCat.getHelpText(p.getTitle());
                    }
                    if (subText != null)
                    {
                        subText = Util.replaceString(subText, "'", "\\'");
                        helpText = " title=\"" + subText + "\"";
                    }
                }

                // Cleared for each entry because authorized fills it with that entry's permitted
                // sub-page URLs, which getUrl then reads to pick the link target.
                authorizedSubUrls.clear();
                if (authorized(p, authorizedSubUrls))
                {
                    String classType;
                    // containsURL decides the highlighted area. classType becomes a prefix of the
                    // CSS class names, giving currentnavbutton and currentnavtxt, or
                    // availablenavbutton and availablenavtxt.
                    if (p.containsURL(
                        (HttpServletRequest) _context.getRequest()))
                    {
                        classType = "current";
                    }
                    else
                    {
                        classType = "available";
                    }

                    String URL = getUrl(p, authorizedSubUrls);

                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), p.getTitle());
                    
                    nav = nav +
    					"            <td class=\"" + classType + "navbutton\" " +
    					"nowrap=\"nowrap\">\n" +
    					"              <font class=\"" + classType + "navtxt\">\n" +
    					"                <a class=\"" + classType + "\" href=\"" + resp.encodeURL(
                            encodeURL(URL))
    						+ "\"" + helpText + ">&nbsp;" + title_str + "&nbsp;" + "</a>" + "\n" +
    					"              </font>\n" +
    				    "            </td>\n";
    				    
                    title_str = null;
                }
            }

            String lang = null;
            String cntry = null;

            // The help URL carries language and country in lower case, so an en_US locale sends
            // lang=en and cntry=us. A null locale leaves both values null.
            Locale locale = _wsSess.getLocale();
            if (locale != null)
            {
                lang = locale.getLanguage().toLowerCase();
                cntry = locale.getCountry().toLowerCase();
            }

            String pName = getHelpFileName();

            // An explicit help file name loses its extension, so topic.html becomes topic.
            // Otherwise the page name loses its extension and gains -help, so list.jsp becomes
            // list-help. A name without a dot makes substring(0, -1) throw
            // StringIndexOutOfBoundsException.
            if (pName != null)
            {
                pName = pName.substring(0, pName.lastIndexOf("."));
            }
            else
            {
                pName =
                    getPageName().substring(
                        0,
                        getPageName().lastIndexOf("."))
                        + "-help";
            }

            HtmlBuffer buf = new HtmlBuffer();
            // The help server URL is absolute, built from _baseHrefURL, with the area, the help
            // page name, the lower-cased locale parts and the html extension as arguments.
            buf.addUrl(getBaseHrefURL() + "includes/helpServer.jsp");
            buf.addUrlArgument("aName", getAreaName());
            buf.addUrlArgument("pName", pName);
            buf.addUrlArgument("lang", lang);
            buf.addUrlArgument("cntry", cntry);
            buf.addUrlArgument("ext", "html");

            String pagePath = buf.toString();

            String version = getFullProductName();
            // Without a full product name, the tooltip falls back to the product version constant
            // followed by the localized UI_HELP_MANUAL_1 text.
            if (version == null)
            {
                String manually =
                    RequestState.getLocalizedString("UI_HELP_MANUAL_1", locale);
                version = Constants.PRODUCT_VERSION + " " + manually;
            }

            String openhelp =
                RequestState.getLocalizedString(locale,
                    new Message("UI_OPEN_HELP_MANUAL_WITH_VERSION", version));

            final String alignValues = "";

            nav = nav + "            <td width=\"100%\" class=\"availablenavbutton\" >&nbsp;</td>\n";
            nav = nav +
                "            <td class=\"availablenavbutton\" nowrap=\"nowrap\" " + alignValues + ">\n" +
                "              <font class=\"availablenavtxt\">\n" +
                "<a class=\"" + "help" + "\" " + 
				"title=\"" + openhelp + "\" " + 
				"href=\"javascript:void openHelp('" + pagePath + "');\" >";

            nav = nav + "&nbsp;" +
                Catalog.format( "UI_NAV_TITLE_HELP", _wsSess.getLocale()) +
                "&nbsp;</a></font>\n" +
                "            </td>\n";

            // An IOException from the JspWriter is only printed, so the rest of the page still
            // renders.
            try {
                out.println(nav);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                out.println("<td></td>");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
/**
 * <ul id="NavCnt" class="NavLvl1">
    <li class="Nav"><a href="#">Accounts</a></li>
    <li class="NavCurrent"><a href="#">Current</a>
        <ul class="NavLvl2">
            <li class="SubNavCurrent"><a  href="#">Sub Navigation Normal</a></li>
            <li><a href="#">Sub Navigation Option2</a></li>
            <li class="SubNav"><a href="#">Sub Navigation Option3</a></li>
        </ul>
    </li>
    <li class="Nav"><a href="#">Passwords</a></li>
    <li class="Nav"><a href="#">Configure</a></li>
    <li class="Nav"><a href="#">Help</a></li>
</ul>
 */    
    
    public String getMainNavigationMenus()
    {
        // List layout matching the sample markup above. It returns one ul of li items, and each
        // authorized area gets its own nested NavLvl2 list from getSubNavigation(i), not only the
        // current area. It returns the empty string on login.jsp or without a session.
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        // no navigation on the login page or without a session
        if (!_pageName.equals("login.jsp") && (_wsSess != null))
        {
            String nav = "";

            List authorizedSubUrls = new ArrayList();
            
            nav = "  <ul id=\"NavCnt\" class=\"NavLvl1\">\n";

            for (int i = 0; i < _pageNav.length; i++)
            {
                PageNavigation p = _pageNav[i];
                
                String helpText = "";
                if (helpCat != null)
                {
                    String subText =
                        Catalog.format( _wsSess.getLocale(), p.getTitle()
                            + "_HELP");
                    if (subText == null)
                    {
                        subText = helpCat.getHelpText(p.getTitle());
                    }
                    if (subText != null)
                    {
                        subText = Util.replaceString(subText, "'", "\\'");
                        helpText = " title=\"" + subText + "\"";
                    }
                }

                String classType = "";

                authorizedSubUrls.clear();
                if (authorized(p, authorizedSubUrls))
                {
                    if (p.containsURL(
                        (HttpServletRequest) _context.getRequest()))
                    {
                        classType = "Current";
                    }

                    String URL = getUrl(p, authorizedSubUrls);

                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), p.getTitle());

                    String subnav = getSubNavigation(i);

                    String liClass = "";

                    // Class names are chosen in two steps. An area without a sub-list gets
                    // NavCurrent or no class. An area with a sub-list gets SubNav or
                    // SubNavCurrent, which overrides the first choice.
                    if (classType.length() > 0) {
                        liClass = " class=\"Nav" + classType + "\"";
                    }

                    if (subnav.length() > 0) {
                        liClass = " class=\"SubNav" + classType + "\"";
                        subnav = "\n" + "  <ul class=\"NavLvl2\">\n" + "  " + 
                            subnav + "  </ul>\n";                           
                    }
                    
                    nav = nav +    
                    "    <li" + liClass + ">" + "<a href=\"" + resp.encodeURL(
                        encodeURL(URL))
                        + "\"" + helpText + ">" + title_str + "</a>";
                    
                    nav += subnav;
                    
                    nav += "    </li>\n";
                                            
                    title_str = null;
                }
            }

            String lang = null;
            String cntry = null;

            Locale locale = _wsSess.getLocale();
            if (locale != null)
            {
                lang = locale.getLanguage().toLowerCase();
                cntry = locale.getCountry().toLowerCase();
            }

            String pName = getHelpFileName();

            if (pName != null)
            {
                pName = pName.substring(0, pName.lastIndexOf("."));
            }
            else
            {
                pName =
                    getPageName().substring(
                        0,
                        getPageName().lastIndexOf("."))
                        + "-help";
            }

            HtmlBuffer buf = new HtmlBuffer();
            buf.addUrl(getBaseHrefURL() + "includes/helpServer.jsp");
            buf.addUrlArgument("aName", getAreaName());
            buf.addUrlArgument("pName", pName);
            buf.addUrlArgument("lang", lang);
            buf.addUrlArgument("cntry", cntry);
            buf.addUrlArgument("ext", "html");

            String version = getFullProductName();
            if (version == null)
            {
                String manually =
                    RequestState.getLocalizedString("UI_HELP_MANUAL_1", locale);
                version = Constants.PRODUCT_VERSION + " " + manually;
            }
            
            // Closes the top-level list; this layout appends no help item.
            nav = nav + "  </ul>\n";

            return nav;
        }
        else
        {
            return "";            
        }
    }

    /**
     * Returns the main navigation tabs together with the sub tabs of the
     * current area.
     */
    public String getMainNavigation()
    {
        return getMainNavigationTabs();
    }
    /**
     * Returns the main navigation tabs together with the sub tabs of the
     * current area.
     */
    public String getMainNavigationTabs()
    {
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        // no navigation on the login page or without a session
        if (!_pageName.equals("login.jsp") && (_wsSess != null))
        {
            String nav = "";
            String subnav = "";

            List authorizedSubUrls = new ArrayList();
            
            // The first row is a one-row table of TabLvl1 cells. The second-level row is built
            // separately and appended after the first div closes.
            nav = "<div class=\"TabLvl1Div\">\n  <table class=\"TabLvl1Tbl\"><tr>\n";

            for (int i = 0; i < _pageNav.length; i++)
            {
                PageNavigation p = _pageNav[i];
                
                String helpText = "";
                if (helpCat != null)
                {
                    String subText =
                        Catalog.format( _wsSess.getLocale(), p.getTitle()
                            + "_HELP");
                    if (subText == null)
                    {
                        subText = helpCat.getHelpText(p.getTitle());
                    }
                    if (subText != null)
                    {
                        subText = Util.replaceString(subText, "'", "\\'");
                        helpText = " title=\"" + subText + "\"";
                    }
                }

                String classType = "";

                authorizedSubUrls.clear();
                if (authorized(p, authorizedSubUrls))
                {
                    if (p.containsURL(
                        (HttpServletRequest) _context.getRequest()))
                    {
                        classType = "TabLvl1TblSelTd";
                    }

                    String URL = getUrl(p, authorizedSubUrls);

                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), p.getTitle());

                    // Only a selected area builds sub-tabs. If more than one area matches the
                    // request, the one latest in _pageNav wins, because subnav is overwritten.
                    if (classType.equals("TabLvl1TblSelTd")) {
                        subnav = getSubNavigationTabs(i);
                    }
                    
                    String tdClass = "";

                    if (classType.length() > 0) {
                        tdClass = " class=\"" + classType + "\"";
                    }
                    
                    nav = nav + 
                    "    <td" + tdClass + ">" + "<a  class=\"TabLvl1Lnk\" href=\"" + resp.encodeURL(
                        encodeURL(URL))
                        + "\"" + helpText + ">" + title_str + "</a>";
                    
                    nav += "    </td>\n";
                                            
                    title_str = null;
                }
            }

            String lang = null;
            String cntry = null;

            Locale locale = _wsSess.getLocale();
            if (locale != null)
            {
                lang = locale.getLanguage().toLowerCase();
                cntry = locale.getCountry().toLowerCase();
            }

            String pName = getHelpFileName();

            if (pName != null)
            {
                pName = pName.substring(0, pName.lastIndexOf("."));
            }
            else
            {
                pName =
                    getPageName().substring(
                        0,
                        getPageName().lastIndexOf("."))
                        + "-help";
            }

            HtmlBuffer buf = new HtmlBuffer();
            buf.addUrl(getBaseHrefURL() + "includes/helpServer.jsp");
            buf.addUrlArgument("aName", getAreaName());
            buf.addUrlArgument("pName", pName);
            buf.addUrlArgument("lang", lang);
            buf.addUrlArgument("cntry", cntry);
            buf.addUrlArgument("ext", "html");

            String version = getFullProductName();
            if (version == null)
            {
                String manually =
                    RequestState.getLocalizedString("UI_HELP_MANUAL_1", locale);
                version = Constants.PRODUCT_VERSION + " " + manually;
            }
            
            nav = nav + "  </tr></table>\n" +
                        "</div>\n";
            
            // When no area is current, or the current area has no authorized sub-pages, no TabLvl2
            // block is emitted at all.
            if (subnav.length() > 0) {
                subnav = "\n  <div class=\"TabLvl2Div\"><table class=\"TabLvl2Tbl\"><tr>\n" + 
                    "  " + subnav + "  </tr></table></div>\n";                           
                
                nav += subnav;                
            }
            
            return nav;            
            
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Breadcrumb list. Each top-level area that is both authorized and contains the request URL
     * adds one ParPth item, followed by getSubPath's item for the current sub-page. With no
     * matching area the result is only the empty ul wrapper; on login.jsp or without a session it
     * is empty.
     */
    public String getParentagePath()
    {
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        
        // no path on the login page or without a session
        if (!_pageName.equals("login.jsp") && (_wsSess != null))
        {
            String parPath = "";
            
            List authorizedSubUrls = new ArrayList();
            
            parPath = "  <ul id=\"ParPthCnt\" class=\"PthLvl1\">\n";
            
            for (int i = 0; i < _pageNav.length; i++)
            {
                PageNavigation p = _pageNav[i];
                authorizedSubUrls.clear();
                // authorized runs first and fills authorizedSubUrls; containsURL is evaluated only
                // when it returns true.
                if (authorized(p, authorizedSubUrls) && p.containsURL(
                    (HttpServletRequest) _context.getRequest()))
                {
                    String URL = getUrl(p, authorizedSubUrls);
                    
                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), p.getTitle());
                    
                    parPath = parPath 
                        .concat("    <li class=\"ParPth\"><a href=\"" + resp.encodeURL(
                            encodeURL(URL))
                            + "\">" + title_str + "</a></li>\n");
                    
                    String subpath = getSubPath(i);
                    if (subpath.length() > 0) {
                        parPath = parPath.concat(subpath);                        
                    }
                    
                    title_str = null;
                  
                }     
            }
             
            parPath = parPath.concat("  </ul>\n");
            
            return parPath;
            
        }
        else
        {
            return "";
        }
        
    }
    /**
     * Builds the masthead Help anchor. Its javascript target wraps the help server URL,
     * URL-encoded, inside help/index.jsp?helpUrl=, so the whole help server address travels as a
     * single parameter.
     */
    public String getHelpLink()
    {
        // no help link on the login page or without a session
        if (!_pageName.equals("login.jsp") && (_wsSess != null))        
        {
            String lang = null;
            String cntry = null;

            Locale locale = _wsSess.getLocale();
            if (locale != null)
            {
                lang = locale.getLanguage().toLowerCase();
                cntry = locale.getCountry().toLowerCase();
            }

            String pName = getHelpFileName();

            if (pName != null)
            {
                pName = pName.substring(0, pName.lastIndexOf("."));
            }
            else
            {
                pName =
                    getPageName().substring(
                        0,
                        getPageName().lastIndexOf("."))
                        + "-help";
            }

            HtmlBuffer buf = new HtmlBuffer();
            buf.addUrl(getBaseHrefURL() + "includes/helpServer.jsp");
            buf.addUrlArgument("aName", getAreaName());
            buf.addUrlArgument("pName", pName);
            buf.addUrlArgument("lang", lang);
            buf.addUrlArgument("cntry", cntry);
            buf.addUrlArgument("ext", "html");

            String pagePath = getBaseHrefURL() + "help/index.jsp?helpUrl=" + URLUTF8Encoder.encode(buf.toString());

            // A UI_VERSION message overrides the product name. The lookup counts as missing when
            // it returns null or the key itself, and then the full product name, or the
            // version-constant fallback, is used.
            String version = RequestState.getLocalizedString("UI_VERSION", locale);
            if ((null == version) || (version.equals("UI_VERSION")))  
            { 
                version = getFullProductName();
                if (version == null)
                {
                    String manually =
                        RequestState.getLocalizedString("UI_HELP_MANUAL_1", locale);
                    version = Constants.PRODUCT_VERSION + " " + manually;
                }
            }
            
            String openhelp = null;
            // version is non-null here after the fallbacks. A blank value, such as a UI_VERSION
            // message of only spaces, selects the message without a version.
            if (version.trim().length() > 0) {
                openhelp = RequestState.getLocalizedString(locale,
                        new Message("UI_OPEN_HELP_MANUAL_WITH_VERSION", version));
            } else {
                openhelp = RequestState.getLocalizedString("UI_OPEN_HELP_MANUAL_NO_VERSION", locale);
            }
            
            String anchor =
                "<a class=\"MstLnkCen\"" + 
                " title=\"" + openhelp + "\" " + 
                "href=\"javascript:void openHelp('" + pagePath + "');\" >"; 
            
            anchor = anchor.concat("&nbsp;" +
                    Catalog.format( "UI_NAV_TITLE_HELP", _wsSess.getLocale()) + "&nbsp;</a>");
            
            return anchor;
            
        }
        else
        {
            return "";
        }
        
    }
 
	/**
	 * Chooses the href for a top-level entry. If the entry's own URL is one of its sub-page URLs,
	 * and the authorized list is non-empty but lacks it, the first authorized sub-page URL is used
	 * instead. For example, if the list holds only account/find.jsp?newView=true, the Accounts tab
	 * links there. Entries titled like PASSWORDS_PAGE are then routed through getPasswordPageLink
	 * in every case.
	 */
	private String getUrl(PageNavigation p, List authorizedSubUrls) {
		String URL = p.getUrl();
		
		if (p.containsSubPage(URL) && authorizedSubUrls != null 
			&& authorizedSubUrls.size() > 0 && !authorizedSubUrls.contains(URL))
		{
			// Uses the first element, if URL not found, sub tabs have precedence
			URL = (String) authorizedSubUrls.get(0);					
		}
		
		if (p.getTitle().equals(PASSWORDS_PAGE.getTitle())) {
			URL = getPasswordPageLink(p);
		}
		return URL;
	}
	 
    /**
     * Prints one link per locale returned by SessionFactory.getLocaleInfo, separated by vertical
     * bars. Each link points at the current area/page with lang and cntry parameters and is
     * labelled with the language's name in that language, such as Deutsch for de. Nothing is
     * printed when the list is null.
     */
    public void getLanguageFlags(JspWriter out)
    {
        StringBuffer flags = new StringBuffer(1024);
        List languages = SessionFactory.getLocaleInfo();
        if (languages == null)
        {
            return;
        }

        // The path goes through encodeURL, so it stays relative when a base href is in use and
        // gains _baseHrefURL otherwise.
        String lhpath = encodeURL(getLHPath());
        for (int i = 0; i < languages.size(); i++)
        {
            GenericObject ge = (GenericObject) languages.get(i);

            String lang = ge.getString("lang");
            String cntry = ge.getString("cntry");

            Locale locale = new Locale(lang, (cntry != null)?cntry:"" );
            String display = locale.getDisplayLanguage(locale);

            if (i != 0)
            {
                flags.append("<span class=\"MstI18NLnk\">&nbsp;&#124&nbsp;</span>");
            }
            flags
                .append("<a class=\"MstI18NLnk\" href=\"")
                .append(lhpath)
                .append("?lang=")
                .append(lang)
                .append("&cntry=")   
                .append(cntry)                
                .append("\">");
            flags.append(display);
            flags.append("</a>");

            display = null;
            locale = null;
            cntry = null;
            lang = null;
        }

        lhpath = null;

        try {
            out.println(flags.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        flags = null;
    }

    private boolean authorized(PageNavigation page)
    {
        return authorized(page, null);
    }

    /**
     * Both overloads end in PageNavigation.authorized with this instance's session and subject.
     * The list form passes a list owned by the caller, which getUrl later reads; the one-argument
     * form passes null.
     */
    private boolean authorized(PageNavigation page, List authorizedSubUrls)
    {
        final String METHOD = "authorized";
        
        TRACE.entryMsg2(METHOD, "page={0}", page);
        
		boolean authorized = page.authorized(_wsSess, _wsSubj, authorizedSubUrls);
		
        TRACE.exit2(METHOD, Boolean.valueOf(authorized));
        
        return authorized;
    }

    /**
     * Returns TabLvl2 cells for the authorized sub-pages of _pageNav[i], so i must be a valid
     * index. A sub-page is selected when its URL, cut at '?', equals area/page. For example,
     * account/find.jsp?newView=true becomes account/find.jsp and matches area account with page
     * find.jsp, yet the emitted link keeps the full URL with its query.
     */
    public String getSubNavigationTabs(int i)
    {
        String subnav = "";
        
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        PageNavigation[] sp = _pageNav[i].getSubPages();
        
        if ((sp != null) && (sp.length > 0))
        {
            for (int j = 0; (sp != null) && (j < sp.length); j++)
            {
                String classType = "";
                
                String helpText = "";
                // Sub-page tooltips come from the message catalog only, without the help-catalog
                // fallback used for top-level entries. The lookup still runs only when the help
                // catalog loaded, and it then needs a session for the locale.
                if (helpCat != null)
                {
                    String subText =
                        Catalog.format( _wsSess.getLocale(), sp[j].getTitle()
                            + "_HELP");
                    if (subText != null)
                    {
                        subText = Util.replaceString(subText, "'", "\\'");
                        helpText = " title=\"" + subText + "\"";
                    }
                }
                

                if (authorized(sp[j]))
                {
                    String url = sp[j].getUrl();
        // chop off query string
                    if (url.indexOf('?') != -1)
                    {
                        url = url.substring(0, url.indexOf('?'));
                    }
        // is current page
                    if (url.equals(_areaName + "/" + _pageName))
                    {
                        classType = " class = \"TabLvl2TblSelTd\"";
                    }

                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), sp[j].getTitle());
                    subnav = subnav.concat("    <td" + classType + ">" +
                    		"<a class=\"TabLvl2Lnk\" href=\"" + resp.encodeURL(
                                encodeURL(sp[j].getUrl()))
                                + "\"" + helpText + ">" + title_str
                                + "</a></td>\n");
                	
                }

            }
            return subnav;
        }

        return subnav;
    }
    
    /**
     * Same selection and link rules as getSubNavigationTabs, emitted as li items with
     * SubNavCurrent on the current one. getMainNavigationMenus calls it for every authorized area.
     */
    public String getSubNavigation(int i)
    {
        String subnav = "";
        
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        PageNavigation[] sp = _pageNav[i].getSubPages();
        
        if ((sp != null) && (sp.length > 0))
        {
            for (int j = 0; (sp != null) && (j < sp.length); j++)
            {
                String classType = "";
                
                String helpText = "";
                if (helpCat != null)
                {
                    String subText =
                        Catalog.format( _wsSess.getLocale(), sp[j].getTitle()
                            + "_HELP");
                    if (subText != null)
                    {
                        subText = Util.replaceString(subText, "'", "\\'");
                        helpText = " title=\"" + subText + "\"";
                    }
                }
                

                if (authorized(sp[j]))
                {
                    String url = sp[j].getUrl();
        // chop off query string
                    if (url.indexOf('?') != -1)
                    {
                        url = url.substring(0, url.indexOf('?'));
                    }
        // is current page
                    if (url.equals(_areaName + "/" + _pageName))
                    {
                        classType = " class = \"SubNavCurrent\"";
                    }

                    String title_str =
                        RequestState.getLocalizedString(
                            _wsSess.getLocale(), sp[j].getTitle());
                    subnav = subnav.concat("    <li" + classType + "><a href=\"" + resp.encodeURL(
                                encodeURL(sp[j].getUrl()))
                                + "\"" + helpText + ">" + title_str
                                + "</a></li>\n");
                	
                }

            }
            return subnav;
        }

        return subnav;
    }
    
    /**
     * Emits a breadcrumb item, prefixed by a greater-than separator, only for an authorized
     * sub-page of area i whose URL before '?' equals area/page. That yields one item or none
     * unless two sub-pages share the same URL.
     */
    public String getSubPath(int i)
    {
        String subPath = "";
        
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        PageNavigation[] sp = _pageNav[i].getSubPages();
        
        if ((sp != null) && (sp.length > 0))
        {
            for (int j = 0; (sp != null) && (j < sp.length); j++)
            {
                
                if (authorized(sp[j]))
                {
                    String url = sp[j].getUrl();
        // chop off query string
                    if (url.indexOf('?') != -1)
                    {
                        url = url.substring(0, url.indexOf('?'));
                    }
        // is current page
                    if (url.equals(_areaName + "/" + _pageName))
                    {
                        
                        String title_str =
                            RequestState.getLocalizedString(
                                _wsSess.getLocale(), sp[j].getTitle());
                        subPath = subPath.concat("    <li class=\"SubPth\">&nbsp;&gt;&nbsp;<a href=\"" + resp.encodeURL(
                                    encodeURL(sp[j].getUrl()))
                                    + "\">" + title_str
                                    + "</a></li>\n");
                    }
                }
  
            }
            return subPath;
         }
         return subPath;
    }
    /**
     * Older table layout. It finds the first area whose containsURL matches the request and prints
     * one table row per authorized sub-page, styled current or available by the same area/page
     * comparison. If no area matches, an empty string is printed. There is no session test here,
     * so a loaded help catalog requires _wsSess to be set.
     */
    public void getSubNavigation(JspWriter out)
    {
        String subnav = "";
        
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        // done stops the scan after the first matching area, so only one area's sub-pages are
        // printed even if several contain the URL.
        boolean done = false;
        for (int i = 0; (i < _pageNav.length) && !done; i++)
        {
            if (_pageNav[i].containsURL(
                (HttpServletRequest) _context.getRequest()))
            {
                done = true;
                PageNavigation[] sp = _pageNav[i].getSubPages();
                if ((sp != null) && (sp.length > 0))
                {
                    for (int j = 0; (sp != null) && (j < sp.length); j++)
                    {
                        
                        String helpText = "";
                        if (helpCat != null)
                        {
                            String subText =
                                Catalog.format( _wsSess.getLocale(), sp[j]
                                    .getTitle()
                                    + "_HELP");
                            if (subText != null)
                            {
                                subText =
                                    Util.replaceString(subText, "'", "\\'");
                                helpText = " title=\"" + subText + "\"";
                            }
                        }

                        if (authorized(sp[j]))
                        {
                            String url = sp[j].getUrl();
        // chop off query string
                            if (url.indexOf('?') != -1)
                            {
                                url = url.substring(0, url.indexOf('?'));
                            }
        // is current page
                            String classType;
                            if (url.equals(_areaName + "/" + _pageName))
                            {
                                classType = "current";
                            }
                            else
                            {
                                classType = "available";
                            }

                            String title_str =
                                RequestState.getLocalizedString(
                                    _wsSess.getLocale(), sp[j].getTitle());
                            subnav = subnav.concat(
                                    "          <tr>\n" +
                                    "            <td class=\"" + classType + "navbutton\" " +
                                    "align=\"right\" width=\"120\" nowrap=\"nowrap\">\n" +
                                    "              <font class=\"" + classType + "navtxt\">\n" +
                                    "                <a class=\"" + classType + "\" href=\"" + resp.encodeURL(
                                        encodeURL(sp[j].getUrl()))
                                        + "\"" + helpText + ">&nbsp;" + title_str
                                        + "&nbsp;" + "</a>" + "\n" +
                                    "             </font>\n" +
                                    "           </td>\n" +
                                    "         </tr>\n");
                        }

                    }
                }
            }
        }
        try {
            out.println(subnav);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Selects areas by comparing currentNav with each top-level URL, ignoring case, instead of
     * using the request. done is never set, so every area with that URL contributes. Blank
     * sub-pages become a line break tag; the others become an indented link with class currentnav
     * or availablenav. A null currentNav throws NullPointerException at the first comparison.
     */
    public String getSubNavigationDM(String currentNav)
    {
        HttpServletResponse resp =
            (HttpServletResponse) _context.getResponse();
        
        String subnav = "";
        boolean done = false;
        WebHelpCatalog helpCat = null;
        try
        {
            helpCat = new WebHelpCatalog("index.jsp");
        }
        catch (Throwable th)
        {
            // if help files are not found, we can still run the application
        }

        for (int i = 0; (i < _pageNav.length) && !done; i++)
        {
            if(currentNav.equalsIgnoreCase(_pageNav[i].getUrl()))
            {
                PageNavigation[] sp = _pageNav[i].getSubPages();
                if ((sp != null) && (sp.length > 0))
                {
                    for (int j = 0; (sp != null) && (j < sp.length); j++)
                    {
                        String helpText = "";
                        if (helpCat != null)
                        {
                            String subText =
                                Catalog.format( _wsSess.getLocale(), sp[j]
                                    .getTitle()
                                    + "_HELP");
                            if (subText != null)
                            {
                                subText =
                                    Util.replaceString(subText, "'", "\\'");
                                helpText = " title=\"" + subText + "\"";
                            }
                        }

                        if (authorized(sp[j]))
                        {
                            String url = sp[j].getUrl();
        // chop off query string
                            if (url.indexOf('?') != -1)
                            {
                                url = url.substring(0, url.indexOf('?'));
                            }
        // is current page
                            String classType;
                            if (url.equals(_areaName + "/" + _pageName))
                            {
                                classType = "current";
                            }
                            else
                            {
                                classType = "available";
                            }
                            
                            // The blank check comes after authorized and the current-page test, so
                            // a blank entry must pass authorization to produce its line break.
                            if(sp[j].isBlank())
                            {
                                subnav = subnav.concat("<br>");
                            }
                            else
                            {
                                String title_str =
                                    RequestState.getLocalizedString(
                                        _wsSess.getLocale(), sp[j].getTitle());
                                subnav = subnav.concat(
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;");

                                subnav = subnav
                                    .concat("<a class=\"" + classType + "nav\" href=\"" + resp.encodeURL(
                                        encodeURL(sp[j].getUrl()))
                                        + "\" " + helpText + ">" + title_str
                                        + "</a> <br>\n");
                            }
                        }

                    }
                }
            }
        }
        
        return subnav;
    }

    public ReleaseConstants.Version getVersion()
    {
        // All four version getters read the single static ReleaseConstants.VERSION; nothing is
        // cached per instance.
        return ReleaseConstants.VERSION;
    }

    public String getProductName()
    {
        return getVersion().getProductName();
    }

    public String getFullProductName()
    {
        return getVersion().getFullProductName();
    }

    public String getProductVersion()
    {
        return getVersion().getVersion();
    }

    /**
     * Builds the browser title from the first sub-page, across the areas in order, whose URL
     * equals area/page alone or with the request's query string appended. For
     * account/find.jsp?newView=true the Find sub-page of Accounts matches, giving product -
     * Accounts title - Find title. Top-level URLs are never checked, and a match reads the session
     * locale, so it needs a session.
     */
    public String getPageTitle()
    {
        String url = _areaName + "/" + _pageName;
        String urlWithQuery = null;
        HttpServletRequest req =
            (HttpServletRequest) _context.getRequest();
        String productName = getProductName();
        // The product name is replaced by a localized UI_BROWSER_TITLE_PROD_NAME_OVERRIDE message
        // when the system configuration asks for it. Without a session the override check returns
        // false, so this branch never reaches the locale lookup.
        if ( overrideProdNameBrowserTitle() ) {
            productName = 
                Catalog.format(_wsSess.getLocale(), "UI_BROWSER_TITLE_PROD_NAME_OVERRIDE");
        }

        if (req.getQueryString() != null)
        {
            urlWithQuery = url + "?" + req.getQueryString();
        }

        String title = null;
        for (int i = 0; (i < _pageNav.length) && (title == null); i++)
        {
            PageNavigation p = _pageNav[i];
            PageNavigation[] sp = p.getSubPages();
            for (int j = 0; (sp != null)
                && (j < sp.length)
                && (title == null); j++)
            {
                // Exact string comparison. A request with extra or reordered parameters matches
                // neither form, and the loop moves on to later entries.
                if ((sp[j].getUrl().equals(urlWithQuery))
                    || (sp[j].getUrl().equals(url)))
                {
                    String main_title =
                        RequestState.getLocalizedString(
                            p.getTitle(),
                            _wsSess.getLocale());
                    String sub_title =
                        RequestState.getLocalizedString(
                            sp[j].getTitle(),
                            _wsSess.getLocale());
                    title =
                        productName + " - " + main_title + " - " + sub_title;
                }
            }
        }

        if (title == null)
        {
            title = productName;
        }

        return title;
    }

    /**
     * Indicates whether the system configuration overrides the product name
     * used in the browser title. 
     * Return false if a session is not available. 
     * 
     * @return boolean
     */
    private boolean overrideProdNameBrowserTitle() {
        // Reads ui.web.browserTitleProdNameOverride only when the key is present, so an absent key
        // means false rather than an error. Any Throwable from the configuration lookup is written
        // to standard output and also yields false.
        boolean override = false;
        try {
            if ( _wsSess != null ) {
                GenericObject sysConfig = _wsSess.getSystemConfiguration();
                if ( sysConfig != null ) {
                    String propertyPath = "ui.web.browserTitleProdNameOverride";
                    if ( sysConfig.get(propertyPath) != null ) {
                        override = sysConfig.getBoolean(propertyPath);
                    }
                }
            }
        } catch (Throwable t) {
            System.out.println("WARNING: Unable to access system configuration properties");
            System.out.println(t.toString());
        }

        return override;
    }

    private PageNavigation findPage(String title, PageNavigation[] pages)
    {
      PageNavigation page = null;
      // Returns the first entry whose title equals title exactly, or null when none matches or
      // pages is null. The loop condition stops as soon as page is set.
      for (int i=0; (page==null && pages != null && i<pages.length); i++)
        {
            if (pages[i].getTitle().equals(title))
            {
                page = pages[i];
            }
        }

        return page;
    }

    private String getPasswordPageLink(PageNavigation pn)
    {
        // Picks the Passwords tab target in order of preference: the change-user-password sub-page
        // when authorized, otherwise reset-user-password when authorized, otherwise the
        // change-my-password sub-page. Each candidate is looked up by title among pn's own
        // sub-pages, so for a subject authorized only for reset the link is
        // admin/resetUserPassword.jsp.
        boolean getsChangeUserPassword = 
          authorized(CHANGE_USER_PASSWORD_PAGE);

        PageNavigation linkPage = null;
        if (getsChangeUserPassword)
        {
            linkPage = 
              findPage(CHANGE_USER_PASSWORD_PAGE.getTitle(), 
                       pn.getSubPages());
        }
        else
        {
            boolean getsResetUserPassword =
                authorized(RESET_USER_PASSWORD_PAGE);
            if (getsResetUserPassword)
            {
                linkPage = findPage(RESET_USER_PASSWORD_PAGE.getTitle(), 
                                        pn.getSubPages());
            }
        }
        
        // The change-my-password entry is used when neither user-password page was authorized, or
        // when the authorized one was not found among pn's sub-pages.
        if (linkPage == null)
        {
          linkPage =
              findPage(
                  CHANGE_ADMIN_PASSWORD_PAGE.getTitle(),
                  pn.getSubPages());
        }

        return linkPage.getUrl();
    }

    protected void initPageNavigation()
    {
        // Protected hook called by both constructors. The default installs the shared static array
        // by reference; an override may install a different set of areas.
        setPageNav(s_IdMpageNav);        
    }
    
}
