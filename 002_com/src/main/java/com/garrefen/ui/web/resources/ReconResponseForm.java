package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fills in the repair response view for a reconciled account
 */
public class ReconResponseForm extends PageProcessor
{
    public static final String code_id =
        "$Id: ReconResponseForm.java,v 1.6 2009/03/06 20:15:20 dev00001 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.ReconResponseForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    static final String CONFIRMED_FIELD        = "confirmed";

    private static final String RECONCILE_ACCOUNT = "reconcile";
    private static final String LINK_ACCOUNT      = "linkAcct";
    private static final String UNLINK_ACCOUNT    = "unlinkAcct";
    private static final String CREATE_ACCOUNT    = "createAcct";
    private static final String DELETE_ACCOUNT    = "deleteAcct";
    private static final String DISABLE_ACCOUNT   = "disableAcct";
    private static final String CREATE_USER       = "createUser";
    private static final String POST_PROCESS_CREATE = "postCreate";


    Map _confirmationRequired = new TreeMap();


    /**
     * Default constructor
     * 
     * Confirmation is required for deleting accounts by default.
     */
    public ReconResponseForm()
    {
        // Only delete is registered here, so every other repair command runs on the first submit
        // unless enableCommandConfirmation is called for it.
        enableCommandConfirmation(DELETE_ACCOUNT, true);
    }


