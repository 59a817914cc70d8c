/*
 * Holds a dictionary entry's name, ID, document count and postings offset, and sorts names without
 * regard to case, with case used to break ties.
 */
package lanvenia.indexer;

import lanvenia.util.CharUtils;
import lanvenia.util.Util;

public class ConceptInfo
    implements Comparable, Cloneable
{
    public ConceptInfo()
    {
        id = 0;
        docID = 0;
        postOff = 0L;
        postEntry = null;
    }

    public ConceptInfo(int i)
    {
        id = i;
        docID = 0;
        postOff = 0L;
        postEntry = null;
    }

    public ConceptInfo(char c[], int i, int nD, int off)
    {
        name = new String(c);
        id = i;
        nDocs = nD;
        postOff = off;
    }

    public Object clone()
    {
        ConceptInfo result = null;
        try
        {
            // Object.clone copies the fields shallowly, so the copy shares name and postEntry; the
            // class is Cloneable, so the catch is not expected to run.
            result = (ConceptInfo)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError();
        }
        return result;
    }

    public int compareTo(Object o)
    {
        ConceptInfo ci = (ConceptInfo)o;
        int caseCmp = 0;
        int l1 = name.length();
        int l2 = ci.name.length();
        int e = Math.min(l1, l2);
        // Chars are compared through the CharUtils lowercase table; a first difference of case
        // alone is only remembered, and the char equal to its lowercase form sorts first.
        for(int i = 0; i < e; i++)
        {
            char c1 = name.charAt(i);
            char c2 = ci.name.charAt(i);
            if(c1 == c2)
                continue;
            char lc1 = CharUtils.toLowerCase[c1];
            char lc2 = CharUtils.toLowerCase[c2];
            if(lc1 != lc2)
                return lc1 - lc2;
            if(caseCmp == 0)
                if(c1 == lc1)
                    caseCmp = -1;
                else
                if(c2 == lc2)
                    caseCmp = 1;
                else
                    caseCmp = c1 - c2;
        }

        // Names equal apart from case up to the shorter length sort shorter first; otherwise case
        // decides. Example: apple comes before Apple (caseCmp -1), and app before Apple (3 - 5 =
        // -2).
        if(l1 == l2)
            return caseCmp;
        else
            return l1 - l2;
    }

    public boolean equals(Object o)
    {
        ConceptInfo ci = (ConceptInfo)o;
        // Equality needs the same ID and the same name, while compareTo looks only at names.
        return id == ci.id && name.equals(ci.name);
    }

    public String toString()
    {
        return toString(false);
    }

    public String toString(boolean escape)
    {
        return (escape ? Util.toHexDigits(name) : name) + ": " + id + " " + nDocs + " " + postOff + " " + docID;
    }

    public int getID()
    {
        return id;
    }

    public int getDocID()
    {
        return docID;
    }

    public int getNDocs()
    {
        return nDocs;
    }

    public void setNDocs(int nDocs) {
        this.nDocs = nDocs;
    }

    public String getName() {
        return name;
    }

    public long getPostingsOffset() {
        return postOff;
    }

    protected int id;
    protected int docID;
    protected String name;
    protected int nDocs;
    protected long postOff;
    protected Entry postEntry;
}
