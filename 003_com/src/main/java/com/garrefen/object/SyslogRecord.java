/*
 * Models one syslog entry as a persistent object holding a timestamp, server, severity, component,
 * error code, message, optional cause and event string. Every constructor runs the no-argument one
 * first, so each record gets a generated name before any field is set. Fields can be filled from
 * an XML element, a map or per-attribute query results. They are read back as XML attributes and
 * child elements, as query attribute values, or as a map. The XML writers and parsers form
 * matching pairs: scalar fields travel as attributes, while the message and cause travel as nested
 * elements.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.rmi.dgc.VMID;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Represents a Syslog record.
 */
public class SyslogRecord extends PersistentObject {
    public static final String code_id = "$Id: LogRecord.java,v 1.2 2000/09/19 22:56:53 jdoe";

    private static final String CLASS = "com.garrefen.object.SyslogRecord";
    
    // Timestamp
    private long _timestamp;
    
    // IP address/name of the server.
    private String _server;

    // Severity indicator
    private String _severity;
    
    // System component
    private String _component;
    
    // Error code
    private String _errorCode;
    
    // Message
    private Message _logMessage;
    
    // Cause of the message
    private ResultError _cause;
    
    // Unique event identifier
    private String _event;
    
    /**
     * Passes a null object class to the parent, then names the record; the other constructors rely
     * on this running first.
     */
    public SyslogRecord() {
        super((IDMObjectClass)null);
        // Safe to call during construction because getType is overridden here to return a constant
        // rather than relying on subclass state.
        setName(generateUniqueName());
    }

    public SyslogRecord(Element accel)
        throws GarrefenException {
        // The generated name is set before parseXml runs, so parsing starts from a named record.
        this();
        parseXml(accel);
    }
    
    public SyslogRecord(Map record) {
        this();
        
        // The map must hold a Date under "timestamp": a missing entry fails with
        // NullPointerException on getTime, and any other type fails with ClassCastException.
        Date timestamp = (Date) record.get("timestamp");
        setTimeStamp(timestamp.getTime());
        setServer((String) record.get("server"));
        setSeverity((String) record.get("severity"));
        setComponent((String) record.get("component"));
        setErrorCode((String) record.get("errorCode"));
        setMessage((Message) record.get("message"));
        // The "exception" entry is optional; when it is null, setCause leaves the cause unset.
        setCause((Throwable) record.get("exception"));
        setEvent((String) record.get("event"));
    }

    public long getTimeStamp() {
        return _timestamp;
    }
    
    public void setTimeStamp(long millis) {
        // A future timestamp only prints a warning and is still stored.
        if (millis > System.currentTimeMillis()) {

            println("WARNING: Audit Record with future date.");
        }
        _timestamp = millis;
    }
    
    public String getSeverity() {
        return _severity;
    }
    
    public void setSeverity(String severity) {
        _severity = severity;
    }
    
    public String getComponent() {
        return _component;
    }
    
    public void setComponent(String component) {
        _component = component;
    }
    
    public String getServer() {
        return _server;
    }
    
    public void setServer(String server) {
        _server = server;
    }
    
    public String getErrorCode() {
        return _errorCode;
    }
    
    public void setErrorCode(String errorCode) {
        _errorCode = errorCode;
    }
    
    public Message getMessage() {
        return _logMessage;
    }

    public void setMessage(Message msg) {
        _logMessage = msg;
    }
    
    public ResultError getCause() {
        return _cause;
    }

    /**
     * Wraps a non-null Throwable in a ResultError; passing null keeps any earlier cause rather
     * than clearing it.
     */
    private void setCause(Throwable t) {
        if (t != null)
            _cause = new ResultError(t);
    }
    
    public String getEvent() {
        return _event;
    }
    
    private void setEvent(String event) {
        _event = event;
    }

    /**
     * Generate a unique (albeit descriptive) name for this object.
     * This isn't tracked (because it is a stub) so we have to make it UID.
     */
    private String generateUniqueName() {
        // The name is the type's name with the VMID's string form appended; VMID is built to be
        // unique across virtual machines, so records do not collide by name.
        StringBuffer sb = new StringBuffer(getType().getName());
        sb.append(new VMID());
        return sb.toString();
    }

