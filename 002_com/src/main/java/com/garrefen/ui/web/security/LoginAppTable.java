package com.garrefen.ui.web.security;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.LoginApp;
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
 * This class defines the HTML table of the login applications and the
 * login module groups they log in with. Applications come first, linked
 * to their edit page (the linkURL option) and selectable for deletion;
 * the module groups follow, each linked to its own edit page, and a last
 * row links to the page that creates a group.
 */
public class LoginAppTable extends Table {

    public static final String code_id =
        "$Id: LoginAppTable.java,v 1.1 2026/12/17 devuser Exp $";

    /** The edit page of a login module group. */
    public static final String LOGIN_MOD_GRP_URL = "security/loginmodgrpedit.jsp?newView=true";

    /**
     * Called by the UI to generate this presentation.
     */
    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response)
        throws GarrefenException {

        setGenerateLinks(true);
        setMultiSelect(true);

        // Define the columns for the table: 0 is name, 1 is type, 2 is what the application or
        // group logs in with.
        ArrayList list = new ArrayList();
        list.add(new Table.Column("Name", "UI_LOGIN_CONFIG_APP_NAME"));
        list.add(new Table.Column("Type", "UI_TYPE_LABEL"));
        list.add(new Table.Column("Login Modules", "UI_LOGIN_CONFIG_APP_LOGIN_MODULES", false));
        setColumns((Table.Column[])list.toArray(new Table.Column[list.size()]));

        list.clear();
        list.add(new Table.Button("New...", "UI_LOGIN_APP_CREATE"));
        list.add(new Table.Button("Delete", "UI_DEL_LABEL"));
        setButtons((Table.Button[])list.toArray(new Table.Button[list.size()]));

        List rows = new ArrayList();

        // The applications, with the names of their module groups in order.
        RepositoryResult result = s.listObjects(Type.LOGIN_APP, null, null, false);
        while (result != null && result.hasNext()) {
            RepositoryResult.Row row = result.next();
            LoginApp app = (LoginApp)s.getObject(Type.LOGIN_APP, row.getId());
            StringBuffer groups = new StringBuffer();
            List refs = app.getLoginModGrpRefs();
            for (int i = 0; refs != null && i < refs.size(); i++)
                groups.append((i > 0) ? ", " : "").append(((ObjectRef)refs.get(i)).getNameOrId());
            Object rowData[] = new Object[3];
            rowData[0] = row.getName();
            rowData[1] = Catalog.format(s.getLocale(), "UI_LOGIN_APP");
            rowData[2] = groups.toString();
            rows.add(new Table.Row(row.getId(), rowData));
        }

        // The module groups after them (the primary key sorts them there), with the summary of
        // their login modules. Deleting a group is left to the importer, which keeps the groups
        // an application still uses.
        result = s.listObjects(Type.LOGIN_MOD_GRP, null, null, false);
        while (result != null && result.hasNext()) {
            RepositoryResult.Row row = result.next();
            Table.LinkCell name = new Table.LinkCell(row.getName(), LOGIN_MOD_GRP_URL, row.getId(), null);
            name.setPrimaryKey(1);
            Object rowData[] = new Object[3];
            rowData[0] = name;
            rowData[1] = Catalog.format(s.getLocale(), "UI_LOGIN_MOD_GRP");
            rowData[2] = row.getAttribute(Attribute.SUMMARY_LOGINMODS);
            rows.add(new Table.Row(row.getId(), rowData, false, false));
        }

        Table.LinkCell create = new Table.LinkCell(Catalog.format(s.getLocale(), "UI_LOGIN_MOD_GRP_CREATE"),
                                                   LOGIN_MOD_GRP_URL);
        create.setPrimaryKey(2);
        rows.add(new Table.Row(null, new Object[] { create, null, null }, false, false));

        // Set the rows and sort
        setRows((Table.Row[])rows.toArray(new Table.Row[0]));
        sort();
    }
}
