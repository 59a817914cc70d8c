/*
 * Looks up one name; VariableExpander.expand appends a non-null result and drops a null one.
 */
package com.garrefen.util;

public interface VariableResolver {

    public static final String code_id = "$Id: VariableResolver.java,v 1.5 2008/11/05 21:58:58 devuser1 Exp $";

    public Object resolveVariable(String name) throws GarrefenException;
}
