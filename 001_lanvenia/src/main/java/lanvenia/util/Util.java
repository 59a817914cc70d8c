package lanvenia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers on arrays and strings.  Ranges of char arrays are given as
 * (array, start, end) with end exclusive.
 */
public class Util {

	// ------------------------------------------------------------- grow-copy

	public static int[] expandInt(int[] a, int newLen) {
		int[] n = new int[newLen];
		System.arraycopy(a, 0, n, 0, Math.min(a.length, newLen));
		return n;
	}

	public static char[] expandChar(char[] a, int newLen) {
		char[] n = new char[newLen];
		System.arraycopy(a, 0, n, 0, Math.min(a.length, newLen));
		return n;
	}

	public static float[] expandFloat(float[] a, int newLen) {
		float[] n = new float[newLen];
		System.arraycopy(a, 0, n, 0, Math.min(a.length, newLen));
		return n;
	}

	public static float[] expand(float[] a, int newLen) {
		return expandFloat(a, newLen);
	}

	public static int[][] expand(int[][] a, int newLen) {
		int[][] n = new int[newLen][];
		System.arraycopy(a, 0, n, 0, Math.min(a.length, newLen));
		return n;
	}

	public static String[][] expand(String[][] a, int newLen) {
		String[][] n = new String[newLen][];
		System.arraycopy(a, 0, n, 0, Math.min(a.length, newLen));
		return n;
	}

	public static List copyList(List l) {
		return new ArrayList(l);
	}

	// ---------------------------------------------------------- search/sort

