/*
 * Models a named test item holding a multi-valued value attribute, a description, a state and an
 * optional set of arbitrary name/value attributes, and round-trips it through XML by overriding
 * the PersistentObject hooks for writing and parsing subclass attributes and child elements.
 * Queries reach its data through listQueryableAttributes, which names the fields, and
 * getAttributeValues, which turns each name into a WSAttribute. A time-bomb timestamp, written as
 * the timeBomb XML attribute, makes parsing throw XmlParseException once that moment has passed.
 * main builds an item, serializes it, re-creates it through PersistentObject.create and prints its
 * queryable attributes.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlParseException;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  A test item
 *
 *  @see PersistentObject
 */

public class TestItem extends PersistentObject
    implements Cloneable
{
    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id ="$Id: TestItem.java,v 1.15 2008/11/05 21:58:49 devuser Exp $";
    private static final String CLASS = "com.garrefen.object.TestItem";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //////////////////////////////////////////////////////////////////////
    //
    // Deserialization failure
    //
    // When the time bomb is set and has gone off, parsing this object
    // from XML throws an XmlParseException.
    //
    //////////////////////////////////////////////////////////////////////

    /** XML attribute holding the time bomb **/
	private static final String ATTR_TIME_BOMB = "timeBomb";

    /**
     * True only when a bomb is armed (positive) and its time already lies in the past, the same
     * test parseSubclassAttributes applies; for example _timeBomb = now - 1 gives true, while -1
     * gives false.
     */
    public boolean getFailDeserialization() { return ((_timeBomb > 0) && (_timeBomb < System.currentTimeMillis())); }
    /**
     * Passing true arms the bomb one millisecond in the past, so the very next parse fails;
     * passing false disarms it with -1.
     */
    public void setFailDeserialization(boolean fail) { _timeBomb = fail ? System.currentTimeMillis()-1 : -1; }
    public void setFailDeserialization(long when) { setTimeBomb(when); }

    /**
     * A value of -1 or 0 means disarmed; only a positive value is written out as the timeBomb XML
     * attribute.
     */
    private long _timeBomb = -1; /** if > 0, object fails to deserialize if the bomb goes off **/

    public long getTimeBomb() { return _timeBomb; }
    public void setTimeBomb(long when) { _timeBomb = when; }
    
    
    //////////////////////////////////////////////////////////////////////
    //
    // Member variables
    //
    //////////////////////////////////////////////////////////////////////

    private WSAttribute _values;
    private String      _description;
    private String      _state;
    private WSAttributes _arbitraryAttributes;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public TestItem()
    {
        super(( IDMObjectClass ) null);
        // The XML-parsing constructors do not create _values, so it stays null there unless an
        // "Attribute" child element is parsed; hence the null checks in getValues and getValue.
        _values = new WSAttribute(Attribute.VALUE);
    }

    public TestItem(String name, String value)
    {
        super(( IDMObjectClass ) null, name);
        _values = new WSAttribute(Attribute.VALUE, value);
    }

    /** Creates a TestItem with the given name and values **/
    public TestItem(String name, String [] values)
    {
        // The first array element becomes the initial value, and a null or empty array passes
        // null; for {"a","b","c"} the constructor stores "a" and the loop below adds "b" and "c".
        this(name, (values != null && values.length > 0) ? values[0]:null);

        // Starts at index 1 because index 0 was consumed by the delegated constructor; the null
        // test in the condition lets a null array skip the loop.
        for (int i=1; values != null && i<values.length; i++)
            _values.add(values[i]);

    }

    public TestItem(String xml)
        throws GarrefenException
    {
        super(( IDMObjectClass ) null);
        // Field initializers have already run here, so _timeBomb is -1 before parsing overwrites
        // it from the XML.
        parseXml(xml);
    }

    public TestItem(Element e)
        throws GarrefenException
    {
        super(( IDMObjectClass ) null);
        parseXml(e);
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            // If super.clone throws CloneNotSupportedException the exception is swallowed and null
            // is returned.
            o = super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return o;
    }

    public Type getType()
    {
        return Type.TEST_ITEM;
    }

    public String [] getValues()
    {
        // With no value attribute an empty array is returned rather than null; otherwise each
        // value is copied by index as a string.
        if (_values == null) return new String[0];
        String [] values = new String[_values.size()];
        for (int i=0; i<_values.size(); i++)
            values[i] = _values.getValueAsString(i);
        return values;
    }

    public String getValue()
    {
        String value = null;
        if (_values != null) value = _values.getValueAsString();
        return value;
    }

    public void setValue(String s)
    {
        _values.setValue(s);
    }

    public void addValue(String s)
    {
        _values.add(s);
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String d)
    {
        _description = d;
    }

    public String getState()
    {
        return _state;
    }

    public void setState(String s)
    {
        _state = s;
    }

    public WSAttributes getArbitraryAttributes()
    {
        return _arbitraryAttributes;
    }

    public void setArbitraryAttributes(WSAttributes attrs)
    {
        _arbitraryAttributes = attrs;
    }

    public void setArbitraryAttribute(String attrName, String attrVal)
    {
        // The attribute container is created lazily on the first put, so getArbitraryAttributes
        // returns null until then.
        if (_arbitraryAttributes == null)
        {
            _arbitraryAttributes = new WSAttributes();
        }
        _arbitraryAttributes.put(new WSAttribute(attrName, attrVal));
    }
    
    public String getArbitraryAttribute(String attrName)
    {
        // Null when there is no container or no attribute with that name.
        String value = null;
        if (_arbitraryAttributes != null)
        {
            WSAttribute wsa = _arbitraryAttributes.get(attrName);
            if (wsa != null)
            {
                value = wsa.getValueAsString();
            }
        }
        return value;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // PersistentObject Implementation
    //
    //////////////////////////////////////////////////////////////////////

    public List listQueryableAttributes()
    {
        String METHOD = "listQueryableAttributes";
        TRACE.entry1(METHOD);

        // The superclass list is extended in place with five fixed names, then with the name of
        // each arbitrary attribute.
        List qattrs = super.listQueryableAttributes();
        TRACE.variable3(METHOD, "superclass qattrs", qattrs);

        qattrs.add(Attribute.DESCRIPTION);
        qattrs.add(Attribute.NAME);
        qattrs.add(Attribute.STATE);
        qattrs.add(Attribute.TYPE);
        qattrs.add(Attribute.VALUE);

        // Add the arbitrary attributes
        if (_arbitraryAttributes != null)
        {
            WSAttributes wsattrs = getArbitraryAttributes();
            WSAttribute[] wsattrarray = wsattrs.getAll();
            for (int i = 0; i < wsattrarray.length; i++)
            {
                String attrName = wsattrarray[i].getName();
                // Arbitrary attributes whose name has no length are not listed as queryable.
                if (Util.length(attrName) > 0)
                {
                    qattrs.add(attrName);
                }
            }
        }

        TRACE.exit1(METHOD, qattrs);
        return qattrs;
    }

    public List listSummaryAttributes()
    {
        List sattrs = super.listSummaryAttributes();

        sattrs.add(Attribute.DESCRIPTION);
        sattrs.add(Attribute.STATE);

        return sattrs;
    }

    protected WSAttribute getAttributeValues(String attrName)
    {
        String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;

        if (attrName != null)
        {
            // Description and state yield null while unset and value yields null while empty, but
            // name and type always produce an attribute; any other name falls through to the
            // arbitrary attributes and then the superclass.
            Attribute attr = Attribute.findAttribute(attrName);

            if (Attribute.DESCRIPTION.equals(attr))
            {
                if (_description != null)
                    wsa = new WSAttribute(Attribute.DESCRIPTION, getDescription());
            }
            else if (Attribute.NAME.equals(attr))
            {
                wsa = new WSAttribute(Attribute.NAME, getName());
            }
            else if (Attribute.STATE.equals(attr))
            {
                if (_state != null)
                    wsa = new WSAttribute(Attribute.STATE, getState());
            }
            else if (Attribute.TYPE.equals(attr))
            {
                wsa = new WSAttribute(Attribute.TYPE, getType().getName());
            }
            else if (Attribute.VALUE.equals(attr))
            {
                if ((_values != null) && (_values.size() > 0))
                {
                    wsa = new WSAttribute(Attribute.VALUE);
                    wsa.setValues(_values.getAll());
                }
            }
            else
            {
                // TODO: Add support for complex queryable attribute names
                // (e.g., "approver.status")

                if (wsa == null)
                {
                    // Check the arbitrary attributes
                    WSAttributes arbAttrs = getArbitraryAttributes();
                    // Arbitrary attributes are looked up by the raw name before the superclass, so
                    // one that shares a name with a superclass attribute takes precedence.
                    if (arbAttrs != null)
                    {
                        wsa = arbAttrs.get(attrName);
                    }
                }

                if (wsa == null)
                {
                    wsa = super.getAttributeValues(attrName);
                }
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    public String toString()
    {
        return getType() + ":" + getName();
    }

    public boolean equals(Object o)
    {
        boolean bEquals = false;

        if (o instanceof TestItem) {
            TestItem ck = (TestItem) o;

            // Names match ignoring case and values must match exactly; a null value on this side
            // is never equal. For example "Foo"/"x" equals "foo"/"x" but not "foo"/"X".
            if (getName().equalsIgnoreCase(ck.getName())
                    && getValue() != null && getValue().equals(ck.getValue())) {
                bEquals = true;
            }
        }

        return bEquals;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // XmlObject Overrides
    //
    //////////////////////////////////////////////////////////////////////

    protected void addSubclassAttributes(StringBuffer b)
    {
        Attribute.addAttribute(b, Attribute.STATE, _state);
        
        // The time bomb is written only while armed, so a disarmed item omits it and parses back
        // to the -1 default.
        if (_timeBomb > 0) XmlUtil.addAttribute(b,ATTR_TIME_BOMB,_timeBomb);
        
    }

    protected void addSubclassElements(StringBuffer b)
    {
        // Child elements are written in the order value attribute, description, arbitrary
        // attributes.
        if (_values != null)
        {
            _values.toXml(b);
        }
        if (_description != null)
        {
            b.append("  <Description>");
            XmlUtil.addContent(b,_description);
            b.append("</Description>\n");
        }
        if (_arbitraryAttributes != null)
        {
            _arbitraryAttributes.toXml(b);
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException
    {
        _state = Attribute.getAttribute(e, Attribute.STATE);
        
        // A missing timeBomb attribute yields -1, which leaves parsing unaffected.
        _timeBomb = XmlUtil.getLongAttribute(e,ATTR_TIME_BOMB,-1);
        
        if (_timeBomb > 0 && _timeBomb < System.currentTimeMillis()) {        	
			// The exception carries position 0,0 and the attribute text, for example "timeBomb="
			// followed by the stored millisecond value.
			throw new XmlParseException(0,0,ATTR_TIME_BOMB+"="+_timeBomb);
        }
    }

    protected void parseSubclassElements(Element e) throws GarrefenException
    {
        // Only direct children are visited and non-element nodes such as text are skipped; a
        // repeated "Attribute" or "Attributes" child replaces the earlier one, so the last wins.
        for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
        {
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
                Element child = (Element) node;
                String tag = child.getTagName();

                if ( tag.equals("Attribute") )
                {
                    _values = new WSAttribute(child);
                }
                else if ( tag.equals("Attributes") )
                {
                    _arbitraryAttributes = new WSAttributes(child);
                }
                else if (tag.equals("Description"))
                {
                    _description = XmlUtil.getContent(child);
                }
                else
                {
                    // Tags this class does not recognise are handed to the common parser.
                    parseCommonElement(child);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Main (for testing)
    //
    //////////////////////////////////////////////////////////////////////

    public static void main(String [] args)
        throws GarrefenException
    {
        TestItem ck = new TestItem("TestName", "TestValue");
        ck.setDescription("Handy-dandy test item");
        ck.setValue("0");
        ck.addValue("1");
        ck.addValue("2");
        ck.setState("ready");
        ck.setArbitraryAttributes(new WSAttributes(new WSAttribute("arbitraryAttr", "arbitraryVal")));

        System.out.println("Constructed " + ck);
        String ckXml = ck.toXml();
        System.out.println("Serialized as: " + ckXml);
        PersistentObject po = PersistentObject.create(ckXml);
        System.out.println("Deserialized as: "+ po);
		System.out.println(po.toXml());
		
        System.out.println();
        // The cast relies on PersistentObject.create returning a TestItem for this XML.
        WSAttributes qAttrs = ((TestItem)po).getQueryableAttributes();
        System.out.println("queryableAttributes=" + qAttrs.toXml());
    }

}
