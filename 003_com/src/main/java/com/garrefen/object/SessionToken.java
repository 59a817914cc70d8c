package com.garrefen.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds two tokens with their creation times: slot A for the current one and slot B for the
 * previous one. The value getters call toString on the stored entry, so reading a value before its
 * slot is set throws NullPointerException.
 */
public class SessionToken
    implements Serializable
{
    /**
     * SCCS id
     */
    public static final String code_id =
        "$Id: SessionToken.java,v 1.4 2008/11/05 21:58:49 devuser1 Exp $";

    private static final String TOKEN_VALUE = "value";
    private static final String TOKEN_TIME = "timeStamp";
    /**
     * Fixed so that tokens serialized into the repository earlier still deserialize after
     * recompiling, as long as the fields stay compatible.
     */
    static final long serialVersionUID = 7377417114194681125L;

    private Map _slotA = new HashMap(2);
    private Map _slotB = new HashMap(2);

    public SessionToken()
    {
    }

    /**
     * Constructor taking repository-stored session token.
     *
     * @param serializedToken The repository-stored version of the session token.
     *
     * @throws IOException if unable to read the serialized version of the
     *                     session token.
     * @throws ClassNotFoundException if the session token is not of
     *                                class SessionToken.
     */
    public SessionToken(byte [] serializedToken)
        throws IOException, ClassNotFoundException
    {
        // A null array yields an empty token. The stored token's four entries are copied into this
        // object's own maps, so both of its slots must be set. A stream holding another class
        // fails the cast with ClassCastException.
        if (null != serializedToken) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(serializedToken);
            ObjectInputStream inStream = new ObjectInputStream(byteStream);
            SessionToken token = (SessionToken) inStream.readObject();
            inStream.close();
            if (null != token) {
                _slotA.put(TOKEN_VALUE, token.getSlotATokenValue());
                _slotA.put(TOKEN_TIME, token.getSlotATokenTime());
                _slotB.put(TOKEN_VALUE, token.getSlotBTokenValue());
                _slotB.put(TOKEN_TIME, token.getSlotBTokenTime());
            }
        }
    }

    /**
     * Determine if the slot B token is valid or not given
     * a max elapsed time.
     */
    public boolean isSlotBTokenValid(long ttl)
    {
        boolean valid = true;
        java.util.Date slotBTime = getSlotBTokenTime();
        java.util.Date timeNow = new java.util.Date();
        // Times are in milliseconds. Example: slot B set 5000 ms ago is invalid for ttl 5000 and
        // valid for ttl 5001, so an age equal to ttl already counts as expired. Slot B must be set
        // first.
        long delta = timeNow.getTime() - slotBTime.getTime();
        if (delta >= ttl) {
            valid = false;
        }
        return valid;
    }

    /**
     * Get the age of the slot B token -- the difference between
     * now and when it was set.
     */
    public long getSlotBTokenAge()
    {
        java.util.Date slotBTime = getSlotBTokenTime();
        java.util.Date timeNow = new java.util.Date();
        return timeNow.getTime() - slotBTime.getTime();
    }

    /**
     * Returns a byte[] representation of this object for use in storing
     * to the repository.
     *
     * @return A byte[] representation of this object.
     *
     * @throws IOException if can't serialize the session token.
     */
    public byte [] serialize()
        throws IOException
    {
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(outBytes);
        outStream.writeObject(this);
        outStream.flush();
        outStream.close();
        outBytes.close();
        return outBytes.toByteArray();
    }

    /**
     * Set the current token and the current creation date/time.
     *
     * @param tokenValue The string representation of the current token.
     */
    public void setSlotA(String tokenValue)
    {
        _slotA.put(TOKEN_VALUE, tokenValue);
        java.util.Date dateTime = new java.util.Date();
        _slotA.put(TOKEN_TIME, dateTime);
    }

    /**
     * Get the current token.
     *
     * @return The string representation of the current token.
     */
    public String getSlotATokenValue()
    {
        return _slotA.get(TOKEN_VALUE).toString();
    }

    /**
     * Get the time the current token was created.
     *
     * @return The date/time value of when the current token was created.
     */
    public java.util.Date getSlotATokenTime()
    {
        return (java.util.Date) _slotA.get(TOKEN_TIME);
    }

    /**
     * Set the previous token and the previous creation date/time.
     *
     * @param tokenValue The string representation of the previous token.
     */
    public void setSlotB(String tokenValue)
    {
        _slotB.put(TOKEN_VALUE, tokenValue);
        java.util.Date dateTime = new java.util.Date();
        _slotB.put(TOKEN_TIME, dateTime);
    }

    /**
     * Get the previous token.
     *
     * @return The string representation of the previous token.
     */
    public String getSlotBTokenValue()
    {
        return _slotB.get(TOKEN_VALUE).toString();
    }

    /**
     * Get the time the previous token was created.
     *
     * @return The date/time value of when the previous token was created.
     */
    public java.util.Date getSlotBTokenTime()
    {
        return (java.util.Date) _slotB.get(TOKEN_TIME);
    }

    /**
     * Set the current login token to slot B and set new value to slot A.
     *
     * @param tokenValue The string representation of the current token.
     */
    public void setSlotAPushSlotB(String tokenValue)
    {
        // Save the current token to slot B
        _slotB.put(TOKEN_VALUE, getSlotATokenValue());
        // Slot B keeps slot A's original creation time rather than now. Both copies must run
        // before setSlotA overwrites slot A.
        _slotB.put(TOKEN_TIME, getSlotATokenTime());
        // And then set as the new slot A
        this.setSlotA(tokenValue);
    }
}
