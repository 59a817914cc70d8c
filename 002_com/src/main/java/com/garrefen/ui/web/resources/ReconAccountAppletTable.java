package com.garrefen.ui.web.resources;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.HierarchicalResourceTable;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.Table;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Builds the reconciled-account tree applet: menu buttons, applet params, and the tree and
 * selection state passed between refreshes in session attributes.
 */
public class ReconAccountAppletTable extends HierarchicalResourceTable
{
    public static final String code_id = "$Id: ReconAccountAppletTable.java,v 1.7 2008/11/05 21:57:43 builder Exp $";

    public static final String COMMAND_TASKS = "task";

    /**
     * saves the selected items in a comma separated string to session. The _acctTreeItems can be 
     * used to set the selected object in the tree applet.
     * @param items - comma separated tree ids of objects that needs to be selected.
     * @param hs - the httpsession for storing the selected items.
     */
    public static void saveSelectedItems( String items, HttpSession hs )
    {
        // The comma-separated list goes through Util.truncateAt with "," and 500 before it is
        // stored, which bounds what the session holds.
        hs.setAttribute("_acctTreeItems", Util.truncateAt(items, ",", 500));
    }

    /**
     * This method looks up the PersistentObject by name or id and, if it exists,
     * resets the _acctTreeItems session attribute.
     * @param name - name of the PersistenObject.
     * @param id - id of the PersistentObject
     * @param type - the type of the PersistenObject
     * @param hs - session
     * @param session - Current session  
     *
     */
    public static void saveSelectedItems( String name, String id, Type type, HttpSession hs, Session session )
    {
        // With neither a name nor an id there is nothing to look up, and the session attribute is
        // left unchanged.
        if ((id == null) && (name == null)) {
            return;
        }
        // If the lookup fails or finds nothing, the method returns and leaves the attribute
        // unchanged. Any earlier selection stays until generateCommon clears it.
        if (id == null) {
            PersistentObject po;
            try {
                po = session.getObjectIfExists(type, name);
            } catch (GarrefenException ex) {
                return;
            }
            if (po == null) {
                return;
            }
            id = po.getId();
        }
        if (name == null) {
            PersistentObject po;
            try {
                po = session.getObjectIfExists(type, id);
            } catch (GarrefenException ex) {
                return;
            }
            if (po == null) {
                return;
            }
        }
        String treeid = null;
        hs.setAttribute("_acctTreeItems", treeid);
    }

    /**
     * Removes the tree items to be selected in the applet.
     * @param hs - current session.
     */
    public static void clearSelectedItems( HttpSession hs )
    {
        hs.removeAttribute("_acctTreeItems");
    }
    
    /**
     * Generates the applet and table data for the resource tree applet.
     * @param hs active http session
     * @param req current request
     * @param s garrefen session
     * @param response current response
     * @throws GarrefenException
     */    @Override
    public void generate(HttpSession hs, ServletRequest req,
            Session s, HttpServletResponse response) throws GarrefenException {
        // An error left in the session by an earlier request is shown once and then removed, so it
        // does not appear again on the next refresh.
        String errormsg = (String)hs.getAttribute("acctObjectErrors");
        
        if (errormsg != null) {
            setError(errormsg);	   
            hs.removeAttribute("acctObjectErrors");
        } else {
            setError(null);
        }

        setMultiSelect(true);
        
        // Define the menu buttons
        ArrayList list = new ArrayList();
        // These arrays are parallel: index i pairs a message key with the view value passed to
        // do_onMenu. Keep both at the same length.
        String[]  itemNames = new String[2];
        String[]  itemURLs = new String[2];
       
        itemNames[0] = "UI_RECONACCTLIST_RESOURCE_VIEW";
        itemURLs[0]  = "viewByresource";
        itemNames[1] = "UI_RECONACCTLIST_USER_VIEW";
        itemURLs[1]  = "viewByuser";

        // Create the menu buttons.    
        list.add(new Table.JavascriptButton("view", "UI_RECONACCTLIST_MENU_VIEW_DETAILS", "do_onMenu"));       
        list.add(new Table.JavascriptButton("reconcile", "UI_RECONACCTLIST_MENU_RECONCILE", "do_onMenu"));       
        list.add(new Table.JavascriptSelectButton("UI_RECONACCTLIST_CHANGE_VIEW", itemNames, itemURLs, "do_onMenu"));   
        setButtons((Table.Button[])list.toArray(new Table.Button[list.size()]));
    
        generateCommon(hs, req, s, response);
    }
    /**
     * 	Generate common applet table and data.
     * @throws GarrefenException 
     * 
     */

