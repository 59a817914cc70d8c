/*
 * Builds the account list page as a tree-grid applet. generate first clears leftover session
 * state, then collects the rights the subject holds on users, capabilities and organizations.
 * Those rights become toolbar buttons, and generateCommon writes the applet's param tags: icons,
 * column headers, right-click menus, organization rows, user rows, opened nodes and selected
 * items. Organizations are emitted first, sorted by name, then one row per repository user, with
 * one shared counter numbering all rows. Session attributes carry state between requests:
 * "_treeItems" is read once and removed, "treestate" restores opened nodes, and "garrefenObject"
 * is unlocked and discarded.
 */
package com.garrefen.ui.web.account;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.rpc.TreeBrowserServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.HierarchicalTable;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.Table;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Populates the account list applet page.
 */
public class UserAppletTable extends HierarchicalTable {

    public static final String code_id = "$Id: UserAppletTable.java,v 1.21 2008/11/05 21:57:26 devuser Exp $";

    // Cleanup items stashed in the session that have to do with Applet UI
    public static void cleanupSessionItems(HttpSession hs, Session session) {
        // Get rid of any remaining session objects
        hs.removeAttribute("_wsResults");
        // Serialized object that may still be locked; unlock it if so.
        String xml = (String)hs.getAttribute("garrefenObject");
        // The attribute is removed before the parse and unlock, so it is gone from the session
        // even if parsing or unlocking throws.
        hs.removeAttribute("garrefenObject");
        // A null or empty value means no object was stashed, so there is nothing to unlock.
        if ( ( xml != null ) && ( xml.length() > 0 ) ) {
            try {
                PersistentObject po = PersistentObject.create(xml);
                // An object without an id has no repository entry, so no lock can exist for it.
                if ( po.getId() != null ) {
                    LockInfo lock = session.getLockInfo(po.getType(),
                                                        po.getId());
                    // Unlocking happens only when lock info comes back. Any GarrefenException
                    // below is swallowed so that a failed unlock never stops the page from
                    // rendering.
                    if ( lock != null ) {
                        session.unlockObject(po.getType(),po.getId());
                    }
                }
            } catch(GarrefenException e) { }
        }
    }

    // Save a string with comma separated (not escaped) selected users
    public static void saveSelectedItems(String items, HttpSession hs) {
        // Truncate the String at a comma to at most 500 characters
        hs.setAttribute("_treeItems",Util.truncateAt(items, ",", 500));
    }
    /**
     * Drops the selection saved by saveSelectedItems. generateCommon calls this right after
     * turning the selection into SELECTITEM params, so a saved selection is applied to one render
     * only.
     */
    public static void clearSelectedItems(HttpSession hs) {
        hs.removeAttribute("_treeItems");
    }
    
    /**
     * Order matters: stale applet state and locks are cleared before the rights, buttons and
     * applet params are built for the new page.
     */
    @Override
    public void generate(HttpSession hs, ServletRequest req, Session session, HttpServletResponse response) throws GarrefenException {
        // Clear session items left over from earlier pages
        cleanupSessionItems(hs, session);
        generateReProvision(hs, req, session, response);
    }

    /**
     * Renders one right-click menu as a single param string in which each item is
     * "text!!command$$". A separator is written as "-$$" but is held back until the next real
     * item. For example, actions [A, sep, sep, B, sep] give "A!!a$$-$$B!!b$$": runs of separators
     * collapse and a trailing separator is dropped.
     */
    protected String getMenu( Session session, Type type, boolean virtualOrg, boolean dynamicOrg ) throws GarrefenException {
        StringBuffer menuBuf = new StringBuffer();

        // A new UserActionsConfig is built on each call. Organization menus can depend on whether
        // the org is virtual or dynamic, while user menus take no such flags.
        UserActionsConfig userActionsConfig = getUserActionsConfig( session );
        List actions = null;
        if ( Type.OBJECT_GROUP.equals( type ) )
            actions = userActionsConfig.getUserAppletOrgMenuActions( virtualOrg, dynamicOrg );
        else
            actions = userActionsConfig.getUserAppletUserMenuActions();

        boolean addSeparator = false;
        for ( Iterator it = actions.iterator();  it.hasNext(); ) {
            UserActionsConfig.UserAction action =
                (UserActionsConfig.UserAction)it.next();
            // A separator only raises the flag. The actual "-$$" is written by checkAddSeparator
            // when the next non-separator action arrives.
            if ( action.isSeparator() )
                addSeparator = true;
            else {
                addSeparator = checkAddSeparator( addSeparator, menuBuf );
                // The text key is localized for the session locale. If the catalog has no entry,
                // the raw key is shown instead, so a menu item is never blank.
                String text = Catalog.format( session.getLocale(), action.getTextKey() );
                if ( text == null )
                    text = action.getTextKey();
                menuBuf.append( text ).append( "!!" ).append( action.getCommandName() ).append( "$$" );
            }


        }

        return menuBuf.toString();
    }
    
