package com.garrefen.xml;

// Not an error: signals the parser should halt in an orderly way.
public
class XmlParserHalt extends XmlParserException
{

static public final String code_id = "$Id: XmlParserHalt.java,v 1.3 2009/03/06 20:02:08 devuser Exp $";

/**
 * Code 0 with no message. parse() catches it and moves past the closing '>'.
 */
public XmlParserHalt ( ) { super ( 0, null ) ; }
}
