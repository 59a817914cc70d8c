/*
 * Reads an LDIF file one record ahead. The constructor opens the stream and pre-reads the first
 * record, hasNext reports whether one is buffered, and nextRecord returns the buffered Map and
 * reads the next. Each LDIF record becomes a HashMap holding its DN, a content-type tag and one
 * entry per attribute. Attributes that the resource declares with binary syntax become Lists of
 * Binary; the others become one comma-joined String. close drops the buffered record and closes
 * the file, so hasNext then returns false.
 */
package com.garrefen.util;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Resource;
import com.garrefen.object.Syntax;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPModification;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAddContent;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFDeleteContent;
import netscape.ldap.util.LDIFModifyContent;
import netscape.ldap.util.LDIFRecord;
import netscape.ldap.util.MimeBase64Decoder;

/**
 * The LDIFParser is a utility class that can parse an LDIF file and return
 * a Map containing one record of the file at a time, according to the FlatFileIterator
 * class.   The keys in the returned Map are the attribute names of the record.
 * The value in the Map for a given attribute is a
 * String (if the resource attribute is not binary) or a List of com.garrefen.util.Binary
 * objects.
 *
 */
public class LDIFParser
    implements FlatFileIterator
{
    public static final String code_id = "$Id: LDIFParser.java,v 1.6 2009/03/06 20:01:16 jdoe Exp $";


    /**
     * The DN key is stored first and the content-type key before any attributes, so an attribute
     * with either name overwrites them.
     */
    public static final String LDIF_DN = "DN";
    public static final String LDIF_CONTENT_TYPE = "contentType";

    /**
     * Read-ahead buffer; null means the input is exhausted or the parser was closed.
     */
    private Map nextRecord;
    private LDIF parser;
    private DataInputStream inputStream;
    private Resource _resource;

    /**
     * The constructor creates a LDIF LDIFParser from an LDIF file name, and
     * a resource object.   The resource object will be used to find which
     * attributes are binary.
     */
    public LDIFParser(String filename, Resource resource)
        throws IOException
    {
        // From here on, any failure in the constructor closes this stream before rethrowing.
        inputStream = new DataInputStream(new FileInputStream(filename));
        parser = new LDIF(inputStream);
        _resource = resource;
        try
        {
            // Unlike LDIF(String), LDIF(DataInputStream) leaves the base64 decoder of "name::"
            // values unset, so it is set here.
            java.lang.reflect.Field decoder = LDIF.class.getDeclaredField("m_decoder");
            decoder.setAccessible(true);
            decoder.set(parser, new MimeBase64Decoder());
            // Pre-reads the first record so hasNext is meaningful right away; an empty file leaves
            // it false.
            readRecord();
        }
        catch(IOException ioe)
        {
            close();
            throw ioe;
        }
        catch(ReflectiveOperationException roe)
        {
            // Reflection failures surface to callers as IOException, the only checked type the
            // constructor declares.
            close();
            throw new IOException(roe.toString());
        }
    }

    /**
     * Close the FlatFileIterator.
     */
    public void close()
    {
        nextRecord = null;
        try
        {
            if(inputStream != null)
            {
                inputStream.close();
            }
        }
        catch(java.io.IOException ioe)
        {
            // Nothing much we can do here
        }
    }


    /**
     * Return true if there are more records for the iterator.
     */
    public boolean hasNext()
    {
        return nextRecord != null;
    }


    /**
     * Return the next record.
     */
    public Map nextRecord()
        throws IOException
    {
        // Past the end this returns null rather than throwing.
        if(nextRecord == null)
        {
            return null;
        }

        Map currentRecord = nextRecord;
        // If reading the following record throws, the exception propagates and the current record
        // is not returned.
        readRecord();
        return currentRecord;
    }


    public void readRecord()
        throws IOException
    {
        Map record = null;

        // The LDIF parser returns null at end of input; transformLDIFRecord passes that on as
        // null, which ends iteration.
        LDIFRecord ldifRecord = parser.nextRecord();
        record = transformLDIFRecord(ldifRecord);

        nextRecord = record;
    }


    protected Map transformLDIFRecord(LDIFRecord ldifRecord)
        throws IOException
    {
        if(ldifRecord == null)
        {
            return null;
        }

        HashMap record = new HashMap();
        LDIFContent content = ldifRecord.getContent();
        record.put(LDIF_DN, ldifRecord.getDN());

        // Any other type code leaves a record holding only the DN, with no content-type key.
        switch(content.getType())
        {
            case 0 : // attribute content
                LDIFAttributeContent attrContent = (LDIFAttributeContent)content;
                addAttributeContent(attrContent, record);
                break;
            case 1 : // add content
                LDIFAddContent addContent = (LDIFAddContent)content;
                addAddContent(addContent, record);
                break;
            case 2 : // delete content
                LDIFDeleteContent deleteContent = (LDIFDeleteContent)content;
                addDeleteContent(deleteContent, record);
                break;
            case 3 : // modify content
                LDIFModifyContent modifyContent = (LDIFModifyContent)content;
                addModifyContent(modifyContent, record);
                break;
        }

        return record;
    }


    private void addAttributeContent(LDIFAttributeContent content, Map record)
        throws IOException
    {
        record.put(LDIF_CONTENT_TYPE, "ATTRIB");
        addAttributes(content.getAttributes(), record);
    }

    private void addAddContent(LDIFAddContent content, Map record)
        throws IOException
    {
        record.put(LDIF_CONTENT_TYPE, "ADD");
        addAttributes(content.getAttributes(), record);
    }

    private void addModifyContent(LDIFModifyContent content, Map record)
        throws IOException
    {
        record.put(LDIF_CONTENT_TYPE, "MOD");
        addModifications(content.getModifications(), record);
    }

    private void addDeleteContent(LDIFDeleteContent content, Map record)
        throws IOException
    {
        // A delete record carries just the DN and this tag; there are no attribute keys.
        record.put(LDIF_CONTENT_TYPE, "DELETE");
    }

    private void addAttributes(LDAPAttribute[] attribs, Map record)
        throws IOException
    {
        if(attribs == null)
        {
            return;
        }

        for(int i = 0; i < attribs.length; ++i)
        {
            addAttribute(attribs[i], record);
        }
    }


    private void addModifications(LDAPModification[] mods, Map record)
        throws IOException
    {
        if(mods == null)
        {
            return;
        }

        for(int i = 0; i < mods.length; ++i)
        {
            // Only the attribute of each modification is kept and the add, replace or delete
            // operation is dropped. When one attribute is modified twice, the later value wins.
            addAttribute(mods[i].getAttribute(), record);
        }
    }


    private void addAttribute(LDAPAttribute attrib, Map record)
        throws IOException
    {
        if(attrib == null)
        {
            return;
        }

        Object result = null;
        String name = attrib.getName();

        if( isBinaryAttribute(name) )
        {
            byte[][] byteValueArray = attrib.getByteValueArray();
            // A binary attribute with no values is still stored under its name, with a null value.
            if((byteValueArray != null) && (byteValueArray.length > 0))
            {
                List values = new ArrayList(byteValueArray.length);
                for(int i = 0; i < byteValueArray.length; ++i)
                {
                    byte[] byteArray = byteValueArray[i];
                    values.add(new Binary(byteArray));
                }
                result = values;

            }
        }
        else
        {
            String[] values = attrib.getStringValueArray();
            // A null value array yields an empty string rather than null.
            result = "";
            if(values != null)
            {
                boolean first = true;
                StringBuffer value = new StringBuffer();
                for(int i = 0; i < values.length; ++i)
                {
                    if(!first)
                    {
                        value.append(',');
                    }
                    else
                    {
                        first = false;
                    }

                    // Values are joined without escaping: "a" and "b,c" give "a,b,c", which cannot
                    // be split back apart.
                    value.append(values[i]);
                }
                result = value.toString();
            }
        }
        // A repeated attribute name overwrites the earlier entry.
        record.put(name, result);
    }

    /**
     * Compares the name case-insensitively with each account attribute's map name; with no
     * resource every attribute is treated as text.
     */
    private boolean isBinaryAttribute(String attribute)
    {
        boolean result = false;

        if( _resource != null )
        {
            AccountAttributeType[] attrTypes = _resource.getAccountAttributeTypes();

            // The loop stops only at a match with binary syntax, so a same-named non-binary type
            // earlier in the array does not end the search.
            for( int i = 0; (i < attrTypes.length); i++ )
            {
                String rhsAttrName = attrTypes[i].getMapName();

                if (attribute.equalsIgnoreCase(rhsAttrName))
                {
                    if( Syntax.BINARY.equals(attrTypes[i].getSyntax()) )
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
