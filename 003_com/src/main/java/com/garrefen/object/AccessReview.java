/*
 * Records one access review (name, status string, start date, parent id) and a list of ScanTracker
 * entries, one per scan, each holding result counts, start and end times, an abort flag and its
 * own errors. The scan callbacks scheduleScan, scanBegin, updateScan, scanEnd, scanAbort and
 * addErrors each look up a tracker through find by scan name or task id and create one when none
 * matches; all except addErrors can also move the review's status. Review totals such as scope and
 * scanned user counts are sums over the trackers. The object is written to XML through the
 * PersistentObject hooks as four attributes plus a ScanTracker element per scan with nested
 * ReviewError elements, and the parse hooks read the same names back. It also serves as a
 * Comparator that orders reviews by getNameOrId, descending.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tracks the state of an access review and the scans that belong to it.
 */

public class AccessReview extends PersistentObject implements java.util.Comparator {

    public static final String code_id = "$Id: AccessReview.java,v 1.16 2008/11/05 21:58:49 jdoe Exp $";
    private static final String CLASS = "com.garrefen.object.AccessReview";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Attribute names written by addSubclassAttributes and read back by parseSubclassAttributes;
     * renaming one here means XML written before the change no longer fills that field.
     */
    static final String ATT_REVIEW_NAME = "reviewName";
    static final String ATT_STATUS = "status";
    static final String ATT_START_DATE = "startDate";
    static final String ATT_PAR_ID = "parId";
    
    static final String EL_ACCESS_SCAN = "AccessScan";
    /**
     * Tag names written by the nested classes and matched exactly in parseSubclassElements; any
     * other child tag goes to parseCommonElement instead.
     */
    static final String EL_SCAN_TRACKER = "ScanTracker";
    static final String EL_REVIEW_ERROR = "ReviewError";

    /**
     * Review status values kept in _status as plain strings; getStatusMessage maps each to a PAR_
     * message key, and any other string given to setStatus maps to PAR_UNKNOWN.
     */
    public static final String ATTESTING = "ATTESTING";
    public static final String SCHEDULED = "SCHEDULED";
    public static final String SCANNING = "SCANNING";
    public static final String TERMINATING = "TERMINATING";
    public static final String TERMINATED = "TERMINATED";
    public static final String TERMINATE_ERROR = "TERMINATE ERROR";
    public static final String DELETING = "DELETING";
    public static final String DELETE_ERROR = "DELETE ERROR";
    public static final String ABORTED = "ABORTED";
    public static final String COMPLETED = "COMPLETED";
    
    private String _reviewName;
    private String _status;
    private String _parId;
    private Date _startDate;
    
    /**
     * ScanTracker entries in insertion order; find returns the first match, so this order decides
     * which tracker a scan name or task id resolves to.
     */
    List _accessScan;
    /**
     * Review-level errors, filled here from ReviewError child elements during parsing and written
     * back after the trackers by addSubclassElements.
     */
    List _errors = new ArrayList();

    /**
     * Passes a null object class to the superclass; status and start date stay null until set
     * directly or until scheduleScan fills them.
     */
    public AccessReview() {
        super((IDMObjectClass)null);
        _accessScan = new ArrayList();
    }
    
    /**
     * The scan list is created before parseXml runs, since parseSubclassElements appends parsed
     * trackers to it and expects the list to exist.
     */
    public AccessReview(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        _accessScan = new ArrayList();
        parseXml(e);
    }

    /**
     * Null arguments sort after any review. Two reviews compare in reverse order of getNameOrId:
     * for names alpha and beta, compare(alpha, beta) is beta.compareTo(alpha), a positive value,
     * so beta comes first. Any pair that is not two reviews compares as 0.
     */
    public int compare(Object o1, Object o2) {

        if ( (o1 == null) && (o2 == null) )
            return 0;

        if (o1 == null)
            return 1;

        if (o2 == null)
            return -1;

        if ( (o1 instanceof AccessReview) && (o2 instanceof AccessReview) ) {
            AccessReview ar1 = (AccessReview)o1;
            AccessReview ar2 = (AccessReview)o2;
            return ar2.getNameOrId().compareTo(ar1.getNameOrId());
        }

        return 0;
    }

