package com.garrefen.util;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Parses the attribute-value pairs of a query url into a Map.
 */
public class URLQueryParser {

    public static final String code_id = "$Id: URLQueryParser.java,v 1.7 2008/11/05 21:58:58 kd229373 Exp $";

    public static final String QUERY = "&";

    public static final String EQUALS = "=";

    /**
     * Prevents instantiation.
     */
    private URLQueryParser() {
    }

    /**
     * Get all the query attributes present in the passed URL.
     * Attribute name and values will be URL decoded.
     */
    public static Map getAttributes(String query) throws MalformedURLException {
        return getAttributes(query, true);
    }

    /**
     * Create a Map of attribute name and value pairs from the parameters in the
     * passed String.
     * 
     * @param query URL.
     * @param decode If true, decode name and value Strings.
     */
    public static Map getAttributes(String query, boolean decode)
            throws MalformedURLException {
        Map ret = null;

        int idx = 0;
        // Returns null rather than an empty map when there is no '?' or it is the last character.
        if (((idx = query.indexOf(URLBuilder.START)) != -1)
                && (idx < query.length() - 1)) {
            query = query.substring(idx + 1);
            ret = parsePost(query, decode);
        }

        return ret;
    }

    /**
     * Turn an HTTP_POST string into a Map.
     * 
     * @param post String of attribute=value pairs seperated by '&'
     * @param decode If true, decode name and value Strings.
     */
    public static Map parsePost(String post, boolean decode)
            throws MalformedURLException {
        Map ret = new HashMap();

        // Parse List into array of arrays.
        StringTokenizer queryToken = new StringTokenizer(post,
                URLQueryParser.QUERY, false);
        // StringTokenizer skips empty tokens, so "a&&b" yields two pairs and "a==b" yields name a,
        // value b. "a" gives value "", and "a=b=c" throws.
        while (queryToken.hasMoreElements()) {
            // Tokenize each pair of attribute and value.
            String tok = queryToken.nextToken();
            StringTokenizer attrToken = new StringTokenizer(tok,
                    URLQueryParser.EQUALS, false);

            String name = null;
            String value = "";
            if (attrToken.hasMoreTokens()) {
                name = attrToken.nextToken();
                if (attrToken.hasMoreTokens()) {
                    value = attrToken.nextToken();
                    if (attrToken.hasMoreTokens()) {
                        throw new MalformedURLException(post);
                    }
                }
            }
            else {
                // A token made only of '=' characters has no name.
                throw new MalformedURLException(post);
            }

            // Decoding comes after splitting, so an encoded '&' or '=' inside a name or value does
            // not split it.
            if (decode) {
                name = URLUTF8Decoder.decode(name);
                value = URLUTF8Decoder.decode(value);
            }

            // A repeated name passes its array so far (null the first time) to Util.appendString.
            String[] values = (String[]) ret.get(name);
            values = Util.appendString(values, value);

            ret.put(name, values);
        }

        return ret;
    }
}
