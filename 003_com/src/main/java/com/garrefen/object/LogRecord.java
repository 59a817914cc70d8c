/*
 * Holds one audit log record. Most of its fields live in an event Hashtable that is read and
 * written through LogRecordUtil, while the object type, action and status keys, the sequence
 * number and an optional date string are kept in plain fields. set routes a column Attribute to
 * the matching setter, and getAttributeValues goes the other way to answer queries and summaries.
 * parseSubclassAttributes and parseSubclassElements fill the record from XML, and
 * addSubclassAttributes and addSubclassElements write it back out. getHashedText joins the fields,
 * group ids, transaction signature, auditable attributes and parameters into one sorted,
 * upper-cased string.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.rmi.dgc.VMID;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;

/**
 * An audit log entry stored as a PersistentObject of type LOG, whose accessors mostly read and
 * write the shared event table rather than fields of their own.
 */
public class LogRecord extends PersistentObject
{
    public static final String code_id = "$Id: LogRecord.java,v 1.2 2000/09/19 22:56:53 devuser";

    private static final String CLASS = "com.garrefen.object.LogRecord";
    /**
     * Trace channel keyed by the class name, used below for entry, exit, variable and info output.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Event table behind the subject, object name, client, server, reason, role, resource,
     * account, message, timestamp, attribute maps and parameters; the Hashtable constructor stores
     * the caller's table by reference, not a copy.
     */
    private Hashtable   _event = null;
    /**
     * The object type, action and status keys live outside the event table, so a record built from
     * a Hashtable starts with them null.
     */
    private String      _objectTypeDbKey = null;
    private String      _actionDbKey = null;
    private String      _resultDbKey = null;
    private Long        _sequenceNumber;
	/**
	 * Date string given with EVENT_DATETIME through set; while it is null, getCanonicalDateTime
	 * derives one from the timestamp, and setTimeStamp(long) resets it to null.
	 */
	private String      _canonicalDateTime;

    /**
     * Starts with an empty event table and a name built from the type name and a VMID.
     */
    public LogRecord()
    {
        super(IDMSchema.getObjectClass("LogRecord"));
        _event = new Hashtable();
        setName(generateUniqueName());
    }

    public LogRecord(Element e)
        throws GarrefenException
    {
        // The no-argument constructor runs first so the event table and name exist before parseXml
        // fills them.
        this();
        parseXml(e);
    }

    public LogRecord(Hashtable event)
        throws GarrefenException
    {
        this();
        // The empty table made by this() is discarded in favour of the caller's.
        _event = event;
        // Writes the event's own timestamp back through setTimeStamp(long), which prints a warning
        // for a future date and clears the canonical date string.
        setTimeStamp(LogRecordUtil.getTimeStamp(_event));
        List ogs = LogRecordUtil.getMemberObjectGroupRefs(_event);
        if ( (ogs != null) && (ogs.size() > 0) ) {
            // Only the first group ref supplies the cache; if that ref's object is null, _cache is
            // left as it was.
            ObjectRef ref = (ObjectRef)ogs.get(0) ;
            PersistentObject obj = ref.getObject() ;
            if (obj != null) {
                _cache = obj.getCache();
            }
            // Calls the superclass version rather than this class's override, so the refs, which
            // came from the event, are not written into it again.
            super.setMemberObjectGroupRefs(ogs);
	}
    }

    public String getObjectTypeDbKey()
    {
        return(_objectTypeDbKey);
    }

    public void setObjectTypeDbKey(String dbKey)
    {
        _objectTypeDbKey = dbKey;
    }

    public String getActionDbKey()
    {
        return(_actionDbKey);
    }

    public void setActionDbKey(String dbKey)
    {
        _actionDbKey = dbKey;
    }

    public String getStatusDbKey()
    {
        return(_resultDbKey);
    }

    public void setStatusDbKey(String dbKey)
    {
        _resultDbKey = dbKey;
    }

    public String getSubjectName()
    {
        return(LogRecordUtil.getSubjectName(_event));
    }

    public void setSubjectName(String subject)
    {
        LogRecordUtil.setSubjectName(_event,subject);
    }

    public long getTimeStamp()
    {
        return LogRecordUtil.getTimeStamp(_event);
    }

    /**
     * Parses the text with Util.stringToDate and stores its milliseconds; a null string or a
     * ParseException both become InvalidArgument.
     */
    public void setTimeStamp(String ts)
        throws InvalidArgument
    {
        if (ts == null)
            throw new InvalidArgument("Null time string.");
        try {
            Date d = Util.stringToDate(ts);
            setTimeStamp(d.getTime());
        } catch (ParseException ex) {
            throw new InvalidArgument(ex);
        }
    }