    /**
     * Generate the response form html.
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);
        
        RequestState req = getRequestState();
        Session s = req.getGarrefenSession();

        //
        // Setup the form.
        //
        EditForm form = new EditForm();
        page.add(form);


        //
        // Read the account data from the request parameters.
        // We will need to display information about the account in the page.
        //
        String acctName = req.getParameter("account");
        String acctGUID = req.getParameter("guid");
        String resName = req.getParameter("resource");
        GenericObject account = null;
        try
        {
            Map options = new TreeMap();
            options.put("accountGUID", acctGUID);

            // The view is named by the account's display name, and the GUID option selects the
            // specific account.
            account = s.getView("ReconciledAccount:" +
                                Account.getDisplayName(resName, acctName),
                                options);
        }
        catch (GarrefenException ex)
        {
            // On failure account stays null, so the title and the confirmation message are skipped
            // below.
            Message msg =
                new Message("UI_RECONRESPONSE_RESPONSE_ERROR",
                            ex.getLocalizedMessage(s.getLocale()));
            page.addError(msg.getMessage(s.getLocale()));
        }

        if (account != null) {
            String key = null;
            page.setTitle("UI_RECONRESPONSE_TITLE");
            String acctDisplayName = account.getName();
            String acctOwnerName   = account.getString("owner");

            //
            // Choose the confirmation message for the requested action.
            //
            if (isCommand(LINK_ACCOUNT))
            {
                String requestedOwner = req.getParameter("owner");
                // For a link, the owner shown in the confirmation is the requested owner.
                // processResponse sends the same parameter as the claimant.
                if (requestedOwner != null) acctOwnerName = requestedOwner;

                key = "UI_RECONRESPONSE_CONFIRM_LINK";
            }
            else if (isCommand(UNLINK_ACCOUNT))
            {
                key = "UI_RECONRESPONSE_CONFIRM_UNLINK";
            }
            else if (isCommand(CREATE_ACCOUNT))
            {
                key = "UI_RECONRESPONSE_CONFIRM_CREATE";
            }
            else if (isCommand(DELETE_ACCOUNT))
            {
                key = "UI_RECONRESPONSE_CONFIRM_DELETE";
            }
            else if (isCommand(DISABLE_ACCOUNT))
            {
                key = "UI_RECONRESPONSE_CONFIRM_DISABLE";
            }
            
            //
            // Generate a 'confirmation' message (warning) when specific actions
            // are requested.
            //   
            if (key != null)
            {
                // The message is localized before it is added to the page
                Message msg = new Message(key, acctDisplayName, acctOwnerName, 
                                          "UI_OK_LABEL", "UI_CANCEL_LABEL");
                page.addMessage(msg.getMessage(s.getLocale()));
            }
        }

        // This posts confirmed=true together with the OK button, which resubmits the same command,
        // so the second submit passes the confirmation check in process().
        form.add(new Hidden(CONFIRMED_FIELD, Boolean.TRUE.toString()));
        form.addButton(new Button(_command, "UI_OK_LABEL")); // OK

        // When the account view could not be read, only OK is offered and the page carries the
        // error instead of a confirmation.
        if (account != null)
            form.addButton(new Button("Cancel", "UI_CANCEL_LABEL")); // Cancel

        if (TRACE.level4(METHOD))
            TRACE.info4(METHOD, "page=" + page);

        TRACE.exit1(METHOD);
        return page;
    }

    /**
     * Process the account repair action and redirect as appropriate.
     */
    @Override
    public String process(RequestState req)
        throws GarrefenException
    {
        final String METHOD = "process";
        TRACE.entry1(METHOD, new Object[] { req });

        String nextUrl = null;

        super.process(req);

        // Cancel is tested first, so a cancel never reaches a repair check-in.
        if (isCommand("Cancel"))
        {
            nextUrl = getCancelURL();
        }
        else if( isCommand(LINK_ACCOUNT)   ||
                 isCommand(UNLINK_ACCOUNT) ||
                 isCommand(CREATE_ACCOUNT) ||
                 isCommand(DELETE_ACCOUNT) ||
                 isCommand(DISABLE_ACCOUNT))
        {
            Boolean confirmed = Boolean.valueOf
                                    (req.getParameter(CONFIRMED_FIELD));

            // Only commands registered as requiring confirmation are held back here.
            // Boolean.valueOf yields false for a missing or non-"true" parameter, so an
            // unconfirmed delete leaves nextUrl null and no repair is checked in.
            if (!confirmationRequired(_command) || confirmed)
            {
                // The returned string already begins with "?error=" or "?message=", so it is
                // appended to the next URL as is. When it is null, the plain next URL is used.
                String message = processResponse(req);

                //
                // Redirect to the next page
                //
                // Set error and message arguments as needed
                nextUrl = (message != null) ? getNextURL() + message
                                            : getNextURL();
            }
        }
        else if (isCommand(CREATE_USER))
        {
            String error = processCreate(req);

            if (error != null)
            {
                nextUrl = getNextURL() + "?error=" + URLUTF8Encoder.encode(error);
            }
            else
            {
                // Redirect to appropriate modify user page for the IdM
                // or Auditor application.
                Session session = req.getGarrefenSession();
                // The login application is compared case-insensitively to choose the Auditor or
                // the IdM modify page.
                if ("Auditor".equalsIgnoreCase(session.getSubject().getLoginApplication()))
                {
                    nextUrl = "auditor/compliance/modify.jsp?viewType=User";
                }
                else
                {
                    nextUrl = "account/modify.jsp?viewType=User";
                }
            }
        }
        else if (isCommand(RECONCILE_ACCOUNT))
        {
            GenericObject reconciled = reconcileAccount(req);

            //
            // Redirect to the next page
            //
            nextUrl = (reconciled != null) ? getNextURL() : null;
        }
        else if (isCommand(POST_PROCESS_CREATE))
        {
            String message = postProcessCreate(req);

            //
            // Redirect to the next page
            //
            // Set the message argument
            nextUrl = (message != null)
                ? getNextURL() + "?message=" + URLUTF8Encoder.encode(message)
                : null;
        }
        else
        {
            // An unknown command records an error and returns a null next URL.
            StringBuffer sb =
                new StringBuffer("Unknown command (" + getCommand() + ") " +
                                 "received in ReconResponseForm.process()");
            addError(sb.toString());
        }

        TRACE.exit1(METHOD, nextUrl);
        return nextUrl;
    }

    /**
     * Enable or disable command confirmation.
     */
    public void enableCommandConfirmation(String command, boolean enabled)
    {
        // A later call for the same command replaces the earlier setting.
        _confirmationRequired.put(command, enabled ? Boolean.TRUE: Boolean.FALSE);
    }

