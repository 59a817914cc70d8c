/*
 * A variant of the set function that keeps all of ExSet's parsing, post-processing and evaluation
 * and changes only the element name it reports, which defaults to setvar.
 */
package com.garrefen.expression;

/**
 * Variant of "set" that presents itself as "setvar".
 */
public class ExSetVar extends ExSet {
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////    
    
    /** CVS ID */
    public static final String  code_id = "$Id: ExSetVar.java,v 1.3 2009/03/06 20:02:10 jsmith Exp $"; 

    //////////////////////////////////////////////////////////////////////
    //
    // ExNode interface
    //
    //////////////////////////////////////////////////////////////////////    
    
    public ExSetVar() {
    }
    
    /**
     * Assigns the inherited field after the implicit no-argument super constructor runs, which has
     * the same effect as ExSet's name-taking constructor.
     */
    public ExSetVar(String elName) {
        _elName = elName;
    }
    
    /**
     * A non-null element name from the constructor wins, so new ExSetVar("x") reports x rather
     * than setvar.
     */
    public String getFunctionName() {
        if (_elName != null)
            return _elName;
        return "setvar";
    }
}