    /**
     * Picks the same action list that getMenu renders, but returns the raw UserAction objects
     * instead of the packed string.
     */
    protected List getMenuActions( Session session, Type type, boolean virtualOrg, boolean dynamicOrg ) throws GarrefenException {
        List actions = null;

        UserActionsConfig userActionsConfig = getUserActionsConfig( session );
        if ( Type.OBJECT_GROUP.equals( type ) )
            actions = userActionsConfig.getUserAppletOrgMenuActions( virtualOrg, dynamicOrg );
        else
            actions = userActionsConfig.getUserAppletUserMenuActions();

        return actions;
    }

    /**
     * Appends the deferred separator if one is pending and returns the cleared flag. The caller
     * must store the return value, or the separator would be written again before every later
     * item.
     */
    protected boolean checkAddSeparator( boolean addSeparator, StringBuffer sb ) {
        if ( addSeparator ) {
            sb.append( "-" ).append( "$$" );
            addSeparator = false;
        }
        return addSeparator;
    }


    /**
     * Returns 15 menu strings whose positions follow the ICONn numbering in generateCommon.
     * Entries 0 to 2 are the plain organization menu, 3 to 12 the user menu, 13 the virtual
     * organization menu and 14 the dynamic organization menu.
     */
    private List buildMenus(Session session, List userRightsList, List capRightsList, List orgRightsList) 
                                                            throws GarrefenException{

        List list = new ArrayList(20);

        String orgMenuString = getMenu( session, Type.OBJECT_GROUP, false, false );
        list.add(0, orgMenuString);
		// Positions 0 to 2 are filled in order, so the later appends begin at index 3.
		list.add(1, orgMenuString);
		list.add(2, orgMenuString);

        String userMenuString = getMenu( session, Type.USER, false, false );
		// The ten appends fill indices 3 to 12, which leaves the list at size 13 before the
		// virtual org menu is added at 13.
		for (int i = 3; i < 13; i++) {
		  list.add(userMenuString);
		}
		
		// virtual organization menu
        orgMenuString = getMenu( session, Type.OBJECT_GROUP, true, false );
        list.add(13, orgMenuString);
		// dynamic organization menu
        orgMenuString = getMenu( session, Type.OBJECT_GROUP, false, true );
        list.add(14, orgMenuString);

		return list;
    }

