/*
 * A growable char array plus a count of chars in use, filled by BitBuffer.decodeChars.
 */
package lanvenia.util;

public class CACont {
	public CACont(){ this(16); }
	public CACont(int n){ a = new char[n]; }
	public CACont(char[] data){ a = data; }
	public void ensureCapacity(int n){
		// Asks for 2n chars whenever the array holds n or fewer.
		if( a.length <= n )
			a = Util.expandChar(a, n*2);
	}
	public char a[];
	public int len;
}
