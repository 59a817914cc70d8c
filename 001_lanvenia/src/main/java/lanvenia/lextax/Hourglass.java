package lanvenia.lextax;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.util.CharUtils;

/**
 * A view of the lexical taxonomy around one concept: its parents up to some depth above it and
 * its children down to some depth below it, merged over the taxonomies of several partitions.
 */
public class Hourglass {

    protected String concept;
    protected int nDocs;
    protected Level up;
    protected Level down;
    protected boolean doAll;
    protected boolean truncated;
    protected int nConcepts;
    protected HashSet expanded = new HashSet();
    protected DiskDictionary[] dicts;
    protected DiskTaxonomy[] taxes;

    protected static int maxConcepts = 250;

    /** One concept of the view and the concepts one step further up or down. */
    public class Level {
        protected String name;
        protected int nDocs;
        protected boolean alreadySeen;
        protected ArrayList next = new ArrayList();

        protected Level(String name) {
            this.name = name;
            this.nDocs = countDocs(name);
        }

        public String getName() {
            return name;
        }

        public int getNDocs() {
            return nDocs;
        }

        /** Returns the levels one step further in this level's direction. */
        public Level[] getNext() {
            return (Level[])next.toArray(new Level[next.size()]);
        }

        protected void print(String prefix, PrintStream out) {
            out.println(prefix + name + " (" + nDocs + ")" + (alreadySeen ? " ..." : ""));
            for (int i = 0; i < next.size(); i++)
                ((Level)next.get(i)).print(prefix + "  ", out);
        }
    }

    protected Hourglass(String concept, DiskDictionary[] dicts, DiskTaxonomy[] taxes, boolean doAll) {
        this.concept = concept;
        this.dicts = dicts;
        this.taxes = taxes;
        this.doAll = doAll;
        nDocs = countDocs(concept);
    }

    /**
     * Builds the view of a concept.
     * @param concept the concept's name
     * @param depthUp levels of parents to show
     * @param depthDown levels of children to show
     * @param dicts the partitions' dictionaries
     * @param taxes the partitions' taxonomies (null entries are skipped)
     * @param doAll expand a concept every time it occurs, not only the first time
     * @return the view, or null when no taxonomy knows the concept
     */
    public static Hourglass makeHourglass(String concept, int depthUp, int depthDown,
                                          DiskDictionary[] dicts, DiskTaxonomy[] taxes,
                                          boolean doAll) {
        boolean known = concept.equals("_TOP_");
        for (int i = 0; !known && i < taxes.length; i++)
            known = taxes[i] != null && taxes[i].getConcept(concept) != null;
        if (!known)
            return null;
        Hourglass h = new Hourglass(concept, dicts, taxes, doAll);
        h.up = h.build(concept, depthUp, true);
        h.expanded.clear();
        h.down = h.build(concept, depthDown, false);
        return h;
    }

    protected Level build(String name, int depth, boolean upwards) {
        Level l = new Level(name);
        nConcepts++;
        if (depth <= 0)
            return l;
        if (!doAll && !expanded.add(name)) {
            l.alreadySeen = true;
            return l;
        }
        TreeSet names = new TreeSet();
        for (int i = 0; i < taxes.length; i++) {
            if (taxes[i] == null)
                continue;
            ConceptInfo[] cis = upwards ? taxes[i].getParents(name) : taxes[i].getChildren(name);
            for (int j = 0; cis != null && j < cis.length; j++)
                if (cis[j] != null)
                    names.add(cis[j].getName());
        }
        for (Object n : names) {
            if (nConcepts >= maxConcepts) {
                truncated = true;
                break;
            }
            l.next.add(build((String)n, depth - 1, upwards));
        }
        return l;
    }

    protected int countDocs(String name) {
        int n = 0;
        String low = CharUtils.toLowerCase(name);
        for (int i = 0; dicts != null && i < dicts.length; i++) {
            if (dicts[i] == null)
                continue;
            ConceptInfo ci = dicts[i].getInfo(low);
            if (ci != null)
                n += ci.getNDocs();
        }
        return n;
    }

    public String getName() {
        return concept;
    }

    public int getNDocs() {
        return nDocs;
    }

    /** The concept and its parents, grandparents... */
    public Level getUpwards() {
        return up;
    }

    /** The concept and its children, grandchildren... */
    public Level getDownwards() {
        return down;
    }

    /** True when the view stopped at the most concepts it shows. */
    public boolean isTruncated() {
        return truncated;
    }

    public void print(PrintStream out) {
        out.println("Up from " + concept + ":");
        up.print("  ", out);
        out.println("Down from " + concept + ":");
        down.print("  ", out);
        if (truncated)
            out.println("(truncated at " + maxConcepts + " concepts)");
    }
}
