package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;

/**
 ***************************************************************************
 * Relation Types Class.  This object is used to represent the type
 * of the role that is played by a relation in a link.
 * <p>
 *
 * *Bugs/etc*<br>
 * Deleting a reltype does not check whether other objects still hold
 * a reference to it.
 *
 ***************************************************************************
 */
public class RelType extends Resource
{
    /**
     * No initializer, so the value assigned by Init during static initialization stays.
     */
    static public Class _C_RELTYPE;
    /**
     * Must stay above _ME, because static fields initialize in textual order and the _ME
     * constructor adds to this set.
     */
    static public TreeSet  _tsRelTypeSet = new TreeSet();

    /** Primary relation type */
    static public RelType _ME = new RelType("_ME_");

    /**
     * Runs after _ME is constructed. Init then replaces _ME with whatever the registry holds under
     * "_ME_".
     */
    static public boolean _bRTInitialized = Init();

    //==========================================================================
    //  Static RelType Functions.

    /**
     *************************************************************************
     * Initializes the class object and the primary relation type.
     *************************************************************************/
    static public boolean Init()
    {
	try
	{
	    _C_RELTYPE = Class.forName("lanvenia.classifier.RelType");
	}
	catch(ClassNotFoundException ex)
	{
	    System.exit(1);
	}

	// Unchecked cast: if "_ME_" names a resource that is not a RelType, this throws
	// ClassCastException during class initialization.
	_ME = (RelType) Resource.GetResource("_ME_");

	return true;
    }

    /**
     *************************************************************************
     * Returns the set of all the reltypes.
     *************************************************************************/
    static public Set GetRelTypeSet()
    {
	return _tsRelTypeSet;
    }

    /**
     ***********************************************************************
     * Returns the reltype if it already exists, or creates it if it doesn't.
     ***********************************************************************/
    static public RelType GetOrCreateRelType(String name)
    {
	// A name held by a resource of another kind casts to null, so a new RelType with that same
	// name is built.
	RelType r = RelType.CastToRelType(GetResource(name));
	if(r == null)
	{
	    r = new RelType(name);
	}

	return r;
    }

    /**
     *************************************************************************
     * Returns the object cast to a RelType if it is a RelType, else
     * return null.
     *************************************************************************/
    public static RelType CastToRelType(Resource r)
    {
	if(r == null) return null;
	return (_C_RELTYPE.isAssignableFrom(r.getClass()))?(RelType)r:null;
    }

    //==========================================================================
    //  Non-Static RelType Functions.

    /**
     *************************************************************************
     * Default Constructor
     *************************************************************************/
    public RelType()
    {
	// Takes the current _nResCount as the ID, then increments it.
	this(null, _nResCount++);
    }

    /**
     *************************************************************************
     * String Class Constructor
     *************************************************************************/
    public RelType(String name)
    {
	this(name, _nResCount++);
    }

    /**
     *************************************************************************
     * String Class Constructor
     *************************************************************************/
    public RelType(String name, int ID)
    {	
	super(name, ID);

	_tsRelTypeSet.add(this);
    }

    /**
     *************************************************************************
     * Remap's the reltype id, updating the base _ID map so that it the
     * constituent can now be found under the new id.
     *************************************************************************/
    public void remapID(int ID)
    {
	// Removed before the ID changes and re-added afterwards, so the sorted set never keeps the
	// entry at a position computed from the old ID.
	_tsRelTypeSet.remove(this);
	super.remapID(ID);
	_tsRelTypeSet.add(this);
    }

    /**
     *************************************************************************
     * Deletes the reltype, removing it from all maps to which
     * it was added.
     *************************************************************************/
    public void deleteResource()
    {
	// Removed from the reltype set before the base removal.
	_tsRelTypeSet.remove(this);
	super.deleteResource();
    }

    /**
     *************************************************************************
     * Outputs the definition of the constituent to the print stream.
     *************************************************************************/
    public void printDef(PrintStream ps, boolean print_all)
    {
	ps.println("RelType: '" + this + "' [" + _nID + "]");
    }

    /**
     *************************************************************************
     * Exports the reltype's definition to a prinstream.
     *************************************************************************/
    public void exportToTextStream(PrintStream ps)
    {
	super.exportToTextStream(ps);
    }

    /**
     *************************************************************************
     * Imports an RelType from a text stream.
     *************************************************************************/
    public void importFromTextStream(StreamTokenizer st)
	throws IOException
    {
	super.importFromTextStream(st);
    }

    /**
     *************************************************************************
     * Exports the resource to a bitbuffer.
     *************************************************************************/
    public void exportToBitBuffer(BitBuffer b)
    {
	super.exportToBitBuffer(b);
    }

    /**
     *************************************************************************
     * Imports a resource from a bitbuffer.
     *************************************************************************/
    public void importFromBitBuffer(BitBuffer b)
    {
	super.importFromBitBuffer(b);
    }

    /**
     ***********************************************************************
     * Imports a group of resources from a BitBuffer, merging them into
     * the current context.  Constituents with the same name are merged
     * into those existing in the present context, while all others are
     * created anew.
     ***********************************************************************/
    public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap)
    {
	super.mergeFromBitBuffer(b, IDMap);
    }
}
