package com.garrefen.util;

import java.util.Locale;

/**
 * Exceptions implementing this interface provide a localized message
 * via the getMessageObject() method.
 *
 */

public interface GlobalizedException
{
    /**
     * Both forms return Object, so a caller needing text has to convert the result itself.
     */
    static public final  String code_id = "$Id: GlobalizedException.java,v 1.3 2008/11/05 21:58:58 devuser Exp $";

    //----------------------------------------------------------------------
    //
    // Methods
    //
    //----------------------------------------------------------------------

    /**
     * This method returns an object
     * that contains the description of this exception localized according to
     * the input locale.
     * To get a message localized to the default locale,
     * just use the getMessage() method
     */

    public Object getMessageObject(Locale l);

    /**
     * Same as above, but gets a message localized to the currently-set
     * locale.
     */

    public Object getMessageObject();

}
