/*
 * Runs a role search from the request and fills the result table. It parses the request into
 * attribute conditions, organization filters, URL parameters for sorting and routing, and a text
 * description of the search. It then asks SearchTableBase for matching roles and trims them to the
 * result limit. Each row shows the role name, approvers, resources, applications and available-to
 * organizations, with multi-valued attributes joined by commas. The row count drives the result
 * message, the too-many error and, outside the simple search type, the Delete and New buttons.
 */
package com.garrefen.ui.web.roles;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSAttribute;
import com.garrefen.session.Session;
import com.garrefen.ui.SearchTableBase;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SearchRoleTable extends SearchTableBase {

    //--------------------------------------------------------------------------
    //
    // VERSION
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: SearchRoleTable.java,v 1.7 2008/11/05 21:57:48 builder Exp $";


    public void SearchTable() { }

    //--------------------------------------------------------------------------
    //
    // OVERRIDES
    //
    //--------------------------------------------------------------------------

    @Override
    public void generate(HttpSession hs,
                           ServletRequest req, 
                           Session s, 
                           HttpServletResponse response) throws GarrefenException {

        int numMatches = 0;

        setMultiSelect(true);
        setGenerateLinks(true);

        StringBuffer urlParams = new StringBuffer();

        StringBuffer searchDescription = new StringBuffer();
       
        // getSearchParamsFromRequest fills these lists and the two buffers above, so they must
        // exist before that call.
        List _conditions = new ArrayList();    
        List orgsInOrg = new ArrayList();
        ArrayList availableOrgConditions = new ArrayList();

        getSearchParamsFromRequest(req, s, urlParams, searchDescription, _conditions, orgsInOrg, availableOrgConditions);
 
        setSortURLParams(urlParams.toString());
        // Both sort links and row routing reuse the same parameters, so the same search is run
        // again; rows route through roles/dofindrole.jsp.
        setRouteURLParams(urlParams.toString(), hs, req, "roles/dofindrole.jsp", "routeRoleEdit");
       
        RepositoryResult adminResult = null;
        AttributeCondition[] criteria = null;

        ArrayList list = new ArrayList();

        UserUIConfig uiconf = UserUIConfig.getUIConfig();        
        List cols = new ArrayList();
        cols.add(Attribute.NAME.getName());
        cols.add(Attribute.APPROVERS.getName());
        cols.add(Attribute.RESOURCES.getName());
        cols.add(Attribute.APPLICATIONS.getName());
      
        // A known attribute uses its display name as header; an unknown name falls back to the raw
        // name.
        for (int i = 0; i < cols.size(); i++) {
            Attribute at = Attribute.findAttribute((String)cols.get(i));
            if (at == null) {
                list.add(new Column((String)cols.get(i)));
            } else { 
                list.add(new Column(at.getDisplayNameNoColon(), false));
            }
        }

        // MemberObjectGroups is appended after the header loop so it gets its own localized
        // header; cols and columns stay aligned at five entries each.
        cols.add(Attribute.MEMBER_OBJECT_GROUPS.getName());
        list.add(new Column("Available To", "UI_ROLES_JAVA_AVAILABLE_TO_COL_LABEL", false));
      
        setColumns((Column[])list.toArray(new Column[list.size()]));
      
        if (_sortColumn == null) {
            // With no sort column chosen, the configured default index picks one of the five
            // headers, so that index must be below five.
            setSortColumn(_columns[uiconf.getFindResultsSortColumn()].getName());
        }
      
        if (_conditions != null && _conditions.size() > 0) {
            criteria = (AttributeCondition[])_conditions.toArray(new AttributeCondition[0]);
        }
      
        adminResult = buildConstrainedObjectList(Type.ROLE, null, orgsInOrg, criteria, s, getResultLimit());
      
        if (adminResult == null) {
            adminResult = new RepositoryResult();
        } else {
            // When more rows than the limit came back, remove is called with the limit and the
            // current size to cut the result down.
            int adminResultSize = RepositoryProxy.getCurrentSize(adminResult);
            if (adminResultSize > getResultLimit()) {
                adminResult.remove(getResultLimit(), adminResultSize);
            }
        }

        ArrayList rowList = new ArrayList();
       
        while ((adminResult != null) && adminResult.hasNext()) {
            RepositoryResult.Row resultRow = adminResult.next();
            resultRow.getAttributes();
            Object[] rowData = new Object[cols.size()];
            rowData[0] = resultRow.getName();
        
            for (int k = 1; k < cols.size(); k++) { 
                WSAttribute at = resultRow.getWSAttribute((String)cols.get(k));

                // Multi-valued attributes are joined with ", "; single-valued ones, or missing
                // ones, come straight from the row.
                if ((at != null) && at.getMultiValued()) { 
                    StringBuffer sb = new StringBuffer();
                    Object[] vals = at.getAll();

                    for (int l = 0; (vals != null) && (l < vals.length); l++) {
                        if (l > 0) sb.append(", ");  
                        // Organization ids are shown by displayable name; when the lookup throws,
                        // the raw id is appended instead.
                        if ("MemberObjectGroups".equals(at.getName())) {
                            ObjectGroup org = null;
                            try {
                                org = (ObjectGroup)s.getObject(Type.OBJECT_GROUP, vals[l].toString());
                            } catch (Exception ex) {
                                sb.append(vals[l].toString());
                            }
                          
                            if (org != null) { 
                                sb.append(org.getDisplayableName());  
                            }
                        } else {  
                            sb.append(vals[l].toString());  
                        }
                    }
                    rowData[k] = sb.toString();
                } else { 
                    rowData[k] = resultRow.getAttribute((String)cols.get(k));  
                }
            }
        
            rowList.add(new Row(resultRow.getName(), rowData));
       }
        
       Row[] rows = (Row[])rowList.toArray(new Row[0]);
       setRows(rows);
       numMatches = rows.length;

       Message result_msg = new Message("UI_ROLES_JAVA_SEARCH_RESULT_MSG",
                                             new com.garrefen.msgcat.Number(numMatches), searchDescription);
        
       setMessage(result_msg.getMessage(s.getLocale()));
       
       // Reaching the limit counts as too many because trimming may have hidden further matches; a
       // limit of 100 with exactly 100 rows still sets the error.
       if (numMatches >= getResultLimit()) {
           Message too_many_msg = new Message("UI_ROLES_JAVA_TOO_MANY_ERR_MSG",
                                                  new com.garrefen.msgcat.Number(numMatches), searchDescription);
           setError(too_many_msg.getMessage(s.getLocale()));
       }

       // Delete and New appear only when there are results and the search type is not simple; the
       // same buttons are repeated at the top when the UI configuration asks for it on
       // roles/dofindrole.jsp.
       if ((numMatches > 0) && !("simple".equals(getType()))) {
           list.clear(); 
           list.add(new Button("Delete", "UI_ROLES_JAVA_DELETE_ROLE_LABEL"));
           list.add(new Button("New", "UI_ROLES_JAVA_NEW_ROLE_LABEL"));
           setButtons( (Button [])list.toArray(new Button[list.size()]));
         
           if (UserUIConfig.getUIConfig().hasTopButtons("roles/dofindrole.jsp") ){
               setTopButtons((Button[])list.toArray(new Button[list.size()]));
           }
       }

       // Sorting runs last, by the column set above or one already chosen.
       sort();
    }
}
