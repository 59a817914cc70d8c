package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Type;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML object containing a node in a timing tree.
 */
public class TimingNode
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: TimingNode.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    private long _computedSelfTime;
    private Location _location;
    private int _numCompleteSyncInvocations;
    private Set _completeAsyncInvocationIDs;
    private Set _pendingAsyncInvocationIDs;
    private int _numPendingSyncInvocations;
    private long _totalExecutionTimeMillis;
    private Map _children;
    private Object _parent;

    public static final String ELEMENT = "ProfilerTimingNode";
    private static final String ELEMENT_COMPLETE_ASYNC_INVOCATION_IDS = "CompleteAsyncInvocationIDs";
    private static final String ELEMENT_PENDING_ASYNC_INVOCATION_IDS = "PendingAsyncInvocationIDs";

    private static final String ATT_NUM_COMPLETE_SYNC_INVOCATIONS = "numCompleteSyncInvocations";
    private static final String ATT_NUM_PENDING_SYNC_INVOCATIONS = "numPendingSyncInvocations";
    private static final String ATT_TOTAL_EXEC_TIME = "totalExecutionTimeMillis";
    private static final String ATT_COMPUTED_SELF_TIME = "computedSelfTimeMillis";

    //----------------------------------------------------------------------------
    //
    // Public Methods
    //
    //----------------------------------------------------------------------------

    public TimingNode(Element element)
        throws GarrefenException
    {
        // -1 marks the self time as not yet computed. XML without the attribute also parses to -1.
        _computedSelfTime = -1;
        parseXml(element);
    }

    public TimingNode(Location location)
    {
        super();
        _computedSelfTime = -1;
        _location = location;
    }

    /**
     * Default constructor
     */
    private TimingNode() {
        _computedSelfTime = -1;
    }

    public int getNumInvocations()
    {
        // Sync invocations are kept as counts and async ones as ID sets. A null set counts as
        // zero.
        return _numCompleteSyncInvocations
            + _numPendingSyncInvocations
            + (_completeAsyncInvocationIDs == null ? 0 : _completeAsyncInvocationIDs.size())
            + (_pendingAsyncInvocationIDs == null ? 0 : _pendingAsyncInvocationIDs.size());
    }

    public int getNumCompleteSyncInvocations()
    {
        return _numCompleteSyncInvocations;
    }

    public void setNumCompleteSyncInvocations(int numCompleteSyncInvocations)
    {
        _numCompleteSyncInvocations = numCompleteSyncInvocations;
    }

    /**
     * @return the IDs, or null if there are none
     */
    public Set getCompleteAsyncInvocationIDs()
    {
        return _completeAsyncInvocationIDs;
    }

    public void setCompleteAsyncInvocationIDs(Set invocationIDs)
    {
        _completeAsyncInvocationIDs = invocationIDs;
    }

    public int getNumPendingSyncInvocations()
    {
        return _numPendingSyncInvocations;
    }

    public void setNumPendingSyncInvocations(int numPendingSyncInvocations)
    {
        _numPendingSyncInvocations = numPendingSyncInvocations;
    }

    /**
     * @return the IDs, or null if there are none
     */
    public Set getPendingAsyncInvocationIDs()
    {
        return _pendingAsyncInvocationIDs;
    }

    public void setPendingAsyncInvocationIDs(Set ids)
    {
        _pendingAsyncInvocationIDs = ids;
    }

    public long getTotalExecutionTimeMillis()
    {
        return _totalExecutionTimeMillis;
    }

    public void setTotalExecutionTimeMillis(long totalExecutionTimeMillis)
    {
        _totalExecutionTimeMillis = totalExecutionTimeMillis;
    }

    public Location getLocation()
    {
        return _location;
    }

    public void setLocation(Location location)
    {
        _location = location;
    }

    public long getComputedSelfTime()
    {
        return _computedSelfTime;
    }

    public void setComputedSelfTime(long computedSelfTime)
    {
        _computedSelfTime = computedSelfTime;
    }

    /**
     * <p>The computed self time is the time spent in the receiver and not its children.
     * </p>
     */
    void computeSelfTime()
    {
        //
        // Recursively compute the total children execution time and use this to compute
        // the self time.
        //
        long childrenTotal = 0;
        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode node = (TimingNode)it.next();
            node.computeSelfTime();

            childrenTotal += node.getTotalExecutionTimeMillis();
        }

        // Children are computed first, so self time is total minus the children's totals, floored
        // at 0. For example, a total of 100 with children of 70 and 50 gives -20, which is stored
        // as 0.
        long computedSelfTime = _totalExecutionTimeMillis - childrenTotal;
        if (computedSelfTime < 0)
        {
            computedSelfTime = 0;
        }

        _computedSelfTime = computedSelfTime;
    }

    /**
     * Return the parent of this node, or null if none has been set.  The result value will
     * be either another TimingNode or some other root object.
     */
    public Object getParent()
    {
        return _parent;
    }

    public void setParent(Object parent)
    {
        _parent = parent;
    }

    public Collection getChildren()
    {
        // Returns the live view of the child map, or an immutable empty list when there are no
        // children.
        return _children == null ? Collections.EMPTY_LIST : _children.values();
    }

    public void clearChildren()
    {
        _children = null;
    }

    public TimingNode getOrCreateChild(Location location)
    {
        TimingNode rv = getChild(location);
        if (rv == null)
        {
            rv = new TimingNode(location);
            addChild(rv);
        }
        return rv;
    }

    public TimingNode getChild(Location location)
    {
        TimingNode rv = null;
        if (_children != null)
        {
            rv = (TimingNode)_children.get(location);
        }
        return rv;
    }

    public void addChild(TimingNode child)
    {
        if (_children == null)
        {
            _children = new LinkedHashMap();
        }
        // Children are keyed by location. Adding a child whose location is already present
        // replaces the earlier child in the map. LinkedHashMap keeps insertion order for iteration
        // and serialization.
        _children.put(child.getLocation(), child);

        child.setParent(this);
    }

    /**
     * Merges this node's own counters into other without recursing. The async ID sets are unioned,
     * so an ID present on both sides counts once in getNumInvocations. Sync counts and total time
     * are summed. Computed self time is left untouched.
     */
    private void addLocalStatisticsTo(TimingNode other)
    {
        if (_completeAsyncInvocationIDs != null)
        {
            if (other._completeAsyncInvocationIDs == null)
            {
                other._completeAsyncInvocationIDs = new TreeSet();
            }
            other._completeAsyncInvocationIDs.addAll(_completeAsyncInvocationIDs);
        }

        if (_pendingAsyncInvocationIDs != null)
        {
            if (other._pendingAsyncInvocationIDs == null) {
                other._pendingAsyncInvocationIDs = new TreeSet();
            }
            other._pendingAsyncInvocationIDs.addAll(_pendingAsyncInvocationIDs);
        }

        other._numCompleteSyncInvocations += _numCompleteSyncInvocations;
        other._numPendingSyncInvocations += _numPendingSyncInvocations;
        other._totalExecutionTimeMillis += _totalExecutionTimeMillis;
    }

    /**
     * <p>Clone the receiver and all its children.  Clipping, if specified, removes
     * subtrees with no execution time.  This is done recursively.</p>
     * 
     * @param clip set to true to clip subtrees with zero execution time
     * @return a copy of the receiver and its children
     */
    public TimingNode cloneAndPrune(boolean clip)
    {
        // With clip set, a node whose total is zero or less is dropped together with its whole
        // subtree, even if a child has time of its own.
        if (getTotalExecutionTimeMillis() <= 0 && clip)
        {
            return null;
        }

        TimingNode rv = new TimingNode();
        // The location reference is shared with the source node. The ID sets are copied, and an
        // empty set becomes null in the clone.
        rv._location = _location;
        if (_completeAsyncInvocationIDs != null
            && _completeAsyncInvocationIDs.size() > 0)
        {
            rv._completeAsyncInvocationIDs = new TreeSet(_completeAsyncInvocationIDs);
        }
        if (_pendingAsyncInvocationIDs != null
            && _pendingAsyncInvocationIDs.size() > 0)
        {
            rv._pendingAsyncInvocationIDs = new TreeSet(_pendingAsyncInvocationIDs);   
        }
        rv._numCompleteSyncInvocations = _numCompleteSyncInvocations;
        rv._numPendingSyncInvocations = _numPendingSyncInvocations;
        rv._totalExecutionTimeMillis = _totalExecutionTimeMillis;    
        rv._computedSelfTime = _computedSelfTime;

        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode timingNode = (TimingNode)it.next();
            TimingNode clone = timingNode.cloneAndPrune(clip);
            if (clone != null)
            {
                // addChild sets the clone's parent. The returned root has no parent.
                rv.addChild(clone);
            }
        }

        return rv;
    }

    /**
     * Run through the tree (in no particular order) and add all locations to the specified set.
     */
    void getAllLocations(Set allLocations)
    {
        allLocations.add(_location);
        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode child = (TimingNode)it.next();

            child.getAllLocations(allLocations);
        }
    }

    /**
     * Add all statistics (recursively) from this node into matching nodes in the specified target
     * tree.  Note that this method adds all statistics (EXCEPT computed self time).
     */
    private void addInto(TimingNode other)
    {
        addLocalStatisticsTo(other);

        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode child = (TimingNode)it.next();
            TimingNode otherChild = other.getOrCreateChild(child.getLocation());
            // Missing nodes in the target tree are created by location, so the target ends up with
            // the union of both tree shapes.
            child.addInto(otherChild);
        }
    }

    /**
     * Recursively build up a map of location to TimingNode with recursive statistics added.  Note
     * that this method adds computed self node time (IN ADDITION TO all other local statistics).
     */
    void buildFlatList(Map locationToNode)
    {
        //
        // Add local info to current map
        //
        TimingNode other = (TimingNode)locationToNode.get(_location);
        if (other == null)
        {
            other = new TimingNode(_location);
            // A new flat entry starts at 0 rather than the -1 "not computed" marker, so summing
            // self times from several tree positions is correct.
            other._computedSelfTime = 0;
            locationToNode.put(_location, other);
        }

        // A location that appears at several places in the tree, for example through recursion,
        // collects statistics from every occurrence.
        other._computedSelfTime += getComputedSelfTime();
        addLocalStatisticsTo(other);

        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode timingNode = (TimingNode)it.next();

            timingNode.buildFlatList(locationToNode);
        }
    }

    /**
     * <p>Build forward traces for the given location by locating all subtrees rooted at the
     * given location and adding them in to the specified node.</p>
     */
    void buildForwardTraces(TimingNode result)
    {
        // On a match the whole subtree is merged and the search stops. Deeper nodes with the same
        // location are then included through addInto rather than added again as separate roots.
        if (result.getLocation().equals(getLocation()))
        {
            //
            // The whole subtree of the receiver is added, so there is no need to search
            // further below it.
            // 
            addInto(result);
        }
        else
        {
            //
            // Recursively search in children for node or nodes with the location we're
            // looking for.
            //
            Iterator it = getChildren().iterator();
            while (it.hasNext())
            {
                TimingNode child = (TimingNode)it.next();

                child.buildForwardTraces(result);
            } 
        }
    }

    /**
     * <p>Build backwards traces for the given location by locating all nodes with the
     * given location and adding them and their ancestor chains in to the specified node.</p>
     * 
     * @return true iff a node with the given location was found in this subtree
     */
    boolean buildBackTraces(TimingNode result)
    {
        //
        // Try to find the node in a child subtree to see if it is the root of the trace.
        //
        boolean found = false;
        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode child = (TimingNode)it.next();
            if (child.buildBackTraces(result))
            {
                found = true;
            }
        } 

        // A node is a trace root only if no descendant matched. When a matching location is nested
        // under another match, only the deepest occurrence is counted, so the same time is not
        // added twice.
        if (!found)
        {
            //
            // Either at leaf node or not found in current subtree.  Proceed forward to see
            // if the current node matches the location we're using as the root for filtering
            // purposes and set found appropriately.
            // 
            found = getLocation().equals(result.getLocation());
            if (found)
            {
                //
                // This is a root node for the trace.  Insert it into the appropriate node
                // and rebuild all nodes in the traced sequence back to the top.
                //
                addLocalStatisticsTo(result);
                Object parentObject = getParent();
                TimingNode child = result;
                // Walks up from the matched node, building an inverted chain under result:
                // result's child is the parent's location, its child the grandparent's, and so on.
                // Every link receives this matched node's statistics, not the ancestor's own. The
                // walk stops at the first parent that is not a TimingNode, such as the root object
                // or null.
                while (parentObject instanceof TimingNode)
                {
                    TimingNode parent = (TimingNode)parentObject;
                    child = child.getOrCreateChild(parent.getLocation());
                    addLocalStatisticsTo(child);

                    parentObject = parent.getParent();
                }
            } 
        }

        return found;
    }

    /**
     * <p>This method walks the tree and looks up the persistent objects referenced by object
     * locations (including form locations of form cycles), adding them to the map of resolved
     * dependencies.  Anonymous objects will not be resolved.</p>
     */
    void resolveDependencies(ObjectCache objectCache, Map resolvedDependencies)
        throws GarrefenException
    {
        if (_location instanceof ObjectLocation)
        {
            resolveObjectLocation((ObjectLocation)_location, objectCache, resolvedDependencies);
        }
        else if (_location instanceof FormCycle)
        {
            FormCycle fc = (FormCycle)_location;
            ObjectLocation fl = fc.getFormLocation();
            // A form cycle may carry no form location, and then there is nothing to resolve.
            if (fl != null)
            {
                resolveObjectLocation(fl, objectCache, resolvedDependencies);
            }
        }

        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode child = (TimingNode)it.next();
            child.resolveDependencies(objectCache, resolvedDependencies);
        } 
    }

    private static void resolveObjectLocation(ObjectLocation ol, ObjectCache objectCache, Map resolvedDependencies)
        throws GarrefenException
    {
        ObjectTypeAndName typeAndName = ol.getObjectTypeAndName();
        // Keys already mapped to a non-null object are skipped. Anonymous objects are never looked
        // up.
        if (resolvedDependencies.get(typeAndName) == null && !ObjectLocation.isAnonymous(typeAndName))
        {
            Type type;
            try {
                type = Type.getType(typeAndName.getObjectType());
            }
            catch (GarrefenException we) {
                // Rethrown with the type name so the failing type is visible to the caller.
                throw new GarrefenException("Unable to get type: " + typeAndName.getObjectType(), we);
            }
            resolvedDependencies.put(typeAndName, objectCache.getObject(type, typeAndName.getObjectName()));
        }
    }

    //----------------------------------------------------------------------------
    //
    // XML Serialization Support
    //
    //----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void parseXml(Element element)
        throws GarrefenException
    {
        _children = null;
        _completeAsyncInvocationIDs = null;
        _numCompleteSyncInvocations = XmlUtil.getIntAttribute(element, ATT_NUM_COMPLETE_SYNC_INVOCATIONS);
        _numPendingSyncInvocations = XmlUtil.getIntAttribute(element, ATT_NUM_PENDING_SYNC_INVOCATIONS);
        _totalExecutionTimeMillis = XmlUtil.getLongAttribute(element, ATT_TOTAL_EXEC_TIME);
        // Optional attribute: when it is absent the value defaults to -1, meaning not computed.
        _computedSelfTime = XmlUtil.getLongAttribute(element, ATT_COMPUTED_SELF_TIME, -1);

        for (Node n=element.getFirstChild(); n != null; n=n.getNextSibling())
        {
            if (n.getNodeType()==Node.ELEMENT_NODE)
            {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (ELEMENT_COMPLETE_ASYNC_INVOCATION_IDS.equals(tag))
                {
                    // The IDs are written as a list and restored into a sorted set.
                    _completeAsyncInvocationIDs =
                    		new TreeSet((List<Object>) XmlObjectFactory.createWrappered(child));
                }
                else if (ELEMENT_PENDING_ASYNC_INVOCATION_IDS.equals(tag))
                {
                    _pendingAsyncInvocationIDs =
                    		new TreeSet((List<Object>) XmlObjectFactory.createWrappered(child));
                }
                else
                {
                    // Any other child element is created generically. Only Location and TimingNode
                    // results are kept, and if several Location elements appear, the last one
                    // wins.
                    Object object = XmlObjectFactory.create(child);
                    if (object instanceof Location)
                    {
                        _location = (Location)object;
                    }
                    else if (object instanceof TimingNode)
                    {
                        TimingNode tn = (TimingNode)object;
                        // addChild also points the child's parent back at this node.
                        addChild(tn);
                    }
                }
            }
        }
    }

    @Override
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_NUM_COMPLETE_SYNC_INVOCATIONS, _numCompleteSyncInvocations);
        XmlUtil.addAttribute(b, ATT_NUM_PENDING_SYNC_INVOCATIONS, _numPendingSyncInvocations);
        XmlUtil.addAttribute(b, ATT_TOTAL_EXEC_TIME, _totalExecutionTimeMillis);
        XmlUtil.addAttribute(b, ATT_COMPUTED_SELF_TIME, _computedSelfTime);

        b.append(">\n");

        // A non-null empty set is still written as an empty element and reads back as an empty
        // set, not null.
        if (getCompleteAsyncInvocationIDs() != null)
        {
            XmlUtil.addStartTag(b, indent+2, ELEMENT_COMPLETE_ASYNC_INVOCATION_IDS, true);
            // The set is copied into a list before being written, mirroring the List cast in
            // parseXml.
            XmlObjectFactory.toXml(b, indent+4, new ArrayList(getCompleteAsyncInvocationIDs()));
            XmlUtil.addEndTag(b, indent+2, ELEMENT_COMPLETE_ASYNC_INVOCATION_IDS);
        }

        if (getPendingAsyncInvocationIDs() != null)
        {
            XmlUtil.addStartTag(b, indent+2, ELEMENT_PENDING_ASYNC_INVOCATION_IDS, true);
            XmlObjectFactory.toXml(b, indent+4, new ArrayList(getPendingAsyncInvocationIDs()));
            XmlUtil.addEndTag(b, indent+2, ELEMENT_PENDING_ASYNC_INVOCATION_IDS);
        }

        if (getLocation() != null)
        {
            XmlObjectFactory.toXml(b, indent+2, getLocation());
        }

        Iterator it = getChildren().iterator();
        while (it.hasNext())
        {
            TimingNode child = (TimingNode)it.next();
            XmlObjectFactory.toXml(b, indent+2, child);
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    static final class BinarySerializer
        implements BinaryObjectSerializer
    {
        public int getSerialVersion()
        {
            return 1;
        }

        public String getHandledClass()
        {
            return TimingNode.class.getName();
        }

        public Object deserializeObject(BinarySerializationContext context)
            throws IOException, GarrefenException
        {
            // Fields must be read in exactly the order serializeObject writes them: location, two
            // int counts, total time, self time, complete IDs, pending IDs, child count, then the
            // children.
            DataInputStream din = context.getInputStream();
            TimingNode rv = new TimingNode();
            rv.setLocation((Location)BinaryObjectFactory.createChild(context));
            rv.setNumCompleteSyncInvocations(din.readInt());
            rv.setNumPendingSyncInvocations(din.readInt());
            rv.setTotalExecutionTimeMillis(din.readLong());
            rv.setComputedSelfTime(din.readLong());
            rv.setCompleteAsyncInvocationIDs(readIDs(context));
            rv.setPendingAsyncInvocationIDs(readIDs(context));

            int size = din.readInt();
            for (int i=0; i<size; ++i)
            {
                TimingNode child = (TimingNode)BinaryObjectFactory.createChild(context);
                // Children get their parent set through addChild. The deserialized root has no
                // parent.
                rv.addChild(child);
            }

            return rv; 
        }

        public void serializeObject(BinarySerializationContext context, Object object)
            throws IOException
        {
            DataOutputStream dout = context.getOutputStream();
            TimingNode tn = (TimingNode)object;
            // Any change to this field order or these types must be matched in deserializeObject
            // and may call for a new serial version.
            BinaryObjectFactory.toBinaryChild(context, tn.getLocation(), true);
            dout.writeInt(tn.getNumCompleteSyncInvocations());
            dout.writeInt(tn.getNumPendingSyncInvocations());
            dout.writeLong(tn.getTotalExecutionTimeMillis());
            dout.writeLong(tn.getComputedSelfTime());

            writeIDs(context, tn.getCompleteAsyncInvocationIDs());
            writeIDs(context, tn.getPendingAsyncInvocationIDs());

            Collection children = tn.getChildren();
            int size = children.size();
            // The child count is written first so the reader knows how many child objects follow.
            dout.writeInt(size);
            Iterator it = children.iterator();
            while (it.hasNext())
            {
                TimingNode child = (TimingNode)it.next();
                BinaryObjectFactory.toBinaryChild(context, child, false);
            }
        }

        private Set readIDs(BinarySerializationContext context)
            throws IOException, GarrefenException
        {
            DataInputStream din = context.getInputStream();
            int num = din.readInt();
            // A count of zero reads back as null, so null and empty sets are not distinguished
            // after a binary round trip.
            if (num > 0) {
                Set ids = new TreeSet();
                for (int i=0; i<num; ++i) {
                    String str = (String)BinaryObjectFactory.createChild(context);
                    ids.add(str);
                }
                return ids;
            }
            else {
                return null;
            }

        }

        private void writeIDs(BinarySerializationContext context, Set ids)
            throws IOException
        {
            DataOutputStream dout = context.getOutputStream();            
            if (ids == null) {
                // A null set is written as a zero count, the same as an empty set.
                dout.writeInt(0);
            }
            else {
                dout.writeInt(ids.size());
                Iterator it = ids.iterator();
                while (it.hasNext()) {
                    // Only String IDs are supported here. Any other element type fails the cast.
                    String id = (String)it.next();
                    BinaryObjectFactory.toBinaryChild(context, id, true);
                }
            }
        }
    }
}
