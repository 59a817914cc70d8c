package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.jms.JmsUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;

/**
 * JMSPasswordSync sends password changes to the configured JMS
 * Queue.  This Class does not connect to any adapter,
 * it merely uses the InputParameters of the class as Message properties
 * for the JMS Message.
 *
 */
public class JMSPasswordSync extends AbstractPasswordSync
{
	private static final String CLASS = "com.garrefen.server.JMSPasswordSync";
	private static final Trace TRACE = TraceManager.getTrace( CLASS );

	public static final String code_id = "$Id: JMSPasswordSync.java,v 1.6 2008/11/05 21:56:53 devuser Exp $";

/**
 *
 * Generic constructor
 */
	public JMSPasswordSync()
	{
	}
	
	/**
	 * Performs the "sync" to the JMS queue.
	 * 
	 * @param parameterObject
	 * 	  key, value pairs, including the name of the Queue,
	 *    the JNDI properties and the connection factory.
	 *    
	 * @return
	 *    GarrefenResult a Garrefen class representing the Result of the transaction.
	 *    
	 */

	@Override
	public GarrefenResult doPasswordSync( GenericObject parameterObject )
	{
		
		GarrefenResult result = new GarrefenResult();
		try
		{
			// Only inputs that carry resourcePasswordLength go through fixWindowsEncryption, and
			// that step runs before any decryption.
			if (parameterObject.containsKey("resourcePasswordLength"))
			{
				fixWindowsEncryption(parameterObject, "resourcePassword" );
			}
			// jmsPassword is decrypted because it is passed as is to createQueueConnection.
			// resourcePassword is decrypted and then encrypted again, so the message carries it
			// under "password" in encrypted form.
			decryptParameter(parameterObject, "jmsPassword");
			decryptParameter(parameterObject, "resourcePassword");
			encryptParameter(parameterObject, "resourcePassword");
			
			parameterObject.put("password",parameterObject.getEncrypted("resourcePassword"));
			result = queuePasswordUpdate(parameterObject);
		}
		catch ( GarrefenException e )
		{
			// Failures are added to the result rather than thrown, so callers must check the
			// returned GarrefenResult.
			TRACE.caught( 1, "doJmsPasswordSync", e );
			result.addException( e );
		}
		return result;
	}

