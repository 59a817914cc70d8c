package com.garrefen.ui.web.resources;

import com.garrefen.adapter.ResourceManager;
import com.garrefen.adapter.ResourceUIConfig;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.rpc.ResourceTreeBrowserServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.HierarchicalResourceTable;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.Table;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Contain information about the list of resources JavaApplet, allowing presentation
 * code to iterator through the contents and generate the page HTML from this
 * content.
 * 
 * This class extends off of <code>HierarchicalResourceTable</code>.
 */
public class ResourceAppletTable extends HierarchicalResourceTable {

    
    public static final String code_id = "$Id: ResourceAppletTable.java,v 1.8 2008/11/05 21:57:43 devuser1 Exp $";

    public ResourceAppletTable() {
    }

    /**
     * Utility method to clean up any retained items in the session.
     * If a persistent object is stored in the session and is locked,
     * the lock is released.
     * 
     * @param hs The HttpSession that we are checking against.
     * @param s The Session used to talk to the rest of Garrefen
     */
    public static void cleanupSessionItems( HttpSession hs, com.garrefen.session.Session s)
    {
        // This attribute is removed every time, even when no object is stored below.
        hs.removeAttribute("_wsResults");
        
        String xml = (String)hs.getAttribute("garrefenObject");
        // The attribute is removed before it is parsed, so a value that fails to parse is still
        // discarded and is not tried again on the next render.
        hs.removeAttribute("garrefenObject");
        if ((xml != null) && (xml.length() > 0))
        {
            // Parse, lookup and unlock failures are ignored, so cleanup never stops the page from
            // rendering.
            try {
                PersistentObject po = PersistentObject.create(xml);
                // An object with no id cannot be looked up for a lock, so it is skipped.
                if (po.getId() != null) {                
                    LockInfo lock = s.getLockInfo(po.getType(), po.getId());
                    // Unlock is called only when a lock is actually held on the object.
                    if (lock != null)
                        s.unlockObject(po.getType(), po.getId());
                }
            } catch (GarrefenException e) {/* do nothing */}
        }
        
        
    }
    
    /**
     * Utility method to save the selected items in the tree by storing them into
     * the session.  This way when the page refreshes the tree can be selected to
     * the same state as previously.
     * 
     * @param items Collection of ids in a comma separated list.
     * @param hs The HttpSession that we wish to push the items into.
     */
    public static void saveSelectedItems(String items, HttpSession hs) {
        // The list goes through Util.truncateAt with the "," separator and a limit of 500 before
        // it is stored. generateCommon reads the same attribute back as SELECTITEM params.
        hs.setAttribute("_resourceTreeItems", Util.truncateAt(items,",",500));
    }

    /**
     * <p>Utility method to save the selected item in the tree.  If both the name and id
     * variables are not set, nothing is saved.  If only one of them is set, the object
     * is looked up to make sure it exists.</p>
     * 
     * @param name Name of the item that we wish to select
     * @param id Id of the item that we wish to select
     */
    public static void saveSelectedItems(String name, String id, Type type, HttpSession hs, com.garrefen.session.Session session ) {
        String treeid;
        // With neither a name nor an id there is nothing to look up, so the session is left
        // unchanged.
        if ((id == null) && (name == null))
            return;
        
        // When only the name is given, the id comes from the stored object. A lookup error or a
        // missing object returns without touching the session.
        if (id == null) {
            PersistentObject po = null;
            try {
                po = session.getObjectIfExists( type, name );
            } catch (GarrefenException ex) {
                return;
            }
            if (po == null)
                return;
            id = po.getId();
        }
        
        // When only the id is given, the lookup just confirms the object exists. A missing object
        // returns early.
        if (name == null) {
            PersistentObject po = null;
            try {
                po = session.getObjectIfExists( type, id );
            } catch (GarrefenException ex) {
                return;
            }
            if (po == null)
                return;
        }
        
        treeid = null;
        
        hs.setAttribute("_resourceTreeItems", treeid);
    }
    
    /**
     * generateCommon calls this after the selection is written out, so a saved selection is
     * restored on one render only.
     */
    public static void clearSelectedItems(HttpSession hs) {
        hs.removeAttribute("_resourceTreeItems");
    }

