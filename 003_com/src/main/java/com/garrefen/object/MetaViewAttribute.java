/*
 * Holds one meta-view attribute mapping: a required name, three flags, and ordered lists of
 * MetaViewSource and MetaViewTarget entries, and reads and writes it as an XML element. The source
 * and target lists are created on first use and handed out only as unmodifiable views, so changes
 * go through the add, set and remove methods. addSource and addTarget reject duplicates and refuse
 * any source whose object reference equals a target's reference. fillInIDMUserTarget and
 * getLocalAttributeName treat a target with no target reference as the local one, and
 * getReferences gathers the references of every source and then every target.
 */
package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Encapsulates the data that associates a value from one or
 * more sources with a single attribute on one or more
 * targets.
 */
public class MetaViewAttribute
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: MetaViewAttribute.java,v 1.15 2008/11/05 21:58:49 developer Exp $";
    
    /**
     * Required: setName rejects null, and equals, hashCode and toString read it directly.
     */
    private String name;

    /**
     * Default is false.
     */
    private boolean storeLocally;
    
    /**
     * Default is true.
     */
    private boolean authoritative;
    
    /**
     * Default is false; it is written and read as the mergeWithValues XML attribute.
     */
    private boolean mergeWithValues;
    
    /**
     * Ordered MetaViewSource entries, null until an accessor or add method creates the list; toXml
     * treats null like an empty list.
     */
    private List sources;
    
    /**
     * Ordered MetaViewTarget entries, created on first use in the same way as sources.
     */
    private List targets;

    public static final String ELEMENT = "MetaViewAttribute";

    public static final String ATT_NAME = "name";

    public static final String ATT_STORE_LOCALLY = "storeLocally";
    
    public static final String ATT_AUTHORITATIVE = "authoritative";
    
    public static final String ATT_MERGE = "mergeWithValues";
    
    public static final String EL_SOURCES = "Sources";
    
    public static final String EL_TARGETS = "Targets";
    
    public MetaViewAttribute(String name)
        throws GarrefenException
    {
        // These are the same defaults the Element constructor sets; setName then throws
        // GarrefenException when name is null.
        storeLocally = false;
        authoritative = true;
        mergeWithValues = false;
        setName(name);
    }
    
    public MetaViewAttribute(Element e)
        throws GarrefenException
    {
        // Defaults are assigned first so that parseXml can overwrite them with values read from
        // the element; a null element leaves the defaults and a null name.
        storeLocally = false;
        authoritative = true;
        mergeWithValues = false;
        parseXml(e);
    }
    
    public List getReferences()
    {
        // Each source adds its source reference if it has one, then each target adds its target
        // and condition references, so the result keeps that order and may hold repeats.
        List refs = new ArrayList();
        for (Iterator it = getSources().iterator(); it.hasNext();) {
            refs.addAll(((MetaViewSource)it.next()).getReferences());
        }
        for (Iterator it = getTargets().iterator(); it.hasNext();) {
            refs.addAll(((MetaViewTarget)it.next()).getReferences());
        }
        return refs;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String n)
        throws GarrefenException
    {
        if (null == n) {
            throw new GarrefenException(
                new Message("EX_META_VIEW_ATTRIBUTE_NAME_REQUIRED"));
        }
        name = n;
    }
    
    public List getSources()
    {
        if (null == sources) {
            sources = new ArrayList();
        }
        // Callers get a read-only view, so every change must go through setSources, addSource or
        // removeSource, where the circular and duplicate checks run.
        return Collections.unmodifiableList(sources);
    }
    
    public void setSources(List srcs)
        throws GarrefenException
    {
        if (null == sources) {
            sources = new ArrayList();
        }
        // Existing sources are dropped first and each new one goes through addSource; if one of
        // them throws, the sources added before it stay and the rest are skipped.
        sources.clear();
        for (Iterator itr = srcs.iterator(); itr.hasNext();) {
            addSource((MetaViewSource)itr.next());
        }
    }
    
    public void addSource(MetaViewSource src)
        throws GarrefenException
    {
        if (null != src) {
            if (null == sources) {
                sources = new ArrayList();
            }
            // A source without an object reference, such as a constant, skips the circular check.
            ObjectRef ref = src.getSourceRef();
            if (null != ref) {
                // A source whose reference equals the reference of any existing target is refused
                // as circular; attribute names are not compared.
                for (Iterator itr = getTargets().iterator(); itr.hasNext();) {
                    MetaViewTarget target = (MetaViewTarget)itr.next();
                    ObjectRef targetRef = target.getTargetRef();
                    // TODO: Should we also be checking attribute names? 
                    //       Probably not, but...
                    if (ref.equals(targetRef)) {
                        throw new GarrefenException(
                            new Message("EX_META_VIEW_CIRCULAR_REFERENCE", 
                                        getName(), ref.getName()));
                    }
                }
            }
            // Duplicates are found with MetaViewSource.equals, so two sources with the same
            // reference, attribute name and constant count as the same.
            if (sources.contains(src)) {
                throw new GarrefenException(
                    new Message("EX_META_VIEW_DUPLICATE_SOURCE"));
            }
            sources.add(src);
        }
    }
    
    public void removeSource(ObjectRef ref, String name)
    {
        if (null != sources) {
            for (Iterator itr = sources.iterator(); itr.hasNext();) {
                MetaViewSource src = (MetaViewSource)itr.next();
                // A source is removed when both its reference and its attribute name match, where
                // null matches only null; for example removeSource(null, null) removes sources
                // that have neither, such as constants. Every match is removed, not just the
                // first.
                if (((null == ref && null == src.getSourceRef()) ||
                     ((null != ref) && ref.equals(src.getSourceRef()))) &&
                    ((null == name && null == src.getSourceAttributeName()) ||
                     ((null != name) && name.equals(src.getSourceAttributeName())))) {
                    itr.remove();
                }
            }
        }
    }
    
    public boolean isStoredLocally()
    {
        return storeLocally;
    }
    
    public void setStoreLocally(boolean local)
    {
        storeLocally = local;
    }

    public boolean isAuthoritative()
    {
        return authoritative;
    }

    public void setAuthoritative(boolean authority)
    {
        authoritative = authority;
    }
    
    public boolean isMergeWithValues()
    {
        return mergeWithValues;
    }
    
    public void setMergeWithValues(boolean merge)
    {
        mergeWithValues = merge;
    }
    
    public List getTargets() 
    {
        if (null == targets) {
            targets = new ArrayList();
        }
        return Collections.unmodifiableList(targets);
    }
    
    public void setTargets(List targts)
        throws GarrefenException
    {
        if (null == targets) {
            targets = new ArrayList();
        }
        // Existing targets are dropped first; a null list just leaves the targets empty, otherwise
        // each entry goes through addTarget.
        targets.clear();
        if (null != targts) {
            for (Iterator itr = targts.iterator(); itr.hasNext();) {
                addTarget((MetaViewTarget)itr.next());
            }
        }
    }
    
    public void addTarget(MetaViewTarget trgt)
        throws GarrefenException
    {
        if (null != trgt) {
            if (null == targets) {
                targets = new ArrayList();
            }
            // Mirrors addSource: the new target is refused if its reference equals the reference
            // of any existing source.
            for (Iterator itr = getSources().iterator(); itr.hasNext();) {
                MetaViewSource source = (MetaViewSource)itr.next();
                ObjectRef ref = source.getSourceRef();
                if (null != ref) {
                    ObjectRef targetRef = trgt.getTargetRef();
                    // TODO: Should we also be checking attribute names? 
                    //       Probably not, but...
                    if (ref.equals(targetRef)) {
                        throw new GarrefenException(
                             new Message("EX_META_VIEW_CIRCULAR_REFERENCE", 
                                         getName(), ref.getName()));
                    }
                }
            }
            // Duplicates are found with MetaViewTarget.equals, which compares references, the
            // global flag, attribute name and event types.
            if (targets.contains(trgt)) {
                throw new GarrefenException(
                    new Message("EX_META_VIEW_DUPLICATE_TARGET"));
            }
            targets.add(trgt);
        }
    }
    
    public void removeTarget(ObjectRef ref, String name)
    {
        if (null != targets) {
            for (Iterator itr = targets.iterator(); itr.hasNext();) {
                MetaViewTarget trgt = (MetaViewTarget)itr.next();
                // Matching follows removeSource: reference and attribute name must both match,
                // null matches only null, and every match is removed.
                if (((null == ref && null == trgt.getTargetRef()) ||
                     ((null != ref) && ref.equals(trgt.getTargetRef()))) &&
                    ((null == name && null == trgt.getTargetAttributeName()) ||
                     ((null != name) && name.equals(trgt.getTargetAttributeName())))) {
                    itr.remove();
                }
            }
        }        
    }
    
    /**
     * Fills in the local IDM user target for this attribute if it is
     * stored locally or the configuration is operational. Returns null
     * without change if one of the attribute's targets is global.
     * 
     * @param operational Indicates whether the configuration data
     *   associated with this attribute is operational.
     *   
     * @return The local target.
     */
    public MetaViewTarget fillInIDMUserTarget(boolean operational)
        throws GarrefenException
    {
        MetaViewTarget local = null;
        // Nothing is searched or created unless the attribute is stored locally or the caller says
        // the configuration is operational; otherwise null is returned.
        if (isStoredLocally() || operational) {
            // Targets are scanned in order until the first one without a target reference is
            // found; a global target met before that ends the method with null and nothing added.
            for (Iterator it = getTargets().iterator(); ((null == local) && it.hasNext());) {
                MetaViewTarget target = (MetaViewTarget)it.next();
                if (target.isGlobal()) {
                    // This is per-attribute, so if this one is "global,"
                    // which means it is applied across all targets, then
                    // we aren't really a "local" attribute.
                    return null;
                }
                else if (null == target.getTargetRef()) {
                    local = target;
                }
            }
            if (null == local) {
                // No local target exists yet, so one is built with no target or condition
                // reference, the attribute's own name and not global, flowing on both create and
                // update events, then added through addTarget and its checks.
                local = new MetaViewTarget(null, getName(), null, false);
                local.setFlowsOnEventType(MetaViewTarget.CREATE, true);
                local.setFlowsOnEventType(MetaViewTarget.UPDATE, true);
                addTarget(local);
            }
        }
        return local;
    }
    
    public String getLocalAttributeName()
    {
        String name = null;
        // Only a locally stored attribute that already has targets can yield a name; otherwise
        // null is returned.
        if (isStoredLocally() && (null != targets)) {
            for (Iterator it = targets.iterator(); it.hasNext();) {
                MetaViewTarget target = (MetaViewTarget)it.next();
                // A global target's name is taken only while no name is set, but a target with no
                // reference replaces any earlier name; for targets [global 'a', unreferenced 'b']
                // the result is 'b'.
                if ((null == name) && target.isGlobal()) {
                    name = target.getTargetAttributeName();
                }
                else if (null == target.getTargetRef()) {
                    name = target.getTargetAttributeName();
                }
            }
        }
        return name;
    }
    
    //
    // Object methods
    //
    
    @Override
    public boolean equals(Object obj)
    {
        if ((null == obj) || !(obj instanceof MetaViewAttribute)) {
            return false;
        }
        MetaViewAttribute attr = (MetaViewAttribute)obj;
        // Compares name, the three flags, then sources and targets element by element in list
        // order, so the same entries in another order are unequal.
        if (!name.equals(attr.name)) {
            return false;
        }
        if (storeLocally != attr.storeLocally) {
            return false;
        }
        if (authoritative != attr.authoritative) {
            return false;
        }
        if (mergeWithValues != attr.mergeWithValues) {
            return false;
        }
        if (!getSources().equals(attr.getSources())) {
            return false;
        }
        if (!getTargets().equals(attr.getTargets())) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // Combines the same fields equals compares, with each flag contributing 1 or 0, so
        // attributes that equals matches hash alike.
        return (name.hashCode() ^
                ((storeLocally) ? 1 : 0) ^
                ((authoritative) ? 1 : 0) ^
                ((mergeWithValues) ? 1 : 0) ^
                getSources().hashCode() ^
                getTargets().hashCode());
    }
    
    @Override
    public String toString()
    {
        return name;
    }
    
    //
    // AbstractXmlObject methods
    //
    
    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Outputs this object in a standard XML format suitable for
     * serialization.
     * 
     * @param xml A StringBuffer in which to append the XML string.
     * @param indent The indentation level of this object to allow the output
     *        of well-formed output.
     */
    @Override
    public void toXml(StringBuffer xml, int indent)
    {
        // Writes the name and three flags as attributes, then a Sources and a Targets wrapper
        // indented two more than the element with entries four more; an empty or absent list
        // writes no wrapper.
        XmlUtil.addOpenStartTag(xml, indent, ELEMENT);
        XmlUtil.addAttribute(xml, ATT_NAME, name);
        XmlUtil.addAttribute(xml, ATT_STORE_LOCALLY, storeLocally);
        XmlUtil.addAttribute(xml, ATT_AUTHORITATIVE, authoritative);
        XmlUtil.addAttribute(xml, ATT_MERGE, mergeWithValues);
        xml.append(">\n");

        if (null != sources && !sources.isEmpty()) {
            XmlUtil.addStartTag(xml, indent + 2, EL_SOURCES, true);
            for (Iterator it = sources.iterator(); it.hasNext();) {
                MetaViewSource src = (MetaViewSource)it.next();
                src.toXml(xml, indent + 4);
            }
            XmlUtil.addEndTag(xml, indent + 2, EL_SOURCES);
        }
        
        if (null != targets && !targets.isEmpty()) {
            XmlUtil.addStartTag(xml, indent + 2, EL_TARGETS, true);
            for (Iterator it = targets.iterator(); it.hasNext();) {
                MetaViewTarget target = (MetaViewTarget)it.next();
                target.toXml(xml, indent + 4);
            }
            XmlUtil.addEndTag(xml, indent + 2, EL_TARGETS);
        }
        
        XmlUtil.addEndTag(xml, indent, ELEMENT);
    }

    /**
     * Reads in an MetaViewAttribute XML element and sets the object's 
     * fields based on the attributes.
     * 
     * @param e The MetaViewAttribute XML element.
     * 
     * @throws GarrefenException
     */
    public void parseXml(Element e)
        throws GarrefenException
    {
        if (null != e) {
            // Fields are assigned directly, not through setName, so the null-name check does not
            // run here.
            name = XmlUtil.getAttribute(e, ATT_NAME);
            storeLocally = XmlUtil.getBooleanAttribute(e, ATT_STORE_LOCALLY);
            authoritative = XmlUtil.getBooleanAttribute(e, ATT_AUTHORITATIVE);
            mergeWithValues = XmlUtil.getBooleanAttribute(e, ATT_MERGE);
            
            // Children are matched by tag name and others are ignored; the lists from
            // XmlObjectFactory replace the fields outright, so parsed entries skip the addSource
            // and addTarget checks, and a repeated Sources or Targets element replaces the earlier
            // one.
            for (Element child = XmlUtil.getChildElement(e); (null != child); 
                 child = XmlUtil.getNextElement(child)) {
                String name = child.getTagName();
                if (EL_SOURCES.equals(name)) {
                    sources = XmlObjectFactory.createList(child);
                }
                else if (EL_TARGETS.equals(name)) {
                    targets = XmlObjectFactory.createList(child);
                }
            }
        }
    }
    
}