    /**
     * A future time only prints a warning and is still stored. Clearing the canonical string makes
     * getCanonicalDateTime recompute from the new milliseconds.
     */
    public void setTimeStamp(long millis)
    {
        if (millis > System.currentTimeMillis()){
            println("WARNING: Audit Record with future date.");
        }
        LogRecordUtil.setTimeStamp(_event,millis);
        _canonicalDateTime = null;
    }

    public String getFormattedTimeStamp()
    {
        return (Util.dateToString( getTimeStamp(), "MM/dd/yyyy hh:mm:ss a z" ) );
    }

    /**
     * Returns the string given through set with EVENT_DATETIME when there is one; otherwise it
     * builds a string from the timestamp on every call without keeping it.
     */
    public String getCanonicalDateTime()
    {
        if (_canonicalDateTime == null)
            return Util.getOldCanonicalDateString( new Date(getTimeStamp()), true );
        else
            return _canonicalDateTime;
    }

    public void setCanonicalDateTime(String canonicalDateTime)
    {
        _canonicalDateTime = canonicalDateTime;
    }

    public String getObjectName()
    {
        return(LogRecordUtil.getObjectName(_event));
    }

    public void setObjectName(String name)
    {
        LogRecordUtil.setObjectName(_event,name);
    }

    public String getClient()
    {
        return(LogRecordUtil.getInterface(_event));
    }

    public void setClient(String client)
    {
        LogRecordUtil.setInterface(_event,client);
    }

    public String getServer()
    {
        return(LogRecordUtil.getServer(_event));
    }

    public void setServer(String server)
    {
        LogRecordUtil.setServer(_event,server);
    }

    /**
     * Converts the given reason through AuditEvent.getReasonCode before storing it; null is
     * ignored, so an earlier reason stays in place.
     */
    public void setReasonDeniedKey(String reason)
    {
        if (reason != null) {
            String code = AuditEvent.getReasonCode(reason);
            LogRecordUtil.setReason(_event,code);
        }
    }
    /**
     * Stores the reason exactly as given, with no code conversion, and passes null on as well.
     */
    public void setReasonDenied(String reason)
    {
        LogRecordUtil.setReason(_event,reason);
    }
    /**
     * Runs the stored reason through AuditEvent to get its code; getAttributeValues uses this for
     * both REASON_DENIED and REASON_KEY.
     */
    public String getReasonKey()
    {
        String reason =  LogRecordUtil.getReason(_event);
        return(AuditEvent.getReasonCode(reason));
    }
    /**
     * Same stored reason, but mapped to a message key instead of a code.
     */
    public String getReasonMessage()
    {
        String reason =  LogRecordUtil.getReason(_event);
        return(AuditEvent.getReasonMsgKey(reason));
    }
    public String getRoleName()
    {
        return(LogRecordUtil.getRoleName(_event));
    }
    public void setRoleName(String role)
    {
        LogRecordUtil.setRoleName(_event,role);
    }

    public String getResourceName()
    {
        return LogRecordUtil.getResourceName(_event);
    }

    public void setResourceName(String resource)
    {
        LogRecordUtil.setResourceName(_event,resource);
    }

    public String getAccountId()
    {
        return LogRecordUtil.getAccountId(_event);
    }
    public void setAccountId(String accountId)
    {
        LogRecordUtil.setAccountId(_event,accountId);
    }
    public String getMessage()
    {
        return LogRecordUtil.getErrorString(_event);
    }
    public void setMessage(String msg)
    {
        LogRecordUtil.setErrorString(_event,msg);
    }


    public String getAccountAttributesBlob()
    {
            return LogRecordUtil.getAccountAttributesBlob(_event);
    }

    public void setAccountAttributesBlob(String blob)
    {
            LogRecordUtil.setAccountAttributesBlob(_event,blob);
    }

    public Map getAuditableAttributes()
{
	final String METHOD = "getAuditableAttributes";

    TRACE.entry1(METHOD);
    TRACE.variable3(METHOD, "_event",                _event);
    Map auditableAttributes =  LogRecordUtil.getAuditableAttributes(_event);
    TRACE.exit1(METHOD, auditableAttributes);
    return auditableAttributes;
    }

    public void setAuditableAttributes(Map map)
    {
        LogRecordUtil.setAuditableAttributes(_event,map);
    }

    public Map getOverflowAttributes()
    {
        return LogRecordUtil.getOverflowAttributes(_event);
    }

    /**
     * Serializes the overflow map with XmlObjectFactory; a missing map yields null rather than
     * empty XML.
     */
    public String getOverflowAttributesXML()
    {
        Map attrs;

        attrs = getOverflowAttributes();
        if (attrs == null) {
            return null;
        }
        return XmlObjectFactory.toXml(attrs);
    }

