/*
 * A variant of the set function that keeps all of ExSet's parsing, post-processing and evaluation
 * and changes only the element name it reports, which defaults to setlist.
 */
package com.garrefen.expression;

/**
 * Variant of "set" that presents itself as "setlist".
 */
public class ExSetList extends ExSet {
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////    
    
    /** CVS ID */
    public static final String  code_id = "$Id: ExSetList.java,v 1.3 2009/03/06 20:02:09 jsmith Exp $"; 

    //////////////////////////////////////////////////////////////////////
    //
    // ExNode interface
    //
    //////////////////////////////////////////////////////////////////////    
    
    public ExSetList() {
    }
    
    /**
     * Assigns the inherited field after the implicit no-argument super constructor runs, which has
     * the same effect as ExSet's name-taking constructor.
     */
    public ExSetList(String elName) {
        _elName = elName;
    }
    
    /**
     * A non-null element name from the constructor wins, so new ExSetList("x") reports x rather
     * than setlist.
     */
    public String getFunctionName() {
        if (_elName != null)
            return _elName;
        return "setlist";
    }
 
}
