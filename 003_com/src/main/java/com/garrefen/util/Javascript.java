package com.garrefen.util;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Interface to Mozilla Rhino
 *
 */
public class Javascript {
    
    public static final String code_id = "$Id: Javascript.java,v 1.4 2009/03/06 20:01:16 devuser Exp $"; 
    
    /** Evaluate the script code given the specified global variables.
     @param script Script code to evaluate.
     @param globalVariables Map of name/value pairs representing global variables
                            that must be defined before evaluating the script.
     @param scriptName Name to assign to this script for messages.
     @return String representing the result of evaluating the script.
     @exception Exception */
    public static String run( String script, Map globalVariables, String scriptName )
      throws Exception {
        Object result = evaluate( script, globalVariables, scriptName );
        // The result is converted using JavaScript string rules, not Object.toString.
        String output;
        Context.enter();
        try {
            output = Context.toString( result );
        }
        finally {
            Context.exit();
        }
        return( output );
    }
    
    /** Evaluate the script code given the specified global variables.
     @param script Script code to evaluate.
     @param globalVariables Map of name/value pairs representing global variables
                            that must be defined before evaluating the script.
     @param scriptName Name to assign to this script for messages.
     @return Object representing evaluation result.
     @exception Exception */
    public static Object evaluate( String script, Map globalVariables, String scriptName )
      throws Exception {
        Object output = null;
        // Context.enter binds a Rhino context to the current thread. The finally block below
        // always calls exit, even when evaluation throws.
        Context cx = Context.enter();
                
        try
        {
            // A fresh scope is created on every call, so variables defined by one evaluation are
            // not visible to the next.
            Scriptable scope = cx.initStandardObjects( null );
            if ( globalVariables != null ) {
                Iterator iter = globalVariables.entrySet().iterator();
                while ( iter.hasNext() ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    Object key = entry.getKey();
                    // A non-String key aborts the call before the script runs. Variables already
                    // put are discarded together with the scope.
                    if ( !( key instanceof String ) ) {
                        throw new Exception( "globalVariables key must be a string" );
                    }
                    Object value = entry.getValue();
                    // Null values are skipped, so that name stays undefined inside the script.
                    if ( value != null ) {
                        Scriptable jsArgs = Context.toObject( value, scope );
                        scope.put( (String)key, scope, jsArgs );
                    }
                }
            }
            // The 1 is the starting line number reported in script error messages.
            output =  cx.evaluateString( scope, script, scriptName, 1, null );
        }
        finally {
            Context.exit();
        }
        return( output );
    }
}
