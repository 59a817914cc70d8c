/*
 * Session class in this package that adds no behavior of its own. Each constructor passes its
 * arguments straight to the matching constructor of the server InternalSession, and the
 * three-argument one is private, so only this class can call it.
 */
package com.garrefen.session;

import com.garrefen.object.Subject;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

public class InternalSession
    extends com.garrefen.server.InternalSession {

    public static final String code_id =
        "$Id: InternalSession.java,v 1.3 2009/03/06 20:15:16 devuser Exp $";

    public InternalSession ()
        throws GarrefenException {
        super();
    }
    
    public InternalSession (Server server)
        throws GarrefenException {
        
        super(server);
    }

    private InternalSession (Server server, Subject user, String id)
        throws GarrefenException {
        
        super (server, user, id);
    }
    
}
