/*
 * Adds a Severity to a Message and stores it in XML as a severity attribute holding the severity's
 * message id. A missing or unreadable severity attribute falls back to ERROR. Constructors without
 * an explicit severity also use ERROR.
 */
package com.garrefen.msgcat;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * A Message with a Severity.  Written as a Message element named ErrorMessage
 * with a severity attribute.
 */
public class ErrorMessage extends Message
{
    //--------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------

    public static final String ELEMENT = "ErrorMessage";

    static final public String ATT_SEVERITY = "severity";

    /**
     * Can be null when a constructor or setSeverity is given null; addSubclassAttributes then
     * writes no attribute.
     */
    Severity _severity;

    //--------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------

    public ErrorMessage( Element e )
        throws GarrefenException
    {
        super( e );
    }

    /**
     * Severity defaults to ERROR.
     */
    public ErrorMessage( String msgId )
    {
        this( Severity.ERROR, msgId );
    }

    public ErrorMessage( String msgId, Object[] parameters )
    {
        this( Severity.ERROR, msgId, parameters );
    }

    public ErrorMessage( Severity severity, String msgId )
    {
        super( msgId );
        _severity = severity;
    }

    public ErrorMessage( Severity severity, String msgId, Object[] parameters )
    {
        super( msgId, parameters );
        _severity = severity;
    }

    public ErrorMessage( Severity severity, String msgId, Object parm1 )
    {
        super( msgId, parm1 );
        _severity = severity;
    }

    /**
     * Takes the id and parameters of msg.
     */
    public ErrorMessage( Severity severity, Message msg )
    {
        // Copies the id, parameters, owner and skip-encode flag, so the new message renders like
        // msg; msg must not be null.
        super( msg.getId(), msg.getParameters() );
        setOwner( msg.getOwner() );
        setSkipEncode( msg.getSkipEncode() );
        _severity = severity;
    }

    //--------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------

    public String getElementName()
    {
        return ELEMENT;
    }

    public Severity getSeverity()
    {
        return _severity;
    }

    public void setSeverity( Severity severity )
    {
        _severity = severity;
    }

    protected void addSubclassAttributes( StringBuffer b )
    {
        if ( _severity != null ) {
            // Written as the severity's message id, which Severity.fromString has to accept when
            // the XML is read back.
            XmlUtil.addAttribute( b, ATT_SEVERITY, _severity.getMsgId() );
        }
    }

    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
        _severity = Severity.fromString( XmlUtil.getAttribute( e, ATT_SEVERITY ) );
        // ERROR is used when the attribute is missing or fromString does not recognise it.
        if ( _severity == null ) {
            _severity = Severity.ERROR;
        }
    }

    public boolean equals( Object o )
    {
        if ( !super.equals( o ) ) {
            return false;
        }
        // A plain Message with the same id and parameters is equal; two
        // ErrorMessages must also agree on the severity.
        return !( o instanceof ErrorMessage ) ||
               _severity == ((ErrorMessage)o)._severity;
    }

    public int hashCode()
    {
        // Severity is left out because an ErrorMessage can equal a plain Message; adding it would
        // give equal objects different hash codes.
        return super.hashCode();
    }

} // ErrorMessage
