/*
 * Publishes JMS messages to a topic set up the same way as the queue writer: the constructor
 * resolves the topic, opens a connection and session, registers them with JmsWriterBase and
 * creates the publisher. write publishes and leaves the connection open for reuse, while
 * writeAndClose publishes once and then closes the connection.
 */
package com.garrefen.util.jms;

import com.garrefen.util.GarrefenException;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;

public class JmsTopicWriter
    extends JmsWriterBase
{

    public static final String code_id =
        "$Id: JmsTopicWriter.java,v 1.6 2008/11/05 21:59:05 devuser Exp $";

    private TopicPublisher _topicPublisher;

    public JmsTopicWriter(Map configOptions)
        throws GarrefenException
    {
        super(configOptions);

        // Declared outside the try so the catch can close a connection opened before a later step
        // failed.
        TopicConnection topicConnection = null;
        try
        {
            Context context = getContext();

            Topic topic = JmsUtil.createTopic(context, getDestinationName());

            topicConnection = JmsUtil.createTopicConnection(context, getFactoryName(), getUserName(), getPassword());
            setConnection(topicConnection);

            TopicSession topicSession = JmsUtil.createTopicSession(topicConnection, getReliabilityMode());
            setSession(topicSession);
            _topicPublisher = JmsUtil.createTopicPublisher(topicSession, topic);
        }
        catch (Throwable t)
        {
            // The partly opened connection is closed before the cause is wrapped in
            // GarrefenException.
            JmsUtil.closeConnection(topicConnection);
            throw new GarrefenException(t);
        }
    }

    public void write(Message message, Map writeOptions)
        throws GarrefenException, JMSException
    {
        // The connection stays open after this call, so many messages can be published through one
        // writer.
        JmsUtil.publish(_topicPublisher, message, writeOptions);
    }

    public void writeAndClose(Message message, Map writeOptions)
        throws JMSException, GarrefenException
    {
        try
        {
            JmsUtil.publish(_topicPublisher, message, writeOptions);
        }
        finally
        {
            // The finally closes the connection even when publishing throws, so the caller still
            // sees the JMSException.
            JmsUtil.closeConnection(_connection);
        }
    }
}