    @Override
    public void generate(HttpSession hs, ServletRequest req, com.garrefen.session.Session s,
                         HttpServletResponse response) throws GarrefenException
    {
        // Runs first, so an object left locked in the session is released before the tree is
        // rebuilt.
        cleanupSessionItems( hs, s);
        
        // Error and notice messages are shown once. Each is removed after it is read, and when
        // absent any value from an earlier render is cleared.
        String errormsg = (String)hs.getAttribute("error");
        if (errormsg != null){
            setError(errormsg);
            hs.removeAttribute("error");
        }else{
            setError(null);
        }
        
        String noticeMessage = (String)hs.getAttribute("noticeMessage");
        if (noticeMessage != null)
        {
            setMessage(noticeMessage);
            hs.removeAttribute("noticeMessage");
        }
        else
        {
            setMessage(null);
        }
        
        // Always renders the multi-select variant, which ends by calling generateCommon.
        generateReProvision(hs, req, s, response);
    }
    
    // This is the common part of the generate methods.
    public void generateCommon(HttpSession hs, ServletRequest req, com.garrefen.session.Session s,
                         HttpServletResponse response, List resourceRightsList) throws GarrefenException
    {
        ResourceUIConfig uiconf = ResourceUIConfig.getUIConfig();
        getContents(req, s, true, hs, null);
         
        StringBuffer params = new StringBuffer();
        StringBuffer sb = null;

        generateIconsParams(s, params, uiconf);

        // add the rest:
        // url for getting the JTreeGrid document using GET_DOC request
        String getDocVal = "servlet/resourcetreebrowser";
        
        PageInformation p = getPageInformation();
        if (p != null)
        {
            // encodeURL may add the session id to the URL when the client does not use cookies.
            getDocVal = p.encodeURL(getDocVal); 
        }
        
        params.append("<param name=\"GET_DOC\" value=\"" + getDocVal + "\">\n");
        params.append("<param name='INIT_USE_GET_DOC' value='true'>\n");
        
        // Get Document Format
        params.append("<param name='DOC_FORMAT' value='XML'>\n");
        
        // Disable Resource Type Selections
        params.append("<param name='TYPE_SELECT_DISABLED' value='true'>\n");
                                    
        // base url for getting node images and doing GETDOC, if needed
        if (p != null)
        {
            params.append("<param name=\"BASE_URL\" value=\"" + p.getBaseHrefURL() + "\">\n");
        }
        
        generateColumnParams(s, params, uiconf);
        
        // The double-click handler for new items is offered only to users with the resource MODIFY
        // right.
        if(resourceRightsList.contains(Right.MODIFY)) {            
            params.append("<param name=\"ONNEWDOUBLECLICK\" value=\"do_newDblClick\">\n");
        }
        params.append("<param name=\"ONGETDOCERROR\" value=\"do_actionOnError\">\n");
        params.append("<param name=\"MENU_ACTION\" value=\"do_onResourceMenu\">\n");
        params.append("<param name=\"TREELINES\" value=\"1\">\n");                       // enable tree lines
        params.append("<param name=\"MENU_ITEMS\" value=\"$$\">\n");

        String resourceTreeState = (String)hs.getAttribute("resourceTreeState");        
        if (resourceTreeState == null) {
            // With no saved state, only the root node starts expanded.
            resourceTreeState = "__root__";
        }
        
        // initial expand state of tree nodes
        if (resourceTreeState != null)
        {
            // Each comma separated node becomes OPEN0, OPEN1, and so on in order. For example
            // "__root__,a,b" yields OPEN0 to OPEN2. Empty tokens are skipped, so "a,,b" yields
            // only OPEN0 and OPEN1.
            StringTokenizer st = new StringTokenizer(resourceTreeState, ",");
            int i = 0;
            while (st.hasMoreTokens()) {
                params.append("<PARAM NAME=OPEN"+i+" VALUE=\""+st.nextToken()+"\">\n");
                i++;
            }
        }
        resourceTreeState = null;

        // restore the selected items
        String resourceTreeItems = (String)hs.getAttribute("_resourceTreeItems");
        if (resourceTreeItems != null)
        {
            // Numbered the same way: "x,y" yields SELECTITEM0=x and SELECTITEM1=y.
            StringTokenizer st = new StringTokenizer(resourceTreeItems, ",");
            int i = 0;
            while (st.hasMoreTokens()) {
                String idString = st.nextToken();
                params.append("<PARAM NAME=SELECTITEM");
                params.append(i);
                params.append(" VALUE='");
                params.append(idString);
                params.append("'>\n");
                i++;
            }
        }

        // now set error message string

        addMessageParams(params, s.getLocale());
        // The selection is cleared once it has been emitted, so later renders start with nothing
        // selected.
        clearSelectedItems(hs);
        setApplet(new Table.AppletCell("tt24.jar", "com.garrefen.ui.web.applet.tree.JTreeGridApplet.class", "MyGrid", true, "UI_RESOURCES_LIST_JSP_APPLET_TITLE", params.toString()));

        Hashtable ht = new Hashtable();
        // Both hidden fields start empty on every render.
        ht.put("resourceTreeState", "");
        ht.put("newName", "");
        setHiddenFormData(ht);
    }
    
