/*
 * Holds an instant as milliseconds together with a style number from 0 to 11, and formats it with
 * java.text.DateFormat for a given locale. Each constructor and parseXml passes its style through
 * setStyle, which clamps it into that range. toString uses the style twice: it picks a date, time
 * or date-and-time formatter, and it picks the length as style % 4. toXml writes the time and
 * style as attributes of a DateTime element, and parseXml reads them back, so an instance survives
 * a round trip through XML.
 */
package com.garrefen.msgcat;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 *  Wrapper class for formatting of dates and times
 */
public class DateTime extends MessageParameter
{
//--------------------------------------------------------------------
//
// Constants
//
//--------------------------------------------------------------------

    static final public String ELEMENT = "DateTime";

    /**
     * Styles: date only, time only, or date and time, each in the four
     * java.text.DateFormat lengths.
     */
    static public final int DATE_SHORT = 0;
    static public final int DATE_MEDIUM = 1;
    static public final int DATE_LONG = 2;
    static public final int DATE_FULL = 3;
    static public final int TIME_SHORT = 4;
    static public final int TIME_MEDIUM = 5;
    static public final int TIME_LONG = 6;
    static public final int TIME_FULL = 7;
    /**
     * The twelve styles come in blocks of four (date, time, then both), each block ordered like
     * LENGTHS, so toString depends on this exact numbering.
     */
    static public final int DATETIME_SHORT = 8;
    static public final int DATETIME_MEDIUM = 9;
    static public final int DATETIME_LONG = 10;
    static public final int DATETIME_FULL = 11;

    static public final int DEFAULT_STYLE = DATETIME_MEDIUM;

    /**
     * Indexed by style % 4; for example, TIME_LONG is 6, and 6 % 4 = 2 gives DateFormat.LONG.
     */
    private static final int[] LENGTHS = {
        DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL
    };

//--------------------------------------------------------------------
//
// Members
//
//--------------------------------------------------------------------

    private long _time;
    /**
     * Kept between DATE_SHORT and DATETIME_FULL by setStyle, so toString can index LENGTHS without
     * a bounds check.
     */
    private int _style;

    public DateTime(Element e)
        throws GarrefenException
    {
        parseXml( e );
    }

//--------------------------------------------------------------------
//
// Public Methods
//
//--------------------------------------------------------------------

    /**
     * The current time.
     */
    public DateTime()
    {
        this( new Date() );
    }

    public DateTime( Date date )
    {
        this( date, DEFAULT_STYLE );
    }

    public DateTime( Date date, int style )
    {
        // A null date gives time 0, the epoch, unlike the String constructor, which falls back to
        // the current time.
        _time = ( date != null ) ? date.getTime() : 0;
        setStyle( style );
    }

    /**
     * A date string in any form Util.stringToDate reads; one it cannot read
     * gives the current time.
     */
    public DateTime( String date )
    {
        Date d = null;
        try {
            d = Util.stringToDate( date );
        }
        catch ( Exception e ) {
            // Any parse failure is treated the same as a null result from stringToDate.
            d = null;
        }
        _time = ( d != null ) ? d.getTime() : System.currentTimeMillis();
        setStyle( DEFAULT_STYLE );
    }

    /**
     * A null locale means the default locale.
     */
    public static String format( Date date, int style, Locale locale )
    {
        return new DateTime( date, style ).toString( locale );
    }

    public static String format( long time, int style, Locale locale )
    {
        return format( new Date( time ), style, locale );
    }

    public String getElementName()
    {
        return( ELEMENT );
    }

    public long getTime()
    {
        return( _time );
    }

    public Date getDate()
    {
        return new Date( _time );
    }

    public int getStyle()
    {
        return( _style );
    }

    /**
     * An unknown style becomes DEFAULT_STYLE.
     */
    protected void setStyle( int style )
    {
        if ( style < DATE_SHORT || style > DATETIME_FULL ) {
            style = DEFAULT_STYLE;
        }
        _style = style;
    }

    public String toString( Locale locale )
    {
        if ( locale == null ) {
            locale = Locale.getDefault();
        }
        int length = LENGTHS[_style % 4];
        DateFormat df;
        // The style ranges are 0 to 3 for a date, 4 to 7 for a time and 8 to 11 for both.
        if ( _style <= DATE_FULL ) {
            df = DateFormat.getDateInstance( length, locale );
        } else if ( _style <= TIME_FULL ) {
            df = DateFormat.getTimeInstance( length, locale );
        } else {
            df = DateFormat.getDateTimeInstance( length, length, locale );
        }
        return df.format( new Date( _time ) );
    }

    public String toString()
    {
        return toString( Locale.getDefault() );
    }

    static final public String ATT_TIME = "time";
    static final public String ATT_STYLE = "style";

    public void toXml( StringBuffer b, int indent )
    {
        XmlUtil.addOpenStartTag( b, indent, getElementName() );
        // The time is written as raw milliseconds, not as formatted text, so parseXml restores the
        // exact instant whatever the locale.
        XmlUtil.addAttribute( b, ATT_TIME, _time );
        XmlUtil.addAttribute( b, ATT_STYLE, _style );
        XmlUtil.closeStartTagAndEndElement( b );
    }

    public void parseXml( Element e )
        throws GarrefenException
    {
        _time = XmlUtil.getLongAttribute( e, ATT_TIME );
        // A missing style attribute gives DEFAULT_STYLE, and an out-of-range number is clamped to
        // it by setStyle.
        setStyle( XmlUtil.getIntAttribute( e, ATT_STYLE, DEFAULT_STYLE ) );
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
        if ( !(o instanceof DateTime ) ) {
            return false;
        }
        DateTime d = (DateTime) o;
        // The same instant in two different styles counts as unequal.
        return ( _time == d._time && _style == d._style );
    }

    public int hashCode()
    {
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, then adds the
        // style, so objects that are equal always hash the same.
        return (int)( _time ^ ( _time >>> 32 ) ) + _style;
    }
}                                               // DateTime
