/*
 * Stands in as a persistent object of any Type, which is either supplied directly or taken from
 * the root element name of its XML. The type-only constructor also sets the name to
 * "LastModified". When serialized, it adds an "instanceOf" attribute holding its own class name,
 * which parsing does not read back. The main method checks that writing, reparsing and rewriting
 * give identical XML.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Fake extends PersistentObject
{
    static public final String  code_id = "$Id: Fake.java,v 1.5 2008/11/05 21:58:49 jsmith Exp $";

    private Type _type;

    public Type getType()
    {
        return _type;
    }

    /**
     * Field initializers run after the superclass constructor and before each constructor body, so
     * this is set before parseXml runs.
     */
    private String _className = Fake.class.getName();

    Fake(Type type)
    {
        super((IDMObjectClass)null);

        _type = type;
        setName("LastModified");
    }

    public Fake(String xml)
        throws GarrefenException
    {
        super((IDMObjectClass)null);
        parseXml(xml);
    }

    protected final void addSubclassAttributes(StringBuffer sb) 
    {
        super.addSubclassAttributes(sb);
        XmlUtil.addAttribute(sb, "instanceOf", _className);
    }
        
    protected final void parseSubclassAttributes(Element e) 
        throws GarrefenException
    {
        super.parseSubclassAttributes(e);
    }

    protected void parseXml(String xml)
        throws GarrefenException
    {
        // A null string is ignored, leaving _type null.
        if (xml != null)
        {
            String elname = null; 
            try
            {
                XmlUtil xu = XmlUtil.getDefault();
                Document d = xu.parseString(xml);
                Element e = d.getDocumentElement();
                if (e != null)
                {
                    elname = e.getNodeName();
                    _type = Type.findType(elname);

                    parseXml(e);
                }
            }
            catch (Exception ex)
            {
                // The message carries only the root element name, which is still null when the
                // string itself fails to parse.
                throw new GarrefenException("Error parsing " + elname);
            }
        }
    }

    public Fake(Element e)
        throws GarrefenException
    {
        super((IDMObjectClass)null);

        String pszType = e.getNodeName();

        // The type is fixed from the element name before the inherited parse reads the rest of the
        // element.
        _type = Type.findType(pszType);

        super.parseXml(e);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Test Drivers
    //
    ////////////////////////////////////////////////////////////////////////////

    public static void main(String[] args)
        throws Exception
    {
        Fake fake = new Fake(Type.TEST_ITEM);
        String fakeXml = fake.toXml();

        // The copy takes its type from the root element name of the first object's XML, so the
        // comparison also covers that lookup.
        Fake fake2 = new Fake(fakeXml);
        String fake2Xml = fake2.toXml();

        if (!fakeXml.equals(fake2Xml))
        {  
            System.out.println("Xml round trip failed.");
        }
    }
}
