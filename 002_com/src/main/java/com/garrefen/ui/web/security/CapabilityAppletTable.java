package com.garrefen.ui.web.security;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.rpc.CapabilityTreeBrowserServlet;
import com.garrefen.rpc.TreeBrowserServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.HierarchicalCapabilityTable;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.Table;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Capability table by applets.
 *
 */

  
public class CapabilityAppletTable extends HierarchicalCapabilityTable {
	
	public static final String code_id =
		"$Id: CapabilityAppletTable.java,v 1.10 2008/11/05 21:57:50 devuser Exp $";
	

    
    /**
     * Cleans up the session attributes so the table
     * does not display a selected object.
     */

    public static void cleanupSessionItems(HttpSession hs, Session session)
    {
    	// remove the results from previous action, so the capability "New Folder" does not contain any values.
         hs.removeAttribute("_wsResults");

		// the following will unlock the object being previous edited
		String xml = (String) hs.getAttribute("garrefenObject");
		// We can now safely remove it...
        hs.removeAttribute("garrefenObject");
 
        // The session attribute is removed before parsing, so a parse or unlock failure still
        // clears it, but the object then stays locked.
        if (xml != null && xml.length() > 0) {
        	try {
        		PersistentObject po = PersistentObject.create(xml);
        		// An object without an id was never stored, so there is nothing to unlock.
        		if (po.getId() != null) {
          			// Determine if lock is set. If so, unlock.
          			LockInfo lock = session.getLockInfo(po.getType(), po.getId());
              		// Unlock only when a lock is recorded for this object.
              		if (lock != null) {
            			session.unlockObject(po.getType(), po.getId());
              		}
        		}
			}
			catch (GarrefenException e) {
			}
		}
    } 

    /**
     * Saves the selected items in the session so we can
     * properly reload the capability table.
     */ 

    public static void saveSelectedItems(String items, HttpSession hs)
    {
    	// Don't allow the attribute to exceed 500 characters.
    	hs.setAttribute("_capabilityTreeItems", Util.truncateAt(items, ",", 500));
    }

    /**
     * This sets the selected capability item in the session so it can be selected when capability tree is re-drawn.
     */

	public static void saveSelectedItems(String name, String id, Type type, HttpSession hs, Session session) {
		
		// With neither name nor id there is nothing to select, and the stored selection is left
		// unchanged.
		if ( (id == null) && (name == null) ) {
			return;		
		}
		// A missing id is looked up by name. A lookup failure or a missing object returns without
		// touching the session.
		if ( id == null ) {
            PersistentObject po;
        	try {
        		po = session.getObjectIfExists(type, name);
			} catch (GarrefenException ex) {        				
				return;
			}
			if ( po == null ) {
				return;
			}
			id = po.getId();			
		}
		
		if ( name == null ) {
            PersistentObject po;
            try {
            	po = session.getObjectIfExists(type, id );
            } catch (GarrefenException ex) {
            	return;
            }
            if ( po == null ) {
            	return;
            }
            // Object groups are labelled by display name; all other types use their plain name.
            if ( po.getType().equals(Type.OBJECT_GROUP) ) {
            	name = po.getDisplayName();
            } else {
            	name = po.getName();
            }
		}

        // This replaces any stored selection list with this single packed entry.
        String treeid = TreeBrowserServlet.packString(type.toString(),id, name); 
	    hs.setAttribute("_capabilityTreeItems", treeid );
	    
	}
	

    /**
     * Stored selections are consumed once: generateCommon calls this after emitting them.
     */
    public static void clearSelectedItems(HttpSession hs) 
    {
	    hs.removeAttribute("_capabilityTreeItems");
    }
    
    /**
     * The LIST check comes first, so a denied subject neither changes session state nor unlocks
     * anything.
     */
    @Override
    public void generate (HttpSession hs, ServletRequest req, Session session, HttpServletResponse response)
        throws GarrefenException
    {
	
       // security check 
    	session.checkPermission(Type.ADMIN_GROUP, Right.LIST);

        // Clear leftover session state and unlock any previously edited object
        cleanupSessionItems(hs, session);
 
	    generateReProvision(hs, req, session, response);
    }

