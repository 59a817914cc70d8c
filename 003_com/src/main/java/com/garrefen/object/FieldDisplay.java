/*
 * Describes how a field is displayed, as a "Display" XML element carrying an action flag and a
 * list of properties. Objects can be built empty, from an element, or from a map whose entries
 * become properties. After parsing, help properties are folded into one trailing "help" entry.
 * create hands off to the inherited two-argument create with a fixed package prefix to build the
 * display object.
 */
package com.garrefen.object;

import com.garrefen.expression.ExEnvironment;
import com.garrefen.expression.ExState;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class FieldDisplay extends XmlComponent
{
    static public final String code_id = "$Id: FieldDisplay.java,v 1.3 2009/03/06 20:03:17 jsmith Exp $";

    public static final String ELEMENT = "Display";

    boolean _action;

    /**
     * Shared by the write and read methods, so the attribute name stays the same in both
     * directions.
     */
    private static final String ATT_ACTION = "action";

    public FieldDisplay()
    {
    }

    public FieldDisplay(Element e)
        throws GarrefenException
    {
        super(null, e);
    }

    public FieldDisplay(ExEnvironment env, Element e)
        throws GarrefenException
    {
        super(env, e);
    }

    public FieldDisplay(Map properties)
    {
        if (properties != null)
        {
            Iterator it = properties.entrySet().iterator();
            while (it.hasNext())
            {
                // Keys are cast to String, so a map with any other key type throws
                // ClassCastException; values are passed to addProperty unchanged.
                Map.Entry entry = (Map.Entry)it.next();
                String name = (String)entry.getKey();
                Object value = entry.getValue();

                addProperty(name, value);
            }
        }
    }

    public void setAction(boolean b)
    {
        _action = b;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public boolean isAction()
    {
        return _action;
    }

    public Object create(ExState state) throws GarrefenException {
        // Both entry points end in the same inherited create call, so overriding createNew also
        // changes create.
        return createNew(state);
    }
    public Object createNew(ExState state)
        throws GarrefenException
    {
        // Passes the package prefix "com.garrefen.ui.util.html." to the inherited create.
        return create(state, "com.garrefen.ui.util.html.");
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    public void parseXml(ExEnvironment env, Element e)
        throws GarrefenException
    {
        super.parseXml(env, e);
        // Runs after the inherited parse, so the cleanup sees every property read from the
        // element.
        cleanupHelpProperties();
    }
    
    /**
     * Cleanup the help properties. Every &quot;help&quot; or &quot;helpKey&quot;
     * property is renamed to &quot;help&quot; and removed; only the last one
     * is then added back at the end of the property list.
     */
    private void cleanupHelpProperties()
    {
        List properties = getProperties();
        if (properties != null)
        {
            Property lastHelpProperty = null; 
            Iterator it = properties.iterator();
            // Example: [helpKey=a, width, help=b] ends as [width, help=b], and the dropped helpKey
            // entry is still renamed to "help". The list from getProperties is changed in place,
            // and a property with a null name would throw NullPointerException here.
            while (it.hasNext())
            {
                Property prop = (Property)it.next();
                if (prop.getName().equals("help") ||
                    prop.getName().equals("helpKey"))
                {
                    lastHelpProperty = prop;
                    
                    lastHelpProperty.setName("help");
                    it.remove();
                }
            }
            
            if (lastHelpProperty!=null)
            {
                properties.add(lastHelpProperty);
            }
        }
    }
    
    public void addSubclassAttributes(StringBuffer b)
    {
        // The flag is written on every serialization, whether true or false.
        XmlUtil.addAttribute(b, ATT_ACTION, _action);
    }

    public void parseSubclassAttributes(Element e)
    {
        // Reads the flag back with getBooleanAttribute under the same attribute name that
        // addSubclassAttributes writes.
        _action = XmlUtil.getBooleanAttribute(e, ATT_ACTION);
    }
}
