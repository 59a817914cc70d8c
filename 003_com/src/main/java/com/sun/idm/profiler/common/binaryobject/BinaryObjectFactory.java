package com.sun.idm.profiler.common.binaryobject;

import com.garrefen.util.GarrefenException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the main private API used by serializers to serialize
 * and deserialize objects from a binary format.  Clients of this class
 * must call {@link #createTopLevel(InputStream)} to deserialize an
 * object from a stream.
 */
public class BinaryObjectFactory {
    /**
     * Class ID.
     */
    public static final String code_id =
        "$Id: BinaryObjectFactory.java,v 1.3 2008/11/05 21:58:23 devuser Exp $";

    /**
     * Serializers used for writing, keyed by handled class name.
     */
    private static Map _preferedSerializer = new HashMap();

    /**
     * Serializers used for reading, keyed by type and version.
     */
    private static Map _versionedRegistry = new HashMap();

    /**
     * Magic number written at the start of every stream.
     */
    private static final int MAGIC = 0xf34c;

    /**
     * Version of the stream format.
     */
    private static final int FRAMEWORK_VERSION = 0x01;

    // Kinds of entries written to the stream.
    private static final byte KIND_NORMAL_VALUE = 10;

    /**
     * Marks an object that is added to the interned table after it is read, so later entries can
     * refer to it by index.
     */
    private static final byte KIND_INTERNED_VALUE = 11;

    /**
     * Followed by a 4-byte index into the interned table instead of the object's type info and
     * data.
     */
    private static final byte KIND_INTERNED_REFERENCE = 12;

    /**
     * Written on its own, with no type info or data after it.
     */
    private static final byte KIND_NULL = 13;

    /**
     * No one can create this factory.
     */
    private BinaryObjectFactory() {
    }

    /**
     * Register a new object serializer.
     *
     * @param serializer    The new serializer.
     * @param preferred     If true use this serializer when serializing
     *                      instances.
     */
    public static synchronized void registerSerializer(BinaryObjectSerializer serializer,
                                                       boolean preferred) {
        // The duplicate check keys on class name and version together, so several versions of one
        // class can be registered for reading.
        TypeInfo key = new TypeInfo(serializer.getHandledClass(),
                                    serializer.getSerialVersion());
        if (_versionedRegistry.containsKey(key)) {
            throw new IllegalArgumentException("Serializer already registered " +
                                               key);
        }

        _versionedRegistry.put(key, serializer);
        // Only one serializer per class may be preferred, and it decides which version new streams
        // are written with.
        if (preferred) {
            if (_preferedSerializer.containsKey(serializer.getHandledClass())) {
                throw new IllegalArgumentException("Serializer already registered " +
                                                   key.type);
            }
            _preferedSerializer.put(serializer.getHandledClass(), serializer);
        }
    }

    /**
     * Deserialize an object from an InputStream.
     *
     * @param in            Stream to read object from.
     *
     * @return The deserialized object instance.
     */
    public static Object createTopLevel(InputStream in) throws IOException,
                                                               GarrefenException
    {
        DataInputStream dis = new DataInputStream(in);

        // Read and verify the magic number.
        int magic = dis.readInt();
        // Both header fields are 4-byte big-endian ints, read in the same order toBinaryTopLevel
        // writes them.
        if (magic != MAGIC) {
            throw new IOException("Bad magic number: " + magic);
        }

        // Read and verify the version.
        int version = dis.readInt();
        if (version != FRAMEWORK_VERSION) {
            throw new IOException("Unsupported binary object version: " +
                                  version);
        }

        // Every stream gets a fresh context, so interned indexes in each stream count from 0.
        BinarySerializationContext context =
            new BinarySerializationContext(dis);

        return createChild(context);
    }

    /**
     * This API may be used by serializers implementing composite objects
     * to read the objects contained within another object.
     *
     * @param context       Context object used for serializing or
     *                      deserializing contained objects.
     *
     * @return Deserialized object.
     *
     * @see #toBinaryChild(BinarySerializationContext, Object, boolean)
     */
    public static Object createChild(BinarySerializationContext context)
        throws IOException, GarrefenException
    {
        DataInputStream din = context.getInputStream();
        int kind = din.readByte();

        if (kind == KIND_NULL) {
            return null;
        }
        else if (kind == KIND_NORMAL_VALUE) {
            // Normal values are not added to the table, so no later reference can point at them.
            return readObjectTypeInfo(context).deserializeObject(context);
        }
        else if (kind == KIND_INTERNED_VALUE) {
            BinaryObjectSerializer serializer = readObjectTypeInfo(context);
            Object rv = serializer.deserializeObject(context);
            // The value is added only after it and everything inside it has been read, matching
            // the writer, which adds after serializeObject. Example: the first interned String in
            // a stream puts its type info at index 0 and the String at index 1.
            context.addObject(rv);
            return rv;
        }
        else if (kind == KIND_INTERNED_REFERENCE) {
            int index = din.readInt();
            Object obj = context.getObjectForIndex(index);
            // Null here means the index is outside the table.
            if (obj == null) {
                throw new IOException("Invalid binary object: reference to " +
                                      "non existent object " + index);
            }
            return obj;
        }
        else {
            throw new IOException("Invalid binary object: unexpected kind: " +
                                  kind);
        }
    }

    /**
     * Serialize an object to an output stream.
     *
     * @param out           Stream that object will be written to.
     * @param object        Object to write to stream.
     */
    public static void toBinaryTopLevel(OutputStream out, Object object)
        throws IOException
    {
        DataOutputStream dout = new DataOutputStream(out);

        // First write a magic number then a version number.
        dout.writeInt(MAGIC);
        dout.writeInt(FRAMEWORK_VERSION);

        BinarySerializationContext context =
            new BinarySerializationContext(dout);

        // The top-level object is not interned; only children written with intern true can be
        // shared.
        toBinaryChild(context, object, false);

        // This flushes the underlying stream, which stays open and belongs to the caller.
        dout.flush();
    }

    /**
     * This API may be used by serializers implementing composite objects
     * to write the objects contained within another object.
     *
     * @param context       Context object used for serializing or
     *                      deserializing contained objects.
     * @param object        Object to write to stream.
     * @param intern        If true users of this method when serializing
     *                      reference the same object multiple times
     *                      then the object will only be serialized once.
     *                      In other words, object identity will be tracked
     *                      between calls when intern is true.
     *
     * @see #createChild(BinarySerializationContext)
     */
    public static void toBinaryChild(BinarySerializationContext context,
                                     Object object, boolean intern)
        throws IOException
    {
        DataOutputStream dout = context.getOutputStream();

        // If the object is null we just write a kind.
        if (object == null) {
            dout.writeByte(KIND_NULL);
        }
        // If we are not interning an object just serialize it.
        else if (!intern) {
            dout.writeByte(KIND_NORMAL_VALUE);

            BinaryObjectSerializer serializer;
            // Read under the class lock because registerSerializer changes the same plain HashMap
            // under that lock.
            synchronized (BinaryObjectFactory.class) {
                // Lookup is by exact runtime class name, so a subclass of a handled class finds no
                // serializer.
                serializer = (BinaryObjectSerializer)
                    _preferedSerializer.get(object.getClass().getName());
            }
            if (serializer == null) {
                throw new IOException("No serializer registered for class: " +
                                      object.getClass().getName());
            }

            writeObjectTypeInfo(context, serializer);
            serializer.serializeObject(context, object);
        }
        // If we are interning then need to see if the object already
        // exists.
        else {
            // The table is a HashMap, so interning matches by equals and hashCode, not identity:
            // two distinct but equal Strings are written once.
            int index = context.getIndexForObject(object);
            // If it is not there then add it.
            if (index == -1) {
                dout.writeByte(KIND_INTERNED_VALUE);

                BinaryObjectSerializer serializer;
                synchronized (BinaryObjectFactory.class) {
                    serializer = (BinaryObjectSerializer)
                        _preferedSerializer.get(object.getClass().getName());
                }
                if (serializer == null) {
                    throw new IOException("No serializer registered for class: " +
                                          object.getClass().getName());
                }

                writeObjectTypeInfo(context, serializer);
                serializer.serializeObject(context, object);
                // The object is added after its contents are written so that indexes given to
                // nested interned objects match those the reader assigns. An object reached again
                // while its own contents are being written is not yet in the table.
                context.addObject(object);
            }
            else {
                dout.writeByte(KIND_INTERNED_REFERENCE);
                // The index is a position in the context table, which type entries and interned
                // objects share.
                dout.writeInt(index);
            }
        }
    }

    /**
     * Writes the type and version handled by the serializer.  The pair is
     * interned, so it is written in full only the first time.
     */
    private static void writeObjectTypeInfo(BinarySerializationContext context,
                                            BinaryObjectSerializer serializer)
        throws IOException
    {
        DataOutputStream dout = context.getOutputStream();

        String type = serializer.getHandledClass();
        int version = serializer.getSerialVersion();

        Object typeInfo = new TypeInfo(type, version);

        // Type entries share one index sequence with interned objects in the same context.
        int typeIndex = context.getIndexForObject(typeInfo);
        if (typeIndex == -1) {
            // The writer adds the entry before writing its bytes and the reader adds it after
            // reading them. Both happen before the object's data, so both sides give it the same
            // index.
            context.addObject(typeInfo);
            dout.writeByte(KIND_INTERNED_VALUE);
            // Write type info.
            dout.writeUTF(type);
            dout.writeInt(version);
        }
        else {
            dout.writeByte(KIND_INTERNED_REFERENCE);
            dout.writeInt(typeIndex);
        }
    }

    /**
     * Reads a type and version, either in full or as a reference to an
     * earlier one, and returns the serializer registered for it.
     */
    private static BinaryObjectSerializer readObjectTypeInfo(BinarySerializationContext context)
        throws IOException
    {
        DataInputStream din = context.getInputStream();

        byte kind = din.readByte();

        TypeInfo typeInfo;
        if (kind == KIND_INTERNED_VALUE) {
            String type = din.readUTF();
            int version = din.readInt();
            typeInfo = new TypeInfo(type, version);

            context.addObject(typeInfo);
        }
        else if (kind == KIND_INTERNED_REFERENCE) {
            int index = din.readInt();
            Object object = context.getObjectForIndex(index);
            // This also rejects an index outside the table (null) or one that points at an
            // interned object rather than a type.
            if (!(object instanceof TypeInfo)) {
                throw new IOException("Corrupt binary object: object at index " +
                                      index + " is not a type: " + object);
            }

            typeInfo = (TypeInfo)object;
        }
        else {
            throw new IOException("Corrupt binary object: unexpected kind: " +
                                  kind);
        }

        BinaryObjectSerializer rv;
        synchronized (BinaryObjectFactory.class) {
            // Lookup uses class name and version, so an older stream still reads as long as a
            // serializer for its version is registered, preferred or not.
            rv = (BinaryObjectSerializer)_versionedRegistry.get(typeInfo);
        }
        if (rv == null) {
            throw new IOException("Unsupported version " + typeInfo.version +
                                  " for class " + typeInfo.type);
        }

        return rv;
    }

    /**
     * Need to serialize objects that are interned.  We also need to
     * serialize a key object that is used to figure out which serializer
     * object should deserialize the object.  The problem is that there
     * are situations where the key object is the same Java object but
     * instances of the type that are written may be of a different
     * version.  So essentially we need to treat this key object as an
     * interned object too.
     */
    private static class TypeInfo
    {
        public String type;

        public int version;

        /**
         * No no-arg constructor to ensure that the type and version fields
         * get initialized.
         */
        public TypeInfo(String type, int version)
        {
            this.type = type;
            this.version = version;
        }

        /**
         * Hash code must be based on type only.
         *
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // Type alone is enough because equal instances always share a type, and versions of
            // one class just share a bucket. A null type throws here.
            return type.hashCode();
        }

        /**
         * Object equality must be based on type and version.
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o) {
            // Version takes part, so one class at two versions gets two table entries and two
            // serializers.
            if (o instanceof TypeInfo) {
                TypeInfo other = (TypeInfo)o;

                return ((type.equals(other.type)) &&
                        (version == other.version));
            }

            return false;
        }
    }

    static {
        // Static initializers run in source order, so this runs after both maps exist. Moving the
        // block above those fields would pass null maps to registerSerializer.
        registerDefaultSerializers();
    }

    /**
     * Registers the built-in serializers for strings and dates.
     */
    private static void registerDefaultSerializers() {
        registerSerializer(new StringSerializer(), true);
        registerSerializer(new DateSerializer(), true);
    }

    /**
     * Writes strings as a length followed by their UTF-8 bytes.
     */
    private static class StringSerializer implements BinaryObjectSerializer {
        public int getSerialVersion() {
            return 1;
        }

        public String getHandledClass() {
            return String.class.getName();
        }

        public Object deserializeObject(BinarySerializationContext context)
            throws IOException
        {
            DataInputStream dis = context.getInputStream();
            // The length counts encoded bytes, not chars: "é" is written with length 2. A negative
            // length throws NegativeArraySizeException, and a short stream makes readFully throw
            // EOFException.
            int length = dis.readInt();
            byte[] bytes = new byte[length];
            dis.readFully(bytes);

            return new String(bytes, "UTF-8");
        }

        public void serializeObject(BinarySerializationContext context, Object object)
            throws IOException
        {
            String str = (String)object;
            byte[] bytes = str.getBytes("UTF-8");

            DataOutputStream dos = context.getOutputStream();
            // An int length, unlike writeUTF, allows strings longer than 65535 bytes.
            dos.writeInt(bytes.length);
            dos.write(bytes, 0, bytes.length);
        }
    }

    /**
     * Writes dates as their millisecond time stamp.
     */
    private static class DateSerializer implements BinaryObjectSerializer {
        public int getSerialVersion() {
            return 1;
        }

        public String getHandledClass() {
            return Date.class.getName();
        }

        public Object deserializeObject(BinarySerializationContext context)
            throws IOException
        {
            // Milliseconds since the epoch, held in an 8-byte long.
            return new Date(context.getInputStream().readLong());
        }

        public void serializeObject(BinarySerializationContext context, Object object)
            throws IOException
        {
            Date date = (Date)object;
            context.getOutputStream().writeLong(date.getTime());
        }
    }
}
