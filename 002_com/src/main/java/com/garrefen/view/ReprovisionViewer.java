package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Brings the selected accounts of a user in step with it: creates the
 * missing ones (with getToBeCreatedResourceAccounts) and deletes those on
 * resources it is no longer assigned (with getToBeDeletedResourceAccounts).
 */
public class ReprovisionViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: ReprovisionViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_CREATE = "getToBeCreatedResourceAccounts";
    public static final String OP_DELETE = "getToBeDeletedResourceAccounts";
    public static final String OP_FETCH = "FetchAccounts";

    Map _options;

    protected Right getRight() {
        return Right.PROVISION;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        _options = options;
        return super.checkinView(session, view, options);
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        // options that name nothing (the reprovision page's) leave a full reprovision
        if (_options != null && !_options.isEmpty()) {
            ops.setNoCreate(!isTrue(_options.get(OP_CREATE)));
            ops.setNoDelete(!isTrue(_options.get(OP_DELETE)));
            ops.setFetchAccounts(isTrue(_options.get(OP_FETCH)));
        }
        return getProvisioner().reProvision(ops);
    }
}
