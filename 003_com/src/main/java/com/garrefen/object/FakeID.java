package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;

/**
 * The ID string is "#ID#" + type name + ":" + trimmed name, passed through Util.ignoreCase and
 * capped at 50 characters. For example, type name "User" and name " bob " give "#ID#User:bob" (12
 * characters) before case folding.
 */
class FakeID implements ID
{
    static public final String code_id = "$Id: FakeID.java,v 1.4 2008/11/05 21:58:49 jsmith Exp $";

    private String _id = null;

    FakeID(Type type, String name)
         throws InvalidArgument
    {
        if (type == null)
        {
            Message msg = new Message("ID_TYPE_IS_NULL");
            throw new InvalidArgument(msg.getMessage());
        }

        if (name == null)
        {
            Message msg = new Message("ID_NAME_IS_NULL");
            throw new InvalidArgument(msg.getMessage());
        }

        // Trimming happens before the length test, so a whitespace-only name is rejected.
        String trimmedName = name.trim();

        if (trimmedName.length() <= 0)
        {
            Message msg = new Message("ID_NAME_IS_ZERO_LENGTH");
            throw new InvalidArgument(msg.getMessage());
        }

        StringBuffer sb = new StringBuffer();
        sb.append("#ID#");
        sb.append(type.getName());
        sb.append(":");
        sb.append(trimmedName);

        _id = Util.ignoreCase(sb.toString());

        // The 50-character cap applies to the whole string, including the "#ID#" prefix and the
        // type name.
        if (_id.length() > 50)
        {
            Message msg = new Message("RP_ID_TOO_LONG",
                                            _id,
                                            Util.toString(_id.length()),
                                            Util.toString(50));
            throw new InvalidArgument(msg);
        }
    }

    public final String toString()
    {
        return _id;
    }

    public final int hashCode()
    {
        // hashCode is based on the String value
        return _id.hashCode();
    }

    /**
     * Compares this object against the specified object.
     * @param obj the object to compare with. 
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals(Object obj)
    {
        boolean bEqual = (this == obj);

        if (!bEqual)
        {
            if (obj instanceof ID)
            {
                ID id = (ID)obj;
                bEqual = equals(id);
            }

            // A String is trimmed and compared ignoring case. Any other type of object compares
            // unequal.
            if (obj instanceof String)
            {
                String id = (String)obj;
                bEqual = equals(id);
            }
        }

        return bEqual;
    }

    /**
     * Compares this object against the specified object.
     * @param id the object to compare with. 
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals(ID id)
    {
        // Another ID is compared through its toString value.
        return ( (id != null)
                 &&
                 (
                    (this == id) 
                    || 
                    equals(id.toString())
                 )
               );
    }

    /**
     * Compares this object against the specified object.
     * @param id the object to compare with. 
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals(String id)
    {
        return (    (id != null)
                    &&
                    (id.trim().equalsIgnoreCase(_id))
                );
    }
}