    /**
     * Writes every applet param into one buffer and installs it as the page's AppletCell. The
     * rights lists come from generateReProvision. Only userRightsList is read here directly, to
     * enable double-click editing; the lists are also passed on to buildMenus.
     */
    public void generateCommon(HttpSession hs, ServletRequest req, Session session, HttpServletResponse response, List userRightsList, List capRightsList, List orgRightsList) throws GarrefenException {
        UserUIConfig uiconf = null;
        List cols = null;
        StringBuffer sb = null ;
        //** DS Menu, Can't do multi select for Delete/Disable/Enable/Unlock
        setMultiSelect(false);

        // Fetches the current page of subordinate organizations and user rows. Both results may be
        // null or empty, and the loops below then emit no rows of that kind.
        HierarchicalTable.HierContents content = 
          getContents(req, session, true, true, hs, null);

        RepositoryResult userResult = content.getUserObjects();
        ArrayList folderResult = content.getSubordinateOrgs();

        // applet parameters
        StringBuffer params = new StringBuffer();

        // tree and sort icons

        params.append("<param name=\"ICON0\"  value=\"images/folder.gif\">\n");
        // The icon indices set here are the values that the IM0 and IM1 params refer to. Icon 13
        // marks virtual organizations and icon 14 marks dynamic ones in the loop below.
        params.append("<param name=\"ICON1\"  value=\"images/folder_open.gif\">\n");
        params.append("<param name=\"ICON2\"  value=\"images/folder_closed.gif\">\n");
        params.append("<param name=\"ICON3\"  value=\"images/admin.gif\">\n");
        params.append("<param name=\"ICON4\"  value=\"images/user.gif\">\n");
        params.append("<param name=\"ICON5\"  value=\"images/user_nores.gif\">\n");
        params.append("<param name=\"ICON6\"  value=\"images/user_someres.gif\">\n");
        params.append("<param name=\"ICON7\"  value=\"images/user_allres.gif\">\n");
        params.append("<param name=\"ICON8\"  value=\"images/user_disabled.gif\">\n");
        params.append("<param name=\"ICON9\"  value=\"images/user_some_disabled.gif\">\n");
        params.append("<param name=\"ICON10\" value=\"images/user_with_admin_capabilities.gif\">\n");
        params.append("<param name=\"ICON11\" value=\"images/user_locked.gif\">\n");
        params.append("<param name=\"ICON12\" value=\"images/user_with_admin_capabilities_locked.gif\">\n");
        params.append("<param name=\"ICON13\" value=\"images/folder_with_org.gif\">\n");
        params.append("<param name=\"ICON14\" value=\"images/folder_open.gif\">\n");
        params.append("<param name=\"SORT_UP\" value=\"images/up.gif\">\n");
        params.append("<param name=\"SORT_DOWN\" value=\"images/down.gif\">\n");

        // Set the get_doc parameter for the user attributes
        String getDocVal = "servlet/treebrowser";
        // Without page information, the treebrowser URL is passed unencoded and no BASE_URL param
        // is written.
        PageInformation p = getPageInformation();
        if ( p != null )
            getDocVal = p.encodeURL(getDocVal);

        params.append("<param name=\"GET_DOC\" value=\""+ getDocVal +"\">\n");
        if ( p != null )
            params.append("<param name=\"BASE_URL\" value=\""+ p.getBaseHrefURL() +"\">\n");

        uiconf = UserUIConfig.getUIConfig();

        // These parameters define the array of column headers, its widths
        // its alignment, etc
        generateColumnParams(session, params , uiconf);

        // If user has modify he can do edit by double click
        
        if ( userRightsList.contains(Right.MODIFY) )
            params.append("<param name=\"ONDOUBLECLICK\" value=\"do_dblClick\">\n");

        // This handler is named as the applet's error callback for failed document fetches, in
        // addition to the menu and double-click handlers.
        params.append("<param name=\"ONGETDOCERROR\" value=\"do_onResourceError\">\n");        
        List menus = buildMenus( session, userRightsList, capRightsList, orgRightsList );
        // Each menu string goes into ICON_MENUn using its position in the list, so the order built
        // in buildMenus decides which menu belongs to which icon index.
        for ( int i = 0 ; i < menus.size() ; i++ ) {
            params.append("<param name=\"ICON_MENU" + i + "\" value=\"" + (String)menus.get(i) + "\">\n");
        }
            
        params.append("<param name=\"MENU_ITEMS\" value=\"test$$test\">\n");
        params.append("<param name=\"MENU_ACTION\" value=\"do_onMenu\">\n");

        params.append("<param name=\"TREELINES\" value=\"1\">\n");

        // Set default column for sorting items.
        params.append("<param name=\"SORTCOLUMN\" value=\"" +                        Integer.toString(uiconf.getAppletSortColumn()) + "\">\n");

        // organizations are listed before the users

        int paramcount = 0;
        // Every organization row gets LEVEL 0 and CHILD 1, so it shows as an expandable top-level
        // node. User rows get no CHILD param.
        if ( ((folderResult != null) && (folderResult.size() > 0)) ) {

			// sort the organizations
			Collections.sort(folderResult,new TreeBrowserServlet.PersistentObjectComparator()) ;

            for ( int i = 0 ; i < folderResult.size() ; i++ ) {
                PersistentObject po = (PersistentObject) folderResult.get(i);
                String id = po.getId();
                String name = po.getName();
                String type = po.getType().toString();
                String icon = "0";

                // Only object groups get special handling. The "v" or "d" prefix goes into the
                // packed ITEM id so the row's kind can be read back from it. A virtual org is
                // tested first, so a virtual org that also has a members rule still gets icon 13.
                if ( type.equals(Type.OBJECT_GROUP.toString()) ) {
                    ObjectGroup og = (ObjectGroup) po;
                    id = og.getId();

                    name = og.getDisplayName();
                    
                    if ( og.isVirtual() ) {
                        type = "v"+ type;
                        icon = "13";
                    } else if ( og.getUserMembersRuleRef() != null ) {
                        type = "d"+ type;
                        icon = "14";
                    }
                }

                String idString = TreeBrowserServlet.packString(type,
                                                                 id,
                                                                 name);
                // The packed id is escaped for double quotes because it sits inside a quoted VALUE
                // attribute.
                params.append("<PARAM NAME=ITEM" + paramcount);
                params.append(" VALUE=\"" + XmlUtil.escape(idString, '"') + "\"");
                params.append(">");
                params.append("<PARAM NAME=TEXT" + paramcount);
                params.append(" VALUE=\""+XmlUtil.escape(name)+"\"");
                params.append(">");

                params.append("\n");

                params.append("<PARAM NAME=LEVEL" + paramcount);
                params.append(" VALUE=\"0\">");

                params.append("<PARAM NAME=CHILD" + paramcount);
                params.append(" VALUE=\"1\"");
                params.append(">");

                params.append("\n");

                params.append("<PARAM NAME=IM0"+paramcount);
                params.append(" VALUE=\""+ icon +"\"");
                params.append(">");

                params.append("<PARAM NAME=IM1"+paramcount);
                params.append(" VALUE=\""+ icon +"\"");
                params.append(">");

                params.append("\n");

                // The counter keeps running into the user loop. With 2 orgs and 3 users, ITEM0 and
                // ITEM1 are orgs and ITEM2 to ITEM4 are users.
                paramcount++;

            }

        }

        // check if user has lighthouse in the login config
        boolean lhIncluded = session.loginConfigContainsAppLoginModule("User Interface","Lighthouse");
        uiconf = UserUIConfig.getUIConfig();
        cols = uiconf.getAppletColumnNames();
        // The same name array is used to pull attributes from each row and to pack the TEXT column
        // values, so the values come out in one fixed order.
        String[] colAttrNames = (String[])cols.toArray(new String[0]);
        // UserResult is a RepositoryResult Object
        if ( (userResult != null) && userResult.hasNext()) {
            String orgRights = TreeBrowserServlet.getOrganizationRights(session);
            String userRights = TreeBrowserServlet.getUserRights(session);

            while ( userResult.hasNext() ) {
                RepositoryResult.Row row = userResult.next();

            // users with capabilities, or the Reset id, are shown as admins
            boolean isAdmin = "true".equals(row.getAttribute(Attribute.HAS_CAPABILITIES))
                                || "#ID###Reset##".equals(row.getAttribute(Attribute.ID));
            // paramcount is passed by value, so it must be incremented here to give each user its
            // own ITEM, TEXT, LEVEL and image index.
            buildUserParams(row, session, params, paramcount, lhIncluded, colAttrNames, isAdmin, orgRights, userRights);
            paramcount++;
                
            }

        }

        // "treestate" is a comma-separated list of node ids. Each id becomes OPENn, numbered from
        // 0 in list order.
        String treestate = (String)hs.getAttribute("treestate");
        if (treestate != null){
          StringTokenizer st = new StringTokenizer(treestate,",");
          int i= 0;
          while (st.hasMoreTokens()){
              params.append("<PARAM NAME=OPEN"+ i +" VALUE=\""+
                  XmlUtil.escape(st.nextToken(), '"')+"\">\n");
              i++;
          }
        }
        // The hidden form field "treestate" is reset to an empty value further down.
        treestate = null;

        // The selection saved by saveSelectedItems becomes SELECTITEMn params, numbered from 0 in
        // list order, and is removed from the session afterwards.
        String treeItems = (String)hs.getAttribute("_treeItems");
        if(treeItems != null){
            StringTokenizer st = new StringTokenizer(treeItems,",");
            int i = 0;
            while(st.hasMoreTokens()){
                String idString = st.nextToken();
                params.append("<PARAM NAME=SELECTITEM");
                params.append(i);
                params.append(" VALUE=\"");
                params.append(XmlUtil.escape(idString, '"'));
                params.append("\">\n");
                i++;
            }            
        }

        addMessageParams(params, session.getLocale());

        // Clearing after the read means a saved selection is used by this render only.
        clearSelectedItems(hs);
        setApplet(new AppletCell("tt24.jar",
                                      "com.garrefen.ui.web.applet.tree.JTreeGridApplet.class",
                                      "MyGrid",
                                      true,
                                      "UI_ACCT_LIST_APPLET_TITLE",
                                      params.toString()));
        // The empty "treestate" hidden field appears to be filled in on the page when the form is
        // submitted, giving the value read back from the session on the next render.
        Hashtable ht = new Hashtable();
        ht.put("treestate","");
        setHiddenFormData(ht);

    }


