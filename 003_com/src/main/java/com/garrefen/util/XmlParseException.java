/*
 * Holds the line, column and raw parser text of an XML parse error. The exception's Message is
 * fixed in the constructor. format() and getAbbreviatedMessage() rebuild text from the current
 * fields, so setLine, setColumn and adjustLine change only what those two return.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

/**
 * This Exception indicates that a parse error occured during the parsing
 * of an XML string or input stream.
 *
 */
public class XmlParseException extends GarrefenException {

    public static final String code_id = 
        "$Id: XmlParseException.java,v 1.4 2009/03/06 20:01:15 devuser2 Exp $";
    
    int _line;
    int _column;
    String _msg;

    public XmlParseException( int line, int col, String msg )
    {
	super( new Message( format( line, col, msg ) , null ) );
        _line = line;
	_column = col;
	_msg = msg;
    }

    private static String format( int line, int col, String msg )
    {
	StringBuffer b = new StringBuffer();
	b.append( "XML Error: " );
	b.append( line );
	b.append( ":" );
	b.append( col );
	b.append( ": " );
	if ( msg != null )
	    b.append( msg );
	return b.toString();
    }

    public int getLine()
    {
	return _line;
    }

    public int getColumn()
    {
	return _column;
    }

    public void setLine( int i )
    {
	_line = i;
    }

    public void setColumn( int i )
    {
	_column = i;
    }

    public void adjustLine( int delta )
    {
	_line += delta;
    }

    public String format()
    {
	return format( _line, _column, _msg );
    }

    /**
     * Text containing "The content of element" is cut just before "must match" and ends with " is
     * invalid."; any other text is formatted unchanged.
     */
    public String getAbbreviatedMessage()
    {
        String msg = _msg;
        if ( msg != null && msg.indexOf( "The content of element" ) >= 0 ) {
            int end = msg.indexOf( "must match" );
            if ( end > 0 ) {
                msg = msg.substring( 0, end ) + " is invalid.";
            }
        }
        return format( _line, _column, msg );
    }
}
