package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.recon.ReconTask;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected accounts of a user and keeps the user. Accounts
 * marked "unassign" also lose their direct assignment, so that a later
 * reprovision does not create them again. With resourceAccounts.selectAll
 * the Lighthouse account is selected too: the user is deleted with all
 * its accounts. With only the Lighthouse account targeted the user is
 * deleted and its accounts are left on their resources, unlinked.
 * Accounts marked "unlink" are not deleted: they are only taken out of
 * the user's accounts.
 */
public class DeprovisionViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: DeprovisionViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.DEPROVISION;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        List targets = ops.getTargets();
        if (targets == null || (targets.size() == 1 && targets.contains(UserViewer.LIGHTHOUSE)))
            return getProvisioner().deleteAccount(ops);
        targets.remove(UserViewer.LIGHTHOUSE);
        List unassign = new ArrayList();
        List unlink = new ArrayList();
        List accounts = view.getList(ATT_ACCOUNTS);
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            GenericObject acc = (GenericObject)accounts.get(i);
            if (acc.getBoolean("unassign") && (targets == null || targets.contains(acc.getName())))
                unassign.add(acc.getName());
            if (acc.getBoolean("unlink") && targets.remove(acc.getName()))
                unlink.add(acc);
        }
        GarrefenResult result = getProvisioner().deProvision(ops);
        for (int i = 0; i < unlink.size(); i++) {
            GenericObject acc = (GenericObject)unlink.get(i);
            ReconTask.unlink(session, (WSUser)session.getObject(Type.USER, ops.getUserName()),
                             (Resource)session.getObject(Type.RESOURCE, acc.getName()), acc.getString("accountId"));
        }
        if (!unassign.isEmpty()) {
            WSUser user = (WSUser)session.checkoutObject(Type.USER, ops.getUserName(), null);
            List refs = new ArrayList();
            List old = user.getPrivateServiceRefs();
            for (int i = 0; old != null && i < old.size(); i++) {
                ObjectRef ref = (ObjectRef)old.get(i);
                if (!Type.RESOURCE.equals(ref.getType()) || !unassign.contains(ref.getNameOrId()))
                    refs.add(ref);
            }
            user.setPrivateServiceRefs(refs);
            session.checkinObject(user, null);
        }
        return result;
    }
}
