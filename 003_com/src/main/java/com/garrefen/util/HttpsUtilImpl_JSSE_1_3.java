/*
 * Posts a message over HTTPS through the com.sun.net.ssl classes. createURL binds each URL to the
 * com.sun.net.ssl https Handler, so openConnection yields the HttpsURLConnection that
 * getInputStream casts to. getInputStream then installs the socket factory built by the inherited
 * initialize, writes the message, and hands back the response stream only for HTTP 200.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.internal.www.protocol.https.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLSocketFactory;

class HttpsUtilImpl_JSSE_1_3 extends HttpsUtil
{
    public static final String CLASS = "com.garrefen.util.HttpsUtilImpl_JSSE_1_3";
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace( HttpsUtilImpl_JSSE_1_3.CLASS );
   
    /**
     * Return a URL based on the requestString string, using the JSSE 1.3
     * https Handler.
     * 
     * @param requestString
     * @return the new URL
     */
    protected URL createURL( String requestString ) 
    throws MalformedURLException
    {
        String method = "getURL";
        TRACE.entry2( method );
        TRACE.info4( method, "URL accessed: " + requestString );
         
        // Passing the Handler explicitly makes openConnection return a
        // com.sun.net.ssl.HttpsURLConnection; a URL built with the JVM's default handler could
        // yield another connection class, and the cast in getInputStream would then throw
        // ClassCastException.
        URL result = new URL(null, requestString, new Handler());
        
        TRACE.exit2( method, result );
        return result;
    }
    /**
     * Posts the message to the HTTP server at the specified URL.
     * 
     * @param url
     * @param message
     * @return the response stream
     */
    protected InputStream getInputStream(URL url, String message) 
        throws java.io.IOException, HttpsConnectionException
    {
        String method = "getInputStream";
        TRACE.entry2( method );
         
        InputStream result = null;
        HttpsURLConnection connection = null;

        try
        {
            // Get the connection based on the URL
            URLConnection tmp = url.openConnection();
            connection = (HttpsURLConnection)tmp;
            connection.setSSLSocketFactory((SSLSocketFactory)mSslSocketFactory);    
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            
            // The body is written before the status is read, because reading the response code
            // completes the request.
            writeMessageToStream( connection.getOutputStream(), message );
            
            int rc = connection.getResponseCode();
            String rm = connection.getResponseMessage();
            // Only 200 yields a stream. A 404, say, disconnects and throws
            // HttpsConnectionException(404, message), which the IOException catch below does not
            // intercept.
            if (rc == HttpURLConnection.HTTP_OK) {
                result = connection.getInputStream();
            } else {
                connection.disconnect();
                throw new HttpsConnectionException(rc, rm);
            }
        }
        catch (java.io.IOException e)
        {
            TRACE.throwing2( method, e );
            // connection is still null when openConnection itself threw.
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
        
        TRACE.exit2( method );
        // On success the connection stays open; the caller reads and closes the returned stream.
        return result;
        
    }

}
