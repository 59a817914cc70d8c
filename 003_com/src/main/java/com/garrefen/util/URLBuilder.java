package com.garrefen.util;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds a base URL and a map from name to String[] of values. The map is a HashMap, so parameter
 * order in toString is unspecified.
 */
public class URLBuilder {
    
    public static final String code_id = "$Id: URLBuilder.java,v 1.10 2008/11/05 21:58:58 kd229373 Exp $";
    
    public static final char START = '?';
    
    public static final char QUERY = '&';
    
    public static final char EQUALS = '=';
    
    public static final String LANG = "lang";
    
    public static final String CNTRY = "cntry";

    private String _base = null;

    private Map _query = new HashMap();

    private Locale _locale = null;

    /**
     * Default constructor.
     */
    public URLBuilder() {
        super();
    }

    /**
     * Constructor when creating a builder from an existing URL. Any query
     * attributes will be parsed and put into the internal Map. Attributes are
     * not decoded.
     */
    public URLBuilder(String url) {
        super();
        
        if ((url != null) && (!url.equals(""))) {
            int idx = url.indexOf(URLBuilder.START);
            // A '?' that is the last character fails this test, so "x?" is kept whole as the base
            // with no attributes.
            if ((idx != -1) && (idx < url.length() - 1)) {
                _base = url.substring(0, idx);
                
                // If the query is malformed, the base is kept and all attributes are dropped. The
                // map here is never null, because getAttributes returns null only when this same
                // test fails.
                try {
                    putAllRaw(URLQueryParser.getAttributes(url, false));
                }
                catch (MalformedURLException ex) {
                    // ignore
                }
            }
            else {
                _base = url;
            }
        }
    }

    /**
     * Adds an attribute to this URL. The name and value will be URL safe
     * encoded.
     */
    public void put(String name, String value) {
        String encName = URLUTF8Encoder.encode(name);
        putRaw(encName, URLUTF8Encoder.encode(value));
    }

    /**
     * Adds an attribute to this URL. The parameters are NOT encoded.
     */
    public void putRaw(String name, String value) {
        // Replaces every earlier value for the name with this single one.
        _query.put(name, new String[] { value });
    }

    /**
     * Gets an attribute that has been URL encoded.
     * The name will be URL encoded and 1st matching name will be
     * decoded and returned.
     */
    public String get(String name) {
        String ret = null;
        
        if (name != null) {
            // Stored names are encoded, so the name is encoded before lookup and the value is
            // decoded on the way out.
            String enc = URLUTF8Encoder.encode(name);
            String value = getRaw(enc);
            if (value != null) {
                ret = URLUTF8Decoder.decode(value);
            }
        }
        
        return ret;
    }
    
    /**
     * Gets an attribute that has NOT been URL encoded. The 1st matching
     * name will be returned.
     */
    public String getRaw(String name) {
        if (name != null) {
            String[] list = (String[]) _query.get(name);
            if ((list != null) && (list.length > 0)) {
                return list[0];
            }
        }

        return null;
    }

    /**
     * Remove the parameter with the specified name and return its raw
     * value. The name will be URL encoded.
     */
    public String remove(String name) {
        String ret = null;
        
        if (name != null) {
            String enc = URLUTF8Encoder.encode(name);
            // The returned value is still encoded.
            ret =  removeRaw(enc);
        }
        
        return ret;
    }
    
    /**
     * Remove the parameter with the specified name and return its raw
     * value. name is not URL encoded.
     */
    public String removeRaw(String name) {
        String[] list = (String[]) _query.remove(name);
        return ((list != null) && (list.length > 0)) ? list[0] : null;
    }

    /**
     * Add all the name, value pairs in the passed map to this url.
     * The names and values will be URL encoded.
     */
    public void putAll(Map map) {
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values must be Strings; each value is stored as a one-element array.
            String name = (String) entry.getKey();
            String value = (String) entry.getValue();
            put(name, value);
        }
    }
    
    /**
     * Add all the name, value pairs in the passed map to this url.
     * The passed map may contain encoded or decoded attributes in the names
     * and values.
     */
    public void putAllRaw(Map map) {
        // Values must be String[], since getRaw, removeRaw and toString cast to it. Names already
        // present are replaced.
        _query.putAll(map);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        if (_base != null)
            buf.append(_base);
        
        boolean first = true;
        Iterator iter = _query.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String name = (String) entry.getKey();
            String[] values = (String[]) entry.getValue();
            // The name is written once per value; an empty array adds nothing.
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (first) {
                    first = false;
                    buf.append(URLBuilder.START);
                }
                else {
                    buf.append(URLBuilder.QUERY);
                }
                buf.append(name).append(URLBuilder.EQUALS).append(value);
            }
        }
        
        // Returns null, not an empty string, when there is no base and no values.
        return (buf.length() > 0) ? buf.toString() : null;
    }

    /**
     * Gets the base URL.
     * 
     * @return The base URL.
     */
    public String getBase() {
        return _base;
    }

    /**
     * Sets the URL that will be used as the starting point. The URLBuilder will
     * append any 'HTTP GET' parameter name-value pairs to the base URL to
     * create a final URL.
     * 
     * @param base
     *            The base URL.
     */
    public void setBase(String base) {
        _base = base;
    }
    
    /**
     * Gets the java.util.Locale for this URLBuilder.
     * 
     * @return The java.util.Locale for this URLBuilder.
     */
    public Locale getLocale() {
        return _locale;
    }
    
    
    /**
     * Sets the java.util.Locale for this URLBuilder.
     * 
     * @param locale The java.util.Locale to set.
     */
    public void setLocale(Locale locale) {
        _locale = locale;
        // null removes both parameters; otherwise both are replaced with the locale's parts,
        // encoded.
        if (_locale == null) {
            remove(URLBuilder.LANG);
            remove(URLBuilder.CNTRY);
        } else {
            put(URLBuilder.LANG, locale.getLanguage());
            put(URLBuilder.CNTRY, locale.getCountry());
        }
    }
    
}
