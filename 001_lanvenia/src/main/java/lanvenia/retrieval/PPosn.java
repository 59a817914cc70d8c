/*
 * Holds a position with a column, a term, several ranges and two pass flags; equality, hashing and
 * ordering use only the position.
 */
package lanvenia.retrieval;

class PPosn implements Comparable
{
	protected int pos;
	protected int col;
	protected String mTerm;
	protected int ws;
	protected int we;
	protected int hls;
	protected int hle;
	protected int uhls;
	protected int uhle;
	protected boolean sPass;
	protected boolean ePass;
	
	public PPosn( int p, int c )
	{
		pos = p;
		col = c;
	}

	public PPosn( int p, int c, boolean s, boolean e )
	{
		pos = p;
		col = c;
		sPass = s;
		ePass = e;
	}

	public boolean equals( Object o )
	{
		return (pos == ((PPosn)o).pos);
	}

	/**
	 * Sorts by ascending position: pos 3 against pos 7 gives -4, so 3 comes first.
	 */
	public int compareTo( Object o )
	{
		return pos - ((PPosn)o).pos;
	}

	public int hashCode()
	{
		return pos;
	}

	public String toString()
	{
		return "[" + mTerm + " " + pos + " " + col + " " + uhls + " " + uhle + " " 
			+ sPass + " " + ePass	
		 + "]";
	}
}
