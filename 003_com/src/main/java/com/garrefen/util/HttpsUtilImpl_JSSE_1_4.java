/*
 * Posts a message over HTTPS with the standard javax.net.ssl classes while holding the connection
 * only as a plain URLConnection. The SSL socket factory setter, the status methods and the HTTP_OK
 * field are all looked up by name on the connection's runtime class. The message is written and a
 * 200 response returns the input stream; any other outcome disconnects the connection and throws.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLSocketFactory;

/**
 * The implementor for JSSE 1.4, which is present in the JDK Version 1.4.0 
 * and later.  This class uses reflection so that it can be present in 
 * deployments containing jdk 1.3.
 */

class HttpsUtilImpl_JSSE_1_4 extends HttpsUtil
{
    public static final String CLASS = "com.garrefen.util.HttpsUtilImpl_JSSE_1_4";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace( HttpsUtilImpl_JSSE_1_4.CLASS );

    /**
     * Posts the message to the HTTP server at the specified URL.
     * 
     * @param url
     * @param message
     * @return the response stream
     */
    protected InputStream getInputStream( URL url, String message ) 
        throws Exception
    {
        final String method = "getInputStream";

        TRACE.entry2( method );

        InputStream result = null;
        URLConnection connection = null;
        try {
            // Get the connection based on the URL
            TRACE.info4( method, "About to open connection." );
            connection = url.openConnection();
            TRACE.info4( method, "  connection is of type: " + connection.getClass().toString() );
    
            // Get the method information for SSL Socket Factory and HTTP response
            // Using the getMethod()
            Class[] setSSLSocketFactoryParams = { SSLSocketFactory.class };
            Class[] emptyParams = new Class[0];
            Class connectionClass = connection.getClass();
            // getMethod also finds inherited public methods; if the runtime class lacks any of the
            // three, NoSuchMethodException is thrown before anything is sent.
            Method setSSLSocketFactoryMethod = connectionClass.getMethod( 
                "setSSLSocketFactory", setSSLSocketFactoryParams );
            Method getResponseCodeMethod = connectionClass.getMethod( 
                "getResponseCode", emptyParams );
            Method getResponseMessageMethod = connectionClass.getMethod( 
                "getResponseMessage", emptyParams );

            // The factory built by the inherited initialize is installed before any output is
            // written, so the handshake uses the loaded client and trust certificates.
            setSSLSocketFactoryMethod.invoke( connection, mSslSocketFactory );
    
            connection.setDoInput( true );
            connection.setDoOutput( true );
            connection.setUseCaches( false );
            connection.setAllowUserInteraction( false );
            writeMessageToStream( connection.getOutputStream(), message );
            
            // invoke boxes the int result, hence the Integer cast.
            Integer rc = (Integer)getResponseCodeMethod.invoke( connection );
            // HTTP_OK is a static field, so getInt takes null as the instance; with a status of
            // 200 the response stream becomes the result.
            if ( rc.intValue() == connectionClass.getField("HTTP_OK").getInt(null) ) {
                result = connection.getInputStream();
            } else {
                String rcMessage = (String)getResponseMessageMethod.invoke( connection );
                // HttpsConnectionException matches none of the catch clauses below, so it
                // propagates directly and the finally block disconnects.
                throw new HttpsConnectionException( rc.intValue(), rcMessage );
            }
        }
        catch ( NoSuchMethodException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( IllegalAccessException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( InvocationTargetException e ) {
            Class[] emptyParams = new Class[0];
            Throwable cause = null;
            try {
                // getCause is looked up reflectively and any failure doing so is ignored; only the
                // logging of the cause is lost, and the wrapper is still rethrown.
                Method getCauseMethod = e.getClass().getMethod( "getCause", emptyParams );
                cause = (Throwable)getCauseMethod.invoke( e, (Object[]) null );
                TRACE.caught2( method, cause );
            } catch ( NoSuchMethodException e2 ) { 
            } catch ( IllegalAccessException e2 ) {
            } catch ( InvocationTargetException e2 ) {
            }
            TRACE.info2( method, "wrapped by exception :" );
            TRACE.throwing2( method, e );
            throw e;
        }
        catch ( java.io.IOException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( NoSuchFieldException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( IllegalArgumentException  e ) { TRACE.throwing2( method, e ); throw e; }
        finally {
            // result is still null on every failure path, including a non-200 status, so the
            // connection is released then. On success it stays open for the caller, who reads and
            // closes the stream.
            if ( result == null && connection instanceof HttpURLConnection ) {
                ((HttpURLConnection)connection).disconnect();
            }
        }
    
        TRACE.exit2( method );
        return result;
    }
}
