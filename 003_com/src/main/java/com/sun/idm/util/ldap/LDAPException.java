/*
 * Wraps a JNDI NamingException as an IOException and, when its explanation text contains one of a
 * fixed set of directory-server password-policy or account-state texts, adds a matching
 * ERROR-severity catalog message. The constructor drives the flow: it hands the NamingException to
 * the superclass, then maps the explanation through the private lookup and attaches a message only
 * if one was found. Matching is by substring, so a known text may be embedded in longer server
 * output.
 */
package com.sun.idm.util.ldap;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.IOException;

import javax.naming.NamingException;

/**
 * This class encapsulates LDAP errors.
 */
public class LDAPException extends IOException
{
    public static final String code_id = "$Id: LDAPException.java,v 1.3 2008/11/05 21:58:33 devuser Exp $";

    // Error texts reported by the directory server for password policy
    // and account state failures.
    private static final String SJSDSPwPLockedErrorText = "Exceed password retry limit.";
    private static final String SJSDSPwPExpiredErrorText = "password expired!";
    private static final String SJSDSPwPMustChangeErrorText = "Password was reset and must be changed.";
    private static final String SJSDSPwPChangeForbiddenErrorText = "user is not allowed to change password";
    private static final String SJSDSPwPSafeModifyErrorText = "Password modify operation must specify the current password value(s) for deletion.";
    private static final String SJSDSPwPTrivialWordsErrorText = "Password failed triviality check";
    private static final String SJSDSPwPQualityErrorText = "invalid password syntax";
    private static final String SJSDSPwPTooShortErrorText =  "Password too short";
    private static final String SJSDSPwPAlreadyHashedErrorText =  "Password already hashed. Cannot check quality.";
    private static final String SJSDSPwPTooSoonErrorText =  "within password minimum age";
    private static final String SJSDSPwPInvalidReuseErrorText =  "password in history";
    private static final String SJSDSAccountInactivatedErrorText =  "Account inactivated.";

    /**
     * Constructor.  Only intended to be passed a NamingException.
     */
    public LDAPException(NamingException nex)
    {
        // Java requires the superclass call first, so the mapped message can only be added after
        // the wrapped NamingException is in place.
        super(nex);

        // If this exception message contains any of the messages 
        // we want to catch, add them to the Error Message List.
        // Only the English error texts are checked.
        ErrorMessage message = LDAPErrorToErrorMessage(nex.getExplanation());

        // A null result means no known text matched or the explanation was null, and then nothing
        // extra is added.
        if (null != message)
        {
            super.addMessage(message);
        }
    }

    /**
     * The checks run in a fixed order and the first match wins, so an explanation containing both
     * the retry-limit and the expired texts maps to the lockout key.
     */
    private ErrorMessage LDAPErrorToErrorMessage(String explanation)
    {
        ErrorMessage message = null;

        // A NamingException may carry no explanation; returning early keeps the contains() calls
        // below from throwing a NullPointerException.
        if (null == explanation)
        {
            return message;
        }

        // contains() is case-sensitive, so a server reply differing only in letter case, such as
        // "Password Expired!", maps to no message.
        if (explanation.contains(SJSDSPwPLockedErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_AUTH_FAILURE_LOCKOUT");
        }
        else if (explanation.contains(SJSDSPwPExpiredErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_PASSWORD_EXPIRED");
        }
        else if (explanation.contains(SJSDSPwPMustChangeErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_MUST_CHANGE");
        }
        else if (explanation.contains(SJSDSPwPChangeForbiddenErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_CHANGE_FORBIDDEN");
        }
        else if (explanation.contains(SJSDSPwPSafeModifyErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_SAFE_MODIFY");
        }
        else if (explanation.contains(SJSDSPwPTrivialWordsErrorText) ||
                 explanation.contains(SJSDSPwPQualityErrorText) ||
                 explanation.contains(SJSDSPwPTooShortErrorText))
        {
            // Three distinct server texts for triviality, syntax and length collapse into one
            // quality key, so the message does not say which rule failed.
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_INSUFFICIENT_QUALITY");
        }
        else if (explanation.contains(SJSDSPwPAlreadyHashedErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_ALREADY_HASHED");
        }
        else if (explanation.contains(SJSDSPwPTooSoonErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_CHANGE_TOO_SOON");
        }
        else if (explanation.contains(SJSDSPwPInvalidReuseErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_PWP_INVALID_REUSE");
        }
        else if (explanation.contains(SJSDSAccountInactivatedErrorText))
        {
            message = new ErrorMessage(Severity.ERROR, "IDMX_LDAP_ERROR_ACCOUNT_INACTIVATED");
        }

        // Stays null when none of the texts matched.
        return message;
    }
}
