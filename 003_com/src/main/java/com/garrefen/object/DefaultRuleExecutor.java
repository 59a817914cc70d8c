package com.garrefen.object;

import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Evaluates rules by name, using the context's own executor when it has one and otherwise looking
 * the rule up in the context cache.
 */
public class DefaultRuleExecutor implements RuleExecutor {

        //////
        //
        // Class Variables
        //
        //////
        public static final String code_id = "$Id: DefaultRuleExecutor.java,v 1.2 2008/11/05 21:58:49 jdoe Exp $";

        private LighthouseContext _context;
        
        //////
        //
        // Constructors
        //
        //////
        
        public DefaultRuleExecutor(LighthouseContext context)
        {
            _context = context;
        }

        //////
        //
        // Implement RuleExecutor
        //
        //////

        /**
         *   Look up the rule by name and evaluate it.
         */
        public Object callRule(ExState state, String name, Map args)
            throws GarrefenException
        {
            Object value = null;
            // Delegation wins even for a null name, so the context then decides how to handle it.
            if (_context instanceof RuleExecutor) {
                //If the context also implements RuleExecutor, use that
                return ((RuleExecutor) _context).callRule(state, name, args);
            }
            else if (name != null && _context != null)
            {                    
                // A null name or context returns null without error. A name that does not resolve
                // throws SES_UNRESOLVED_RULE instead.
                Rule rule = Rule.findRule(_context.getCache(), name);
                
                // Rules should always resolve successfully.  However,
                // if we do not find a rule in this cache, throw an exception.
                if (rule == null)
                {
                    throw new GarrefenException(new Message("SES_UNRESOLVED_RULE", name));
                }

                value = rule.eval(state, args);
            }
            return value;
        }

}
