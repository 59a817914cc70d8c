package lanvenia.indexer;

/**
  * This is used to hold information about a field
  */

public class FieldInfo implements Cloneable {
    public FieldInfo(String n) {
        name = n;
        attributes = 0;
        subAttribute = 0;
        fieldData = null;
    }

    public FieldInfo(String n, int attr, int subAttr) {
        name = n;
        attributes = attr;
        subAttribute = subAttr;
        fieldData = null;
    }

    /* Note: It's a shallow copy */
    public Object clone() {
        FieldInfo result = null;

        try {
            // FieldInfo implements Cloneable, so the catch below cannot be reached. fieldData
            // stays shared with the original.
            result = (FieldInfo)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

        return result;
    }

    public void addAttribute(int attr) {
        // Bits are ORed in, so earlier attributes stay set. setAttributes replaces them all.
        attributes |= attr;
    }

    public void setAttributes(int attr) {
        attributes = attr;
    }

    public int getAttributes() {
        return attributes;
    }

    public int getType() {
        // Returns subAttribute, which is compared against the type codes INTEGER to COMPRESSED.
        return subAttribute;
    }

    public void setSubAttribute(int subAttr) {
        subAttribute = subAttr;
    }

    public void setFieldData(Object fD) {
        fieldData = fD;
    }

    public void setFieldWidth(int fw) {
        fieldWidth = fw;
    }

    public String toString() {
        // name must be non-null here or toLowerCase throws.
        return "field: " + name.toLowerCase() + " " + id 
            + " " + attributes + " " + subAttribute;
    }

    /** This is the name of hte field */
    protected String name;

    /** This is the numeric ID associated with the field */
    protected int id;
    
    /** Attributes of the field */
    protected int attributes;
    protected int subAttribute;

    /** Utility pointer */
    protected Object fieldData;

    /** Field width for fixed char fields */
    protected int fieldWidth;

    /* A bitmap of field attributes will be defined here */

    public static final int TOKENIZED      = 1;
    /**
     * Attribute flags are separate bits and combine. For example, TOKENIZED | INDEXED is 3.
     */
    public static final int INDEXED        = 1 << 1;
    public static final int SAVED          = 1 << 2;
    public static final int TRIMMED        = 1 << 3;

    /**
     * Type codes are plain values, not bits, and they overlap the attribute flags numerically.
     * They go in subAttribute, not attributes.
     */
    public static final int INTEGER        = 1;
    public static final int FLOAT          = 2;
    public static final int DATE           = 3;
    public static final int FIXEDCHAR      = 4;
    public static final int VARCHAR        = 5;
    public static final int COMPRESSED     = 6;

}