    /**
     * Items are "label!!Action" joined by "$$", with "-" as a separator entry. Protected
     * capabilities get only a Save As item, using "~~".
     */
    private String makeCapabilityMenu(Session session, List capRightsList, boolean protectedCap)
    {
    	Catalog.getCatalog();
        Locale l = session.getLocale();
        StringBuffer sb = new StringBuffer();

        if (!protectedCap) {
        	if (capRightsList.contains(com.garrefen.object.Right.DELETE)) {
        		sb.append(Catalog.format("UI_ACCT_JAVA_MENU_DELETE",l) + "!!Delete$$-$$");
        	} 
        	if (capRightsList.contains(com.garrefen.object.Right.MODIFY)) {
        		sb.append(Catalog.format("UI_ACCT_JAVA_MENU_EDIT",l) + "!!Edit...$$-$$");
        		sb.append(Catalog.format("UI_ACCT_JAVA_MENU_RENAME",l) + "!!Rename...$$-$$");
        		sb.append(Catalog.format("UI_ACCT_JAVA_MENU_SAVEAS",l) + "!!Save As...$$");
        	}       	
        } else {
     		sb.append(Catalog.format("UI_RES_JAVA_MENU_SAVE_AS",l) + "~~Save As...$$");
        } 
        
        // This drops the "$$" after the last item, or the "$$-$$" after Delete when it is the only
        // item.
        if (sb.length() > 0)
        	sb.setLength(sb.length() - (sb.toString().endsWith("$$-$$") ? 5 : 2)); // trim the trailing $$ or $$-$$
        	
        return sb.toString();
    }   
    
    /**
     * The four entries alternate unprotected and protected, in the same order as ICON0 to ICON3,
     * and they become ICON_MENU0 to ICON_MENU3.
     */
    private List buildMenus(Session session, List capRightsList)
    {
    	String capMenuString = null;
    	List list = new ArrayList(20); // don't expect that many menu
    	capMenuString = makeCapabilityMenu(session, capRightsList, false);
    	list.add(0, capMenuString);
    	capMenuString = makeCapabilityMenu(session, capRightsList, true);
    	list.add(1, capMenuString);   	
    	capMenuString = makeCapabilityMenu(session, capRightsList, false);
    	list.add(2, capMenuString);   	
    	capMenuString = makeCapabilityMenu(session, capRightsList, true);
    	list.add(3, capMenuString);   	  	
		return list;
    }
    
