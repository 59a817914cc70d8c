/*
 * Sends JMS messages to a queue whose settings come from the configuration map handled by
 * JmsWriterBase. The constructor looks up the queue, opens a connection and session, hands both to
 * the base class, then creates the sender that write uses for every message.
 */
package com.garrefen.util.jms;

import com.garrefen.util.GarrefenException;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;

public class JmsQueueWriter
    extends JmsWriterBase
{

    public static final String code_id =
        "$Id: JmsQueueWriter.java,v 1.6 2008/11/05 21:59:05 devuser Exp $";

    private QueueSender _queueSender;

    public JmsQueueWriter(Map configOptions)
        throws GarrefenException
    {
        super(configOptions);

        // Declared before the try so the catch can close a connection opened before a later step
        // failed; it is still null if the failure came earlier.
        QueueConnection queueConnection = null;
        try
        {
            Context context = getContext();

            Queue queue = JmsUtil.createQueue(context, getDestinationName());

            String userName = getUserName();
            Object password = getPassword();
            queueConnection = JmsUtil.createQueueConnection(context, getFactoryName(), userName, password);
            setConnection(queueConnection);

            QueueSession queueSession = JmsUtil.createQueueSession(queueConnection, getReliabilityMode());
            setSession(queueSession);
            _queueSender = JmsUtil.createQueueSender(queueSession, queue);
        }
        catch (Throwable t)
        {
            // Any failure, errors included, is wrapped in GarrefenException after the connection
            // is closed.
            JmsUtil.closeConnection(queueConnection);
            throw new GarrefenException(t);
        }
    }

    public void write(Message message, Map writeOptions)
        throws GarrefenException, JMSException
    {
        // Each write reuses the sender and session built in the constructor; the connection stays
        // open.
        JmsUtil.send(_queueSender, message, writeOptions);
    }
}
