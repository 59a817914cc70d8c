package com.garrefen.ui.editor.lighthouse;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LighthouseContextWrapper;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectLoader;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Lighthouse context to be used in the BPE context. It wraps the Lighthouse
 * connection and gets the list of objects from the list passed in in the
 * constructor. This will be a mix of ObjectSource objects and already loaded
 * PersistentObjects.
 * </p>
 * 
 * <p>
 * This implementation provides a cache-based approach to accessing the
 * objects. The cache's loader looks in the list first and also consults the
 * wrapped Lighthouse connection.
 * </p>
 * 
 */
public class BPELighthouseContext extends LighthouseContextWrapper {

    //--------------------------------------------------------------------------
    //
    // CONSTANTS
    //
    //--------------------------------------------------------------------------

    public static final String code_id = 
        "$Id: BPELighthouseContext.java,v 1.7 2008/11/05 21:57:12 jdoe Exp $";

    //--------------------------------------------------------------------------
    //
    // FIELDS
    //
    //--------------------------------------------------------------------------

    private List _objects;
    /**
     * Built in the constructor around MyObjectLoader, so loads through this cache check _objects
     * before the wrapped context.
     */
    private ObjectCache _cache;

    //--------------------------------------------------------------------------
    //
    // INNER CLASSES
    //
    //--------------------------------------------------------------------------

    /**
     * Builds a resulting list of PersistentObjects ensuring that there are no
     * duplicates.
     */
    private static class PersistentObjectResultBuilder {

        //----------------------------------------------------------------------
        //
        // Fields
        //
        //----------------------------------------------------------------------

        private Set _nameSet = new HashSet();
        /**
         * Keys pair the type with the id or name, so the same id or name under two different types
         * counts as two distinct objects.
         */
        private Set _idSet = new HashSet();
        private ArrayList _result = new ArrayList();

        //----------------------------------------------------------------------
        //
        // Static Nested Classes
        //
        //----------------------------------------------------------------------

        /**
         * Utility class used to key objects into a Set where there is a
         * dependency on the Type and idOrName.
         */
        private static class PersistentObjectKey {

            //------------------------------------------------------------------
            //
            // Fields
            //
            //------------------------------------------------------------------

            private Type _type;
            private String _idOrName;

            //------------------------------------------------------------------
            //
            // Constructor
            //
            //------------------------------------------------------------------

            public PersistentObjectKey(Type type, String idOrName) {

                _type = type;
                _idOrName = idOrName;
            }

            //------------------------------------------------------------------
            //
            // Object Methods
            //
            //------------------------------------------------------------------

            public int hashCode() {

                // Matches equals, which compares the same two fields. Both fields must be
                // non-null; addToResult only builds a key from a non-null id or name.
                return _type.hashCode() ^ _idOrName.hashCode();
            }

            public boolean equals(Object o) {

                if ((o instanceof PersistentObjectKey)) {

                    PersistentObjectKey other = (PersistentObjectKey) o;

                    if (_type.equals(other._type)
                            && _idOrName.equals(other._idOrName)) {
                        return true;
                    }
                }

                return false;
            }
        }

        //----------------------------------------------------------------------
        //
        // Methods
        //
        //----------------------------------------------------------------------

        /**
         * Add the PersistentObject to the result list if it is not a
         * duplicate.
         * 
         * @param o
         *            PersistentObject to add
         */
        public void addToResult(PersistentObject o) {

            // An object is dropped if either its id or its name was already seen for its type.
            // Both checks run before any set is updated, so a dropped object leaves no keys
            // behind. The first object added wins. An object with neither id nor name is always
            // added.
            PersistentObjectKey idKey = null;
            PersistentObjectKey nameKey = null;

            if (o.getId() != null) {
                idKey = new PersistentObjectKey(o.getType(), o.getId());

                if (_idSet.contains(idKey)) {
                    return;
                }
            }

            if (o.getName() != null) {
                nameKey = new PersistentObjectKey(o.getType(), o.getName());

                if (_nameSet.contains(nameKey)) {
                    return;
                }
            }

            _result.add(o);

            if (idKey != null) {
                _idSet.add(idKey);
            }

            if (nameKey != null) {
                _nameSet.add(nameKey);
            }
        }

        /**
         * @return result list
         */
        public ArrayList getResult() {

            return _result;
        }
    }

    /**
     * ObjectLoader that loads objects from the list passed into
     * BPELighthouseContext, backed by the wrapped Lighthouse context.
     */
    private class MyObjectLoader implements ObjectLoader {

        public long getCacheConsistencyNumber(Type type) {

            return 0;
        }