    /**
     * Writes the params for one user row. ITEM holds the packed type, id, name and member
     * organization ids. TEXT holds the packed column values. IM0 is the main icon, chosen with the
     * admin flag, and IM1 is the alternate icon. Unlike organization rows, no CHILD param is
     * written.
     */
    private void buildUserParams(RepositoryResult.Row row, Session session, StringBuffer params, int paramcount, boolean lhIncluded, String[] colAttrNames, boolean isAdmin, String orgRights, String userRights) throws GarrefenException {
    
        StringBuffer sb = new StringBuffer();
        // The column values come out of the row in the order of colAttrNames, which is also the
        // order used for packing TEXT below.
        GenericObject userAttrs = TreeBrowserServlet.getUserAttrsFromRow(row, colAttrNames);

        String idString = TreeBrowserServlet.packString(row.getType().toString(),
                                                        row.getId(), row.getName(), row.getAttribute(Attribute.MEMBER_OBJECT_GROUPS_IDS));


        sb.setLength(0);
        TreeBrowserServlet.packColumnValues(sb, colAttrNames, userAttrs);
        params.append("<PARAM NAME=ITEM" + paramcount);
        params.append(" VALUE=\"" + XmlUtil.escape(idString, '"') +"\">");
        params.append("<PARAM NAME=TEXT" + paramcount);
        params.append(" VALUE=\"" + XmlUtil.escape(sb.toString(), '"') +
                      "\"");     
        params.append(">");

        params.append("\n");

        params.append("<PARAM NAME=LEVEL" + paramcount);
        params.append(" VALUE=\"0\"");
        params.append(">");

        params.append("\n");

        // we need to be selective about the type of rollover image to show
        // but for now we can take the defaults here and keep it simple
        
        // first IM0 image index
        params.append("<PARAM NAME=IM0"+paramcount);
        // The admin flag comes from the caller, so the icon choice also covers rows that are
        // treated as admins without having capabilities.
        params.append(" VALUE=\"" +  getUserIconId(userAttrs, isAdmin)
                      +"\"");
        params.append(">");
        // second IM1 Alternat image index
        params.append("<PARAM NAME=IM1"+paramcount);
        params.append(" VALUE=\"");
        params.append(getAlternateIconId(userAttrs,lhIncluded));
        params.append("\"");
        
        // close param 
          params.append(">");
  }

