package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManagerFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;

/**
 * Utility class for posting messages over SSL/HTTPS with client authentication.
 * 
 */
public abstract class HttpsUtil
{
    /**
     * Indicate which version this class is.
     */
    public static final String code_id = "$Id: HttpsUtil.java,v 1.8 2008/11/05 21:58:58 dev01 Exp $";

    /**
     * Passed to TraceManager.getTrace below, so trace output and settings for this class are keyed
     * by this exact string.
     */
    public static final String CLASS = "com.garrefen.util.HttpsUtil";
    
    /*
     * The property naming the implementation class to use.
     */
    public static final String IMPL_PROPERTY = "httpsHandler";
    /**
     * Created once when the class loads. Each implementation subclass holds its own TRACE under
     * its own CLASS name.
     */
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(HttpsUtil.CLASS);

    /**
     * Exception class for errors specific to creating and using a HttpsUtil.
     */
    public static class HttpsUtilException extends Exception {
        /**
         * Default constructor
         */
        public HttpsUtilException() { }
        /**
         * Constructor for message.
         * 
         * @param message - The supplied exception message.
         */
        public HttpsUtilException(String message) { super(message); }
    }

    /**
     * An exception thrown when a HTTP(S) connection responded with a status other than HTTP_OK.
     * This exception only provides access to the response code and message.
     */
    public static class HttpsConnectionException extends HttpsUtilException {
        private int _httpCode;
        private String _message;
        /**
         * The status text is kept in its own field and returned by the getMessage override,
         * because nothing is passed to the superclass constructor. It is whatever the server sent
         * and may be null.
         */
        public HttpsConnectionException( int httpCode, String message) {
            _httpCode = httpCode;
            _message = message;
        }
        public int getHttpCode() { return _httpCode; }
        public String getMessage() { return _message; }
    }

    /**
     * Interface for handling the input stream.  Since the underlying implementation
     * of the HTTPS post is dependent on the Java version and/or Server type, the
     * input stream can only be manipulated by the calling class.
     */
    public interface InputStreamHandler {
        /**
         * Called only with the stream of an HTTP_OK response. post closes the stream as soon as
         * this returns or throws, so an implementation must read everything it needs before
         * returning.
         */
        public Object process( InputStream is ) throws java.io.IOException;
    }
    /**
     * Factory method for creating a HttpsUtil instance.  An implementation of 
     * the abstract class will be returned.  If requestedImplementation names a
     * class, that class will be instantiated, otherwise the JSSE 1.4 or 1.3
     * implementation is chosen based on the running JVM.  If neither is
     * supported, a HttpsUtilException exception is thrown.
     * @return A HttpsUtil instance.
     */
    public static HttpsUtil createHttpsUtil( String requestedImplementation,
        String certificatePath, String passPhrase, String certificateType,
        String rootCAPath ) throws Exception
    {
        String method = "createHttpsUtil";
        TRACE.entry1( method );
        
        // Check to see if a JSSE Provider has been specified
        JSSE.installIfAvailable();
        
        // An explicitly named implementation takes precedence over JVM detection.
        HttpsUtil result = null;
        if ( requestedImplementation != null ) {
            // The named class must extend HttpsUtil and have a no-argument constructor reachable
            // from this package. Otherwise newInstance or the cast fails and the exception
            // propagates.
            result = (HttpsUtil)(Class.forName( requestedImplementation ).newInstance());
        } else {
            // Choose the implementation class based on the JVM Version String
            if ( JREVersion.isThisAtLeast1_4() ) {
                // The 1.4 check runs first, so a 1.4 or later JVM never gets the 1.3
                // implementation.
                result = new HttpsUtilImpl_JSSE_1_4();
            } else if ( isJRE1_3() ) {
                result = new HttpsUtilImpl_JSSE_1_3();
            } else {
                throw new HttpsUtilException(
                    "Unsupported Java Version : " + getJavaVersionString() );
            }
        }
        TRACE.info4( method, 
            "Created HttpsUtil implementation : " + result.getClass().toString() );
        
        // Runs for every implementation, including a requested one. A failure loading certificates
        // propagates, and no instance is returned.
        result.initialize( certificatePath, passPhrase, certificateType, rootCAPath );
        
        TRACE.exit1( method );
        return result;
    }
    /**
     * Opens the connection to the specified URL, writes the message and
     * returns the response stream.  Implemented per JSSE version / server type.
     */
    protected abstract InputStream getInputStream( URL url, String requestString )
        throws Exception;
    
