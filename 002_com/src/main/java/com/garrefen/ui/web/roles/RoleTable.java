/*
 * Fills the role list table with one row per role in the repository: a link on the role name, then
 * the organizations it is available to, its approvers and its resources. Columns and buttons are
 * set first, and New and Delete are added only when the session subject holds create or delete
 * rights on roles. Approver account ids are shown through the admin display attribute from the
 * user UI configuration. Both that attribute name and the resolved values are kept in fields, so
 * they are reused across rows and across later generate calls on the same instance.
 */
package com.garrefen.ui.web.roles;

import com.garrefen.object.Application;
import com.garrefen.object.Attribute;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RoleTable extends Table {

    //--------------------------------------------------------------------------
    //
    // Version
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: RoleTable.java,v 1.12 2008/11/05 21:57:48 builder Exp $";

    /**
     * Admin display attribute name, read from UserUIConfig on the first row that finds it null and
     * kept afterwards.
     */
    private String summaryAttrName;
    /**
     * Account id to display value, filled only for lookups the subject was allowed to make, so an
     * approver that appears on many roles is read once.
     */
    private HashMap userMap;

    /**
     * Generate the results
     */
    @Override
    public void generate( HttpSession hs,
                          ServletRequest req, 
                          Session s, 
                          HttpServletResponse response) throws GarrefenException {
        
        setMultiSelect(true);
        setEmptyMessage("UI_ROLES_JAVA_EMPTY_TABLE");

        ArrayList list = new ArrayList();

        list.add(new Column("Name", "UI_ROLES_JAVA_NAME_COL_LABEL"));
        list.add(new Column("Organizations Available To", "UI_ROLES_JAVA_ORGS_COL_LABEL", false));
        list.add(new Column("Approvers", "UI_ROLES_JAVA_APPROVERS_COL_LABEL", false));
        list.add(new Column("Resources", "UI_ROLES_JAVA_RESOURCES_COL_LABEL", false));

        setColumns((Column[])list.toArray(new Column[list.size()]));
    
        list.clear(); 
        // setButtons is called only when at least one of the two rights is held.
        if (s.subjectHasRight(Type.ROLE, Right.CREATE)) {
            list.add(new Button("New...", "UI_ROLES_JAVA_NEW_ROLE_LABEL"));
        }
        if (s.subjectHasRight(Type.ROLE, Right.DELETE)) {
            list.add(new Button("Delete", "UI_ROLES_JAVA_DELETE_ROLE_LABEL"));
        } 
        if (list.size() > 0) { 
            setButtons( (Button [])list.toArray(new Button[list.size()]));
        }
       
       
        // Retrieve all of the roles
        RepositoryResult result = s.listObjects(Type.ROLE, null, null, false);

        // A null listing leaves the columns and buttons set but adds no rows and skips the sort.
        if (result == null) return;

        ObjectCache cache = s.getCache();
        List rows = new ArrayList(result.size(false));  
    
        while (result.hasNext()) {
            RepositoryResult.Row row = result.next();

            Object[] rowData = new Object[4];
            String templateName = row.getName();
            String templateId = row.getId();
       
            // The cell shows the role name and carries the role id for the link built from
            // getLinkURL.
            rowData[0] = new LinkCell(templateName, getLinkURL(), templateId, null); 

            // Consruct the Organizations available to string
            StringBuffer groupNames = new StringBuffer();  
            Object[] vals = row.getAttributeValues(Attribute.MEMBER_OBJECT_GROUPS);
            for (int j = 0; ((vals != null) && (j < vals.length)); j++) {
                if (j > 0) groupNames.append(", ");

                String pathName = null;
                // A value equal to "..." is shown as it is; any other value is resolved to a group
                // handle, falling back to the raw value when the lookup throws.
                if (!(vals[j].equals("..."))) {
                    try {
                        pathName = s.getObjectGroupHandle(new ObjectRef(Type.OBJECT_GROUP, vals[j].toString()));
                    } catch(Exception e) { 
                        pathName = vals[j].toString();
                    }
                } else {  
                    pathName = vals[j].toString();
                }
                groupNames.append(pathName);
            }
            rowData[1] = groupNames.toString();

            // Construct the Approver string        
            // Figure out the attribute to use to display user.
            if (summaryAttrName == null) {
                UserUIConfig uiconf = UserUIConfig.getUIConfig();
                if (uiconf != null) {
                    summaryAttrName = uiconf.getAdminDisplayAttribute();
                }
            }

            StringBuffer concatNames = new StringBuffer();  
            String self = s.getUser();  
            vals = row.getAttributeValues(Attribute.APPROVERS);

            String userType = Type.USER.getName();
            for (int j = 0; ((vals != null) && (j < vals.length)); j++) {
                if (j > 0) concatNames.append(", ");

                String accountId = vals[j].toString();
                String attrValue = null;
                
                // With no display attribute, or for the value "...", the raw account id is shown
                // and nothing is cached.
                if ((summaryAttrName != null) && !("...".equals(accountId))) {
                    if (userMap != null) {
                        attrValue = (String)userMap.get(accountId);
                    }
                
                    boolean isAuthorized = true;
                    if (attrValue == null) {
                        PersistentObject po = null;
                  
                        // Retrieve the user.
                        try {
                            // Runs only on a cache miss; a null user leaves attrValue null, and
                            // the account id is used below.
                            po = s.getObject(userType, accountId);
                            if (po != null) {
                                attrValue = po.getAttribute(summaryAttrName);
                            } 
                        } catch (WSAuthorizationException authEx) {
                            // An authorization failure on the subject's own account is answered
                            // from the subject's own user record and still cached. Any other
                            // denied id is shown raw and not cached, so a later lookup tries
                            // again.
                            if (self.equals(accountId)) {  
                                WSUser user = s.getSubject().getUser(s.getCache());
                                attrValue = user.getAttribute(summaryAttrName);
                            } else {
                                // User is not authorized to see this user's name.  
                                // Replace name with the user id.
                                attrValue = accountId;
                                isAuthorized = false;
                            }
                        }
                    }

                    // Also covers a user record without the attribute, so every approver shows
                    // some text.
                    if (attrValue == null) {
                        attrValue = accountId;
                    }              
          
                    // Hang onto the attribute value if the current user is authorized to see it.
                    if (isAuthorized && (attrValue != null)) {
                        if (userMap == null) {
                            userMap = new HashMap();
                        }
                      
                        userMap.put(accountId, attrValue);
                    }
                  
                    // From here accountId holds the display text that goes into the cell.
                    accountId = attrValue;      
                }
             
                concatNames.append(accountId); 
            }

            rowData[2] = concatNames.toString(); 

            // Construct the Resources string
            StringBuffer resourceNames = new StringBuffer();  
            vals = row.getAttributeValues(Attribute.RESOURCES);
            // Direct resources go in first, then application resources that are not already
            // present. For example, direct A, B and an application with B, C give "A, B, C".
            // Direct values are not checked against each other.
            ArrayList allResList = new ArrayList();
            for (int j = 0; ((vals != null) && (j < vals.length)); j++) {
                allResList.add(vals[j].toString());
            }

            // Add the Resources from the Applications. 
            vals = row.getAttributeValues(Attribute.APPLICATIONS);
            // Applications are expanded only when the session has an object cache; without one
            // only directly assigned resources appear.
            if (cache != null) {
                for (int j = 0; ((vals != null) && (j < vals.length)); j++) {
                    // An application id the cache cannot resolve adds nothing.
                    Application application = (Application)(Object)cache.resolve(new ObjectRef(Type.APPLICATION, vals[j].toString()));
                    if (application != null) {
                        Resource[] resVals = application.getResources();

                        for (int k = 0; ((resVals != null) && (k < resVals.length)); k++) {
                            if (!allResList.contains(resVals[k].getName())) {
                                allResList.add(resVals[k].getName());
                            }
                        }
                    }
                }
            }
            
            if (!allResList.isEmpty()) {
                for (int j = 0; j < allResList.size(); j++) {
                    if (j > 0) resourceNames.append(", ");
                    resourceNames.append((String)allResList.get(j));
                }
            }

            rowData[3] = resourceNames.toString();

            rows.add(new Row(null,  rowData));
        }

        // All rows are set before sorting, so the repository order does not decide the displayed
        // order.
        setRows((Row[])rows.toArray(new Row[0]));
        sort();
    }
       
}
