/*
 * Lifts a user's lock-out. The base class checks the UNLOCK right on the user at checkout and
 * check-in, then calls act. act reloads the user from the provisioning options and has an
 * InternalSession built on the caller's subject unlock that user, passing the acting user.
 */
package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

/**
 * Lifts the password and question lock-out of a user.
 */
public class UnlockViewer extends UserActionViewer {

    public static final String code_id =
        "$Id: UnlockViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected Right getRight() {
        return Right.UNLOCK;
    }

    protected GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException {
        // Only the user name in ops is used. The account selection in the view and the targets in
        // ops play no part in this action.
        WSUser user = (WSUser)session.getObject(Type.USER, ops.getUserName());
        new InternalSession(Server.getServer(), session.getSubject(), null).unlockUser(user, session.getUser());
        return new GarrefenResult();
    }
}
