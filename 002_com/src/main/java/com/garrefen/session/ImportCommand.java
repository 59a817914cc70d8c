package com.garrefen.session;

import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Some items, after having been imported to the server,
 * require special attention in order to complete an import.
 * This includes, but is not limited to:
 * - execute a command
 * - invoke a method of an object to be imported
 * - merge a result object with an existing repository object
 * Commands perform arbitrarily complex operations
 */
public interface ImportCommand {
    public static final String code_id =
        "$Id: ImportCommand.java,v 1.5 2008/11/05 21:56:55 devuser Exp $";

    /**
     * Runs the command after import. ctx gives the session, repository and server, and args holds
     * the command's own parameters.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException;
}
