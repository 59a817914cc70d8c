package com.sun.idm.debugger.common;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.object.PersistentObject;
import com.garrefen.util.XmlObjectFactory;

/**
 * This abstract class generates ObjectLocations for each Locatable found in
 * an Object that is embedded with ObjectLocations.  It is much like a version
 * of the visitor pattern.
 *
 */
public abstract class ObjectLocationGenerator extends ObjectLocationVisitor
{
    public static final String code_id = "$Id: ObjectLocationGenerator.java,v 1.13 2008/11/05 21:57:59 devuser Exp $";

    /** Used to keep track of each encountered Locatable */
    private int _count;

    /** The type and name of the root object being traversed. */
    private ObjectTypeAndName _rootTypeAndName;

    /** Final so that subclasses hook in through doGenerate instead. */
    protected final void visitLocatable(Locatable locatable)
    {
        // The base visitLocatable runs first, then doGenerate. The counter goes up only
        // afterwards, so getCurrentObjectLocation called from doGenerate gets this Locatable's own
        // index and not the next one.
        super.visitLocatable(locatable);
        doGenerate(locatable);
        _count++;
    }

    /**
     * Subclass calls to have specific subclasses do their "thing."  
     */
    protected abstract void doGenerate(Locatable locatableValue);

    /* Must subclass to do something useful!! */
    protected ObjectLocationGenerator()
    {
    }

    /**
     * Generate the path to the current Locatable, which is its position in
     * the traversal order.
     */
    private String getCurrentPath()
    {
        // The path is just the visit ordinal as a decimal string. Starting from a count of 0, the
        // third Locatable visited gets the path "2".
        return String.valueOf(_count);
    }

    /** Return a new object location that points to the current Locatable */
    protected final ObjectLocation getCurrentObjectLocation()
    {
        // Reads the root type and name that startGenerating stored, so this is only meaningful
        // while a traversal is in progress.
        ObjectTypeAndName typeAndName = _rootTypeAndName;
        return new ObjectLocation(typeAndName.getObjectName(),
            typeAndName.getObjectType(), getCurrentPath(), true);
    }

    /** Return a new object location that points to some uknown object */
    protected final ObjectLocation getUnknownObjectLocation()
    {
        ObjectTypeAndName typeAndName = _rootTypeAndName;
        return new ObjectLocation(typeAndName.getObjectName(),
            typeAndName.getObjectType(), "UNKNOWN", true);
    }

    /**
     * Start generating object locations over the given object.
     *
     * @param subtree     Some sub-tree of the object-tree
     * @param addFullAnonymousSource Flag whether to fully include the Anonymous
     *        object's source (so it has a type&&name that is unique enough to
     *        identify all breakpoints).  This is expensive and should only be
     *        enabled when actually needed, such as in REPL evaluation.  OK
     *        since this isn't a performance sensitive operation.
     */

    protected final void startGenerating(Object subtree,
        boolean addFullAnonymousSource)
    {
        // Turns visiting back on, because an earlier traversal on this instance may have set it
        // false to stop early.
        setVisiting(true);

        // Traversal always starts at the root, not at the subtree passed in, so the numbering is
        // the same whichever part of the tree the caller holds.
        Object root = ObjectLocationVisitor.getRoot(subtree);
        ObjectTypeAndName typeAndName = null;
        int count = 0;

        // Start with the found root...

        if (root instanceof PersistentObject) {
            PersistentObject obj = (PersistentObject)root;
            // A persistent object with no name falls through to the Anonymous naming below.
            if (obj.getName() != null) {
                typeAndName = new ObjectTypeAndName(obj.getType().getName(),
                    obj.getName());
            }
        }
        else if (root instanceof Locatable) {
            Locatable locatable = (Locatable)root;
            Location location = locatable.getLocation();

            if (location instanceof ObjectLocation) {
                ObjectLocation objectLocation = (ObjectLocation)location;
                if (!ObjectLocation.isAnonymous(objectLocation)) {
                    typeAndName = objectLocation.getObjectTypeAndName();
                    String objectPath = objectLocation.getObjectPath();
                    // Numbering resumes from the root's own stored path, which must be a decimal
                    // integer here. A non-numeric path such as "UNKNOWN" makes parseInt throw
                    // NumberFormatException.
                    count = Integer.parseInt(objectPath);
                }
            }

        }

        if (typeAndName == null) {
            // If its still null, assign an Anonymous Object as the name/type.
            if (addFullAnonymousSource) {
                // Using the canonical XML as the name gives different anonymous objects different
                // names; a plain "Anonymous" name makes them all equal.
                String canonicalXML = getCanonicalXML(root);
                typeAndName = new ObjectTypeAndName(
                    "Anonymous", canonicalXML);
            }
            else {
                typeAndName = new ObjectTypeAndName(
                    "Anonymous", "Anonymous");
            }
        }

        // Both fields must be set before traverseObject, because doGenerate reads them through
        // getCurrentObjectLocation.
        _rootTypeAndName = typeAndName;
        _count = count;

        // ...and now begin the traversal
        traverseObject(root);
    }

    /**
     * Clone the object, strip its ObjectLocations and return its XML.
     */
    static String getCanonicalXML(Object object)
    {
        // The object is copied by round-tripping it through XML, so stripping the locations below
        // leaves the caller's object unchanged.
        if (object instanceof ExNode) {
            try {
                // clone by to/from xml.
                StringBuffer b = new StringBuffer();
                ((ExNode)object).toXml(b, 0);
                object = ExParser.parse(b.toString(), false);
            }
            catch (RuntimeException e) {
                // Unchecked exceptions pass through unchanged; checked ones are wrapped in a
                // RuntimeException.
                throw e;
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        else {
            // clone by to/from xml.
            try {
                object = XmlObjectFactory.clone(object);
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Remove all carried informationg (ObjectLocation)
        ObjectLocationDecorator.removeObjectLocations(object);

        // Now to XML.
        String canonicalXml;
        // The copy is written in the same way it was made, so location-free objects of the same
        // type serialize the same way.
        if (object instanceof ExNode) {
            StringBuffer b = new StringBuffer();
            ((ExNode)object).toXml(b, 0);
            canonicalXml = b.toString();
        }
        else {
            canonicalXml = XmlObjectFactory.toXml(object);
        }

        return canonicalXml;
    }
}
