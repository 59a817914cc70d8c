/*
 * Builds the page for acting on several selected users and object groups at once. generate passes
 * the session to getBulkCmds, which turns the subject's bulk rights on users into a list of
 * command labels. generateForm gathers the selected ids, either from the request or from a
 * one-time "id" attribute on the HTTP session, and splits each id into type, name and id. It then
 * builds a radio group whose choices depend on those commands, adds hidden inputs for the
 * selections, and sets the page to post to the results page.
 */
package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.HtmlUtil;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Radio;
import com.garrefen.util.URLQueryParser;
import com.garrefen.util.GarrefenException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to encapsulate logic for building the Bulk Remove form. Expects the
 * 'command' and ids that are passed in to be accessible via the RequestState
 * object.
 */
public class MultiUserActionForm extends PageProcessor {

    // Class Attributes
    public static final String code_id = "$Id: MultiUserActionForm.java,v 1.9 2008/11/05 21:57:26 jdoe Exp $";

    /**
     * Class name handed to TraceManager so trace output is tagged with this class.
     */
    private static final String CLASS = "com.garrefen.ui.web.account.MultiUserActionForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Right names that getBulkCmds looks for in the list of rights it collects.
     */
    private static String BulkDelete = com.garrefen.object.Right.BULK_DELETE.getName();
    private static String BulkDeprovision = com.garrefen.object.Right.BULK_DEPROVISION.getName();
    private static String BulkUnassign = com.garrefen.object.Right.BULK_UNASSIGN.getName();
    private static String BulkUnlink = com.garrefen.object.Right.BULK_UNLINK.getName();

    /**
     * Command labels; they form getBulkCmds' result, are matched by prefix against the command
     * parameter there, and are matched exactly as cmdMap keys in generateForm.
     */
    private static String Delete = "Delete Users";
    private static String Deprovision = "De-provision";
    private static String Unassign = "Unassign";
    private static String Unlink = "Unlink";

    /**
     * Returns the held bulk commands in the fixed order Delete, Deprovision, Unassign, Unlink;
     * e.g. holding only BULK_UNLINK and BULK_DELETE gives ["Delete Users", "Unlink"]. If no bulk
     * right is held it returns null after calling checkPermission for the right the command
     * parameter names.
     */
    private List getBulkCmds(Session session)
            throws GarrefenException {
        List bulkCmds = null;
        List bulkRights = null;

        // The order of this array does not set the result order; the checks below do.
        Right[] userrights = { Right.BULK_DELETE, Right.BULK_DEPROVISION, Right.BULK_UNASSIGN, Right.BULK_UNLINK };
        for (int i = 0; i < userrights.length; i++) {
            Right userright = userrights[i];
            if (session.subjectHasRight(Type.USER, userright)) {
                // The list is created lazily, so it stays null when no right is held and that null
                // selects the else branch.
                if (bulkRights == null) {
                    bulkRights = new ArrayList();
                }
                bulkRights.add(userright.getName());
            }
        }

        if (bulkRights != null) {
            bulkCmds = new ArrayList();
            if (bulkRights.contains(BulkDelete)) {
                bulkCmds.add(Delete);
            }
            if (bulkRights.contains(BulkDeprovision)) {
                bulkCmds.add(Deprovision);
            }
            if (bulkRights.contains(BulkUnassign)) {
                bulkCmds.add(Unassign);
            }
            if (bulkRights.contains(BulkUnlink)) {
                bulkCmds.add(Unlink);
            }
        } else {
            // check if the command is allowed...
            RequestState req = getRequestState();
            // The command is matched by prefix, so "Delete Users" selects BULK_DELETE; a null
            // command, or one matching none of the first three, keeps BULK_UNLINK.
            String command = req.getParameter("command");
            Right right = Right.BULK_UNLINK;
            if (command != null) {
                if (command.startsWith(Delete)) {
                    right = Right.BULK_DELETE;
                } else if (command.startsWith(Deprovision)) {
                    right = Right.BULK_DEPROVISION;
                } else if (command.startsWith(Unassign)) {
                    right = Right.BULK_UNASSIGN;
                }
            }
            session.checkPermission(Type.USER, right);
        }

        return bulkCmds;
    }

