/*
 * Stands for a persistent object either by holding the live object or by holding a snapshot of its
 * type, ID, name and display name. Each getter reads from the object while it is set and falls
 * back to the snapshot otherwise. setObject moves between the two states so that only one of them
 * is filled at a time. The mapped-ID flag is stored apart from both and is not touched by
 * setObject.
 */
package com.garrefen.object;

class ObjectHandle {

    public static final String code_id = "$Id: ObjectHandle.java,v 1.4 2009/03/06 20:03:17 kd229373 Exp $";

    Type _type;

    String _id;

    String _name;

    String _displayName;

    PersistentObject _object;

    boolean _mappedId;

    // /////////////////////////////////////////////////////////////////////////

    protected ObjectHandle(PersistentObject obj) {
        _object = obj;
        checkObject();
    }

    private void checkObject() {
        // Do we want to be verbose about cache objects not belonging to caches?
    }

    // /////////////////////////////////////////////////////////////////////////

    public Type getType() {
        return (_object != null) ? _object.getType() : _type;
    }

    public String getId() {
        return (_object != null) ? _object.getId() : _id;
    }

    public String getName() {
        return (_object != null) ? _object.getName() : _name;
    }

    public String getDisplayName() {
        return (_object != null) ? _object.getDisplayName() : _displayName;
    }

    public String getIdOrName() {
        // Without an object, the ID wins over the name: ID null and name "n" gives "n".
        return (_object != null) ? _object.getIdOrName() : (_id != null) ? _id : _name;
    }

    public String getNameOrId() {
        return (_object != null) ? _object.getNameOrId() : (_name != null) ? _name : _id;
    }

    public PersistentObject getObject() {
        return _object;
    }

    protected void setObject(PersistentObject obj) {

        if (obj == null) {
            // The snapshot is copied before the object is dropped so the getters keep their
            // answers; releasing a handle that already has no object leaves the old snapshot
            // intact.
            if (_object != null) {
                // Snapshot the attributes before losing the object.
                _type = _object.getType();
                _id = _object.getId();
                _name = _object.getName();
                _displayName = _object.getDisplayName();
            }
            _object = null;
        } else {
            _object = obj;
            // Null out the attributes so we can't get confused, but keep the object.
            _type = null;
            _id = null;
            _name = null;
            _displayName = null;
            checkObject();
        }
    }

    protected boolean isMappedId() {
        return _mappedId;
    }

    protected void setMappedId(boolean b) {
        _mappedId = b;
    }
}
