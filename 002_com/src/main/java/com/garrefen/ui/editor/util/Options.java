package com.garrefen.ui.editor.util;

import com.garrefen.object.GenericObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;

/**
 * Persistent storage for user options.  Static because you only want one!
 * The options are stored in, and read from, config/editorOptions.xml as a
 * GenericObject.
 *
 * <p>Be careful to note that this (initially) reads the options file as
 * you call methods on this class.  It it fails to read, your options will
 * be empty!</p>
 *
 */
public class Options {

    public static final String code_id = "$Id: Options.java,v 1.5 2009/03/06 20:16:45 kd229373 Exp $";

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Static
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String DEFAULT_FILE = "config/editorOptions.xml";

    /**
     * When null, the path is built from the application home.
     */
    static String _file;
    /**
     * Cached on the first getOptions call. Later reads never touch the file, so calling setFile
     * after that does not change what is read.
     */
    static GenericObject _options;

    /**
     * Tells this class to use the given file for options instead of the
     * default file.  Must be called before calling any other method!
     */
    public static void setFile(String s)
    {
        _file = s;
    }

    /**
     * Returns the options settings object in which options can be stored.
     * Do not forget to call {@link #saveOptions(GenericObject)} to
     * permanently store your settings!
     */
    public static GenericObject getOptions()
    {
        if (_options == null)
        {
            // Any failure, including a missing application home or bad XML, yields empty options
            // that stay cached. A later saveOptions then overwrites the file with them.
            try
            {
                _options = readOptions();
            }
            catch (Throwable t)
            {
                System.out.println("Unable to read options file:");
                System.out.println(t);
                _options = new GenericObject();
            }
        }
        return _options;
    }

    /**
     * Saves the given options settings object to a persistent storage location
     * for retreival later.
     */
    public static void saveOptions(GenericObject options)
        throws GarrefenException
    {
        // The cache is replaced before writing, so it holds the new settings even if the write
        // throws.
        _options = options;
        writeOptions(options);
    }

    private static String getOptionsPath()
        throws GarrefenException
    {
        if (_file != null)
        {
            return _file;
        }

        String home = Util.getApplicationHome();
        if (home == null)
        {
            throw new GarrefenException("UI_EXCEPTION_53");
        }
        // DEFAULT_FILE is appended with no separator, so home must end with one.
        return home + DEFAULT_FILE;
    }

    private static GenericObject readOptions()
        throws GarrefenException
    {
        GenericObject options = null;
        String path = getOptionsPath();
        File f = new File(path);

        // A missing, empty or whitespace-only file gives empty options rather than an error.
        if (f.exists())
        {
            String xml = Util.readFile(getOptionsPath());
            if (xml != null)
            {
                xml = xml.trim();
                if (xml.length() > 0)
                {
                    options = (GenericObject) XmlObjectFactory.create(xml);
                }
            }
        }
        if (options == null)
        {
            options = new GenericObject();
        }
        return options;
    }

    private static void writeOptions(GenericObject options)
        throws GarrefenException
    {
        Util.writeFile(getOptionsPath(), options.toXml());
    }

    /**
     * Returns the value of the given option, or the given default if the
     * option has not been set.
     */
    public static String get(String name, String dflt)
    {
        GenericObject ops = getOptions();
        String value = ops.getString(name);
        if (value == null)
        {
            value = dflt;
        }
        return value;
    }

    /**
     * Returns the value of the given option, or null if the option has
     * not been set.
     */
    public static String get(String name)
    {
        return get(name, null);
    }

    /**
     * The default applies only when the option is unset. A set but non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getInt(String name, int dflt)
    {
        GenericObject ops = getOptions();
        String strValue = ops.getString(name);
        if (strValue == null)
        {
            return dflt;
        }
        else
        {
            return Integer.parseInt(strValue);
        }
    }

    public static int getInt(String name)
    {
        GenericObject ops = getOptions();
        return ops.getInt(name);
    }

    public static boolean getBoolean(String name)
    {
        GenericObject ops = getOptions();
        return ops.getBoolean(name);
    }

    /**
     * Returns true if the given option is true.
     */
    public static boolean test(String name)
    {
        return getBoolean(name);
    }

}