        public PersistentObject loadObject(Type type,
                                           String id,
                                           boolean tolerateMissing,
                                           boolean tolerateAuthzFailure,
                                           Map options)
                throws GarrefenException {

            PersistentObject rv = null;

            // The scan does not stop at a match, so when several entries match, the last one in
            // the list is used.
            for (Iterator it = _objects.iterator(); it.hasNext();) {
                PersistentObject obj = getPersistentObject(it.next());

                if ((obj != null) && type.equals(obj.getType())) {
                    // PersistentObject.isId decides whether the argument is compared with object
                    // ids or with object names.
                    if (PersistentObject.isId(id)) {
                        if (id.equals(obj.getId())) {
                            rv = obj;
                        }
                    } else {
                        if (id.equals(obj.getName())) {
                            rv = obj;
                        }
                    }
                }
            }

            // The wrapped context is asked only when the list has no match. tolerateMissing
            // chooses getObjectIfExists over getObject.
            if (rv == null) {
                if (tolerateMissing) {
                    rv = _context.getObjectIfExists(type, id, options);
                } else {
                    rv = _context.getObject(type, id, options);
                }
            }

            // List hits and context hits both go through XmlObjectFactory.clone before they are
            // returned.
            if (rv != null) {
                rv = (PersistentObject) XmlObjectFactory.clone(rv);
            }

            return rv;
        }

        public ArrayList loadObjects(Type type, AttributeCondition[] attrConds) throws GarrefenException {

            PersistentObjectResultBuilder resultBuilder = 
                new PersistentObjectResultBuilder();

            for (Iterator it = _objects.iterator(); it.hasNext();) {
                PersistentObject obj = getPersistentObject(it.next());

                // A null type matches every type in the list.
                if ((obj != null)
                        && ((type == null) || type.equals(obj.getType()))
                        && obj.attributesMatch(attrConds)) {
                    resultBuilder.addToResult((PersistentObject) XmlObjectFactory
                            .clone(obj));
                }
            }

            // The wrapped context is queried with the same conditions. Its rows are added after
            // the list entries, so a list object hides a context object of the same type with the
            // same id or name.
            QueryOptions ops = new QueryOptions();
            ops.addConditions(attrConds);

            QueryResult result = _context.getObjects(type, ops);
            while (result.hasNext()) {
                QueryResultRow row = result.next();
                PersistentObject obj = row.getObject();
                resultBuilder.addToResult((PersistentObject) XmlObjectFactory
                        .clone(obj));
            }

            return resultBuilder.getResult();
        }

        /**
         * Counting and block paging are not supported by this loader, and each call throws.
         */
        public int countObjects(RepositoryResult repoResult) {

            throw new UnsupportedOperationException();
        }

        public void nextBlock(RepositoryResult previousResult) {

            throw new UnsupportedOperationException();
        }

        public void previousBlock(RepositoryResult previousResult) {

            throw new UnsupportedOperationException();
        }
    }

    //--------------------------------------------------------------------------
    //
    // STATIC METHODS
    //
    //--------------------------------------------------------------------------

    /**
     * Get the PersistenObject from the specified object. This object may be a
     * PersistentObject or an ObjectSource referring to a PersistentObject.
     * 
     * @param o
     *            PersistentObject or ObjectSource
     * @return PersistentObject, if one, null otherwise
     */
    private static PersistentObject getPersistentObject(Object o) {

        // An ObjectSource is unwrapped first. Any entry that does not resolve to a
        // PersistentObject, including null, gives null, and the loaders skip it.
        if ((o instanceof ObjectSource)) {
            o = ((ObjectSource) o).getObject();
        }

        if (o instanceof PersistentObject) {
            return (PersistentObject) o;
        }

        return null;
    }

    //--------------------------------------------------------------------------
    //
    // CONSTRUCTORS
    //
    //--------------------------------------------------------------------------

    /**
     * @param objects
     *            list of preloaded objects
     * @param baseContext
     *            Lighthouse context to back up this object
     */
    public BPELighthouseContext(List objects, LighthouseContext baseContext) {
        super(baseContext);
        // The list is stored by reference, not copied, so later changes to it are seen by the
        // loader.
        _objects = objects;
        _cache = new ObjectCache(new MyObjectLoader());
        _cache.setSuppressedTypes(Type.getTypes());
    }

    //--------------------------------------------------------------------------
    //
    // LighthouseContext Methods
    //
    //--------------------------------------------------------------------------

	public ObjectCache getCache() {
		// Lookups through this cache see the preloaded list before the wrapped context.
		return _cache;
	}
}
