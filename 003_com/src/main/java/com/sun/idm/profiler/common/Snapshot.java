/*
 * Holds one captured set of profiler timing data: top-level TimingNode trees keyed by Location,
 * the persistent objects they depend on keyed by type and name, the ProfilerOptions in effect, a
 * capture date and a free-form client string. Callers fill it through addTopLevelNode or
 * getOrCreateChild, then derive views such as a flat list, forward traces and back traces, with
 * the recursion over each tree delegated to TimingNode. The same state round-trips through XML via
 * parseXml and toXml, and through a binary stream via the nested BinarySerializer, which embeds
 * the options and dependencies as XML strings.
 */
package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.PersistentObject;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Snapshot extends AbstractXmlObject
{
    public static final String code_id =
        "$Id: Snapshot.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    private Date                 _dateCaptured;
    private ProfilerOptions      _profilerOptions;
    /**
     * Insertion-ordered, so iteration, XML output and flat lists follow the order nodes were
     * added; adding a node whose location is already present replaces the old node but keeps the
     * original position.
     */
    private Map                  _topLevelNodes        = new LinkedHashMap();
    /**
     * Keyed by an ObjectTypeAndName built from the object's type name and name; being a HashMap,
     * the order of dependencies in XML and binary output is unspecified.
     */
    private Map                  _resolvedDependencies = new HashMap();
    /**
     * Opaque text that is stored, cloned and serialized but never interpreted here.
     */
    private String               _extraClientData;

    public static final String   ELEMENT = "ProfilerSnapshot";
    private static final String  ATT_DATE_CAPTURED = "dateCaptured";
    private static final String  ATT_EXTRA_CLIENT_DATA = "extraClientData";

    //
    //cons
    //

    public Snapshot()
    {
    }

    public Snapshot(Element xml)
        throws GarrefenException
    {
        // All state, including the date and client string, is loaded from the element's attributes
        // and child elements.
        parseXml(xml);
    }

    //
    //API
    //

    public Date getDateCaptured()
    {
        return _dateCaptured;
    }

    public void setDateCaptured(Date date)
    {
        _dateCaptured = date;
    }

    public Collection getTopLevelNodes()
    {
        // Returns the map's live values view, so removing through it also removes nodes from this
        // snapshot.
        return _topLevelNodes.values();
    }

    public void addTopLevelNode(TimingNode node)
    {
        // The node's parent is set to this snapshot before it is keyed by its own location, so a
        // later node with the same location replaces this one.
        node.setParent(this);
        _topLevelNodes.put(node.getLocation(), node);
    }

    public void clearTopLevelNodes()
    {
        _topLevelNodes.clear();
    }

    public String getExtraClientData()
    {
        return _extraClientData;
    }

    public void setExtraClientData(String data)
    {
        _extraClientData = data;
    }

    public Collection getResolvedDependencies()
    {
        return _resolvedDependencies.values();
    }

    public PersistentObject getResolvedDependency(ObjectTypeAndName typeAndName)
    {
        // Finds an object only when the key matches a type-name and name pair built the way
        // addResolvedDependency builds it.
        return (PersistentObject)_resolvedDependencies.get(typeAndName);
    }

    public void addResolvedDependency(PersistentObject obj)
    {
        // A second object with the same type name and name replaces the first; a null object fails
        // here on getType.
        _resolvedDependencies.put(new ObjectTypeAndName(obj.getType().getName(), obj.getName()), obj);
    }

    public void clearResolvedDependencies()
    {
        _resolvedDependencies.clear();
    }

    public ProfilerOptions getProfilerOptions()
    {
        return _profilerOptions;
    }

    public void setProfilerOptions(ProfilerOptions options)
    {
        _profilerOptions = options;
    }

    public TimingNode getChild(Location location)
    {
        return (TimingNode)_topLevelNodes.get(location);
    }

    public TimingNode getOrCreateChild(Location location)
    {
        // The first call for a location creates and registers an empty node; later calls with the
        // same location return that same node.
        TimingNode rv = getChild(location);
        if (rv == null)
        {
            rv = new TimingNode(location);
            addTopLevelNode(rv);
        }
        return rv;
    }

    public boolean isEmpty()
    {
        // Only top-level nodes count; dependencies, options and date do not affect emptiness.
        return _topLevelNodes.size() == 0;
    }

    /**
     * This clones the snapshot, and optionally removes links with timings of 0.
     */
    public Snapshot cloneAndPrune(boolean pruneExecTimeZero)
    {
        Snapshot rv = new Snapshot();
        // Each tree is cloned by TimingNode; a null result is skipped, so the copy can hold fewer
        // top-level nodes than this snapshot.
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn         = (TimingNode)it.next();
            TimingNode clone      = tn.cloneAndPrune(pruneExecTimeZero);
            if (clone != null)
            {
                rv.addTopLevelNode(clone);
            }
        }
        for (Iterator it=_resolvedDependencies.values().iterator(); it.hasNext(); )
        {
            PersistentObject dependency = (PersistentObject)it.next();
            // Checked exceptions from XmlObjectFactory.clone are wrapped in RuntimeException and
            // runtime ones rethrown unchanged, because this method declares no checked exceptions;
            // the same pattern is used for the options below.
            try
            {
                dependency = (PersistentObject)XmlObjectFactory.clone(dependency);
            }
            catch (RuntimeException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            rv.addResolvedDependency(dependency);
        }
        // With no options set, the copy's options stay null.
        if (_profilerOptions != null)
        {
            try
            {
                rv._profilerOptions = (ProfilerOptions)XmlObjectFactory.clone(_profilerOptions);
            }
            catch (RuntimeException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        // The date is assigned by reference, so the copy and this snapshot share the same mutable
        // Date object.
        rv._dateCaptured      = _dateCaptured;
        rv._extraClientData   = _extraClientData;
        return rv;
    }

    public void computeSelfTimes()
    {
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn = (TimingNode)it.next();
            tn.computeSelfTime();
        }
    }

    public Collection buildFlatList()
    {
        // Self times are computed first so the flattened entries carry them.
        computeSelfTimes();
        // One shared map is passed to every top-level tree, so entries are keyed by Location
        // across the whole snapshot and returned in first-insertion order, copied into a new list.
        Map locationToNode = new LinkedHashMap();
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn = (TimingNode)it.next();
            tn.buildFlatList(locationToNode);
        }
        return new ArrayList(locationToNode.values());
    }

    public TimingNode buildForwardTraces(Location location)
    {
        // A fresh root for the requested location collects contributions from every tree; its self
        // time is computed only after all trees have been walked.
        TimingNode rv = new TimingNode(location);
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn = (TimingNode)it.next();
            tn.buildForwardTraces(rv);
        }
        rv.computeSelfTime();
        return rv;
    }

    public TimingNode buildBackTraces(Location location)
    {
        // Unlike buildForwardTraces, no self time is computed on the returned root.
        TimingNode rv = new TimingNode(location);
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn = (TimingNode)it.next();
            tn.buildBackTraces(rv);
        }
        return rv;
    }

    public void resolveDependencies(ObjectCache objectCache)
        throws GarrefenException
    {
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode tn = (TimingNode)it.next();
            // Each tree adds what it resolves into this snapshot's own dependency map; an
            // exception from one tree stops the loop and keeps whatever earlier trees already
            // added.
            tn.resolveDependencies(objectCache, _resolvedDependencies);
        }
    }

    /**
     * loads the state of the snapshot including:
     * 
     * the list of top level nodes
     * The dependencies if any
     * The profiler options if any
     */
    private void parseXml(Element element)
        throws GarrefenException
    {
        _dateCaptured    = XmlUtil.getDateAttribute(element, ATT_DATE_CAPTURED);
        _extraClientData = XmlUtil.getAttribute(element, ATT_EXTRA_CLIENT_DATA);
        // Both maps are emptied before loading so the parsed content replaces rather than merges
        // with existing nodes and dependencies.
        _topLevelNodes.clear();
        _resolvedDependencies.clear();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Text, comment and other non-element children are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element child = (Element)n;
            String tag    = child.getTagName();
            // Each child element is built by XmlObjectFactory and sorted by its resulting type, so
            // children may appear in any order; unrecognised kinds are ignored and, if several
            // ProfilerOptions appear, the last one wins.
            Object object = XmlObjectFactory.create(child);
            if (object instanceof TimingNode)
            {
                TimingNode tn = (TimingNode)object;
                addTopLevelNode(tn);
            }
            else if (object instanceof PersistentObject)
            {
                PersistentObject po = (PersistentObject)object;
                addResolvedDependency(po);
            }
            else if (object instanceof ProfilerOptions)
            {
                _profilerOptions = (ProfilerOptions)object;
            }
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_DATE_CAPTURED, _dateCaptured);
        XmlUtil.addAttribute(b, ATT_EXTRA_CLIENT_DATA, _extraClientData);
        // Children are written as top-level nodes, then dependencies, then options if present,
        // each indented two spaces deeper than the enclosing tag.
        b.append(">\n");
        for (Iterator it=_topLevelNodes.values().iterator(); it.hasNext(); )
        {
            TimingNode child = (TimingNode)it.next();
            XmlObjectFactory.toXml(b, indent+2, child);
        }
        for (Iterator it=_resolvedDependencies.values().iterator(); it.hasNext(); )
        {
            PersistentObject child = (PersistentObject)it.next();
            XmlObjectFactory.toXml(b, indent+2, child);
        }
        if (_profilerOptions != null)
        {
            XmlObjectFactory.toXml(b, indent+2, _profilerOptions);
        }
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    //
    // inner classes
    //

    static final class BinarySerializer implements BinaryObjectSerializer
    {
        public int getSerialVersion()
        {
            // Version 1 of the binary layout read and written below.
            return 1;
        }

        public String getHandledClass()
        {
            return Snapshot.class.getName();
        }

        public Object deserializeObject(BinarySerializationContext context)
            throws IOException, GarrefenException
        {
            DataInputStream din = context.getInputStream();
            // Fields are read in exactly the order serializeObject writes them: date, options XML,
            // node count and nodes, dependency count and dependency XML, client string; changing
            // one side without the other corrupts the stream.
            Snapshot rv = new Snapshot();
            rv.setDateCaptured((Date)BinaryObjectFactory.createChild(context));
            String xml = (String)BinaryObjectFactory.createChild(context);
            rv.setProfilerOptions((ProfilerOptions)XmlObjectFactory.create(xml));
            // The int count written before the nodes tells how many TimingNode children follow.
            int num = din.readInt();
            for (int i=0; i<num; i++)
            {
                TimingNode child = (TimingNode)BinaryObjectFactory.createChild(context);
                rv.addTopLevelNode(child);
            }
            num = din.readInt();
            for (int i=0; i<num; i++)
            {
                xml = (String)BinaryObjectFactory.createChild(context);
                PersistentObject obj = (PersistentObject)XmlObjectFactory.create(xml);
                rv.addResolvedDependency(obj);
            }
            String extra = (String)BinaryObjectFactory.createChild(context);
            rv.setExtraClientData(extra);
            return rv;
        }

        public void serializeObject(BinarySerializationContext context,
                                    Object object)
            throws IOException
        {
            DataOutputStream dout = context.getOutputStream();
            Snapshot snapshot = (Snapshot)object;
            // first, the date
            BinaryObjectFactory.toBinaryChild(context, snapshot.getDateCaptured(), false);
            // second, the ProfilerOptions
            BinaryObjectFactory.toBinaryChild(context, XmlObjectFactory.toXml(snapshot.getProfilerOptions()), false);
            // then, the top level TimingNodes
            Collection topLevelNodes = snapshot.getTopLevelNodes();
            // Writing the count first lets the reader loop a fixed number of times without an end
            // marker.
            dout.writeInt(topLevelNodes.size());
            for (Iterator it=topLevelNodes.iterator(); it.hasNext(); )
            {
                TimingNode node = (TimingNode)it.next();
                BinaryObjectFactory.toBinaryChild(context, node, false);
            }
            // now the resolved dependencies, as xml
            Collection resolvedDependencies = snapshot.getResolvedDependencies();
            dout.writeInt(resolvedDependencies.size());
            for (Iterator it=resolvedDependencies.iterator(); it.hasNext(); )
            {
                PersistentObject obj = (PersistentObject)it.next();
                // Each dependency is stored as its XML text, and the reader rebuilds it with
                // XmlObjectFactory.create.
                BinaryObjectFactory.toBinaryChild(context, XmlObjectFactory.toXml(obj), false);
            }
            // finally, the extra client data
            BinaryObjectFactory.toBinaryChild(context, snapshot.getExtraClientData(), false);
        }
    }
}