        /**
         * A protected hook so a subclass can change the alternate icon. It delegates to
         * TreeBrowserServlet, passing the flag saying whether the login config includes the
         * "Lighthouse" module.
         */
        protected String getAlternateIconId( GenericObject userAttrs, boolean lhIncluded) {
                return TreeBrowserServlet.getAlternateIconId(userAttrs, lhIncluded);
        }


        /**
         * A protected hook for the main row icon. It delegates to TreeBrowserServlet with the
         * admin flag computed in generateCommon.
         */
        protected String getUserIconId( GenericObject userAttrs, boolean isAdmin) {
            return TreeBrowserServlet.getUserIconId(userAttrs, isAdmin);
        }




    /**
     * Builds HEADER, optional INITWIDTHS, HOR_ALIGNS and SORTCOLUMN from the configured column
     * definitions, joining list values with "$$". A column with a null label is skipped entirely,
     * so widths, alignments and the sort index stay in line with the header positions.
     */
    private void generateColumnParams(Session s, StringBuffer params, 
                       UserUIConfig uiConfig) {
        // Used to specify the labels of each of the columns
        List cols = uiConfig.getAppletColumnDefs();
        List headers = new ArrayList(cols.size());
        // The default widths of each of the columns
        List colWidths = new ArrayList(cols.size());
        // The default alignment on each column
        List colAligns = new ArrayList(cols.size());
        // Whether we should initialize the widths in the later case
        boolean defaultWidths = true;
        // The column which we will sort on
        int sortByColumn = 0;
        // Now add each of the values to the above lists
        Iterator iter = cols.iterator();
        while (iter.hasNext()) {
            // Each is a GenericObject which maintains the specified parameters
            GenericObject columnDef = (GenericObject)iter.next();
            String columnName = columnDef.getName();
            // Get the default width 
            int columnWidth = columnDef.getInt("width");
            // An explicit label is treated as a catalog key, with the label itself as the
            // fallback. Without a label, the attribute's localized display name is used, or the
            // bare column name if no attribute matches.
            String label = columnDef.getString("label");
            if (label != null) {
                label = Catalog.format(s.getLocale(), label, null, label);
            } else {
                Attribute at = Attribute.findAttribute(columnName);
                label = (at != null)?getLocalizedDisplayName(at, s):columnName;
            }
            if (label != null) {
                headers.add(label);
                // A width of 0 means the width is not configured, and an equal share is used
                // instead: with 4 columns each gets 100/4 = 25, and with 3 columns each gets 33
                // through integer division.
                if (columnWidth == 0) {
                    columnWidth = 100/cols.size();                
                } else {
                    defaultWidths = false;
                }
                colWidths.add(new Integer(columnWidth));
                // Same alignment for every column
                colAligns.add("1");                 
                // Each column carrying a "sortBy" key overwrites the index, so the last such
                // column wins. If no column has the key, the sort index stays 0.
                if (columnDef.containsKey("sortBy")) {
                sortByColumn = headers.size()-1;
                }
            }
        }
        params.append("<param name=\"HEADER\" value=\"" + 
               Util.listToString(headers,"$$") + "\">\n");
        // INITWIDTHS is written only when at least one column had an explicit width. If every
        // width was 0, no widths are passed at all.
        if (!defaultWidths) {
            params.append("<param name=\"INITWIDTHS\" value=\"" + 
               Util.listToString(colWidths,"$$") + "\">\n");        
        }     
           params.append("<param name=\"HOR_ALIGNS\" value=\"" + 
               Util.listToString(colAligns,"$$") + "\">\n");        
           params.append("<param name=\"SORTCOLUMN\" value=\"" + 
               Integer.toString(sortByColumn) + "\">\n");    
    }

