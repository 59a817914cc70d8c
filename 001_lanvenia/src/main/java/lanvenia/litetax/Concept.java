/*
 * Registers every constructed Concept in a shared sorted set alongside its Resource base, and
 * offers lookup, cast and name-formatting helpers. Static initialization runs in field order: the
 * set is created before _TOP is constructed, so that constructor can add _TOP to it, and then Init
 * resolves the class object used for type checks and re-reads _TOP through Resource.GetResource.
 * Deleting or remapping a concept updates the set around the base-class call, and MakePrettyString
 * turns stored names into display text for listings.
 */
package lanvenia.litetax;

import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

public class Concept extends Resource {

    public static Class _C_CONCEPT             = null;
    /**
     * Holds every Concept created through any constructor; GetConceptSet hands out this same set,
     * which the shell iterates to list concepts.
     */
    public static TreeSet _tsConceptSet        = new TreeSet();
    public static Concept _TOP                 = new Concept("_TOP_");

    public static boolean _bConcInitialized    = Init();

    // Constructors
    public  Concept() {
        this( null, _nResCount++, true);
    }

    public  Concept(String name) {
        this(name, _nResCount++, true);
    }

    public  Concept(String name, int ID) {
        this(name, ID, true);
    }

    public  Concept(String name, boolean atomic) {
        this(name, _nResCount++, atomic);
    }

    /**
     * All constructors funnel here, and the concept joins _tsConceptSet only after super has set
     * its name and ID.
     */
    public  Concept(String name, int ID, boolean atomic) {
        super(name, ID);
        _tsConceptSet.add(this);
    }

    public static boolean Init() {
        try {
            _C_CONCEPT = Class.forName("lanvenia.litetax.Concept");
        } catch (ClassNotFoundException e) {
            System.exit(1);
        }
        _TOP = (Concept) Resource.GetResource("_TOP_");
        return true;
    }

    /**
     * Returns null both for null input and for a resource that is not a Concept or subclass, so
     * callers test the result instead of catching ClassCastException.
     */
    public static Concept CastToConcept(Resource r) {
        if (r == null) {
            return null;
        }
        if (_C_CONCEPT.isAssignableFrom(r.getClass())) {
            return (Concept) r;
        } else {
            return null;
        }
    }

    public static boolean IsConcept(Resource r) {
        return _C_CONCEPT.isAssignableFrom(r.getClass());
    }

    public static Set GetConceptSet() {
        return _tsConceptSet;
    }

    /**
     * If the name is bound to a resource that is not a Concept, the cast yields null and a new
     * Concept with the same name is created.
     */
    public static Concept GetOrCreateConcept(String name) {

        Concept r = Concept.CastToConcept(GetResource(name));

        if (r == null) {
            r = new Concept(name);
        }

        return r;
    }

    public String getPrettyString() {
        return MakePrettyString(_sName);
    }

    /**
     * '!' opens a parenthesis, the first '/' after a '!' closes it, every later '/' becomes " - ",
     * and '_' becomes a space: "!abc/def/ghi_x" gives "(abc)def - ghi x". With no '!', slash_seen
     * never becomes true, so every '/' is kept as is.
     */
    public static String MakePrettyString(String s) {
        StringBuffer ret = new StringBuffer();
        char c;
        boolean slash_seen = false;
        boolean bang_seen  = false;

        for (int i = -1; ++i < s.length(); ) {
            switch (c = s.charAt(i)) {
                case '!':
                {
                    ret.append('(');
                    bang_seen = true;
                    break;
                }
                case '/':
                {
                    if (!slash_seen && bang_seen) {
                        slash_seen = true;
                        ret.append(')');
                    } else if (!slash_seen && !bang_seen) {
                        ret.append('/');
                    } else {
                        ret.append(" - ");
                    }
                    break;
                }
                case '_':
                {
                    ret.append(' ');
                    break;
                }
                default:
                {
                    ret.append(c);
                    break;
                }
            }
        }
        return ret.toString();
    }

    /**
     * The concept is removed before super.remapID changes it, so the TreeSet can still locate it
     * by its current ordering, and is re-added afterwards so it is placed by its updated state.
     */
    public void remapID(int ID) {
        _tsConceptSet.remove(this);
        super.remapID(ID);
        _tsConceptSet.add(this);
    }
    
    public void deleteResource() {
        _tsConceptSet.remove(this);
        super.deleteResource();
    }

    /**
     * print_all is ignored; every concept is reported as atomic with its ID.
     */
    public void printDef(PrintStream ps, boolean print_all) {
        ps.println("Concept: '" + this + "' [Atomic] [" + _nID + "]");
    }

    public static void main(String [] args) {
        System.out.println("Init test 1: " + _C_RESOURCE + ", " + _bResInitialized);
        System.out.println("Init test 2: " + _C_CONCEPT + ", " + _bConcInitialized);
    }
}
