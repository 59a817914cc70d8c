/*
 * Abstract base for JMS writers that holds the configuration options map plus a connection and
 * session which subclasses install through setConnection and setSession. Message creation, commit
 * and rollback all delegate to JmsUtil with the stored session, so a subclass must set the session
 * before any of them is called. The combined write helpers chain the writer's own write with an
 * optional commit and a close. The getters read connection settings from the options map by fixed
 * keys.
 */
package com.garrefen.util.jms;

import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * JmsWriter implementations sending JMS messages to JMS destinations should use this base class
 * in order to ensure that their response to configuration options (specified as the Map
 * Map<String, Object> configOptions arg in the constructor)
 * is standardized.
 *
 */
abstract public class JmsWriterBase implements JmsWriter
{
    
    public static final String code_id =
        "$Id: JmsWriterBase.java,v 1.7 2008/11/05 21:59:05 devuser Exp $";
    
    /**
     * Read by the getters below under the keys "jndiProperties", "destinationName", "factoryName",
     * "reliabilityMode", "userName" and "password".
     */
    protected final Map _configOptions;
    
    protected Connection _connection;
    
    protected Session _session;
    
    /**
     * Connection and session start null and stay so until a subclass calls setConnection and
     * setSession; until then isTransacted and writeAndCommit dereference a null session and throw
     * NullPointerException.
     */
    protected JmsWriterBase( Map configOptions )
    {
        _configOptions = configOptions;
        _connection = null;
        _session = null;
    }
    
    public TextMessage createTextMessage() throws JMSException
    {
       return JmsUtil.createTextMessage( _session );
    }
    
    public TextMessage createTextMessage( String text ) throws JMSException
    {
        return JmsUtil.createTextMessage( _session, text );
    }
    
    public MapMessage createMapMessage() throws JMSException
    {
        return JmsUtil.createMapMessage( _session );
    }
    
    public StreamMessage createStreamMessage() throws JMSException
    {
        return JmsUtil.createStreamMessage( _session );
    } 
    
    public ObjectMessage createObjectMessage() throws JMSException
    {
        return JmsUtil.createObjectMessage( _session );
    } 
    
    public BytesMessage createBytesMessage() throws JMSException
    {
        return JmsUtil.createBytesMessage( _session );
    }
   
    /**
     * Only the connection is closed here; under JMS, closing a connection also closes the sessions
     * created from it.
     */
    public void close( )
    {
        JmsUtil.closeConnection( _connection );
    }


    /**
     * Commit is skipped for a non-transacted session, because JMS does not allow Session.commit
     * there; in that case the message is already delivered by the write alone.
     */
    public void writeAndCommit( Message msg, Map writeOptions )
    throws GarrefenException, JMSException
    {
        write( msg, writeOptions );
        if( _session.getTransacted() )
            commit( );
    }

    /**
     * The finally block closes the connection even when write or commit throws, and the original
     * exception still propagates to the caller.
     */
    public void writeAndCommitAndClose( Message msg, Map writeOptions )
    throws GarrefenException, JMSException
    {
        try
        {
            writeAndCommit( msg, writeOptions );
        }
        finally
        {
            close( );
        }
    }
    
    /**
     * No commit is made here, so on a transacted session the send is rolled back when closing the
     * connection ends the open transaction.
     */
    public void writeAndClose( Message msg, Map writeOptions )
    throws JMSException, GarrefenException 
    {
        try
        {
         write( msg, writeOptions );
        }
        finally
        {
            close();
        }
    }

    public void commit( ) throws JMSException
    {
        JmsUtil.commitSession( _session );
    }
    
    public void rollback( ) throws JMSException
    {
        JmsUtil.rollbackSession( _session );
    }
    
    public boolean isTransacted() throws JMSException
    {
        return _session.getTransacted();
    }

    protected void setConnection( Connection conn )
    {
        _connection = conn;
    }
    
    protected void setSession( Session session )
    {
        _session = session;
    }

    /**
     * Picks the JmsUtil.getInitialContext overload by the runtime type of "jndiProperties": absent
     * means the Map overload with null, a List or a Map uses the matching overload, and any other
     * type returns null.
     */
    public Context getContext()
    throws JMSException, NamingException, GarrefenException
    {

        Context context = null;

        // Initial context properties
        Object jndiProperties = _configOptions.get( "jndiProperties" );

        if ( jndiProperties == null )
        {
            context = JmsUtil.getInitialContext( (Map) null );
        }
        else if ( jndiProperties instanceof List )
        {
            context = JmsUtil.getInitialContext( (List) jndiProperties );
        }
        else if ( jndiProperties instanceof Map )
        {
            context = JmsUtil.getInitialContext( (Map) jndiProperties );
        }

        return context;

    }

    
    public String getDestinationName() throws GarrefenException
    {
        return JmsUtil.getRequiredStringMapEntry( _configOptions, "destinationName" );
    }
    
    public String getFactoryName() throws GarrefenException
    {
        return JmsUtil.getRequiredStringMapEntry( _configOptions, "factoryName" );
    }
    
    public String getReliabilityMode() throws GarrefenException
    {
        return JmsUtil.getRequiredStringMapEntry( _configOptions, "reliabilityMode" );
    }
    
    public String getUserName() throws GarrefenException
    {
        return JmsUtil.getOptionalStringMapEntry( _configOptions, "userName" );
    }
    
    /**
     * Returned as a raw Object with no String check, unlike the other getters.
     */
    public Object getPassword()
    {
        return _configOptions.get( "password" );
    }
    
}
