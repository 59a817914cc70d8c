/*
 * Static helpers that run the usual JMS producer steps for both queues and topics, each as a
 * single call. A JNDI context is built from a map or from a list of "key=value" lines. It is then
 * used to look up a connection factory and a destination. A session's transacted flag and
 * acknowledge mode come from a reliability-mode name, resolved through the nested
 * JmsReliableMessagingEnum. Messages are sent or published with delivery mode, priority and
 * time-to-live parsed by the private SendOptions class from a map keyed by JmsWriter constants.
 * Commit, rollback and close helpers finish the sequence, and getMessageDetails renders a
 * message's headers and properties as text for diagnostics.
 */
package com.garrefen.util.jms;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <P>This class contains public static method that can be called to perform common JMS related
 * operations in a manner which avoids repetitive and potentially error-prone code.
 *
 * <P>
 * Here is a snippet of code illustrating typical usage of methods in this class.  This snippet
 * will create a persistent message without using JMS transactions.
 *
 * <pre>
 *
 * // Lookup administered objects using JNDI and create JMS connection
 *
 *   Context jndiContext = JmsUtil.getInitialContext(jndiPropertyList);
 *   QueueConnection queueConnection =
 *         JmsUtil.createQueueConnection(jndiContext, factoryName, userName, password);
 *
 * // Create a non-transacted JMS session
 *
 *   QueueSession queueSession = JmsUtil.createQueueSession(queueConnection, "auto");
 *   Queue queue = JmsUtil.createQueue(jndiContext, destinationName);
 *   QueueSender sender = JmsUtil.createQueueSender(queueSession, queue);
 *
 * // Create a persistent message
 *
 *   TextMessage textMessage = JmsUtil.createTextMessage(queueSession, messageBody);
 *   Map deliveryOptions = new HashMap();
 *   deliveryOptions.put(JmsWriter.DELIVERY_MODE, JmsWriter.DELIVERY_MODE_OPT_PERSISTENT);
 *   JmsUtil.send(sender, textMessage, deliveryOptions);
 *
 * // Close the connection
 *
 *   JmsUtil.closeConnection(queueConnection);
 * </pre>
 *
 */
public class JmsUtil
{
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    @SuppressWarnings("unused")
	private JmsUtil()
    { }
    
    public static final String code_id = "$Id: JmsUtil.java,v 1.17 2008/11/05 21:59:05 devuser Exp $";
    
    /**
     * Class name used as the key for obtaining the trace object below.
     */
    static final String CLASS = "com.garrefen.util.jms.JmsUtil";

    /** Trace object. */
    private static final Trace TRACE =
            TraceManager.getTrace(CLASS);

    /**
     * A null or empty map gives the no-argument InitialContext. Otherwise the entries are copied
     * into a Hashtable, because that is the type the InitialContext constructor takes. Example:
     * {java.naming.provider.url=U, java.naming.security.credentials=S} builds the context from
     * both entries, but the trace shows the credentials as "****".
     */
    public static Context getInitialContext(Map jndiPropertiesMap) throws NamingException
    {
        final String method = "getInitialContext(Map)";

        TRACE.entry2(method);

        Context initialContext = null;
        
        if ((jndiPropertiesMap == null) ||
            jndiPropertiesMap.isEmpty())
        {
            initialContext = new InitialContext();

            // The level check keeps the trace text from being built when level 3 tracing is off.
            if (TRACE.level3(method))
            {
                TRACE.info3(
                    method,
                    "Initial context created with system properties");
            }
        }
        else
        {
            Hashtable hashtable = new Hashtable();
            // Hashtable rejects null keys and values, so a map holding a null key or value fails
            // here with NullPointerException.
            hashtable.putAll(jndiPropertiesMap);

            if (TRACE.level3(method))
            {
                TRACE.info3(
                    method,
                    "Initial context created with JNDI properties = " +
                        maskCredentials(hashtable));
            }
            initialContext = new InitialContext(hashtable);
        }

        TRACE.exit2(method);
        return initialContext;
    }

    //
    // Utility methods
    //

