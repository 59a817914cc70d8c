package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Server objects record the state and heartbeat of a server.
 */

public class Server
    extends PersistentObject
{
    public static final String code_id = "$Id: Server.java,v 1.11 2008/11/05 21:58:49 dev2 Exp $";

    private static final String CLASS = "com.garrefen.object.Server";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public Type getType()
    {
        return Type.SERVER;
    }

    /**
     * Get the heartbeat (current time in milliseconds) that this server
     * last recorded.
     * @return the heartbeat recorded by this server, in milliseconds.
     */
    public long getHeartBeat()
    {
        // The heartbeat is kept in the inherited counter value, so it shares that field with any
        // other use of the counter.
        return getCounterValue();
    }

    /**
     * Set the heartbeat, using the current system time in milliseconds.
     */
    void setHeartBeat()
    {
        // This uses the wall-clock time, so heartbeats from different servers compare only as well
        // as their clocks agree.
        setHeartBeat(System.currentTimeMillis());
    }

    /**
     * Set the heartbeat, using the provided time in milliseconds.
     */
    private void setHeartBeat(long timestamp)
    {
        setCounterValue(timestamp);
    }

    /** The server is active state. */
    public static final String STATE_ACTIVE = "active";

    /** The server is inactive state. */
    public static final String STATE_INACTIVE = "inactive";
    
    /** The server has failed state. */
    public static final String STATE_FAILED = "failed";
    
    /** The server has been recovered after a failure state. */
    public static final String STATE_RECOVERED = "recovered";

    /**
     * Defaults to active, and parseSubclassAttributes falls back to the same value.
     */
    private String _state = STATE_ACTIVE;

    public String getState()
    {
        return _state;
    }

    public void setState(String state) 
    {
        // Anything other than the four state constants, including null, is silently ignored and
        // the previous state is kept.
        if ( STATE_ACTIVE.equals(state) ||
             STATE_INACTIVE.equals(state) ||
             STATE_FAILED.equals(state) ||
             STATE_RECOVERED.equals(state) )
            _state = state;
    }

    
    /**
     * Create an empty Server.
     */
    public Server()
    {
        super((IDMObjectClass) null);
    }
    
    /**
     * Create a Server from its XML representation.
     * @param xml XML representation of the Server.
     * @throws GarrefenException if the xml could not be parsed.
     */
    public Server(String xml)
        throws GarrefenException
    {
        super((IDMObjectClass) null);
        parseXml(xml);
    }

    /**
     * Create a Server from its XML representation.
     * @param element XML element of the Server.
     * @throws GarrefenException if the xml could not be parsed.
     */
    public Server(Element element)
        throws GarrefenException
    {
        super((IDMObjectClass) null);
        parseXml(element);
    }

    public boolean equals(Object o) {
        // Servers are equal when their names match, ignoring case.
        return ((o instanceof Server) && (getName()).equalsIgnoreCase(((Server)o).getName()));
    }

    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();

        qattrs.add(Attribute.STATE);

        return qattrs;
    }
    
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(Attribute)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;

        if (attrName != null) {
            // STATE is answered here, and a null state gives null. Every other name goes to the
            // superclass.
            if (Attribute.STATE.equals(attrName)) {
                if (_state != null) {
                    wsa = new WSAttribute(Attribute.STATE, getState());
                }
            } else if (wsa == null) {
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);

        return wsa;
    }    
    
    /**
     * Render any subclass attributes to XML.
     * @param b StringBuffer to add XML to
     */
    protected void addSubclassAttributes( StringBuffer b )
    {
        Attribute.addAttribute(b, Attribute.STATE, _state);
    }

    /**
     * Get any of the subclass-specific attributes off of the subclass
     * XML representation.
     */
    protected void parseSubclassAttributes(Element e) throws GarrefenException
    {
        // Parsing sets the field directly, skipping setState's check, so an unrecognized stored
        // state is kept as read. Only a missing attribute becomes active.
        _state = Attribute.getAttribute(e,Attribute.STATE);

    	if ( _state == null )
        	_state = STATE_ACTIVE;
    }
    
    public static void main(String[] args) throws GarrefenException {
        // round-trips a Server through XML and prints its queryable attributes
        Server ck = new Server();
        ck.setName("TestName");
        ck.setHeartBeat();
        System.out.println("Constructed " + ck);
        String ckXml = ck.toXml();
        System.out.println("Serialized as: " + ckXml);
        PersistentObject po = PersistentObject.create(ckXml);
        System.out.println("Deserialized as: " + po);
        System.out.println(po.toXml());
        System.out.println();
        WSAttributes qAttrs = ((Server)po).getQueryableAttributes();
        System.out.println("queryableAttributes=" + qAttrs.toXml());
    }

}
