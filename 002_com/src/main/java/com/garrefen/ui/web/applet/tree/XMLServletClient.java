/*
 * Builds XML-format request URLs for the tree servlet and hands each response reader to an
 * XMLDirectiveIterator, which parses it line by line.
 */
package com.garrefen.ui.web.applet.tree;

import com.garrefen.util.URLUTF8Encoder;

import java.applet.Applet;
import java.io.BufferedReader;

class XMLServletClient extends ServletClient
{
    public XMLServletClient(Applet applet, String servlet)
    {
        super(applet, servlet);
    }

    /**
     * The URL always starts with format=xml, and request and id are added, URL-encoded, only when
     * they are non-null; with both null and no extra parameter, the URL is the servlet URL plus
     * "?format=xml".
     */
    protected String constructRequestURL(String request, String nodeId)
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(_servletURL);
        buffer.append("?format=xml");
        
        if (request != null) { 
            buffer.append("&request=");
            buffer.append(URLUTF8Encoder.encode(request));
        }

        if (nodeId != null) {
            buffer.append("&id=");
            buffer.append(URLUTF8Encoder.encode(nodeId));
        }
        
        // Extra parameters go last, written by the inherited encodeParameterString after an '&'.
        if ( _extraParam != null && _extraParam.length() > 0 ){
            buffer.append("&");
            encodeParameterString(buffer, _extraParam);
        }

        return buffer.toString();
    }

    protected DirectiveIterator parseInput(BufferedReader input, String nodeId)
    {
        return new XMLDirectiveIterator(input, nodeId);
    }
}
