/*
 * Holds the full set of work item types from a WorkItemTypes XML element and works out how they
 * inherit from one another. parseXml passes each WorkItemType child to addType, which records it
 * both in document order and by name. resolve then clears every type's derived data and, for each
 * name a type extends, registers the type as a direct subtype of that parent and as a subtype of
 * each ancestor above it. The element constructor runs both steps; after addType calls on an empty
 * instance, resolve must be called before subtype data is current. main reads a file, builds the
 * object through XmlObjectFactory and prints each type with its subtypes.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WorkItemTypes extends AbstractXmlObject
{
    public static final String code_id = "$Id: WorkItemTypes.java,v 1.7 2008/11/05 21:58:49 devuser Exp $";

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String OBJECT_NAME = "WorkItemTypes";

    //////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////

    List<WorkItemType> _types; 
    /**
     * Name index over _types; a later type with a repeated name replaces the earlier one here
     * while both stay in _types.
     */
    Map<String,WorkItemType> _typeMap;

    //////////////////////////////////////////////////////////////////////////
    //   
    // Static members
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "WorkItemTypes";

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////

    public WorkItemTypes()
    {       
    }

    /**
     * Parsing must finish before resolve, since resolve looks supertypes up by name in the
     * finished map.
     */
    public WorkItemTypes(Element element)
    {
        parseXml(element);
        resolve();
    }                     

    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    public void addType(WorkItemType type)
    {                                           
        // Types without a name are dropped, since getType could never find them.
        if ((type != null) && (type.getName() != null)) {
            if (_types == null) {
                _types = new ArrayList<WorkItemType>();
            }                 
            _types.add(type);

            if (_typeMap == null) {
                _typeMap = new HashMap<String,WorkItemType>();
            }
            _typeMap.put(type.getName(), type);
        }
    }

    public void resolve()
    {
        if (_types != null) {
            for (Iterator<WorkItemType> t = _types.iterator(); t.hasNext();) {
                WorkItemType type = t.next();
                // Clearing first makes resolve repeatable: the add methods skip names already
                // present, so entries from an earlier run would otherwise remain even after
                // supertypes change.
                type.unresolve();
            }

            // The loop walks a copy of the list rather than _types itself.
            List<WorkItemType> types = new ArrayList<WorkItemType>(_types);  
            for (Iterator<WorkItemType> t = types.iterator(); t.hasNext();) {
                WorkItemType type = t.next();
                List<String> superTypes = type.getSuperTypes();
                if (superTypes != null) {
                    for (Iterator<String> s = superTypes.iterator(); s.hasNext();) {
                        String superType = s.next(); 
                        // If roleApproval extends approval and approval extends workItem,
                        // roleApproval lands in the subtype lists of both approval and workItem,
                        // but only in approval's direct list.
                        setSubType(superType, type);
                        setDirectSubType(superType, type);
                    }
                }
            }
        }
    }

    /**
     * Adds type to st and then climbs st's own supertypes. A name with no matching type leaves st
     * null and the next line throws NullPointerException, so every extends name must belong to
     * this set. The climb keeps no visited set, so the extends graph must have no cycles.
     */
    private void setSubType(String superType, WorkItemType type)
    {
        WorkItemType st = getSuperType(superType);
        st.addSubType(type.getName());

        // Do this recursively.
        List<String> superTypes = st.getSuperTypes();
        if (superTypes != null) {
            for (Iterator i = superTypes.iterator(); i.hasNext();) {
                superType = (String)i.next();
                setSubType(superType, type);
            }
        }
    }

    /**
     * Records only the immediate parent, with no climb.
     */
    private void setDirectSubType(String superType, WorkItemType type)
    {
        WorkItemType st = getSuperType(superType);
        st.addDirectSubType(type.getName());
    }

    private WorkItemType getSuperType(String superType)
    {
        return getType(superType);
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Returns null for an unknown name, and for any name before the first addType.
     */
    public WorkItemType getType(String name)
    {
        WorkItemType type = null;

        if (_typeMap != null) {
            type = _typeMap.get(name);
        }

        return type;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////////////////////////////////////////

    public void parseXml(Element element)
    {
        // Only WorkItemType children are taken; any other child element is skipped.
        for (Element child = XmlUtil.getChildElement(element); child != null; 
             child = XmlUtil.getNextElement(child)) {
            String name = child.getTagName();

            if (name.equals(WorkItemType.ELEMENT)) { 
                addType(new WorkItemType(child));

            }
        }
    }

    public void toXml(StringBuffer xml, int indent)
    {
        // Types are written in insertion order, each indented two places deeper than this element.
        XmlUtil.addStartTag(xml, indent, ELEMENT, true);

        // Add subs
        if (_types != null) {
            Iterator<WorkItemType> t = _types.iterator();
            while (t.hasNext()) {
                (t.next()).toXml(xml, indent+2);
            }
        }

        XmlUtil.addEndTag(xml, indent, ELEMENT);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Debugging 
    //
    //////////////////////////////////////////////////////////////////////////

    public void dump()
    {
        // Prints one line per type in insertion order, as name: sub1,sub2, or just the name when
        // the type has no subtypes. It shows the state left by the last resolve.
        if (_types != null) {
            StringBuffer b = new StringBuffer();
            Iterator it = _types.iterator();
            while (it.hasNext()) {
                b.setLength(0);
                WorkItemType t = (WorkItemType)it.next();
                b.append(t.getName());
                List subTypes = t.getSubTypes();
                if (subTypes != null) {
                    b.append(": ");
                    for (int i = 0; i < subTypes.size(); i++) {
                        if (i > 0) {
                            b.append(",");
                        }
                        b.append((String)subTypes.get(i));
                    }
                }
                println(b.toString());
            }
        }
    }

    public static void println(Object o)
    {
        System.out.println(o);
    }

    /**
     * Expects one argument, the path of an XML file whose root element the factory turns into
     * WorkItemTypes; any failure, including a wrong root type, is printed with its stack trace.
     */
    public static void main(String argv[])
    {
        try {
            if (argv.length < 1) {
                println("WorkItemTypes <inputFile>");
            }
            else {
                String content = Util.readFile(argv[0]);
                WorkItemTypes types = (WorkItemTypes)XmlObjectFactory.create(content);
                types.dump();
            }
        }
        catch (Throwable t) {
            println(t);
            t.printStackTrace();
        }
    }

}
