package com.garrefen.session;

import com.garrefen.repository.Repository;
import com.garrefen.server.Server;

/**
 * An importer context provides an Importer Command access to a session,
 * a repository, and the session's server.  When passed to a command,
 * the context provides all the references needed to update the repository.  
 */

public class ImporterContext
    implements Cloneable {

    public static final String code_id =
            "$Id: ImporterContext.java,v 1.3 2009/03/06 20:15:16 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Private Instance Data
    //
    //--------------------------------------------------------------------------
    
    private Repository _repo;
    private Server _server;
    private Session _session;
    
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public ImporterContext (Repository repo, Server server, Session session) {
        // References are stored as given, without null checks.
        _repo = repo;
        _server = server;
        _session = session;
    }
    
    /**
     * Shallow copy, so the clone shares the same repository, server and session. The catch cannot
     * be reached while the class implements Cloneable, so null is never returned in practice.
     */
    @Override
    public Object clone() {
        
        Object clone = null;
        
        try {
            
            clone = super.clone();
             
        } catch (Exception ex) {
            // ignore, should never happen because we implement Cloneable
        } 
            
        return clone;
    }

    //--------------------------------------------------------------------------
    //
    // ImporterContext Methods
    //
    //--------------------------------------------------------------------------
    
    public Repository getRepository () { return _repo; }
    public Server getServer () { return _server; }
    public Session getSession () { return _session; }
    
}
