/*
 * A persistent object of type MISCELLANEOUS that carries one EncryptedData value, written to and
 * read from XML as the MISC_DATA attribute through the PersistentObject subclass hooks.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * A persistent object holding a block of encrypted miscellaneous data.
 *
 */
public class Miscellaneous extends PersistentObject
{
    public static final String code_id =
        "$Id: Miscellaneous.java,v 1.5 2008/11/05 21:58:49 developer Exp $";

    private EncryptedData _data;

    public Miscellaneous()
    {
        super((IDMObjectClass) null);
    }

    public Miscellaneous(Element miscellaneous)
        throws GarrefenException
    {
        super((IDMObjectClass) null);
        parseXml(miscellaneous);
    }

    @Override
    public Type getType()
    {
        return Type.MISCELLANEOUS;
    }

    public EncryptedData getData()
    {
        return _data;
    }

    public void setData(EncryptedData data)
    {
        _data = data;
    }

    @Override
    protected void addSubclassAttributes(StringBuffer xml)
    {
        // Writes the data under the MISC_DATA attribute name, which parseSubclassAttributes reads
        // back.
        XmlUtil.addAttribute(xml, Attribute.MISC_DATA.getName(),
                             getData());
    }

    @Override
    protected void parseSubclassAttributes(Element miscellaneous)
        throws GarrefenException
    {
        String data;
        EncryptedData edata;

        edata = null;
        data = XmlUtil.getAttribute(miscellaneous,
                                    Attribute.MISC_DATA.getName());
        // A missing attribute leaves the current data unchanged; otherwise the string is loaded
        // into a new EncryptedData, which is stored only if fromString succeeds.
        if (data != null) {
            try {
                edata = new EncryptedData();
                edata.fromString(data);
                setData(edata);
            } catch (IllegalStateException e) {
                StringBuffer sb;

                // An IllegalStateException from fromString is rethrown as the project's
                // InternalError, with this object's string form in the message and the original
                // exception as the cause.
                sb = new StringBuffer();
                sb.append("Error decrypting miscellaneous data for ");
                sb.append(this);
                throw new com.garrefen.util.InternalError(sb.toString(), e);
            }
        }
    }
}
