package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.crypto.cipher.Cipher;
import com.garrefen.crypto.cipher.CipherConfig;
import com.garrefen.crypto.cipher.CipherKey;
import com.garrefen.crypto.cipher.CipherPBEKey;
import com.garrefen.crypto.cipher.CipherParmsPBE;
import com.garrefen.crypto.cipher.ICipherPadder;
import com.garrefen.crypto.cipher.InvalidCipherKeyException;
import com.garrefen.crypto.cipher.InvalidCipherParameterException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

/**
 * This class is a simple interface on top of the cipher framework.  It provides
 * methods to encrypt and decrypt byte arrays
 */
public final class Encryptor {

    public static final String code_id = "$Id: Encryptor.java,v 1.14 2008/11/18 18:00:30 user1 Exp $";

    @SuppressWarnings("unused")
	private int _blockSize;

    private static byte _padchar = (byte) ' ';

    private byte[] _key, _salt;

    private Cipher _cipher;
    
    private com.garrefen.crypto.cipher.CipherKey key;

    private ICipherPadder _padder = null;

    private boolean _disableEncryption = false;

    private static final String CLASS = Encryptor.class.getName();
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(Encryptor.class.getName());

    /**
     * Constructs an instance of the Encryptor class.  This constructor builds the secret key
     * from the supplied key and the cipher's default key and initializes the underlying cipher.
     */
    public Encryptor( byte[] key, String cipher ) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, GarrefenException {
        final String METHOD = "<init>(byte[],String)";
        // Key material is masked in the trace
        TRACE.entryMsg1(METHOD, "key={0}, cipher={1}", ((key == null) ? null : "****"),cipher);
        CipherConfig cipherConfig = Cipher.getCipherConfig(cipher);
        _blockSize = cipherConfig.getBlockSize();
        
        int keySize,saltSize;
        keySize = cipherConfig.getKeyLength();
        
        // Interestingly enough, the salt can be the same size as the block for all ciphers
        saltSize = cipherConfig.getBlockSize();
        
        _key = new byte[keySize];
        _salt = new byte[saltSize];
     
        // If we are not provided a key or the buffer is not large enough, use the default key
        if ( key == null || key.length < _key.length)
            System.arraycopy(cipherConfig.getDefaultKey(), 0, _key, 0, _key.length);
        
        if ( key != null ) {

            if ( (cipherConfig == CipherConfig.CIPHER_PBE_DES) || 
                 (cipherConfig == CipherConfig.CIPHER_PBE_AES_256) ) {
                
                // Salt in this scenario is the last block size bytes of the key
                System.arraycopy(_key, _key.length - _salt.length, _salt, 0, _salt.length);
            }
            
            // Place passwords into the key and leave the salt alone if not PBE
            System.arraycopy(key, 0, _key, 0, key.length < _key.length ? key.length : _key.length);
        }
        
        if ( ! _disableEncryption )
        {
            try {
                // Construct the algorithm, no parameters needed
                switch ( cipherConfig ) {
                    case CIPHER_DES:
                    case CIPHER_3DES:
                    case CIPHER_AES_256_ECB:
                    case CIPHER_AES_192_ECB:
                    case CIPHER_AES_128_ECB:
                        _cipher = new Cipher(cipherConfig);
                        _cipher.init(new CipherKey(_cipher, _key));
                        break;
                  
                    // Construct the algorithm with PBE parameters
                    case CIPHER_PBE_DES:
                        {
                            CipherParmsPBE pbeParms = new CipherParmsPBE(_salt,1000);
                            _cipher = new Cipher(cipherConfig,pbeParms); 
                            _cipher.init(new CipherPBEKey(_cipher, _key));
                        }
                        break;
                    case CIPHER_PBE_AES_256:  // No separate parameters are passed for this cipher
                        _cipher = new Cipher(cipherConfig,null);
                        _cipher.init(new CipherPBEKey(_cipher, _key));
                        break;
                }
                if (null != _padder ) {
                    _cipher.setPadder(_padder);
                }
            } catch (InvalidCipherParameterException icpe) {
                throw new GarrefenException(icpe);
            } catch (InvalidAlgorithmParameterException e) {
                throw new GarrefenException(e);
            } catch ( InvalidCipherKeyException e ) {
                throw new GarrefenException(e);
            }
        }
        TRACE.exit1(METHOD);
        return;
    }

