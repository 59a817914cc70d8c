package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class used to post http messages over SSL using Client Authentication.
 * 
 */
class HttpsUtilImpl_WebLogic8 extends HttpsUtil
{
    /**
     * Chosen only when named as requestedImplementation. The WebLogic adapter is loaded by name on
     * each post, so this class refers to no WebLogic type directly.
     */
    public static final String CLASS = 
        "com.garrefen.util.HttpsUtilImpl_WebLogic8";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace( HttpsUtilImpl_WebLogic8.CLASS );
    
    /**
     * The path to the file containing the trusted root CA certificate.
     */
    private String mRootCA;
    /**
     * The PEM file used for client authentication with this client.
     */
    private String mClientPEM;
    /**
     * The passphrase associated with the client's private key.
     */
    private char[] mPassPhrase;

    /**
     * Stores the certificate locations and passphrase for later connections.
     * @param certificatePath
     * @param passPhrase
     * @param certType
     * @param rootCAPath
     */
    protected void initialize( String certificatePath, String passPhrase, String certType, String rootCAPath )
    {
        String method = "initialize";
        TRACE.entry2( method );
        
        mClientPEM = certificatePath;
        mRootCA = rootCAPath;
        // Only file paths and the passphrase are stored. initialize in the superclass is not
        // called, so mSslSocketFactory stays null, and certType is not used. passPhrase must be
        // non-null.
        mPassPhrase = passPhrase.toCharArray();

        TRACE.exit2( method );
    }
    /**
     * Posts the message to the HTTP server at the specified URL using the
     * WebLogic SSL adapter.
     * @param url
     * @param message
     */
    protected InputStream getInputStream(URL url, String message) 
        throws Exception
    {
        String method = "getInputStream";
        TRACE.entry2( method );
        
        InputStream result = null;
        
        try {
            // Resolved on every post and throws ClassNotFoundException when the WebLogic classes
            // are not on the classpath.
            Class wlSSLAdapterClass = Class.forName( "weblogic.webservice.client.WLSSLAdapter" );
            Class[] stringParam = { String.class };
            Method setTrustedCertificatesFileMethod = 
                wlSSLAdapterClass.getMethod(
                    "setTrustedCertificatesFile", stringParam );
            Class loadParams[] = { InputStream.class, char[].class };
            Method loadLocalIdentityMethod = 
                wlSSLAdapterClass.getMethod( "loadLocalIdentity", loadParams );
            Class openConnectionParams[] = { URL.class };
            Method openConnectionMethod = 
                wlSSLAdapterClass.getMethod( "openConnection", openConnectionParams );
            
            // A new adapter is created for each post, so the trusted certificates and the client
            // identity are read from their files on every call.
            Object wlSSLAdapter = wlSSLAdapterClass.newInstance();
            Object[] params = { getRootCA() };
            setTrustedCertificatesFileMethod.invoke( wlSSLAdapter, params );
            
            InputStream is = new FileInputStream( getClientPEM() );
            // loadLocalIdentity takes the passphrase as a char array, which is why initialize
            // stores it in that form.
            try {
                params = new Object[] { is, getPassPhrase() };
                loadLocalIdentityMethod.invoke( wlSSLAdapter, params );
            
            } finally {
                is.close();
            }
            
            // Get the connection based on the URL
            TRACE.info4( method, "About to open connection." );
            params = new Object[] { url };
            // The adapter opens the connection, so it carries the trust and identity set on the
            // adapter above.
            URLConnection connection = (URLConnection)openConnectionMethod.invoke(wlSSLAdapter, params);
            
            TRACE.info4( method, "Connection is of type: " + connection.getClass().toString() );
    
            // Get the method information for the HTTP response
            Class[] emptyParams = new Class[0];
            
            // Reflection is needed because the connection class is supplied by the adapter at run
            // time.
            Method getResponseCodeMethod = connection.getClass().getMethod( "getResponseCode", emptyParams );
            Method getResponseMessageMethod = connection.getClass().getMethod( "getResponseMessage", emptyParams );
    
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            
            writeMessageToStream( connection.getOutputStream(), message );
            
            Integer rc = (Integer)getResponseCodeMethod.invoke( connection );
            if ( rc.intValue() == connection.getClass().getField("HTTP_OK").getInt(null) ) {
                result = connection.getInputStream();
            } else {
                String rcMessage = (String)getResponseMessageMethod.invoke( connection );
                if ( connection instanceof HttpURLConnection )
                    ((HttpURLConnection)connection).disconnect();
                throw new HttpsConnectionException( rc.intValue(), rcMessage );
            }
        }
        catch ( ClassNotFoundException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( NoSuchMethodException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( IllegalAccessException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( InvocationTargetException e ) {
            Class[] emptyParams = new Class[0];
            Throwable cause = null;
            try {
                Method getCauseMethod = e.getClass().getMethod( "getCause", emptyParams );
                cause = (Throwable)getCauseMethod.invoke( e, (Object[]) null );
                TRACE.caught2( method, cause );
            } catch ( NoSuchMethodException e2 ) { 
            } catch ( IllegalAccessException e2 ) {
            } catch ( InvocationTargetException e2 ) {
            }
            TRACE.info2( method, "wrapped by exception :" );
            TRACE.caught2( method, e );
            // The target's cause is rethrown instead of the wrapper, so callers see the adapter's
            // own exception. A cause that is not an Exception becomes a plain Exception carrying
            // only its message.
            if ( cause instanceof Exception )
                throw (Exception) cause;
            else
                throw new Exception( cause.getMessage() );
        }
        catch ( java.io.IOException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( NoSuchFieldException e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( IllegalArgumentException  e ) { TRACE.throwing2( method, e ); throw e; }
        catch ( InstantiationException  e ) { TRACE.throwing2( method, e ); throw e; }
        
        TRACE.exit2( method );
        return result;
    }

    
    /**
     * Accessor to the location of the root CA file.
     * @return mRootCA
     */
    private String getRootCA() { return mRootCA; }
    /**
     * Accessor to the location of the client's signed certificate file
     * @return mClientPEM
     */
    private String getClientPEM() { return mClientPEM; }
    /**
     * Accessor to the private key passphrase.
     * @return mPassPhrase
     */
    private char[] getPassPhrase() { return mPassPhrase; }
}
