package com.garrefen.xml;

import com.garrefen.util.GarrefenException;

// ----------------------------------------------------------------------------
// class XmlParserException
// Represents a fatal error in the input buffer.  Subclasses also
// signal the end of input and an orderly halt.
// 
public class XmlParserException extends GarrefenException
{

static public final String code_id = "$Id: XmlParserException.java,v 1.3 2009/03/06 20:02:08 devuser Exp $";

int _code ;

/**
 * code is ERR_XMLP_INTERNAL, ERR_XMLP_SYNTAX, or 0 for the end-of-input and halt signals.
 */
public XmlParserException ( int code, String msg ) {
   super ( msg ) ;
   _code = code ;
}

}
