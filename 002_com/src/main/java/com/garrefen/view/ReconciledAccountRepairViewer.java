/*
 * Applies one reconciliation response to a single account named "<account id>@<resource>", then
 * reconciles that account again and waits for it. The name is split with the helpers of
 * ReconciledAccountViewer; check in needs EXECUTE on the resource, and repair must parse as an
 * Account.Response. CREATE_NEW_USER fills in and checks in a User view, or returns it unsaved. The
 * other responses resolve their users, need MODIFY on each, and pass the account's current
 * situation with those users to ReconTask.respond.
 */
package com.garrefen.view;

import com.garrefen.adapter.ResourceAdapterBase;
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
 * Repairs a reconciled account ("ReconciledAccountRepair:&lt;account
 * id&gt;@&lt;resource&gt;"): checking in a view whose "repair" names a
 * response applies it (LINK_ACCOUNT to the user "claimant";
 * UNLINK_ACCOUNT from the users "claimant" names, a name or id or a list
 * of them, else from all claimants; CREATE_ACCOUNT, DELETE_ACCOUNT,
 * DISABLE_ACCOUNT on the resource; CREATE_NEW_USER makes a user of the
 * account, or with the option applyTentatively returns that user's view
 * as the result "user" for editing) and reconciles the account anew.
 */
public class ReconciledAccountRepairViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconciledAccountRepairViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A ReconciledAccountRepair view needs an account name");
    }

    /**
     * The name is not read; a fresh view proposes DO_NOTHING, so checking it in unchanged returns
     * an empty result.
     */
    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        view.put("repair", Account.Response.DO_NOTHING.getId());
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // The account name comes from the view itself. getResource rejects a name without '@'
        // before getAccountId is called, and getAccountId relies on that.
        String name = ReconcilePolicyViewer.getViewName(view);
        Resource res = ReconciledAccountViewer.getResource(session, name);
        session.checkPermission(res, Right.EXECUTE);
        String accountId = ReconciledAccountViewer.getAccountId(name);
        // Unrecognised repair text gives null and is reported with the text that was given.
        Account.Response response = Account.Response.fromString(view.getString("repair"));
        if (response == null)
            throw new GarrefenException(new Message("Not a response: " + view.getString("repair")));
        GarrefenResult result = new GarrefenResult();
        // DO_NOTHING returns before any reconcile, so no message is added.
        if (Account.Response.DO_NOTHING.equals(response))
            return result;

        if (Account.Response.CREATE_NEW_USER.equals(response)) {
            // The User view gets the account id and a one-element resources list holding this
            // resource's name, so the new user is built from this account.
            GenericObject user = session.createView("User", null);
            user.put("garrefen.accountId", accountId);
            List resources = new ArrayList();
            resources.add(res.getName());
            user.put("garrefen.resources", resources);
            // With applyTentatively, the unsaved user view is returned as "user", and both the
            // user check in and the closing reconcile are skipped.
            if (isTrue(options != null ? options.get("applyTentatively") : null)) {
                result.addNamedResult("user", user);
                return result;
            }
            // The User check in's result replaces result, so the closing message is added to it.
            result = session.checkinView(user, null);
        }
        else {
            List users = new ArrayList();
            Object claimant = view.get("claimant");
            // claimant may be a List of names or a single String, which is wrapped in a
            // one-element list. Each entry is cast to String and looked up as a user.
            List names = (claimant instanceof List) ? (List)claimant : null;
            if (claimant instanceof String) {
                names = new ArrayList();
                names.add(claimant);
            }
            if (names != null) {
                for (int i = 0; i < names.size(); i++)
                    users.add(session.getObject(Type.USER, (String)names.get(i)));
            }
            else if (!Account.Response.LINK_ACCOUNT.equals(response)) {
                // With no claimant, LINK_ACCOUNT keeps an empty user list. Every other response
                // acts on all users found to claim the account.
                users = ReconciledAccountViewer.getClaimants(session, res, accountId);
            }
            // MODIFY is checked on every user before respond is called, so one refusal stops the
            // repair before anything changes.
            for (int i = 0; i < users.size(); i++)
                session.checkPermission((WSUser)users.get(i), Right.MODIFY);
            // Falls back to UNKNOWN when the account has no record or no situation, so respond is
            // never given a null situation.
            Account.Situation situation = Account.Situation.UNKNOWN;
            Account acct = ReconTask.findAccount(session, res, accountId);
            if (acct != null && acct.getSituation() != null)
                situation = acct.getSituation();
            ReconTask.respond(session, ResourceAdapterBase.getAdapterProxy(res, session), res, accountId,
                              situation, response, users);
        }
        // Runs after either branch: an ACCOUNT-mode reconcile of just this account, synchronously,
        // so the stored situation reflects the repair when check in returns.
        ReconcileViewer.launch(session, res, ReconTask.MODE_ACCOUNT, accountId, true);
        result.addMessage(new Message("Applied " + response.getId() + " to " + name));
        return result;
    }
}
