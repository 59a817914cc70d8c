/*
 * Wraps a pair of JCE ciphers, one for encrypting and one for decrypting, behind a CipherConfig
 * that supplies the transformation, provider and sizes. A constructor stores the configuration and
 * optional algorithm parameters, then setup() installs a padder and creates both JCE instances.
 * After that, init must be called with a key before encrypt or decrypt. Encryption pads the data
 * with the padder and runs doFinal, while decryption runs doFinal and strips the padding with the
 * same padder. Static helpers look up configurations by name, probe once which supported ciphers
 * can be built and keyed here, and render byte arrays as hex for tracing.
 */
package com.garrefen.crypto.cipher;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.crypto.CryptoConstants;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.CryptoUtil;
import com.garrefen.util.GarrefenException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Cipher implements ICipher {
    
    ////////////////////////////
    // CONSTANTS
    ////////////////////////////
    public static final String code_id        = "$Id: Cipher.java,v 1.4 2008/11/12 16:07:15 dev00002 Exp $";

    private static final String CLASS = "com.garrefen.crypto.cipher.Cipher";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

        
    ////////////////////////////
    // MEMBERS
    ////////////////////////////    
    private CipherConfig  _cipherConfig = null;
    private CipherParms   _cipherParms = null;
    /**
     * Each direction gets its own JCE instance because a JCE cipher holds one mode at a time after
     * init; init(key) prepares both, so callers can alternate encrypt and decrypt without
     * initialising again.
     */
    private javax.crypto.Cipher _jceEncryptingCipher = null;
    private javax.crypto.Cipher _jceDecryptingCipher = null;
    /**
     * Chosen from the configuration by setup(); encrypt pads through it and decrypt unpads through
     * it, so both directions always use the same padder.
     */
    private ICipherPadder _padder;
    /**
     * When true, all four encrypt and decrypt methods return the data without running the padder
     * or the JCE ciphers.
     */
    private boolean _disableEncryption = false;
    
    /**
     * Only these seven configurations are probed by isCipherAvailable, so the name of any other
     * configuration, including the CBC ones, is never reported as available.
     */
    private static CipherConfig [] _supportedCiphers = { 
        CipherConfig.CIPHER_DES
      , CipherConfig.CIPHER_3DES
      , CipherConfig.CIPHER_AES_256_ECB
      , CipherConfig.CIPHER_AES_192_ECB
      , CipherConfig.CIPHER_AES_128_ECB
      , CipherConfig.CIPHER_PBE_AES_256
      , CipherConfig.CIPHER_PBE_DES
    };
    
    /**
     * Holds the names of the supported ciphers that could be built and keyed on this platform; it
     * stays null until the first isCipherAvailable call fills it.
     */
    private static volatile ArrayList<String> _availableCiphers = null;
    private static HashMap<String, CipherConfig> _cipherMap = new HashMap<String, CipherConfig>();

    static {
        // Keys are the lower-cased names of every CipherConfig value, so getCipherConfig matches
        // regardless of case; if two names differ only by case, the later value in values() order
        // wins.
        CipherConfig [] ciphers = CipherConfig.values();
        for ( CipherConfig cipher : ciphers ) {
            _cipherMap.put(cipher.getName().toLowerCase(), cipher);
        }
    }
        
    ////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////
    public Cipher(CipherConfig cipherConfig) 
        throws InvalidCipherParameterException, ConfigurationError  
    {
        // Chooses default parameters: CBC configurations get a CipherParmsIV built from the
        // configuration, and the PBE ones get a CipherParmsPBE from its no-argument constructor.
        // Every other configuration keeps null parms, so init passes only the key.
        final String METHOD = "<init>";
        TRACE.entryMsg1(METHOD, "Creating cipher using {0}", 
                                cipherConfig.toString());        
        
        _cipherConfig = cipherConfig;
        
        switch (cipherConfig) {
            case CIPHER_AES_256_CBC:
            case CIPHER_AES_192_CBC:
            case CIPHER_AES_128_CBC:
                // CBC Mode requires an IV
                _cipherParms = new CipherParmsIV(_cipherConfig); 
                break;
                
            case CIPHER_PBE_DES:
            case CIPHER_PBE_AES_256:
                // PBE requires a salt and iteration count
                _cipherParms = new CipherParmsPBE();
                break;
                
            default: ;
        }
        
        // Must follow the parms choice; it builds the padder and both JCE instances, and JCE
        // lookup failures come out as ConfigurationError.
        setup();
        TRACE.exit1(METHOD);
        
    }

    /**
     * Accepts parms from the caller, and these may be null for any configuration. A null is not
     * replaced by defaults here, so a CBC or PBE configuration then initialises with the key
     * alone.
     */
    public Cipher(CipherConfig cipherConfig, CipherParms cipherParms) 
        throws InvalidCipherParameterException, ConfigurationError  
    {
        final String METHOD = "<init>";
        TRACE.entryMsg1(METHOD, "Creating cipher using {0} and {1}", 
                                cipherConfig.toString(),
                                null == cipherParms ? 
                                    "Cipher parms = null" : 
                                    cipherParms.toString());        
        
        _cipherConfig = cipherConfig;
        _cipherParms = cipherParms;
        
        // Runs before setup, so a mismatched parms type fails before any JCE lookup, although both
        // fields are already assigned.
        validateCipherParms(cipherConfig, cipherParms);
        
        setup();
        TRACE.exit1(METHOD);
        
    }
    
    /**
     * Validates the CipherConfig and CipherParms.
     * 
     * @param cipherConfig  Cipher configuration
     * @param cipherParms   Cipher parameters
     * @throws InvalidCipherParameterException if the cipher configuration
     * does not match the cipher parameters
     */
    private void validateCipherParms(CipherConfig cipherConfig, 
                                     CipherParms cipherParms) 
        throws InvalidCipherParameterException 
    {
        // Only the type is checked: CBC configurations need a CipherParmsIV and PBE ones need a
        // CipherParmsPBE. Null always passes, and configurations in the default branch accept any
        // parms object.
        switch (cipherConfig) {
            case CIPHER_AES_256_CBC:
            case CIPHER_AES_192_CBC:
            case CIPHER_AES_128_CBC:
                if (null != cipherParms &&
                    !(cipherParms instanceof CipherParmsIV) ) 
                {
                    throw new InvalidCipherParameterException
                    (
                       "Invalid CipherParms: " + cipherParms.getClass().getName()
                    );
                }
                break;
                 
            case CIPHER_PBE_DES:
            case CIPHER_PBE_AES_256:
                if (null != cipherParms &&
                    !(cipherParms instanceof CipherParmsPBE) ) 
                {
                    throw new InvalidCipherParameterException
                    (
                       "Invalid CipherParms: " + cipherParms.getClass().getName()
                    );
                }
                break;
                
            default: ;
        }
    }
    
    /**
     * Calling setup again replaces both JCE instances, which then need init again. It also resets
     * the padder from the configuration, discarding one set through setPadder(ICipherPadder).
     */
    public void setup() throws ConfigurationError { 
        final String METHOD = "setup";
        TRACE.entryMsg1(METHOD, 
                        "Instantiating cipher using {0}", 
                        _cipherConfig.toString());
        
        // Confirm than an acceptable JCE provider is installed
        CryptoUtil.confirmJCE();

        // Instantiate the cipher          
        setPadder(_cipherConfig);
            
        // With a null provider, getInstance picks the first installed provider supporting the
        // transformation; a named provider that is not installed raises NoSuchProviderException.
        String provider = _cipherConfig.getProvider();
        
        try {            
            if ( null == provider ) {
                _jceEncryptingCipher = javax.crypto.Cipher.getInstance(_cipherConfig.getTransformation());
                _jceDecryptingCipher = javax.crypto.Cipher.getInstance(_cipherConfig.getTransformation());
            } 
            else {
                _jceEncryptingCipher = javax.crypto.Cipher.getInstance(_cipherConfig.getTransformation(), 
                                                                       _cipherConfig.getProvider());
                _jceDecryptingCipher = javax.crypto.Cipher.getInstance(_cipherConfig.getTransformation(), 
                                                                       _cipherConfig.getProvider());
            }
        } catch ( NoSuchAlgorithmException e ) {
            // Each of the three checked lookup failures is rethrown as ConfigurationError with the
            // JCE exception as its cause.
            throw new ConfigurationError(e);
        } catch ( NoSuchProviderException e ) {
            throw new ConfigurationError(e);
        } catch ( NoSuchPaddingException e ) {
            throw new ConfigurationError(e);
        };
        
        TRACE.exit1(METHOD);
    }
    
    /**
     * Initialises both directions with the same key, encrypt first; if the encrypt init throws,
     * the decrypting cipher is left as it was.
     */
    public void init(CipherKey key) 
        throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException 
    {
        init(CryptoConstants.CipherOperationMode.ENCRYPT, key);
        init(CryptoConstants.CipherOperationMode.DECRYPT, key);
    }

    
    public void init(CryptoConstants.CipherOperationMode opMode, CipherKey key) 
        throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        final String METHOD = "init";
        // The trace argument reads the encoded key length even when tracing is off, so a key whose
        // getEncoded() returns null fails here.
        TRACE.entryMsg1(METHOD, "Initializing cipher {0} in {1} mode, key length={2}", 
                                _cipherConfig.toString(), 
                                opMode.toString(), 
                                key.getSecretKey().getEncoded().length);
        
        // Non-null parms supply the algorithm parameter spec to both directions from this one
        // field, so encrypt and decrypt are initialised with the same spec.
        if ( null != _cipherParms ) {
            
            switch (opMode) {
                case ENCRYPT: 
                    _jceEncryptingCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, 
                                              key.getSecretKey(), 
                                              _cipherParms.getAlgorithmParmSpec());
                    break;
                case DECRYPT: 
                    _jceDecryptingCipher.init(javax.crypto.Cipher.DECRYPT_MODE, 
                                              key.getSecretKey(),
                                              _cipherParms.getAlgorithmParmSpec());
                    break;
            }
            
        } 
        else {
            // Without parms only the key is passed; the ECB and DES configurations built by the
            // one-argument constructor take this path.
            switch (opMode) {
                case ENCRYPT: _jceEncryptingCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key.getSecretKey()); break;
                case DECRYPT: _jceDecryptingCipher.init(javax.crypto.Cipher.DECRYPT_MODE, key.getSecretKey()); break;
            }
        }
    
        TRACE.exit1(METHOD);
    }
    
    /**
     * Encrypts the whole array through the three-argument form with offset 0; the buffer must not
     * be null while encryption is enabled, because its length is read here.
     */
    public byte[] encrypt(byte [] buffer)
        throws IllegalStateException
        , ShortBufferException
        , IllegalBlockSizeException
        , BadPaddingException
    {
        final String METHOD = "encrypt";

        if ( TRACE.isLogging(1, METHOD) )
            TRACE.entryMsg1(METHOD, "buffer length={0}", null == buffer ? "null" : String.valueOf(buffer.length));
        
        if ( !_disableEncryption ) {
        	byte[] encryptedData = encrypt(buffer, 0, buffer.length);
            if ( TRACE.isLogging(4, METHOD) )
                TRACE.info4(METHOD, "encrypted data={0}", Cipher.printHex(encryptedData));
        	return encryptedData;
        }
        else {
            TRACE.info4(METHOD, "encryption disabled, reutrning input buffer");
            TRACE.exit1(METHOD);
            return buffer;
        }
    }
    
    /**
     * Synchronised because doFinal changes the state of the shared JCE instance; decrypt locks the
     * same monitor, so the two directions also run one at a time.
     */
    public synchronized byte[] encrypt(byte [] buffer, 
                                      int      offset, 
                                      int      length)
        throws IllegalStateException
        , ShortBufferException
        , IllegalBlockSizeException
        , BadPaddingException
    {
        final String METHOD = "encrypt";

        
        if ( TRACE.isLogging(1, METHOD) )
            TRACE.entryMsg1(METHOD, "buffer length={0}, offset={1}, length={2}", 
                                    null == buffer ? "null" : String.valueOf(buffer.length),
                                    new Integer(offset),
                                    new Integer(length));
        
        if ( !_disableEncryption ) {
            // Pad the data as necessary
            byte[] data = buffer;
            // A slice is copied into its own array so the padder sees exactly the bytes to
            // encrypt. For example, buffer length 10, offset 2 and length 5 copy bytes 2 to 6 into
            // a 5-byte array, and offset becomes 0. For any non-null buffer, offset is 0 from here
            // on, because the copy is skipped only when offset is already 0 and length spans the
            // whole array.
            if ( null != buffer && ( 0 != offset || length != buffer.length ) ) {
                data = new byte[length];
                System.arraycopy(buffer, offset, data, 0, length);
                offset = 0;
            }
            // The padded copy, not data, is what doFinal encrypts.
            byte[] paddedBuffer = _padder.padData(data);
            
            if ( TRACE.isLogging(4, METHOD) )
                TRACE.info4(METHOD, "paddedBuffer length={0}", null == paddedBuffer ? "null" : String.valueOf(paddedBuffer.length));
    
            // The padder, not this method, sizes the ciphertext array; doFinal throws
            // ShortBufferException if it is too small.
            byte[] outputBuffer = _padder.getOutputBuffer(data);
            
            int adjustedLength = -1;
            
            // The old PBE DES padder uses the caller's length; all others
            // use the length of the padded buffer.
            if ( _padder instanceof OldPBEDESCipherPadder ) {
                adjustedLength = length;
            } 
            else {
                adjustedLength = paddedBuffer.length;
            }
            
            // The byte count doFinal returns is not kept; callers get the whole array supplied by
            // the padder.
            _jceEncryptingCipher.doFinal(paddedBuffer, 
                                         offset, 
                                         adjustedLength, 
                                         outputBuffer,
                                         offset);
        
            if ( TRACE.isLogging(4, METHOD) )
                TRACE.info4(METHOD, "outputBuffer={0}", Cipher.printHex(outputBuffer));
            
            TRACE.exit1(METHOD);
            
            return outputBuffer;
        }
        else {
            TRACE.info4(METHOD, "encryption disabled, reutrning input buffer");
            TRACE.exit1(METHOD);
            return buffer;
        }
    }
        
    /**
     * Unlike the three-argument form, this returns the caller's own array, not a copy, when
     * encryption is disabled.
     */
    public byte [] decrypt(byte [] buffer)
        throws IllegalStateException
        , ShortBufferException
        , IllegalBlockSizeException
        , BadPaddingException
    {
        final String METHOD = "decrypt";

        if ( TRACE.isLogging(1, METHOD) )
            TRACE.entryMsg1(METHOD, "buffer={0}", printHex(buffer));
        
        if ( !_disableEncryption ) {
            byte [] decryptedData = decrypt(buffer, 0, buffer.length);
            
            if ( TRACE.isLogging(4, METHOD) )
                TRACE.info4(METHOD, "decrypted data length={0}", null == decryptedData ? "null" : String.valueOf(decryptedData.length));
            
            return decryptedData;
        }
        else {
            TRACE.info4(METHOD, "encryption disabled, reutrning input buffer");
            TRACE.exit1(METHOD);
            return buffer;
        }
    }
    
    /**
     * Decrypts length bytes starting at offset and writes the plaintext at that same offset in a
     * working copy of the input, then lets the padder trim the result using the count doFinal
     * reports.
     */
    public synchronized byte [] decrypt(byte [] buffer, 
                                        int      offset, 
                                        int      length)
        throws IllegalStateException
        , ShortBufferException
        , IllegalBlockSizeException
        , BadPaddingException
    {
        byte[] outputBuffer = null;
        
       final String METHOD = "decrypt";
        
       if ( TRACE.isLogging(1, METHOD) )
           TRACE.entryMsg1(METHOD, "buffer={0}, offset={1}, length={2}", 
                                   printHex(buffer),
                                   new Integer(offset),
                                   new Integer(length));
       
       // The output starts as a full copy of the input, so it is as long as the ciphertext, and
       // these block ciphers never decrypt to more bytes than they consume. When encryption is
       // disabled, this copy is returned unchanged.
       if ( null != buffer ) {
           outputBuffer = new byte[buffer.length];
           System.arraycopy(buffer, 0, outputBuffer, 0, buffer.length);
       }
       
       if ( !_disableEncryption ) {
           int decryptedDataLen = -1;
           
                // Writing at the input's own offset works because outputBuffer is a separate
                // array; decryptedDataLen is the number of plaintext bytes written from offset on.
                decryptedDataLen = _jceDecryptingCipher.doFinal(buffer, 
                                                                offset, 
                                                                length, 
                                                                outputBuffer,
                                                                offset);
           
           if ( TRACE.isLogging(4, METHOD) )
               TRACE.info4(METHOD, "decryptedDataLen={0}", 
                                   new Integer(decryptedDataLen));
           
            // unpadData gets the whole array plus the byte count; for a slice with a non-zero
            // offset, the plaintext starts at that offset, not at index 0.
            outputBuffer = _padder.unpadData(outputBuffer, decryptedDataLen);
       
           if ( TRACE.isLogging(4, METHOD) )
               TRACE.info4(METHOD, "after unpadding, buffer={0}", printHex(buffer));
       }
       
       TRACE.exit1(METHOD);
       return (outputBuffer);
    }
    
    /**
     * Drops every reference except the padder. Afterwards init, toString, and encrypt or decrypt
     * with encryption enabled throw NullPointerException, so the instance must not be used again.
     */
    public void terminate() {
        _cipherConfig = null;
        _cipherParms = null;
        _jceDecryptingCipher = null;
        _jceEncryptingCipher = null;
    }
    
    /**
     * Runs terminate when the garbage collector finalises the instance; it only clears fields.
     */
    protected void finalize() {
        terminate();
    }

    ////////////////////////////
    // Accessor methods
    ////////////////////////////
    public CipherConfig getCipherConfig() {
        return _cipherConfig;
    }
    
    public CipherParms getCipherParms() {
        return _cipherParms;
    }


    //////////////////////////
    // STATIC METHODS
    //////////////////////////
    public static CipherConfig getCipherConfig(String cipherName) {
        // Return the cipher with this name, case insensitive
        return _cipherMap.get(cipherName.toLowerCase());
    }
    
    ///////////////////////////
    // UTILITY METHODS
    ///////////////////////////
    
    public void setPadder(CipherConfig cipherConfig) {
        // AES configurations in either mode, including PBE AES 256, get a PKCS5 padder over the
        // 16-byte AES block. PBE DES gets PKCS5 over the 8-byte DES block, and DES and 3DES get a
        // DESCipherPadder over 8 bytes. A configuration matching no case leaves _padder as it was,
        // which is null on a first setup.
        final String METHOD = "setPadder";
        TRACE.entry1(METHOD);
        
        // This must be set before any data processing is performed
        switch (cipherConfig) {
            case CIPHER_AES_256_CBC: 
            case CIPHER_AES_192_CBC:
            case CIPHER_AES_128_CBC:                
            case CIPHER_PBE_AES_256: 
            case CIPHER_AES_256_ECB: 
            case CIPHER_AES_192_ECB:
            case CIPHER_AES_128_ECB:
                setPadder(new PKCS5CipherPadder(CryptoConstants.CIPHER_BLOCK_SIZE_AES));
                break;

            case CIPHER_PBE_DES: 
                setPadder(new PKCS5CipherPadder(CryptoConstants.CIPHER_BLOCK_SIZE_DES));
                break;
                
            case CIPHER_DES: 
                setPadder(new DESCipherPadder(CryptoConstants.CIPHER_BLOCK_SIZE_DES));
                break;
                
            case CIPHER_3DES:
                setPadder(new DESCipherPadder(CryptoConstants.CIPHER_BLOCK_SIZE_DES));
                break;
                    
            default: ;
        }

        TRACE.info4(METHOD, "Set padder to {0} for {1}", _padder, cipherConfig.toString());
        TRACE.exit1(METHOD);
    }
    
    /**
     * Replaces the padder for later encrypt and decrypt calls; the next setup() call overwrites it
     * with the padder for the configuration.
     */
    public void setPadder(ICipherPadder padder) {
        _padder = padder;
    }
    
    public String toString() {
        return "Cipher: name=" + _cipherConfig.getName();
    }
    
    /**
     * Hex digits, indexed by nibble value 0 to 15.
     */
    private static final String[] hexChars = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
    /**
     * Default cap on how many bytes printHex renders.
     */
    private static int maxDataLenToPrint = 256;
    
    public static String printHex(byte [] data) {
        return printHex(data, maxDataLenToPrint);
    }
        
    /**
     * Writes the full array length, then up to length bytes as two hex digits and a space each,
     * then ... if bytes were left out. For example, {0x1F, (byte)0xA0} gives 2:[1F A0 ], and a
     * 300-byte array with the default cap shows 300:[, then 256 bytes, then ...].
     */
    public static String printHex(byte [] data, int length) {
        
        if ( null == data ) return "null:[]";
        // A cap larger than the array is reduced to its length, and a cap of 0 prints 0:[] even
        // for a non-empty array.
        if ( length > data.length )  length = data.length;
        if ( 0 == length) return "0:[]";

        
        StringBuilder output = new StringBuilder();
        output.append(data.length + ":[");
        for ( int i=0; i < length; i++ ) {
            // The mask works on the int value, so a negative byte such as 0xA0 (-96) gives index
            // 10 rather than a negative index.
            output.append( hexChars[ (data[i] & 0xF0)>>4 ] );    // High nibble
            output.append( hexChars[ (data[i] & 0x0F) ] );          // Low nibble
            output.append(' ');
        } 
        if ( length < data.length ) output.append("...");
        output.append("]");
        return output.toString();
    }

    
    /**
     * Keeps the requested names in their given order and drops unavailable ones; a
     * GarrefenException for one name skips only that name.
     */
    public static List<String> getAvailableCiphers(List<String> requestedCiphers) {
        List<String> availableCiphers = new ArrayList<String>();
        for ( String cipher : requestedCiphers ) {
            try {
                if ( isCipherAvailable(cipher) )                    
                    availableCiphers.add(cipher);
            } 
            catch ( GarrefenException e ) {
                // Skip this cipher and continue with the next one.
            }
        }
        return availableCiphers;
    }
    
    public static boolean isCipherAvailable(String cipher)
        throws GarrefenException {
        
        // The probe runs once: each supported configuration is built and initialised with a
        // throwaway key, and only those that succeed are recorded. The list is built locally and
        // published by a single volatile write, so readers never see it half filled, though
        // concurrent first calls may each run the probe.
        if ( null == _availableCiphers ) {
            ArrayList<String> availableCiphers = new ArrayList<String>();
            for ( CipherConfig cipherConfig : _supportedCiphers ) {
                Cipher tempCipher = null;
                
                try {
                    int keySize = cipherConfig.getKeyLength();
                    // The key array has the configured key length so that init accepts its size;
                    // the salt array is sized by the block size and is used only in the PBE DES
                    // case.
                    int saltSize = cipherConfig.getBlockSize();
                    
                    byte [] key = new byte[keySize];
                    byte [] salt = new byte[saltSize];
                    
                    switch ( cipherConfig ) {
                        case CIPHER_PBE_DES: 
                            // PBE DES gets explicit parms with that salt and 1000 iterations,
                            // while PBE AES 256 passes null parms and so initialises with the key
                            // alone.
                            CipherParmsPBE pbeParms = new CipherParmsPBE(salt, 1000);
                            tempCipher = new Cipher(cipherConfig, pbeParms);
                            tempCipher.init(new CipherPBEKey(tempCipher,  key));
                            break;
                            
                        case CIPHER_PBE_AES_256: 
                            tempCipher = new Cipher(cipherConfig, null);
                            tempCipher.init(new CipherPBEKey(tempCipher,  key));
                            break;
    
                        case CIPHER_DES: 
                        case CIPHER_3DES: 
                        case CIPHER_AES_256_ECB:
                        case CIPHER_AES_192_ECB: 
                        case CIPHER_AES_128_ECB:

                            // The one-argument constructor chooses null parms for these
                            // configurations, so init passes only the key.
                            tempCipher = new Cipher(cipherConfig);
                            tempCipher.init(new CipherKey(tempCipher, key));
                            break;
                                
                        default: ;
                    }
                } 
                catch ( Throwable t ) {
                    // The cipher cannot be set up on this platform
                    continue;
                }
                
                // Reached only when construction and init raised nothing; any Throwable, such as a
                // ConfigurationError from setup, skips the name.
                availableCiphers.add(cipherConfig.getName());
            }
            _availableCiphers = availableCiphers;
        }
        
        // Matches the exact, case-sensitive names from getName, unlike the case-insensitive
        // getCipherConfig lookup.
        return _availableCiphers.contains(cipher);
    }
    
    /**
     * Determines if the Bouncy Castle provider is installed
     * 
     * @return  true if the provider is installed, otherwise false
     */
    public static boolean isBouncyCastleProviderAvailable() {
        // Compares each installed provider's name with BC ignoring case; the result is recomputed
        // on every call and never cached.
        Provider [] providers = Security.getProviders();
        for ( Provider provider : providers ) {
            if ( CryptoConstants.CIPHER_PROVIDER_BOUNCYCASTLE.equalsIgnoreCase(provider.getName()) )
                return true;
        }
        return false;
    }

}
