/*
 * Finds users by case-insensitive prefix matches on four fields. Checkout checks LIST on users and
 * returns an empty query view, or runs a predefined query at once. Refresh and check-in rerun
 * runQuery on the query fields now in the view, which rewrites result.users and result.list each
 * time. The form comes from the queryForm option or an explicit name, with the built-in FORM used
 * when no named form is found.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds users ("UserFindViewer:query"). The query is query.accountId,
 * query.firstname, query.lastname and query.email, each matching the
 * users whose value starts with it (in any case); the option
 * predefinedQuery sets it as "accountId:&lt;text&gt;,lastname:&lt;text&gt;"
 * and runs it. A query run (on refresh or check in) leaves result.users
 * (name, id, firstname, lastname, email, disabled of each user found) and
 * result.list, one line per user. The form is the one the queryForm
 * option names when there is one, else its own, which shows result.list
 * or, without it, the names in result.users (a list set there alone).
 */
public class UserFindViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: UserFindViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_PREDEFINED_QUERY = "predefinedQuery";
    public static final String OP_QUERY_FORM = "queryForm";

    /**
     * The order must match the values array in runQuery: index 0 accountId against the user name,
     * 1 firstname, 2 lastname, 3 email.
     */
    static final String[] QUERY = { "accountId", "firstname", "lastname", "email" };

    /**
     * The Default on result.list takes the names in result.users when result.list is not set. The
     * Recalculate button refreshes the view and so reruns the query.
     */
    static final String FORM =
        "<Form name='Find Users'>"
        + "<Field name='query.accountId'><Display class='Text'><Property name='title' value='UI_ATTR_ACCOUNTID'/></Display></Field>"
        + "<Field name='query.firstname'><Display class='Text'><Property name='title' value='UI_ATTR_FIRSTNAME'/></Display></Field>"
        + "<Field name='query.lastname'><Display class='Text'><Property name='title' value='UI_ATTR_LASTNAME'/></Display></Field>"
        + "<Field name='query.email'><Display class='Text'><Property name='title' value='UI_ATTR_EMAIL'/></Display></Field>"
        + "<Field name='search'><Display class='Button'><Property name='label' value='UI_SEARCH_LABEL'/>"
        + "<Property name='command' value='Recalculate'/></Display></Field>"
        + "<Field name='result.list'><Display class='TextArea'><Property name='readOnly' value='true'/>"
        + "<Property name='rows' value='10'/><Property name='columns' value='80'/></Display>"
        + "<Default><ref>result.users[*].name</ref></Default></Field>"
        + "</Form>";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // The name passed is only a placeholder, because checkoutView does not use it.
        return checkoutView(session, "query", options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(Type.USER, Right.LIST);
        GenericObject view = new GenericObject();
        Object predefined = (options != null) ? options.get(OP_PREDEFINED_QUERY) : null;
        // Only when putPredefinedQuery returns true does the query run at once. Otherwise the view
        // starts with no query and no results.
        if (putPredefinedQuery(view, predefined)) {
            runQuery(session, view);
        }
        return view;
    }

    /**
     * Refresh reruns the query on the view as it stands. No permission check is made here.
     */
    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        runQuery(session, view);
        return view;
    }

    /**
     * Check-in runs the same query and also reports the users as a result. For example, 3 matches
     * give the message "3 users found".
     */
    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        List users = runQuery(session, view);
        GarrefenResult result = new GarrefenResult();
        result.addResult("users", users);
        result.addMessage(new Message(users.size() + " users found"));
        return result;
    }

    /**
     * An explicit name wins. Otherwise a non-empty queryForm option is used. If neither is given,
     * or the named form is not found, the built-in FORM is returned.
     */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        Object queryForm = (options != null) ? options.get(OP_QUERY_FORM) : null;
        if (name == null && queryForm != null && queryForm.toString().length() > 0)
            name = queryForm.toString();
        Form form = (name != null) ? super.getForm(session, view, name, options) : null;
        if (form != null)
            return form;
        return toForm(FORM);
    }

    /**
     * A null or empty prefix matches everything, including null values. A null value fails any
     * non-empty prefix. For example, value "Smith" with prefix "sm" matches, while null with "sm"
     * does not.
     */
    static boolean startsWith(String value, String prefix) {
        return prefix == null || prefix.length() == 0
            || (value != null && value.toLowerCase().startsWith(prefix.toLowerCase()));
    }

    /** Runs the view's query into its results; returns the users found. */
    static List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        List users = new ArrayList();
        StringBuffer list = new StringBuffer();
        // All users are fetched and then filtered in memory, so the cost grows with the number of
        // users, not with the number of matches.
        QueryResult qr = session.getObjects(Type.USER, null);
        while (qr != null && qr.hasNext()) {
            WSUser user = (WSUser)qr.next().getObject();
            String[] values = { user.getName(), user.getAttribute("firstname"), user.getAttribute("lastname"), user.getEmail() };
            boolean match = true;
            // The fields are combined with AND, and the loop stops at the first field that fails.
            for (int i = 0; match && i < QUERY.length; i++)
                match = startsWith(values[i], view.getString("query." + QUERY[i]));
            if (!match)
                continue;
            GenericObject u = new GenericObject();
            u.put("name", user.getName());
            u.put("id", user.getId());
            u.put("firstname", values[1]);
            u.put("lastname", values[2]);
            u.put("email", values[3]);
            u.put("disabled", user.isDisabled());
            users.add(u);
            list.append(user.getName());
            // Each line is the name, then the first and last names when either is present. For
            // example "jdoe John Doe", or "jdoe  Doe" with two spaces when there is no first name.
            if (values[1] != null || values[2] != null)
                list.append(' ').append((values[1] != null) ? values[1] : "").append(' ').append((values[2] != null) ? values[2] : "");
            list.append('\n');
        }
        // Both results replace whatever an earlier run left in the view.
        view.put("result.users", users);
        view.put("result.list", list.toString());
        return users;
    }
}
