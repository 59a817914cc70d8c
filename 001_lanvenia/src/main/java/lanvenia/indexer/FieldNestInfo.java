package lanvenia.indexer;

/**
  * This is used to hold information about a field at the nesting stage
  */

public class FieldNestInfo extends FieldInfo
{
    public FieldNestInfo(String n, int nestDepth)
    {
        // The short form marks the field INDEXED only, with type code 0. depth is the nesting
        // level the caller gives.
        super(n, INDEXED, 0);
        fieldData = null;
        depth = nestDepth;
    }

    public FieldNestInfo(String n, int nestDepth, int attr, int subAttr)
    {
        super(n, attr, subAttr);
        fieldData = null;
        depth = nestDepth;
    }

    /** Depth of the field */
    public int depth;
}
