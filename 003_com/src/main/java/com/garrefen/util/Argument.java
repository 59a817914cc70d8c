package com.garrefen.util;

import java.util.Locale;

/**
 * An interface to use to get some handle on arguments.
 * 
 */
public interface Argument {
    public static final String code_id =
        "$Id: Argument.java,v 1.5 2008/11/05 21:58:58 dev0001 Exp $";

    /**
     * This locale is used for the text of the help message and the usage output, and ArgumentImpl
     * also uses it to parse numeric values.
     */
    public Locale getLocale();

    /**
     * The short reference to the argument. This is also known as the option
     * name
     */
    public String getShort();

    /**
     * The long reference to the argument. This is also known as the option name
     */
    public String getLong();

    /**
     * The documentation/help string
     */
    public String getHelp();

    /**
     * Does this argument take a value
     */
    public boolean hasValue();

    /**
     * Returns true if this option is required
     */
    public boolean isRequired();

    /**
     * The type of the argument's value
     */
    public Class getType();

    /**
     * Interface method that is used to get the value from an argument
     */
    public Object getValue(String arg) throws Exception;
}
