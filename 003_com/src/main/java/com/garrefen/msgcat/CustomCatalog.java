package com.garrefen.msgcat;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A group of localized message sets. Each set is identified by a 
 * java.util.Locale instance, which informally identifies the language and 
 * country (currency, date, time, and number format).
 *
 * XML FORMAT:
 *
 * <!-- Custom User Multiple Message Files -->
 * <!ELEMENT CustomCatalog (MessageSet*)>
 * <!ATTLIST CustomCatalog
 *           id CDATA #REQUIRED>
 *           enabled (true|false) "false"
 * <!ELEMENT MessageSet (Msg*)>
 * <!ATTLIST MessageSet
 *           language CDATA #REQUIRED>
 * <!ATTLIST MessageSet
 *           country CDATA #REQUIRED>
 * <!ATTLIST MessageSet
 *           variant CDATA #REQUIRED>
 * <!ELEMENT Msg (#PCDATA)>
 * <!ATTLIST Msg
 *           id CDATA #REQUIRED>
 * 
 */
public class CustomCatalog extends com.garrefen.util.AbstractXmlObject {

    // ----------------------------------------------------------
    //
    // Constants
    //
    // ----------------------------------------------------------

    public static final String code_id = "$Id: CustomCatalog.java,v 1.6 2008/11/05 21:58:47 devuser Exp $";

    /**
     * Kept as the id when the constructor is given null.
     */
    public static final String DEFAULT_ID = "defaultCustomCatalog";

    // -- element names --
    public static final String ELEMENT = "CustomCatalog";

    // -- attribute names --
    public static final String ATT_ID = "id";
    public static final String ATT_ENABLED = "enabled";

    // -- separator for message names --
    public static final String SEP = "_";


    // ----------------------------------------------------------
    //
    // Members
    //
    // ----------------------------------------------------------

    private String _id = DEFAULT_ID;
    private MessageSet _default_message_set = null; // default local message set
    /**
     * Insertion order is preserved, so getLocales() and toXml() list sets in the order they were
     * added or parsed. Putting a set for an existing locale replaces the earlier one.
     */
    private LinkedHashMap _message_sets = new LinkedHashMap(); // one message set per locale
    private boolean _enabled = true;

    /**
     * Static cache shared by every catalog; entries are never removed, so it grows by one per
     * distinct locale asked for.
     */
    private static HashMap _locale_parents = new HashMap(); // cache for getParentLocales() method


    // ----------------------------------------------------------
    //
    // Constructor
    //
    // ----------------------------------------------------------

    public CustomCatalog ( String id ) {
        setId( id );

        // put a default MessageSet for English
        MessageSet ms = new MessageSet( java.util.Locale.US );
        // The US set is registered in the map as well, so it is serialized and can be found by
        // locale.
        putMessageSet( ms );
        _default_message_set = ms;
    }


    public CustomCatalog ( Element e )
        throws GarrefenException {

        parseXml( e );

        // A parsed en_US set becomes the default. Otherwise the fallback is a fresh empty set that
        // is not in the map: toXml() does not write it, and putMessage(..., Locale.US) creates a
        // separate set.
        MessageSet ms = getMessageSet( Locale.US );
        if ( ms != null ) {
            _default_message_set = ms;
        }
        else {
            _default_message_set = new MessageSet( java.util.Locale.US );
        }
    }


    // ----------------------------------------------------------
    //
    // Public Methods
    //
    // ----------------------------------------------------------

    public void enable() {
        _enabled = true;
    }


    public void disable() {
        _enabled = false;
    }


    public boolean isEnabled() {
        return _enabled;
    }


    public String getId() {
        return _id;
    }


    /**
     * Switches only to a locale that already has a set; a null or unknown locale leaves the
     * default unchanged.
     */
    public synchronized void setDefaultLocale( Locale locale ) {
        if ( locale != null ) {
            MessageSet ms = getMessageSet( locale );
            if ( ms != null ) {
                _default_message_set = ms;
            }
        }
    }


    /**
     * Calls with any null argument are ignored. A set for a new locale is created on demand.
     */
    public synchronized void putMessage( String id, String text, Locale locale ) {
        if ( id != null && text != null && locale != null ) {
            MessageSet ms = getMessageSet( locale );
            if ( ms == null ) {
                ms = new MessageSet( locale );
                putMessageSet( ms );
            }
            ms.putMessage( id, text );
        }
    }


    public ArrayList getLocales() {
        ArrayList retval = new ArrayList();
        Iterator iter = _message_sets.values().iterator();
        while ( iter.hasNext() ) {
            MessageSet ms = (MessageSet)iter.next();
            retval.add( ms.getLocale() );
        }
        return retval;
    }


    /**
     * Returns the map's live key set, not a copy; null when the locale has no set.
     */
    public Set getMessageIds( Locale locale ) {
        Set retval = null;
        if ( locale != null ) {
            MessageSet ms = getMessageSet( locale );
            if ( ms != null ) {
                retval = ms.getMessageIds();
            }
        }
        return retval;
    }


    /**
     * Get the message for the given key and locale.
     * The text may contain parameters to be replaced by the caller (see the
     * localize() method below).
     *
     * @param id - message id
     * @param locale - locale
     */
    public synchronized String getMessage( String id, Locale locale ) {
        // Exact locale only, with no parent or default fallback, unlike localize().
        String retval = null;
        if ( locale != null && id != null ) {
            MessageSet ms = getMessageSet( locale );
            if ( ms != null ) {
                retval = ms.getMessage( id );
            }
        }
        return retval;
    }


    public synchronized void removeMessage( String id, Locale locale ) {
        if ( locale != null && id != null ) {
            MessageSet ms = getMessageSet( locale );
            if ( ms != null ) {
                ms.removeMessage( id );
            }
        }
    }


    /**
     * Get the message for the given key and locale, and replace any parameters
     * with the given values.
     * 
     * @param id - message id
     * @param locale - locale
     * @param vals - parameter values 
     */
    public String localize( String id, Object[] vals, Locale locale) {
        // Returns null when the id is found nowhere, which lets CustomCatalogSet go on to the next
        // catalog.
        String msg = null;
        if (id != null) {
            // get the raw message
            String tmp = resolveMessage(id, locale);
            if ( tmp != null ) {
                // fill in parameters
                msg = fillInArguments(tmp, vals, locale);
            }
        }
        return msg;
    }


    // ----------------------------------------------------------
    //
    // Overriden methods from AbstractXmlObject
    //
    // ----------------------------------------------------------

    @Override
    public String getElementName() {
        return ELEMENT;
    }


    public void parseXml( Element e )
        throws GarrefenException
    {
        _id = XmlUtil.getAttribute( e, ATT_ID );
        _enabled = XmlUtil.getBooleanAttribute( e, ATT_ENABLED );
        // Earlier sets are discarded; for two MessageSets with the same locale, the later one
        // wins. _default_message_set is not changed here.
        _message_sets = new LinkedHashMap();

        Element child = XmlUtil.getChildElement( e );
        while ( child != null ) {
            String tag = child.getTagName();
            if ( tag.equals( MessageSet.ELEMENT ) ) {
                MessageSet ms = new MessageSet( child );
                _message_sets.put( ms.getLocale(), ms );
            }
            child = XmlUtil.getNextElement( child );
        }
    }


    @Override
    public void toXml( StringBuffer b, int indent ) {

        XmlUtil.addOpenStartTag( b, indent, ELEMENT );
        XmlUtil.addAttribute( b, ATT_ID, _id );
        XmlUtil.addAttribute( b, ATT_ENABLED, _enabled );
        b.append( ">\n" );

        int indent2 = indent + 2;

        if ( _message_sets != null ) {
            Iterator iter = _message_sets.values().iterator();
            while ( iter.hasNext() ) {
                MessageSet ms = (MessageSet)iter.next();
                ms.toXml( b, indent2 );
            }
        }

        XmlUtil.addEndTag( b, indent, ELEMENT );
    }


    // ----------------------------------------------------------
    //
    // Private Methods
    //
    // ----------------------------------------------------------

    private void setId( String id ) {
        if ( id != null ) {
            _id = id;
        }
    }


    private MessageSet getMessageSet( Locale locale ) {
        MessageSet ms = null;
        if ( locale != null ) {
            ms = (MessageSet)_message_sets.get( locale );
        }
        return ms;
    }


    private void putMessageSet( MessageSet msgset ) {
        if ( msgset != null ) {
            _message_sets.put( msgset.getLocale(), msgset );
        }
    }


    /**
     * Replaces {n} with vals[n]. Example: "Hi {0}, you have {1}" with ["Bob", 3] gives "Hi Bob,
     * you have 3". With null or empty vals the text is returned unchanged, braces included.
     */
    private String fillInArguments( String msg, // message text
                                    Object[] vals, // the arguments to pass
                                    Locale locale ) // used for converting dates etc. to localized strings
    {
        String retval = msg;

        if ( msg != null && vals != null && vals.length > 0 ) {
            StringBuffer b = new StringBuffer();
            boolean parsingArgument = false;
            int argnum = 0;
    
            for ( int i = 0; i < msg.length(); i++ ) {
                char ch = msg.charAt(i);
    
                if ( parsingArgument ) {
                    if ( ch == '}' ) {
                        // done!  append value and start again...
                        if ( argnum >= 0 && argnum < vals.length ) {
                            Object val = vals[argnum];
                            if ( val!= null ) {
                                // Message and MessageParameter values are formatted for the
                                // requested locale; all other values use plain toString().
                                if ( val instanceof Message ) {
                                    b.append( ((Message)val).toString(locale) );
                                }
                                else if ( val instanceof MessageParameter ) {
                                    b.append( ((MessageParameter)val).toString(locale) );
                                }
                                else {
                                    b.append( val.toString() );
                                }
                            }
                        }
                        parsingArgument = false;
                    }
                    else {
                        // shift number left one to the next digit (for numbers > 9)
                        argnum *= 10;
    
                        // integer value of the digit
                        argnum += Character.digit( ch, 10 );
                    }
                }
                else if ( ch == '{' ) {
                    // There is no escape for '{'. Text after a '{' with no closing '}' is dropped.
                    parsingArgument = true;
                    argnum = 0;
                }
                else {
                    // not parsing an argument; just use the character
                    b.append( ch );
                }
            }

            retval = b.toString();
        }

        return retval;
    }


    /**
     * See the java.util.Locale class for a description of the resolution of
     * locales.
     *
     * @param id - message id
     * @param locale - locale
     */
    private synchronized String resolveMessage( String id, Locale locale ) {
        String msg = null;

        if ( id != null ) {

            if ( locale != null ) {

                MessageSet ms;

                // check the requested locale
                ms = (MessageSet)_message_sets.get(locale);
                if ( ms != null ) {
                    msg = ms.getMessage(id);
                }

                if ( msg == null ) {
                    // We didn't find it.  Check any parent locales.
                    Locale[] parent_locales = getParentLocales(locale);
                    for ( int i=0; i<parent_locales.length; i++ ) {
                        ms = (MessageSet)_message_sets.get( parent_locales[i] );
                        if ( ms != null ) {
                            msg = ms.getMessage(id);
                            if ( msg != null ) {
                                break;
                            }
                        }
                    }
                }
            }

            // The default set is also tried when locale is null.
            if ( ( msg == null ) && ( _default_message_set != null ) ) {
                // We didn't find it in the requested locale or any parents.
                // Try the default locale.
                msg = _default_message_set.getMessage( id );
            }
        }

        return msg;
    }


    /**
     * Get an ordered list of the parent locales for the given locale.
     * See documentation of java.util.Locale for the definition of parent locales.
     *
     * For example:
     * (new java.util.Locale( "en", "US", "WINDOWS" )) --> [(new java.util.Locale( "en", "US" )), (new java.util.Locale( "en" ))]
     * (new java.util.Locale( "en", "US" ))            --> [(new java.util.Locale( "en" ))]
     * (new java.util.Locale( "en" ))                  --> []
     * (new java.util.Locale( "fr", "", "POSIX" ))     --> [(new java.util.Locale( "fr", "" )), (new java.util.Locale( "fr" ))]
     * (new java.util.Locale( "fr", "", "" ))          --> []
     *
     * @param locale - locale
     */
    private Locale[] getParentLocales( Locale locale ) {
        // Example: en_US_WINDOWS yields [en_US, en]; the result is computed once per locale and
        // reused.
        Locale[] parents;
        synchronized ( _locale_parents ) {
            parents = (Locale[])_locale_parents.get(locale);
        }
        if ( parents == null ) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();
            if ( !variant.equals("") ) {
                // --> [(new java.util.Locale( "en", "US" )), (new java.util.Locale( "en" ))]
                parents = new Locale[2];
                parents[0] = new Locale( language, country );
                // new Locale(language, "") equals new Locale(language), which is how sets for the
                // bare language are keyed.
                parents[1] = new Locale( language, "" );
            }
            else if ( !country.equals("") ) {
                // --> [(new java.util.Locale( "en" ))]
                parents = new Locale[1];
                parents[0] = new Locale( language, "" );
            }
            else {
                parents = new Locale[0];
            }
            synchronized ( _locale_parents ) {
                _locale_parents.put(locale,parents);
            }
        }
        return parents;
    }


    //
    /////////////////////////////////////////////////////////////////////
    // A helper class used to store a set of messages for a locale
    /////////////////////////////////////////////////////////////////////
    //


    private static class MessageSet extends AbstractXmlObject {

        public static final String ELEMENT = "MessageSet";

        public static final String ATT_LANGUAGE = "language";
        public static final String ATT_COUNTRY = "country";
        public static final String ATT_VARIANT = "variant";

        LinkedHashMap _messages; // hashmap of messages for this locale
        Locale _locale;

        public MessageSet( Locale locale ) {
            _messages = new LinkedHashMap();
            // Starts as US, so a null locale leaves the set under Locale.US.
            _locale = Locale.US;
            setLocale( locale );
        }

        public MessageSet( Element e )
            throws GarrefenException {

            _messages = new LinkedHashMap();
            _locale = Locale.US;
            parseXml( e );
        }

        private void setLocale( Locale locale ) {
            if ( locale != null ) {
                _locale = locale;
            }
        }

        public Locale getLocale() {
            return _locale;
        }

        public void putMessage( String id, String text ) {
            if ( id != null && text != null ) {
                Msg msg = new Msg( id, text );
                _messages.put( id, msg );
            }
        }

        public Set getMessageIds() {
            return _messages.keySet();
        }

        public String getMessage( String id ) {
            String retval = null;
            if ( id != null ) {
                Msg msg = (Msg)_messages.get( id );
                if ( msg != null ) {
                    retval = msg.getText();
                }
            }
            return retval;
        }

        public void removeMessage( String id ) {
            if ( id != null ) {
                _messages.remove( id );
            }
        }

        // overrides from AbstractXmlObject

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        public void parseXml( Element e )
            throws GarrefenException {

            String language = XmlUtil.getAttribute( e, ATT_LANGUAGE );
            String country = XmlUtil.getAttribute( e, ATT_COUNTRY );
            String variant = XmlUtil.getAttribute( e, ATT_VARIANT );

            // Missing attributes become empty strings, because the Locale constructor rejects null
            // with NullPointerException.
            if ( language == null ) { language= ""; }
            if ( country == null ) { country = ""; }
            if ( variant == null ) { variant = ""; }

            setLocale( new Locale( language, country, variant ) );

            _messages = new LinkedHashMap();
    
            Element child = XmlUtil.getChildElement( e );
            while ( child != null ) {
                String tag = child.getTagName();
                if ( tag.equals( Msg.ELEMENT ) ) {
                    Msg msg = new Msg( child );
                    // A repeated id replaces the earlier Msg but keeps the earlier entry's
                    // position in the map.
                    _messages.put( msg.getId(), msg );
                }
                child = XmlUtil.getNextElement( child );
            }
        }


        @Override
        public void toXml( StringBuffer b, int indent ) {

            XmlUtil.addOpenStartTag( b, indent, ELEMENT );
            XmlUtil.addAttribute( b, ATT_LANGUAGE, _locale.getLanguage() );
            XmlUtil.addAttribute( b, ATT_COUNTRY, _locale.getCountry() );
            XmlUtil.addAttribute( b, ATT_VARIANT, _locale.getVariant() );
            b.append(">\n");

            int indent2 = indent+2;

            Iterator ids = _messages.entrySet().iterator();
            while ( ids.hasNext() ) {
                Map.Entry entry = (Map.Entry)ids.next();
                String id = (String)entry.getKey();
                Msg msg = (Msg)entry.getValue();
                msg.toXml( b, indent2 );
            }

            XmlUtil.addEndTag( b, indent, ELEMENT );
        }
    }

    //
    /////////////////////////////////////////////////////////////////////
    // A helper class used to store a message in a localized message set
    /////////////////////////////////////////////////////////////////////
    //

    private static class Msg extends AbstractXmlObject {

        public static final String ELEMENT = "Msg";

        public static final String ATT_ID = "id";

        String _id;
        String _text;


        public Msg( Element e )
            throws GarrefenException {
            parseXml( e );
        }

        public Msg( String id, String text )
        {
            _id = id;
            _text = text;
        }

        public String getId()
        {
            return _id;
        }

        public String getText()
        {
            return _text;
        }

        // overrides from AbstractXmlObject

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        public void parseXml( Element e )
            throws GarrefenException {

            _id = XmlUtil.getAttribute( e, ATT_ID );
            String tmp = XmlUtil.getContent( e );
            // Missing content becomes "", so a parsed message always counts as found during
            // resolution, even when its text is empty.
            _text = ( null != tmp ) ? tmp : "";
        }


        @Override
        public void toXml( StringBuffer b, int indent ) {

            XmlUtil.addOpenStartTag( b, indent, ELEMENT );
            XmlUtil.addAttribute( b, ATT_ID, _id );
            b.append(">");
            XmlUtil.addContent( b, _text );
            // Indent 0 because the end tag follows the content on the same line.
            XmlUtil.addEndTag( b, 0, ELEMENT );
        }
    }
}
