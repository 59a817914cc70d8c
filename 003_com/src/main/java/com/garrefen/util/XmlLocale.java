package com.garrefen.util;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Class that handles Locale objects.
 */
class XmlLocale
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Statics
    //
    //--------------------------------------------------------------------------

    public static final String COUNTRY_ATT = "country";
    public static final String LANGUAGE_ATT = "language";
    public static final String VARIANT_ATT = "variant";

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Creates the handler for XML/Locale conversions.
     */
    public XmlLocale() {}
    
    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() { return "Locale"; }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() { return Locale.class; }

    /**
     * Adds the locale to the specified buffer.
     * 
     * @param b The StringBuffer to add the element to.
     * @param indent The indent level.
     * @param objToPersist The object to persist.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist)
    {
        if (objToPersist != null) {
            // The element is indented two more than the given level.
            int indent2 = indent + 2;
    
            Locale locale = (Locale)objToPersist;
            XmlUtil.addOpenStartTag(b, indent2, "Locale");
            // All three parts are passed even when empty, since the Locale getters return an empty
            // string for an absent part, never null.
            XmlUtil.addAttribute(b, COUNTRY_ATT, locale.getCountry());
            XmlUtil.addAttribute(b, LANGUAGE_ATT, locale.getLanguage());
            XmlUtil.addAttribute(b, VARIANT_ATT, locale.getVariant());            
            b.append("/>\n");
        }
    }

    /**
     * Creates and returns a Locale object from the specified element.
     */
    public Object create(Element localeEl)
        throws GarrefenException
    {
        // A missing country or language reads as an empty string, which Locale accepts.
        String countryAtt = XmlUtil.getAttribute(localeEl, COUNTRY_ATT);
        if (countryAtt == null)
            countryAtt = "";
            
        String languageAtt = XmlUtil.getAttribute(localeEl, LANGUAGE_ATT);
        if (languageAtt == null)
            languageAtt = "";
            
        String variantAtt = XmlUtil.getAttribute(localeEl, VARIANT_ATT);
            
        // Without a variant attribute the two-argument constructor is used, which gives the same
        // Locale as an empty variant. For example, language='en' country='US' gives new
        // Locale("en", "US").
        Object obj = null;
        if (variantAtt != null)
            obj = new Locale(languageAtt, countryAtt, variantAtt);            
        else
            obj = new Locale(languageAtt, countryAtt);

        return obj;
    }    
}