    /**
     * Inverse of getOverflowAttributesXML: null or whitespace-only text clears the map, and other
     * text must build a Map or the cast throws ClassCastException.
     */
    public void setOverflowAttributesXML(String xml) throws GarrefenException
    {
        if ( (xml == null) || (xml.trim().length() == 0) ) {
            setOverflowAttributes(null);
        }
        else  {
        setOverflowAttributes((Map)XmlObjectFactory.create(xml));
    }
    }

    public void setOverflowAttributes(Map map)
    {
        LogRecordUtil.setOverflowAttributes(_event,map);
    }

    /**
     * Kept outside the event table and null until set; parseSubclassAttributes sets it only when
     * the SEQUENCE value is non-null.
     */
    public Long getSequenceNumber()
    {
        return _sequenceNumber;
    }

    /**
     * LogRecordUtil does the formatting and receives the Long even when it is null.
     */
    public String getSequenceNumberAsString()
    {
        return LogRecordUtil.formatSequenceNumber(getSequenceNumber());
    }

    public void setSequenceNumber(Long sequenceNumber)
    {
        _sequenceNumber = sequenceNumber;
    }
   /**
    * Parameter map from the event; orderParameters, getHashedText and addSubclassElements all read
    * it through this getter.
    */
   public HashMap getParameters() {
    return (LogRecordUtil.getParameterList(_event));
    }

    public void setParameters(HashMap map) {
        LogRecordUtil.setParameterList(_event, map);
}

    public String getParameterValue(String name)
    {
        return LogRecordUtil.getParameterValue(_event, name);
    }

    /**
     * Rebuilds the ordered list on every call, then reads it from the event under the literal key
     * that ORDERED_PARMLIST also holds.
     */
    public List getOrderedParameterList()
    {
        orderParameters();
        return (List)_event.get("orderedList");
    }

    private static final String ORDERED_PARMLIST = "orderedList";

    private void orderParameters() 
    {
	    HashMap pmap = null;
        pmap = getParameters();
        if ( pmap != null) {
            ArrayList orderedList = null;
            orderedList = new ArrayList();
            String sessionId = (String)pmap.get("Session ID");
            String ip = null;
            if ( sessionId != null ) {
                orderedList.add(new WSAttribute("Session ID", sessionId));
        }
            ip = (String)pmap.get("Client IP");
            if ((ip !=null)  ) {
                if (sessionId == null) {
                    orderedList.add(null);
                }
                orderedList.add(new WSAttribute("Client IP", ip));
            }
            Set entrySet = pmap.entrySet();

            Iterator i = entrySet.iterator();
            Map.Entry entry = null;
            String key = null;
            Object value = null;
            while (i.hasNext() ) {
                entry = (Map.Entry)i.next();
                key = (String)entry.getKey();
                value = entry.getValue();
                if ((key !=null  ) && ( value !=null) ) {
                    // Both special keys are skipped here because they were already placed at the
                    // front.
                    if ( !("Client IP".compareTo(key) == 0 )
                        && !("Session ID".compareTo(key)==0 ) )  {
                        orderedList.add(new WSAttribute(
                            key, value));
                    }
                }
            }
            if ( (orderedList!=null) && (orderedList.size() > 0) ) {
                _event.put(ORDERED_PARMLIST, orderedList);
            }
        }
    }


    /**
     * Writes the refs both to the superclass and into the event table so the two copies match.
     */
    public void setMemberObjectGroupRefs(ArrayList list)
        throws GarrefenException
    {
        super.setMemberObjectGroupRefs(list);
        LogRecordUtil.setMemberObjectGroupRefs(_event,list);
    }

    /*
     * Generate a unique name for an object from the type
     * name and a JavaVM id.
     */
    private String generateUniqueName()
    {
        // getType() here returns the constant Type.LOG, so the prefix is the same for every record
        // and uniqueness rests on the VMID part.
        StringBuffer sb = new StringBuffer(getType().getName());
        sb.append(new VMID());
        return(sb.toString());
    }

