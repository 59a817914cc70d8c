package com.sun.idm.profiler.common;

import com.garrefen.util.GarrefenException;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
* A filter which uses the full name of a JavaMethodLocation to decide
* if it should be profiled.  
*/
public final class JavaMethodLocationFilter
extends ProfilingFilter
{
    
    /**
     * The pattern we use to decide whether we should profile a 
     * JavaMethodLocation or not
     */
    private String _pattern;
    
    /**
     * cache of compiled regex pattern
     */
    private Pattern _compiledPattern;
    
    public static final String ELEMENT = "JavaMethodLocationFilter";
    
    /** Creates a new instance of JavaMethodLocationFilter */
    public JavaMethodLocationFilter(String pattern)
    {
        setPattern(pattern);
    }
    
    /**
     * Creates a filter from an XML representation of this class 
     */
    public JavaMethodLocationFilter(Element element) 
        throws GarrefenException
    {
        super(element);
    }

    public String getPattern()
    {
        return _pattern;
    }
    
    private void setPattern(String pattern)
    {
        _pattern = pattern;
        // The pattern is compiled once here, and setPayload also routes through this method, so
        // _compiledPattern always follows _pattern.
        _compiledPattern = Pattern.compile(simplePatternToRegex(pattern));
    }
    
    public boolean isProfiled(Profilable profilable)
    {
        if (profilable instanceof JavaMethodLocation) {
            JavaMethodLocation jml = (JavaMethodLocation) profilable;
            // Class names containing $ are matched as if the $ were a .
            return _compiledPattern.matcher(jml.getCanonicalName().replace('$', '.')).matches();
        } else {
            return false;
        }
    }
    
    public String getElementName()
    {
        return ELEMENT;
    }

    protected final Object getPayload()
    {
        return _pattern;
    }
    
    protected final void setPayload(Object payload)
    {
        setPattern((String) payload);
    }
    
    /**
     * Converts a simple pattern syntax for a java method to a
     * regex.  The only difference is the addition of 
     * <tt>*</tt>, which is converted into <tt>.*</tt> 
     * and the corresponding escaping of all unicode values
     * in the pattern.
     * 
     * @param pattern the simple profile pattern, e.g.
     * <tt>com.foo.Baz.*</tt>
     * or
     * <tt>com.foo.Baz.someMethod(com.foo.Whatsit)</tt>
     * @return a regex which will be used for matching
     * canonical method names, in which every character other than
     * <tt>*</tt> is written as a <tt>\\uXXXX</tt> escape
     */
    private static String simplePatternToRegex(String pattern)
    {
        StringBuffer rv = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                rv.append(".*");
            } else {
                int ucode = 0xffff & c;
                String hex = Integer.toHexString(ucode);
                // Pads to four hex digits; '.' gives "2e", which becomes "002e".
                while (hex.length() < 4) {
                    hex = "0" + hex;
                }
                rv.append("\\u").append(hex);
            }
        }
        return rv.toString();
    }
}
