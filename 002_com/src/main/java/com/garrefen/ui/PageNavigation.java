package com.garrefen.ui;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Permission;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.session.Session;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This provides information about how our pages relate to one another. A page
 * knows which area it's in (by using the area name in its url) and has
 * optional sub pages that are contained within it. Additional URLs may be
 * contained by a page, and URLs may be blocked from matching it.
 * 
 */
public class PageNavigation {
    /** Source Version Identifier */
    public static final String code_id = "$Id: PageNavigation.java,v 1.15 2008/11/05 21:56:58 builder Exp $";

    /**
     * The class name string is also the key under which the trace logger is obtained.
     */
    private static final String CLASS = "com.garrefen.ui.PageNavigation";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The title of the page.
     */
    private String _title = null;

    /**
     * Returns the title of the page.
     * 
     * @return The title of the page.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Set the title of the page. If the argument is null "" is used.
     */
    public void setTitle(String title) {
        this._title = (title == null) ? "" : title;
    }

    /**
     * The url of the page, as a slash-separated path. The part before the
     * last slash is the area name of the page.
     */
    private String _url = null;

    /**
     * Returns the URL of the page.
     * 
     * @return The URL of the page.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Set the URL of the page.
     * 
     * @param url -
     *            The page's URL. If this a null, "" is used.
     */
    public void setURL(String url) {
        this._url = (url == null) ? "" : url;
        // The area name is derived from the URL, so it must be recomputed on every URL change or
        // containsURL would match against the old area. Contained URLs added by the constructor
        // are not cleared here.
        setAreaName();
    }

    /**
     * The area name of this page. The area name is based on the url of the
     * page.
     */
    private String _areaName = null;

    /**
     * Set the area name. This sets the area name based on the URL of the page.
     */
    private void setAreaName() {
        // Only the no-argument constructor leaves _url null. A null area name never matches a
        // request's area in containsURL.
        if (this._url == null) {
            this._areaName = null;
        } else {
            int areaEnd = this._url.lastIndexOf("/");
            // Example: "admin/user/list.jsp" gives area "admin/user". Both "list.jsp" (index -1)
            // and "/list.jsp" (index 0) give area "".
            if (areaEnd > 0) {
                this._areaName = this._url.substring(0, areaEnd);
            } else {
                this._areaName = "";
            }
        }
    }

    /**
     * The general icon name related to this page.
     */
    private String _icon = null;

    /**
     * Returns the icon of the page.
     * 
     * @return The icon of the page.
     */
    public String getIcon() {
        return _icon;
    }

    /**
     * Set the icon of the page. If the argument is null "" is used.
     */
    public void setIcon(String icon) {
        this._icon = (icon == null) ? "" : icon;
    }

    /**
     * True if this represents entries that should be separated by
     * blank lines.
     */
    private boolean _isBlank = false;

    /**
     * @return true if this represents entries that are used for blank lines.
     */
    public boolean isBlank() {
        return _isBlank;
    }

    /**
     * Set to true to make this represent blank lines.
     */
    public void setBlank(boolean blank) {
        _isBlank = blank;
    }

    /**
     * The permissions required by the current user to view this page. Null
     * means no permissions required.
     */
    private Permission[] _requiredPerms = null;

    /**
     * The required perms of this page
     * 
     * @return The required permissions. Null if no permissions are required.
     */
    public Permission[] getRequiredPerms() {
        return _requiredPerms;
    }

    /**
     * Set the required permissions.
     */
    public void setRequiredPerms(Permission[] perms) {
        _requiredPerms = perms;
    }

    /**
     * If this is set to 1 then the authorization check will be for any
     * authType/subtype that grants the specified permission to the user, not
     * just the authType/subtype specified in the Permission object.
     */
    private int _checkAuthTypeSubTypes = 0;

    /**
     * Determines whether or not the authorized method will check any
     * authType/subtype that grants the specified permission to the user, or
     * just the authType/subtype specified in the Permission object.
     */
    public boolean checkAuthTypeSubTypes() {
        // Only the exact value 1 enables this. Any other int, such as 2 or -1, checks just the
        // authType/subtype named in the Permission.
        return _checkAuthTypeSubTypes == 1;
    }

    /**
     * If this is set to 1 then all required perms must be met to be visible.
     * Otherwise, just one must be met to be visible.
     */
    private int _andRequiredPerms = 1;

