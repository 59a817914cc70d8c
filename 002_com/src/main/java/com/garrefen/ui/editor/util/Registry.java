package com.garrefen.ui.editor.util;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;

/**
 * A static class that stores registry values.
 *
 */
public class Registry {

    public static final String code_id = "$Id: Registry.java,v 1.5 2009/03/06 20:16:45 kd229373 Exp $";

    /**
     * Prints the given message to STDOUT.
     */
    public static void println(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Reads the registry file with the given name.  We look for a file in
     * config/ first, and read from the resources if that file is missing.
     */
    public static Object read(Class c, String name)
    {
        // A readable file under home/config overrides the bundled resource. A missing home, an
        // unreadable file or bad XML is printed and falls through to the resource, and the result
        // is null if that is missing too.
        Object registry = null;
        String home = null;

        try
        {
            home = Util.getApplicationHome();
        }
        catch (GarrefenException e)
        {
            // Okay to ignore...
        }

        if (home != null)
        {
            String path = home + "/config/" + name;
            String xml = null;
            try
            {
                File f = new File(path);
                if (f.isFile())
                {
                    xml = Util.readFile(path);
                }
            }
            catch (Exception e)
            {
                println("Unable to read " + path);
                println(e.toString());
            }

            if (xml != null)
            {
                try
                {
                    registry = XmlObjectFactory.create(xml);
                }
                catch (GarrefenException e)
                {
                    println("Unable to parse " + path);
                    println(e.toString());
                }
            }
        }

        if (registry == null)
        {
            // Nothing loaded - read and parse from resources.
            try
            {
                registry = Resources.getXmlObject(c, name);
            }
            catch (GarrefenException e)
            {
                println("Unable to parse resource " + name);
                println(e.toString());
                e.printStackTrace();
            }
        }

        return registry;
    }

    public static void write(String file, Object registry)
        throws GarrefenException
    {
        String home = Util.getApplicationHome();
        if (home == null)
        {
            throw new GarrefenException("UI_EXCEPTION_53");
        }
        // file is relative to home. write("config/" + name, ...) produces the file that read(c,
        // name) looks for first.
        String path = home + "/" + file;
        Util.writeFile(path, XmlObjectFactory.toXml(registry));
    }

}
