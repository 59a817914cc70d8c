/*
 * Builds servlet request URLs in the scand format and hands each response reader to a scand
 * directive iterator.
 */
package com.garrefen.ui.web.applet.tree;

import com.garrefen.util.URLUTF8Encoder;

import java.applet.Applet;
import java.io.BufferedReader;

class ScandServletClient extends ServletClient {

  //------------------------------------------------------------------------- 
  //
  // LIFECYCLE 
  //
  //------------------------------------------------------------------------- 
  
  public ScandServletClient(Applet applet, String servletURL) {
    super(applet, servletURL);
  }
  
  
  //------------------------------------------------------------------------- 
  //
  // OVERRIDDEN METHODS
  //
  //------------------------------------------------------------------------- 
  
  protected String constructRequestURL(String requestName, String nodeId) {

    StringBuffer sb = new StringBuffer();
    
    sb.append(_servletURL);
    // The query always begins with format=scand, and request and id are added only when non-null,
    // UTF-8 URL-encoded; request initialize with no id gives
    // servletURL?format=scand&request=initialize.
    sb.append("?format=scand");
    if ( requestName != null ) {
      sb.append("&request=");
      sb.append(URLUTF8Encoder.encode(requestName));
    }
    
    if ( nodeId != null ) {
      sb.append("&id=");
      sb.append(URLUTF8Encoder.encode(nodeId));
    }
    
    // The applet's REQ_PARAM text goes last, with each name=value clause encoded separately.
    if ( (_extraParam != null) && (_extraParam.length() > 0) ) {
      sb.append("&");
      encodeParameterString(sb, _extraParam);
    }
      
    return sb.toString();

  }
  
  protected DirectiveIterator parseInput(BufferedReader input, String nodeId) {
    return new ScandDirectiveIterator(input);
  }
  
}