    /**
     * Equality rests on getNameOrId alone; trackers, status and errors are not compared.
     */
    public boolean equals(Object o) {

        if (o == null) return false;

        if (o instanceof AccessReview) {
            AccessReview ar = (AccessReview)o;
            return ar.getNameOrId().equals(getNameOrId());
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#listSummaryAttributes()
     */
    public List listSummaryAttributes()
    {
        // Adds the four review fields that getAttributeValues answers to the inherited summary
        // attributes.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.PAR_INSTANCE_NAME);
        sattrs.add(Attribute.PAR_INSTANCE_ID);
        sattrs.add(Attribute.STATUS);
        sattrs.add(Attribute.START_DATE);
        return sattrs;
    }
    
    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#listQueryableAttributes()
     */
    public List listQueryableAttributes()
    {
        // Every summary attribute is also queryable, so the two lists match.
        return listSummaryAttributes();
    }
    
    /**
     * Resolves the name to an Attribute, then returns a value built from the matching field only
     * when that field is set: the string fields need a length above zero by Util.length, the date
     * must be non-null. A null name returns null without asking the superclass.
     */
    protected WSAttribute getAttributeValues(String attrName)
    {
        final String METHOD = "getAttributeValues(attrName)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            if (Attribute.PAR_INSTANCE_NAME.equals(attr)) {
                if (Util.length(_reviewName) > 0) {
                    wsa = new WSAttribute(Attribute.PAR_INSTANCE_NAME, _reviewName);
                }
            } else if (Attribute.STATUS.equals(attr)) {
                if (Util.length(_status) > 0) {
                    wsa = new WSAttribute(Attribute.STATUS, _status);
                }
            } else if (Attribute.PAR_INSTANCE_ID.equals(attr)) {
                if (Util.length(_parId) > 0) {                
                    wsa = new WSAttribute(Attribute.PAR_INSTANCE_ID, _parId);
                }                
            } else if (Attribute.START_DATE.equals(attr)) {
                if (_startDate != null) {
                    wsa = new WSAttribute(Attribute.START_DATE, _startDate);
                }                
            }

            // Reached for attributes this class does not handle and for handled ones whose field
            // is empty or null, so the superclass answers those.
            if (wsa == null) {
                wsa = super.getAttributeValues(attrName);
            }
        }
        
        TRACE.exit2(METHOD, wsa);
        return wsa;
    }
    
    
    /** Gets the review name */ 
    public String getReviewName() { 
        return _reviewName; 
    }

    /** Sets the review name */
    public void setReviewName(String name) { 
        _reviewName = name; 
    }
    
    /** Gets the review status */ 
    public String getStatus() { 
        return _status; 
    }
    
    /**
     * Gets the I18N message key corresponding to the current status.
     */
    public Message getStatusMessage() {
        // A status must be set first, since each branch calls equals on it. Matching is exact, so
        // a differently cased value falls through to PAR_UNKNOWN; note TERMINATE_ERROR's value
        // contains a space while its key uses an underscore.
        if (_status.equals(ATTESTING)) {
            return new Message("PAR_ATTESTING");
        } else if (_status.equals(SCHEDULED)) {
            return new Message("PAR_SCHEDULED");
        } else if (_status.equals(SCANNING)) {
            return new Message("PAR_SCANNING");
        } else if (_status.equals(TERMINATING)) {
            return new Message("PAR_TERMINATING");
        } else if (_status.equals(TERMINATED)) {
            return new Message("PAR_TERMINATED");
        } else if (_status.equals(TERMINATE_ERROR)) {
            return new Message("PAR_TERMINATE_ERROR");
        } else if (_status.equals(DELETING)) {
            return new Message("PAR_DELETING");
        } else if (_status.equals(DELETE_ERROR)) {
            return new Message("PAR_DELETE_ERROR");  
        } else if (_status.equals(ABORTED)) {
            return new Message("PAR_ABORTED");
        } else if (_status.equals(COMPLETED)) {
            return new Message("PAR_COMPLETED");  
        }
        return new Message("PAR_UNKNOWN");
    }
    
