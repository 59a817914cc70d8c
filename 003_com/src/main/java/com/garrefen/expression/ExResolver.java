package com.garrefen.expression;

import com.sun.idm.debugger.common.Variables;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The ExResolver interface is provided to solve
 * references and call and rule invocations that cannot be solved within the
 * scope of the expression itself.
 */
public interface ExResolver
{
    public static final String code_id = "$Id: ExResolver.java,v 1.7 2008/11/05 21:58:45 devuser Exp $";
    
    /**
     * A single instance created once with the interface and shared by every implementation.
     */
    public static final ExValue PASS = new ExValue("pass");

    public Object resolveReference(ExState state, String name) throws GarrefenException;

    public Object resolveCall(ExState state, String name, List args) throws GarrefenException;

    /**
     * Rule arguments arrive by name in a map, while call arguments are positional in a list.
     */
    public Object resolveRule(ExState state, String name, Map args) throws GarrefenException;
    
    public Map getRuleArguments();
    
    // DEBUG
    
    public void buildVariables(Variables variables);
}
