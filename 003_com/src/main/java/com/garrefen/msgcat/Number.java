/*
 * Wraps a numeric value and a display style as a message parameter and formats it with
 * java.text.NumberFormat for a locale. The value is always held as a double, with a flag that says
 * whether to format it as a whole number. Every constructor and parseXml pass the style through
 * setStyle, which limits it to NUMBER, CURRENCY or PERCENT. toXml writes the three fields as
 * attributes of one empty element, and parseXml reads them back through the same setters.
 */
package com.garrefen.msgcat;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.text.NumberFormat;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 *  Wrapper class for formatting of numbers
 */
public class Number extends MessageParameter
{
//--------------------------------------------------------------------
//
// Constants
//
//--------------------------------------------------------------------

    static final public String code_id = "$Id: Number.java,v 1.3 2009/03/06 20:02:11 devuser Exp $";

    static final public String ELEMENT = "Number";

    /**
     * Style codes accepted by setStyle; any other value is stored as NUMBER.
     */
    static public final int NUMBER = 0;
    static public final int CURRENCY = 1;
    static public final int PERCENT = 2;

    static final public String INVALID_NUMBER = "UI_MSGCAT_INVALID_NUMBER_PARM";

//--------------------------------------------------------------------
//
// Members
//
//--------------------------------------------------------------------

    private double _number;
    /**
     * When true, toString casts the stored double to long, so no fraction digits appear.
     */
    private boolean _is_long;
    private int _style;

    public Number(Element e)
        throws GarrefenException
    {
        parseXml( e );
    }

//--------------------------------------------------------------------
//
// Public Methods
//
//--------------------------------------------------------------------

    public Number( long number, int style )
    {
        setNumber( number );
        setIsLong( true );
        setStyle( style );
    }

    public Number( long number )
    {
        // Plain number style is the default when no style is given.
        this( number, NUMBER );
    }

    public Number( double number, int style )
    {
        setNumber( number );
        setIsLong( false );
        setStyle( style );
    }

    public Number( double number )
    {
        this( number, NUMBER );
    }

    /**
     * Text that Long.parseLong rejects, such as "12.5", "abc" or null, gives 0; "42" gives 42,
     * always flagged as a long.
     */
    public Number( String number, int style )
    {
        long val;
        try {
            val = Long.parseLong( number );
        }
        catch ( Exception e ) {
            val = 0;
        }
        setNumber( val );
        setIsLong( true );
        setStyle( style );
    }

    public Number( String number )
    {
        this( number, NUMBER );
    }

    /**
     * Each static format builds a temporary Number and formats it; a null locale falls back to the
     * default locale in toString.
     */
    public static String format( double number, int style, Locale locale )
    {
        Number np = new Number( number, style );
        return( np.toString( locale ) );
    }

    public static String format( double number, Locale locale )
    {
        Number np = new Number( number );
        return( np.toString( locale ) );
    }

    public static String format( long number, int style, Locale locale )
    {
        Number np = new Number( number, style );
        return( np.toString( locale ) );
    }

    public static String format( long number, Locale locale )
    {
        Number np = new Number( number );
        return( np.toString( locale ) );
    }

    public String getElementName()
    {
    	return( ELEMENT );
    }

    protected double getNumber()
    {
    	return( _number );
    }

    protected boolean getIsLong()
    {
        return( _is_long );
    }

    protected int getStyle()
    {
        return( _style );
    }

    protected void setNumber( double number )
    {
    	_number = number;
    }

    protected void setIsLong( boolean is_long )
    {
        _is_long = is_long;
    }

    /**
     * For example, setStyle(7) stores NUMBER.
     */
    protected void setStyle( int style )
    {
        switch ( style )
        {
        case NUMBER:
        case CURRENCY:
        case PERCENT:
            _style = style;
            break;
        default:
            _style = NUMBER;
            break;
        }
    }

    public String toString( Locale locale )
    {
        // A null locale means the JVM default locale.
        if ( locale == null ) {
            locale = Locale.getDefault();
        }
        NumberFormat nf = null;
        switch ( _style ) {
        // With Locale.US, NUMBER formats 1234.5 as "1,234.5", CURRENCY formats 3.5 as "$3.50" and
        // PERCENT formats 0.25 as "25%".
        case NUMBER:
            nf = NumberFormat.getNumberInstance( locale );
            break;
        case CURRENCY:
            nf = NumberFormat.getCurrencyInstance( locale );
            break;
        case PERCENT:
            nf = NumberFormat.getPercentInstance( locale );
            break;
        default:
            nf = NumberFormat.getNumberInstance();
            break;
        }
        if ( nf != null ) {
            // The cast truncates toward zero: 1234.9 flagged as long prints "1,234" in Locale.US.
            if ( _is_long ) {
                return( nf.format( (long)_number ) );
            }
            return( nf.format( _number ) );
        }
        return( Catalog.getCatalog().format( locale,
                                             INVALID_NUMBER ) );
    }

    public String toString()
    {
        return toString( Locale.getDefault() );
    }

    protected void addSubclassAttributes( StringBuffer b )
    {
    	// Override me
    }

    protected void addSubclassElements( StringBuffer b, int indent )
    {
    	// Override me
    }

    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
    	// Override me
    }

    protected void parseSubclassElements( Element e )
        throws GarrefenException
    {
    	// Override me
    }

    public void toXml( StringBuffer b, int indent )
    {
        XmlUtil.addOpenStartTag( b, indent, getElementName() );
        addSubclassAttributes( b );
        // The value, the long flag and the style go out as three attributes of a self-closing
        // element.
        XmlUtil.addAttribute( b, ATT_NUMBER, _number );
        XmlUtil.addAttribute( b, ATT_IS_LONG, _is_long );
        XmlUtil.addAttribute( b, ATT_STYLE, _style );
        XmlUtil.closeStartTagAndEndElement( b );
    }

    static final public String ATT_NUMBER = "number";
    static final public String ATT_IS_LONG = "isLong";
    static final public String ATT_STYLE = "style";

    public void parseXml( Element e )
        throws GarrefenException
    {
        // The style is read through setStyle, so an out-of-range value in the XML becomes NUMBER.
        setNumber( XmlUtil.getDoubleAttribute( e, ATT_NUMBER ) );
        setIsLong( XmlUtil.getBooleanAttribute( e, ATT_IS_LONG ) );
        setStyle( XmlUtil.getIntAttribute( e, ATT_STYLE ) );
        parseSubclassAttributes( e );
        parseSubclassElements( e );
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        toXml( sb, 0 );
        return sb.toString();
    }

    public boolean equals( Object o )
    {
        if ( this == o ) {
            return true;
        }

        if ( !(o instanceof Number ) ) {
            return false;
        }

        // presume that other is derived from this class
        Number n = (Number) o;
        // All three fields must match, so a long 5 and a double 5.0 differ because their _is_long
        // flags differ.
        return ( _number == n._number     &&
                 _is_long == n._is_long   &&
                 _style == n._style       );
    }
}                                               // Number