    /** Sets the current status */
    public void setStatus(String status) { 
        _status = status; 
    }

    /** Gets the associated parInstance Id  */
    public String getParId() {
        return _parId;
    }
    
    /** Sets the parInstanceId */
    public void setParId(String id) {
        _parId = id;
    }
    
    /** Gets the start date */
    public Date getStartDate() { 
        return _startDate; 
    }

    /** Sets the start date */
    public void setStartDate(Date date) { 
        _startDate = date; 
    }
    
    /** Schedules the PAR specified by name */
    public void scheduleScan(String name) {
        
        // Status and start date are filled only when unset, so a repeat call keeps an existing
        // status such as SCANNING and the first start date.
        if (_status == null) {
            _status = SCHEDULED;
        }
        
        if (_startDate == null) {
            _startDate = new Date();
        }
        
        // Looks up by name only, so a second call with the same name reuses the tracker. The new
        // tracker has no task id, which is what getScheduledScanCount counts.
        ScanTracker st = find(null, name);
        if (st == null) {
            st = new ScanTracker(name);
            _accessScan.add(st);
        }        
    }
    
    /** Updates status while scanning */
    public void updateScan(AccessScan scan, String taskId, int userCount) {
        
         // Status becomes SCANNING before the null check, so a null scan still changes the review
         // status.
         _status = SCANNING;
         
        if (scan == null) {
            return;
        }            
        
        // find tests the name before the task id on each tracker, so a tracker created by
        // scheduleScan for this scan name is reused and keeps whatever task id it already had.
        ScanTracker st = find(taskId, scan.getName());
        if (st == null) {
            st = new ScanTracker(scan, taskId);
            _accessScan.add(st);
        }
        
        // The scanned count is replaced, not added to: calls with 40 and then 100 leave 100.
        st._scannedUserCount = userCount;
    }

    /** Marks the start of a scan and records its scope user count. */
    public void scanBegin(AccessScan scan, String taskId, Map details, Date date) {
        
        final String METHOD = "scanBegin";
        
        _status = SCANNING;
        
        if (scan == null) {
            return;
        }            

        ScanTracker st = find(taskId, scan.getName());
        if (st == null) {
            st = new ScanTracker(scan, taskId);
            _accessScan.add(st);
        }

        // details must be non-null here. USER_COUNT may be an Integer or any value whose toString
        // parses as an int: "250" gives 250, while "n/a" is traced and leaves the earlier count in
        // place.
        Object o = details.get("USER_COUNT");
        if (o != null) {
            if (o instanceof Integer) { 
                st._userCount = ((Integer)o).intValue();
            } else {
                try {                    
                    Integer i = Integer.valueOf(o.toString());
                    st._userCount = i.intValue();
                } catch (NumberFormatException e) {
                    TRACE.caught4(METHOD, e);
                }
            }
        }
        
        // The start time is recorded after the scope count; a null date keeps any earlier start
        // time.
        st.scanBegin(date);
    }
    
    /** Marks the end of a scan and records its results. */
    public void scanEnd(AccessScan scan, String taskId, Map details, Date date) {
        
        // Ending any one scan moves the whole review to ATTESTING, whatever state other trackers
        // are in.
        _status = ATTESTING;
        
        if (scan == null) {
            return;
        }            
        
        ScanTracker st = find(taskId, scan.getName());
        if (st == null) {
            st = new ScanTracker(scan, taskId);
            _accessScan.add(st);
        }        
        
        // The end time is set before update copies the result counters, and update does nothing
        // for null details.
        st.scanEnd(date);
        st.update(details);        
    }
    
