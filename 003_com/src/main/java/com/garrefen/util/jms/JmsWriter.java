package com.garrefen.util.jms;

import com.garrefen.util.GarrefenException;

import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * This is meant to provide a more convenient way to write to a JMS queue.
 */
public interface JmsWriter {
    public static final String code_id = "$Id: JmsWriter.java,v 1.8 2008/11/05 21:59:05 devuser Exp $";

    /** Mandatory - Name of the destination, either a Queue or a Topic */
    public static final String DESTINATION_NAME = "destinationName";

    /** Mandatory - JNDI lookup property for the connection factory */
    public static final String FACTORY_NAME = "factoryName";

    /**
     * Mandatory - Reliability mode, one of the names of
     * JmsUtil.JmsReliableMessagingEnum
     */
    public static final String RELIABILITY_MODE = "reliabilityMode";

    /** 
     * Optional - Pairs whose keys must correspond to the names of the 
     * Context.* constants
     */
    public static final String JNDI_PROPERTIES = "jndiProperties";

    /**
     * Optional connection user name. When it is null, JmsUtil connects with the factory's default
     * identity and does not use the password.
     */
    public static final String USERNAME = "userName";
    /**
     * May hold an EncryptedData, which JmsUtil decrypts before connecting; any other value is
     * passed as its toString().
     */
    public static final String PASSWORD = "password";

    //
    // Keys of the delivery options map
    //

    /**
     * Optional - Values: PERSISTENT or NON_PERSISTENT
     */
    public static final String DELIVERY_MODE = "deliveryMode";

    /**
     * Optional - When specifying PERSISTENT for the deliveryMode
     */
    public static final String DELIVERY_MODE_OPT_PERSISTENT = "PERSISTENT";

    /**
     * Optional - When specifying NON_PERSISTENT for the deliveryMode
     */
    public static final String DELIVERY_MODE_OPT_NONPERSISTENT = "NON_PERSISTENT";

    /**
     * Priority of message delivery; the JMS default value is 4.
     */
    public static final String PRIORITY = "priority";

    /**
     * Duration in milliseconds
     */
    public static final String TIME_TO_LIVE = "timeToLive";

    public TextMessage createTextMessage() throws JMSException;

    public TextMessage createTextMessage(String body) throws JMSException;

    public MapMessage createMapMessage() throws JMSException;

    public StreamMessage createStreamMessage() throws JMSException;

    public ObjectMessage createObjectMessage() throws JMSException;

    public BytesMessage createBytesMessage() throws JMSException;

    /**
     * Writes the message using the given delivery options.
     *
     * @param message
     * @param putOpts
     * @throws GarrefenException
     * @throws JMSException
     */
    public void write(Message message, Map putOpts)
	    throws GarrefenException, JMSException;

    public void writeAndCommit(Message message, Map putOpts)
        throws GarrefenException, JMSException;

    public void writeAndCommitAndClose(Message message, Map putOpts)
        throws GarrefenException, JMSException;

    public void commit() throws JMSException;

    public void rollback() throws JMSException;

    public void close();

    public boolean isTransacted() throws JMSException;

}
