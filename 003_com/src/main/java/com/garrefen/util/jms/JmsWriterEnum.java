/*
 * Enumerates the JMS writer kinds, queue and topic, each bound to the implementation class it
 * builds. newInstance constructs that class reflectively through its public constructor taking a
 * Map. Names are stored upper-cased and getByName upper-cases its argument, so lookup ignores
 * case.
 */
package com.garrefen.util.jms;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.Enum;
import com.garrefen.util.StringUtil;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Constructor;
import java.util.Map;

public final class JmsWriterEnum extends Enum
{
    private JmsWriterEnum( String name,
                         String displayName,
                         Class clazz ) 
    {
        super( name.toUpperCase(), displayName, null );
        _class = clazz;
    } 
    
    /**
     * Constructor signature every writer class listed here must declare publicly: a single Map of
     * options.
     */
    private static final Class[] PARAMS = {Map.class};
    
    private Class _class;
    
    public static final JmsWriterEnum QUEUE =
        new JmsWriterEnum( "queue",
                         "JMS_WRITER_QUEUE",
                         JmsQueueWriter.class);
    public static final JmsWriterEnum TOPIC =
        new JmsWriterEnum( "topic",
                         "JMS_WRITER_TOPIC",
                         JmsTopicWriter.class);

    
    public static JmsWriterEnum getByName( String name)
    {
       assert( StringUtil.isNotBlank( name ));
       return (JmsWriterEnum)getEnumByName( JmsWriterEnum.class, name.toUpperCase() );
    }
    
    /**
     * Missing-constructor, access and instantiation failures from reflection are wrapped in
     * ConfigurationError; a GarrefenException caught here is rethrown unchanged. The assert runs
     * only when assertions are enabled.
     */
    JmsWriter newInstance( Map options )
        throws GarrefenException
    {
        assert(options != null);
        try
        {
             Constructor constructor = _class.getConstructor(PARAMS);
             Object[] args = {options};
             return (JmsWriter)constructor.newInstance(args);
        }
        catch(Exception ex)
        {
            if ( ex instanceof GarrefenException) throw (GarrefenException)ex;
            throw new ConfigurationError(ex);
        }
    }
    
    public static Map toMap()
    {
        return Enum.toMap( JmsWriterEnum.class );
    }
    
}
