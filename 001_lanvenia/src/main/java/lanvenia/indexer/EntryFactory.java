package lanvenia.indexer;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

/** Factory that creates Entry objects.  The factory provides a level of indirection for
 * creating entries. Each type of entry is assigned an internal type code that can be
 * stored in the disk partition index and used to create posting entries. Entry classes
 * can also be registered by name.
 */
public class EntryFactory {
    
    /** Registers a string representation of an entry class
     * @param name The classname to register
     * @returns The internal code associated with the class, or -1 for an error
     */
    public static int registerEntryType(String name) {
        // A name that is already known returns its code, including the built-in names, without
        // loading any class.
        Integer i = (Integer)nToT.get(name);
        if (i != null) return i.intValue();
        try {
            Class c = Class.forName(name);
            // Because nTypes starts at 3, the first registered class gets code 4, so registered
            // codes never collide with the built-in codes 0 to 2.
            Integer t = new Integer(++nTypes);
            nToT.put(name, t);
            tToC.put(t, c);

            return nTypes;
        } catch (ClassNotFoundException cnfe) {
            log.error(logTag, 1, "Class not found: " + cnfe);
            return -1;
        }
    }

    /** Gets a type code from a string name.
     * @param name The class name string
     * @returns The internal type code or -1 if it's not registered.
     */
    public static int getType(String name) {
        Integer i = (Integer)nToT.get(name);
        return (i == null) ? -1 : i.intValue();
    }

    /** Returns the class associated with a type code.
     * @param type The type code
     * @returns The Java class
     */
    protected static Class getClass(int type) {
        return (Class)tToC.get(new Integer(type));
    }

    /** Creates an entry by type code
     * @param type The internal type code
     * @returns An entry or null if there is no entry associated with the type
     */
    public static Entry makeEntry(int type) {
	// Built-in codes are created directly; they are in nToT but not in tToC, so they never reach
	// the class lookup.
	switch (type) {
	case AWORD: return new AWordEntry();
	case WORD: return new WordEntry();
	case DOC: return new DocEntry();
	default:
	    Class c = (Class)tToC.get(new Integer(type));
	    try {
		// Registered classes need an accessible no-argument constructor; a failure gives null
		// rather than an exception.
		return (c == null) ? null : (Entry)c.newInstance();
	    } catch (InstantiationException ie) {
		return null;
	    } catch (IllegalAccessException iae) {
		return null;
	    }
	}
    }

    /** Creates a posting entry based on the type code
     * @param p The disk partition
     * @param type The entry type code
     * @param di The disk file
     */
    public static Entry makeEntry(DiskPartition p, int type, DataInput di) {
        Entry e = makeEntry(type);
        if (e == null) { return null; }
        try {
            // A read error is logged and null is returned, the same as for an unknown type.
            e.init(p, di);
            return e;
        } catch (IOException ioe) {
            log.warn(logTag, 2, "Exception creating entry", ioe);
        }

        return null;
    }

    protected static Entry makeEntry(DiskPartition p, int type, BitBuffer rep) {
        Entry e = makeEntry(type);
        if (e == null) return null;
        e.init(p, rep);

        return e;
    }

    /** Keeps track of the different entry types */
    protected static int nTypes = 3;

    /** An internal type code for word entries */
    protected static final int AWORD = 0;

    /** An internal type code for word entries */
    protected static final int WORD = 1;

    /** An internal type code for document entries */
    protected static final int DOC = 2;

    /** Maps type identifiers to the internal codes */
    protected static Map nToT = new HashMap();

    /** Maps internal codes to actual classes */
    protected static Map tToC = new HashMap();

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "EF";

    static {
        nToT.put("AWord", new Integer(AWORD));
        nToT.put("Word", new Integer(WORD));
        nToT.put("Doc", new Integer(DOC));
    }
}