	/**
	 * Once the Password is extracted, that password and the other inputs are
	 * composed into a JMS Message and sent onto the pre-configured queue.
	 * 
	 * @param inputs a GenericObject constructed from the parameters of the running class.
	 * @return GarrefenResult, as returned by the assimilateResult() method.
	 * @throws GarrefenException
	 */
	private GarrefenResult queuePasswordUpdate(GenericObject inputs)
	throws GarrefenException
{
		final String METHOD = "queuePasswordUpdate";
		TRACE.entry2(METHOD);
		GenericObject response = new GenericObject();
		
		GarrefenResult result = new GarrefenResult();
		
		if (TRACE.level4(METHOD))
		{
			StringBuffer sb = new StringBuffer("Inputs: ");
			if ( inputs != null ) {
				
				// We need to strip out any sensitive info from the GenericObject
				GenericObject traceInputs = new GenericObject(inputs);
				// Removed from traceInputs; the message below leaves them out as well.
				traceInputs.remove("sessionToken");
				traceInputs.remove("jmsPassword");

				sb.append( "\n" );
				sb.append( "Inputs: " + traceInputs.toXml() );	
				sb.append( "\n" );
			}
			TRACE.info4( METHOD, sb.toString() );
		}
		String connectionFactory = inputs.getString("connectionFactory");
		// connectionFactory, queueName and sessionType are required and fail when null or empty;
		// jmsUser and jmsPassword may be absent.
		assertEmpty("connectionFactory",connectionFactory);
		String queueName = inputs.getString("queueName");
		assertEmpty("queueName",queueName);
		String sessionType = inputs.getString("sessionType");
		assertEmpty("sessionType",sessionType);
		
		String jmsUser = inputs.getString("jmsUser");
		String jmsPassword = inputs.getString("jmsPassword");

		// The JNDI context is built from a list of name=value strings.
		Map contextProps = new Hashtable();
		String JNDIProperties = inputs.getString("JNDIProperties");
		// JNDIProperties is a ";"-separated list of name=value pairs.
		List properties = Util.stringToList(JNDIProperties, ";");
		
		if (properties != null && properties.size() > 0)
		{
			for (int i = 0; i < properties.size(); ++i)
			{
				String propertyString = (String)properties.get(i);
				int index = propertyString.indexOf("=");
				if (index < 0)
				{
					continue;
				}
				String name = propertyString.substring(0, index);
				// Splits at the first "=", so "a=b=c" gives name "a" and value "b=c"; entries
				// without "=" are skipped.
				String value = propertyString.substring(index + 1);
				
				if (name != null && value != null)
				{
					if (TRACE.level4(METHOD)) {
						StringBuffer sb = new StringBuffer("name: ");
						sb.append(name);
						sb.append(" value: ");
						sb.append(value);
						TRACE.info4(METHOD,sb.toString());
					}

					contextProps.put(name, value);
				}
			}
		}
		
		QueueConnection queueConnection = null;
		try
		{
			// get the initial context
			Context initialContext = JmsUtil.getInitialContext(contextProps);
			// Each JmsUtil step is checked for null and fails with its own message key.
			if (initialContext == null)
			{
				throw new GarrefenException(new Message("RPC_PWSYNC_UNABLE_TOFETCH_CONTEXT",JNDIProperties));
			}
			
			queueConnection = JmsUtil.createQueueConnection(
					initialContext,
					connectionFactory,
					jmsUser,
					jmsPassword);
			
			if (queueConnection == null) {
				throw new GarrefenException("RPC_PWSYNC_NO_QUEUE_CONNECTION");					
			}
			
			QueueSession queueSession = JmsUtil.createQueueSession(queueConnection, sessionType);
			if (queueSession == null) {
				throw new GarrefenException("RPC_PWSYNC_NO_QUEUE_SESSION");					
			}
			
			Queue queue = JmsUtil.createQueue(
					initialContext,
					queueName);
			if (queue == null) {
				throw new GarrefenException("RPC_PWSYNC_NO_QUEUE");					
			}
			
			QueueSender sender = JmsUtil.createQueueSender(queueSession, queue);
			if (sender == null) {
				throw new GarrefenException("RPC_PWSYNC_NO_QUEUE_SENDER");					
			}
			
			MapMessage msg = JmsUtil.createMapMessage(queueSession);
			if (msg == null) {
				throw new GarrefenException("RPC_PWSYNC_UNABLE_TO_CREATE_MAP");					
			}
			
			// Every input but the JMS password and the session token goes into the message as a
			// string; null values are set as null.
			Iterator it = inputs.entrySet().iterator();
			while (it.hasNext())
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
				String name = (String)entry.getKey();
				if ("jmsPassword".equals(name) || "sessionToken".equals(name))
				{
					continue;
				}
				Object v = entry.getValue();
				String value = null;
				if (v != null)
				{
					value = v.toString();
				}
				
                // sensitive values are kept out of the trace
                if ( TRACE.level4( METHOD ) && !"jmsPassword".equals( name ) && !"sessionToken".equals( name )) {
                    StringBuffer sb = new StringBuffer( "MessageAttribute: " );
                    sb.append( name );
                    sb.append( " value: " );
                    sb.append( value );
                    TRACE.info4( METHOD, sb.toString() );
                }
				
				msg.setString(name, value);
			}
			// Set after the inputs, so it replaces any input of the same name.
			msg.setLong("requestTimestamp",System.currentTimeMillis());

			Map sendOptions = new HashMap();
			JmsUtil.send(sender, msg, sendOptions);
			
			JmsUtil.commitSession(queueSession);
			
			JmsUtil.closeConnection(queueConnection);
		}
		catch ( Exception e )
		{
			// Any JNDI or JMS failure, including the null checks above, ends up as an exception in
			// the result, and nothing past the failing step runs except closing the connection.
			result.addException( new GarrefenException( e ) );
			if (queueConnection != null)
			{
				try
				{
					JmsUtil.closeConnection(queueConnection);
				}
				catch ( Exception ce )
				{
					TRACE.caught( 1, METHOD, ce );
				}
			}
		}
		
		assimilateResult( result, response, null );
		TRACE.exit2(METHOD);
		return result;
	}
	/**
	 * Throws when the value is null or empty, naming the attribute in the message.
	 */
	private void assertEmpty(String attrName, String s) throws GarrefenException
	{
		if (s == null || s.length() <= 0)
		{
			throw new GarrefenException(new Message("RPC_PWSYNC_MISSING_JMS_ATTRIBUTE",attrName));
		}
	}
	
}
