/*
 * Static helpers that hash bytes with MD5 or SHA-1, move MD5 hashes to and from Base64 text, build
 * HMAC codes and derive password-based key bytes through the JCE. A MAC request runs through
 * generateMAC, getSecretKeySpec, getDefaultMacAlgorithm and confirmJCE, then getMacInstance, and
 * finally Mac.init and doFinal over the whole input. confirmJCE probes the classpath through
 * cached Boolean flags and rejects a configuration property before it marks the JCE as confirmed.
 * Static state such as the probe results, the confirmation flag and the last registered provider
 * is set on first successful use and reused by later calls.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**  This class can be used to hash data and generate message
 **  authentication codes.
 **
 **/
public final class CryptoUtil {

	////////////////////////////////////////////////////////////////////////////
	// Trace
	////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
	private static final String CLASS = "com.garrefen.util.CryptoUtil";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	public final static String code_id = "$Id: CryptoUtil.java,v 1.17 2008/11/05 21:58:58 devuser Exp $";

    /** Create an MD5 hash of the given byte array and return the
     ** raw bytes.
     **/
    public static byte [] generateMD5Hash(byte [] data)
        throws GarrefenException {
        // The digest covers the whole array, so the result is always the 16-byte MD5 value; a
        // missing MD5 implementation surfaces as a GarrefenException, not a null.
        byte [] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            hash = md.digest();
        }
        catch (NoSuchAlgorithmException na) {
            throw new GarrefenException(na);
        }
        return hash;
    }

    /** Create a SHA-1 hash of the given byte array and return the
     ** raw bytes.
     **/
    public static byte [] generateSHA1Hash(byte [] data)
        throws GarrefenException {
        // Same flow as generateMD5Hash, but SHA-1 yields a 20-byte result.
        byte [] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            hash = md.digest();
        }
        catch (NoSuchAlgorithmException na) {
            throw new GarrefenException(na);
        }
        return hash;
    }
    
    /** Compare two MD5 hashes for equality.
     **/
    public static boolean isMD5HashEqual(byte [] hash1, byte [] hash2)
        throws GarrefenException {
        boolean isequal = false;
        // A null on either side gives false without any comparison, so two null hashes are not
        // equal.
        if (null != hash1 && null != hash2) {
            try {
                MessageDigest.getInstance("MD5");
                // MessageDigest.isEqual checks both length and every byte, so hashes of different
                // lengths compare unequal.
                isequal = MessageDigest.isEqual(hash1, hash2);
            }
            catch (NoSuchAlgorithmException na) {
                throw new GarrefenException(na);
            }
        }
        return isequal;
    }

    /** Return a Base64 encoded string version of the hash
     **/
    public static String md5HashtoString(byte [] data) {
        // Null input maps to null output instead of an encoding error.
        if (null==data)
            return null;
        return Base64.encode(data);
    }
    
    /** Convert a Base64 encoded string into an MD5 hash
     **/
    public static byte[] stringToMD5Hash(String hashstr)
        throws GarrefenException {
        byte [] hash = null;
        if (null != hashstr) {
            try {
                // An ArrayIndexOutOfBoundsException from Base64.decode is taken to mean the text
                // was never encoded and becomes a GarrefenException naming the string; a null
                // string returns null.
                hash = Base64.decode(hashstr);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                String msg = "Attempting to decode string '" + hashstr + "'" +
                             " which is not encoded.";
                throw new GarrefenException(msg);
            }                
        }
        return hash;
    }

    
    /**  Generate a message authentication code for the given data
     **/
    public static byte [] generateMAC(byte [] data, byte [] secretKey)
        throws GarrefenException {
        final String METHOD = "generateMAC()";
        TRACE.entry1(METHOD);
        byte[] macBuf = null;
        try {
            // Both the key spec and the Mac use the default algorithm, and both calls pass through
            // confirmJCE before any key material is used.
            SecretKeySpec sk = getSecretKeySpec(secretKey);
            Mac mac = getMacInstance();
            mac.init(sk);
            macBuf = mac.doFinal(data);
           
        } 
        catch (GeneralSecurityException gs) {
            TRACE.throwing1(METHOD, gs);
            throw new ConfigurationError(gs);
        }

        TRACE.exit1(METHOD, macBuf);
        return macBuf;
    }    

    public static byte [] generatePBEKey(char [] password)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        final String METHOD = "generatePBEKey()";
        TRACE.entry1(METHOD);
        SecretKey key = null;
        // The key spec holds only the password, with no salt or iteration count; the factory's
        // encoded form of that secret is returned, and algorithm or spec failures propagate
        // unwrapped, unlike generateMAC.
        PBEKeySpec keySpec = new PBEKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        key = keyFactory.generateSecret(keySpec);
        TRACE.exit1(METHOD);               
        return key.getEncoded();        
    }

	/**
	 * Three states: null means not yet probed, and TRUE or FALSE is the cached result reused by
	 * every later call.
	 */
	private static Boolean _classpathContainsSunJCE = null;

	private static synchronized boolean classpathContainsSunJCE() {
		final String METHOD = "classpathContainsSunJCE()";

		TRACE.entryMsg2(METHOD, "cached={0}", _classpathContainsSunJCE);
		if (_classpathContainsSunJCE == null) {
			// On a runtime that JREVersion reports as at least 1.4, the answer is TRUE without any
			// class probe.
			if (JREVersion.isThisAtLeast1_4()) {
				_classpathContainsSunJCE = Boolean.TRUE;
			}
			else {
				try {
					Class.forName("javax.crypto.b");
                    _classpathContainsSunJCE = Boolean.TRUE;
				} catch (ClassNotFoundException ex) {
					_classpathContainsSunJCE = Boolean.FALSE;
				} catch (java.lang.ExceptionInInitializerError ex) {
					TRACE.caught2(METHOD, ex);
					// Success if class loaded it but threw an exception
					_classpathContainsSunJCE = Boolean.TRUE;
				}

				TRACE.info2(METHOD, "set cached=" + new String(
						_classpathContainsSunJCE.booleanValue() ? "true" : "false"));
			}
		}
		TRACE.exit2(METHOD, _classpathContainsSunJCE);
		return _classpathContainsSunJCE.booleanValue();
	}

	private static Boolean _classpathContainsJCE = null;

	/**
	 * Probes for javax.crypto.Cipher once and caches the answer in _classpathContainsJCE;
	 * confirmJCE uses it only when the Sun JCE probe fails.
	 */
	private static synchronized boolean classpathContainsJCE() {
		final String METHOD = "classpathContainsJCE";
		TRACE.entryMsg2(METHOD, "cached={0}", _classpathContainsJCE);

		if (_classpathContainsJCE == null) {
			try {
				Class.forName("javax.crypto.Cipher");
                _classpathContainsJCE = Boolean.TRUE;
			} catch (ClassNotFoundException ex) {
				_classpathContainsJCE = Boolean.FALSE;
			} catch (java.lang.ExceptionInInitializerError ex) {
				TRACE.caught2(METHOD, ex);
				// Success if class loaded it but threw an exception
				_classpathContainsJCE = Boolean.TRUE;
			}

			TRACE.info2(METHOD, "set cached=" + new String(
					_classpathContainsJCE.booleanValue() ? "true" : "false"));
		}

		TRACE.exit2(METHOD, _classpathContainsJCE);
		return _classpathContainsJCE.booleanValue();
	}

	//--------------------------------------------------------------------------
	// 
	// JCE Providers
	//
	//--------------------------------------------------------------------------

	private static Provider _sunProvider;

	/**
	 * Provider classes are loaded and registered in this order; _sunProvider ends up holding the
	 * last one.
	 */
	private static String [] _providers = { "sun.security.provider.Sun",
						"com.sun.net.ssl.internal.ssl.Provider",
						"com.sun.crypto.provider.SunJCE" 
	};

	public static synchronized void addSunProvider() throws ConfigurationError {
		final String METHOD = "addSunProvider";
		TRACE.entry2(METHOD);

		// A non-null _sunProvider means every provider was registered, so later calls skip the
		// loop.
		if (_sunProvider == null) {
			Provider sunProvider = null;
			for (int i = 0; i < _providers.length; i++) {
				try {
					Class cls = Class.forName(_providers[i]);
					sunProvider = (Provider) cls.newInstance();
					// Security.addProvider returns -1 when the provider is already installed,
					// which is only traced, so repeated registration does not fail.
					int pos = Security.addProvider(sunProvider);
					if (pos < 0)
						TRACE.info3(METHOD, " Found " + sunProvider
								+ " already added.");
					else
						TRACE.info3(METHOD, "Added " + sunProvider
								+ " at position " + pos);
				}
				catch (Exception ex) {
					TRACE.throwing1(METHOD, ex);
					throw new ConfigurationError(ex);
				}
			}

			_sunProvider = sunProvider;
		}
		
        TRACE.exit2(METHOD);
	}

	// Do a one-time only check that we have some JCE
	private static boolean _confirmedJCE = false;

	public static void confirmJCE() throws ConfigurationError {
		final String METHOD = "confirmJCE";
		TRACE.entryMsg1(METHOD, "_confirmedJCE={0}", Boolean
				.valueOf(_confirmedJCE));

		// The flag is set only at the end, so a thrown ConfigurationError leaves it false and the
		// next call repeats every check.
		if (!_confirmedJCE) {
			// Check for the Sun JCE first.
			boolean foundSunJCE = CryptoUtil.classpathContainsSunJCE();
			TRACE.info1(METHOD, "foundSunJCE = "
					+ (foundSunJCE ? "true" : "false"));

			// Without the Sun JCE, at least the JCE framework classes
			// must be in the classpath.
			if (!foundSunJCE) {
				// The plain JCE framework probe runs only when the Sun JCE probe fails.
				boolean foundJCE = CryptoUtil.classpathContainsJCE();
				TRACE.info1(METHOD, "foundJCE=" + (foundJCE ? "true" : "false"));
				if (!foundJCE) {
					throw new ConfigurationError("No JCE framework is available.");
				}
			}

			final String USE_CRYPTIX_JCE = "security.jce.workaround";
			String pszUseCryptix = GarrefenProperties.getString(USE_CRYPTIX_JCE);
			TRACE.info1(METHOD, "pszUseCryptix=" + pszUseCryptix);
			
			// An unset property passes; a value that XmlUtil.getBooleanValue reads as true makes
			// every JCE-dependent call fail until the property is removed or set false.
			if (pszUseCryptix != null && XmlUtil.getBooleanValue(pszUseCryptix)) {
				StringBuffer buf = new StringBuffer();
				buf.append("Cryptix is no longer supported! ");
				buf.append("Please remove the property '");
				buf.append(USE_CRYPTIX_JCE);
				buf.append("' or change it to false.");
				throw new ConfigurationError(buf.toString());
			}

			_confirmedJCE = true;
		}

		TRACE.exit1(METHOD);
	}

	/**
	 * Return the default mac algorithm.
	 * 
	 * @return the default mac algorithm name.
	 */
	private static String getDefaultMacAlgorithm() throws ConfigurationError {
		
		// Insure JCE available and configured
		confirmJCE();
		// confirmJCE runs first, so getSecretKeySpec(byte[]) and getMacInstance() confirm the JCE
		// before using this name.
		return "HMACSHA1";
	}

	public static SecretKeySpec getSecretKeySpec(byte [] secretKey) 
		throws ConfigurationError 
	{
		final String METHOD = "getSecretKeySpec(secretKey)";
		TRACE.entry1(METHOD);
		
		SecretKeySpec sks = getSecretKeySpec(secretKey, getDefaultMacAlgorithm());
		
		TRACE.exit1(METHOD);
		return sks;
	}
	
	public static SecretKeySpec getSecretKeySpec(byte [] secretKey, String algo)
		throws ConfigurationError 
	{
		// confirmJCE runs even when the caller names the algorithm.
		confirmJCE();
		return new SecretKeySpec(secretKey, algo);
	}
	
	public static Mac getMacInstance() throws GarrefenException {
		return getMacInstance(getDefaultMacAlgorithm());
	}

	/**
	 * Return a <code>Mac</code> instance for the given algorithm.
	 * 
	 * @throws com.garrefen.util.ConfigurationError if the algorithm is not
	 *             available.
	 */
	public static Mac getMacInstance(String algorithm)
			throws ConfigurationError {
		final String METHOD = "getMacInstance";
		TRACE.entry1(METHOD);

		Mac mac = null;
		try {
			// An unknown algorithm name raises NoSuchAlgorithmException, a
			// GeneralSecurityException, which is reported as a ConfigurationError.
			mac = Mac.getInstance(algorithm);
		} catch (GeneralSecurityException gs) {
			TRACE.throwing1(METHOD, gs);
			throw new ConfigurationError(gs);
		}

		TRACE.exit1(METHOD, mac);
		return mac;
	} // getMacInstance
    
}
