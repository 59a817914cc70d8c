/*
 * Import command that makes sure the user with id Administrator references every admin group named
 * by a key of the argument map. The user is checked out under the name "upgrade", each missing
 * group is fetched by name and added, and the user is checked back in. If anything fails before
 * the check-in, the lock is released instead. Only the map keys are used, and the user cache
 * consistency number is bumped after a successful check-in.
 */
package com.garrefen.session;

import com.garrefen.object.AdminGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AdministratorUpdater implements ImportCommand {
    public static final String code_id =
        "$Id: AdministratorUpdater.java,v 1.2 2008/11/05 21:56:55 dev0001 Exp $";

    public AdministratorUpdater() {
    }

    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        WSUser administrator = (WSUser) _repo.checkout(Type.USER, "#ID#Administrator", who);
        boolean checkedIn = false;
        try {
        // With null or empty arguments, the user is still checked in unchanged.
        if (args != null && args.size() > 0) {
            ArrayList aglist = administrator.getAdminGroupRefs();
            for (Iterator it = args.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry != null) {
                    String capname = entry.getKey().toString();
                    if (capname != null) {
                        // An administrator with no admin groups yet gets every named group added.
                        {
                            boolean found = false;
                            ObjectRef agref;
                            for (int i = 0; aglist != null && i < aglist.size(); i++) {
                                agref = (ObjectRef) aglist.get(i);
                                // Matching is by reference name, so a key equal to an existing
                                // group's name adds nothing.
                                if (agref != null && agref.getName().equals(capname)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                AdminGroup ag = (AdminGroup) _repo.get(Type.ADMIN_GROUP, capname);
                                administrator.addAdminGroup(ag);
                            }
                        }
                    }
                }
            }
        }
        _repo.checkin(administrator, who);
        checkedIn = true;
        } finally {
            // Unlocks only when the check-in did not complete, so an exception does not leave the
            // checkout lock held.
            if (!checkedIn) {
                _repo.unlock(Type.USER, "#ID#Administrator", who);
            }
        }
        // Reached only after a successful check-in, since any exception leaves the method first.
        ctx.getServer().bumpCacheConsistencyNumber(Type.USER);
    }
}
