/*
 * Computes SHA message digests through the ICipherMAC interface, using one MessageDigest whose
 * running state every method shares. Callers feed bytes with update and finish with doFinal, which
 * returns the digest and resets the instance for the next message. equals runs that reset, update
 * and doFinal sequence over a whole array and compares the outcome with a given value.
 */
package com.garrefen.crypto.cipher;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SHACipherMAC implements ICipherMAC {


    public SHACipherMAC () throws NoSuchAlgorithmException {

        // Throws NoSuchAlgorithmException when no installed provider offers "SHA"; since the one
        // instance is reused, a single object should not serve concurrent callers.
        _sha = MessageDigest.getInstance("SHA");
    }
    
    public int getLength () {
        
        return _sha.getDigestLength();
    }
    
    public void reset () {
        
        _sha.reset();
    }
    
    public void update (byte[] input, int offset, int length) {
        
        _sha.update(input, offset, length);
    }
    
    public byte[] doFinal () {
        
        return _sha.digest();
    }
    
    public byte[] doFinal (byte[] input, int offset, int length) {

        // digest(byte[]) takes the whole array, so the slice is copied first; bytes already passed
        // to update are still included.
        byte[] workBuffer = new byte[length];
        
        System.arraycopy(input, offset, workBuffer, 0, length);
        
        return _sha.digest(workBuffer);
    }
    
    public boolean equals (byte[] input, byte[] mac) {
        
        boolean rv = false;
        
        if ( (input == null) || (mac == null) ) {

            // nothing to compare; result stays false
        }
        else {
            
            // Resetting drops any partial input left by earlier update calls, so the comparison
            // covers only this array.
            reset();
            update(input, 0, input.length);
            
            final byte[] newMac = doFinal();
            
            rv = Arrays.equals(newMac, mac);
        }
        
        return (rv);
    }
    
    public String toString () {
        
        return ("SHACipherMAC");
    }
    
    public static final String code_id = "$Id";
    
    // -----------------------------------------------------------
    //
    // Constant Definitions
    //
    // -----------------------------------------------------------
    private static final String CLASS = "com.garrefen.crypto.cipher.SHACipherMAC";
    private static final Trace   TRACE = TraceManager.getTrace(CLASS);
    
    
    // SHA message digest
    private MessageDigest _sha;
}
