/*
 * Import step that checks out the user with id "#ID###Reset##" as "upgrade" and clears both of its
 * group reference lists. It then checks the user back in and bumps the USER cache consistency
 * number, so cached users are treated as changed.
 */
package com.garrefen.session;

import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.Map;

//
// Clears the admin group and controlled object group
// references of the Reset user.
//

public class ResetUpdater
    implements ImportCommand
{
    public static final String code_id =
        "$Id: ResetUpdater.java,v 1.4 2008/11/05 21:56:55 builder Exp $";

    public ResetUpdater()
    {
    }

    public void process(ImporterContext ctx, Map args)
            throws GarrefenException
    {
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        WSUser reset = (WSUser)_repo.checkout(Type.USER, "#ID###Reset##", who);
        reset.setAdminGroupRefs(null);
        reset.setControlledObjectGroupRefs(null);
        _repo.checkin(reset, who);
        ctx.getServer().bumpCacheConsistencyNumber(Type.USER);
    }
}