    /**
     * Builds the column params from the UI config. Users with the reconcile VIEW right get the
     * reconcile column set instead of the plain resource columns.
     */
    private void generateColumnParams(com.garrefen.session.Session s, StringBuffer params, ResourceUIConfig uiConfig)
    {
        List cols;
        
        if (ResourceTreeBrowserServlet.haveReconcileRight(s, Right.VIEW))
        {
            cols = uiConfig.getReconAppletColumns();
        }
        else
        {
            cols = uiConfig.getResourceAppletColumns();
        }

        List headers = new ArrayList(cols.size());
        List colWidths = new ArrayList(cols.size());
        List colAligns = new ArrayList(cols.size());
        boolean defaultWidths = true;
        int sortByColumn = 0;
        
        for (Iterator iter = cols.iterator() ; iter.hasNext() ; ) {
            GenericObject columnDef = (GenericObject) iter.next();
            
            String columnName = columnDef.getName();
            int columnWidth = columnDef.getInt("width");
            
            String label = columnDef.getString("label");
            if (label == null) {
                label = columnName;
            }
             
            // The label is used as a catalog key, and the label text itself is the fallback.
            headers.add(Catalog.format(s.getLocale(), label, null, label)); 
            
            // A zero width gets an even share. With 3 columns that is 100/3 = 33, and the
            // remainder is dropped. The loop only runs when cols is not empty, so the division
            // never divides by zero.
            if (columnWidth == 0) {
                columnWidth = 100/cols.size();
            }
            else {
                // INITWIDTHS is sent only when at least one column sets its own width. If none do,
                // the even shares are never emitted.
                defaultWidths = false;
            }
            
            colWidths.add(new Integer(columnWidth));
            colAligns.add("1"); // horizontal alignment
            
            if (columnDef.containsKey("sortBy")) {
                // If several columns carry sortBy, the last one wins. With none, column 0 is
                // sorted.
                sortByColumn = headers.size()-1;
            }
        }
        
        
        params.append("<param name=\"HEADER\" value=\"" + Util.listToString(headers, "$$") + "\">\n");
        if (!defaultWidths) {
            params.append("<param name=\"INITWIDTHS\" value=\"" + Util.listToString(colWidths, "$$") + "\">\n");
        }
        params.append("<param name=\"HOR_ALIGNS\" value=\"" + Util.listToString(colAligns, "$$") + "\">\n");
        params.append("<param name=\"SORTCOLUMN\" value=\"" + Integer.toString(sortByColumn) + "\">\n");
    }
    
    private void generateIconsParams(com.garrefen.session.Session s, StringBuffer params, ResourceUIConfig uiConfig) throws GarrefenException
    {
        params.append("<param name=\"SORT_UP\" value=\"images/up.gif\">\n");
        params.append("<param name=\"SORT_DOWN\" value=\"images/down.gif\">\n");
    }

