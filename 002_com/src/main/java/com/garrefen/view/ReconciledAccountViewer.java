/*
 * Builds a read-only view of one reconciled account and holds static helpers that
 * ReconciledAccountRepairViewer also uses. Names have the form "<account id>@<resource>": the text
 * after the last '@' is the resource and the text before it is the account id. checkoutView finds
 * the Account, by the accountGUID option first and then by id, and requires VIEW on it. It then
 * copies the account's fields, flattens its explanation and lists its claimants by scanning every
 * user in the cache. createView and checkinView always throw.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.recon.ReconTask;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the last reconciliation found of one account
 * ("ReconciledAccount:&lt;account id&gt;@&lt;resource&gt;", option
 * accountGUID): accountId, accountGUID, resource, situation.current,
 * situation.discovered, situation.lastChanged, explanation (objects with
 * message and error), disabled when known, owner, and claimants (the
 * names of the users claiming it).
 */
public class ReconciledAccountViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconciledAccountViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A ReconciledAccount view needs an account name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Account acct = getAccount(session, name, options);
        // VIEW is checked on the account only after it is found, so a missing account is reported
        // as missing rather than as a permission failure.
        session.checkPermission(acct, Right.VIEW);
        GenericObject view = new GenericObject();
        view.setName(acct.getDisplayName());
        view.put("accountId", acct.getAccountId());
        view.put("accountGUID", acct.getNativeGUID());
        view.put("resource", acct.getResourceName());
        Account.Situation situation = acct.getSituation();
        // Both situations are stored by id; a null situation stays null.
        view.put("situation.current", (situation != null) ? situation.getId() : null);
        Account.Situation discovered = acct.getInitialSituation();
        view.put("situation.discovered", (discovered != null) ? discovered.getId() : null);
        view.put("situation.lastChanged", acct.getSituationChangeTime());
        GarrefenResult explain = acct.getExplanation();
        // All messages come first and then all errors, each wrapped by item with its error flag.
        // Two messages and one error give three objects, and only the last has error true.
        if (explain != null) {
            List explanation = new ArrayList();
            List messages = explain.getMessages();
            for (int i = 0; messages != null && i < messages.size(); i++)
                explanation.add(item(messages.get(i), false));
            List errors = explain.getErrors();
            for (int i = 0; errors != null && i < errors.size(); i++)
                explanation.add(item(errors.get(i), true));
            view.put("explanation", explanation);
        }
        // disabled is set only when the account's flag is known, so a missing key means unknown
        // rather than false.
        if (acct.getAccountDisabled() != null)
            view.put("disabled", acct.getAccountDisabled().booleanValue());
        if (acct.hasOwner())
            view.put("owner", acct.getOwnerName());
        // The resource is looked up again from the account's own resource id so claimants are
        // matched by that resource's name.
        Resource res = (Resource)session.getObject(Type.RESOURCE, acct.getResourceId());
        List claimants = new ArrayList();
        List users = getClaimants(session, res, acct.getAccountId());
        for (int i = 0; i < users.size(); i++)
            claimants.add(((WSUser)users.get(i)).getName());
        view.put("claimants", claimants);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException("A ReconciledAccount view cannot be checked in");
    }

    /**
     * Pairs one explanation entry, kept as it is, with whether it came from the errors list.
     */
    static GenericObject item(Object message, boolean error) {
        GenericObject item = new GenericObject();
        item.put("message", message);
        item.put("error", error);
        return item;
    }

    /** The resource of an account name "&lt;account id&gt;@&lt;resource&gt;". */
    static Resource getResource(ViewMaster session, String name) throws GarrefenException {
        // Splitting at the last '@' lets the account id itself contain '@': "a@b@Res" gives
        // resource "Res" and account id "a@b". A null name or one without '@' is an error.
        int at = (name != null) ? name.lastIndexOf('@') : -1;
        if (at < 0)
            throw new GarrefenException(new Message("Not an account name: " + name));
        return (Resource)session.getObject(Type.RESOURCE, name.substring(at + 1));
    }

    /** The account id of an account name "&lt;account id&gt;@&lt;resource&gt;". */
    static String getAccountId(String name) {
        // No check here: callers must pass a name that already got through getResource, or
        // substring fails on the -1 index.
        return name.substring(0, name.lastIndexOf('@'));
    }

    /**
     * The Account kept for the named account, the one of the given
     * accountGUID when the option has one.
     */
    static Account getAccount(ViewMaster session, String name, Map options) throws GarrefenException {
        Resource res = getResource(session, name);
        // A non-empty accountGUID option is tried first, and the first match wins. When the option
        // is absent or empty, or nothing matches, the account is looked up by the id in the name.
        Object guid = (options != null) ? options.get("accountGUID") : null;
        Account acct = null;
        if (guid != null && guid.toString().length() > 0) {
            List found = session.getCache().getObjects(Type.ACCOUNT, Account.withResourceAndGUID(res, guid.toString()));
            if (found != null && found.size() > 0)
                acct = (Account)found.get(0);
        }
        if (acct == null)
            acct = ReconTask.findAccount(session, res, getAccountId(name));
        // Neither lookup found a record, so the name is reported as having no reconciled account.
        if (acct == null)
            throw new GarrefenException(new Message("No reconciled account " + name));
        return acct;
    }

    /** The users that claim the account. */
    static List getClaimants(ViewMaster session, Resource res, String accountId) throws GarrefenException {
        List claimants = new ArrayList();
        // Scans every user in the cache, so the cost grows with the number of users. A user counts
        // as a claimant when it holds resource info for this resource's name and this account id.
        List users = session.getCache().getObjects(Type.USER);
        for (int i = 0; users != null && i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            if (user.getResourceInfo(res.getName(), accountId) != null)
                claimants.add(user);
        }
        return claimants;
    }
}