    /**
     * This method takes in a byte array of unencrypted data and returns an encrypted version of the data
     */
    public byte[] encrypt( byte[] buffer ) throws java.lang.IllegalStateException, 
        javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
        return encrypt( buffer, 0, buffer.length );
    }

    /**
     * This method takes in a byte array that has been encrypted and returns the decrypted data.
     */
    public byte[] decrypt( byte[] buffer ) throws java.lang.IllegalStateException, 
        javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
        return decrypt( buffer, 0, buffer.length );
    }

    /**
     * Encrypts data and returns it as byte array
     */
    private byte[] encrypt( byte[] buffer, int offset, int length ) throws java.lang.IllegalStateException, 
        javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException 
    {
        final String METHOD = "encrypt";
        // Plaintext is masked in the trace
        TRACE.entryMsg1(METHOD, "buffer={0}, offset={1}, length={2}", 
                        ((buffer == null) ? null : "****"), Integer.valueOf(offset), Integer.valueOf(length));
        byte[] outputBuffer = null;
        if (! _disableEncryption ) {
            outputBuffer = _cipher.encrypt(buffer, offset, length);
        } else {
            outputBuffer = buffer;
        }
        TRACE.exit1(METHOD);
        return outputBuffer;
    }

    /**
     * Decrypts data and returns it as byte array
     */
    private byte[] decrypt( byte[] buffer, int offset, int length ) throws java.lang.IllegalStateException, 
        javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException 
    {
        final String METHOD = "decrypt";
        TRACE.entryMsg1(METHOD, "buffer={0}, offset={1}, length={2}", 
                        ((buffer == null) ? null : new String(buffer)), Integer.valueOf(offset), Integer.valueOf(length));
        byte[] outputBuffer = null;
        if (! _disableEncryption ) {
            outputBuffer = _cipher.decrypt(buffer, offset, length);
        } else {
            outputBuffer = buffer;
        }
        TRACE.exit1(METHOD);
        return outputBuffer;
    }

    /*
     * Copies the default key of the current cipher's configuration into outKey.
     * If outKey is smaller than the default key, only the leading bytes are copied.
     */
    public void getDefaultKey( byte[] outKey )
    {
        final String METHOD = "getDefaultKey";
        TRACE.entryMsg1(METHOD, "outKey={0}", ((outKey == null) ? "null" : new String(outKey)));
        // Retrieve the default key of the cipher configuration
        byte[] defaultKey = _cipher.getCipherConfig().getDefaultKey(); 
        // Copy no more than both arrays can hold
        int len = outKey.length;
        if ( len > defaultKey.length )
            len = defaultKey.length;
        System.arraycopy(defaultKey, 0, outKey, 0, len);
        TRACE.exit1(METHOD);        
        return;
    }

    /*
     * Sets the key used by this cipher
     */
    public void setKey( byte[] inKey ) throws InvalidKeyException 
    {
        final String METHOD = "setKey()";
        // Key material is masked in the trace
        TRACE.entryMsg1(METHOD,"inKey={0}",((inKey == null) ? "null" : "****"));
        try {
            if ( inKey != null )
            {
                try {
                    CipherConfig cipherConfig = _cipher.getCipherConfig();
                    if ( (cipherConfig == CipherConfig.CIPHER_PBE_DES) || 
                         (cipherConfig == CipherConfig.CIPHER_PBE_AES_256) ) {
                        _cipher.init(new CipherPBEKey(_cipher, inKey));
                    } else {
                        _cipher.init(new CipherKey(_cipher, inKey));
                    }
                } catch (InvalidAlgorithmParameterException e) {
                    throw new InvalidKeyException(e);
                } catch (NoSuchAlgorithmException e) {
                    throw new InvalidKeyException(e);
                } catch (InvalidCipherKeyException e) {
                    throw new InvalidKeyException(e);
                }
            }

        } catch ( ConfigurationError ex ) {
            TRACE.caught1(METHOD, ex);
            throw new InvalidKeyException( ex.toString() );
        }
        TRACE.exit1(METHOD);
        return;
    }

    /**
     * Generates a passcode of the length specified using a secure random generator.  No
     * two runs should generate the same random sequence.
     * @return Array of random bytes
     * @throws GarrefenException 
     */
    static public byte[] generatePassCode( int size ) throws GarrefenException {
         return new SecureRandom().generateSeed(size);
    }

    //
    // The following are special keys that provide as a utility for encryption purposes
    //

    static public byte[] generateKey( String cipher ) throws GarrefenException {
        final String METHOD = "generateKey";
        TRACE.entry1(METHOD, cipher);
        byte[] key = null;
        try {
            key = CipherKey.generateKey(cipher);
        } catch (NoSuchAlgorithmException e) {
            throw new GarrefenException(e);
        }
        return key;
    }
  
    /**
     * This method generates a key for use in password based encryption
     *   
     * @param cipher - Transform supplied in the CipherConfig class
     * @param rawPassword - a <code>String</code> to be used as the seed for the generated key
     * @return - key to be used with the cipher
     * @throws GarrefenException
     * @see com.garrefen.crypto.cipher.CipherPBEKey
     */
    static public byte[] generateKey( String cipher, String rawPassword ) throws GarrefenException {
        final String METHOD = "generateKey(PBE)";
        TRACE.entry1(METHOD, cipher);
        byte[] key = null;
        try {
            key = CipherPBEKey.generateKey(cipher,rawPassword);
        } catch (NoSuchAlgorithmException e) {
            throw new GarrefenException(e);
        } catch (InvalidKeySpecException e) {
            throw new GarrefenException(e);
        }
        return key;
    }

    static public byte[] generateKey( String cipher, byte[] rawPassword ) throws GarrefenException {
        final String METHOD = "generateKey(PBE)";
        TRACE.entry1(METHOD, cipher);
        byte[] key = null;
        try {
            key = CipherPBEKey.generateKey(cipher,rawPassword);
        } catch (NoSuchAlgorithmException e) {
            throw new GarrefenException(e);
        } catch (InvalidKeySpecException e) {
            throw new GarrefenException(e);
        }
        return key;
    }

    //
    // E N D  S P E C I A L   K E Y S  
    //

    public int getBlockSize() {
        return _blockSize;
    }
    
    /**
     * Sets the padder to be used for all padded ciphers
     * 
     * @param padder
     * @see com.garrefen.crypto.cipher.ICipherPadder
     */
    public void setPadder(ICipherPadder padder) {
        _padder = padder;
        _cipher.setPadder(padder);
    }
    
}
