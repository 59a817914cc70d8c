package com.sun.idm.profiler.common.binaryobject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the stream and the table of interned objects for one
 * serialization or deserialization.
 */
public class BinarySerializationContext {
    /**
     * Class ID.
     */
    public static final String code_id =
        "$Id: BinarySerializationContext.java,v 1.3 2008/11/05 21:58:23 devuser Exp $";

    /**
     * Maps each interned object to its position in _objectList; addObject always changes the two
     * together.
     */
    private Map _objectToIndex = new HashMap();

    private List _objectList = new ArrayList();

    private DataInputStream _inputStream;

    private DataOutputStream _outputStream;

    /**
     * Package-private constructor, instances of this class can only be
     * constructed by the BinaryObjectFactory class.  This is used during
     * serialization.
     */
    BinarySerializationContext(DataOutputStream outputStream) {
        _outputStream = outputStream;
    }

    /**
     * Package-private constructor, instances of this class can only be
     * constructed by the BinaryObjectFactory class.  This is used during
     * de-serialization.
     */
    BinarySerializationContext(DataInputStream inputStream) {
        _inputStream = inputStream;
    }

    /**
     * Returns the interned object at the index, or null if there is none.
     */
    Object getObjectForIndex(int index) {
        // An out-of-range index returns null instead of throwing, so callers can report a bad
        // index read from the stream.
        if ((index < 0) || (index >= _objectList.size())) {
            return null;
        }

        return _objectList.get(index);
    }

    /**
     * @param object    The interned object.
     *
     * @return  The interned index of the object, or -1 if not interned.
     */
    int getIndexForObject(Object object) {
        // Lookup goes by equals and hashCode, not identity.
        Integer index = (Integer)_objectToIndex.get(object);
        if (index == null) {
            return -1;
        }
        return index.intValue();
    }

    /**
     * @param object    The object to add to the interned object table.
     *
     * @return  The interned index of the object.
     */
    int addObject(Object object) {
        // An object already present keeps its first index, so the list never holds the same entry
        // twice.
        int index = getIndexForObject(object);
        if (index >= 0) {
            return index;
        }

        _objectList.add(object);
        index = _objectList.size() - 1;
        _objectToIndex.put(object, new Integer(index));

        return index;
    }

    public DataInputStream getInputStream() {
        // Each context serves one direction only; the stream for the other direction is always
        // null.
        if (_inputStream == null) {
            throw new IllegalStateException("Not deserializing");
        }

        return _inputStream;
    }

    public DataOutputStream getOutputStream() {
        if (_outputStream == null) {
            throw new IllegalStateException("Not serializing");
        }

        return _outputStream;
    }
}
