/*
 * Adapts the inherited user-find form to choose an owner for a resource account during
 * reconciliation. createViewSource keeps the view under the "AccountLink" session attribute, picks
 * the owner query and results forms, and adds the account's display name and the resource's
 * account type names to the display context. On a "suggest" command, preProcess replaces any
 * earlier query and result with a name-sorted list of candidate users. That list comes from an
 * "AccountCorrelation" view, and each candidate is tagged with the reason it was suggested.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.object.Account;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.account.UserFindForm;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReconLinkAccountForm extends UserFindForm
{
    public static final String code_id = "$Id: ReconLinkAccountForm.java,v 1.6 2008/11/05 21:57:43 devuser Exp $";

    /**
     * Each of these keys is stored under "reason" on a suggested user. A user found by several
     * lookups keeps only the key of the first lookup that merged it.
     */
    public static final String REASON_CLAIMED = "UI_RECONLINKACCOUNT_CLAIMED_BY_USER";
    public static final String REASON_CONFIRMED = "UI_RECONLINKACCOUNT_PASSED_CONFIRMATION";
    public static final String REASON_CORRELATED = "UI_RECONLINKACCOUNT_SELECTED_BY_CORRELATION";

    public ReconLinkAccountForm()
    {
        super();
    }

    public ViewSource createViewSource()
        throws GarrefenException
    {
        ViewSource vs = super.createViewSource();
        vs.setSessionAttribute("AccountLink");

        vs.setOption("queryForm", "findAccountOwner");
        vs.setOption("resultsForm", "accountOwnerSelection");

        // Store the account display name and the resource's account types
        // in the display context.
        GenericObject context = (GenericObject)vs.getOptions().get("displayContext");
        RequestState rs = getRequestState();

        String accountId = rs.getParameter("account");
        String accountResource = rs.getParameter("resource");

        // The display name needs both request parameters. If either is missing, the display
        // context is left unchanged.
        if ((accountId != null) && (accountResource != null))
        {
            context.put("resourceAccountName", Account.getDisplayName(accountResource, accountId));

            Session s = rs.getGarrefenSession();
            Resource r = (Resource)s.getObjectIfExists(Type.RESOURCE, accountResource);

            // getObjectIfExists can return null for an unknown resource; in that case only the
            // account display name is stored.
            if (r != null)
        	context.put("availableAccountTypes", r.getAccountTypeNames());
        }

        return vs;
    }

    public String preProcess()
        throws GarrefenException
    {
        String command = getCommand();

        if ("suggest".equalsIgnoreCase(command))
        {
            GenericObject view = getView();
            RequestState rs = getRequestState();

            // take out result from previous suggestions
            view.remove("query");
            // Removing both keys first keeps a new suggestion from mixing with an earlier query or
            // result. result.users is set to null when the correlation view returned none of its
            // three lists.
            view.remove("result");

            view.put("result.users", getSuggestions(rs));
            view.put("result.defaulted", true);
        }
        // Returns null on every path.
        return null;
    }

    public void setAccountContext(RequestState rs, String id)
        throws GarrefenException
    {
        /* Do nothing for this form */
    }

    // **************************************************
    //
    // ReconLinkAccountForm Methods
    //
    // **************************************************

    private void mergeSuggestions(ArrayList suggestions, List additions, String reason)
    {
        if (additions != null)
        {
            Iterator iter = additions.iterator();

            while (iter.hasNext())
            {
                GenericObject addUser = (GenericObject)iter.next();
                int insertionPoint = 0;
                boolean alreadyPresent = false;

                // Walks the list, which stays in ascending name order, until it meets a larger
                // name or an equal one. Example: with [alice, carol], adding bob passes alice,
                // stops at carol and is inserted at index 1. Adding alice again sets
                // alreadyPresent and is skipped.
                for (; (insertionPoint < suggestions.size()) && !alreadyPresent; insertionPoint++)
                {
                    GenericObject user = (GenericObject)suggestions.get(insertionPoint);
                    String userName = user.getName();
                    int ordering = userName.compareTo(addUser.getName());

                    if (ordering>0)
                       break;
                    alreadyPresent = (ordering == 0);
                }

                if (!alreadyPresent)
                {
                    addUser.put("reason", reason);
                    suggestions.add(insertionPoint, addUser);
                }
            }
        }
    }

    private List getSuggestions(RequestState rs)
        throws GarrefenException
    {
        String accountId = rs.getParameter("account");
        String accountGUID = rs.getParameter("guid");
        String accountResource = rs.getParameter("resource");
        String acctName = Account.getDisplayName(accountResource, accountId);

        Session s = rs.getGarrefenSession();
        Map options = new TreeMap();
        if (accountGUID != null)
            options.put("accountGUID", accountGUID);
        options.put("includeUnconfirmed", "true");

        GenericObject correlates = s.getView("AccountCorrelation:" + acctName, options);

        // The claimants, matches.correlated and matches.unconfirmed lists feed the claimed,
        // confirmed and correlated reasons in that order. The merge order below decides which
        // reason a user in several lists keeps.
        List claimants = correlates.getList("matches.claimants");
        List confirmed = correlates.getList("matches.correlated");
        List correlated = correlates.getList("matches.unconfirmed");
        ArrayList suggestions = null;

        // If all three lists are missing, the method returns null rather than an empty list.
        if ((claimants != null) || (confirmed != null) || (correlated != null))
        {
            suggestions = new ArrayList();

            mergeSuggestions(suggestions, claimants, REASON_CLAIMED);
            mergeSuggestions(suggestions, confirmed, REASON_CONFIRMED);
            mergeSuggestions(suggestions, correlated, REASON_CORRELATED);
        }

        return suggestions;
    }
}
