package com.garrefen.msgcat;

import com.garrefen.util.AbstractXmlObject;

import java.util.Locale;

/**
 *  Base class for types that can be inserted into messages.
 */
public abstract class MessageParameter extends AbstractXmlObject
{
    static final public String code_id = "$Id: MessageParameter.java,v 1.5 2008/11/05 21:58:47 devuser Exp $";

    /**
     * Subclasses render per locale; Number treats a null locale as the default.
     */
    public abstract String toString( Locale locale );
    public abstract String toString();

} // MessageParameter