    /** Marks a scan as aborted and records its errors. */
    public void scanAbort(AccessScan scan, String taskId, List errors, Date date) {

        if (scan == null) {
            return;
        }

        ScanTracker st = find(taskId, scan.getName());
        if (st == null) {
            st = new ScanTracker(scan, taskId);
            _accessScan.add(st);
        }
        
        // count runs after the tracker has been added, so it includes this scan's task id. With
        // only task t1 recorded it returns 1 and the review becomes ABORTED; with t1 and t2 it
        // returns 2 and the review status is left unchanged.
        if (count() < 2) {
            _status = ABORTED;        
        }
        
        // The end time is set first; if the scan never began, the start is set to the same
        // instant, so the tracker shows both times with zero duration.
        st.scanEnd(date);
        if (st.getStartTime() == 0) {
            st.scanBegin(date);
        }
        // The abort flag makes the tracker report aborted in getStatus and getStatusMessage
        // regardless of its times.
        st.setAborted(true);
        
        if (errors != null) {
            for (int i=0; i<errors.size(); i++) {            
                // Each element of errors must be a Message; any other type fails the cast.
                Message msg = (Message)errors.get(i);            
                st.addError(ReviewError.SCAN, msg);
            }
        }
    }
    
    /** Get the scope user count. An indication of target population. */
    public int getScopeUserCount() {

        // Sums the USER_COUNT values recorded by scanBegin: trackers holding 250 and 100 give 350,
        // and scheduled trackers contribute 0.
        if (_accessScan == null) {
            return 0;
        }

        int count = 0;
        for (int i=0; i<_accessScan.size(); i++) {
            ScanTracker st = (ScanTracker)_accessScan.get(i);
            count += st._userCount;
        }
        
        return count;
    }
    
    /** Sum of the scanned user counts of all scans */
    public int getScannedUserCount() {

        if (_accessScan == null) {
            return 0;
        }            
        
        // Sums the latest figure each tracker received from updateScan.
        int count = 0;
        for (int i=0; i<_accessScan.size(); i++) {
            ScanTracker st = (ScanTracker)_accessScan.get(i);
            count += st._scannedUserCount;
        }
        
        return count;
    }
    
    /**
     * Returns the field itself, so a caller that changes the list changes this review.
     */
    public List getScans() {
        return _accessScan;
    }
    
    /**
     * The tracker is found or created before the phase and errors checks, so a call with a null
     * phase or null errors still registers the scan.
     */
    public void addErrors(AccessScan scan, String taskId, String phase, List errors) {
        
        if (scan == null) {
            return;
        }            

        ScanTracker st = find(taskId, scan.getName());
        if (st == null) {
            st = new ScanTracker(scan, taskId);
            _accessScan.add(st);
        }        
        
        if ((phase == null) || (errors == null)) {
            return;
        }
        
        for (int i=0; i<errors.size(); i++) {
            Message msg = (Message)errors.get(i);
            st.addError(phase, msg);            
        }
    }           
    
    /**
     * @see PersistentObject#getReferences()
     */
    public ArrayList getReferences()
    {
        return super.getReferences();
    }

    /**
     * Must override super class version to return ACCESS_REVIEW type.
     * @see PersistentObject#getType()
     */
    public Type getType() {
        return Type.ACCESS_REVIEW;
    }