    /**
     * The attribute's display name is treated as a localization key for the session locale. When
     * it is null, the internal attribute name is returned.
     */
    private String getLocalizedDisplayName(Attribute attr, Session session) {
        String attrDisplayName = attr.getDisplayName();
        if (attrDisplayName != null) {
            attrDisplayName = RequestState.getLocalizedString(
                    session.getLocale(), attrDisplayName);
        } else {
            attrDisplayName = attr.getName();
        }
        return attrDisplayName;
    }
    
    // Generate contents of the applet unlike the server side model here
    // we do not generate the links for the actions in the HTML. The applet
    // takes care of that
    public void generateReProvision(HttpSession hs, ServletRequest req, 
                                    Session session, 
                                    HttpServletResponse response) 
                    throws GarrefenException {

        // **Must be set if using an applet
        setMultiSelect(true);
        
        // The three rights lists are filled once and then used for both the toolbar buttons and
        // the applet params, so each right is checked against the subject a single time.
        List userRightsList = new ArrayList();
        List capRightsList = new ArrayList();
        List orgRightsList = new ArrayList();
        getUIButtonRights(session, userRightsList, capRightsList, orgRightsList);

        List list = getUIButtons(session, userRightsList, capRightsList, orgRightsList);
        // The same buttons array is used for the top toolbar when the UI config asks for top
        // buttons on "account/list.jsp".
        setButtons((Table.Button[])list.toArray(new Button[list.size()]));
                    
        if ( UserUIConfig.getUIConfig().hasTopButtons("account/list.jsp") )
                    setTopButtons((Table.Button[])list.toArray(new Button[list.size()]));
                    
        // generateCommon calls setMultiSelect(false), and it runs after the setMultiSelect(true)
        // above, so it decides the final setting.
        generateCommon(hs, req, session, response, userRightsList, capRightsList, orgRightsList);
    }

