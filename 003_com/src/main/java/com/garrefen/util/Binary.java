package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;

import java.io.InputStream;

import javax.activation.DataSource;

import org.w3c.dom.Element;

/**
 * An objectified byte array.
 */
public
class Binary extends AbstractXmlObject
    implements Comparable

{

    //
    // ---------- Fields ----------
    //

    public static final String code_id =
        "$Id: Binary.java,v 1.12 2008/11/05 21:58:58 kd229373 Exp $";

    private static final String CLASS =
        "com.garrefen.util.Binary";

    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);


    //
    // ---------- XML Constants ----------
    //

    private static final String XML_ELEMENT = "Binary";


    //
    // ---------- Object Fields ----------
    //

    /**
     * Base64 encoding of the binary data.
     */
    private String _data;


    //
    // ---------- Object Constructors ----------
    //

    /**
     * Construct a Binary from the given byte array.
     */
    public
    Binary( byte[] data )
    {
        final String METHOD = "init<byte[]>";
        // Only the length is traced, so the content of the data never reaches the trace.
        TRACE.entry1( METHOD, new Integer( ( data == null ) ? 0 : data.length ) );

        _data = Base64.encode( data );
        
        TRACE.exit1( METHOD );
    }

    /**
     * Construct a Binary from the given Base64-encoded string.
     * <p>
     * Characters outside the Base64 alphabet are stripped, the result is
     * checked for validity by calling Base64.decode(), and the stripped
     * result is stored.
     *
     * @throws GarrefenException if the given input is not a legal
     *                          Base64-encoding
     */
    public
    Binary( String data )
        throws GarrefenException
    {
        final String METHOD = "init<String>";
        TRACE.entry1( METHOD, new Integer( ( data == null ) ? 0 : data.length() ) );

        try {
            // Stripping first lets input with line breaks or spaces pass. For example, "AB CD" is
            // stored as "ABCD".
            String tmp = sanitize( data );
            
            //
            // Check legality as Base64.
            //
            Base64.decode( tmp );

            //
            // And use the sanitized result.
            //
            _data = tmp;

        } catch ( RuntimeException e ) {
            // Any RuntimeException from decoding is reported as the checked GarrefenException,
            // keeping only its localized message.
            String msg = e.getLocalizedMessage();
            GarrefenException we = new GarrefenException( msg );
            TRACE.throwing1( METHOD, we );
            throw we;
        }
        
        TRACE.exit1( METHOD );
    }

    /**
     * Construct a Binary from the given InputStream and close it.
     *
     * @see #Binary(InputStream,boolean)
     */
    public
    Binary( InputStream in )
        throws IOException
    {
        this( in, true );
    }

    /**
     * Construct a Binary from the given InputStream.
     *
     * @param in    The InputStream from which to read the data.
     *
     * @param close Close the InputStream when finished. 
     */
    public
    Binary( InputStream in, boolean close )
        throws IOException
    {
        final String METHOD = "init<InputStream,boolean>";
        TRACE.entry1( METHOD, in, Boolean.valueOf( close ) );

        // The stream is closed only when close is true. Callers passing false keep ownership of
        // it.
        byte[] data = Util.readInputStreamBytes( in, close );

        _data = Base64.encode( data );
        
        TRACE.exit1( METHOD );
    }

    /**
     * Construct a Binary from an XML Element.
     */
    public
    Binary( Element e )
        throws GarrefenException
    {
        final String METHOD = "init<Element>";
        TRACE.entry1( METHOD, e );

        parseXml( e );
        
        TRACE.exit1( METHOD );
    }

    /**
     * Construct a Binary from the given DataSource.
     *
     * @throws IOException if the data cannot be read
     */
    public
    Binary( DataSource dataSource )
        throws IOException
    {
        final String METHOD = "init<DataSource>";
        TRACE.entry1( METHOD, dataSource );

        // A null DataSource leaves _data null, so the Binary has a null value.
        if ( dataSource != null ) {

            try {

                InputStream in = dataSource.getInputStream();
                byte[] data = Util.readInputStreamBytes( in, true );
                _data = Base64.encode( data );

            } catch ( IOException e ) {
                // This package's IOException passes through unchanged. Any other
                // java.io.IOException is wrapped in it below.
                throw e;
            } catch ( java.io.IOException e ) {
                IOException ioe = new IOException( e );
                TRACE.throwing1( METHOD, ioe );
                throw ioe;
            }
        }
        
        TRACE.exit1( METHOD );
    }


    //
    // ---------- Methods ----------
    //

    /**
     * Return true if this Binary has a null value.  
     */
    public
    boolean isNull()
    {
        return ( Util.length( _data ) == 0 );
    }

    /**
     * Return a byte array representing the binary data.
     */
    public
    byte[] toDecodedByteArray()
    {
        return ( ( _data != null ) ? Base64.decode( _data ) : null );
    }

    /**
     * Return a Base64-encoded string representing the binary data.
     */
    public
    String toEncodedString()
    {
        return _data;
    }


    //
    // ---------- Overridden Object Methods ----------
    //

    /**
     * A linguistic representation of this Binary.
     */
    public
    String toString()
    {
        // This reports the length of the Base64 text, not the byte count. Three bytes, for
        // example, report 4.
        return new Message( "UI_BINARY_TO_STRING", new Integer( ( _data == null ) ? 0 : _data.length() ) ).getMessage();
    }

    /**
     * Return true if the other object is a Binary with the same Base64 content.
     */
    public
    boolean equals( Object other )
    {
        boolean ret = false;

        // Comparison is on the stored encoded text, so inputs that differ only in stripped
        // characters are equal.
        if ( other != null ) {
            if ( other instanceof Binary ) {
                Binary otherBinary = (Binary)other;
                if ( otherBinary._data != null ) {
                    ret = otherBinary._data.equals( _data );
                } else {
                    ret = ( otherBinary._data == _data );
                }
            }
        }

        return ret;
    }

    /**
     * Compare the _data fields using the natural comparison of the base-64
     * encoded string.  null is defined to be less than an empty string.
     */
    public
    int compareTo( Object that )
    {
        //
        // Short-circuit for the obvious.
        //
        if ( this == that ) {
            return 0;
        }

        // that must be a Binary; any other type fails this cast.
        Binary other = (Binary)that;

        if ( ( _data != null ) && ( other._data != null ) ) {
            return _data.compareTo( other._data );
        }

        if ( ( _data == null ) && ( other._data == null ) ) {
            return 0;
        }

        return ( ( _data == null ) ? -1 : 1 );
    }

    public
    int hashCode()
    {
        // This hashes the same field that equals compares, so equal Binaries hash alike.
        return ( _data == null ) ? 0 : _data.hashCode();
    }


    //
    // ---------- AbstractXmlObject Methods ----------
    //

    public
    String getElementName()
    {
        return XML_ELEMENT;
    }

    public
    void toXml( StringBuffer b, int indent )
    {
        XmlUtil.addStartTag( b, indent, XML_ELEMENT, false );
        XmlUtil.addContent( b, toEncodedString() );
        XmlUtil.addEndTag( b, 0, XML_ELEMENT );
    }

    private
    void parseXml( Element e )
        throws GarrefenException
    {
        if ( e != null ) {
            // Element content is sanitized but, unlike the String constructor, not checked by
            // decoding.
            _data = sanitize( XmlUtil.getContent( e ) );
        }
    }

    /**
     * Strip out all characters <em>not</em> in this set:
     *      A-Z
     *      a-z
     *      0-9
     *      +
     *      /
     *      =
     */
    private static
    String sanitize( String value )
    {
        // Any character outside the Base64 alphabet, including whitespace and line breaks, is
        // dropped.
        if ( value == null )  return null;

        StringBuffer buf = new StringBuffer( value.length() );

        for ( int i = 0; i < value.length(); i++ ) {

            char c = value.charAt( i );

            if ( Util.isASCIILetterOrDigit( c ) ) {

                buf.append( c );

            } else if ( ( c == '+' ) || (c == '/' ) || ( c == '=' ) ) {

                buf.append( c );
            }
        }

        // Input with nothing left after stripping becomes null, not "", so it is stored as a null
        // value.
        return ( buf.length() == 0 ) ? null : buf.toString();
    }
}
