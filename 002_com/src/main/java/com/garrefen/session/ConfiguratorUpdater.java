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

/**
 * This upgrade command is used to update Configurator.user with a list of
 * Admin Group references.
 * 
 * An example of how this command can be used to add admin groups to Configurator:
 * 
 * - <ProcessTask class='com.garrefen.session.ConfiguratorUpdater'>
 *    <Map>
 *       <MapEntry key='AccountsPlus - Forgotten Password Reset Capabilities'/>
 *       <MapEntry key='AccountsPlus - Forgotten Password Reset Configuration'/>
 *       <MapEntry key='AccountsPlus - Forgotten Password Reset Security Images'/>
 *       <MapEntry key='AccountsPlus - Forgotten Password Reset Security Questions'/>
 *       <MapEntry key='AccountsPlus - Self Service Preferences'/>
 *    </Map>
 *  </ProcessTask>
 * 
 */
public class ConfiguratorUpdater implements ImportCommand {
    
    public static final String code_id = "$Id: ConfiguratorUpdater.java,v 1.3 2009/03/06 20:15:16 devuser Exp $";

    /**
     * Add the admin groups named by the map keys to Configurator.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        
        // Configurator stays locked for the whole method. It is checked in, and the user cache
        // bumped, even when args is empty or adds nothing.
        WSUser configurator = (WSUser) _repo.checkout(Type.USER, "#ID#Configurator", who);
        boolean checkedIn = false;
        try {
        
        // Only the map keys are read, as admin group names. Values are ignored, which is why the
        // example entries have none.
        if (args != null && args.size() > 0) {
        	Iterator it = args.entrySet().iterator();
            Map.Entry entry = null;
        	String capname = null;
        	ArrayList aglist = configurator.getAdminGroupRefs();
        	ObjectRef agref = null;
        	while(it.hasNext()) {
        		entry = (Map.Entry)it.next();
        		if (entry != null) {
                    capname = entry.getKey().toString();
                    if (capname != null) {
                        boolean found = false;
                        // Matching is by exact ObjectRef name, so groups already referenced are
                        // not added twice. A null list skips the scan and adds every group.
                        for(int i=0; aglist != null && i<aglist.size(); i++) {
                            agref = (ObjectRef)aglist.get(i);
                            if (agref != null && agref.getName().equals(capname)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Each named admin group must exist in the repository, since the
                            // result of get is passed straight to addAdminGroup.
                            AdminGroup ag = (AdminGroup) _repo.get(Type.ADMIN_GROUP, capname);
                            configurator.addAdminGroup(ag);
                        }
        			}
        		}
        	}
        }
        _repo.checkin(configurator, who);
        checkedIn = true;
        } finally {
            if (!checkedIn) {
                _repo.unlock(Type.USER, "#ID#Configurator", who);
            }
        }
        ctx.getServer().bumpCacheConsistencyNumber(Type.USER);
    }
}
