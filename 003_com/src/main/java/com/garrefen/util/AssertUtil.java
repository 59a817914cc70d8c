package com.garrefen.util;

import java.util.Collection;

public class AssertUtil {

    public static final String code_id = "$Id: AssertUtil.java,v 1.7 2008/11/05 21:58:58 kd229373 Exp $";
   
    /**
     * Log the given Throwable's stack on System.err.
     */
    private static void logException(Throwable e) {
        // The message line is printed separately because the stack text may not repeat it in a
        // form that is easy to search for.
        System.err.println(e.getMessage());
        System.err.println(Util.stackToString(e));
    }
    
    /**
     * Throw a RuntimeException with the given message, logging the exception.
     */
    public static void throwRTE(String msg) throws RuntimeException {
        // Every failure is written to System.err before it is thrown, so it shows up in the log
        // even when a caller catches and ignores it.
        RuntimeException e = new RuntimeException(msg);
        logException(e);
        throw e;
    }
    
    /**
     * Throw an IllegalArgumentException with the given message, logging the exception.
     */
    public static void throwIllegalArgument(String msg) throws IllegalArgumentException {
        IllegalArgumentException e = new IllegalArgumentException(msg);
        logException(e);
        throw e;
    }
    
    /**
     * Throw a RuntimeException if condition is false.
     */
    public static void assertTrue(boolean condition, String msg) throws RuntimeException {
        // A false condition always throws; a true one does nothing and does not log.
        if (! condition)
            throwRTE(msg);
    }
    
    /**
     * Throw a RuntimeException if condition is false
     */
    public static void assertTrue(boolean condition) throws RuntimeException {
        // An empty message is passed, so failures from the one-argument forms log only the stack.
        assertTrue(condition, "");
    }
    
    /**
     * Throw a RuntimeException if condition is true
     */
    public static void assertFalse(boolean condition) throws RuntimeException {
        assertTrue(! condition, "");
    }
    
    /**
     * Throw a RuntimeException if obj is null
     */
    public static void assertNonNull(Object obj) throws RuntimeException {
        // Like every check below, this reports through assertTrue, so a failure is a
        // RuntimeException with an empty message.
        assertTrue(obj != null);
    }
    
    /** Throw a RuntimeException if obj is non-null */
    public static void assertNull(Object obj) throws RuntimeException {
        assertTrue(obj == null);
    }
    
    /** Throw a RuntimeException if str is empty or null */
    public static void assertNonEmpty(String str) throws RuntimeException {
        // Null and "" both fail; a string of only spaces passes.
        assertTrue(str != null && str.length() > 0);
    }
    
    /** Throw a RuntimeException if collection is empty or null */
    public static void assertNonEmpty(Collection collection) throws RuntimeException {
        assertTrue(collection != null && collection.size() > 0);
    }
    
    /** Throw a RuntimeException if str is non-empty */
    public static void assertEmpty(String str) throws RuntimeException {
        assertTrue(str == null || str.length() == 0);
    }
    
    /** Throw a RuntimeException if collection is non-empty */
    public static void assertEmpty(Collection collection) throws RuntimeException {
        assertTrue(collection == null || collection.size() == 0);
    }
    
    /** Throw a RuntimeException if obj1 != obj2 */
    public static void assertEqual(Object obj1, Object obj2) {
        // Two nulls count as equal; otherwise obj1.equals decides, so the answer follows obj1's
        // equals, not obj2's.
        if (obj1 == null)
            assertNull(obj2);
        else
            assertTrue(obj1.equals(obj2));
    }
    
    /** Throw a RuntimeException if obj1 == obj2 */
    public static void assertNotEqual(Object obj1, Object obj2) {
        if (obj1 == null)
            assertNonNull(obj2);
        else
            assertTrue(! obj1.equals(obj2));
    }
    
    /** Throw a RuntimeException if c1 and c2 have differing contents */
    public static void assertEqualContents(Collection c1, Collection c2) {
        // Two nulls match. A null and a non-null collection never match. Otherwise contents are
        // compared after ListUtil.asSet on both sides, not element by element in order.
        if (c1 == null)
            assertNull(c2);
        else if (c2 == null)
            assertNull(c1);
        else
            assertTrue(ListUtil.asSet(c1).equals(ListUtil.asSet(c2)));
    }

    /**
     * RuntimeExceptions are rethrown unchanged and checked exceptions are wrapped as the cause.
     * Unlike throwRTE, nothing is logged here. This method never returns normally.
     */
    public static void reThrowRTE(Exception e) throws RuntimeException {
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        else
            throw new RuntimeException(e);
    }

}