    /**
     * Post the supplied message to the specified host/port and URI.
     * The contents of the response is managed by the supplied handler.
     * @param host The host to which the message is sent.
     * @param port The port number that the connection is established.
     * @param URI the remote URI that is contacted.
     * @param message the text of the message being send to the remote server.
     * @param handler processes the response stream
     */
    public Object post( String host, String port, String URI, String message,
        InputStreamHandler handler )
        throws Exception
    {
        String method = "post";
        TRACE.entry1( method );
        
        Object result = null;
        URL url = getURL( host, port, URI );
        // Implementations return a stream only for HTTP_OK and throw HttpsConnectionException
        // otherwise. If they return null, the handler is not called and post returns null.
        InputStream inStream = getInputStream( url, message );
        if (inStream != null) {
            TRACE.info4( method, "ActivCard server response was HTTP_OK" );
            // Make sure the stream is closed, also in case of exceptions.
            try {
                result = handler.process( inStream );
            } finally {
                // A failed close is ignored so that it cannot replace the handler's result or the
                // exception the handler threw.
                try { inStream.close(); } catch ( java.io.IOException e ) { }
            }
        }
        
        TRACE.exit1( method );
        
        return result;
    }
    /**
     * Default constructor
     */
    protected HttpsUtil() { }
    
    /**
     * The socket factory that has the information about the trust and
     * authentication stored in it.
     */
    protected SocketFactory mSslSocketFactory;
    /**
    * Loads the client and trust certificates and initializes the SocketFactory.
    */
    protected void initialize(
        String certificatePath, String passPhrase, String certificateType, String rootCAPath )
        throws 
            NoSuchAlgorithmException,
            KeyManagementException,
            java.io.IOException,
            CertificateException,
            UnrecoverableKeyException,
            KeyStoreException
    {
        String method = "initialize";
        TRACE.entry2( method );
        // Protocol name handed to SSLContext.getInstance.
        final String TLS = "TLS";
        KeyManagerFactory keyManagerFactory = null;
        TrustManagerFactory trustManagerFactory = null;
        try
        {
            // Client key material and trust material are both loaded before the context is built.
            // If either fails, mSslSocketFactory is never assigned.
            keyManagerFactory = loadClientCert( 
                certificatePath, passPhrase, certificateType );
            trustManagerFactory = loadTrustCert( rootCAPath );
            SSLContext sslContext = SSLContext.getInstance( TLS );
            KeyManager[] km = keyManagerFactory.getKeyManagers(); 
            // A null SecureRandom makes the context use its default source of randomness.
            sslContext.init(km, trustManagerFactory.getTrustManagers(), null );
            // Implementations install this factory on every connection they open. A subclass that
            // overrides initialize without calling this one leaves it null.
            mSslSocketFactory = sslContext.getSocketFactory();
            TRACE.info4( method,
                "The socket factory has class : " + 
                mSslSocketFactory.getClass().getName() );

        }
        catch (NoSuchAlgorithmException e)
        {
            // Each catch clause only traces and rethrows the same object, so callers still see the
            // original exception type.
            TRACE.throwing2( method, e );
            throw e;
        }
        catch (KeyManagementException e)
        {
            TRACE.throwing2( method, e );
            throw e;
        }
        catch (java.io.IOException e)
        {
            TRACE.throwing2( method, e );
            throw e;
        }
        catch (CertificateException e)
        {
            TRACE.throwing2( method, e );
            throw e;
        }
        catch (UnrecoverableKeyException e)
        {
            TRACE.throwing2( method, e );
            throw e;
        }
        catch (KeyStoreException e)
        {
            TRACE.throwing2( method, e );
            throw e;
        }
        
        TRACE.exit2( method );
    }
    
