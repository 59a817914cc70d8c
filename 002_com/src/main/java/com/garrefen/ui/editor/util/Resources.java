package com.garrefen.ui.editor.util;

import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.InputStream;

/**
 * Resource reader.
 *
 */
public class Resources {

    public static final String code_id = "$Id: Resources.java,v 1.4 2009/03/06 20:16:45 kd229373 Exp $";

    /**
     * Returns the value of the resource with the given path (resolved
     * against this class) as a String.  Returns null if not found.
     *
     * <p>We use getResourceAsStream(), and therefore do not make (m)any
     * guarantees about the correctness of the String value.</p>
     */
    public static String getString(String path)
    {
        return getString(Resources.class, path);
    }

    /**
     * Returns the value of the resource with the given path (resolved
     * against the given class) as a String.  Returns null if not found.
     *
     * <p>We use getResourceAsStream(), and therefore do not make (m)any
     * guarantees about the correctness of the String value.</p>
     */
    public static String getString(Class c, String path)
    {
        // Resolved as by Class.getResourceAsStream: a leading slash starts at the classpath root,
        // otherwise the path is relative to the package of c.
        try
        {
            InputStream in = null;
            try
            {
                in = c.getResourceAsStream(path);
                if (in == null)
                {
                    return null;
                }
                return Util.readInputStream(in);
            }
            finally
            {
                // The stream is closed on every path, including a failed read.
                if (in != null)
                {
                    in.close();
                }
            }
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions pass through unchanged. Only checked ones, such as IOException,
            // are wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    /**
     * Returns the XML object with the given path (resolved against the
     * given class).  Returns null if not found.
     *
     * @throws GarrefenException If the XML cannot be parsed.
     */
    public static Object getXmlObject(Class c, String path)
        throws GarrefenException
    {
        Object object = null;
        String xml = getString(c, path);
        // A missing resource yields null without parsing. Only bad XML throws.
        if (xml != null)
        {
            object = XmlObjectFactory.create(xml);
        }
        return object;
    }

}
