/*
 * Import command that restores the object passed as "object" only when the repository has no
 * object with the same type and id, so existing objects are left untouched. "upgrade" is passed as
 * the caller name to restore.
 */
package com.garrefen.session;

import com.garrefen.object.PersistentObject;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.Map;

public class AddIfNotExists implements ImportCommand {
    public static final String code_id =
        "$Id: AddIfNotExists.java,v 1.6 2008/11/05 21:56:55 dev0001 Exp $";

    public AddIfNotExists() {
    }
    
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        Repository repo = ctx.getRepository();
        
        PersistentObject obj = (PersistentObject)args.get("object");
        
        PersistentObject existing = repo.getIfExists(obj.getType(), obj.getId());
        
        if (existing == null) {
            repo.restore(obj, "upgrade");
        }

    }
}
