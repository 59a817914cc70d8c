/*
 * Maps an account on a resource to the users it may belong to, as a read-only view. The view name
 * gives the resource and the account id. The code checks the view right on the resource, then runs
 * the reconciliation correlation with the resource's adapter, policy and scopes, and turns the
 * user lists into plain named objects. Creating or checking in the view always throws.
 */
package com.garrefen.view;

import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.recon.ReconPolicy;
import com.garrefen.recon.ReconTask;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The users an account ("AccountCorrelation:&lt;account id&gt;@&lt;resource&gt;")
 * may belong to: matches.claimants (the users claiming it),
 * matches.correlated (the users the resource's correlation rule matches
 * and its confirmation rule confirms) and, with the option
 * includeUnconfirmed, matches.unconfirmed (the matched users not
 * confirmed). Each user is an object named by the user's name with its
 * id.
 */
public class AccountCorrelationViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: AccountCorrelationViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // No view can be built without an account name, so only checkoutView yields one.
        throw new GarrefenException("An AccountCorrelation view needs an account name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Resource res = ReconciledAccountViewer.getResource(session, name);
        // The permission check runs before the correlation, so a caller without the view right
        // gets the exception before the adapter is used.
        session.checkPermission(res, Right.VIEW);
        String accountId = ReconciledAccountViewer.getAccountId(name);
        // correlate returns an array of lists: index 1 fills matches.correlated, and index 0 is
        // used only to work out the unconfirmed users.
        List[] matches = ReconTask.correlate(session, null, ResourceAdapterBase.getAdapterProxy(res, session), res,
                                             accountId, ReconPolicy.load(session), ReconPolicy.getScopes(res));
        GenericObject view = new GenericObject();
        view.put("matches.claimants", users(ReconciledAccountViewer.getClaimants(session, res, accountId)));
        view.put("matches.correlated", users(matches[1]));
        if (isTrue(options != null ? options.get("includeUnconfirmed") : null)) {
            // The code copies the list so that removeAll leaves the returned list alone. For
            // example, matches[0] = {a, b, c} and matches[1] = {b} give the unconfirmed list {a,
            // c}. removeAll compares elements with equals.
            List unconfirmed = new ArrayList(matches[0]);
            unconfirmed.removeAll(matches[1]);
            view.put("matches.unconfirmed", users(unconfirmed));
        }
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // The view is read-only, so checking it in is always refused.
        throw new GarrefenException("An AccountCorrelation view cannot be checked in");
    }

    /**
     * Keeps the input order. Every element is cast to WSUser, and each becomes a GenericObject
     * named by the user's name, holding "id" and "name".
     */
    static List users(List users) {
        List list = new ArrayList();
        for (int i = 0; i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            GenericObject u = new GenericObject();
            u.setName(user.getName());
            u.put("id", user.getId());
            u.put("name", user.getName());
            list.add(u);
        }
        return list;
    }
}
