package com.garrefen.ui.editor.util;

import com.garrefen.util.Base64;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.garrefen.util.GarrefenException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates and manages one-time passwords.  This object is a singleton,
 * and its instance is returned by {@link #getInstance}.
 *
 * <p>Note that passwords automatically expire.</p>
 *
 */
public final class OneTimePassword {

    public static final String code_id = "$Id: OneTimePassword.java,v 1.5 2008/11/05 21:57:19 kd229373 Exp $";

    /**
     * Thrown by {@link OneTimePassword#validatePassword(String)} when the
     * supplied password is invalid.
     */
    public static class InvalidPasswordException
        extends GarrefenException
        {
        }

    /**
     * Thrown by {@link OneTimePassword#validatePassword(String)} when the
     * supplied password has expired.
     */
    public static class ExpiredPasswordException
        extends InvalidPasswordException
        {
        }


    ///////////////////////////////////////////////////////////////////////////
    //
    //  Static
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the singleton instance.
     */
    public static synchronized OneTimePassword getInstance()
    {
        // Synchronized, so concurrent callers share a single instance. A missing SHA1PRNG surfaces
        // here as a RuntimeExceptionWrapper.
        if (_instance == null)
        {
            _instance = new OneTimePassword();
        }
        return _instance;
    }

    private static final int PASSWORD_LENGTH_IN_BYTES = 16;
    /**
     * 5 * 60 * 1000 = 300000 ms. The long suffix keeps the arithmetic in long.
     */
    private static final long PASSWORD_VALIDITY_PERIOD_MILLIS = 5 * 60 * 1000l;  // 5 min

    private static OneTimePassword _instance;


    ///////////////////////////////////////////////////////////////////////////
    //
    //  Fields
    //
    ///////////////////////////////////////////////////////////////////////////

    private SecureRandom _random;
    /**
     * Holds only passwords that have not been validated yet, because validatePassword removes each
     * one.
     */
    private Map _passwordExpiration = new HashMap(); // String -> Long


    ///////////////////////////////////////////////////////////////////////////
    //
    //  Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    private OneTimePassword()
    {
        try
        {
            _random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    /**
     * Generates a new one-time password.
     */
    public String getNewPassword()
    {
        byte[] bytes = new byte[PASSWORD_LENGTH_IN_BYTES];

        // Retries until the encoding does not match a password still outstanding, so each value
        // maps to a single expiry.
        for (;;)
        {
            // _random and the map have separate locks, so generating bytes does not block
            // validation.
            synchronized (_random)
            {
                _random.nextBytes(bytes);
            }
            String pass = Base64.encode(bytes);

            synchronized (_passwordExpiration)
            {
                if (!_passwordExpiration.containsKey(pass))
                {
                    long exp = System.currentTimeMillis() + PASSWORD_VALIDITY_PERIOD_MILLIS;
                    _passwordExpiration.put(pass, new Long(exp));
                    return pass;
                }
            }
        }
    }

    /**
     * Throws an exception if the supplied password is invalid, otherwise does
     * nothing.
     * @throws InvalidPasswordException See also ExpiredPasswordException.
     */
    public void validatePassword(String pass)
        throws InvalidPasswordException
    {
        Long exp;
        synchronized (_passwordExpiration)
        {
            // The password is removed before the expiry check, so it is accepted at most once. A
            // second attempt gets InvalidPasswordException, even after an expired first one.
            exp = (Long) _passwordExpiration.remove(pass);
        }

        if (exp == null)
        {
            throw new InvalidPasswordException();
        }

        // A password is still valid at exactly its expiry millisecond. ExpiredPasswordException
        // extends InvalidPasswordException, so callers catching the latter get both.
        if (exp.longValue() < System.currentTimeMillis())
        {
            throw new ExpiredPasswordException();
        }
    }

}
