package com.garrefen.task;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers that share the repository: each records itself as a
 * Server object.
 */
public class ServerRegistry {

    public static final String code_id =
        "$Id: ServerRegistry.java,v 1.1 2026/12/17 devuser Exp $";

    /** The names of the known servers, in the order of the repository. */
    public static List listKnownServers(LighthouseContext context) throws GarrefenException {
        List names = new ArrayList();
        QueryResult qr = context.listObjects(Type.SERVER, null);
        while (qr != null && qr.hasNext())
            names.add(qr.next().getName());
        return names;
    }
}