    public static Context getInitialContext(List jndiPropertiesList)
    throws NamingException, GarrefenException
    {
        // Each non-null String element becomes one line of a properties text, which
        // Properties.load then parses. Example: ["a=1", null, "b=2"] becomes "a=1\nb=2\n", giving
        // two entries. A null list, an empty list or a list of only nulls falls back to the
        // default InitialContext. A list such as [""] still yields "\n" and takes the Hashtable
        // branch with no entries. An element that is not a String fails its cast with
        // ClassCastException.
        final String method = "getInitialContext(List)";

        TRACE.entry2(method);

        Context initialContext = null;

        Hashtable hashtable = null;

        String propertiesStr = null;

        if (jndiPropertiesList != null)
        {
            StringBuffer buf = new StringBuffer();
            for (int i=0; i<jndiPropertiesList.size(); i++)
            {
                String propertyStr = (String)jndiPropertiesList.get(i);
                if (propertyStr != null)
                {
                    buf.append(propertyStr);
                    buf.append("\n");
                }
            }

            if (buf.length() > 0)
            {
                propertiesStr = buf.toString();
            }
        }

        if (propertiesStr != null)
        {
            InputStream propsInputStream =
                new ByteArrayInputStream(propertiesStr.getBytes());

            Properties properties = new Properties();

            try
            {
                properties.load(propsInputStream);
                // Properties is a Hashtable, so the parsed result is passed to InitialContext
                // directly.
                hashtable = properties;
            }
            catch (IOException e)
            {
                // The stream reads from memory, so only a load failure reaches here; it is wrapped
                // in GarrefenException.
                throw new GarrefenException(e);
            }
            
            // Only the masked copy is traced; the real credentials stay in the table given to
            // InitialContext.
            if (TRACE.level3(method))
            {
                TRACE.info3(
                    method,
                    "Initial context created with JNDI properties = " +
                        maskCredentials(hashtable));
            }
            initialContext = new InitialContext(hashtable);
        }
        else
        {
            initialContext = new InitialContext();

            if (TRACE.level3(method))
            {
                TRACE.info3(
                    method,
                    "Initial context created with system properties");
            }
        }

        return initialContext;
    }

    /**
     * Returns a copy of the JNDI properties that is safe to trace, with the
     * security credentials masked.
     */
    private static Hashtable maskCredentials(Hashtable properties)
    {
        // Works on a copy so the caller's table keeps the real password. Only
        // Context.SECURITY_CREDENTIALS is masked; every other key is traced unchanged.
        Hashtable masked = new Hashtable(properties);
        if (masked.containsKey(Context.SECURITY_CREDENTIALS))
        {
            masked.put(Context.SECURITY_CREDENTIALS, "****");
        }
        return masked;
    }

    /**
     * Joins the list with stringListToString and parses the result as properties text. A null
     * list, or one with no non-null elements, returns null rather than an empty map. A key that
     * repeats keeps its last value, since Properties.load puts each line in turn.
     */
    public static Map stringListToMap(List stringList) throws GarrefenException
    {
        Map result = null;

        String allStr = stringListToString(stringList);

        if (allStr != null)
        {
            InputStream propsInputStream =
                new ByteArrayInputStream(allStr.getBytes());
            
            Properties properties = new Properties();
            
            try
            {
                properties.load(propsInputStream);
                result = properties;
            }
            catch (IOException e)
            {
                throw new GarrefenException(e);
            }
        }
        
        return result;
    }

    /**
     * Appends each non-null element followed by "\n". Example: ["x=1", null, "y=2"] gives
     * "x=1\ny=2\n". Returns null when nothing was appended, so callers can tell "no lines" apart
     * from an empty string.
     */
    public static String stringListToString(List stringList)
    {
        String allStr = null;
        
        if (stringList != null)
        {
            StringBuffer buf = new StringBuffer();
            for (int i=0; i<stringList.size(); i++)
            {
                String str = (String)stringList.get(i);
                if (str != null)
                {
                    buf.append(str);
                    buf.append("\n");
                }
            }
            
            if (buf.length() > 0)
            {
                allStr = buf.toString();
            }
        }

        return allStr;
    }


