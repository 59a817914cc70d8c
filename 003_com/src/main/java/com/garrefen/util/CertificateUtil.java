/*
 * Turns an X509 certificate's encoded form into an MD5 fingerprint string. Encoding and digest
 * failures are rethrown unchecked.
 */
package com.garrefen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * The CertificateUtil class provides utility methods for a given
 * X509Certificate.
 * 
 *
 */
public class CertificateUtil {
    public static final String code_id =
        "$Id: CertificateUtil.java,v 1.5 2008/11/05 21:58:58 devuser1 Exp $";

    /**
     * Get the MD5 fingerprint of the given certificate as colon-separated
     * upper-case hex bytes.
     */
    public static String getCertificateFingerprint( X509Certificate cert ) {
        try {
            byte[] encoded = cert.getEncoded();
    
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            // MD5 yields 16 bytes, so the result has 16 hex pairs joined by 15 colons.
            byte[] prints = md.digest( encoded );
    
            StringBuffer rv = new StringBuffer();
            for ( int i = 0; i < prints.length; i++ ) {
                // The mask turns the signed byte into 0 to 255. For example, -1 becomes 255, which
                // gives "FF", and 10 gives "A", which is padded to "0A" below.
                String hex = Integer.toHexString( prints[i] & 0xff ).toUpperCase();
                if ( hex.length() < 2 ) {
                    hex = "0" + hex;
                }
        
                rv.append( hex );
        
                // A colon goes only between pairs, never after the last one.
                if ( ( i+1 ) < prints.length ) {
                    rv.append( ":" );
                }
            }
    
            return rv.toString();
            
        } catch ( CertificateEncodingException e ) {
            // Both checked exceptions are wrapped in RuntimeException, so callers of this method
            // need no throws clause.
            throw new RuntimeException( e );
        } catch ( NoSuchAlgorithmException e ) {
            throw new RuntimeException( e );
        }
    }
}
