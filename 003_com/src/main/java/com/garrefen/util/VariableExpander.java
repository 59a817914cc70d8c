package com.garrefen.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Expands $(name) references through a VariableResolver. A name may itself contain references, and
 * those are expanded before lookup.
 */
public class VariableExpander 
{
    public static final String code_id = "$Id: VariableExpander.java,v 1.10 2009/07/27 18:55:37 devuser2 Exp $";
    
    /**
     * A VariableResolver interface wrapper around a Map.
     */ 
    public static class MapResolver implements VariableResolver 
    {
        Map _map;
        VariableResolver _resolver;
        
        MapResolver(Map map) 
        {
            _map = map;
        }
        
        MapResolver(Map map, VariableResolver resolver) 
        {
            _map = map;
            _resolver = resolver;
        }        
        
        /**
         * The map is tried first. The fallback resolver is asked only when the map yields null for
         * the name.
         */
        public Object resolveVariable(String name) throws GarrefenException 
        {
            Object value = null;
            if (_map != null)
               value = _map.get(name);
            if (value == null && _resolver != null)
               value = _resolver.resolveVariable(name);
            return value;
        }
    }
    
    /**
     * Null src returns null. With a=b and b=x, "$($(a))" first expands the inner name to "b", then
     * resolves it to "x".
     */
    public static String expand(String src, VariableResolver resolver)
        throws GarrefenException
    {
        if (src == null) 
        {
            return null;
        }
    
        // Keep going until there are no more substitutions to make.
        // This allows us to expand unlimited number of nested variables.
        ArrayList expanding = new ArrayList();
        // Each pass's input is recorded. If a resolves to "$(a)", the next pass sees the same
        // string and stops, leaving "$(a)" as is.
        while ((src.indexOf("$(") != -1) && !containsSeen(src, expanding))
        {
            expanding.add(src);
            StringBuilder buf = new StringBuilder();

            boolean inVariable = false;
            int parenLevel = 0;
            StringBuilder variableBuffer = new StringBuilder();
            for (int i = 0; (src != null) && (i < src.length()); i++)
            {
                char c = src.charAt(i);
    
                if (!inVariable && c == '$' && (i + 1 < src.length()) && src.charAt(i + 1) == '(') 
                {
                    inVariable = true;
                    // This skips the '(' of "$(" so that it is not counted as a nested paren.
                    i++;
                    variableBuffer.setLength(0);
                    parenLevel = 0;
                }
                else if ((c == '(') && inVariable)
                {
                    // If this character is an open paren then remember it and
                    // move on.
                    parenLevel++;
                    variableBuffer.append(c);
                }
                else if ((c == ')') && inVariable)
                {
                    // A closing paren either ends the variable or a nested
                    // paren inside it.
                    if (parenLevel == 0)
                    {
                        // We found the end of the open $( sequence. 
                        // Resolve variable name, then process substitution.
                        inVariable = false;
                        // Expand variable contents to handle nested variables
                        Object resolved = resolver.resolveVariable(expand(variableBuffer.toString(), resolver));
                        // A null value removes the reference entirely, and nothing is written in
                        // its place.
                        if (resolved != null)
                            buf.append(resolved);
                    }
                    else
                    {
                        // This is the end of a nested $(..) variable.
                        parenLevel--;
                        variableBuffer.append(c);
                    }
                }
                else if (inVariable)
                {
                    // Remember character in variable buffer when inside variable expression.
                    variableBuffer.append(c);
                }
                else
                {
                    // We are not inside a variable, just append character to output buffer.
                    buf.append(c);
                }                
            }
            
            // Check to see if this is still in a variable.  If so throw an exception.
            if (inVariable)
                throw new IllegalArgumentException("Incomplete variable expression $(" + variableBuffer + ")");

            // Set the resulting string to be input again.  Will stop when no more 
            // substitutions possible, or it contains a string we have seen before 
            // (indicates a loop in the expansion).
            src = buf.toString();
        }
        return src;
    }

    private static boolean containsSeen(String src, ArrayList seen)
    {
        for (int i = 0; i < seen.size(); i++)
        {
            if (src.indexOf((String) seen.get(i)) != -1)
                return true;
        }
        return false;
    }

    /**
     * An unclosed "$(" still throws IllegalArgumentException, as in the resolver variant.
     */
    public static String expand(String src, Map variables)
    {
        String expanded = null;
        try {
            expanded = expand(src, new MapResolver(variables));
        }
        catch (GarrefenException e) {
            // No exceptions will be thrown by MapResolver so ignore this
        }
        return expanded;
    }

    /**
     * Return the variable name.  Returns null if the reference does not appear
     * to be a valid variable reference.
     * 
     * @param ref reference to check
     * @return name of variable, null if not formatted correctly
     */
    public static String getVariableName(String ref)
    {
        String name = null;
        
        if ( (ref != null) && (ref.length() > 1) && (ref.charAt(0) == '$' && ref.charAt(1) == '(') )
        {
            int max = ref.length();
            int start = 2;
            int end = start;
    
            // The name runs to the first ')' or to the end, and parens are not balanced. "$(abc"
            // gives "abc", and "$(a(b))" gives "a(b".
            while ( (end < max) && (ref.charAt(end) != ')') )
            {
                end++;
            }

            name = ref.substring(start, end);
        }

        return name;            
    }

}