    /**
     * Copies every entry whose key is a String into the message with setObject; entries with other
     * key types are skipped without error. It does nothing for a null message, a null map or an
     * empty map. Under the JMS rules for setObject, a value that is not a primitive wrapper,
     * String or byte[] makes the provider throw.
     */
    public static void populateMapMessage(MapMessage message, Map srcMap)
        throws JMSException
    {
        if ((message != null) && (srcMap != null) && (srcMap.size() > 0))
        {
            Iterator keyIter = srcMap.entrySet().iterator();
            while (keyIter.hasNext())
            {
                Map.Entry entry = (Map.Entry)keyIter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();

                if (key instanceof String)
                {
                    message.setObject((String)key, val);
                }
            }
        }
    }
    
    //
    // JMS Methods for Connection Administration 
    //

    public static QueueConnection createQueueConnection(
        Context         context,
        String          factoryName,
        String          userName,
        Object          password)
        throws NamingException, JMSException
    {
        // An EncryptedData password is decrypted first so the factory receives plain text. The
        // factory is looked up by JNDI name and cast to QueueConnectionFactory, which throws
        // ClassCastException if another type is bound there. A null userName selects the
        // no-credential factory call. The new connection belongs to the caller, who closes it with
        // closeConnection.
        final String method = "createQueueConnection";

        TRACE.entry2(method);

        if ((password != null) && (password instanceof EncryptedData))
        {
            password = ((EncryptedData)password).decryptToString();
        }

        Object connFactoryObj = context.lookup(factoryName);

        // Logs the class actually bound under factoryName, which shows what was found when the
        // cast below fails.
        if (TRACE.level3(method))
        {
            TRACE.info3(
                method,
                "Connection factory JNDI lookup returned an object of type " +
                    connFactoryObj.getClass().getName());
        }

        QueueConnectionFactory factory =
            (QueueConnectionFactory)connFactoryObj;

        QueueConnection connection = null;

        if (userName == null)
        {
            connection = factory.createQueueConnection();
        }
        else
        {
            connection =
                factory.createQueueConnection(userName, password.toString());
        }

        TRACE.exit2(method);

        return connection;
    }

    public static TopicConnection createTopicConnection(
        Context         context,
        String          factoryName,
        String          userName,
        Object          password)
        throws NamingException, JMSException
    {
        // Same flow as createQueueConnection, but for a TopicConnectionFactory and a
        // TopicConnection.
        final String method = "createTopicConnection";

        TRACE.entry2(method);

        if ((password != null) && (password instanceof EncryptedData))
        {
            password = ((EncryptedData)password).decryptToString();
        }

        Object connFactoryObj = context.lookup(factoryName);

        if (TRACE.level3(method))
        {
            TRACE.info3(
                method,
                "Connection factory JNDI lookup returned an object of type " +
                    connFactoryObj.getClass().getName());
        }

        TopicConnectionFactory factory =
            (TopicConnectionFactory)connFactoryObj;

        TopicConnection connection = null;

        if (userName == null)
        {
            connection = factory.createTopicConnection();
        }
        else
        {
            connection =
                factory.createTopicConnection(userName, password.toString());
        }

        TRACE.exit2(method);

        return connection;
    }