    /**
     * Attributes are matched by identity, so only the shared Attribute constants are recognised.
     * Any other value throws InternalError, which is an Error rather than a GarrefenException.
     */
    public void set(Attribute attr,String attrVal)
        throws com.garrefen.util.InvalidArgument, GarrefenException
    {
            if ( Attribute.OBJECT_TYPE == attr) {
                setObjectTypeDbKey(attrVal);
            } else if (Attribute.STATUS == attr) {
                setStatusDbKey(attrVal);
            } else if (Attribute.ACTION == attr) {
                setActionDbKey(attrVal);
            } else if (Attribute.OBJECTDESC == attr) {
                setObjectName(attrVal);
            } else if (Attribute.SUBJECT == attr) {
                setSubjectName(attrVal);
            } else if (Attribute.CLIENT == attr) {
                setClient(attrVal);
            } else if (Attribute.SERVER == attr) {
                setServer(attrVal);
            } else if (Attribute.REASON_DENIED == attr) {
                // Goes through setReasonDeniedKey, so a null value leaves the previous reason in
                // place.
                setReasonDeniedKey(attrVal);
        } else if (Attribute.RESOURCE == attr) {
            setResourceName(attrVal);
        } else if (Attribute.ACCOUNT_ID == attr) {
            setAccountId(attrVal);
            } else if (Attribute.EVENT_DATETIME == attr) {
                setTimeStamp(attrVal);
			// setTimeStamp clears _canonicalDateTime, so the raw string has to be stored after
			// that call; swapping the two lines would lose it.
			_canonicalDateTime = attrVal;
        } else if (Attribute.MESSAGE == attr) {
            setMessage(attrVal);
        } else if (Attribute.ACCT_ATTR_CHANGES == attr) {
        	setAccountAttributesBlob(attrVal);
        } else if (Attribute.XML == attr) {
            setOverflowAttributesXML(attrVal);
        } else if (Attribute.SEQUENCE == attr) {
            // Null clears the sequence number; a non-numeric string makes the Long constructor
            // throw NumberFormatException.
            setSequenceNumber(attrVal == null ? null : new Long(attrVal));
            } else {
                String s = "Unsupported attribute '" + attr + "'";
                throw new InternalError(s);
            }
        }

    /**
     * Looked up from the schema on each call rather than cached.
     */
    @Override
    public IDMObjectClass getPrimaryObjectClass()
    {
        return (IDMSchema.getObjectClass("LogRecord"));
    }
    @Override
    public Type getType()
    {
        return(Type.LOG);
    }

    public String getEventDateTime()
    {
        return getCanonicalDateTime();
    }
    /**
     * Takes the superclass list, removes five inherited columns, then appends the log columns
     * through addUniquely in the order shown; the list is changed in place and returned.
     */
    @Override
    public List listSummaryAttributes()
    {
	    final String METHOD = "listSummaryAttributes";

        TRACE.entry1(METHOD);
        List sattrs = super.listSummaryAttributes();
        // remove useless ones
        sattrs.remove(Attribute.AUTH_TYPE);
        sattrs.remove(Attribute.SUBTYPE);
        sattrs.remove(Attribute.DISPLAY_NAME);
        sattrs.remove(Attribute.HIDDEN);
        sattrs.remove(Attribute.PROTECTED);
        // TIMESTAMP is listed along with EVENT_DATETIME, so both the millisecond and the canonical
        // date forms appear in summaries.
        addUniquely(sattrs,Attribute.RESOURCE);
        addUniquely(sattrs,Attribute.ACCOUNT_ID);
        addUniquely(sattrs,Attribute.OBJECT_TYPE);
        addUniquely(sattrs,Attribute.OBJECTDESC);
        addUniquely(sattrs,Attribute.ACTION);
        addUniquely(sattrs,Attribute.EVENT_DATETIME);
        addUniquely(sattrs,Attribute.STATUS);
        addUniquely(sattrs,Attribute.SUBJECT);
        addUniquely(sattrs,Attribute.SEQUENCE);
        addUniquely(sattrs,Attribute.TIMESTAMP);
        TRACE.exit1(METHOD);
        return(sattrs);
    }



    /**
     * Unlike the summary list, PROTECTED is not removed here and DEFERRED_TASK_DATE and
     * LAST_MOD_DATE are. The log columns add CLIENT, SERVER, REASON_DENIED and MESSAGE but not
     * TIMESTAMP, and each auditable attribute key that Util.length does not report as empty also
     * becomes a queryable name.
     */
    @Override
    public List listQueryableAttributes()
    {
	    final String METHOD = "listQueryableAttributes";

        TRACE.entry1(METHOD);
        List qattrs = super.listQueryableAttributes();
        TRACE.variable3(METHOD, "superclass qattrs", qattrs);
        qattrs.remove(Attribute.AUTH_TYPE);
        qattrs.remove(Attribute.SUBTYPE);
        qattrs.remove(Attribute.DISPLAY_NAME);
        qattrs.remove(Attribute.HIDDEN);

        // all these are not valid for log records
        qattrs.remove(Attribute.DEFERRED_TASK_DATE);
        qattrs.remove(Attribute.LAST_MOD_DATE);

        listLogColumnAttributes(qattrs);
        Map map = getAuditableAttributes();
        if (map != null) {
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                String attrName = Util.toString(key);
                if (Util.length(attrName) > 0) {
                    addUniquely(qattrs,attrName);
                    TRACE.variable4(METHOD, "adding auditable attribute",    attrName);
                }
            }
	    }


