/*
 * Represents an ordered pair of characters that serves as a hash key and as a sort key, ordered by
 * the first character and then by the second.
 */
package lanvenia.indexer;

class BiGram
    implements Comparable
{
    public BiGram()
    {
    }

    public BiGram(char a, char b)
    {
        setChars(a, b);
    }

    public void setChars(char a, char b)
    {
        c1 = a;
        c2 = b;
        // Packs both 16-bit chars into one int, so two pairs have the same hash only when they are
        // equal; 'a','b' gives 97·65536+98 = 6357090.
        hash = a << 16 | b;
    }

    public int hashCode()
    {
        return hash;
    }

    public boolean equals(Object o)
    {
        BiGram b = (BiGram)o;
        return c1 == b.c1 && c2 == b.c2;
    }

    public int compareTo(Object o)
    {
        BiGram b = (BiGram)o;
        int cmp = c1 - b.c1;
        return cmp != 0 ? cmp : c2 - b.c2;
    }

    public String toString()
    {
        return printBiGram(c1, c2);
    }

    public static String printBiGram(char c1, char c2)
    {
        StringBuffer b = new StringBuffer();
        // A zero character prints as '$'.
        if(c1 == 0)
            b.append('$');
        else
            b.append(c1);
        if(c2 == 0)
            b.append('$');
        else
            b.append(c2);
        return b.toString();
    }

    protected char c1;
    protected char c2;
    protected int hash;
}