    /**
     * Method used when multiple Users AND/OR Organizations are selected.
     * 
     * @return HtmlPage The HTML Page definition of the Remove Form page.
     */
    public HtmlPage generate()
            throws GarrefenException {
        String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = null;
        RequestState req = getRequestState();
        // The command list goes to generateForm unchanged, including null when getBulkCmds returns
        // null.
        List bulkCmds = getBulkCmds(req.getGarrefenSession());
        page = generateForm(bulkCmds);

        TRACE.exit1(METHOD, page);
        return page;
    }

    /**
     * Generate the HtmlPage for the remove form.
     * 
     * @return HtmlPage the remove users and/or organizations form.
     */
    public HtmlPage generateForm(List bulkCmds)
            throws GarrefenException {
        String METHOD = "generateForm";
        TRACE.entry2(METHOD);

        HtmlPage page = new HtmlPage();
        RequestState req = getRequestState();
        Session session = req.getGarrefenSession();

        String command = req.getParameter("command");
        // Each id value is expected as "type!|name!|id".
        String[] ids = req.getParameterValues("id");
        // check to see if ids are in the session
        String idsAttr = (String) req.getHttpSession().getAttribute("id");
        Map attrs = null;
        // When the session holds an "id" attribute it replaces the request ids and is then
        // removed, so only the first request after it is stored sees it.
        if (null != idsAttr) {
            try {
                // The attribute is parsed as a POST body; a MalformedURLException is rethrown
                // wrapped in GarrefenException.
                attrs = URLQueryParser.parsePost(idsAttr, false);
            } catch (MalformedURLException e) {
                throw new GarrefenException(e);
            }
            // Each entry overwrites ids, so only the values of the last entry in iteration order
            // are kept.
            for (Iterator iter = attrs.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                ids = (String[]) entry.getValue();
            }
            // remove ids from the session
            req.getHttpSession().removeAttribute("id");
        }
        // userIds and userNames are filled together, as are orgIds and orgNames, so equal indexes
        // refer to the same selection.
        ArrayList orgIds = new ArrayList();
        ArrayList userIds = new ArrayList();
        ArrayList orgNames = new ArrayList();
        ArrayList userNames = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            String data = ids[i];
            String type = null;
            String name = null;
            String id = null;

            // "User!|jsmith!|123" gives type "User", name "jsmith", id "123"; "User!|jsmith" gives
            // no id; a value with no "!|" leaves type null and is skipped below.
            int index = data.indexOf("!|");
            if (index != -1) {
                type = data.substring(0, index);
                int index2 = data.indexOf("!|", index + 2);
                if (index2 != -1) {
                    name = data.substring(index + 2, index2);
                    id = data.substring(index2 + 2);
                } else {
                    name = data.substring(index + 2);
                }
            }

            // Users keep the name from the id string, while the three group types are fetched by
            // id and listed by displayable name; any other type is dropped.
            if ("User".equals(type)) {
                userIds.add(id);
                userNames.add(name);
            } else if ("ObjectGroup".equals(type) || "DynamicObjectGroup".equals(type) || "VirtualObjectGroup".equals(type)) {
                orgIds.add(id);
                ObjectGroup og = (ObjectGroup) session.getObject(Type.OBJECT_GROUP, id);
                orgNames.add(og.getDisplayableName());
            }
        }

        EditForm form = new EditForm();
        page.add(form);

        Radio radio = new Radio();

        // Maps a command label to the position of its radio button, used below to preselect the
        // button for the command parameter.
        HashMap cmdMap = new HashMap();
        int index = 0;