    /**
     * @return true means that all required permissions must be met to be
     *         visible. Otherwise, just one must be met to be visible.
     */
    public boolean andRequiredPerms() {
        // Only the exact value 1 means AND. Any other int, such as 0 or 2, means a single granted
        // permission is enough.
        return _andRequiredPerms == 1;
    }

    /**
     * The AccessFilter for this page.
     */
    private AccessFilter _accessFilter = new DefaultAccessFilter();

    /**
     * The Access Filter responsible for deciding whether this page is accessible
     * or not.
     * 
     * @return The Access Filter responsible for deciding whether this page is
     *         accessible or not.
     */
    public AccessFilter getAccessFilter() {
        return _accessFilter;
    }

    /**
     * Set the Access Filter if the default is not desired.
     */
    public void setAccessFilter(AccessFilter af) {
        this._accessFilter = af;
    }

    /**
     * If set, then this determines who can always see this page.
     */
    private ArrayList _requiredAdmins = null;

    /**
     * If set, then this determines who can always see this page.
     * 
     * @return A collection of Strings containing the required Admin names. null
     *         implies there's no required admin.
     */
    public List getRequiredAdmins() {
        return _requiredAdmins;
    }

    /**
     * The sub pages contained within this page.
     */
    private PageNavigation[] _subPages = null;

    /**
     * Returns the sub pages contained within this page.
     * 
     * @return The sub pages that are in our area.
     */
    public PageNavigation[] getSubPages() {
        // This returns the internal array. addSubPage and removeSubPage replace the array instead
        // of changing it, so a reference held by a caller does not see later additions or
        // removals.
        return _subPages;
    }

    /**
     * Add a sub-page.
     * 
     * @param p
     *            The sub-page to add.
     */
    public void addSubPage(PageNavigation p) {
        // Each change rebuilds the whole array (copy on write), so adding n pages one by one costs
        // O(n squared) copying.
        ArrayList al = new ArrayList();
        if (_subPages != null)
            al.addAll(Arrays.asList(_subPages));

        // contains() uses equals, which this class does not override, so only the same instance is
        // treated as a duplicate.
        if (!al.contains(p))
            al.add(p);
        _subPages = (PageNavigation[]) al.toArray(new PageNavigation[al.size()]);
    }

    /**
     * Remove a sub-page.
     * 
     * @param p
     *            The sub-page to remove.
     */
    public void removeSubPage(PageNavigation p) {
        ArrayList al = new ArrayList();
        if (_subPages != null)
            al.addAll(Arrays.asList(_subPages));
        // This removes the first equal entry only. An absent page leaves the contents unchanged.
        // Removing the last page leaves a zero-length array rather than null.
        al.remove(p);
        _subPages = (PageNavigation[]) al.toArray(new PageNavigation[al.size()]);
    }

    /**
     * Remove all sub-pages.
     */
    public void removeAllSubPages() {
        // Setting null and a zero-length array behave the same for every loop in this class.
        _subPages = null;
    }

    /**
     * The names of the products associated with this page.
     */
    private String[] _products;

    /**
     * @return an array of the products that must be installed in order to show
     *         this page.
     */
    public String[] getProducts() {
        return _products;
    }

    /**
     * @param p
     *            an array of the products that must be installed in order to
     *            show this page.
     */
    public void setProducts(String[] p) {
        _products = p;
    }

    /**
     * Map of URLs that this encapsulates but aren't in our area. This is used
     * to indicate related pages that are not stored in our area. Optional
     * pages may be added here.
     */
    private HashMap _containedURLs = null;

    /**
     * Determine if this area contains the page of the specified request
     * 
     * @param req
     *            The HttpServletRequest of the URL to check for membership to
     *            this area.
     */
    public boolean containsURL(HttpServletRequest req) {
        // There are three independent tests. A later true result overrides an earlier false one,
        // and no test resets a true result to false.
        boolean containsURL = false;
        String reqAreaName = PageInformation.getAreaName(req);
        String normalizedURL = PageInformation.getLHPath(req);
        if (this._areaName != null
                && this._areaName.equalsIgnoreCase(reqAreaName)) {
            // A same-area match counts unless the exact normalized path is blocked. The area
            // comparison ignores case.
            containsURL = !_blockedURLs.containsKey(normalizedURL);
        }

        // Contained URLs match by exact, case-sensitive key and win even when the same path is
        // also blocked.
        if (_containedURLs != null) {
            if (_containedURLs.containsKey(normalizedURL)) {
                containsURL = true;
            }
        }
        // A sub-page match ignores case but is suppressed by a blocked entry, unlike a contained
        // URL.
        if (!_blockedURLs.containsKey(normalizedURL)
                && containsSubPage(normalizedURL))
            containsURL = true;

        return containsURL;
    }