    /**
     * Set the named attribute from the specified value.  Typically used
     * to initialize this stub object from a query results attribute value.
     *
     * @param  attr     Attribute to set
     * @param  attrVal  Value of attribute
     *
     * @exception InvalidArgument
     */
    public void set(Attribute attr, String attrVal)
        throws InvalidArgument {
        // Compares by reference, so attr must be the same constant instance the Attribute class
        // exposes.
        if (Attribute.EVENT_DATETIME == attr) {
            // XXX Shouldn't actually have to do this.
            try {
                // A string that fails to parse is ignored and leaves the timestamp at its previous
                // value, which is 0 on a fresh record.
                Date timestamp = Util.stringToDate(attrVal);
                setTimeStamp(timestamp.getTime());
            } catch (ParseException ex) {
            
            }
        } else if (Attribute.SEVERITY == attr) {
            setSeverity(attrVal);
        } else if (Attribute.COMPONENT == attr) {
            setComponent(attrVal);
        } else if (Attribute.SERVER == attr) {
            setServer(attrVal);
        } else if (Attribute.ERROR_CODE == attr) {
            setErrorCode(attrVal);
        } else if (Attribute.EVENT == attr) {
            setEvent(attrVal);
        } else {
            // Any attribute not handled above, such as TIMESTAMP or NAME, raises InternalError,
            // which is an Error and so bypasses handlers written for InvalidArgument.
            String s = "Unsupported attribute '" + attr + "'";
            throw new InternalError(s);
        }
    }

   /**
    * Return Type value representing the type of this object.
    * On SyslogRecords, this type is SYSLOG.
    *
    * @return the type value indicating the type of this object.
    */
    public Type getType() {
        return Type.SYSLOG;
    }

    public List listQueryableAttributes() {
        // Starts from the parent's list, appends this class's attributes, then removes
        // LAST_MOD_DATE, so that attribute is not queryable on these records.
        List qattrs = super.listQueryableAttributes();
        listQueryableSummaryAttributes(qattrs);

        qattrs.remove(Attribute.LAST_MOD_DATE);
        return qattrs;
    }

    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        listQueryableSummaryAttributes(sattrs);