        // index counts every button added, including the two combined choices that have no cmdMap
        // entry. With all four commands the positions are Delete 0, delete with accounts 1,
        // Deprovision 2, deprovision and unassign 3, Unassign 4, Unlink 5.
        radio.setName("delRad");
        List rlabels = new ArrayList();
        List rvalues = new ArrayList();
        if (bulkCmds.contains(Delete)) {
            rlabels.add("UI_ADMINDOMENU_JSP_DELETE_LH_USER_ONLY");
            rvalues.add("wsUserOnly");
            cmdMap.put(Delete, new Integer(index));
            ++index;
        }
        // Combined choices appear only when both rights are held; they still advance index so
        // later mapped positions match their buttons.
        if (bulkCmds.contains(Delete) && bulkCmds.contains(Deprovision)) {
            rlabels.add("UI_ADMINDOMENU_JSP_DELETE_LH_USER_AND_RES_ACCOUNTS");
            rvalues.add("wsUserAndResAccts");
            ++index;
        }
        if (bulkCmds.contains(Deprovision)) {
            rlabels.add("UI_ADMINDOMENU_JSP_DELETE_AND_UNLINK_RES_ACCOUNTS");
            rvalues.add("deleteResAccts");
            cmdMap.put(Deprovision, new Integer(index));
            ++index;
        }
        if (bulkCmds.contains(Deprovision) && bulkCmds.contains(Unassign)) {
            rlabels.add("UI_ADMINDOMENU_JSP_DELETE_UNASSIGN_AND_UNLINK_RES_ACCOUNTS");
            rvalues.add("deleteAndUnassignResAccts");
            ++index;
        }
        if (bulkCmds.contains(Unassign)) {
            rlabels.add("UI_ADMINDOMENU_JSP_UNASSIGN_AND_UNLINK_RES_ACCOUNTS");
            rvalues.add("unassignResAccts");
            cmdMap.put(Unassign, new Integer(index));
            ++index;
        }
        if (bulkCmds.contains(Unlink)) {
            rlabels.add("UI_ADMINDOMENU_JSP_UNLINK_RES_ACCOUNTS");
            rvalues.add("unlinkResAccts");
            // Unlink is always added last, so index is not advanced.
            cmdMap.put(Unlink, new Integer(index));
        }
        radio.setLabels(rlabels);

        // Define the values to be associated with each of the previous labels.
        // Values must be in the same order as the radio buttons defined above.
        radio.setValues(rvalues);

        // Arrange the label/value radio button pairs vertically.
        radio.setVertical(true);

        // Set the default checked button.
        if (command != null) {
            // An exact label match checks that button; any other command checks the first one, and
            // a null command sets no checked button here.
            Integer selected = (Integer) cmdMap.get(command);
            if (selected != null)
                radio.setChecked(selected);
            else
                radio.setChecked(0);
        }

        form.add(radio);

        String html = null;
        if (userNames.size() > 0) {
            // Users are listed under the localized warning, and hidden "User" inputs carry their
            // names.
            html = HtmlUtil.generateListHTML(userNames, req.getLocalizedString("UI_ADMINDOMENU_JSP_WARNING7"));
            Html htmlComponent = new Html(html);
            form.add(htmlComponent);

            for (int i = 0; i < userNames.size(); i++) {
                // Names are escaped because they are placed inside a double-quoted value
                // attribute.
                String users = "<input type=\"hidden\" name=\"User\" value=\"" + escapeAttribute(userNames.get(i)) + "\">";
                Html hiddenUsers = new Html(users);
                page.add(hiddenUsers);
            }
        }

        if (orgNames.size() > 0) {
            // Groups are listed by displayable name, but their hidden "ObjectGroup" inputs carry
            // the ids.
            html = HtmlUtil.generateListHTML(orgNames, req.getLocalizedString("UI_ADMINDOMENU_JSP_WARNING8"));
            Html htmlComponent = new Html(html);
            form.add(htmlComponent);

            for (int i = 0; i < orgIds.size(); i++) {
                String orgs = "<input type=\"hidden\" name=\"ObjectGroup\" value=\"" + escapeAttribute(orgIds.get(i)) + "\">";
                Html hiddenOrgs = new Html(orgs);
                page.add(hiddenOrgs);
            }
        }

        // The OK button always sends the "Delete" command; the action chosen is carried by the
        // delRad radio value.
        Button button = new Button("Delete", "UI_OK_LABEL");
        form.addButton(button);
        form.addButton(new Button("Cancel", "UI_CANCEL_LABEL"));

        TRACE.exit2(METHOD, page);

        // postToURL names the reprovision page for the page's script; without the script the OK
        // button posts to the results page, which runs the action. Cancel returns to the account
        // list.
        Hidden hid = new Hidden("postToURL", "../account/reprovision.jsp");
        page.add(hid);
        page.setPostURL("account/results.jsp");

        hid = new Hidden("cancelURL", "account/list.jsp");
        page.add(hid);

        // The remaining hidden fields pass a fixed status plus the session locale's language and
        // country to the next page.
        hid = new Hidden("status", "ok");
        page.add(hid);

        hid = new Hidden("lang", session.getLocale().getLanguage());
        page.add(hid);

        hid = new Hidden("cntry", session.getLocale().getCountry());
        page.add(hid);

        return page;
    }

    /**
     * Escape a value for use inside a double-quoted HTML attribute.
     */
    private static String escapeAttribute(Object value) {
        // String.valueOf makes a null value the text "null"; each of the five special characters
        // becomes its entity, e.g. a"b<c becomes a&quot;b&lt;c.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
