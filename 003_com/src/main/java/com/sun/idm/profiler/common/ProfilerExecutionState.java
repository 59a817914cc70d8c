package com.sun.idm.profiler.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * A tuple that reflects the current state of the profiler
 * on the server side
 */
public final class ProfilerExecutionState
    extends AbstractXmlObject
{

    public static final String code_id = "$Id: ProfilerExecutionState.java,v 1.3 2008/11/05 21:58:21 builder Exp $";

    /**
     * Status of the profiler on the server side
     */
    private ProfilerStatus _profilerStatus;
    
    /**
     * The GUID of the most recent snapshot, for profiling session that
     * were created with 
     * {@link ProfilerOptions#setUseBinarySnapshots(boolean) binary snapshot} 
     * enabled.
     */
    private String _snapshotGUID;
    
    /**
     * Top-level XML Name of this element
     */
    public static final String ELEMENT = "ProfilerExecutionState";
    
    /**
     * Tag name of this attribute
     */
    private static final String ATT_PROFILER_STATUS = "profilerStatus";

    /**
     * Tag name of this attribute
     */
    private static final String ATT_SNAPSHOT_GUID = "snapshotGUID";
    
    /**
     * Creates an uninitialized bean
     */
    public ProfilerExecutionState()
    {
        
    }
    
    /**
     * Creates a bean from an Element
     */
    public ProfilerExecutionState(Element element) 
        throws GarrefenException
    {
        parseXml(element);
    }
    
    public ProfilerStatus getProfilerStatus()
    {
        return _profilerStatus;
    }
    
    /**
     * Sets the status
     * 
     * @param state the status of the profiler on the server
     */
    public void setProfilerStatus(ProfilerStatus state)
    {
        _profilerStatus = state;
    }
    
    /**
     * Returns the GUID of the most recent snapshot, or 
     * <tt>null</tt> if none are available or 
     * {@link ProfilerOptions#getUseBinarySnapshots()}
     * returns false.
     */
    public String getSnapshotGUID()
    {
        return _snapshotGUID;
    }
    
    /**
     * Sets the GUID of the most recent snapshot, or 
     * <tt>null</tt> if none are available or 
     * {@link ProfilerOptions#getUseBinarySnapshots()}
     * returns false.
     */
    public void setSnapshotGUID(String snapshotGUID)
    {
        _snapshotGUID = snapshotGUID;
    }
    
    private void parseXml(Element element) 
        throws GarrefenException
    {
        // If the status attribute is absent, the default passed here leaves the status null.
        _profilerStatus = (ProfilerStatus) XmlUtil.getEnumAttribute(element, ProfilerStatus.class, ATT_PROFILER_STATUS, null);
        _snapshotGUID = XmlUtil.getAttribute(element, ATT_SNAPSHOT_GUID);
    }
    
    /**
     * Self-closing element; both fields are attributes, and no child elements are written.
     */
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_PROFILER_STATUS, _profilerStatus);
        XmlUtil.addAttribute(b, ATT_SNAPSHOT_GUID, _snapshotGUID);
        b.append("/>\n");
    }
    
    public String getElementName()
    {
        return ELEMENT;
    }

}
