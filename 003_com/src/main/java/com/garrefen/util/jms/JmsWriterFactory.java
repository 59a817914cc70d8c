/*
 * Static entry points that pick the queue or topic JmsWriterEnum constant and let its newInstance
 * build the writer, passing the options map unchanged to the writer's constructor. The private
 * constructor keeps the class from being instantiated.
 */
package com.garrefen.util.jms;

import com.garrefen.util.GarrefenException;

import java.util.Map;

public final class JmsWriterFactory extends Object
{
    
    private JmsWriterFactory()
    {
        
    }
    
    public static JmsWriter createJmsQueueWriter( Map queueWriterOptions )
        throws GarrefenException
    {
        return newJmsWriter( JmsWriterEnum.QUEUE, queueWriterOptions );
    }
    
    public static JmsWriter createJmsTopicWriter( Map topicWriterOptions )
        throws GarrefenException
    {
        return newJmsWriter( JmsWriterEnum.TOPIC, topicWriterOptions );
    }
    
    public static JmsWriter newJmsWriter( JmsWriterEnum em, Map options )
        throws GarrefenException
    {
        return em.newInstance(options);
    }

}