        // collect the rights the subject holds on users, capabilities and organizations
        private void getUIButtonRights(Session s,
                                                                   List userRightsList,
                           List capRightsList,
                           List orgRightsList) throws GarrefenException {

                // Each right defined for the type is added only if the subject holds it. A null or
                // empty rights array leaves that list empty.
                Right[] userrights = Type.USER.getRights();
                if (userrights != null && userrights.length > 0) {
                        for (int i = 0; i < userrights.length; i++) {
                                Right userright = userrights[i];
                                if (s.subjectHasRight(Type.USER, userright)) {
                                  userRightsList.add(userright);
					}
			}
		}

                Right[] caprights = Type.ADMIN_GROUP.getRights();
                if (caprights != null && caprights.length > 0) {
                        for (int i = 0; i < caprights.length; i++) {
                                Right capright = caprights[i];
                                if (s.subjectHasRight(Type.ADMIN_GROUP, capright)){
                                  capRightsList.add(capright);
					}
			}
		}

                Right[] orgrights = Type.OBJECT_GROUP.getRights();
                if (orgrights != null && orgrights.length > 0) {
                        for (int i = 0; i < orgrights.length; i++) {
                                 Right orgright = orgrights[i];
                                if (s.subjectHasRight(Type.OBJECT_GROUP, orgright)){
                                  orgRightsList.add(orgright);
					}
			}
		}

		
	}

	/**
	 * A new config instance is created per call, backed by the "userActionsConfigMapping" source,
	 * and getMenu calls this once for each menu it renders.
	 */
	protected UserActionsConfig getUserActionsConfig( LighthouseContext ctx ) {
        return new UserActionsConfig( ctx, "userActionsConfigMapping" );
    }

