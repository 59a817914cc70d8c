/*
 * Builds a sortable, multi-select HTML table with one row per admin role that the session lists,
 * showing the role name, a localized role type and the object groups the role covers. The generate
 * method sets the columns, toolbar buttons and empty-table message before it queries, so the table
 * is configured even when the listing returns null. Each repository row then becomes a three-cell
 * Table.Row, and sorting happens once, after all rows are set.
 */
package com.garrefen.ui.web.security;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class defines an HTML table of Admin Roles for the UI. This
 * is a presentation only table.
 * 
 */
public class AdminRoleTable extends Table {

    public static final String code_id =
        "$Id: AdminRoleTable.java,v 1.7 2008/11/05 21:57:50 devuser Exp $";

    /**
     * Called by the UI to generate this presentation.
     */
    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response)
        throws GarrefenException {

        // Render names as links and allow selecting several rows.
        setGenerateLinks(true);

        setMultiSelect(true);

        // Set the empty table message.
        setEmptyMessage("UI_ADMIN_ROLES_JAVA_EMPTY_TABLE");

        // Define the columns for the table
        ArrayList list = new ArrayList();
        list.add(new Table.Column("Name", "UI_ADMIN_ROLES_JAVA_NAME_COL_LABEL"));
        list.add(new Table.Column("Type", "UI_ADMIN_ROLES_JAVA_TYPE_COL_LABEL"));
        list.add(new Table.Column("Organizations Available To",
                                  "UI_ADMIN_ROLES_JAVA_ORGS_COL_LABEL", false));
        setColumns((Table.Column[])list.toArray(new Table.Column[list.size()]));

        // Define the toolbar
        list.clear();
        list.add(new Table.Button("New...", "UI_ADMIN_ROLES_JAVA_NEW_ADMIN_ROLE_LABEL"));
        list.add(new Table.Button("Delete", "UI_ADMIN_ROLES_JAVA_DELETE_ADMIN_ROLE_LABEL"));
        setButtons((Table.Button[])list.toArray(new Table.Button[list.size()]));

        // Get all the Admin Roles
        RepositoryResult result = s.listObjects(Type.ADMIN_ROLE, null, null, false);
        // A null listing returns with columns and buttons already set but no rows assigned.
        if (result == null) return;

        List rows = new ArrayList(result.size(false));
        while(result.hasNext())
        {   
            RepositoryResult.Row row = result.next();
            // Cells follow the column order defined above: name, type, organizations.
            Object rowData[] = new Object[3];
            rowData[0] = row.getName();

            // Add type
            String authType = row.getAttribute(Attribute.AUTH_TYPE);
            // Only three auth types are recognized; a null auth type counts as an identity object
            // role, and any other value leaves the type cell null.
            if ("ServiceProviderUserAdminRole".equals(authType)) {
                rowData[1] = Catalog.format(s.getLocale(), "UI_ADMIN_ROLES_JAVA_TYPE_SERVICE_PROVIDER_USERS");
            } else if ("ResourceObjectAdminRole".equals(authType)) {
                rowData[1] = Catalog.format(s.getLocale(), "UI_ADMIN_ROLES_JAVA_TYPE_RESOURCE_OBJECTS");
            } else if ((authType == null) || "IdentityObjectAdminRole".equals(authType)) {
                rowData[1] = Catalog.format(s.getLocale(), "UI_ADMIN_ROLES_JAVA_TYPE_IDENTITY_OBJECTS");
            }

            // List the groups or types that the role is managing.
            StringBuffer groupNames = new StringBuffer();
            Object vals[] = row.getAttributeValues(Attribute.MEMBER_OBJECT_GROUPS);
            // The null check sits in the loop condition, so a role with no member groups gets an
            // empty string in the third cell.
            for (int j = 0; ((vals != null) && (j < vals.length)); j++) {
                // A separator goes before every value except the first, so values A, B and C give
                // "A, B, C".
                if (j > 0) {
                    groupNames.append(", ");
                }

                String pathName = null;
                // The "..." marker is copied through as-is; every other value is taken as an
                // object group id and resolved by the session into its handle.
                if (!vals[j].equals("...")) {
                    pathName = s.getObjectGroupHandle(new ObjectRef(Type.OBJECT_GROUP, vals[j].toString()));
                } else {
                    pathName = vals[j].toString();
                }
                groupNames.append(pathName);
            }
            rowData[2] = groupNames.toString();

            rows.add(new Table.Row(null, rowData));
        }

        // Set the rows and sort
        setRows((Table.Row[])rows.toArray(new Table.Row[0]));
        // Sorting runs after setRows so it covers the complete row set.
        sort();
    }
}