    /**
     * Returns true if the given command requires confirmation.
     */
    private boolean confirmationRequired(String command)
    {
        Boolean result = (Boolean) _confirmationRequired.get(command);
        // A command with no entry does not require confirmation.
        return (result != null) ? result.booleanValue() : false;
    }


    /**
     * Check in the repair response for the requested command.
     *
     * @return an error or message query string to append to the next url,
     *         or null if there is nothing to report.
     */
    private String processResponse(RequestState req)
    {
        String resultMessage = null;
        Session s = req.getGarrefenSession();

        //
        // Read the account identity from the request parameters.
        //
        String accountId       = req.getParameter("account");
        String accountGUID     = req.getParameter("guid");
        String accountResource = req.getParameter("resource");

        //
        // Display names are used for view names
        //
        String acctName = Account.getDisplayName(accountResource, accountId);

        try
        {
            GenericObject requestView = new GenericObject();
            Map options = new TreeMap();
            options.put("accountGUID", accountGUID);
            requestView.setId("ReconciledAccountRepair:" + acctName);

            //
            // Set the repair response
            //
            Account.Response response = Account.Response.DO_NOTHING;

            // Claimant and account type are only sent for a link. Each is sent only when its
            // parameter is present.
            if (isCommand(LINK_ACCOUNT))
            {
                response = Account.Response.LINK_ACCOUNT;
                String claimant = req.getParameter("owner");

                if(claimant != null)
                    requestView.put("claimant", claimant);

                String accountType = req.getParameter("accountType");

                if(accountType != null)
                    requestView.put("accountType", accountType);
            }
            else if(isCommand(UNLINK_ACCOUNT))
            {
                response = Account.Response.UNLINK_ACCOUNT;
            }
            else if(isCommand(CREATE_ACCOUNT))
            {
                response = Account.Response.CREATE_ACCOUNT;
            }
            else if(isCommand(DELETE_ACCOUNT))
            {
                response = Account.Response.DELETE_ACCOUNT;
            }
            else if(isCommand(DISABLE_ACCOUNT))
            {
                response = Account.Response.DISABLE_ACCOUNT;
            }

            requestView.put("repair", response.getId());

            GarrefenResult result = s.checkinView(requestView, options);

            Locale locale = s.getLocale();
            if (result.hasError())
            {
                List messages = result.getErrorMessages();
                Iterator iter = messages.iterator();
                // Error messages are joined with "<br>", so two messages "A" and "B" become
                // "A<br>B" before URL encoding.
                boolean firstMessage = true;
                StringBuffer buffer = new StringBuffer();
                while (iter.hasNext())
                {
                    Message msg = (Message)iter.next();
                    if(!firstMessage)
                        buffer.append("<br>");

                    buffer.append(msg.getMessage(locale));
                    firstMessage = false;
                }

                //
                // On errors, pass them as the error argument.
                //
                resultMessage = "?error=" + URLUTF8Encoder.encode(buffer.toString());
            }
            else
            {
                List messages = result.getMessages(locale);
                // With no result messages, resultMessage stays null and the caller redirects
                // without a query string.
                if(messages != null)
                {
                    //
                    // On success, pass the result messages as the message
                    // argument.
                    //
                    resultMessage = "?message=" + URLUTF8Encoder.encode(Util.listToString(messages, "<br>"));
                }
            }
        }
        catch (GarrefenException ex)
        {
            //
            // Translate exceptions to error strings
            //
            resultMessage = "?error=" +
                     URLUTF8Encoder.encode(ex.getLocalizedMessage(s.getLocale()));
        }

        return resultMessage;
    }

