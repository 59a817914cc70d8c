/*
 * Immutable holder of two values, each of which may be null, whose equality and hash code are
 * based on both values.
 */
package com.sun.idm.util;

public class Pair<T,S> {

  /** This string identifies the version of the source.  */
  public static final String code_id = "$Id: Pair.java,v 1.4 2008/11/05 21:58:31 devuser Exp $";


  private final T _left;
  private final S _right;

  public Pair(T left, S right) {
    _left = left;
    _right = right;
  }

  public T left() {
    return _left;
  }

  public S right() {
    return _right;
  }

  @Override
  public int hashCode() {
    int rv = 0;
    if (_left != null) { rv = _left.hashCode(); }
    // The hash is the XOR of the two hashes, with a null side adding nothing, so (a,b) and (b,a)
    // hash alike and (x,x) hashes to 0.
    if (_right != null) { rv ^= _right.hashCode(); }
    return rv;
  }

  @Override
  public boolean equals(Object object) {
    boolean result = false;

    if (object instanceof Pair) {
      // Because of the raw cast, a Pair with other type arguments still compares by its values.
      Pair pair = (Pair)object;
      result = equals(_left, pair.left()) &&
        equals(_right, pair.right());
    }

    return result;
  }

  private static <T,S> boolean equals(T left, S right) {
    // Two nulls are equal, and a null never equals a non-null value.
    return (left == null && right == null) || (left != null && left.equals(right));
  }

  @Override
  public String toString() {
    return "(" + _left + "," + _right + ")";
  }

}
