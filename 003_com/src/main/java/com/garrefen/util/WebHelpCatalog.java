/*
 * Loads a page's help text from an XML resource named after the page, then looks up entries by
 * key. The constructor derives the resource path, reads the bytes and parses them once into
 * _xmlDoc. getHelpText then searches that document for an Item element whose key attribute
 * matches. When the resource is absent or empty, _xmlDoc stays null and every lookup returns null.
 */
package com.garrefen.util;

import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebHelpCatalog {
	    
    //////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: WebHelpCatalog.java,v 1.2 2008/11/05 21:58:58 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Data Members
    //
    //////////////////////////////////////////////////////////////////////

	XmlUtil _xu = new XmlUtil();	
	Document _xmlDoc = null;
    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////
	
	public WebHelpCatalog( String jspFilePath )
		throws GarrefenException, IOException  {
		_xu = new XmlUtil();
		// The path must contain a '.'. For example, "user/edit.jsp" gives "user/edit" and then
		// "user/edit-help.xml".
		String helpFile = jspFilePath.substring(0, jspFilePath.lastIndexOf( "." ) );
		helpFile = helpFile + "-help.xml";
		
		// Use the resource loader to retrieve the help file
        URL resoUrl = Util.getGarrefenResource( helpFile );
        if ( resoUrl != null ) {
        	byte[] bytes = Util.readURLBytesIfExists( resoUrl );
        	if ( ( bytes != null ) && ( bytes.length > 0 ) ) {
        		String xmlData = new String( bytes );
        		_xmlDoc = _xu.parseString( xmlData, false );
		 	}
        }
	}	

	public String getHelpText( String key ) {
		String help = null;
		if ( ( _xu != null ) && ( _xmlDoc != null ) ) {
			Element e = XmlUtil.findElement( _xmlDoc, "Item", "key", key );
			if ( e != null ) {
				// Surrounding whitespace is trimmed. A key with no matching Item returns null.
				help = XmlUtil.getContent( e ).trim();
			}
		}
		return help;
	}
}
