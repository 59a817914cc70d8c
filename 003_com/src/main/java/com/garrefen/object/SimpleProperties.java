/*
 * Holds named settings in a HashMap and stores them in XML as the text body of one element, one
 * name=value line per entry. toXml writes the lines in sorted key order, and parseXml reads them
 * back, so an entry whose value is null survives as a bare name= line. The typed getters turn
 * stored Strings or boxed values into boolean or int.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class SimpleProperties
    extends HashMap
    implements XmlObject
{
    public static final String code_id =
        "$Id: SimpleProperties.java,v 1.3 2009/03/06 20:02:12 devuser1 Exp $";

    public static final String ELEMENT = "SimpleProperties";

    public SimpleProperties()
    {
    }

    /** Copies the entries of a plain properties object */
    public SimpleProperties(Properties p)
    {
        // Copies only the entries held directly in the Properties table; defaults reachable
        // through getProperty are not included.
        putAll(p);
    }

    public SimpleProperties(Element e)
        throws GarrefenException
    {
        parseXml(e);
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public String getString(String name)
    {
        Object v = get(name);
        // A missing key and a key mapped to null both give null.
        return (v == null ? null : v.toString());
    }

    public boolean getBoolean(String name)
    {
        boolean truth = false;
        Object v = get(name);
        if(v instanceof Boolean) {
            Boolean b = (Boolean)v;
            truth = b.booleanValue();
        } else if(v instanceof String) {
            String s = (String)v;
            // The match is exact and case-sensitive, so "TRUE" or " true" gives false; values of
            // any other type also give false.
            truth = (s.equals("true") ? true : false);
        }
        return truth;
    }

    public int getInt(String name, int dflt)
    {
        int value = dflt;
        Object o = get(name);
        // Only Integer and String values are converted; any other type, such as a Long, gives the
        // default.
        if (o instanceof Integer)
            value = ((Integer) o).intValue();
        else if (o instanceof String)
            value = Util.atoi((String) o);
        return value;
    }

    public int getInt(String name)
    {
        return getInt(name, 0);
    }

    public void parseXml(Element e)
        throws GarrefenException
    {
        String content = XmlUtil.getContent(e);
        StringTokenizer toks = new StringTokenizer(content, "\n");
        while (toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            int equals = tok.indexOf("=");
            // Lines without '=', with '=' first (an empty name, as in "=x"), or starting with '#'
            // are skipped, so "#a=b" is treated as a comment.
            if (equals <= 0 || tok.charAt(0) == '#')
                continue;
            // The name is trimmed but the value is not, so "a = b" stores name "a" with value "
            // b".
            String name = tok.substring(0, equals).trim();
            String value = null;
            int next = equals + 1;
            int max = tok.length();
            // For "a=" next equals the length, so the value stays null, matching the bare line
            // toXml writes for a null value.
            if (next < max)
                value = tok.substring(next);
            // A repeated name keeps the value of its last line.
            put(name, value);
        }
    }

    public String toXml()
    {
        return AbstractXmlObject.toXml(this);
    }

    public void toXml(StringBuffer b, int indent)
    {
        // An empty map writes no element at all.
        if (size() > 0) {
            XmlUtil.addStartTag(b, indent, ELEMENT, true);
            int indent2 = indent + 2;
            boolean sort = true; // should we make order deterministic?
            if (sort) {
                Set keys = keySet();
                List keylist = new ArrayList(keys); // copy the keys so they can be sorted
                // Sorting gives the same text for the same entries whatever the hash order, but
                // needs keys that are mutually comparable.
                Collections.sort(keylist);
                for (Iterator it = keylist.iterator(); it.hasNext();) {
                    String name = it.next().toString();
                    Object value = get(name);
                    b.append(name);
                    b.append("=");
                    if (value != null) {
                        XmlUtil.addContent(b, value);
                    }
                    b.append("\n");
                }
            } else {
                for (Iterator i = entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    String name = e.getKey().toString();
                    Object value = e.getValue();
                    b.append(name);
                    b.append("=");
                    if (value != null) {
                        XmlUtil.addContent(b, value);
                    }
                    b.append("\n");
                }
            }
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }
}