    /**
     * Counts trackers with a name but no task id, which is how scheduleScan creates them; trackers
     * from the AccessScan constructor count only when given a null task id.
     */
    public int getScheduledScanCount() {
        if (_accessScan == null) {
            return 0;
        }
        
        int count = 0;
        for (int i=0; i<_accessScan.size(); i++) {
            ScanTracker st = (ScanTracker)_accessScan.get(i);
            if (st._name != null) {
                if (st._taskId == null) {
                    count++;
                }
            }
        }
        
        return count;
    }
        
    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#addSubclassAttributes(java.lang.StringBuffer)
     */
    protected void addSubclassAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, ATT_REVIEW_NAME, _reviewName);
        XmlUtil.addAttribute(b, ATT_STATUS, _status);
        XmlUtil.addAttribute(b, ATT_PAR_ID, _parId);
        XmlUtil.addAttribute(b, ATT_START_DATE, _startDate);
    }

    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#addSubclassElements(java.lang.StringBuffer)
     */
    protected void addSubclassElements(StringBuffer b) {

        // Trackers are written first, each carrying its own nested errors, then the review-level
        // errors, all at indent 2.
        if (_accessScan != null) {            
            for (int i=0; i < _accessScan.size(); i++) {
                ScanTracker st = (ScanTracker)_accessScan.get(i);
                st.toXml(b, 2);  
            }                
        }

        if (_errors != null) {
            for (int i=0; i < _errors.size(); i++) {
                ReviewError re = (ReviewError)_errors.get(i);
                re.toXml(b, 2);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#parseSubclassAttributes(org.w3c.dom.Element)
     */
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        _reviewName = XmlUtil.getAttribute(e, ATT_REVIEW_NAME);   
        _status = XmlUtil.getAttribute(e, ATT_STATUS);
        _parId = XmlUtil.getAttribute(e, ATT_PAR_ID);        
        _startDate = XmlUtil.getDateAttribute(e, ATT_START_DATE);
    }

    /* (non-Javadoc)
     * @see com.garrefen.object.PersistentObject#parseSubclassElements(org.w3c.dom.Element)
     */
    protected void parseSubclassElements(Element e) throws GarrefenException {

        //
        // Walk through the children elements.
        //
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text and other non-element nodes between children are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
        
                Element child = (Element)node;
                String tag = child.getTagName();
                if (tag.equals(EL_SCAN_TRACKER)) {
                    ScanTracker st = new ScanTracker(child);
                    _accessScan.add(st);
                } else if (tag.equals(EL_REVIEW_ERROR)) {
                    ReviewError re = new ReviewError(child);
                    _errors.add(re);
                } else {
                    // Any other tag is handed to the inherited common-element parser.
                    parseCommonElement(child);
                }
            }
        }
    }

    /**
     * Scans in order and returns the first tracker whose name equals the given name or whose task
     * id equals the given id. With trackers A(name x, no id) and B(name y, id t1), find(t1, x)
     * returns A, because A's name matches before B is reached.
     */
    private ScanTracker find(String id, String name) {

        // With both keys null no lookup is tried, so scheduleScan(null) adds a new tracker on
        // every call.
        if ( (_accessScan == null) || ((id == null) && (name == null)) ) {
            return null;
        }

        for (int i=0; i<_accessScan.size(); i++) {
            ScanTracker st = (ScanTracker)_accessScan.get(i);
            if ((name != null) && (name.equals(st._name))) {
                return st;
            }
            if ((id != null) && (id.equals(st._taskId))) {
                return st;
            }
        }

        return null;
    }
    
    /**
     * Returns the number of distinct non-null task ids: trackers with ids t1, t1 and none give 1.
     */
    private int count() {
        
        if (_accessScan == null) {
            return 0;
        }
        
        Map nameMap = new HashMap();
        Map idMap = new HashMap();
        
        for (int i=0; i<_accessScan.size(); i++) {
            ScanTracker st = (ScanTracker)_accessScan.get(i);
            if (st._name != null) {
                nameMap.put(st._name, new Object());
            }
            if (st._taskId != null) {
                idMap.put(st._taskId, new Object());                
            }
        }
        
        return idMap.size();
    }
    
    /////////////////////////////////////////////////////////////////////////
    //
    // Nested classes
    //
    /////////////////////////////////////////////////////////////////////////
    
    public static class ReviewError {

        /**
         * Phase labels; scanAbort records errors under SCAN, while addErrors accepts any phase
         * string.
         */
        public static final String SCAN = "SCAN";               
        public static final String TERMINATE = "TERMINATE";
        public static final String DELETE = "DELETE";
        
        private String _msg;
        private String _phase;

        /**
         * Keeps only the Message's toString text, so the error can be written and parsed as a
         * plain attribute.
         */
        protected ReviewError(String phase, Message msg) {
            _phase = phase;
            _msg = msg.toString();
        }

        protected ReviewError(String phase, String msg) {
            _phase = phase;
            _msg = msg;
        }

        protected ReviewError(Element e) throws GarrefenException {
            parseXml(e);
        }

        public String getMessage() {
            return _msg;
        }

        public void toXml(StringBuffer b) {
            toXml(b, 0);
        }
        
        /**
         * Writes an empty element with phase and message attributes, the same two names parseXml
         * reads.
         */
        public void toXml(StringBuffer b, int indent) {

            XmlUtil.addOpenStartTag(b, indent, EL_REVIEW_ERROR);
        
            XmlUtil.addAttribute(b, "phase", _phase);
            XmlUtil.addAttribute(b, "message", _msg);
            
            XmlUtil.closeStartTagAndEndElement(b);
        }

        private void parseXml(Element e) throws GarrefenException {

            // A null element leaves both fields null.
            if (e == null) {
                return;
            }

            _phase = XmlUtil.getAttribute(e, "phase");        
            _msg = XmlUtil.getAttribute(e, "message");                
        }
    }    

    /**
     * Tracks scan stats.
     */
    public static class ScanTracker {

        /**
         * Name and task id are the keys that find and equals use; either may be null.
         */
        private String _name;
        private String _taskId;
        /**
         * Scope size from USER_COUNT in scanBegin; the next field holds the latest figure passed
         * to updateScan.
         */
        private int _userCount;
        private int _scannedUserCount;
        private int _newViolationCount;
        private int _recurringViolationCount;
        private int _fixedViolationCount;
        private int _policyCount;
        private int _ruleCount;
        private int _viewErrorCount;
        private int _entitlementTotal;
        private int _autoApproved;
        private int _autoRejected;
        /**
         * Epoch milliseconds; zero means not yet recorded, which getStatus relies on.
         */
        private long _scanStart;
        private long _scanEnd;
        private boolean _aborted;
        private List _errors;

        protected ScanTracker(String name) {
            _name = name;
            _errors = new ArrayList();
        }

        /**
         * A null scan leaves both name and task id null, so find never returns this tracker and
         * getScheduledScanCount skips it.
         */
        protected ScanTracker(AccessScan scan, String task) {
            if (scan != null) {
                _name = scan.getName();
                _taskId = task;
            }
            _errors = new ArrayList();
        }
        
        /**
         * The errors list is created before parseXml because parseSubclassElements appends nested
         * ReviewError entries to it.
         */
        protected ScanTracker(Element e) throws GarrefenException {
            _errors = new ArrayList();
            parseXml(e);
        }

        public String getName() {
            return _name;
        }

        public String getId() {
            return _taskId;
        }
        
        public int getUserCount() {
            return _userCount;
        }
        
        public int getScannedUserCount() {
            return _scannedUserCount;
        }
        
        public int getNewViolationCount() {
            return _newViolationCount;
        }

        public int getRecurringViolationCount() {
            return _recurringViolationCount;
        }

        public int getFixedViolationCount() {
            return _fixedViolationCount;
        }

        public int getPolicyEvalCount() {
            return _policyCount;
        }

        public int getRuleEvalCount() {
            return _ruleCount;
        }

        public int getViewErrorCount() {
            return _viewErrorCount;
        }
        
        public int getEntitlementCount() {
            return _entitlementTotal;
        }
        
        public int getAutoApprovedCount() {
            return _autoApproved;
        }
        
        public int getAutoRejectedCount() {
            return _autoRejected;
        }
        
        public long getStartTime() {
            return _scanStart;
        }
        
        public long getEndTime() {
            return _scanEnd;
        }
        
        public List getErrors() {
            return _errors;
        }

        public boolean isAborted() {
            return _aborted;
        }

        /**
         * The abort flag wins, then the times decide: start 0 and end 0 give scheduled, start 1000
         * and end 0 give scanning, any positive end gives completed. A negative start with end 0
         * matches none and gives unknown.
         */
        public String getStatus() {

            if (_aborted) {
                return "aborted";
            }

            if ( (_scanStart == 0) && (_scanEnd == 0) ) {
                return "scheduled";
            } else if ( (_scanStart > 0) && (_scanEnd == 0) ) {
                return "scanning";
            } else if (_scanEnd > 0) {
                return "completed";
            }
                
            return "unknown";
        }

        /**
         * Gets the I18N message key corresponding to the current status.
         */
        public Message getStatusMessage() {

            // Same decision order as getStatus, returning message keys instead of plain words.
            if (_aborted) {
                return new Message("PAR_ABORTED");
            }

            if ( (_scanStart == 0) && (_scanEnd == 0) ) {
                return new Message("PAR_SCHEDULED");
            } else if ( (_scanStart > 0) && (_scanEnd == 0) ) {
                return new Message("PAR_SCANNING");
            } else if (_scanEnd > 0) {
                return new Message("PAR_COMPLETED");
            }
            
            return new Message("PAR_UNKNOWN");
        }

        /**
         * Returns 0 for null data or key, a missing value, or a value whose text does not parse:
         * "7" gives 7, "seven" gives 0.
         */
        private int getInt(Map data, String key) {

            if ((data == null) || (key == null)) {
                return 0;
            }

            Object o = data.get(key);
            if (o == null) {
                return 0;
            }

            if (o instanceof Integer) {
                return ((Integer)o).intValue();
            }

            try {                    
                Integer i = Integer.valueOf(o.toString());
                return i.intValue();
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Overwrites all nine result counters from data, so a key absent from data resets its
         * counter to 0: data holding only VIOLATION_COUNT of 7 leaves new violations at 7 and the
         * other eight at 0. Scope and scanned counts are not touched.
         */
        void update(Map data) {

            if (data == null) {
                return;
            }

            _newViolationCount = getInt(data, "VIOLATION_COUNT");
            _recurringViolationCount = getInt(data, "VIOLATION_RECURRING_COUNT");
            _fixedViolationCount = getInt(data, "VIOLATION_FIXED_COUNT");
            _policyCount = getInt(data, "POLICY_EVAL_COUNT");
            _ruleCount = getInt(data, "RULE_EVAL_COUNT");
            _entitlementTotal = getInt(data, "ENTITLEMENT_RECORD_COUNT");
            _autoApproved = getInt(data, "ENTITLEMENT_RECORD_APPROVED_COUNT");
            _autoRejected = getInt(data, "ENTITLEMENT_RECORD_REJECTED_COUNT");
            _viewErrorCount = getInt(data, "VIEW_ERROR_COUNT");        
        }

        void addError(String phase, Message msg) {
            _errors.add( new ReviewError(phase, msg) ); 
        }

        void setAborted(boolean state) {
            _aborted = state;
        }

        /**
         * A null date keeps the previous value, so passing null does not clear a recorded start.
         */
        void scanBegin(Date date) {
            if (date != null) {
                _scanStart = date.getTime();
            }
        }

        void scanEnd(Date date) {
            if (date != null) {
                _scanEnd = date.getTime();
            }
        }
        
        public void toXml(StringBuffer b) {
            toXml(b, 0);
        }
        
        /**
         * The attribute names here must match those in parseXml. Nested errors are always written
         * at indent 2, whatever indent the tracker gets, and the end tag closes at the tracker's
         * own indent.
         */
        public void toXml(StringBuffer b, int indent) {

            XmlUtil.addOpenStartTag(b, indent, EL_SCAN_TRACKER);
        
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "taskId", _taskId);
            XmlUtil.addAttribute(b, "scopeUserCount", _userCount);
            XmlUtil.addAttribute(b, "scannedUserCount", _scannedUserCount);
            XmlUtil.addAttribute(b, "newViolationCount", _newViolationCount);
            XmlUtil.addAttribute(b, "recurringViolationCount", _recurringViolationCount);
            XmlUtil.addAttribute(b, "fixedViolationCount", _fixedViolationCount);
            XmlUtil.addAttribute(b, "policyCount", _policyCount);
            XmlUtil.addAttribute(b, "ruleCount", _ruleCount);
            XmlUtil.addAttribute(b, "entitlementCount", _entitlementTotal);
            XmlUtil.addAttribute(b, "autoApprovedCount", _autoApproved);
            XmlUtil.addAttribute(b, "autoRejectedCount", _autoRejected);
            XmlUtil.addAttribute(b, "viewErrorCount", _viewErrorCount);
            XmlUtil.addAttribute(b, "scanStart", _scanStart);
            XmlUtil.addAttribute(b, "scanEnd", _scanEnd);
            XmlUtil.addAttribute(b, "aborted", _aborted);
            
            XmlUtil.closeStartTag(b);

            for (int i=0; i<_errors.size(); i++) {
                ReviewError re = (ReviewError)_errors.get(i);
                re.toXml(b, 2);
            }
            
            XmlUtil.addEndTag(b, indent, EL_SCAN_TRACKER);
        }

        /**
         * A field that is null on this tracker is not compared, so it acts as a wildcard: a
         * tracker named a with no task id equals one named a with task t9, and a tracker with
         * neither set equals any ScanTracker.
         */
        public boolean equals(Object o) {

            if (o == null) {
                return false;
            }

            if (!(o instanceof ScanTracker)) {
                return false;
            }

            ScanTracker st = (ScanTracker)o;

            if ( (_name != null) && (!_name.equals(st._name)) ) {
                return false;
            }

            if ( (_taskId != null) && (!_taskId.equals(st._taskId)) ) {
                return false;
            }        

            return true;
        }

        /**
         * Reads the attributes toXml writes, then collects nested ReviewError children.
         */
        private void parseXml(Element e) throws GarrefenException {

            if (e == null) {
                return;
            }
            
            _name = XmlUtil.getAttribute(e, "name");        
            _taskId = XmlUtil.getAttribute(e, "taskId");
            _userCount = XmlUtil.getIntAttribute(e, "scopeUserCount");
            _scannedUserCount = XmlUtil.getIntAttribute(e, "scannedUserCount");            
            _newViolationCount = XmlUtil.getIntAttribute(e, "newViolationCount");        
            _recurringViolationCount = XmlUtil.getIntAttribute(e, "recurringViolationCount");
            _fixedViolationCount = XmlUtil.getIntAttribute(e, "fixedViolationCount");
            _policyCount = XmlUtil.getIntAttribute(e, "policyCount");
            _ruleCount = XmlUtil.getIntAttribute(e, "ruleCount");
            _entitlementTotal = XmlUtil.getIntAttribute(e, "entitlementCount");
            _autoApproved = XmlUtil.getIntAttribute(e, "autoApprovedCount");
            _autoRejected = XmlUtil.getIntAttribute(e, "autoRejectedCount");
            _viewErrorCount = XmlUtil.getIntAttribute(e, "viewErrorCount");
            _scanStart = XmlUtil.getLongAttribute(e, "scanStart");
            _scanEnd = XmlUtil.getLongAttribute(e, "scanEnd");
            _aborted = XmlUtil.getBooleanAttribute(e, "aborted");
            
            parseSubclassElements(e);
        }

        /**
         * Only ReviewError children are kept; any other child element is ignored.
         */
        protected void parseSubclassElements(Element e) throws GarrefenException {

            //
            // Walk through the children elements.
            //
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals(EL_REVIEW_ERROR)) {
                        ReviewError re = new ReviewError(child);
                        _errors.add(re);
                    }
                }
            }
        }

    }    
}
