/*
 * Collects the fixed names and sizes used to set up JCE ciphers. These include full transformation
 * strings, base algorithm names, lookup names, provider names, and key, block, IV and salt sizes
 * in bytes. It also holds the enum that selects the encrypt or decrypt direction. All sizes are
 * byte counts, not bit counts.
 */
package com.garrefen.crypto;

public final class CryptoConstants {
    public static final String code_id = "$Id: CryptoConstants.java,v 1.3 2008/11/05 21:58:40 dev00001 Exp $";
    
    /**
     * Cipher Padding
     */
    public static final String  CIPHER_PADDING_NONE = "None";
    public static final String  CIPHER_PADDING_PKCS5 = "PKCS5Padding";
    
    /**
     * Cipher Mode
     */
    public static final String CIPHER_MODE_CBC = "CBC";
    public static final String CIPHER_MODE_ECB = "ECB";
    
    /**
     * Cipher Transformation
     */
    public static final String CIPHER_XFORM_DES                = "DES/ECB/NoPadding";    
    /**
     * DES and 3DES run in ECB with no JCE padding, so their input must already be a multiple of
     * the 8-byte block; Cipher pads it with its DES padder before doFinal.
     */
    public static final String CIPHER_XFORM_3DES               = "DESede/ECB/NoPadding";    
    public static final String CIPHER_XFORM_PBE_DES            = "PBEWithMD5AndDES";
    public static final String CIPHER_XFORM_AES_ECB            = "AES/ECB/PKCS5Padding";
    public static final String CIPHER_XFORM_AES_CBC            = "AES/CBC/PKCS5Padding";
    /**
     * The -BC suffix marks algorithm names registered by the Bouncy Castle provider, so these
     * resolve only when that provider is installed.
     */
    public static final String CIPHER_XFORM_PBE_AES_256        = "PBEWITHSHA256And256BITAES-CBC-BC";
    public static final String CIPHER_XFORM_PBE_AES_192        = "PBEWITHSHA256And192BITAES-CBC-BC";
    public static final String CIPHER_XFORM_PBE_AES_128        = "PBEWITHSHA256And128BITAES-CBC-BC";    
    
    /**
     * Cipher Type
     * 
     * This is the first part of the full cipher transformation string.
     */
    public static final String CIPHER_BASE_TYPE_DES                = "DES";    
    /**
     * A base type is the algorithm part before the first slash of a transformation; the PBE names
     * carry no mode or padding, so base and full string are the same.
     */
    public static final String CIPHER_BASE_TYPE_3DES               = "DESede";    
    public static final String CIPHER_BASE_TYPE_AES                = "AES";    
    public static final String CIPHER_BASE_TYPE_PBE_DES            = "PBEWithMD5AndDES";
    public static final String CIPHER_BASE_TYPE_PBE_AES_256        = "PBEWITHSHA256And256BITAES-CBC-BC";
    public static final String CIPHER_BASE_TYPE_PBE_AES_192        = "PBEWITHSHA256And192BITAES-CBC-BC";
    public static final String CIPHER_BASE_TYPE_PBE_AES_128        = "PBEWITHSHA256And128BITAES-CBC-BC";        
    
    
    /**
     * Cipher Name
     */
    public static final String CIPHER_NAME_DES                = "DES";    
    public static final String CIPHER_NAME_3DES               = "DESede";    
    /**
     * The AES names encode key size in bits and the mode; for example AES_192_CBC means a 24-byte
     * key (192 / 8) in CBC mode.
     */
    public static final String CIPHER_NAME_AES_256_ECB        = "AES_256_ECB";
    public static final String CIPHER_NAME_AES_256_CBC        = "AES_256_CBC";
    public static final String CIPHER_NAME_AES_192_ECB        = "AES_192_ECB";
    public static final String CIPHER_NAME_AES_192_CBC        = "AES_192_CBC";
    public static final String CIPHER_NAME_AES_128_ECB        = "AES_128_ECB";
    public static final String CIPHER_NAME_AES_128_CBC        = "AES_128_CBC";
    public static final String CIPHER_NAME_PBE_DES            = "PBEWithMD5AndDES";
    public static final String CIPHER_NAME_PBE_AES_256        = "PBEWITHSHA256And256BITAES-CBC-BC";
    public static final String CIPHER_NAME_PBE_AES_192        = "PBEWITHSHA256And192BITAES-CBC-BC";   
    public static final String CIPHER_NAME_PBE_AES_128        = "PBEWITHSHA256And128BITAES-CBC-BC";    
    
    /**
     * Default Cipher Provider
     * 
     * This will default to the JCE-configured provider. 
     */
    public static final String  CIPHER_PROVIDER_DEFAULT      = null;
    public static final String  CIPHER_PROVIDER_SUN          = "SunJCE";
    public static final String  CIPHER_PROVIDER_BOUNCYCASTLE = "BC";
    
    /**
     * Cipher Key Length
     */
    public static final int CIPHER_KEY_LENGTH_DES          = 8;
    /**
     * A 3DES key is three DES keys, 3 × 8 = 24 bytes, and the PBE DES key reuses that same 24-byte
     * length.
     */
    public static final int CIPHER_KEY_LENGTH_3DES         = 3 * CIPHER_KEY_LENGTH_DES;
    public static final int CIPHER_KEY_LENGTH_PBE_DES      = 3 * CIPHER_KEY_LENGTH_DES;
    /**
     * The AES key lengths are 32, 24 and 16 bytes, that is 256, 192 and 128 bits.
     */
    public static final int CIPHER_KEY_LENGTH_AES_256      = 32;
    public static final int CIPHER_KEY_LENGTH_AES_192      = 24;
    public static final int CIPHER_KEY_LENGTH_AES_128      = 16;
    public static final int CIPHER_KEY_LENGTH_PBE_AES_256  = 32;
    public static final int CIPHER_KEY_LENGTH_PBE_AES_192  = 24;
    public static final int CIPHER_KEY_LENGTH_PBE_AES_128  = 16;
    
    /**
     * Cipher Block Size
     */
    public static final int CIPHER_BLOCK_SIZE_DES         = 8;
    public static final int CIPHER_BLOCK_SIZE_3DES        = CIPHER_BLOCK_SIZE_DES;
    public static final int CIPHER_BLOCK_SIZE_PBE_DES     = CIPHER_BLOCK_SIZE_DES;
    /**
     * AES uses a 16-byte block for every key size, which is why Cipher.setPadder uses this one
     * size for all AES configurations.
     */
    public static final int CIPHER_BLOCK_SIZE_AES         = 16;
    public static final int CIPHER_BLOCK_SIZE_PBE_AES     = CIPHER_BLOCK_SIZE_AES;
    
    /**
     * Initialization Vector Size
     */
    public static final int CIPHER_IV_SIZE_DES  = 8;    
    public static final int CIPHER_IV_SIZE_3DES = CIPHER_IV_SIZE_DES;    
    public static final int CIPHER_IV_SIZE_AES  = 16;
    
    /**
     * Salt Size
     */
    public static final int CIPHER_SALT_SIZE_PBE_DES        = 8;    // PKCS#5
    /**
     * Salt sizes are in bytes.
     */
    public static final int CIPHER_SALT_SIZE_PBE_AES        = 8;
    
    /**
     * Chooses which of Cipher's two JCE instances Cipher.init prepares.
     */
    public enum CipherOperationMode {
        ENCRYPT,
        DECRYPT
    }
 
 
}