    /**
     * Returns true if the specified URL is a sub page of this page.
     */
    public boolean containsSubPage(String url) {
        // Null _subPages simply yields false.
        ArrayList al = new ArrayList();
        if (_subPages != null)
            al.addAll(Arrays.asList(_subPages));

        for (int i = 0; i < al.size(); i++) {
            PageNavigation p = (PageNavigation) al.get(i);
            String pageURL = p.getUrl();
            if (pageURL != null && pageURL.equalsIgnoreCase(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a URL that is to be tracked as being an encapsulated page. See
     * _containedURLs for more information about this concept of being
     * encapsulated by a page.
     * 
     * @param URL
     *            The URL to place into the internal map.
     */
    public void addContainedURL(String URL) {
        if (_containedURLs == null) {
            _containedURLs = new HashMap();
        }
        // The map is used as a set. Adding the same URL again has no further effect.
        _containedURLs.put(URL, URL);
    }

    /**
     * A list of URLs that must be blocked from matching this page.
     */
    private HashMap _blockedURLs = new HashMap();

    /**
     * @param URL
     *            Block this URL from being part of our area
     */
    public void blockURL(String URL) {
        // _blockedURLs is created non-null at construction, and containsURL reads it without a
        // null check, so it must never be set to null.
        if (_blockedURLs == null) {
            _blockedURLs = new HashMap();
        }
        _blockedURLs.put(URL, URL);
    }

    /** 
     * The filter that governs whether to hide the Advanced View and Show URL Paths menu items
     */
    private AccessFilter _hideMetaViewAccessFilter = null;

    /**
     * The Hide MetaView Access Filter responsible for deciding whether to hide
     * the Advanced View and Show URL Paths menu item on this page.
     * 
     * @return The Hide MetaView Access Filter responsible for deciding whether
     *         to hide the Advanced View and Show URL Paths menu item on this
     *         page.
     */
    public AccessFilter getHideMetaViewAccessFilter() {
        // One default filter is created lazily and reused for this page. Setting null restores a
        // fresh default on the next call.
        if (this._hideMetaViewAccessFilter == null) {
            this._hideMetaViewAccessFilter = new MetaViewAccessFilter();
        }
        return this._hideMetaViewAccessFilter;
    }

    /**
     * Set the Hide MetaView Access Filter if the default is not desired.
     */
    public void setHideMetaViewAccessFilter(AccessFilter af) {
        this._hideMetaViewAccessFilter = af;
    }

    /**
     * Constructor
     */
    public PageNavigation() {
    }

    /**
     * Constructor
     * 
     * This calls our primary constructor and sets the _andRequiredPerms field
     * to 1 and the _checkAuthTypeSubTypes variable to 0.
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     */
    public PageNavigation(String title, String url) {
        // The convenience constructors pass AND mode (1) and the specific-type check (0) unless
        // told otherwise.
        this(title, url, false, 1, 0);
    }

    /**
     * Constructor
     * 
     * This calls our primary constructor and sets the _andRequiredPerms field
     * to 1 and the _checkAuthTypeSubTypes variable to 0.
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     * @param perms
     *            An array of permissions to check when filtering
     */
    public PageNavigation(String title, String url, Permission[] perms) {
        this(title, url, false, 1, 0);
        setRequiredPerms(perms);
    }

    /**
     * Constructor
     * 
     * This calls our primary constructor and sets the _andRequiredPerms field
     * to 1 and the _checkAuthTypeSubTypes variable to 0.
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     * @param forceURLMapping
     *            When true, the URL is matched as a contained URL instead of
     *            by area name.
     */
    public PageNavigation(String title, String url, boolean forceURLMapping) {
        this(title, url, forceURLMapping, 1, 0);
    }

    /**
     * Constructor
     * 
     * This calls our primary constructor and sets the _checkAuthTypeSubTypes
     * variable to 0.
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     * @param andRequiredPerms
     *            When set to 1 all permissions must be met to be visible.
     *            Otherwise, just one must match for this page to be visible.
     */
    public PageNavigation(String title, String url, int andRequiredPerms) {
        this(title, url, false, andRequiredPerms, 0);
    }

    /**
     * Constructor
     * 
     * This calls our primary constructor.
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     * @param andRequiredPerms
     *            When set to 1 all permissions must be met to be visible.
     *            Otherwise, just one must match for this page to be visible.
     * @param checkAuthTypeSubTypes
     *            When set to 1 the permission check will check any
     *            authType/subtype that grants the specified permission to the
     *            user, not just the authType/subtype specified in the
     *            Permission object.
     */
    public PageNavigation(String title, String url, int andRequiredPerms,
            int checkAuthTypeSubTypes) {
        this(title, url, false, andRequiredPerms, checkAuthTypeSubTypes);
    }

    /**
     * Constructor
     * 
     * @param title
     *            The title of this PageNode
     * @param url
     *            The page relative URL of this PageNode
     * @param forceURLMapping
     *            When true, the URL is matched as a contained URL instead of
     *            by area name.
     * @param andRequiredPerms
     *            When set to 1 all permissions must be met to be visible.
     *            Otherwise, just one must match for this page to be visible.
     * @param checkAuthTypeSubTypes
     *            When set to 1 the permission check will check any
     *            authType/subtype that grants the specified permission to the
     *            user, not just the authType/subtype specified in the
     *            Permission object.
     */
    public PageNavigation(String title, String url, boolean forceURLMapping,
            int andRequiredPerms, int checkAuthTypeSubTypes) {
        this._title = (title == null) ? "" : title;
        this._url = (url == null) ? "" : url;
        // With forced mapping, the area is set to "" instead of being derived, so matching relies
        // on the contained-URL entry and on sub-pages.
        if (forceURLMapping) {
            this._containedURLs = new HashMap();
            this._containedURLs.put(url, url);
            this._areaName = "";
        } else {
            setAreaName();
        }
        // These ints are stored unchecked. Only the value 1 turns either behaviour on.
        this._andRequiredPerms = andRequiredPerms;
        this._checkAuthTypeSubTypes = checkAuthTypeSubTypes;
    }

    /**
     * @return The string representation of this page
     */
    public String toString() {
        return getTitle();
    }

    /**
     * This is the same check without collecting the URLs of authorized sub-pages.
     */
    boolean authorized(Session session, Subject subject) {
        return authorized(session, subject, null);
    }

    /**
     * Determines if the providing session has authorization to visit this page.
     * 
     * @param session
     *            The user session
     * @param subject
     *            The subject represented the user in the system to be checked
     * @return true if authorized to reach the page
     */
    boolean authorized(Session session, Subject subject, List authorizedSubUrls) {
        final String METHOD = "authorized";
        TRACE.entryMsg2(METHOD, "this={0}, session={1}, subject={2}", this,
                session, subject);

        // A page is reachable if any sub-page is reachable, even when this page's own filter would
        // reject the subject.
        boolean authorized = false;
        // Do not authorize if null session or subject.
        if ((session != null) && (subject != null)) {
            // See if authorized to sub page.
            for (int i = 0; !authorized && (_subPages != null)
                    && (i < _subPages.length); i++) {
                // The recursion descends the whole sub-page tree. Nested calls add their own
                // authorized sub-page URLs to the same list.
                if (_subPages[i].authorized(session, subject, authorizedSubUrls)) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.info4(METHOD, "authorized to subpage '"
                                + _subPages[i].getTitle() + "'");
                    }
                    // A sub-page that passes its filter but fails the product check does not
                    // count, and the loop moves on to the next sub-page.
                    authorized = _subPages[i].checkProduct();
                    if (!authorized) {
                        if (TRACE.level4(METHOD)) {
                            TRACE.info4(METHOD, "no product support for subpage '"
                                    + _subPages[i].getTitle() + "'");
                        }
                    } else if (authorizedSubUrls != null) {
                        String url = _subPages[i].getUrl();
                        if (url != null) {
                            // The loop stops at the first accepted sub-page, so this level records
                            // at most one URL.
                            authorizedSubUrls.add(url);
                        }
                    }
                }
            }
            // See if authorized directly.
            if (!authorized && checkProduct()) {
                // The page's own filter is consulted only when no sub-page granted access.
                authorized = _accessFilter.accept(session, subject);
            }
        }

        TRACE.exit2(METHOD, authorized);
        return authorized;
    }

    // Product support is not checked; every page is treated as supported.
    private boolean checkProduct() {
        boolean productOK = true;
        return productOK;
    }

    /**
     * This is the default AccessFilter. It filters based on required
     * permissions or administrator names.
     * 
     * 
     */
    public class DefaultAccessFilter implements AccessFilter {
        final String CLASS = "com.garrefen.ui.PageNavigation$DefaultAccessFilter";

        private final Trace TRACE = TraceManager.getTrace(this.CLASS);

        public DefaultAccessFilter() {
        }

        /**
         * Determines if the providing session has authorization to visit this
         * page.
         * 
         * @param session
         *            The user session
         * @param subject
         *            The subject represented the user in the system to be
         *            checked
         * @return true if authorized to reach the page
         */
        public boolean accept(Session session, Subject subject) {
            final String METHOD = "accept";
            TRACE.entryMsg1(METHOD, "session={0}, subject={1}", session,
                    subject);

            // Do not authorize if null session, subject, or startup
            // configurator.
            boolean accept = false;

            // The startup configurator is always rejected. Its name is compared exactly, including
            // case.
            if ((session != null) && (subject != null)
                    && (!subject.getName().equals("%STARTUP%Configurator"))) {
                if (TRACE.level3(METHOD)) {
                    // Level checks guard the trace calls so the string concatenation is skipped
                    // when tracing is off.
                    TRACE.info3(METHOD, "_requiredPerms="
                            + Util.arrayToString(_requiredPerms));
                }

                // Check the required permissions.
                if (_requiredPerms != null) {
                    // The start value decides the outcome when the array is empty: true in AND
                    // mode, false in OR mode.
                    accept = andRequiredPerms();
                    if (TRACE.level3(METHOD)) {
                        TRACE.info3(METHOD, "andRequiredPerms()=" + accept);
                    }

                    boolean hasPerm = false;
                    for (int i = 0; i < _requiredPerms.length; i++) {
                        // Example: with perms [A, B] and only B held, AND mode rejects at A, while
                        // OR mode runs to B and accepts.
                        hasPerm = hasPerm(session, subject, _requiredPerms[i]);
                        if (TRACE.level4(METHOD)) {
                            TRACE.info4(METHOD, "requiredPerms[" + i + "]="
                                    + _requiredPerms[i]);
                            TRACE.info4(METHOD, "hasPerm=" + hasPerm);
                        }
                        // Fail quick
                        if (andRequiredPerms() && !hasPerm) {
                            accept = false;
                            break;
                        }
                        // Succeed quick
                        if (!andRequiredPerms() && hasPerm) {
                            accept = true;
                            break;
                        }
                    }
                    TRACE.exit1(METHOD, accept);
                    return accept;
                } else {
                    if (TRACE.level3(METHOD)) {
                        TRACE.info3(METHOD, "_requiredAdmins="
                                + _requiredAdmins);
                        TRACE.info3(METHOD, "subject.isAdministrator()="
                                + subject.isAdministrator());
                    }

                    // Admin names are consulted only when no permissions are set. The subject must
                    // be an administrator and be listed by name. With neither permissions nor
                    // admin names set, the filter rejects.
                    if ((_requiredAdmins != null) && subject.isAdministrator()) {
                        String subjName = subject.getName();
                        if (_requiredAdmins.contains(subjName)) {
                            accept = true;
                        }
                    }
                }
            }

            TRACE.exit1(METHOD, accept);
            return accept;
        }

    }

    /**
     * Returns a boolean value indicating whether the Subject has all of the
     * required rights for the specified permission.
     * 
     * @param session
     *            The Session to query
     * @param subject
     *            The Subject to check
     * @param perm
     *            The Permission to check
     * @return a boolean value indicating whether the Subject has all of the
     *         required rights for the specified permission.
     */
    private boolean hasPerm(Session session, Subject subject, Permission perm) {
        final String METHOD = "hasPerm";
        TRACE.entryMsg2(METHOD, "session={0}, subject={1}, perm={2}", session,
                subject, perm);

        boolean hasPerm = false;
        // Null rights deny the permission, while an empty rights array grants it, because hasPerm
        // starts true and the loop never runs.
        Right[] requiredPageRights = perm.getRights();
        if (requiredPageRights != null) {
            hasPerm = true;
            for (int i = 0; i < requiredPageRights.length; i++) {
                try {
                    // The same mode applies to every right of this permission. Any single right
                    // that is missing denies the whole permission.
                    if (checkAuthTypeSubTypes()) {
                        if (!session.subjectHasRightToAnyAuthTypeSubType(
                                perm.getTypeName(), requiredPageRights[i])) {
                            hasPerm = false;
                            break;
                        }
                    } else {
                        if (!session.subjectHasRight(perm.getTypeName(),
                                requiredPageRights[i])) {
                            hasPerm = false;
                            break;
                        }
                    }
                } catch (GarrefenException e) {
                    // A lookup failure counts as a missing right, not as an error passed to the
                    // caller.
                    hasPerm = false;
                    break;
                }
            }
        }
        TRACE.exit2(METHOD, hasPerm);
        return hasPerm;
    }

    /**
     * Specialized AccessFilter that additionally requires the subject to
     * control the Top object group.
     * 
     * 
     */
    public class ControlTopAccessFilter extends DefaultAccessFilter {
        final String CLASS = "com.garrefen.ui.PageNavigation$ControlTopAccessFilter";

        private final Trace TRACE = TraceManager.getTrace(this.CLASS);

        public ControlTopAccessFilter() {
        }

        public boolean accept(Session session, Subject subject) {
            final String METHOD = "accept";
            TRACE.entryMsg1(METHOD, "session={0}, subject={1}", session,
                    subject);

            // The base check uses the enclosing page's permissions and admins. Top-group control
            // is an extra condition and is only checked after the base check passes.
            boolean accept = super.accept(session, subject);
            TRACE.info3(METHOD, "DefaultAccessFilter.accept=" + accept);
            if (accept) {
                accept = controlsTop(session, subject);
            }

            TRACE.exit1(METHOD, accept);
            return accept;
        }
    }

    /**
     * Return a boolean indicating whether or not the Top ObjectGroup is among
     * the top object groups controlled by the Subject.
     */
    private boolean controlsTop(Session session, Subject subject) {
        final String METHOD = "controlsTop";
        TRACE.entryMsg2(METHOD, "session={0}, subject={1}", session, subject);

        boolean controlsTop = false;
        try {
            ObjectGroup[] cogs = session.getTopControlledObjectGroups(subject);
            TRACE.info3(METHOD, "cogs=" + Util.arrayToString(cogs));

            // The loop has no break, so every group is logged. The name must equal "Top" exactly,
            // including case.
            for (int i = 0; ((cogs != null) && (i < cogs.length)); i++) {
                TRACE.info4(METHOD, "cogs[" + i + "]=" + cogs[i]);
                if ("Top".equals(cogs[i].getName())) {
                    controlsTop = true;
                }
            }
        } catch (GarrefenException ex) {
            // if we fail to determine accesses, then choose safety and return
            // false.
        }

        TRACE.exit2(METHOD, controlsTop);
        return controlsTop;
    }

    /**
     * This is the AccessFilter that filters based on whether the
     * Advanced View and Show URL Paths menu items should be displayed
     * 
     * 
     */
    public class MetaViewAccessFilter extends DefaultAccessFilter {
        final String CLASS = "com.garrefen.ui.PageNavigation$MetaViewAccessFilter";

        private final Trace TRACE = TraceManager.getTrace(this.CLASS);

        String _metaViewEnabled = null;

        public MetaViewAccessFilter() {
        }

        /**
         * Determines if the Advanced View and Show URL Paths menu items should
         * be displayed
         * 
         * @param session
         *            The user session
         * @param subject
         *            The subject represented the user in the system to be
         *            checked
         * @return true if authorized to see the menu items
         */
        public boolean accept(Session session, Subject subject) {
            final String METHOD = "accept";
            TRACE.entryMsg1(METHOD, "session={0}, subject={1}", session,
                    subject);

            // Do not authorize if null session, subject, or startup
            // configurator.
            boolean accept = super.accept(session, subject);
            TRACE.info3(METHOD, "DefaultAccessFilter.accept=" + accept);

            if (accept) {
                // Optimize by caching it.
                if (_metaViewEnabled == null) {
                    try {
                        GenericObject sysCfg = session
                                .getSystemConfiguration();
                        // A null configuration leaves the cache unset, so the read is retried on
                        // the next call.
                        if (sysCfg != null) {
                            String propertyPath = "ui.web.hideMetaView";
                            // The property hides the menu items, so its value is inverted to mean
                            // "enabled".
                            _metaViewEnabled = Boolean.toString(!sysCfg.getBoolean(propertyPath));
                        }
                    } catch (Exception e) {
                        // Any failure is cached as "false", so the menu stays hidden for this
                        // filter's lifetime.
                        _metaViewEnabled = "false";
                    }
                }
                // Boolean(String) is true only for "true" in any case. A still-null cache
                // therefore yields false.
                accept = new Boolean(_metaViewEnabled);
            }

            TRACE.exit1(METHOD, accept);
            return accept;
        }
    }
}
