package com.garrefen.object;

import com.garrefen.expression.ExState;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The RuleExecutor interface is used to execute rules.
 * 
 */

public interface RuleExecutor {

    public static final String code_id =
        "$Id: RuleExecutor.java,v 1.3 2009/03/06 20:02:12 dev2 Exp $";

    /**
     * Executes a rule.
     * 
     * @param   state The state of the currently executing script, containing
     *                all important context.
     * @param   name The name of the rule.
     * @param   input A map where the keys are the parameter names defined
     *                on the rule and the values are their values
     *                
     * @throws GarrefenException
     *  
     * @return  Rule execution result.
     *  
     * @see com.garrefen.object.Rule
     */
    public Object callRule (ExState state, String name, Map input)
            throws GarrefenException;
}