    /**
     * This builds the tree grid applet's parameter string from the visible capability folders, the
     * saved open path and the saved selection.
     */
    public void generateCommon(HttpSession hs, ServletRequest req, Session session, HttpServletResponse response, List capRightsList) 
    	throws GarrefenException {
    
    	
		StringBuffer sb = null;
		setMultiSelect(false);

		// Retrieve the visible contents
        // Get the HierContents from the super class to retrieve the bottom and subordinate containers
        HierContents content = getContents(req, session, true, hs, null);
        // Display the groups on the current level as 'folders'.
        List folderResult = content.getSubordinateContainers();
        StringBuffer params = new StringBuffer();

        // Icons and sort images used by the tree grid
        params.append("<param name=\"ICON0\"  value=\"images/folder_with_cap.gif\">\n");
        params.append("<param name=\"ICON1\"  value=\"images/folder_with_protected_cap.gif\">\n");
        params.append("<param name=\"ICON2\"  value=\"images/capability.gif\">\n");
        params.append("<param name=\"ICON3\"  value=\"images/protected_cap.gif\">\n");
        params.append("<param name=\"SORT_UP\" value=\"images/up.gif\">\n");
        params.append("<param name=\"SORT_DOWN\" value=\"images/down.gif\">\n");
        String getDocVal = "servlet/capabilitytreebrowser";
        PageInformation p = getPageInformation();
        // Without page information the servlet path is used unencoded.
        if (p != null) {
        	getDocVal = p.encodeURL(getDocVal);
        }
        params.append("<param name=\"GET_DOC\" value=\""+ getDocVal  + "\">\n");
        params.append("<param name=\"BASE_URL\" value=\"" + (p != null ? p.getBaseHrefURL() : "") + "\">\n");
        
        sb = new StringBuffer(Catalog.format("UI_CAPABILITYAPPLETTABLE_JAVA_NAME", session.getLocale()));       
        sb.append("$$");
        sb.append(Catalog.format("UI_CAPABILITYAPPLETTABLE_JAVA_DESCRIPTION", session.getLocale()));   	        	        
        params.append("<param name=\"HEADER\" value=\"" +sb.toString()  + "\">\n");        
               
       	// HOR_ALIGNS and INITWIDTHS each have two "$$"-separated entries, one per header column
       	// (name and description).
       	sb  = new StringBuffer("1$$1");
        params.append("<param name=\"HOR_ALIGNS\" value=\"" + sb.toString() + "\">\n");
        params.append("<param name=\"INITWIDTHS\" value=\"45$$55\">\n");	

      	// Double-click editing is offered only to subjects holding MODIFY on capabilities.
      	if (capRightsList.contains(com.garrefen.object.Right.MODIFY)) {
      	    params.append("<param name=\"ONDOUBLECLICK\" value=\"do_capabilityDblClick\">\n"); 
      	}     

        params.append("<param name=\"ONGETDOCERROR\" value=\"do_onError\">\n");  
        List menus = buildMenus(session, capRightsList);
        for (int i = 0; i < menus.size(); i++ ) {
        	params.append("<param name=\"ICON_MENU"+i+"\" value=\"" + (String)menus.get(i) + "\">\n");
        }        
        params.append("<param name=\"MENU_ITEMS\" value=\"test$$test\">\n");
        params.append("<param name=\"MENU_ACTION\" value=\"do_onCapabilityMenu\">\n");
        params.append("<param name=\"TREELINES\" value=\"1\">\n");
        params.append("<param name=\"SORTCOLUMN\" value=\"1\">\n");

        // Add the parameters for all of the folders in the next level
        int paramcount = 0;
        // Folder rows get consecutive indexes from 0 via paramcount, in the sorted name order.
        if (folderResult != null && folderResult.size() > 0) {
            String[] colAttrNames = new String[]{"name", "description"};
            // Sort the folders
            Collections.sort(folderResult, new TreeBrowserServlet.PersistentObjectComparator());
            for (int i = 0; i < folderResult.size();i++) {
                AdminGroup ag = (AdminGroup)folderResult.get(i);
                String id = ag.getId();
                String name = ag.getName();
                String type = ag.getType().toString();
                String cprotected = ag.isProtected() ? "t" : "f";
                // The packed id's child flag counts only non-hidden references, while CHILD below
                // uses containsAdminGroupRefs.
                String haschild = ag.containsNonHiddenAdminGroupRefs() ? "t" : "f";
                String idString = CapabilityTreeBrowserServlet.packString(type, id, name, haschild, cprotected);
                GenericObject agobj = CapabilityTreeBrowserServlet.getCapabilityAttrsFromObj(ag, req.getLocale());
                String icon = CapabilityTreeBrowserServlet.getIcon(agobj);
                // Add the parameters that are on each row
                params.append("<PARAM NAME=ITEM" + paramcount + " VALUE='" + idString + "'>");
        	    sb.setLength(0);	     
                CapabilityTreeBrowserServlet.packColumnValues(sb, colAttrNames, agobj);
                params.append("<PARAM NAME=TEXT" + paramcount);
                // The text value goes through XmlUtil.addAttribute, while the id and icon values
                // are placed directly between single quotes.
                XmlUtil.addAttribute(params, "VALUE", sb.toString());
                params.append(">\n");
                params.append("<PARAM NAME=LEVEL" + paramcount + " VALUE=\"0\">");
                params.append("<PARAM NAME=IM0" + paramcount + " VALUE='" + icon + "'>");
                params.append("<PARAM NAME=IM1" + paramcount + " VALUE='" + icon + "'>");
                
                // As necessary mark that there are children for this row
                if (ag.containsAdminGroupRefs()) {
                    params.append("<PARAM NAME=CHILD" + paramcount + " VALUE=\"1\">");
                }
                paramcount++;
            }
        }
 
        // Open up the current path if it is stored in the session
        String capTreeState = (String)hs.getAttribute("capabilityTreeState");
        // Each comma-separated token of the saved tree state becomes OPEN0, OPEN1 and so on.
        if (capTreeState != null) {
            StringTokenizer st = new StringTokenizer(capTreeState, ",");
            for (int i = 0; st.hasMoreTokens(); i++) {
                params.append("<PARAM NAME=OPEN" + i + " VALUE='" + st.nextToken() +  "'>\n");
            }
        }
        capTreeState = null;
 
        // Select all of the selected items if they are stored in the session
  
        String capTreeItems = (String)hs.getAttribute("_capabilityTreeItems");
        // Each comma-separated saved item becomes SELECTITEM0, SELECTITEM1 and so on.
        if (capTreeItems != null) {
            StringTokenizer st = new StringTokenizer(capTreeItems, ",");
            for (int i = 0; st.hasMoreTokens(); i++) {
                String idString = st.nextToken();
                params.append("<PARAM NAME=SELECTITEM");
                params.append(i);
                params.append(" VALUE='");
                params.append(idString);
                params.append("'>\n");
            }
        }        
       
        addMessageParams(params, session.getLocale());  
        // Clearing here makes a saved selection apply to a single render only.
        clearSelectedItems(hs);
        setApplet(new Table.AppletCell("tt24.jar", "com.garrefen.ui.web.applet.tree.JTreeGridApplet.class", "MyGrid",
                true, "UI_CAPABILITIES_LIST_APPLET_TITLE", params.toString()));
        // The hidden capabilityTreeState field starts empty on each render.
        Hashtable ht = new Hashtable();
        ht.put("capabilityTreeState", "");
        ht.put("newName","");
        setHiddenFormData(ht);  
    }
    

    
    public void generateReProvision(HttpSession hs, ServletRequest req, Session session, HttpServletResponse response)
        throws GarrefenException
    {
    	setMultiSelect(true);
    	List capRightsList = new ArrayList();
    	
        // The rights collected here drive the New button, the context menus and double-click.
        getUIButtonRights(session, capRightsList);
        
        ArrayList list = new ArrayList();

        // The New button appears only with the CREATE right, so a subject without it gets an empty
        // toolbar.
        if (capRightsList.contains(com.garrefen.object.Right.CREATE)) {
        	list.add(new Table.JavascriptButton("New", "UI_NEW_LABEL", "do_onCapabilityMenu"));        	
        }

        setButtons((Table.Button[])list.toArray(new Table.Button[list.size()])); 
        
        generateCommon(hs, req, session, response, capRightsList);
         
    }
   