    /**
     * Builds the toolbar in a fixed order, with one JavascriptButton per right held. All of them
     * dispatch to "do_onMenu", and the first argument is the command name. MODIFY alone adds Edit,
     * Move User and Update. The Delete and New entries become drop-down select buttons only when
     * at least one choice exists. A ConfigurationError is thrown if no UI config can be loaded.
     */
    protected List getUIButtons(LighthouseContext ctx, List userRightsList,
                                                            List capRightsList, List orgRightsList) throws GarrefenException {

        ArrayList list = new ArrayList();

        if ( userRightsList.contains(Right.VIEW_ONLY) ) {
                list.add(new JavascriptButton("View", "UI_VIEW_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.MODIFY) ) {
                list.add(new JavascriptButton("Edit", "UI_EDIT_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.ENABLE) ) {
                list.add(new JavascriptButton("Enable", "UI_ENABLE_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.DISABLE) ) {
                list.add(new JavascriptButton("Disable", "UI_DISABLE_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.MODIFY) ) {
                list.add(new JavascriptButton("Move User", "UI_MOVE_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.UNLOCK) ) {
                list.add(new JavascriptButton("Unlock", "UI_UNLOCK_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.RENAME) ) {
                list.add(new JavascriptButton("Rename", "UI_RENAME_LABEL", "do_onMenu"));
        }

        if ( userRightsList.contains(Right.MODIFY) ) {
                list.add(new JavascriptButton("Update", "UI_UPDATE_LABEL", "do_onMenu"));
        }

        if (ctx.subjectHasRight("AuditPolicyScanTask", Right.EXECUTE) ) {
                list.add(new JavascriptButton("Applet Audit Policy Scan", "UI_SCAN_LABEL", "do_onMenu"));
        }

		// unassign/unlink are only offered when delete is not allowed
		boolean delete = false ;
		if ( userRightsList.contains(Right.DELETE ) ||
			userRightsList.contains(Right.DEPROVISION) ) {
			delete = true ;
		}

		// Unassign is preferred over Unlink, so at most one of the two is added, and only when the
		// user can neither delete nor deprovision.
		if ( ! delete ) { 
       	 	if ( userRightsList.contains(Right.UNASSIGN) ) {
          		      list.add(new JavascriptButton("Unassign", "UI_UNASSIGN_LABEL", "do_onMenu"));
          	  } else if ( userRightsList.contains(Right.UNLINK) ) {
               		list.add(new JavascriptButton("Unlink", "UI_UNLINK_LABEL", "do_onMenu"));
			}
		}
		
       if ( userRightsList.contains(Right.CHANGE_PASSWORD ) ) {
	      	list.add(new JavascriptButton("Change Password",    "UI_CHG_PWD_LABEL", "do_onMenu"));
	   }

       if ( userRightsList.contains(Right.RESET_PASSWORD ) ) {
	      	list.add(new JavascriptButton("Reset Password",    "UI_RST_PWD_LABEL", "do_onMenu"));
	   }

       // user delete
       List delURLList = new ArrayList();
	   List delNameList = new ArrayList();

       // The URL and name lists always grow together, so they are both empty or both filled. The
       // select button's choices are aligned by index: "Delete User" pairs with the user type's
       // display name.
       if ( userRightsList.contains(Right.DELETE ) || userRightsList.contains(Right.DEPROVISION) ) {
	      	delURLList.add("Delete User");
	      	delNameList.add(Type.USER.getDisplayName());
	   }
      
	   // org delete
       if ( orgRightsList.contains(Right.DELETE) ) {
			delURLList.add("Delete Organization");
			delNameList.add(Type.OBJECT_GROUP.getDisplayName());
	   }

       String[] delURLs = null;
	   if (delURLList.size() > 0) {
               delURLs = (String[])delURLList.toArray(new String[delURLList.size()]);
	   	}
	   String[] delNames = null;
	   if (delNameList.size() > 0) {
               delNames = (String[])delNameList.toArray(new String[delNameList.size()]);
		}
     
	   if ( (delURLs != null) && (delNames != null) ) {
         list.add(new JavascriptSelectButton("UI_DEL_DOTS_LABEL", delNames, delURLs, "do_onMenu"));
	   }
     
       //new user/org
       List itemURLList = new ArrayList();
       List itemNameList = new ArrayList();
       if ( userRightsList.contains(Right.CREATE) ) {

	       itemURLList.add("New User");
	       itemNameList.add(Type.USER.getDisplayName());
	   }
   
       // The create right on organizations adds two choices: a new organization and a new
       // directory junction. The junction uses a catalog key as its name, not a type display name.
       if ( orgRightsList.contains(Right.CREATE) ) {
	       itemURLList.add("New Organization");
	       itemNameList.add(Type.OBJECT_GROUP.getDisplayName());

	       itemURLList.add("New Directory Junction");          
               itemNameList.add("UI_TYPE_JAVA_DIRECTORY_JUNCTION");
	   }

       String[] itemURLs = null;

	   if (itemURLList.size() > 0) {
               itemURLs = (String[])itemURLList.toArray(new String[itemURLList.size()]);
		}
                     
	   String[] itemNames = null;

	   if (itemNameList.size() > 0) {
               itemNames = (String[])itemNameList.toArray(new String[itemNameList.size()]);
           }

	 if ( (itemURLs != null) && (itemNames != null) ) {
         list.add(new JavascriptSelectButton("UI_NEW_DOTS_LABEL", itemNames, itemURLs, "do_onMenu"));
	 }
		
	// This check runs only after every other button has been built, so a missing config still
	// aborts the whole toolbar.
	UserUIConfig uiConfig = UserUIConfig.getUIConfig();
	if ( uiConfig == null )
		throw new ConfigurationError( "UI_EXCEPTION_30" );

	// The cache-clear button is a plain Button, not a JavascriptButton, so it does not dispatch to
	// "do_onMenu".
	if ( uiConfig.getShowListCacheClearButton() ) 
		list.add(new Button("Clear List Cache",    "Clear List Cache"));

        return list;
 }


  //
  // Orders persistent objects by name; null names sort first.
  //

  public static class PersistentObjectComparator
                    implements Comparator, Serializable
  {
     /**
      * A null object is treated like an object with a null name. For example, comparing a null
      * name with "b" gives -1, "b" with a null name gives 1, and two null names give 0. Non-null
      * names use String.compareTo, which is case-sensitive.
      */
     public int compare(Object o1, Object o2)
     {

         String key1 = o1 == null ? null : ((PersistentObject)o1).getName();
          String key2 = o2 == null ? null : ((PersistentObject)o2).getName();
         if ((key1 != null) && (key2 != null))
         {
            return key1.compareTo(key2);
         }
         else
         {
            // All nulls are equal
            if ((key1 == null) && (key2 == null))
            {
              return 0;
            }
            
            // a null name comes before a non-null one
            if (key1 == null)
                return -1;
            return 1;
   
                 
         }
     }

     /**
      * The comparator holds no state, so any two instances order objects the same way and are
      * reported as equal.
      */
     @Override
     public boolean equals(Object obj) {
       if ( obj instanceof PersistentObjectComparator )
           return true;
       else
           return false;
    }
  }

}
