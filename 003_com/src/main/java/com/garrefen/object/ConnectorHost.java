/*
 * Holds one connector host endpoint (host name, port, SSL flag, timeout and an encrypted auth key)
 * as a persistent object whose fields round-trip through XML as attributes of its own element,
 * written by addSubclassAttributes and read back by parseSubclassAttributes under the same five
 * names, with no child elements either way. getAttributeValues exposes those same fields by
 * attribute name and otherwise defers to the base class. The class also acts as a Comparator, and
 * both that ordering and equals compare instances only by getNameOrId.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ConnectorHost extends PersistentObject implements java.util.Comparator
{
    public static final String code_id = "$Id: ConnectorHost.java,v 1.3 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.ConnectorHost";
    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    static final String ATT_HOST = "host";
    static final String ATT_PORT = "port";
    static final String ATT_TIMEOUT = "timeout";
    static final String ATT_SSL = "ssl";
    static final String ATT_AUTH_KEY = "authKey";
    
    public static final String LOCAL_CONNECTOR_HOST_NAME = "LOCAL";
    public static final String LOCAL_CONNECTOR_HOST_ID = "#LOCAL#";

    private String _host;
    private int _port;
    private boolean _ssl;
    private int _timeout;
    private EncryptedData _authKey;

    public ConnectorHost()
    {
        super( (IDMObjectClass) null );
    }

    public ConnectorHost(Element e) throws GarrefenException
    {
        super( (IDMObjectClass) null );
        parseXml( e );
    }

    /**
     * Orders hosts by name or id in descending order, because ar2 is compared to ar1. For example,
     * for hosts named "A" and "B", compare(A, B) returns "B".compareTo("A"), which is positive, so
     * B sorts first. A null argument sorts after any non-null one, and a pair that is not two
     * ConnectorHosts counts as equal.
     */
    public int compare( Object o1, Object o2 )
    {
        if ( o1 == null && o2 == null )
        {
            return 0;
        }
        else if ( o1 == null )
        {
            return 1;
        }
        else if ( o2 == null )
        {
            return -1;
        }
        else if ( ( o1 instanceof ConnectorHost ) && ( o2 instanceof ConnectorHost ) )
        {
            ConnectorHost ar1 = (ConnectorHost) o1;
            ConnectorHost ar2 = (ConnectorHost) o2;

            return ar2.getNameOrId().compareTo( ar1.getNameOrId() );
        }
        else
        {
            return 0;
        }
    }

    /**
     * Host, port and the other connection fields play no part, so two hosts with the same name or
     * id are equal even if they point at different endpoints.
     */
    public boolean equals(Object o)
    {
        if ( o == null )
        {
            return false;
        }
        else if ( o instanceof ConnectorHost )
        {
            ConnectorHost ar = (ConnectorHost) o;

            return ar.getNameOrId().equals( this.getNameOrId() );
        }
        else
        {
            return false;
        }
    }

    /**
     * Only the four connection attributes are appended here; the auth key is left out, so it never
     * shows up in summary or queryable listings.
     */
    public List listSummaryAttributes()
    {
        List sattrs = super.listSummaryAttributes();
        addUniquely( sattrs, ATT_HOST );
        addUniquely( sattrs, ATT_SSL );
        addUniquely( sattrs, ATT_PORT );
        addUniquely( sattrs, ATT_TIMEOUT );
        return sattrs;
    }

    /**
     * Reuses the summary list, so the queryable attributes are always the same as the summary
     * attributes.
     */
    public List listQueryableAttributes()
    {
        return listSummaryAttributes();
    }

    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(attrName)";
        TRACE.entryMsg2( METHOD, "attrName={0}", attrName );

        WSAttribute wsa = null;

        // A null name skips every branch, including the base-class fallback, so the method returns
        // null.
        if ( attrName != null )
        {
            if ( ATT_AUTH_KEY.equals( attrName ) )
            {
                // The attribute is built even when no key is set, so asking for authKey yields a
                // WSAttribute that may hold null rather than falling through to the base class.
                EncryptedData authKey = getAuthkey();

                wsa = new WSAttribute( ATT_AUTH_KEY, authKey );
            }
            else if ( ATT_HOST.equals( attrName ) )
            {
                wsa = new WSAttribute( ATT_HOST, getHost() );
            }
            else if ( ATT_PORT.equals( attrName ) )
            {
                wsa = new WSAttribute( ATT_PORT, getPort() );
            }
            else if ( ATT_TIMEOUT.equals( attrName ) )
            {
                wsa = new WSAttribute( ATT_TIMEOUT, getTimeout() );
            }
            else if ( ATT_SSL.equals( attrName ) )
            {
                wsa = new WSAttribute( ATT_SSL, isSsl() );
            }

            // Any name not matched above, including one matching a constant only in letter case,
            // is resolved by the base class.
            if ( wsa == null )
            {
                wsa = super.getAttributeValues( attrName );
            }
        }

        TRACE.exit2( METHOD, wsa );

        return wsa;
    }

    /**
     * @see PersistentObject#visit(Visitor)
     */
    public void visit( Visitor v )
    throws GarrefenException
    {
        v.visitConnectorHost( this );
    }

    public String getHost()
    {
        return _host;
    }

    public void setHost( String host )
    {
        this._host = host;
    }

    public int getPort()
    {
        return _port;
    }

    public void setPort( int port )
    {
        this._port = port;
    }

    public boolean isSsl()
    {
        return _ssl;
    }

    public void setSsl( boolean ssl )
    {
        this._ssl = ssl;
    }

    public int getTimeout()
    {
        return _timeout;
    }

    public void setTimeout( int timeout )
    {
        this._timeout = timeout;
    }

    public EncryptedData getAuthkey()
    {
        return _authKey;
    }

    public void setAuthKey( String key )
    {
        // Both null and the empty string clear the key instead of encrypting an empty value.
        if ( ( key == null ) || ( key.length() == 0 ) )
        {
            setAuthKey( (EncryptedData) null );
        }
        else
        {
            setAuthKey( new EncryptedData( key ) );
        }
    }

    public void setAuthKey( EncryptedData key )
    {
        _authKey = key;
    }

    public ArrayList getReferences()
    {
        return super.getReferences();
    }

    public Type getType()
    {
        return Type.CONNECTOR_HOST;
    }

    protected void addSubclassAttributes( StringBuffer b )
    {
        // Each attribute name must match the one read in parseSubclassAttributes, or the value is
        // lost when the XML is read back.
        XmlUtil.addAttribute( b, ATT_HOST, _host );
        XmlUtil.addAttribute( b, ATT_PORT, _port );
        XmlUtil.addAttribute( b, ATT_SSL, _ssl );
        XmlUtil.addAttribute( b, ATT_TIMEOUT, _timeout );
        XmlUtil.addAttribute( b, ATT_AUTH_KEY, _authKey );
    }

    /**
     * Add this subclass' XML elements to the supplied XML buffer.
     */
    protected void addSubclassElements( StringBuffer b )
    {
    }

    protected void parseSubclassAttributes( Element e ) throws GarrefenException
    {
        _host = XmlUtil.getAttribute( e, ATT_HOST );
        _port = XmlUtil.getIntAttribute( e, ATT_PORT );
        _ssl = XmlUtil.getBooleanAttribute( e, ATT_SSL );
        _timeout = XmlUtil.getIntAttribute( e, ATT_TIMEOUT );

        // The stored text is loaded with fromString, not with the String constructor used by
        // setAuthKey(String). A missing attribute leaves any existing key unchanged instead of
        // clearing it.
        String authKey = XmlUtil.getAttribute( e, ATT_AUTH_KEY );
        if ( authKey != null )
        {
            _authKey = new EncryptedData();
            _authKey.fromString( authKey );
        }
    }

    protected void parseSubclassElements( Element e ) throws GarrefenException
    {
    }
}
