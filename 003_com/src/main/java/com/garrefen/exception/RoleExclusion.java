package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * RoleExclusion exceptions should be thrown when a validation error
 * indicates that a role is present that is mutually exclusive
 * with an already assigned role.
 */
public class RoleExclusion extends GarrefenException
{
    public static final String code_id = "$Id: RoleExclusion.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public RoleExclusion() {
        return;
    }

    public RoleExclusion(String err) {
        super(err);
    }

    public RoleExclusion(Message err) {
        super(err);
    }
}
