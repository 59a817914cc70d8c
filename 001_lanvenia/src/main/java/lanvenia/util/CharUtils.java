package lanvenia.util;

/**
 * Case tables for every char, for fast case folding of dictionary terms.
 */
public class CharUtils {

	/** toLowerCase[c] is the lower-case form of c. */
	public static final char[] toLowerCase = new char[65536];
	/** toUpperCase[c] is the upper-case form of c. */
	public static final char[] toUpperCase = new char[65536];

	static {
		for (int i = 0; i < 65536; i++) {
			toLowerCase[i] = Character.toLowerCase((char) i);
			toUpperCase[i] = Character.toUpperCase((char) i);
		}
	}

	public static String toLowerCase(String s) {
		char[] a = s.toCharArray();
		for (int i = 0; i < a.length; i++)
			a[i] = toLowerCase[a[i]];
		return new String(a);
	}

	/**
	 * True if c survives upper-casing its lower-case form, so that a term
	 * stored lower case can be restored by upper-casing its first char.
	 */
	public static boolean caseRoundTrip(char c) {
		return toUpperCase[toLowerCase[c]] == c;
	}
}