    /**
     * Process a request to create an identity from the reconciled account info.
     *
     * @return An error string, or null if no error.
     */
    private String processCreate(RequestState req)
    {
        String message = null;
        Session s = req.getGarrefenSession();

        //
        // Read the account identity from the request parameters.
        //
        String accountId       = req.getParameter("account");
        String accountGUID     = req.getParameter("guid");
        String accountResource = req.getParameter("resource");

        //
        // Display names are used for view names
        //
        String acctName = Account.getDisplayName(accountResource, accountId);

        try
        {
            GenericObject responseView = new GenericObject();
            responseView.setId("ReconciledAccountRepair:" + acctName);
            responseView.put("repair", Account.Response.CREATE_NEW_USER.getId());

            //
            // Apply the repair tentatively and get back the resulting
            // user view.
            //
            Map options = new TreeMap();
            // The repair is applied tentatively, and the resulting user view comes back as the
            // "user" result value.
            options.put("applyTentatively", Boolean.TRUE);

            //
            // Specify the account GUID, when known, so the view is returned
            // for this specific account.
            //
            if (accountGUID != null && accountGUID.length() > 0) {
                options.put("accountGUID", accountGUID);
            }

            GarrefenResult result = s.checkinView(responseView, options);

            GenericObject view = (GenericObject)result.getNamedResultValue("user");

            //
            // Write the view as XML into a request attribute.
            //
            req.setAttribute("GenericObjectEdit", view.toXml());
        }
        catch (GarrefenException ex)
        {
            Message msg =
                new Message("UI_RECONRESPONSE_RESPONSE_ERROR",
                            ex.getLocalizedMessage(s.getLocale()));
            message = msg.getMessage(s.getLocale());
        }
        catch (Throwable ex)
        {
            Message msg =
                new Message("UI_RECONRESPONSE_RESPONSE_ERROR", ex.toString());
            message = msg.getMessage(s.getLocale());
        }
        
        return message;
    }

    /**
     * Attempt to reconcile an account and return the result.
     * 
     * @param req   Request state containing account info.
     * 
     * @return the reconciled account GenericObject, or null upon exception.
     */
    private GenericObject reconcileAccount(RequestState req)
    {
        Session s = req.getGarrefenSession();
        String accountId       = req.getParameter("account");
        String accountGUID     = req.getParameter("guid");
        String accountResource = req.getParameter("resource");
        GenericObject account = null;

        try {
            GenericObject request = new GenericObject();
            request.setId("Reconcile:" + accountResource);
            request.put("request", "ACCOUNT");
            request.put("accountId", accountId);
            
            Map options = new TreeMap();
            // The reconcile runs synchronously, so the view read below reflects its outcome.
            options.put("synchronous", Boolean.TRUE);
            
            s.checkinView(request, options);
            
            // A fresh map keeps the synchronous flag out of the getView options.
            options = new TreeMap();
            options.put("accountGUID", accountGUID);

            account = s.getView("ReconciledAccount:" +
                    Account.getDisplayName(accountResource, accountId),
                    options);
        }
        catch (GarrefenException ex) {
            // Failures are recorded as page errors, and callers see a null account.
            account = null;
            Message msg =
                new Message("UI_RECONRESPONSE_RESPONSE_ERROR",
                            ex.getLocalizedMessage(s.getLocale()));
            addError(msg.getMessage(s.getLocale()));
        }
        
        return account;
    }
    
    /**
     * After creating a user from an account, attempt to confirm the account
     * and return information about the new user, or information about the type
     * of account correlation that occurred.
     * 
     * @param req   Request state with account info.
     */
    private String postProcessCreate(RequestState req)
    {
        String message = null;
        GenericObject account = reconcileAccount(req);
        
        String situation = (account != null) ? account.getString("situation.current")
                                             : null;
        // The constant is compared first, so a null situation, from a failed reconcile, simply
        // fails the test.
        if (Account.Situation.CONFIRMED.getId().equals(situation))
        {
            String owner = account.getString("owner");
            
            Message msg = new Message("UI_RECONRESPONSE_CREATED_USER",
                                      owner, account.getName());
            message = msg.getMessage(req.getLocale());
            
        }
        else if (account != null) {
            Message msg =
                new Message("UI_RECONRESPONSE_CREATED_UNKNOWN_USER",
                            account.getName());
            message = msg.getMessage(req.getLocale());
        }
        
        return message;
    }

}
