package com.garrefen.xml;

// Not an error: signals EOF has been reached.
public
class XmlParserEof extends XmlParserException
{

static public final String code_id = "$Id: XmlParserEof.java,v 1.3 2009/03/06 20:02:08 devuser Exp $";

/**
 * Code 0 with no message. parse() catches it as the normal end of input.
 */
public XmlParserEof ( ) { super ( 0, null ) ; }
}
