/*
 * Renders a read-only details page for one reconciled account and handles its single button.
 * generate reads the account, guid and resource request parameters and fetches the matching
 * ReconciledAccount view from the session. It wraps that view in AccountDetailsFormatter, which
 * writes a two-column HTML table of labelled rows, and adds a Next button below it. process then
 * reacts to the submitted command: with no command it sets the page title, on "Next" it returns
 * the next URL, and for anything else it records an error.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GenericObject;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Renderer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReconAccountDetails extends PageProcessor
{
    public static final String code_id = "$Id: ReconAccountDetails.java,v 1.6 2008/11/05 21:57:43 builder Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.ReconAccountDetails";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public class AccountDetailsFormatter extends Component
    {
        private GenericObject _account;

        AccountDetailsFormatter(Session s, GenericObject account)
        {
            _account = account;
        }

        public void toHTML(Renderer b) throws GarrefenException
        {
            b.iappend("<table bgcolor='#ffffff' width='100%' border='0'");
            b.append(" cellpadding='5' cellspacing='1'>\n");
            b.incIndent();

            emitRow(b, "UI_ATTR_ACCOUNTID",
                    _account.getString("accountId"),
                    null);
            emitRow(b, "UI_ATTR_RESOURCE",
                    _account.getString("resource"),
                    null);

            // The situation cell is built in this buffer from up to two parts: the situation text,
            // then an optional "entered at" line.
            StringBuffer situationData = new StringBuffer();
            Account.Situation situation =
                Account.Situation.fromString(_account.
                                             getString("situation.current"));
            Account.Situation initialSituation =
                Account.Situation.fromString(_account.
                                             getString("situation.discovered"));
            // A "fixed" message naming both situations is shown only when a discovered situation
            // exists and differs from the current one. When no discovered situation is recorded,
            // or it equals the current one, only the current situation's text is shown.
            if ((situation != initialSituation) && (initialSituation != null))
            {
                Message sitMsg =
                    new Message("UI_RECONACCOUNTDETAILS_SITUATION_FIXED",
                                situation.getMsgId(),
                                initialSituation.getMsgId());
                situationData.append(b.getLocalizedString(sitMsg));
            }
            else
            {
                situationData.append(b.getLocalizedString(situation.getMsgId()));
            }
            // The last-changed time is optional; when it is present it goes on its own line after
            // a <br>, formatted through a DateTime message argument.
            Date changedAtTime = (Date) _account.get("situation.lastChanged");
            if (changedAtTime != null)
            {
                situationData.append("<br>");
                DateTime timestamp = new DateTime(changedAtTime);
                Message sitTimeMsg =
                    new Message("UI_RECONACCOUNTDETAILS_SITUATION_ENTERED",
                                timestamp);
                situationData.append(b.getLocalizedString(sitTimeMsg));
            }
            // The situation row is the only row that carries a help message, taken from the
            // current situation.
            emitRow(b, "UI_ATTR_SITUATION", situationData,
                    situation.getHelpMsgId());

            // The explanation is passed as a List, which makes emitRow render it as a nested
            // narrative table rather than as a single localized value.
            List explanation = _account.getList("explanation");
            if (explanation != null)
            {
                emitRow(b, "AR_EXPLAIN_RECONCILE", explanation, null);
            }

            // The disabled row appears only when the key is present at all. The boolean is shown
            // as the message key UI_TRUE or UI_FALSE, which emitRow then localizes.
            if (_account.containsKey("disabled"))
            {
                emitRow(b, "UI_ATTR_DISABLED",
                        _account.getBoolean("disabled") ? "UI_TRUE" : "UI_FALSE",
                        null);
            }

            // A confirmed account labels its claimant list as the owner; every other situation
            // labels it as claimants. This row is always emitted, and a null or empty claimant
            // list leaves its value null.
            String rowLabel = ((situation == Account.Situation.CONFIRMED) ?
                                  "UI_ATTR_OWNER" : "UI_RECONACCOUNTDETAILS_CLAIMANTS");
            String rowValue = null;
            List claimants = _account.getList("claimants");
            if ((claimants != null) && (claimants.size() > 0))
            {
                rowValue = Util.listToString(claimants, "<br>");
            }
            emitRow(b, rowLabel, rowValue, null);

            b.decIndent();
            b.endTag("table");
        }

        /**
         * Writes one table row: the localized label goes in a narrow right-aligned cell, and the
         * value goes in a left-aligned cell. Any help link is added before the value, inside the
         * same font tag.
         */
        private void emitRow(Renderer b, String name, Object value,
                             String valueHelp)
            throws GarrefenException
        {
            b.iappend("<tr>\n");
            b.incIndent();

            b.iappend("<td align='right' class='tablebody'");
            b.append(" width='10'>\n");
            b.incIndent();
            b.iappend("<font class='tablebodytxt'>");
            b.append(b.getLocalizedString(name));
            b.append("</font>\n");
            b.decIndent();
            b.endTag("td");

            b.iappend("<td align='left' class='tablebody'>\n");
            b.incIndent();
            b.iappend("<font class='tablebodytxt'>");
            if (valueHelp != null)
            {
                b.addHelp(valueHelp, null);
            }
            if (value instanceof List)
            {
                emitNarrative(b, (List) value);
            }
            else
            {
                // Non-list values, including message keys and the StringBuffer built for the
                // situation, are all passed through getLocalizedString.
                b.append(b.getLocalizedString(value));
            }
            b.append("</font>\n");
            b.decIndent();
            b.endTag("td");

            b.decIndent();
            b.endTag("tr");

        }

        /**
         * Each list entry is read as a GenericObject with a "message" string and an "error" flag.
         * Entries with the flag set get the "errortxt" style. A null list still produces an empty
         * table.
         */
        private void emitNarrative(Renderer b, List narrative)
        {
            b.iappend("<table>\n");
            b.incIndent();

            if (narrative != null)
            {
                for (Iterator iter = narrative.iterator(); iter.hasNext(); )
                {
                    GenericObject item = (GenericObject) iter.next();
                    b.iappend("<tr><td>");
                    if (item.getBoolean("error") == true)
                    {
                        b.append(item.getString("message"), "errortxt");
                    }
                    else
                    {
                        b.append(item.getString("message"));
                    }
                    b.append("</td></tr>\n");
                }
            }

            b.decIndent();
            b.endTag("table");
        }
    }

    /**
     * Perform actions requested by the user and return the next URL
     * to be displayed.
     *
     * @param req The RequestState object that represents the current
     *            state of the request.
     * @return String holding the name of the next URL to display.
     * @see PageProcessor#process
     */
    public String process(RequestState req)
        throws GarrefenException
    {
        final String METHOD = "process";

        TRACE.entry1(METHOD, new Object[] { req });

        String nextURL = null;
        super.process(req);

        // With no command (the first display) only the title is set, and nextURL stays null.
        if (isCommand(null))
        {
            setTitle("UI_RECONACCOUNTDETAILS_TITLE");
        }
        else if (isCommand("Next"))
        {
            nextURL = getNextURL();
        }
        else
        {
            // Any other command is reported as a page error, and null is returned.
            StringBuffer sb = new StringBuffer("Unknown command (");
            sb.append(getCommand()).
                append(") received in ReconAccountDetails.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextURL);

        return nextURL;
    }

    /**
     * Generate the content HTML for the account details JSP.
     * @return Content for the <html> portion of the JSP.
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        final String METHOD = "generate()";

        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();
        page.setVerticalPad(1);
        // The processor's page state is copied onto the new page before any content is added to
        // it.
        transferPageState(page);
        RequestState req = getRequestState();

        if (TRACE.level3(METHOD))
        {
            TRACE.info3(METHOD, "req=" + req);
        }

        Session s = req.getGarrefenSession();

        String accountId = req.getParameter("account");
        String accountGUID = req.getParameter("guid");
        String accountResource = req.getParameter("resource");

        Map options = null;
        // The GUID option is sent only for a non-empty guid. For example, guid="" or a missing
        // guid leaves options null, so the lookup relies on the display name alone.
        if (accountGUID != null && accountGUID.length() > 0)
        {
            options = new TreeMap();
            options.put("accountGUID", accountGUID);
        }
        // The view id is "ReconciledAccount:" followed by the display name that Account builds
        // from the resource and account id parameters.
        GenericObject account =
        s.getView("ReconciledAccount:"
                  + Account.getDisplayName(accountResource, accountId), options);

        AccountDetailsFormatter formatter =
            new AccountDetailsFormatter(s, account);
        page.add(formatter);

        ButtonRow buttons = new ButtonRow();
        page.add(buttons);
        // The button's name "Next" is the command that process turns into the next URL.
        Button nextButton = new Button("Next", "UI_OK_LABEL");
        buttons.add(nextButton);

        TRACE.exit1(METHOD, page);

        return page;
    }
}