        TRACE.exit1(METHOD, qattrs);
        return(qattrs);
    }


    /**
     * Does not call the superclass version: only ID and NAME are added, and a null list is
     * ignored.
     */
    @Override
    public void listOperationalAttributes(List attrs)
    {
        if (attrs != null) {
            addUniquely(attrs,Attribute.ID);
            addUniquely(attrs,Attribute.NAME);
        }
    }
    /**
     * Column set used by listQueryableAttributes; a null list is ignored.
     */
    private void listLogColumnAttributes(List attrs)
    {
        if (attrs != null) {
            addUniquely(attrs, Attribute.RESOURCE);
            addUniquely(attrs, Attribute.ACCOUNT_ID);
            addUniquely(attrs, Attribute.OBJECT_TYPE);
            addUniquely(attrs, Attribute.OBJECTDESC);
            addUniquely(attrs, Attribute.ACTION);
            addUniquely(attrs, Attribute.EVENT_DATETIME);
            addUniquely(attrs, Attribute.STATUS);
            addUniquely(attrs, Attribute.CLIENT);
            addUniquely(attrs, Attribute.SERVER);
            addUniquely(attrs, Attribute.SUBJECT);
            addUniquely(attrs, Attribute.REASON_DENIED);
            addUniquely(attrs, Attribute.MESSAGE);
            addUniquely(attrs, Attribute.SEQUENCE);
        }
    }

    /**
     * Maps the name to an Attribute with findAttribute and answers from this record's own getters;
     * most branches return null rather than an attribute when the value is empty. Names that match
     * none of the columns are looked up in the auditable attribute map by their raw string, and
     * only when that gives nothing does the superclass answer. A blank name returns null at once.
     */
    @Override
    protected WSAttribute getAttributeValues(String attrName)
    {
	    final String METHOD = "getAttributeValues(String)";

        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;
        if (StringUtil.isNotBlank(attrName) ) {
            Attribute attr = Attribute.findAttribute(attrName);
            if ( Attribute.RESOURCE.equals(attr)) {
                String resourceName = getResourceName();
                if ( Util.length(resourceName) > 0 ) {
                    wsa = new WSAttribute(Attribute.RESOURCE,resourceName);
                }
            } else if ( Attribute.ACCOUNT_ID.equals(attr)) {
                String accountId = getAccountId();
                if ( Util.length(accountId) > 0 ) {
                    wsa = new WSAttribute(Attribute.ACCOUNT_ID,accountId);
                }
            } else if ( Attribute.OBJECT_TYPE.equals(attr)) {
                String typeString = getObjectTypeDbKey();
                if ( Util.length(typeString) > 0 ) {
                    wsa = new WSAttribute(Attribute.OBJECT_TYPE,typeString);
                }
            } else if ( Attribute.OBJECTDESC.equals(attr)) {
                String descString = getObjectName();
                if ( Util.length(descString) > 0 ) {
                    wsa = new WSAttribute(Attribute.OBJECTDESC,descString);
                }
            } else if ( Attribute.ACTION.equals(attr)) {
                String actionString = getActionDbKey();
                if ( Util.length(actionString) > 0 ) {
                    wsa = new WSAttribute(Attribute.ACTION,actionString);
                }
            } else if ( Attribute.EVENT_DATETIME.equals(attr)) {
                String eventDateTime = getEventDateTime();
                if ( Util.length(eventDateTime) > 0 ) {
                    wsa = new WSAttribute(Attribute.EVENT_DATETIME,eventDateTime);
                }
            } else if ( Attribute.TIMESTAMP.equals(attr)) {
                // Long.toString never gives an empty string, so this branch always produces an
                // attribute.
                String timeStamp = Long.toString(getTimeStamp());
                if ( Util.length(timeStamp) > 0 ) {
                    wsa = new WSAttribute(Attribute.TIMESTAMP,timeStamp);
                }
            } else if ( Attribute.STATUS.equals(attr)) {
                String statusString  = getStatusDbKey();
                if ( Util.length(statusString) > 0 ) {
                    wsa = new WSAttribute(Attribute.STATUS,statusString);
                }
            } else if ( Attribute.CLIENT.equals(attr)) {
                String clientString = getClient();
                if ( Util.length(clientString) > 0 ) {
                    wsa = new WSAttribute(Attribute.CLIENT,clientString);
                }
            } else if ( Attribute.SERVER.equals(attr)) {
                String serverString  = getServer();
                if ( Util.length(serverString) > 0 ) {
                    wsa = new WSAttribute(Attribute.SERVER,serverString);
                }
            } else if ( Attribute.SUBJECT.equals(attr)) {
                String subjectString = getSubjectName();
                if ( Util.length(subjectString) > 0 ) {
                    wsa = new WSAttribute(Attribute.SUBJECT,subjectString);
                }
            } else if ( Attribute.REASON_DENIED.equals(attr)) {
                // Reports the reason code rather than the stored text, the same value REASON_KEY
                // returns.
                String reasonDeniedString = getReasonKey();
                if ( Util.length(reasonDeniedString) > 0 ) {
                    wsa = new WSAttribute(Attribute.REASON_DENIED,reasonDeniedString);
                }
            } else if ( Attribute.MESSAGE.equals(attr)) {
                String message = getMessage();
                if ( Util.length(message) > 0 ) {
                    wsa = new WSAttribute(Attribute.MESSAGE,message);
                }
            } else if ( Attribute.SEQUENCE.equals(attr)) {
                String sequenceNumber = getSequenceNumberAsString();
                if ( Util.length(sequenceNumber) > 0 ) {
                    wsa = new WSAttribute(Attribute.SEQUENCE,sequenceNumber);
                }
            } else if ( Attribute.REASON_KEY.equals(attr)) {
                String reasonKey = getReasonKey();
                // Only null is checked here, so an empty reason code still yields an attribute,
                // unlike the other branches.
                if (reasonKey != null) {
                    wsa = new WSAttribute(Attribute.REASON_KEY, reasonKey);
                }
            } else {
                // An auditable attribute whose name matches a superclass attribute hides it,
                // because this map is checked first.
                Map map = getAuditableAttributes();
                if (map != null) {
                    Object attrValue = map.get(attrName);
                    if (attrValue != null) {
                        wsa = new WSAttribute(attrName,attrValue);
                    	}
                }
                if (wsa == null ) {
                	wsa = super.getAttributeValues(attrName);
                }
            }
        }
        TRACE.exit2(METHOD, wsa);
        return(wsa);
    }
    /**
     * Double dispatch: the visitor receives this record through its log-record callback.
     */
    @Override
    public void visit(Visitor v)
    throws GarrefenException
    {
        v.visitLogRecord(this);
    }

    /**
     * Builds the text in a fixed order: header fields, sorted group ids, subclass attributes,
     * transaction signature, auditable attributes, then parameters. The whole string is
     * upper-cased at the end, so values that differ only in letter case give the same text. Header
     * labels are appended with no separator between them, and prevLen only marks where each part
     * starts for trace output.
     */
    public String getHashedText() throws GarrefenException
    {
	    final String METHOD = "getHashedText";

        TRACE.entry1(METHOD);

        StringBuffer b = new StringBuffer();

        int prevLen = b.length();

        // Include object type if present.
        if (getType() != null) {
            b.append("TYPE: " + getType().getName());
        }

        // Include AuthType if present.
        if (getAuthType() != null) {
            b.append("AUTHTYPE: " + getAuthType());
	}

        // Include Subtype if present.
        if (getSubtype() != null) {
            b.append("SUBTYPE: " + getSubtype());
        }

        // Include Name if present.
        if (getName() != null) {
            b.append("NAME: " + getName());
        }

        // Include DisplayName if present.
        if (getDisplayName() != null) {
            b.append("DISPLAY_NAME: " + getDisplayName());
        }

        if (TRACE.level4(METHOD))
            TRACE.info(METHOD, "upfront stuff appended " + b.substring(prevLen));

        // Include memberObjectGroups.
        Set ogIDs = new TreeSet();
        List ogs = getMemberObjectGroupRefs();
        if (ogs != null) {
            for (int i = 0; i < ogs.size(); i++) {
                String id = ((ObjectRef)ogs.get(i)).getId();
                if (id != null) {
                    ogIDs.add(id.toUpperCase());
                }
            }
        }
        // The label is written only when at least one ref has a non-null id.
        if (ogIDs.size() != 0) {
            prevLen = b.length();
            b.append("MEMBER_OBJECT_GROUPS:");
            for (Iterator it = ogIDs.iterator(); it.hasNext(); ) {
                String id = (String)it.next();
                b.append(id).append(",");
            }
            if (TRACE.level4(METHOD))
                TRACE.info(METHOD, "memberObjectGroups appended " + b.substring(prevLen));
        }

        // Add subclass specific attributes.
        prevLen = b.length();
        // Reordering the fields in addSubclassAttributes changes this text and anything computed
        // from it.
        addSubclassAttributes(b);
        if (TRACE.level4(METHOD))
            TRACE.info(METHOD, "addSubclassAttributes appended " + b.substring(prevLen));

        Map overflowAttributes = getOverflowAttributes();
        TRACE.variable3(METHOD, "overflowAttributes", overflowAttributes);
        if (overflowAttributes != null) {
            // The value stored under transactionSignature must be a SignedData, or the cast throws
            // ClassCastException.
            SignedData transactionSignature =
                (SignedData)overflowAttributes.get("transactionSignature");
            TRACE.variable3(METHOD, "transactionSignature", transactionSignature);
            if (transactionSignature != null) {
                prevLen = b.length();
                b.append("TRANSACTION_SIGNATURE:");
                toComparisonXML(b, transactionSignature);
                if (TRACE.level4(METHOD))
                    TRACE.info(METHOD, "overflowAttributes appended " + b.substring(prevLen));
            }
        }

        Map auditableAttributes = getAuditableAttributes();
        TRACE.variable3(METHOD, "auditableAttributes", auditableAttributes);
        prevLen = b.length();
        // A null auditable map or parameter map adds nothing to the text.
        addKeyValueHashedText(b, auditableAttributes);
        if (TRACE.level4(METHOD))
            TRACE.info(METHOD, "auditableAttributes appended " + b.substring(prevLen));

        Map parameters = getParameters();
        TRACE.variable3(METHOD, "parameters", parameters);
        prevLen = b.length();
        addKeyValueHashedText(b, parameters);
        if (TRACE.level4(METHOD))
            TRACE.info(METHOD, "parameters appended " + b.substring(prevLen));

	    String hashedText = b.toString().toUpperCase();
        TRACE.exit1(METHOD, hashedText);
        return hashedText;
    }


    /**
     * Upper-cases keys and values, sorts by key, and appends each pair as KEY=VALUE with no
     * separator between pairs; for example {b=2, a=1} gives A=1B=2. Pairs with a null key or value
     * are dropped, and keys that differ only in case collapse into one entry, the one met later in
     * the map's iteration winning.
     */
    private void addKeyValueHashedText(StringBuffer sb, Map map) throws GarrefenException
    {
	    final String METHOD = "addKeyValueHashedText";

        TRACE.entryMsg2(METHOD, "map={0}", map);
        if (TRACE.level2(METHOD))
            TRACE.info2(METHOD, "sb hashCode={0}", Util.hashCode(sb));
        TRACE.variable4(METHOD, "sb contents",                   sb);

        int prevLen = sb.length();

        if (map != null) {

            // Build a map of the upper case keys and values
            Map treeMap = new TreeMap();
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                if ( (key != null) && (value != null) )
                    treeMap.put(key.toString().toUpperCase(), value.toString().toUpperCase());
            }

            // Append the sorted key/value pairs
            for (Iterator it = treeMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                sb.append(key).append("=").append(value);
            }

            if (TRACE.level4(METHOD))
                TRACE.info(METHOD, "appended " + sb.substring(prevLen));
        }

        TRACE.exit2(METHOD);
    }

    /**
     * Serializes a clone of the object at indent 0, then copies the XML with each double quote
     * turned into a single quote and each whitespace character dropped, including whitespace
     * inside values; for example <A b="1"> x </A> becomes <Ab='1'>x</A>.
     */
    private void toComparisonXML( StringBuffer result, Object obj )
        throws GarrefenException
    {
        StringBuffer temp = new StringBuffer();

        obj = XmlObjectFactory.clone( obj );

        XmlObjectFactory.toXml( temp, 0, obj );

        String xml = temp.toString();

        for ( int i = 0; i < xml.length(); i++ ) {

            char c = xml.charAt( i );

            if ( c == '\"' ) {

                result.append( '\'' );

            } else if ( !Character.isWhitespace( c ) ) {
                result.append( c );
            }
        }
    }

    /**
     * Appends the column fields through Attribute.addAttribute in a fixed order that getHashedText
     * depends on; the timestamp goes out as raw milliseconds and the reason as its code rather
     * than the stored text.
     */
    @Override
    protected void addSubclassAttributes(StringBuffer b)
    {
        Attribute.addAttribute(b, Attribute.OBJECT_TYPE, getObjectTypeDbKey());
        Attribute.addAttribute(b, Attribute.ACTION, getActionDbKey());
        Attribute.addAttribute(b, Attribute.STATUS, getStatusDbKey());
        Attribute.addAttribute(b, Attribute.TIMESTAMP, Long.toString(getTimeStamp()));
        Attribute.addAttribute(b, Attribute.OBJECTDESC, getObjectName());
        Attribute.addAttribute(b, Attribute.REASON_DENIED, getReasonKey());
        Attribute.addAttribute(b, Attribute.SUBJECT, getSubjectName());
        Attribute.addAttribute(b, Attribute.CLIENT, getClient());
        Attribute.addAttribute(b, Attribute.SERVER, getServer());
        Attribute.addAttribute(b, Attribute.ACCOUNT_ID, getAccountId());
        Attribute.addAttribute(b, Attribute.RESOURCE, getResourceName());
        Attribute.addAttribute(b, Attribute.MESSAGE, getMessage());
        String blob = getAccountAttributesBlob();
        Attribute.addAttribute(b, Attribute.ACCT_ATTR_CHANGES, blob);
        Attribute.addAttribute(b, Attribute.SEQUENCE, getSequenceNumberAsString());
    }

    /**
     * Element names shared by addSubclassElements and parseSubclassElements; a name changed in one
     * but not the other stops that map from being read back.
     */
    private final String EL_PARAMETERS = "LogRecordParameters";
    private final String EL_ATTRIBUTES = "AuditableAccountAttributes";
    private final String EL_AUDITABLE_ATTRIBUTES = "AuditableAttributes";
    private final String EL_OVERFLOW_ATTRIBUTES = "OverflowAttributes";

    /**
     * Writes each map as a named element at indent 2; parseSubclassElements reads the first child
     * of each element back as the map.
     */
    @Override
    protected void addSubclassElements(StringBuffer b)
    {
        XmlObjectFactory.toXml(b, 2, EL_PARAMETERS, getParameters());
        XmlObjectFactory.toXml(b, 2, EL_AUDITABLE_ATTRIBUTES,
                               getAuditableAttributes());
        XmlObjectFactory.toXml(b, 2, EL_OVERFLOW_ATTRIBUTES,
                               getOverflowAttributes());
    }

    /**
     * Fills the column fields from the element's attributes. setTimeStamp(String) throws
     * InvalidArgument on null, so a TIMESTAMP that comes back null stops the parse after the
     * fields before it are set. A null REASON_DENIED or SEQUENCE leaves the current value.
     * EVENT_DATETIME is not read, so afterwards the canonical date string is derived from the
     * timestamp.
     */
    @Override
    protected void parseSubclassAttributes(Element e)
        throws GarrefenException
    {
        if (e != null) {
            setObjectTypeDbKey(Attribute.getAttribute(e, Attribute.OBJECT_TYPE));
            setActionDbKey(Attribute.getAttribute(e, Attribute.ACTION));
            setStatusDbKey(Attribute.getAttribute(e, Attribute.STATUS));
            setObjectName(Attribute.getAttribute(e, Attribute.OBJECTDESC));
            setSubjectName(Attribute.getAttribute(e, Attribute.SUBJECT));
            setReasonDeniedKey(Attribute.getAttribute(e,Attribute.REASON_DENIED));
            setClient(Attribute.getAttribute(e, Attribute.CLIENT));
            setServer(Attribute.getAttribute(e, Attribute.SERVER));
            setTimeStamp(Attribute.getAttribute(e, Attribute.TIMESTAMP));
            setResourceName(Attribute.getAttribute(e, Attribute.RESOURCE));
            setAccountId(Attribute.getAttribute(e, Attribute.ACCOUNT_ID));
            setMessage(Attribute.getAttribute(e, Attribute.MESSAGE)) ;
        	String blob = Attribute.getAttribute(e, Attribute.ACCT_ATTR_CHANGES);
        	setAccountAttributesBlob(blob);
            String sequenceStr = Attribute.getAttribute(e, Attribute.SEQUENCE);
            if (sequenceStr != null) {
                // A non-numeric sequence string makes new Long throw NumberFormatException.
                setSequenceNumber(new Long(sequenceStr));
            }
        }
    }

    /**
     * Walks the direct children; for the three known tags the first child element is built into a
     * map by XmlObjectFactory, and a known tag with no child element leaves that map unchanged.
     * Any other tag goes to parseCommonElement.
     */
    @Override
    protected void parseSubclassElements(Element e)
        throws GarrefenException
    {
        if (e != null) {
            Element child;
            for (child = XmlUtil.getChildElement(e);
                 child != null;
                 child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if ( tag.equals(EL_PARAMETERS) ) {
                    Element mapel = XmlUtil.getChildElement(child);
                    // The parameter map must come back as a HashMap, or the cast throws
                    // ClassCastException.
                    if (mapel != null)
                        setParameters((HashMap)XmlObjectFactory.create(mapel));
                } else if ( tag.equals(EL_AUDITABLE_ATTRIBUTES)) {
                    Element mapel = XmlUtil.getChildElement(child);
                    if (mapel != null) {
                        Map map = (Map)XmlObjectFactory.create(mapel);
                        setAuditableAttributes(map);
            }
                } else if ( tag.equals(EL_OVERFLOW_ATTRIBUTES)) {
                    Element mapel = XmlUtil.getChildElement(child);
                    if (mapel != null) {
                        Map map = (Map)XmlObjectFactory.create(mapel);
                        setOverflowAttributes(map);
                    }
        } else {
                    parseCommonElement(child);
        }
    }
        }
    }
}