    public void generateCommon(HttpSession hs, ServletRequest req,
                Session s, HttpServletResponse response)  throws GarrefenException {
        Locale locale = s.getLocale();
        // This runs after generate's setMultiSelect(true), so the table ends up single-select,
        // matching the ONLY_ONE_SELECTION applet param.
        setMultiSelect(false);
           
        StringBuffer params = new StringBuffer();
        StringBuffer sb = new StringBuffer(); 
       
        // Add common applet params
        params.append("<param name=\"SORT_UP\" value=\"images/up.gif\">\n");
        params.append("<param name=\"SORT_DOWN\" value=\"images/down.gif\">\n");
        
        // Add default GET_DOC param value
        String getDocVal = "servlet/accttreebrowser";
        PageInformation p = getPageInformation();
        if (p != null) {
            getDocVal = p.encodeURL(getDocVal);
        }

        // If view parameter passed or what's set in session use it, otherwise
        // just use resource
        String view = req.getParameter("view");
        // The view comes from the request parameter first, then the session value, then
        // "resource". The session value is removed in every case, so it applies to one page only.
        if (view == null) {
           view = (String)hs.getAttribute("acctview");
        }
       
        if (view == null) {
           view = "resource";
        }
        hs.removeAttribute("acctview");

        // Pass the view over to the applet
        params.append("<param name='GET_DOC' value=\""+getDocVal+"\">\n");
        params.append("<param name='INIT_USE_GET_DOC' value='true'>\n");
        // The view value comes from the request, so it is XML-escaped before it goes into the
        // attribute.
        params.append("<param name='REQ_PARAM' value=\"view="+XmlUtil.escape(view, '\0', true)+"\">\n");
        params.append("<param name='DOC_FORMAT' value='XML'>\n");
        params.append("<param name='TYPE_SELECT_DISABLED' value='true'>\n");
        params.append("<param name='ONLY_ONE_SELECTION' value='true'>\n");
        if (p != null) {
            params.append("<param name=\"BASE_URL\" value=\"" + p.getBaseHrefURL() + "\">\n");
        }
        
        // The comparison ignores case. Any other value, including an unknown one, gets the
        // resource column set.
        if ("user".equalsIgnoreCase(view)) {
	       
            // Setup labels per user selection
            sb.append(Catalog.format(locale, "UI_RECONACCTLIST_NAME_COLUMN", null)).
                  append("$$").
                  append(Catalog.format(locale, "UI_RECONACCTLIST_SITUATION_COLUMN", null)).
                  append("$$").
                  append(Catalog.format(locale, "UI_RECONACCTLIST_RESOURCE_COLUMN", null));

        } else {
            // Setup labels per resource selection
            sb.append(Catalog.format(locale, "UI_RECONACCTLIST_NAME_COLUMN", null)).
                  append("$$").
                  append(Catalog.format(locale, "UI_RECONACCTLIST_SITUATION_COLUMN", null)).
                  append("$$").
                  append(Catalog.format(locale, "UI_RECONACCTLIST_OWNER_COLUMN", null));
        }

        // Column labels are joined with "$$", the separator used by every list-valued applet param
        // here. The third column is Resource in the user view and Owner in the resource view.
        params.append("<param name=\"HEADER\" value=\"" + sb.toString() + "\">\n");

        // Horizontal alignment of each column
        sb.setLength(0);
        // There is one alignment code per column, and the three codes match the three HEADER
        // labels. Adding or removing a column means changing both.
        sb.append("1$$1$$1");
        params.append("<param name=\"HOR_ALIGNS\" value=\"" + sb.toString() + "\">\n"); 
    
        // Begin items which are the same between user and resource
        // Set MENU_ITEMS to $$ in order to disable default menu on applet so it does
        // not show when right mouse button is clicked
        params.append("<param name=\"MENU_ITEMS\" value=\"$$\">\n" +
                  "<param name=\"ONGETDOCERROR\" value=\"do_actionOnError\">\n" +
                  "<param name=\"MENU_ACTION\" value=\"do_onMenu\">\n" +
                  "<param name=\"TREELINES\" value=\"1\">\n" +
                  "<param name=\"SORTCOLUMN\" value=\"0\">\n"
                 );
        
        // If tree state is saved in session parse it and assign for applet
        String treestate = (String)hs.getAttribute("accttreestate");
        // The saved tree state is removed before it is parsed, so it is used once. A later refresh
        // without a fresh save opens with default expansion.
        hs.removeAttribute("accttreestate");
        if (treestate != null) {
            StringTokenizer st = new StringTokenizer(treestate, ",");
            // Each comma-separated token becomes a numbered param: "a,b" gives OPEN0=a and
            // OPEN1=b. StringTokenizer skips empty tokens, so the indices stay contiguous.
            for ( int i = 0 ; st.hasMoreTokens(); i++ ) {
                params.append("<PARAM NAME=\"OPEN"+i+"\" VALUE=\""+XmlUtil.escape(st.nextToken(), '\0', true)+"\">\n");
            }
        }
        
        // If any items are to be selected, assign that for the applet
        treestate = null;
        String resourceTreeItems = (String)hs.getAttribute("_acctTreeItems");
        if (resourceTreeItems != null) {
            StringTokenizer st = new StringTokenizer(resourceTreeItems, ",");
            // SELECTITEM params are numbered the same way as OPEN, and each id is escaped.
            for ( int i = 0; st.hasMoreTokens(); i++ ) {
                String idString = st.nextToken();
                params.append("<PARAM NAME=SELECTITEM");
                params.append(i);
                params.append(" VALUE=\"");
                params.append(XmlUtil.escape(idString, '\0', true));
                params.append("\">\n");
            }
        }

        addMessageParams(params, s.getLocale());
        
        // Clearing out the selected items so that the current selection will be replaced
        //with the new selection from the current refresh. 
        clearSelectedItems(hs);
    
        // Add the applet to the model
        setApplet(
            new Table.AppletCell(
                "tt24.jar",
                "com.garrefen.ui.web.applet.tree.JTreeGridApplet.class",
                "MyGrid",
                true,
                "UI_RECONACCTLIST_JSP_RESOURCE_APPLET_TITLE",
                params.toString()
            )
        );
        
        // Stick in hidden data
        Hashtable ht = new Hashtable();
        // The treestate hidden field starts empty. The view is sent back so the next post keeps
        // the chosen view.
        ht.put("treestate", "");
        ht.put("view", view);
        setHiddenFormData(ht);
    }
}
