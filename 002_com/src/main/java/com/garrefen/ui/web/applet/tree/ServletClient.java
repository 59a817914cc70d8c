package com.garrefen.ui.web.applet.tree;

import com.garrefen.util.URLUTF8Encoder;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

abstract class ServletClient {

  //------------------------------------------------------------------------- 
  //
  // LIFECYCLE METHODS 
  //
  //------------------------------------------------------------------------- 
  
  /**
   * This is a utility class that provides methods to formulate, transmit and
   * process servlet requests to get data as directive streams.
   */
  public ServletClient(Applet applet, String servletURL) {
    
    // A non-empty BASE_URL parameter overrides the document base. An empty or malformed value
    // falls back to the document base.
    _applet = applet;
    _servletURL = servletURL;
    _extraParam = applet.getParameter("REQ_PARAM");
    try {
      String baseUrl = applet.getParameter("BASE_URL");
      if (baseUrl != null && baseUrl.length() != 0) {
        _baseURL = new URL(baseUrl);
      } else {
        _baseURL = applet.getDocumentBase();
      }
      
    } catch (MalformedURLException ex) {
      _baseURL = applet.getDocumentBase();
    }
    
  }
  
  
  //------------------------------------------------------------------------- 
  //
  // PRIVATE STATE 
  //
  //------------------------------------------------------------------------- 
  
  protected Applet _applet;
  protected String _servletURL;
  protected String _extraParam;
  protected URL _baseURL;
  
  
  //------------------------------------------------------------------------- 
  //
  // SERVLET -> APPLET NODE REQUEST/RESPONSE
  //
  //------------------------------------------------------------------------- 

  /**
   * Get the URL to use when making the given request.  The returned URL is
   * resolved against the base URL of this client.
   */
  protected abstract String constructRequestURL(String request, String nodeId);
  
  /**
   * Get a DirectiveIterator to read and interpret the returned results.
   * 
   * @param input the BufferedReader to feed into the DirectiveIterator
   */
  protected abstract DirectiveIterator parseInput(BufferedReader input, String nodeId);
  
  /**
   * An IOException whose text contains "no data" is treated as an empty reply and yields null, so
   * callers must handle null. Every other IOException propagates.
   */
  protected DirectiveIterator issueNodeRequest(String requestString, String nodeId) throws IOException {
    
    DirectiveIterator directiveStream = null;
    
    try {
      
      // build the request
      //
      String requestURL = constructRequestURL(requestString, nodeId);
      
      // and issue it
      //
      URL url = new URL(_baseURL, requestURL);
      URLConnection connection = url.openConnection();
      // Caching is off so each expand reflects current server data.
      connection.setUseCaches(false);
      
      BufferedReader br = new BufferedReader(
        new InputStreamReader(connection.getInputStream(), "UTF8"));
      
      directiveStream = parseInput(br, nodeId);
      
    } catch ( IOException ex ) {
      // remove the no-data type exception!
      //
      String msg = ex.toString();
      if ( (msg == null) || (msg.indexOf("no data") < 0) ) {
        throw ex;
      }
      
    }
    
    // return stream of directives for parsing.
    //
    return directiveStream;
    
  }
  
  
  //------------------------------------------------------------------------- 
  //
  // UTILITIES
  //
  //------------------------------------------------------------------------- 
  
  protected void encodeParameterString(StringBuffer sb, String paramString) {
    
    // need to walk the parameter string parsing out the individual parameter=value clauses
    //
    for ( int start = (((paramString != null) && (paramString.length() > 0)) ? 0 : -1); 
          start != -1; ) {
      
      // The clause runs to the next '&'. Its name ends at the first '=' found from the clause
      // start, and a clause with no '=' is sent as a bare name.
      int paramStart = start;
      int nextClause = paramString.indexOf("&", paramStart);
      int paramEnd = paramString.indexOf("=", paramStart);
      if ( (nextClause >= 0) && (paramEnd > nextClause) ) paramEnd = -1;
      
      String param = null;
      String value = null;
      
      if (paramEnd < 0) {
        if ( nextClause < 0 ) {
          param = paramString.substring(paramStart);
        } else {
          param = paramString.substring(paramStart, nextClause);
        }
      } else {
        param = paramString.substring(paramStart, paramEnd);
        if ( nextClause < 0 ) {
          value = paramString.substring(paramEnd+1);
        } else {
          value = paramString.substring(paramEnd+1, nextClause);
        }
      }
      
      // '&' goes only between clauses; the caller supplies the one before the first.
      if ( paramStart != 0 ) sb.append("&");
      // add the parameter=value clause encoded as UTF-8.
      //
      try {
        // Converts to UTF-8 bytes and back as UTF-8, then URL-encodes. If
        // that throws, the raw text is encoded instead.
        sb.append(URLUTF8Encoder.encode(new String(param.getBytes("UTF-8"), "UTF-8")));
        if ( value != null ) {
          sb.append("=");
          sb.append(URLUTF8Encoder.encode(new String(value.getBytes("UTF-8"), "UTF-8")));
        }
      } catch ( Exception ex ) {
        sb.append(URLUTF8Encoder.encode(param));
        if ( value != null ) {
          sb.append("=");
          sb.append(URLUTF8Encoder.encode(value));
        }
      }
      
      // Stops after the clause that has no following '&'.
      start = ((nextClause < 0) ? -1 : nextClause+1);
      
    }
    
  }
  
  
  //------------------------------------------------------------------------- 
  //
  // PUBLIC REQUEST METHODS 
  //
  //------------------------------------------------------------------------- 
  
  /**
   * Issues an expand node request.
   */
  public DirectiveIterator expandNode(String nodeId) throws IOException {
    
    // An expand request carries only the node id.
    return issueNodeRequest(null, nodeId);
    
  }
  
  public DirectiveIterator initialize() throws IOException {
    
    return issueNodeRequest("initialize", null);
    
  }
  
}
