package com.garrefen.util;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Class that handles Date objects.
 */
class XmlDate
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Creates the handler for Date objects.
     */
    public XmlDate() {}
    
    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() { return "Date"; }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() { return Date.class; }

    /**
     * Adds the date to the specified buffer.
     * 
     * @param b The StringBuffer to add the element to.
     * @param indent The indent level.
     * @param objToPersist The object to persist.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist)
    {
        if (objToPersist != null) {
            // A non-null value must be a Date; any other type makes the cast throw
            // ClassCastException.
            XmlUtil.addStartTag(b, indent, "Date", false);
            if (objToPersist != null)
                b.append(Util.getCanonicalDateString((Date)objToPersist));
            // Indent 0 lets the end tag follow the date text on the same line, giving
            // <Date>text</Date>.
            XmlUtil.addEndTag(b, 0, "Date");
        }
    }

    /**
     * Creates and returns a Date object from the specified element.
     */
    public Object create(Element dateElement)
        throws GarrefenException
    {
        Date date = null;
        
        // Contents are expected in the canonical format written by toXml.
        String s = XmlUtil.getContent(dateElement);

        // A ParseException is wrapped, so callers only need to handle GarrefenException.
        try {
            date = Util.stringToDate(s);
        }
        catch(ParseException pe) {
            throw new GarrefenException(pe);
        }
            
        return date;
    }    
}
