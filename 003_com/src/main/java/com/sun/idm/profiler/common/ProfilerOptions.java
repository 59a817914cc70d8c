package com.sun.idm.profiler.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A structure which reflects the currently-available
 * options for the java profiling engine.
 */
public class ProfilerOptions
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: ProfilerOptions.java,v 1.3 2008/11/05 21:58:21 builder Exp $";
    
    /**
     * How long should the profiler wait at a time during
     * a single long-polling call.
     */
    private long _pollWaitTimeMillis;
    
    /**
     * How long should we wait for the client to contact
     * us before assuming they've lost connectivity?
     */
    private long _sessionTimeoutMillis;
    
    /**
     * A flag which, when <tt>true</tt>, directs the profiler to
     * make a best effort at showing the entire call stack for all
     * the calls that were included.
     */
    private boolean _resolveSnapshotDependencies;
    
    /**
     * When this is <tt>true</tt>, nodes with zero execution time
     * are removed from the results.
     */
    private boolean _pruneZeroExecutionTimeNodes;
    
    /**
     * A filter which is used to determine what classes
     * should be profiled.  <tt>null</tt> indicates that 
     * all call locations should be picked up.
     */
    private ProfilingFilter _profilingFilter;
    
    /**
     * When this is <tt>true</tt>, snapshots are generated in
     * binary form.
     */
    private boolean _useBinarySnapshots;
    
    /**
     * Tag name for this element
     */
    public static final String ELEMENT = "ProfilerOptions";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_SESSION_TIMEOUT_MILLIS = "sessionTimeoutMillis";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_POLL_WAIT_TIME_MILLIS = "pollWaitTimeMillis";

    /**
     * Tag name for attribute
     */
    private static final String ATT_RESOLVE_SNAPSHOT_DEPENDENCIES = "resolveSnapshotDependencies";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_PRUNE_ZERO_EXECUTION_TIME_NODES = "pruneZeroExecutionTimeNodes";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_USE_BINARY_SNAPSHOTS = "useBinarySnapshots";
    
    
    /**
     * Creates an ProfilerOptions bean with default values.
     */
    public ProfilerOptions()
    {
        
    }

    /**
     * Every field is taken from the element, and any field absent from it keeps its default.
     */
    public ProfilerOptions(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }
    
    public long getPollWaitTimeMillis()
    {
        return _pollWaitTimeMillis;
    }
 
    public void setPollWaitTimeMillis(long timeout)
    {
        _pollWaitTimeMillis = timeout;
    }
    
    public long getSessionTimeoutMillis()
    {
        return _sessionTimeoutMillis;
    }
    
    public void setSessionTimeoutMillis(long timeout)
    {
        _sessionTimeoutMillis = timeout;
    }    
    
    public boolean getResolveSnapshotDependencies()
    {
        return _resolveSnapshotDependencies;
    }
    
    public void setResolveSnapshotDependencies(boolean ss)
    {
        _resolveSnapshotDependencies = ss;
    }
    
    public boolean getPruneZeroExecutionTimeNodes()
    {
        return _pruneZeroExecutionTimeNodes;
    }
    
    public void setPruneZeroExecutionTimeNodes(boolean b)
    {
        _pruneZeroExecutionTimeNodes = b;
    }
    
    public boolean getUseBinarySnapshots()
    {
        return _useBinarySnapshots;
    }
    
    public void setUseBinarySnapshots(boolean s)
    {
        _useBinarySnapshots = s;
    }

    public ProfilingFilter getProfilingFilter()
    {
        return _profilingFilter;
    }
    
    public void setProfilingFilter(ProfilingFilter f)
    {
        _profilingFilter = f;
    }
    
    private void parseXml(Element element) 
        throws GarrefenException
    {
        // The getters for these attributes take no default argument, so their behavior when an
        // attribute is missing is whatever XmlUtil does.
        _sessionTimeoutMillis = XmlUtil.getLongAttribute(element, ATT_SESSION_TIMEOUT_MILLIS);
        _pollWaitTimeMillis = XmlUtil.getLongAttribute(element, ATT_POLL_WAIT_TIME_MILLIS);
        _resolveSnapshotDependencies = XmlUtil.getBooleanAttribute(element, ATT_RESOLVE_SNAPSHOT_DEPENDENCIES);
        _pruneZeroExecutionTimeNodes = XmlUtil.getBooleanAttribute(element, ATT_PRUNE_ZERO_EXECUTION_TIME_NODES);
        _useBinarySnapshots = XmlUtil.getBooleanAttribute(element, ATT_USE_BINARY_SNAPSHOTS);
        // Reset first, so that an element with no filter child ends with a null filter, which
        // means every call location is picked up.
        _profilingFilter = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                child.getTagName();
                // Every element child is instantiated, but only ProfilingFilter results are kept.
                // When several are present the last one wins.
                Object object = XmlObjectFactory.create(child);
                if (object instanceof ProfilingFilter) {
                    ProfilingFilter pf = (ProfilingFilter) object;
                    _profilingFilter = pf;
                }
            }

        }
    }
    
    public void toXml(StringBuffer b, int indent) 
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_SESSION_TIMEOUT_MILLIS, _sessionTimeoutMillis);
        XmlUtil.addAttribute(b, ATT_POLL_WAIT_TIME_MILLIS, _pollWaitTimeMillis);
        XmlUtil.addAttribute(b, ATT_RESOLVE_SNAPSHOT_DEPENDENCIES, _resolveSnapshotDependencies);
        XmlUtil.addAttribute(b, ATT_PRUNE_ZERO_EXECUTION_TIME_NODES, _pruneZeroExecutionTimeNodes);
        XmlUtil.addAttribute(b, ATT_USE_BINARY_SNAPSHOTS, _useBinarySnapshots);
        // Always written with an open and an end tag, even when there is no filter child.
        b.append(">\n");
        if (_profilingFilter != null) {
            // The filter is nested two columns deeper than this element, and parseXml reads it
            // back as a child element.
            XmlObjectFactory.toXml(b, indent + 2, _profilingFilter);
        }
        XmlUtil.addEndTag(b, indent, getElementName());
    }
    

    public String getElementName()
    {
        return ELEMENT;
    }
    
}
