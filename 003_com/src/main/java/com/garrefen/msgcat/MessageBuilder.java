/*
 * Collects a message id, a severity and an ordered parameter list step by step, then builds a
 * Message or an ErrorMessage from them. Severity starts at ERROR, and an empty parameter list
 * becomes a null array, the same form Message keeps for no parameters.
 */
package com.garrefen.msgcat;

import java.util.ArrayList;
import java.util.List;

public class MessageBuilder
{
    static final public String code_id = "$Id: MessageBuilder.java,v 1.6 2008/11/05 21:58:47 devuser Exp $";

    public MessageBuilder()
    {
    }
    
    public MessageBuilder( String msgId )
    {
        setMessageId( msgId );
    }

    public MessageBuilder( Severity value )
    {
        setSeverity( value );
    }

    String _id; 

    public void setMessageId( String value )
    {
        _id = value;
    }

    String getMessageId()
    {
        return _id;
    }
    
    List _parameters = new ArrayList();
    /**
     * Used by getErrorMessage when setSeverity was never called.
     */
    Severity _severity = Severity.ERROR;
    
    public void setSeverity( Severity value )
    {
        _severity = value;
    }

    Severity getSeverity()
    {
        return _severity;
    }

    public void addParameter( Object value )
    {
        _parameters.add( value );
    }
    
    /**
     * The primitive overloads box the value and append it through addParameter(Object).
     */
    public void addParameter( int value )
    {
        addParameter( new Integer( value ) );
    }
    
    public void addParameter( long value )
    {
        addParameter( new Long( value ) );
    }
    
    public void addParameter( boolean value )
    {
        addParameter( Boolean.valueOf( value ) );
    }
    
    public void addParameter( int idx, Object value )
    {
        // List.add shifts later entries right; for example, [a, b] with idx 0 becomes [x, a, b],
        // and an idx outside 0..size throws IndexOutOfBoundsException.
        _parameters.add( idx, value );
    }

    public void addParameter( int idx, int value )
    {
        addParameter( idx, new Integer( value ) );
    }
    
    public void addParameter( int idx, long value )
    {
        addParameter( idx, new Long( value ) );
    }
    
    public void addParameter( int idx, boolean value )
    {
        addParameter( idx, Boolean.valueOf( value ) );
    }
    
    List getParameters()
    {
        return _parameters;
    }
    
    Object[] getParametersArray()
    {
        Object[] params = null;
        List parameters = getParameters();
        // Returns null for no parameters so the built Message compares equal to one made without a
        // parameter array.
        if ( parameters.size() > 0 ) {
            params = new Object[parameters.size()];
            parameters.toArray( params );
        }
        return params;
    }
    
    public ErrorMessage getErrorMessage()
    {
        // Checked only when assertions are enabled; otherwise a null id reaches the constructor
        // unchanged.
        assert( getMessageId() != null );
        Object[] params = getParametersArray();
        return new ErrorMessage( getSeverity(), getMessageId(), params );
    }

    public Message getMessage()
    {
        assert( getMessageId() != null );
        Object[] params = getParametersArray();
        return new Message( getMessageId(), params );
    }
}
