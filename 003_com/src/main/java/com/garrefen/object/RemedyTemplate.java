/*
 * Models a named template with a schema and an ordered list of RemedyField entries; each field
 * carries a name, id, numeric type code, value and optional enumeration choices. Both classes
 * write themselves as nested XML at a caller-chosen indent and rebuild themselves from a DOM
 * element, and template parsing creates one field per RemedyField child. cloneTemplate uses that
 * round trip to produce an independent copy. Fields are inner instances, so each belongs to an
 * enclosing template.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemedyTemplate   {

    public static final String code_id = "$Id: RemedyTemplate.java,v 1.3 2009/03/06 20:03:17 jdoe Exp $";
   
    /* Instance variables */
    String        _schema       = null;
    String        _name         = null;
    /**
     * Set to an empty list by every constructor, because each one chains to the private
     * constructor; setFields can replace it, and passing null there makes addField throw.
     */
    ArrayList     _fields;

   //----------------------------------------------------------------------------
   //
   // Constructors
   //
   //----------------------------------------------------------------------------

    private RemedyTemplate() {
        // Shared by both public constructors, so _fields starts as an empty list before a name is
        // set or XML is parsed.
        _schema        = null;
        _fields        = new ArrayList();
    }

    public RemedyTemplate(String name)
    {
        this();
        _name = name;
        
    }
    public RemedyTemplate(Element e)
    {
       this();
       parseXml(e);
    }

   /* *******************************************************************
    *
    * Getters/Setters
    *
    * *******************************************************************
    */ 
    public String getSchema()
    {
        return _schema;
    }

    public String getName()
    {
        return _name;
    }
    public void setName(String name)
    {
         _name = name;
    }
     public void setSchema(String schema)
    {
       _schema = schema;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show up in this template.
     */
    public void setFields(ArrayList fields)
    {
       _fields = fields;
    }
    public void addField(RemedyField field)
    {
        _fields.add(field);
    }
    public ArrayList getFields()
    {
        return _fields;
    }

    /**
     * Returns the XML representation of this object.
     */
    public String toXml()
    {
        StringBuffer b = new StringBuffer();
        toXml(b, 0);
        return b.toString();
    }

    /**
     * Appends the XML representation of this object to the given
     * StringBuffer.
     *
     * @param b the string buffer
     */
    public void toXml(StringBuffer b)
    {
        toXml(b, 0);
    }
    /**
     * Serializes this template, parses the text with the default XmlUtil parser and builds a new
     * template from the root element. The copy's field list and RemedyField objects are therefore
     * separate from this template's. Null comes back if the parsed document has no root element.
     */
    public RemedyTemplate cloneTemplate() throws GarrefenException{
        RemedyTemplate template = null;
        if (this != null) {
            String xml = toXml();
            XmlUtil xu = XmlUtil.getDefault();
            Document doc = xu.parseString(xml);
            Element e = doc.getDocumentElement();
            if (e != null)
                template = new RemedyTemplate(e);
        }
        return template;
    }
     /**
     * Appends the XML representation of this object to the given
     * StringBuffer, using the given indent.
     *
     * @param b the string buffer
     *
     * @param indent indent of surrounding element
     */
    public void toXml(StringBuffer b, int indent)
    {
        // A template with fields gets an open tag, each field at indent + 2 and a closing tag at
        // indent; with no fields, or a null list, it is written self-closing. For indent 2 with
        // two fields, the template tag sits at 2 and both field tags at 4.
        XmlUtil.addIndent(b, indent);
        b.append("<RemedyTemplate");
        XmlUtil.addAttribute(b, "schema", getSchema());
        XmlUtil.addAttribute(b, "name", getName());
        int indent2 = indent + 2;
        ArrayList formFields = getFields();
        int numFields = (formFields != null) ? formFields.size() : 0;
        if ((formFields != null) && (numFields > 0))
        {
            b.append(">\n");
           
            for (int i=0; i < numFields; i++)
            {
                RemedyField field = (RemedyField)    formFields.get(i);
                field.toXml(b, indent2);
            }
            XmlUtil.addIndent(b, indent);
            b.append("</RemedyTemplate>\n"); 
        }
        else
            b.append("/>\n");
    }


      /**
     * Parses the template attributes and fields from the XML
     * representation.
     */
    private void parseXml(Element e)
    {
        // Fields are appended in document order to the existing list, and child elements with any
        // other tag are skipped.
        if (e != null) {
            String schema= XmlUtil.getAttribute(e, "schema");
            setSchema(schema);
            String name = XmlUtil.getAttribute(e, "name");
            setName(name);
            
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals("RemedyField")) {
                        RemedyField field = new RemedyField(child);
                        addField(field);
                    } 
                }
            }
        }
    }
    /**
     * Inner, not static: a field can only be created with an enclosing RemedyTemplate, which
     * template parsing supplies implicitly.
     */
    public class RemedyField  {
    
        public static final String code_id = "$Id: RemedyTemplate.java,v 1.3 2009/03/06 20:03:17 jdoe Exp $";
        String        _name     = null;
        String        _id       = null; 
        String        _type     = null;
        String        _value    = null;
        /**
         * Parsing fills this with one choice per RemedyEnumValue child and leaves an empty array
         * when there are none, which toXml writes as a self-closing tag.
         */
        public String []    _enumValues  = null;
   /**
    * Remedy Field Type mapping.
    *
    */
    private static final int AR_DATA_TYPE_NULL      = 0;
    private static final int AR_DATA_TYPE_KEYWORD   = 1;
    private static final int AR_DATA_TYPE_INTEGER   = 2;
    private static final int AR_DATA_TYPE_REAL      = 3;
    private static final int AR_DATA_TYPE_CHAR      = 4;
    private static final int AR_DATA_TYPE_DIARY     = 5;
    private static final int AR_DATA_TYPE_ENUM      = 6;
    private static final int AR_DATA_TYPE_TIME      = 7;
    private static final int AR_DATA_TYPE_BITMASK   = 8;
    private static final int AR_DATA_TYPE_BYTES     = 9;
    private static final int AR_DATA_TYPE_DECIMAL   = 10;
    private static final int AR_DATA_TYPE_ATTACH    = 11;


    
        public RemedyField (Element e)
        {
           parseXml(e);
        }
        public String getName()
        {
            return _name;
        }
        public String getId()
        {
            return _id;
        }
        public String getValue()
        {
            return _value;
        }
        public void setValue (String value)
        {
            _value = value;
        }
        /**
         * Parses _type as a decimal integer on every call, so a null or non-numeric type throws
         * NumberFormatException. For example "4" maps to "String" and "3" to "Float", while a
         * number outside 0 to 11, such as "12", gives "unsupported".
         */
        public String getType()
        {
            String type;
            int  typeConverted =  Integer.parseInt( _type);
            
            switch (typeConverted) {
                case AR_DATA_TYPE_NULL:
                    type ="Null";
                    break;
                case AR_DATA_TYPE_KEYWORD:
                    type ="Keyword";
                    break;
                case AR_DATA_TYPE_INTEGER:
                    type ="Integer";
                    break;
                case AR_DATA_TYPE_REAL:
                    type ="Float";
                    break;
                case AR_DATA_TYPE_CHAR:
                    type ="String";
                    break;
                case AR_DATA_TYPE_DIARY:
                    type ="Diary";
                    break;
                case AR_DATA_TYPE_ENUM:
                    type ="Enumeration";
                    break;
                case AR_DATA_TYPE_TIME:
                    type ="Time";
                    break;
                case AR_DATA_TYPE_BITMASK:
                    type ="BitMask";
                    break;
                case AR_DATA_TYPE_BYTES:
                    type ="Bytes";
                    break;
                case AR_DATA_TYPE_DECIMAL:
                    type ="Decimal";
                    break;
                case AR_DATA_TYPE_ATTACH:
                    type ="Attach";
                    break;
                default:
                    type ="unsupported";
                    break;
            }
            return type;
        }

        /**
         * Returns the XML representation of this object.
         */
        public String toXml()
        {
            StringBuffer b = new StringBuffer();
            toXml(b, 0);
            return b.toString();
        }

        /**
         * Appends the XML representation of this object to the given
         * StringBuffer.
         *
         * @param b the string buffer
         */
        public void toXml(StringBuffer b)
        {
            toXml(b, 0);
        }


        /**
     * Appends the XML representation of this object to the given
     * StringBuffer, using the given indent.
     *
     * @param b the string buffer
     *
     * @param indent indent of surrounding element
     */
        public void toXml(StringBuffer b, int indent) {
        
            // Enumeration choices become RemedyEnumValue children at indent + 2, with a closing
            // tag at indent; without choices the element is self-closing. A field with choices A
            // and B at indent 2 writes its open tag at 2, two choice tags at 4 and the closing tag
            // at 2.
            XmlUtil.addIndent(b, indent);
            b.append("<RemedyField");
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "Id", _id);
            XmlUtil.addAttribute(b, "type", _type);
            XmlUtil.addAttribute(b, "value", _value);
            int indent2 = indent + 2;
            if ((_enumValues != null) && (_enumValues.length > 0)) {
                b.append(">\n");
               
                for (int i=0; i < _enumValues.length; i++){
                    
                    XmlUtil.addIndent(b, indent2);
                    b.append("<RemedyEnumValue");
                    XmlUtil.addAttribute(b, "choice", _enumValues[i]);
                    b.append("/>\n"); 
                }
                XmlUtil.addIndent(b, indent);
                b.append("</RemedyField>\n"); 
            }
            else {
                b.append("/>\n");
            }
        }

        private void parseXml(Element e) {
            if (e != null) {
                String name = XmlUtil.getAttribute(e, "name");
                if (name != null )
                    _name = name;
                // Name and Id are read through XmlUtil, and a null result keeps the field's
                // previous value.
                String id = XmlUtil.getAttribute(e, "Id");
                if (id != null )
                    _id = id;
                // Type and value are read with DOM getAttribute, which returns an empty string for
                // a missing attribute, so a missing type is stored as empty and getType then
                // throws NumberFormatException.
                String type = e.getAttribute("type");
                if (type != null )
                    _type = type;
                String value = e.getAttribute("value");
                if (value != null )
                    _value = value;
               
            }
        
            // Choices are collected in document order into a fresh array that replaces any earlier
            // one, and child elements with other tags are skipped.
            ArrayList al = new ArrayList();
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals("RemedyEnumValue")) {
                        al.add(XmlUtil.getAttribute(child, "choice"));
                    } 
                } 
            } 
            _enumValues = ((String[])al.toArray(new String[al.size()]));
        }
    }
}