    /**
     * This adds each capability right the subject holds, in the order Type.ADMIN_GROUP lists them.
     */
    private void getUIButtonRights(Session s, List capRightsList) throws GarrefenException {
        Right[] caprights = Type.ADMIN_GROUP.getRights();
        if ( (caprights != null) && (caprights.length > 0)) {
            for (int i = 0; i < caprights.length; i++) {
            	Right capright = caprights[i];
                if ( s.subjectHasRight(Type.ADMIN_GROUP,capright))
                	capRightsList.add(capright);
            }
        }
    }

        
    /**
     * Sorts by name, with null objects or null names first; two nulls compare equal.
     */
    public static class PersistentObjectComparator implements Comparator, java.io.Serializable
    {
        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second. Both arguments must be PersistentObjects
         *
         * @param o1  the first PersistentObject
         * @param o2  the second PersistentObject
         */
        public int compare(Object o1, Object o2)
        {
            String key1 = (o1 == null) ? null : ((PersistentObject)o1).getName();
            String key2 = (o2 == null) ? null : ((PersistentObject)o2).getName();
            if ((key1 != null) && (key2 != null)) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return key1.compareTo(key2);
            } else if ((key1 == null) && (key2 == null)) {
                return 0;
            } else if (key1 == null) {
                return -1;
            } else {
                return 1;
            }
        }
        
        /**
         * Returns <code>true</code> only if the PersistentObjectComparator shares the same class.
         */
        @Override
        public boolean equals(Object obj) {
            // Every instance of this comparator is equal to every other.
            if (obj instanceof PersistentObjectComparator) {
                return true;
            } else {
                return false;
            }
        }

    }
}