    /**
     * Loads the client keystore containing the private key and client cert.
     * 
     * @param clientFilename
     * @param password
     * @param certType
     */
    private KeyManagerFactory loadClientCert( 
        String clientFilename, String password, String certType)
        throws 
            KeyStoreException,
            NoSuchAlgorithmException,
            java.io.IOException, 
            CertificateException,
            UnrecoverableKeyException
    {
	    String method = "loadClientCert";

        TRACE.entry2( method );
        
        // certType names the keystore format, such as "jks" or "pkcs12". An unknown format throws
        // KeyStoreException.
        KeyStore clientKeyStore = KeyStore.getInstance( certType );
         
        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance( algorithm );
        
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream( clientFilename );
            TRACE.info4( method, "locating the client cert" );
            // The same password opens the keystore and recovers the private key in the next step,
            // so both must match. password must be non-null.
            clientKeyStore.load( fin, password.toCharArray() );
            TRACE.info4( method, "after loading keystore" );
            kmf.init( clientKeyStore, password.toCharArray() );
            TRACE.info4( method, "after initializing key mgr impl" );
        }
        finally
        {
            // Closing in finally releases the file even when load or init throws.
            if (fin!= null) fin.close();
        }

        TRACE.exit2( method );
        return kmf;
    }
    /**
     * Loads certificate in the specified file as the trusted Certificate.
     * 
     * @param trustedCAFilename
     */
    private TrustManagerFactory loadTrustCert( String trustedCAFilename )
        throws CertificateException, 
            KeyStoreException,
            NoSuchAlgorithmException,
            java.io.IOException
    {
	    String method = "loadTrustCert";

        TRACE.entry2( method );
        
        final String X509 = "X.509";
        final String JKS = "jks";
        final String SERVER = "servercert";
        CertificateFactory cf = CertificateFactory.getInstance(X509);
        KeyStore ks = KeyStore.getInstance(JKS);
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
         
        // load(null, null) creates an empty in-memory keystore. setCertificateEntry requires an
        // initialized keystore.
        ks.load(null, null);
        // Only the first certificate in the file is read, and it becomes the only trust anchor.
        FileInputStream fin = new FileInputStream(trustedCAFilename);
        X509Certificate the_cert;
        try
        {
            the_cert = (X509Certificate)
                cf.generateCertificate(fin);
        }
        finally
        {
            fin.close();
        }
        // The alias exists only in this in-memory store and is never looked up by name.
        ks.setCertificateEntry(SERVER, the_cert);
        tmf.init(ks);

        TRACE.exit2( method );
        return tmf;
    }
    /**
     * Return a URL based on the requestString string.  The default implementation
     * returns a plain HTTPS URL, but other implementors might prefer to include
     * a specific Handler based on their underlying JDK version.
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
         
        // Uses the https handler registered with the JVM. Subclasses override this method to
        // supply a specific handler.
        URL result = new URL( requestString );
        
        TRACE.exit2( method, result);
        return result;
    }
    /**
     * Build the URL for the post request. 
     * 
     * @param host
     * @param port
     * @param URI
     * @return the https URL
     * @throws MalformedURLException
     */
    private URL getURL( String host, String port, String URI ) 
        throws MalformedURLException
    {
	    String method = "getURL";

        TRACE.entry2( method );
        
        StringBuffer request = new StringBuffer();
        request.append( "https://" );
        request.append( host );
        request.append( ":" );
        request.append( port );
        request.append( "/" );
        request.append( URI );
        String requestString = request.toString();
        TRACE.info4( method, "URL to be accessed: " + requestString );
         
        URL result = createURL( requestString );
        
        TRACE.exit2( method, result );
        return result;
    }
    
    /**
     * Used by the various implementations of HttpsUtil to write the message to 
     * the output stream of the connection.
     * 
     * @param os
     * @param message
     */
    protected static void writeMessageToStream( OutputStream os, String message) 
        throws java.io.IOException
    {
	    final String method = "writeMessageToStream";

        TRACE.entry2( method, message );
        
        // No charset is given, so the message is encoded with the platform default encoding.
        OutputStreamWriter out = new OutputStreamWriter(os);
        try
        {
            out.write( message );
            out.flush();
            // Closing the writer also closes os. Setting out to null makes the finally block close
            // only when write or flush threw.
            out.close(); 
            out = null;
        }
        finally
        {
            if (out != null) out.close();
        }
        
        TRACE.exit2( method );
    }
    /**
     * return true if the JRE version is 1.3.
     * @return true for a 1.3 JRE
     */
    private static boolean isJRE1_3() {
        // Matches by prefix, so "1.3.1_02" counts as 1.3.
        return getJavaVersionString().startsWith( "1.3" );
    }
    /**
     * Extract the string used to indicate the JRE.  
     * @return The java.version string from the System properties
     */
    private static String getJavaVersionString() {
        return System.getProperty("java.version");
    }

    
}
