package com.sun.idm.model;

/**
 * An iterator interface similar to java.util.Iterator except hasNext() and
 * next() can throw exceptions, and it has a close method.  These are handy
 * when you have a stream of objects that are converted from some underlying
 * form (bytes, lines, etc), or when the implementation is buffering objects
 * at the backend (connections, etc).
 *
 */
public interface ClosingIterator<E> {
  
  /**
   * Returns true if more objects are available.  Implementations
   * should return false after an exception is thrown.
   */
  boolean hasNext() throws Exception;
  
  /**
   * Returns the next object in the stream.
   */
  E next() throws Exception;
  
  /**
   * Releases any resources held by the iterator.
   */
  void close() throws Exception;
}