        return sattrs;
    }

    /**
     * Shared by both list methods, so the queryable and summary lists gain the same seven
     * attributes in the same order.
     */
    private void listQueryableSummaryAttributes(List attrs) {
        attrs.add(Attribute.EVENT_DATETIME);
        attrs.add(Attribute.TIMESTAMP);
        attrs.add(Attribute.SEVERITY);
        attrs.add(Attribute.COMPONENT);
        attrs.add(Attribute.SERVER);
        attrs.add(Attribute.ERROR_CODE);
        attrs.add(Attribute.EVENT);
    }

    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";

        // Stays null when attrName is null or the chosen field has zero length according to
        // Util.length.
        WSAttribute wsa = null;
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            // findAttribute may return nothing for an unknown name; calling equals on the
            // constants keeps that case safe, and it falls through to the last branch.
            if (Attribute.EVENT_DATETIME.equals(attr)) {
                String eventDateTime = Util.getCanonicalDateString(getTimeStamp());
                if (Util.length(eventDateTime) > 0)
                    wsa = new WSAttribute(
                            Attribute.EVENT_DATETIME, eventDateTime);
            } else if (Attribute.TIMESTAMP.equals(attr)) {
                // Millis are rendered in decimal, e.g. 1500 becomes "1500"; the length check can
                // never fail here because Long.toString always returns at least one digit.
                String timeStamp = Long.toString(getTimeStamp());
                if (Util.length(timeStamp) > 0)
                    wsa = new WSAttribute(Attribute.TIMESTAMP, timeStamp);
            } else if (Attribute.SEVERITY.equals(attr)) {
                String severity = getSeverity();
                if (Util.length(severity) > 0)
                    wsa = new WSAttribute(Attribute.SEVERITY, severity);
            } else if (Attribute.COMPONENT.equals(attr)) {
                String component = getComponent();
                if (Util.length(component) > 0)
                    wsa = new WSAttribute(Attribute.COMPONENT, component);
            } else if (Attribute.SERVER.equals(attr)) {
                String server = getServer();
                if (Util.length(server) > 0)
                    wsa = new WSAttribute(Attribute.SERVER, server);
            } else if (Attribute.ERROR_CODE.equals(attr)) {
                String errCode = getErrorCode();
                if (Util.length(errCode) > 0)
                    wsa = new WSAttribute(Attribute.ERROR_CODE, errCode);
            } else if (Attribute.EVENT.equals(attr)) {
                String event = getEvent();
                if (Util.length(event) > 0)
                    wsa = new WSAttribute(Attribute.EVENT, event);
            } else if (Attribute.NAME.equals(attr)) {
                String name = getName();
                if (Util.length(name) > 0)
                    wsa = new WSAttribute(Attribute.NAME, name);
            } else if (wsa == null) {
                // wsa is still null on reaching this branch, so every other name, known or not, is
                // answered by the parent.
                wsa = super.getAttributeValues(attrName);
            }
        }

        return wsa;
    }

    //--------------------------------------------------------------------------
    //
    // Methods Implementing the XmlObject Interface
    //
    //--------------------------------------------------------------------------

    protected void addSubclassAttributes(StringBuffer b) {

        // Only the raw millisecond value is written; EVENT_DATETIME is computed from it when
        // queried, and parseSubclassAttributes reads this value back with getLongAttribute.
        Attribute.addAttribute(b, Attribute.TIMESTAMP,
                Long.toString(getTimeStamp()));
        Attribute.addAttribute(b, Attribute.SEVERITY, getSeverity());
        Attribute.addAttribute(b, Attribute.COMPONENT, getComponent());
        Attribute.addAttribute(b, Attribute.SERVER, getServer());
        Attribute.addAttribute(b, Attribute.ERROR_CODE, getErrorCode());
        Attribute.addAttribute(b, Attribute.EVENT, getEvent());
    }

    /**
     * The same tag name is used when writing and when parsing, which keeps the two sides in step.
     */
    private final String EL_CAUSE = "ErrorCause";
    
    protected void addSubclassElements(StringBuffer b) {

        // A message is required here: a record whose message was never set fails with
        // NullPointerException when written.
        _logMessage.toXml(b, 2);
        
        if (_cause != null) {
            // The cause is nested one level inside an ErrorCause element; parseSubclassElements
            // reads only the first child of that element.
            XmlUtil.addStartTag(b, 2, EL_CAUSE, true);
            _cause.toXml(b, 2);
            XmlUtil.addEndTag(b, 2, EL_CAUSE);
        }
    }

    protected void parseSubclassAttributes(Element e)
            throws GarrefenException {
        if (e != null) {

            // Goes through setTimeStamp, so a future timestamp in parsed XML still triggers the
            // warning.
            setTimeStamp(Attribute.getLongAttribute(e, Attribute.TIMESTAMP));
            setSeverity(Attribute.getAttribute(e, Attribute.SEVERITY));
            setComponent(Attribute.getAttribute(e, Attribute.COMPONENT));

            setServer(Attribute.getAttribute(e, Attribute.SERVER));

            setErrorCode(Attribute.getAttribute(e, Attribute.ERROR_CODE));
            setEvent(Attribute.getAttribute(e, Attribute.EVENT));
        }
    }

    protected void parseSubclassElements(Element e)
            throws GarrefenException {

        if (e != null) {
            // Walks the child elements in document order; a later message element overwrites an
            // earlier one.
            Element child = XmlUtil.getChildElement(e);

            for (; child != null; child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("Message") ||
                    tag.equals("ErrorMessage")) {
                    
                    // Both tag names are accepted; the factory picks the concrete class, and the
                    // cast fails if the result is not a Message.
                    setMessage((Message) XmlObjectFactory.create(child));
                } else if (tag.equals(EL_CAUSE)) {
                    // Embedded Result Error
                    Element causeel = XmlUtil.getChildElement(child);
                    if (causeel != null)
                        _cause = (ResultError) XmlObjectFactory.create(causeel);
                } else {
                  
                    // Anything not specific to this class is handed to the parent's common-element
                    // parser.
                    this.parseCommonElement(child);
                }
            }
        }
    }

    /**
     * Each call builds a new HashMap whose keys match the map constructor's keys, except that no
     * "exception" entry is written, so a record rebuilt from this map has no cause.
     */
    public Map toMap() {
        Map record = new HashMap();
        
        // The millis are wrapped in a Date because the map constructor reads this entry as a Date
        // and calls getTime on it.
        record.put("timestamp", new Date(getTimeStamp()));
        record.put("server", getServer());
        record.put("severity", getSeverity());
        record.put("component", getComponent());
        record.put("errorCode", getErrorCode());
        record.put("message", getMessage());
        record.put("event", getEvent());
        
        return record;
    }
}