    // Builds the buttons allowed by the user's rights, then calls the common generate routine.
    public void generateReProvision(HttpSession hs, ServletRequest req, com.garrefen.session.Session s,
                         HttpServletResponse response) throws GarrefenException
    {
        // Enable multi select
        setMultiSelect(true);

        // allow use of "New" menu and "Delete" menu if the user has the
        // appropriate rights
        
        List resourceRightsList = new ArrayList();
        // Rights are gathered once. The same list gates the buttons here and the double-click
        // handler in generateCommon.
        getResourceRights(s, resourceRightsList);

        List systemRightsList = new ArrayList();
        getSystemRights(s, systemRightsList);

        ArrayList list = new ArrayList();

        if(resourceRightsList.contains(Right.DELETE)) {           
             list.add( new Table.JavascriptButton( "Delete", "UI_DEL_LABEL", "do_onResourceMenu" ) );
        }
        
        if(resourceRightsList.contains(Right.MODIFY)) {           
             list.add( new Table.JavascriptButton( "Edit", "UI_EDIT_LABEL", "do_onResourceMenu" ) );
        }
        
        if (resourceRightsList.contains(Right.CREATE)) {
            // read the available, non-deprecated resource prototypes
            ArrayList itemNamesList = new ArrayList();
            ArrayList itemDisplayNamesList = new ArrayList();
            
            // Deprecated prototypes are left out. Any failure leaves the list empty, so the New
            // menu is omitted and the page still renders.
            try {
                Resource[] resources = ResourceManager.getResourcePrototypes(s.getCache());
                if (resources != null && resources.length>0) {
                    for (int j=0; j<resources.length; j++) {
                        if (!(resources[j].isDeprecated())) {                               
                            itemNamesList.add(resources[j].getTypeString());
                            itemDisplayNamesList.add(resources[j].getTypeOrDisplayString());
                        }
                    }
                } 
            }
            catch (Exception e) { }

            // With no usable prototypes, no New menu is added.
            if(itemNamesList.size()>0) {
                String[] itemNames = new String[0];
                String[] itemDisplayNames = new String[0];
    
                itemNames = (String[]) itemNamesList.toArray(itemNames);
                itemDisplayNames = (String[]) itemDisplayNamesList.toArray(itemDisplayNames);
                
                Table.JavascriptSelectButton sb = 
                new Table.JavascriptSelectButton("UI_RES_JAVA_MENU_NEW_RES", itemDisplayNames, itemNames, "do_onResourceMenu");
                sb.setSortNames(true);
                list.add(sb);
            } 

            // Configure Managed Resources - requires system modify and view rights
            if(systemRightsList.contains(Right.MODIFY) && systemRightsList.contains(Right.VIEW)) {
                // Needs CREATE on resources plus both MODIFY and VIEW on the system type.
                list.add( new Table.JavascriptButton( "Configure Managed Resources", "UI_CONFIG_MANAGED_RESOURCES", "do_onResourceMenu" ) );                
            }            
        }         

        // End of menu adds

        setButtons((Table.Button[])list.toArray(new Table.Button[list.size()]));

        // Now call the common generate routine:
        generateCommon(hs, req, s, response, resourceRightsList);
       
    } // generateReProvision
    
    /**
     * Adds each resource right the subject holds, in the order Type.RESOURCE lists them. A null or
     * empty rights array adds nothing.
     */
    private void getResourceRights(com.garrefen.session.Session s, List resourceRightsList) throws GarrefenException {
        // get list of rights for resources
        Right[] resrights =  Type.RESOURCE.getRights();
        if(resrights != null && resrights.length>0 ) {
            for (int i=0; i<resrights.length; i++) {
                Right resright = resrights[i];
                if (s.subjectHasRight(Type.RESOURCE, resright)) {
                    resourceRightsList.add(resright);
                }
            }
        }
    }
    
    /**
     * Same as getResourceRights, but checks the rights of Type.SYSTEM.
     */
    private void getSystemRights(com.garrefen.session.Session s, List systemRightsList) throws GarrefenException {
        // get list of rights for systems
        Right[] sysrights =  Type.SYSTEM.getRights();
        if(sysrights != null && sysrights.length>0 ) {
            for (int i=0; i<sysrights.length; i++) {
                Right sysright = sysrights[i];
                if (s.subjectHasRight(Type.SYSTEM, sysright)) {
                    systemRightsList.add(sysright);
                }
            }
        }
    }
}
