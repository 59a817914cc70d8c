/*
 * Shows the users that claim one resource account and lets the operator remove chosen claims.
 * generate builds a selectable table: its headers come from the configured find-results columns,
 * and its rows come from the claimants listed by the "ReconciledAccount" view, one loaded user per
 * row. process sets the title when no command is given and follows the cancel URL on Cancel. On
 * Delete it passes the selected user ids to processUnlinks, which checks in a
 * "ReconciledAccountRepair" view. Any outcome messages travel to the next page as an encoded error
 * or message query parameter.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.IDFactory;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * The ReconRemoveClaimsTable class removes inappropriate claims from a resource
 * account.
 * 
 */
public class ReconRemoveClaimsTable
    extends PageProcessor
{
    public static final String code_id =
        "$Id: ReconRemoveClaimsTable.java,v 1.6 2008/11/05 21:57:43 devuser Exp $";

    private static final String CLASS =
        "com.garrefen.ui.web.resources.ReconRemoveClaimsTable";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Constructs a ReconRemoveClaimsTable object. The query for the
     * claims is performed in the generate method.
     */
    public ReconRemoveClaimsTable() {
    }

    /**
     * Creates an encoded parameter
     * 
     * @param name
     *            parameter name
     * @param value
     *            parameter value
     * 
     * @return String The encoded parameter.
     */
    private Object encodeURLParameter(String name, String value)
    {
        // A null name yields an empty string, so nothing is appended. A null value is sent empty;
        // for example, ("page", null) gives "&page=".
        if (name == null) {
            return "";
        }

        if (value == null) {
            value = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append("&").append(URLUTF8Encoder.encode(name)).append("=").append(
                URLUTF8Encoder.encode(value));

        return sb.toString();
    }

    private SortingTable.Row createTableRow(Locale locale, String userId,
            String userName, WSAttributes userAttrs, List cols)
    {
        SortingTable.Row row = new SortingTable.Row();
        // The row key is the user id, and process reads the values of the "select" parameter as
        // user ids.
        row.setKey(userId);
        row.addCell(userName);

        // Starts at 1 because cell 0 already holds the user name. The remaining entries of cols
        // are attribute names looked up in userAttrs.
        for (int k = 1; k < cols.size(); k++) {
            WSAttribute at = userAttrs.get((String)cols.get(k));

            // A multi-valued attribute shows only the values that are not valid object IDs, joined
            // by ", ". For values admin, an ID and ops, the cell reads "admin, ops"; count decides
            // when a separator is needed.
            if ((at != null) && at.getMultiValued()) {
                StringBuffer sb = new StringBuffer();
                Object[] vals = at.getAll();
                int count = 0;

                for (int l = 0; (vals != null) && (l < vals.length); l++) {
                    if (!IDFactory.isValidID(vals[l].toString())) {
                        if (count > 0) {
                            sb.append(", ");
                        }

                        sb.append(vals[l].toString());
                        count++;
                    }
                }

                row.addCell(sb.toString());
            } else {
                // A missing attribute still adds a null cell, so each row has one cell per header.
                row.addCell((at != null) ? at.getValueAsString() : null);
            }
        }

        return row;
    }

    /**
     * Generate the content for the Remove Claims page. It displays the claims
     * being made on the requested account.
     * 
     * @throws GarrefenException
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);

        RequestState req = getRequestState();
        Session s = req.getGarrefenSession();
        String accountName = req.getParameter("account");
        String accountGUID = req.getParameter("guid");
        String accountResource = req.getParameter("resource");

        String sortURL = null;
        SortingTable table = null;
        {
            StringBuffer urlParams = new StringBuffer();

            // The sort URL repeats the account, guid and resource parameters, so re-sorting
            // reloads the same account. guid is left off when it is null or empty.
            urlParams.append("account=").append(URLUTF8Encoder.encode(accountName));
            if (accountGUID != null && accountGUID.length() > 0)
                urlParams.append("&guid=").append(URLUTF8Encoder.encode(accountGUID));
            urlParams.append("&resource=").append(URLUTF8Encoder.encode(accountResource));

            sortURL = "resources/reconRemoveClaims.jsp?" + urlParams.toString();
            table = new SortingTable();
            table.setSortURL(sortURL);
        }

        page.add(table);

        UserUIConfig uiconf = UserUIConfig.getUIConfig();
        List cols = uiconf.getFindResultsColumns();
        List tableCols = new ArrayList(cols.size());

        // A header uses the attribute's display name when the column names a known attribute, and
        // the raw column name otherwise. Rows are built from cols itself, so the cell order
        // matches the header order.
        for (int i = 0; i < cols.size(); i++) {
            Attribute at = Attribute.findAttribute((String) cols
                    .get(i));

            if (at == null) {
                tableCols.add(cols.get(i));
            } else {
                tableCols.add(at.getDisplayNameNoColon());
            }
        }

        // Selection is enabled so that the operator can tick the claimants that the Delete button
        // acts on.
        table.setSelectEnable(true);
        table.setColumns(tableCols);

        EditForm form = new EditForm();
        page.add(form);

        Button releaseButton = new Button("Delete", "UI_RECONREMOVECLAIMS_REMOVE");
        form.addButton(releaseButton);

        Button cancelButton = new Button("Cancel", "UI_CANCEL_LABEL");
        form.addButton(cancelButton);

        Locale locale = s.getLocale();

        
        Map options = new TreeMap();
        // The GUID goes into the options even when it is null. processUnlinks instead passes no
        // options when there is no GUID.
        options.put("accountGUID", accountGUID);
        
        GenericObject account =
            s.getView("ReconciledAccount:" +
                      Account.getDisplayName(accountResource, accountName),
                      options);
        List rows = new ArrayList();
        // Each claimant string is used to load the user. The user's summary attributes are then
        // resolved against the session cache before its row is built.
        List owners = account.getList("claimants");

        if (owners != null) {
            Iterator iter = owners.iterator();

            while (iter.hasNext()) {
                String owner = (String) iter.next();
                WSUser user = (WSUser) s.getObject(Type.USER, owner);
                WSAttributes attrs = user.getSummaryAttributes();
                
                WSUser.resolveSummaryAttributes(s.getCache(), attrs);

                SortingTable.Row row = createTableRow(locale, user.getId(),
                        user.getName(), attrs, cols);
                rows.add(row);
            }
        }

        table.setRows(rows);
        table.sort();

        return page;
    }

    public String process(RequestState req)
        throws GarrefenException
    {
        String METHOD = "process";
        TRACE.entry1(METHOD, new Object[] { req });

        String nextUrl = null;
        super.process(req);

        String accountId = req.getParameter("account");
        String accountGUID = req.getParameter("guid");
        String accountResource = req.getParameter("resource");
        String accountName = Account.getDisplayName(accountResource, accountId);

        // With no command, only the title and subtitle are set here; generate fills in the table.
        if (isCommand(null)) {
            Session s = req.getGarrefenSession();
            Message titleMsg = new Message("UI_RECONREMOVECLAIMS_TITLE", accountName);

            setTitle(titleMsg.getMessage(s.getLocale()));
            setSubTitle("UI_RECONREMOVECLAIMS_SUBTITLE");
        } else if (isCommand("Cancel")) {
            nextUrl = getCancelURL();
        } else if (isCommand("Delete")) {
            String[] userIds = req.getParameterValues("select");

            // Delete with nothing selected moves to the next URL without checking in any view.
            if ((userIds == null) || (userIds.length <= 0)) {
                nextUrl = getNextURL();
            }
            else
            {
                nextUrl = processUnlinks(req, accountName, accountGUID, userIds);
            }
        } else {
            // Unknown command. It's an error.
            StringBuffer sb = new StringBuffer("Unknown command (");
            sb.append(getCommand());
            sb.append(") received in ReconCollisionTable.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextUrl);

        return nextUrl;
    }

    /**
     * Unlinks the account from the selected claimants through a "ReconciledAccountRepair" view. A
     * GarrefenException is turned into an "error" parameter rather than thrown. When there is
     * neither an error nor any messages, it returns null.
     */
    private String processUnlinks(RequestState req, String accountName, String accountGUID, String[] userIds)
    {
        String nextURL = null;
        Session s = req.getGarrefenSession();

        try
        {
            // Build a repair request that unlinks the account from the
            // selected claimants.
            GenericObject requestView = new GenericObject();

            // The view id reuses the account display name built in process. The repair code asks
            // for the account to be unlinked from every claimant in the list.
            requestView.setId("ReconciledAccountRepair:" + accountName);
            requestView.put("repair", Account.Response.UNLINK_ACCOUNT.getId());
            requestView.put("claimant", Arrays.asList(userIds));

            Map options = null;
            // Options are sent only when a GUID was supplied; otherwise checkinView receives null.
            if (accountGUID != null)
            {
                options = new TreeMap();
                options.put("accountGUID", accountGUID);
            }
            
            GarrefenResult result = s.checkinView(requestView, options);
            Locale locale = s.getLocale();

            if (result.hasError())
            {
                List messages = result.getErrorMessages();
                Iterator iter = messages.iterator();
                boolean firstMessage = true;
                StringBuffer buffer = new StringBuffer();

                // Error messages are joined with "<br>". Two messages A and B give "A<br>B", which
                // is URL-encoded into the error parameter.
                while (iter.hasNext())
                {
                    Message msg = (Message) iter.next();

                    if (!firstMessage)
                    {
                        buffer.append("<br>");
                    }

                    buffer.append(msg.getMessage(locale));
                    firstMessage = false;
                }

                nextURL = getNextURL() + "?error=" + URLUTF8Encoder.encode(buffer.toString());
            }
            else
            {
                List messages = result.getMessages(locale);

                // A successful checkin with no messages leaves nextURL null.
                if (messages != null)
                {
                    nextURL = getNextURL() + "?message=" + URLUTF8Encoder.encode(Util.listToString(messages, "<br>"));
                }
            }
        }
        catch (GarrefenException ex)
        {
            // A failed checkin is reported through the same error parameter, using the exception's
            // message in the session locale.
            nextURL = getNextURL() + "?error=" + URLUTF8Encoder.encode(ex.getLocalizedMessage(s.getLocale()));
        }

        return nextURL;
    }
}
