package com.sun.idm.profiler.common.binaryobject;

import com.garrefen.util.GarrefenException;

import java.io.IOException;

/**
 * Reads and writes instances of one class in the binary object format.
 */
public interface BinaryObjectSerializer {
    /**
     * Returns a version number for the current serializer.  If the
     * object written to the binary format needs to that the format
     * of the serialized data changes in between version increment
     * the serial version.
     *
     * @return Version of the binary output format.
     */
    public int getSerialVersion();

    /**
     * Returns the name of the class that can be serialized by this
     * serializer.
     *
     * @return Class name of the object.
     */
    public String getHandledClass();

    /**
     * Deserialize an object and return it.
     *
     * @param context       Used for reading contained objects.
     *
     * @return A read object instance.
     */
    public Object deserializeObject(BinarySerializationContext context)
        throws IOException, GarrefenException;

    /**
     * Serialize the object.
     *
     * @param context       Used for writing contained objects.
     * @param object        Object to serialize.
     */
    public void serializeObject(BinarySerializationContext context, Object object)
        throws IOException;

}