	/**
	 * Binary search of a[lo..hi] (hi inclusive, sorted ascending).
	 * @return the index of key, or -(insertion point + 1)
	 */
	public static int binarySearch(int[] a, int lo, int hi, int key) {
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int v = a[mid];
			if (v < key)
				lo = mid + 1;
			else if (v > key)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	/** Index of the median of a[i], a[j], a[k]. */
	public static int med3(int[] a, int i, int j, int k) {
		return (a[i] < a[j] ?
			(a[j] < a[k] ? j : a[i] < a[k] ? k : i) :
			(a[j] > a[k] ? j : a[i] > a[k] ? k : i));
	}

	public static void sort(Object[] a) {
		Arrays.sort(a);
	}

	public static void sort(Object[] a, int from, int to) {
		Arrays.sort(a, from, to);
	}

	/**
	 * Sorts keys[from..to) ascending, moving each value with its key.
	 */
	public static void sort(int[] keys, float[] vals, int from, int to) {
		// Insertion sort for short runs, otherwise sort an index permutation.
		if (to - from < 16) {
			for (int i = from + 1; i < to; i++) {
				int k = keys[i];
				float v = vals[i];
				int j = i - 1;
				while (j >= from && keys[j] > k) {
					keys[j + 1] = keys[j];
					vals[j + 1] = vals[j];
					j--;
				}
				keys[j + 1] = k;
				vals[j + 1] = v;
			}
			return;
		}
		long[] packed = new long[to - from];
		for (int i = from; i < to; i++)
			packed[i - from] = ((long) keys[i] << 32) | (i & 0xffffffffL);
		Arrays.sort(packed);
		float[] v = new float[to - from];
		for (int i = 0; i < packed.length; i++) {
			keys[from + i] = (int) (packed[i] >> 32);
			v[i] = vals[(int) packed[i]];
		}
		System.arraycopy(v, 0, vals, from, v.length);
	}

	// ------------------------------------------------ sets on sorted int[]

	public static int[] intersect(int[] a, int[] b) {
		if (a == null || b == null)
			return new int[0];
		int[] r = new int[Math.min(a.length, b.length)];
		int i = 0, j = 0, n = 0;
		while (i < a.length && j < b.length) {
			if (a[i] < b[j])
				i++;
			else if (a[i] > b[j])
				j++;
			else {
				r[n++] = a[i];
				i++;
				j++;
			}
		}
		return expandInt(r, n);
	}

	public static int[] union(int[] a, int[] b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		int[] r = new int[a.length + b.length];
		int i = 0, j = 0, n = 0;
		while (i < a.length || j < b.length) {
			if (j >= b.length || (i < a.length && a[i] < b[j]))
				r[n++] = a[i++];
			else if (i >= a.length || b[j] < a[i])
				r[n++] = b[j++];
			else {
				r[n++] = a[i++];
				j++;
			}
		}
		return expandInt(r, n);
	}

	// ------------------------------------------------------ char compares

	public static int compareArray(char[] a, char[] b) {
		return compareArray(a, 0, a.length, b, 0, b.length);
	}

	public static int compareArray(char[] a, int as, int ae, char[] b, int bs, int be) {
		int n = Math.min(ae - as, be - bs);
		for (int i = 0; i < n; i++) {
			char c1 = a[as + i];
			char c2 = b[bs + i];
			if (c1 != c2)
				return c1 - c2;
		}
		return (ae - as) - (be - bs);
	}

	/** Compares the lower-case forms. */
	public static int compareArrayCI(char[] a, int as, int ae, char[] b, int bs, int be) {
		int n = Math.min(ae - as, be - bs);
		for (int i = 0; i < n; i++) {
			char c1 = CharUtils.toLowerCase[a[as + i]];
			char c2 = CharUtils.toLowerCase[b[bs + i]];
			if (c1 != c2)
				return c1 - c2;
		}
		return (ae - as) - (be - bs);
	}

	public static int caseCompareArray(char[] a, int as, int ae, char[] b, int bs, int be) {
		return caseCompareArray(a, as, ae, b, bs, be, false);
	}

	/**
	 * The dictionary order (as ConceptInfo.compareTo): case-insensitive first,
	 * then lower case before upper case at the first case difference, then
	 * shorter first.
	 * @param ignoreLength if true, a range that is a prefix of the other
	 * compares equal
	 */
	public static int caseCompareArray(char[] a, int as, int ae, char[] b, int bs, int be,
					   boolean ignoreLength) {
		int l1 = ae - as;
		int l2 = be - bs;
		int e = Math.min(l1, l2);
		int caseCmp = 0;
		for (int i = 0; i < e; i++) {
			char c1 = a[as + i];
			char c2 = b[bs + i];
			if (c1 == c2)
				continue;
			char lc1 = CharUtils.toLowerCase[c1];
			char lc2 = CharUtils.toLowerCase[c2];
			if (lc1 != lc2)
				return lc1 - lc2;
			if (caseCmp == 0) {
				if (c1 == lc1)
					caseCmp = -1;
				else if (c2 == lc2)
					caseCmp = 1;
				else
					caseCmp = c1 - c2;
			}
		}
		if (l1 == l2 || ignoreLength)
			return caseCmp;
		return l1 - l2;
	}

	/** Length of the common prefix of the two ranges. */
	public static int findInitial(char[] a, int as, int ae, char[] b, int bs, int be) {
		int n = Math.min(ae - as, be - bs);
		int i = 0;
		while (i < n && a[as + i] == b[bs + i])
			i++;
		return i;
	}

	/**
	 * How well a candidate matches a term on its stem: the length of the
	 * case-insensitive common prefix over the longer length (0 to 1).
	 */
	public static double matchStem(char[] a, int as, int ae, char[] b, int bs, int be) {
		int l1 = ae - as;
		int l2 = be - bs;
		int max = Math.max(l1, l2);
		if (max == 0)
			return 1.0;
		int n = Math.min(l1, l2);
		int i = 0;
		while (i < n && CharUtils.toLowerCase[a[as + i]] == CharUtils.toLowerCase[b[bs + i]])
			i++;
		return (double) i / max;
	}

	protected static boolean charEq(char c1, char c2, boolean caseSensitive) {
		if (c1 == c2)
			return true;
		return !caseSensitive && CharUtils.toLowerCase[c1] == CharUtils.toLowerCase[c2];
	}

	/** Wildcard match ('*' any run, '?' one char), case-insensitive. */
	public static boolean match(char[] pattern, char[] term) {
		return match(pattern, term, false, 0, term.length);
	}

	public static boolean match(char[] pattern, char[] term, boolean caseSensitive, int end) {
		return match(pattern, term, caseSensitive, 0, end);
	}

	/** Wildcard match of the pattern against term[start..end). */
	public static boolean match(char[] pattern, char[] term, boolean caseSensitive, int start,
				    int end) {
		int p = 0, t = start;
		int starP = -1, starT = -1;
		while (t < end) {
			if (p < pattern.length && pattern[p] != '*'
			    && (pattern[p] == '?' || charEq(pattern[p], term[t], caseSensitive))) {
				p++;
				t++;
			} else if (p < pattern.length && pattern[p] == '*') {
				starP = p++;
				starT = t;
			} else if (starP >= 0) {
				p = starP + 1;
				t = ++starT;
			} else
				return false;
		}
		while (p < pattern.length && pattern[p] == '*')
			p++;
		return p == pattern.length;
	}

	public static boolean startsWith(char[] a, int as, int ae, char[] b, int bs, int be,
					 boolean ci) {
		int n = be - bs;
		if (ae - as < n)
			return false;
		for (int i = 0; i < n; i++)
			if (!charEq(a[as + i], b[bs + i], !ci))
				return false;
		return true;
	}

	public static boolean endsWith(char[] a, int as, int ae, char[] b, int bs, int be,
				       boolean ci) {
		int n = be - bs;
		if (ae - as < n)
			return false;
		return startsWith(a, ae - n, ae, b, bs, be, ci);
	}

	/** Index (from as) of the first occurrence of b's range in a's, or -1. */
	public static int indexOf(char[] a, int as, int ae, char[] b, int bs, int be, boolean ci) {
		int n = be - bs;
		for (int i = as; i + n <= ae; i++)
			if (startsWith(a, i, ae, b, bs, be, ci))
				return i - as;
		return -1;
	}

	public static boolean equalTo(char[] a, int as, int ae, char[] b, int bs, int be,
				      boolean ci) {
		return (ae - as) == (be - bs) && startsWith(a, as, ae, b, bs, be, ci);
	}

	// -------------------------------------------------------------- strings

	public static char[] toLowerCase(char[] a) {
		char[] r = new char[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = CharUtils.toLowerCase[a[i]];
		return r;
	}

	public static char[] toUpperCase(char[] a) {
		char[] r = new char[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = CharUtils.toUpperCase[a[i]];
		return r;
	}

	/** The first len chars of a, as a string. */
	public static String getExact(char[] a, int len) {
		return new String(a, 0, len);
	}

	/** The extension of a path without the dot, "" if there is none. */
	public static String getExtension(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		if (dot <= slash + 1 || dot == path.length() - 1)
			return "";
		return path.substring(dot + 1);
	}

	/** The string with every char outside printable ASCII written as \\uXXXX. */
	public static String toHexDigits(String s) {
		if (s == null)
			return "null";
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x20 && c < 0x7f)
				b.append(c);
			else
				appendHex(b, c);
		}
		return b.toString();
	}

	/** The string with the chars of the East Asian blocks written as \\uXXXX. */
	public static String mapAsian(String s) {
		if (s == null)
			return "null";
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x2e80 && c < 0xa000 || c >= 0xac00 && c < 0xd7b0 || c >= 0xff00 && c < 0xfff0)
				appendHex(b, c);
			else
				b.append(c);
		}
		return b.toString();
	}

	protected static void appendHex(StringBuffer b, char c) {
		String h = Integer.toHexString(c);
		b.append("\\u");
		for (int j = h.length(); j < 4; j++)
			b.append('0');
		b.append(h);
	}
}
