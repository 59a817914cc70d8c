/*
 * Stores the collected tracked event data of one server instance over one time interval as a
 * persistent object named by a generated GUID. aggregateDataFrom merges new data and marks the
 * record dirty. renameIfRequired then clears the id of a record that already has one and gives it
 * a fresh name, returning the old name. Serialization writes the server id and start and end dates
 * as attributes and each TrackedEventData as a child element. The server instance id is also
 * exposed as a queryable attribute.
 */
package com.sun.idm.stat;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.object.Attribute;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public final class TrackedEventsForInterval extends PersistentObject implements DateRange {
    public static final String code_id = "$Id: TrackedEventsForInterval.java,v 1.16 2008/11/05 21:58:28 devuser Exp $";

    public static final String CLASS = "com.sun.idm.stat.TrackedEventsForInterval";

    private String _serverInstanceId;

    private Date _intervalStart;

    private Date _intervalEnd;

    /**
     * Set by aggregateDataFrom and cleared only by renameIfRequired.
     */
    private boolean _dirty = false;

    private CollectedData _data = new CollectedData();

    /**
     * Leaves every field unset and generates no name; used before parsing or filling in.
     */
    public TrackedEventsForInterval() {
        super((IDMObjectClass) null);
    }

    public TrackedEventsForInterval(Date intervalStart, String serverInstanceId) {
        super((IDMObjectClass) null);
        _intervalStart = intervalStart;
        _serverInstanceId = serverInstanceId;

        // Each interval built this way gets a fresh GUID name at once.
        setUniqueName();
    }

    public TrackedEventsForInterval(Element e) throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(e);
    }

    void aggregateDataFrom(CollectedData data) {
        _data.aggregateDataFrom(data);
        _dirty = true;
    }

    public String getServerInstanceId() {
        return _serverInstanceId;
    }

    public Date getStartDate() {
        return _intervalStart;
    }

    public Date getEndDate() {
        return _intervalEnd;
    }

    /**
     * Moves the end only forward: with an end at 5000 ms, a call with 3000 is ignored and a call
     * with 7000 replaces it.
     */
    void updateEndDate(Date end) {
        if (_intervalEnd == null || _intervalEnd.compareTo(end) < 0)
            _intervalEnd = end;
    }

    public String getUniqueId() {
        return getName();
    }

    String renameIfRequired() {
        String previousName = null;
        // Only a record that has an id and changed since the last call gets a new name; otherwise
        // null is returned and the name stays.
        if (getId() != null && _dirty) {
            previousName = getName();
            RepositoryProxy.setId(this, null);
            setUniqueName();
        }
        // Cleared on both branches, so a second call without new data returns null.
        _dirty = false;
        return previousName;
    }

    private void setUniqueName() {
        setName(Util.generateGUID());
    }

    public CollectedData getCollectedData() {
        return _data;
    }

    /**
     * An open interval is measured up to now: start 1000 ms, no end, and now 61000 ms give 60000.
     * The start must be set, or this throws.
     */
    public long getDurationMs() {
        long start = _intervalStart.getTime();
        Date endDate = _intervalEnd;
        if (endDate == null) {
            endDate = new Date();
        }
        long end = endDate.getTime();
        return end - start;
    }

    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        // Adds the server instance id to the attributes the base class lists, so queries can
        // filter on it.
        qattrs.add(Attribute.SERVER_INSTANCE_ID);
        return qattrs;
    }

    protected WSAttribute getAttributeValues(String attrName) {
        WSAttribute wsa = null;
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            // The server instance id is answered from this object's field and every other name
            // goes to the base class; a null name yields null.
            if (Attribute.SERVER_INSTANCE_ID == attr) {
                wsa = new WSAttribute(Attribute.SERVER_INSTANCE_ID, getServerInstanceId());
            } else if (wsa == null) {
                wsa = super.getAttributeValues(attrName);
            }
        }
        return wsa;
    }

    // ==================================================================================
    //
    // XML
    //
    // ==================================================================================

    public static final String ATT_SERVER_INSTANCE_ID = Attribute.SERVER_INSTANCE_ID.getName();

    public static final String ATT_START_DATE = "startDate";

    public static final String ATT_END_DATE = "endDate";

    public static final String EL_TRACKED_EVENT_DATA = "TrackedEventData";

    public Type getType() {
        return Type.TRACKED_EVENTS_FOR_INTERVAL;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        // Server id and start are required before writing; the end date may still be null for an
        // open interval.
        AssertUtil.assertNonNull(_serverInstanceId);
        AssertUtil.assertNonNull(_intervalStart);

        XmlUtil.addAttribute(b, ATT_SERVER_INSTANCE_ID, _serverInstanceId);
        XmlUtil.addAttribute(b, ATT_START_DATE, _intervalStart);
        XmlUtil.addAttribute(b, ATT_END_DATE, _intervalEnd);
    }

    protected void addSubclassElements(StringBuffer b) {
        Collection trackedEventDatas = _data.getAllData();
        for (Iterator iterator = trackedEventDatas.iterator(); iterator.hasNext();) {
            TrackedEventData data = (TrackedEventData) iterator.next();
            // Every TrackedEventData is written as its own child element at indent 0.
            data.toXml(b, 0);
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        _serverInstanceId = XmlUtil.getAttribute(e, ATT_SERVER_INSTANCE_ID);
        _intervalStart = XmlUtil.getDateAttribute(e, ATT_START_DATE);
        _intervalEnd = XmlUtil.getDateAttribute(e, ATT_END_DATE);

        // Both required values must be present in the XML, matching the checks made before
        // writing.
        AssertUtil.assertNonNull(_serverInstanceId);
        AssertUtil.assertNonNull(_intervalStart);
    }

    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Only TrackedEventData children are read, and each one is passed to resetDataTo; other
        // child elements are skipped.
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
            if (EL_TRACKED_EVENT_DATA.equals(child.getTagName())) {
                try {
                    _data.resetDataTo(new TrackedEventData(child));
                } catch (Exception ex) {
                }
            }
        }
    }
}
