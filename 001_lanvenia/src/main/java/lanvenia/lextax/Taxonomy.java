package lanvenia.lextax;

/**
 * Base of the lexical taxonomies: the in-memory one built while indexing (MemoryTaxonomy) and
 * the read-only one of a partition's taxonomy file (DiskTaxonomy). Both work on Concepts whose
 * four link lists are morph parents (0), morph children (1), kind-of parents (2) and kind-of
 * children (3), keyed by the ids of the partition's dictionary.
 */
public abstract class Taxonomy {

    /** Link list indexes of a Concept. */
    public static final int MORPH_PARENT = 0;
    public static final int MORPH_CHILD = 1;
    public static final int KINDOF_PARENT = 2;
    public static final int KINDOF_CHILD = 3;

    /** The first item of a taxonomy file. */
    public static String header = "LanveNia v1.0 Lexical Taxonomy (lextax)\n";
}
