/*
 * Merges the adapter names passed under the "add" argument into the stored "resource.adapters"
 * property, then records ResourceManagerVersion as 2.0, so the merge happens only while that
 * version property is unset. process reads both properties through GarrefenProperties, calls
 * combineLists when an adapter list already exists, and writes the result back. A null or empty
 * args map makes process do nothing.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ResourceManagerUpdater implements ImportCommand
{
    public static final String code_id = "$Id: ResourceManagerUpdater.java";

    private static final String CLASS = "com.garrefen.session.ResourceManagerUpdater";   
    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    public void process( ImporterContext ctx, Map args ) throws GarrefenException {

        final String method = "process";
        if ( TRACE.level1( method ) )
        {
            TRACE.entry1( method );
        }

        String who = "ResourceManagerUpdater";

        if ( args != null && args.size() > 0 )
        {
            // A null version is the only case that triggers the merge; once "2.0" is stored below,
            // later runs skip it.
            String RMVer = GarrefenProperties.getString("ResourceManagerVersion");

            if ( TRACE.level3( method ) )
            {
                final String msg = "ResourceManagerVersion:\n" + RMVer;                
                TRACE.info3( method, msg );
            }

            if (RMVer == null) {
                final String command = "add" ;
                // The "add" entry must be an ArrayList of adapter names; combineLists appends to
                // this same list, so it is changed in place.
                ArrayList newList = (ArrayList) args.get(command);
                String currList = GarrefenProperties.getString("resource.adapters");

                if ( TRACE.level3( method ) )
                {
                    final String msg = "Current Resources:\n" + currList;                
                    TRACE.info3( method, msg );
                }

                String combinedList;

                if (currList != null) {
                    combinedList = combineLists(currList, newList);

                    if ( TRACE.level3( method ) )
                    {
                        final String msg = "New Resource List:\n" + combinedList;                
                        TRACE.info3( method, msg );
                    }
                }
                else
                {
                    // With no stored property, the new list alone is joined with ';'.
                    combinedList = Util.listToString(newList, ";");
                }
                // The adapter list is stored before the version, so the version marks the merge as
                // done only after the list is written.
                GarrefenProperties.storeProperty("resource.adapters", combinedList, true);
                GarrefenProperties.storeProperty("ResourceManagerVersion", "2.0");

            }

            if ( TRACE.level1( method ) )
            {
                TRACE.exit1( method );
            }
        }
    }        

    /**
     * Splits slist1 on ';' and appends each token not already in list2, so list2's entries come
     * first and the stored entries follow in their stored order. Example: stored "A;B" and list2
     * [B, C] give [B, C, A] before joining. A token repeated in slist1 is added once, because each
     * add is checked against the growing list.
     */
    private String combineLists(String slist1, List list2)
    {
        final String method = "combineLists";

        if ( TRACE.level1( method ) )
        {
            TRACE.entry1( method );
        }

        StringTokenizer toks = new StringTokenizer (slist1, ";");

        while (toks.hasMoreElements()) {
            String tok = toks.nextToken();

            if ( TRACE.level3( method ) )
            {
                final String msg = "tok:\n" + tok;                
                TRACE.info3( method, msg );
            }

            if (!list2.contains(tok)) {
                list2.add(tok);
            }
        }

        if ( TRACE.level1( method ) )
        {
            TRACE.exit1( method );
        }

        return Util.listToString(list2, ";");

    }
}
