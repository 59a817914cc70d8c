package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * This exception is thrown by the provisioning engine
 * when all of the assigned resources for a user are not
 * in the update list prior to clearing the WSAttributes
 * of a user in the PV_DELETE operation.
 */
public class DeprovisionRequired extends GarrefenException
{
    public static final String code_id = "$Id: DeprovisionRequired.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public DeprovisionRequired(String uid, String resources) {
        super(new Message("PV_DEPROVISION_REQUIRED", uid, resources));
    }
    public DeprovisionRequired(Message err) {
        super(err);
    }
}