    /**
     * A null connection is ignored. Any Throwable from close is printed as a warning and
     * swallowed, so this can run in a finally block without hiding an earlier exception.
     */
    public static void closeConnection(Connection connection)
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Throwable t)
            {
                println(
                    "WARNING: Exception closing JMS connection" +
                    "\n" +
                    t.toString());
            }
        }
    }


    //
    // JMS Methods for Transaction Administration
    //

    public static void commitSession(Session session)
    throws JMSException
    {
        // Commits only a transacted session. A non-transacted one just gets a warning printed and
        // the method returns normally; a null session is a no-op.
        if (session != null)
        {
            if (session.getTransacted())
            {
                session.commit();
            }
            else
            {
                println("WARNING: Cannot commit a non-transacted session");
            }
        }
    }

    public static void rollbackSession(Session session)
    throws JMSException
    {
        // Mirrors commitSession: it rolls back only transacted sessions and prints a warning
        // otherwise.
        if (session != null)
        {
            if (session.getTransacted())
            {
                session.rollback();
            }
            else
            {
                println("WARNING: Cannot rollback a non-transacted session");
            }
        }
    }



    //
    // JMS Methods for Session Administration
    //

    public static QueueSession createQueueSession(
        QueueConnection queueConnection, String reliabilityMode)
    throws JMSException, GarrefenException
    {
        // The reliability-mode name picks the session type, in any letter case. "local" gives a
        // transacted session. "auto", "client" and "dups_ok" give a non-transacted session with
        // the matching acknowledge mode; for example "client" gives (false, CLIENT_ACKNOWLEDGE). A
        // blank or unknown name is not transacted, so it reaches getAcknowledgeMode, which throws
        // ConfigurationError.
        QueueSession queueSession = null;

        boolean isTransacted = isTransacted(reliabilityMode);
        if (isTransacted)
        {
            //
            // If the caller specified to work with the session in a local
            // transaction then the JMS Provider should ignore the value of the
            // acknowledge mode argument
            //

            int unusedAckMode = Session.AUTO_ACKNOWLEDGE;

            queueSession = queueConnection.createQueueSession(
                true,  // transacted
                unusedAckMode);
        }
        else
        {
            // Reached only for names that are not "local". Any name the enum does not know fails
            // here.
            int acknowledgeMode = getAcknowledgeMode(reliabilityMode);

            queueSession = queueConnection.createQueueSession(
                false, // transacted
                acknowledgeMode);
        }

        return queueSession;
    }

    public static TopicSession createTopicSession(
        TopicConnection topicConnection, String reliabilityMode)
    throws JMSException, GarrefenException
    {
        // Same mode selection as createQueueSession, applied to a TopicConnection.
        TopicSession topicSession = null;

        boolean isTransacted = isTransacted(reliabilityMode);
        if (isTransacted)
        {
            //
            // If the caller specified to work with the session in a local
            // transaction then the JMS Provider must ignore the value of the
            // acknowledge mode argument
            //

            int unusedAckMode = Session.AUTO_ACKNOWLEDGE;

            topicSession = topicConnection.createTopicSession(
                true,  // transacted
                unusedAckMode);
        }
        else
        {
            int acknowledgeMode = getAcknowledgeMode(reliabilityMode);

            topicSession = topicConnection.createTopicSession(
                false, // transacted
                acknowledgeMode);
        }

        return topicSession;
    }

    
    //
    // JMS Methods for Queue Administration
    //

    public static Queue createQueue(Context context, String destinationName)
    throws GarrefenException
    {
        // Looks up an administered Queue in JNDI rather than creating one on the provider. Any
        // failure, including a ClassCastException when the bound object is not a Queue, is wrapped
        // in GarrefenException.
        Queue queue = null;

        try
        {
            // The cast sits inside the try, so a wrong binding type is caught along with naming
            // errors.
            queue = (Queue)context.lookup(destinationName);
        }
        catch (Throwable t)
        {
            throw new GarrefenException(t);
        }

        return queue;
    }
    
    //
    // JMS Methods for Topic Administration
    //

    public static Topic createTopic(Context context, String destinationName)
    throws GarrefenException
    {
        // Same JNDI lookup as createQueue. A naming failure, or a bound object that is not a
        // Topic, is wrapped in GarrefenException.
        Topic topic = null;

        try
        {
            topic = (Topic)context.lookup(destinationName);
        }
        catch (Throwable t)
        {
            throw new GarrefenException(t);
        }

        return topic;
    }

    
    //
    // JMS Methods for Queue Sender Administration
    //
    
    public static QueueSender createQueueSender(QueueSession queueSession,
        Queue queue) throws JMSException
    {
        // The sender is tied to this queue and is later passed to send.
        return queueSession.createSender(queue);
    }


    public static void send(QueueSender    queueSender,
                            Message        message,
                            Map            deliveryOptionsMap)
        throws JMSException, GarrefenException
    {
        // Options not given keep the SendOptions defaults: persistent, Message.DEFAULT_PRIORITY
        // and Message.DEFAULT_TIME_TO_LIVE. A null map sends with all three. A bad option throws
        // GarrefenException before anything is sent.
        final String METHOD = "send";

        // The options are parsed once, and the same three values feed both the trace and the send
        // call. Example: {deliveryMode="non_persistent", priority="7"} gives NON_PERSISTENT, 7 and
        // Message.DEFAULT_TIME_TO_LIVE.
        SendOptions sendOptions = new SendOptions(deliveryOptionsMap);
        int deliveryMode = sendOptions.getDeliveryMode();
        int priority = sendOptions.getPriority();
        long timeToLive = sendOptions.getTimeToLive();

        if (TRACE.level3(METHOD))
        {
            TRACE.info(
                3L,
                METHOD,
                "Sending {0} message to Queue ''{1}'' : " +
                    "deliveryMode = {2} : " +
                    "priority = {3} : " +
                    "timeToLive = {4}",
                new Object[] { message.getClass().getName(),
                               queueSender.getQueue().getQueueName(),
                               new Integer(deliveryMode),
                               new Integer(priority),
                               new Long(timeToLive) });
        }

        // Passing all three values explicitly overrides whatever defaults the sender itself holds.
        queueSender.send(message, deliveryMode, priority, timeToLive);
    }

    //
    // JMS Methods for Topic Publisher Administration
    //

    public static TopicPublisher createTopicPublisher(
        TopicSession topicSession,
        Topic topic)
        throws JMSException
    {
        return topicSession.createPublisher(topic);
    }

    public static void publish(
        TopicPublisher topicPublisher,
        Message        message,
        Map            deliveryOptionsMap)
        throws JMSException, GarrefenException
    {
        // Topic counterpart of send. It applies the same SendOptions defaults and validation
        // before publishing.
        final String METHOD = "publish";

        SendOptions sendOptions = new SendOptions(deliveryOptionsMap);
        int deliveryMode = sendOptions.getDeliveryMode();
        int priority = sendOptions.getPriority();
        long timeToLive = sendOptions.getTimeToLive();

        if (TRACE.level3(METHOD))
        {
            TRACE.info(
                3L,
                METHOD,
                "Publishing {0} messsage to Topic ''{1}'' : " +
                    "deliveryMode = {2} : " +
                    "priority = {3} : " +
                    "timeToLive = {4}",
                new Object[] { message.getClass().getName(),
                               topicPublisher.getTopic().getTopicName(),
                               new Integer(deliveryMode),
                               new Integer(priority),
                               new Long(timeToLive) });
        }

        // As in send, the explicit delivery arguments take precedence over the publisher's own
        // defaults.
        topicPublisher.publish(message, deliveryMode, priority, timeToLive);
    }

    //
    // JMS Methods for Message Administration
    //

    public static TextMessage createTextMessage(Session session)
    throws JMSException
    {
        // Each message is created by the session that will send it; this and the following
        // creators only delegate to the session.
        return session.createTextMessage();
    }

    public static TextMessage createTextMessage(Session session, String text)
    throws JMSException
    {
        return session.createTextMessage(text);
    }

    public static MapMessage createMapMessage(Session session)
    throws JMSException
    {
        return session.createMapMessage();
    }

    public static BytesMessage createBytesMessage(Session session)
    throws JMSException
    {
        return session.createBytesMessage();
    }

    public static ObjectMessage createObjectMessage(Session session)
    throws JMSException
    {
        return session.createObjectMessage();
    }

    public static StreamMessage createStreamMessage(Session session)
    throws JMSException
    {
        return session.createStreamMessage();
    }

    /**
     * Builds a multi-line text report of a message. Every provider call sits in its own try/catch,
     * so a failing getter leaves a placeholder instead of aborting the report. The placeholder is
     * null for string headers, "unknown" for the timestamp and "#N/A#" for the rest. Even a null
     * msg yields a report made entirely of placeholders. When conn is given, the JMSX property
     * names listed in its metadata are reported as well.
     */
    public static String getMessageDetails(Connection conn, Message msg)
    {
        final String UNKNOWN = "#N/A#";

        StringBuffer buf = new StringBuffer();
        
        String messageId = null;
        try
        {
            messageId = msg.getJMSMessageID();
        }
        catch (Throwable t)
        {
        }
        
        String type = null;
        try
        {
            type = msg.getJMSType();
        }
        catch (Throwable t)
        {
        }

        // The body type is taken from the first message subtype that matches; a message
        // implementing none of them stays "#N/A#".
        String bodyType = UNKNOWN;
        if (msg instanceof TextMessage)
        {
            bodyType = "TEXT";
        }
        else if (msg instanceof MapMessage)
        {
            bodyType = "MAP";
        }
        else if (msg instanceof BytesMessage)
        {
            bodyType = "BYTES";
        }
        else if (msg instanceof StreamMessage)
        {
            bodyType = "STREAM";
        }
        else if (msg instanceof ObjectMessage)
        {
            bodyType = "OBJECT";
        }
        
        String timestamp = "unknown";
        try
        {
            long tstamp = msg.getJMSTimestamp();
            timestamp = Long.toString(tstamp);
        }
        catch (Throwable t)
        {
        }

        String correlationId = null;
        try
        {
            correlationId = msg.getJMSCorrelationID();
        }
        catch (Throwable t)
        {
        }

        String deliveryMode = UNKNOWN;
        try
        {
            int delMode = msg.getJMSDeliveryMode();
            deliveryMode = Integer.toString(delMode);
        }
        catch (Throwable t)
        {
        }

        String redelivered = UNKNOWN;
        try
        {
            boolean redel = msg.getJMSRedelivered();
            redelivered = Boolean.toString(redel);
        }
        catch (Throwable t)
        {
        }

        // The trailing extra semicolon is an empty statement and changes nothing.
        String expiration = UNKNOWN;;
        try
        {
            long expir = msg.getJMSExpiration();
            expiration = Long.toString(expir);
        }
        catch (Throwable t)
        {
        }

        String priority = UNKNOWN;
        try
        {
            int priori = msg.getJMSPriority();
            priority = Integer.toString(priori);
        }
        catch (Throwable t)
        {
        }

        String hasReplyTo = UNKNOWN;
        try
        {
            Destination dest = msg.getJMSReplyTo();
            // Only the presence of a reply-to destination is reported, not the destination itself.
            hasReplyTo = (dest != null) ? "YES" : "NO";
        }
        catch (Throwable t)
        {
        }
        
        // The header lines come in a fixed order, followed by one "name = value" line per
        // property.
        buf.append("BODY TYPE        = " + bodyType); buf.append("\n");
        buf.append("Has REPLY_TO?    = " + hasReplyTo); buf.append("\n");
        buf.append("JMSMessageID     = " + messageId); buf.append("\n");
        buf.append("JMSType          = " + type); buf.append("\n");
        buf.append("JMSTimestamp     = " + timestamp); buf.append("\n");
        buf.append("JMSCorrelationID = " + correlationId); buf.append("\n");
        buf.append("JMSDeliveryMode  = " + deliveryMode); buf.append("\n");
        buf.append("JMSRedelivered   = " + redelivered); buf.append("\n");
        buf.append("JMSExpiration    = " + expiration); buf.append("\n");
        buf.append("JMSPriority      = " + priority); buf.append("\n");

        Enumeration extProps = null;
        try
        {
            extProps = msg.getPropertyNames();
        }
        catch (Throwable t)
        {
        }
        if (extProps != null)
        {
            while (extProps.hasMoreElements())
            {
                // JMS property names are Strings, so the cast holds; a value that cannot be read
                // prints as "#N/A#".
                String propName = (String)extProps.nextElement();
                Object propValue = UNKNOWN;
                try
                {
                    propValue = msg.getObjectProperty(propName);
                }
                catch (Throwable t)
                {
                }

                buf.append(propName + " = " + propValue);
                buf.append("\n");
            }
        }

        // Lists the JMSX names the provider supports, whether or not this message sets them. A
        // name the message lacks prints as null, because getObjectProperty returns null for an
        // absent property.
        if (conn != null)
        {
            Enumeration stdProps = null;
            try
            {
                stdProps = conn.getMetaData().getJMSXPropertyNames();
            }
            catch (Throwable t)
            {
            }
            if (stdProps != null)
            {
                while (stdProps.hasMoreElements())
                {
                    String propName = (String)stdProps.nextElement();
                    Object propValue = UNKNOWN;
                    try
                    {
                        propValue = msg.getObjectProperty(propName);
                    }
                    catch (Throwable t)
                    {
                    }
                    
                    buf.append(propName + " = " + propValue);
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }


    /**
     * Blank or unknown names return false, so unrecognised modes are rejected later by
     * getAcknowledgeMode instead of here.
     */
    private static boolean isTransacted(String acknowledgeStr)
    {
        JmsReliableMessagingEnum en = JmsReliableMessagingEnum.getByName(acknowledgeStr);
        return en == null ? false : en.isLocalTransaction();
    }
    
    /**
     * Maps a mode name to the JMS acknowledge constant held by the enum. Example: "dups_ok" gives
     * Session.DUPS_OK_ACKNOWLEDGE. A blank or unknown name throws ConfigurationError.
     */
    private static int getAcknowledgeMode(String acknowledgeModeStr)
        throws GarrefenException
    {
        JmsReliableMessagingEnum en = JmsReliableMessagingEnum.getByName(acknowledgeModeStr);
        
        if (en == null)
            throw new ConfigurationError("Unrecognized reliable messaging type '" + acknowledgeModeStr + "'");
        
        return en.getAckType();
    }
    
    
    //
    // Private Types
    //

    private static class SendOptions
    {
         /**
          * The fields start at the JMS defaults, and the constructor overwrites only those whose
          * keys are present.
          */
         int _deliveryMode = DeliveryMode.PERSISTENT;
         int _priority = Message.DEFAULT_PRIORITY;
         long _timeToLive = Message.DEFAULT_TIME_TO_LIVE;
         
         /**
          * A null map keeps all three defaults. Each present option is checked, and the first
          * invalid one throws GarrefenException carrying a message key and the offending text.
          */
         public SendOptions(Map sendOptionsMap)
         throws GarrefenException
         {
             if (sendOptionsMap != null)
             {
                // The delivery mode value is cast to String. A value of any other type fails with
                // ClassCastException, unlike priority and time-to-live, which go through toString.
                String deliveryModeStr =
                    (String)sendOptionsMap.get(JmsWriter.DELIVERY_MODE);
                if (deliveryModeStr != null)
                {
                    // The comparison ignores case, so "persistent" and "Persistent" are both
                    // accepted.
                    if (deliveryModeStr.equalsIgnoreCase(
                            JmsWriter.DELIVERY_MODE_OPT_PERSISTENT))
                    {
                        _deliveryMode = DeliveryMode.PERSISTENT;
                    }
                    else if (deliveryModeStr.equalsIgnoreCase(
                            JmsWriter.DELIVERY_MODE_OPT_NONPERSISTENT))
                    {
                        _deliveryMode = DeliveryMode.NON_PERSISTENT;
                    }
                    else
                    {
                        ErrorMessage msg = new ErrorMessage(
                            Severity.ERROR,
                            "JMS_UNRECONGIZED_DELEVERY_MODE",
                            deliveryModeStr);
                        throw new GarrefenException(msg);
                    }
                }
                // Accepts any object whose toString parses as an int, so both Integer 7 and "7"
                // work. No range check is applied here; the value goes to the provider as given.
                Object priorityObj = sendOptionsMap.get(JmsWriter.PRIORITY);
                if (priorityObj != null)
                {
                    String priorityStr = priorityObj.toString();
                    try
                    {
                        _priority = Integer.parseInt(priorityStr);
                    }
                    catch (Throwable t)
                    {
                        ErrorMessage msg = new ErrorMessage(
                            Severity.ERROR,
                            "JMS_INVALID_PROIRTY",
                            priorityStr);
                        throw new GarrefenException(msg);
                    }
                }
                // Time-to-live is in milliseconds. A Long or a String such as "60000" both parse.
                Object timeToLiveObj = sendOptionsMap.get(JmsWriter.TIME_TO_LIVE);
                if (timeToLiveObj != null)
                {
                    String timeToLiveStr = timeToLiveObj.toString();
                    try
                    {
                        _timeToLive = Long.parseLong(timeToLiveStr);
                    }
                    catch (Throwable t)
                    {
                        ErrorMessage msg = new ErrorMessage(
                            Severity.ERROR,
                            "JMS_INVALID_TTL",
                            timeToLiveStr);
                        throw new GarrefenException(msg);
                    }
                }
             }
         }
         
         /**
          * These getters return the values settled by the constructor; nothing changes them
          * afterwards.
          */
         public int getDeliveryMode()
         {
             return _deliveryMode;
         }

         public int getPriority()
         {
             return _priority;
         }

         public long getTimeToLive()
         {
             return _timeToLive;
         }

    }

    
    /**
     * Warnings from closeConnection, commitSession and rollbackSession go through this method to
     * Util.println.
     */
    static void println(Object o) { Util.println(o); }

    /**
     * Helper that gets a required String entry from a Map.
     */
     static String getRequiredStringMapEntry(Map map, String key)
     throws GarrefenException
     {
         // A key that maps to null counts as missing. The type check is then left to
         // getOptionalStringMapEntry, so {destinationName=5} passes this test and fails there with
         // JMS_INVALID_TYPE. A null map throws NullPointerException.
         if (map.get(key) == null)
         {
             ErrorMessage msg = new ErrorMessage(
                 Severity.ERROR,
                 "JMS_MISSING_KEY",
                 key);
             
             throw new GarrefenException(msg);
         }
         
         return getOptionalStringMapEntry(map, key);
     }


     /**
      * An absent or null value returns null. A value that is not a String throws JMS_INVALID_TYPE,
      * with the key and the value's class name as parameters.
      */
     static String getOptionalStringMapEntry(Map map, String key)
         throws GarrefenException
     {
         String result = null;

         Object obj = map.get(key);
         if (obj != null)
         {
             if (!(obj instanceof String))
             {
                 Object[] params = { key, obj.getClass().getName() };
                 ErrorMessage msg = new ErrorMessage(
                     Severity.ERROR,
                     "JMS_INVALID_TYPE",
                     params);
                 throw new GarrefenException(msg);
             }
             
             result = (String)obj;
         }

         return result;
     }

    /**
     * Typesafe enum of the four reliability modes, each pairing a transacted flag with an
     * acknowledge mode. The constructor and getByName both upper-case the name, so the letter case
     * of the caller's string does not matter.
     */
    public static final class JmsReliableMessagingEnum
        extends com.garrefen.util.Enum
    {
        /** Acknowledge type for local transactions, outside the range of the JMS acknowledge modes */
        private static final int RM_LOCAL_TRANSACTION = 235711;

        /**
         * Holds a JMS acknowledge constant, or RM_LOCAL_TRANSACTION for LOCAL.
         */
        private final int     _type;
        /**
         * True only for LOCAL; it selects a transacted session in createQueueSession and
         * createTopicSession.
         */
        private final boolean _local;

        /**
         * Creates a reliable messaging mode.
         *
         * @param name
         * @param displayName
         * @param local
         * @param type
         */
        JmsReliableMessagingEnum(String name, String displayName, boolean local, int type) {
            super(name.toUpperCase(), displayName, null);
            _type = type;
            _local = local;
        }

        /**
         * For LOCAL this returns RM_LOCAL_TRANSACTION. The session helpers never pass that value
         * to JMS, because their transacted branch uses AUTO_ACKNOWLEDGE.
         */
        public int getAckType() {
            return _type;
        }

        public boolean isLocalTransaction() {
            return _local;
        }

        //
        // Enum values
        //
        public static final JmsReliableMessagingEnum AUTO =
            new JmsReliableMessagingEnum("auto", "JMS_RELIABLEMSGENUM_AUTO",
                false, Session.AUTO_ACKNOWLEDGE);

        public static final JmsReliableMessagingEnum CLIENT =
            new JmsReliableMessagingEnum("client", "JMS_RELIABLEMSGENUM_CLIENT",
                false, Session.CLIENT_ACKNOWLEDGE);

        /**
         * Stored under the upper-cased name "DUPS_OK", so callers write "dups_ok" in any case.
         */
        public static final JmsReliableMessagingEnum DUPS =
            new JmsReliableMessagingEnum("dups_ok", "JMS_RELIABLEMSGENUM_DUPS",
                false, Session.DUPS_OK_ACKNOWLEDGE);

        public static final JmsReliableMessagingEnum LOCAL =
            new JmsReliableMessagingEnum("local", "JMS_RELIABLEMSGENUM_LOCAL",
                true, RM_LOCAL_TRANSACTION);


        //
        // Helpers
        //

        public static JmsReliableMessagingEnum getByName(String name) {
            // A null or blank name returns null without a lookup, and callers treat null as "not
            // recognised".
            JmsReliableMessagingEnum ret = null;

            if (StringUtil.isNotBlank(name)) {
                Class clazz = JmsReliableMessagingEnum.class;

                ret = (JmsReliableMessagingEnum)com.garrefen.util.Enum.getEnumByName(clazz, name.toUpperCase());
            }

            return ret;
        }

        /**
         * Delegates to the base Enum helper for this class's values.
         */
        public static Map toMap() {
            return com.garrefen.util.Enum.toMap(JmsReliableMessagingEnum.class);
        }
    }

}
