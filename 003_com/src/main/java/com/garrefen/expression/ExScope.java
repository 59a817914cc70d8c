package com.garrefen.expression;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

/**
 * A scope represents lexical variable bindings in a methodlike
 * or blocklike context.
 */
class ExScope {
    /** CVS ID */
    public static final String code_id = "$Id: ExScope.java,v 1.4 2008/11/05 21:58:45 jsmith Exp $";

    /** Next scope in chain */
    private ExScope             _next;
    /** Node related to this scope, normally a defun or define */
    private ExNode              _node;
    /**
     * Temporary area where parameters can be stored temporarily.
     */
    private ExNode[]            _arglist;
    /** Values for bindings, indexed by the variable ordinal minus one. */
    private DynamicList			_bindings;

   //////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    //////////////////////////////////////////////////////////////////////
    
    public ExScope(ExState state) {
        // A scope starts with no bindings; slots are filled by setBinding.
        _bindings = new DynamicList();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Misc
    //
    //////////////////////////////////////////////////////////////////////

    public ExScope getNext() {
        return _next;
    }

    public void setNext(ExScope next) {
        _next = next;
    }

    public ExNode getNode() {
        return _node;
    }

    public void setNode(ExNode node) {
        _node = node;
    }

    public ExNode[] getArglist() {
        return _arglist;
    }

    public void setArglist(ExNode[] arglist) {
        _arglist = arglist;
    }
    
    /**
     * Delete existing bindings.
     */
    public void clearBindings() {
        // Each held value is freed before the list is cleared, releasing the reference this scope
        // owned. Empty slots are skipped.
        int max = _bindings.size();
        for (int i = 0; i < max; i++) {
            ExValue v = (ExValue)_bindings.get(i);
            
            if (v != null) {
                v.free();
            }
        }
        _bindings.clear();
    }
   
    /**
     * Initialize bindings. This is normally called when an
     * existing scope is replaced by an inner one. The new data
     * is provided.
     */
    public void initBindings(ExNode node, ExNode[] arglist) {
        // A null node leaves the scope untouched, including its arglist and existing bindings.
        if (node != null) {
            _node = node;
            _arglist = arglist;
            clearBindings();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    //
    // Bindings (AKA variable values)
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Get the value bound to a variable in this scope.
     *
     * @param ordinal The ordinal of the variable to lookup. An ordinal
     *        of 0 or less is unresolved and raises an exception.
     */
    public ExValue getBinding(int ordinal) 
        throws GarrefenException {

        ExValue value = null;
        
        if (ordinal > 0) {
        	// Ordinals are 1-based, so ordinal 1 reads slot 0.
        	ordinal--;
        	value = (ExValue)_bindings.get(ordinal);
        }
        else {
            String msg = "Unresolved variable at ordinal " + 
                Util.itoa(ordinal) + ".";
            throw new GarrefenException(msg);
        }
        return value;
    }

    /**
     * Set the value bound to a variable in this scope.
     * 
     * @param ordinal The ordinal of the variable to bind. An ordinal
     *            of 0 or less is unresolved; the value is freed and an
     *            exception is raised.
     */
    public void setBinding(int ordinal, ExValue value) 
        throws GarrefenException {

        if (ordinal > 0) {
        	ordinal--;
        	
        	// Release any existing value
            ExValue cur = (ExValue)_bindings.get(ordinal);
            if (cur != null) {
                cur.free();
            }

            _bindings.set(ordinal, value);
        }
        else {
            // The value is freed even on failure, so the caller's reference is consumed either
            // way.
            if (value != null) {
                value.free();
            }
        	String msg = "Unresolved variable at ordinal " + 
                Util.itoa(ordinal) + ".";
            throw new GarrefenException(msg);
        }
    }
    
}
