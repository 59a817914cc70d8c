/*
 * Wraps a slice of a char array so it can serve as a map key without copying into a String:
 * equality compares the slice contents, and hashCode folds them with multiplier 31, so equal
 * slices hash alike.
 */
package lanvenia.document;

public class CharArraySeg
{
	public CharArraySeg( char[] chars )
	{
		charArray = chars;
		ichar = 0;
		length = chars.length;
	}
	public CharArraySeg( String source )
	{
		charArray = source.toCharArray();
		ichar = 0;
		length = charArray.length;
	}
	/**
	 * The slice shares the caller's array, so later writes to that array change this segment's
	 * value and hash.
	 */
	public CharArraySeg( char[] chars, int start, int len )
	{
		charArray = chars;
		ichar = start;
		length = len;
	}
	public boolean equals( CharArraySeg other )
	{
		if( length != other.length ) return false;
		// Segments over the same array at the same offset are equal without comparing content.
		if( charArray == other.charArray && ichar == other.ichar ) return true;
		for( int i = 0; i < length; i++ )
			if( charArray[ichar + i] != other.charArray[other.ichar + i] )
				return false;
		return true;
	}
	public boolean equals( Object other )
	{
		return other instanceof CharArraySeg && equals( (CharArraySeg) other );
	}
	public int hashCode()
	{
		int h = 0;
		if( charArray != null )
			for( int i = 0; i < length; i++ )
				h = h*31 + charArray[ichar+i];
		return h;
	}
	public String toString()
	{
		return new String( charArray, ichar, length );
	}
	protected char[] charArray;
	protected int ichar;
	protected int length;	
}
