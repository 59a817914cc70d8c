/*
 * Prints one line per repository object whose counter value is above 1, with its last change date
 * and modifier, then the number of such objects. With a type argument only that type is scanned,
 * otherwise every type from Type.getTypes except the two log types.
 */
package com.garrefen.install;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * The console's inventory: the objects of the repository that were
 * changed after they were stored the first time, by type (all types, or
 * the one named).
 *
 * <pre>
 *   inventory [type]
 * </pre>
 */
public class Inventory {

    public static final String code_id =
        "$Id: Inventory.java,v 1.1 2026/12/17 devuser Exp $";

    public static void run(Vector args, PrintWriter out) throws GarrefenException {
        Type[] types;
        // Element 0 of args is the command word, so the type name is the second element; an
        // unknown name prints a message and lists nothing.
        if (args.size() > 1) {
            Type type = Type.findType((String)args.get(1));
            if (type == null) {
                out.println("Unknown type: " + args.get(1));
                return;
            }
            types = new Type[] { type };
        }
        else
            types = Type.getTypes();

        Repository repo = Server.getServer().getRepository();
        int count = 0;
        for (int t = 0; t < types.length; t++) {
            // Log objects are never scanned, even when named, which prints 0 modified objects.
            if (Type.LOG.equals(types[t]) || Type.SYSLOG.equals(types[t]))
                continue;
            RepositoryResult rr = repo.get(types[t]);
            while (rr.hasNext()) {
                PersistentObject po = rr.next().getObject();
                if (po.getCounterValue() > 1) {
                    out.println(types[t].getName() + ":" + po.getName() + "  modified "
                                + Util.dateToString(po.getLastModDate()) + " by " + po.getLastModifier());
                    count++;
                }
            }
        }
        out.println(count + " modified objects");
    }
}
