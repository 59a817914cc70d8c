package com.garrefen.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static collection helpers.
 */
public final class ListUtil
{
    public static final List EMPTY_LIST = Collections.EMPTY_LIST;
    public static final Map EMPTY_MAP = Collections.EMPTY_MAP;

    private ListUtil()
    {
    }

    /**
     * A new modifiable list of the given elements.
     */
    public static List list(Object... elements)
    {
        List l = new ArrayList(elements.length);
        Collections.addAll(l, elements);
        return l;
    }

    /**
     * A new modifiable map of alternating keys and values.
     */
    public static Map map(Object... keyValuePairs)
    {
        if (keyValuePairs.length % 2 != 0)
            throw new IllegalArgumentException("Odd number of key/value arguments: " + keyValuePairs.length);
        Map m = new HashMap();
        for (int i = 0; i < keyValuePairs.length; i += 2)
            m.put(keyValuePairs[i], keyValuePairs[i + 1]);
        return m;
    }

    public static <T> List<T> nullAsEmpty(List<T> l)
    {
        return (l != null) ? l : Collections.<T>emptyList();
    }

    public static <K, V> Map<K, V> nullAsEmpty(Map<K, V> m)
    {
        return (m != null) ? m : Collections.<K, V>emptyMap();
    }

    public static <T> Set<T> nullAsEmpty(Set<T> s)
    {
        return (s != null) ? s : Collections.<T>emptySet();
    }

    public static List<String> asList(Set<String> s)
    {
        return (s != null) ? new ArrayList<String>(s) : new ArrayList<String>();
    }

    public static Set asSet(Collection c)
    {
        return (c != null) ? new HashSet(c) : new HashSet();
    }

    /**
     * true when the list holds an element whose text equals the object's,
     * ignoring case.
     */
    public static boolean containsIgnoreCase(Object o, List l)
    {
        if (l == null)
            return false;
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            if (Util.equalsIgnoreCase(o, it.next()))
                return true;
        }
        return false;
    }

    /**
     * The elements of the set in their natural order.
     */
    public static List<Object> getSorted(Set s)
    {
        List<Object> l = new ArrayList<Object>(nullAsEmpty(s));
        Collections.sort((List)l);
        return l;
    }

    /**
     * The distinct elements, in the order first met.
     */
    public static List getUniqueMembers(List<String> l)
    {
        return new ArrayList(new LinkedHashSet(nullAsEmpty(l)));
    }

    /**
     * An unmodifiable copy (later changes to the argument do not show).
     */
    public static <T> List<T> newUnmodifiableList(List<T> l)
    {
        return Collections.unmodifiableList(new ArrayList<T>(nullAsEmpty(l)));
    }

    public static <K, V> Map<K, V> newUnmodifiableMap(Map<K, V> m)
    {
        return Collections.unmodifiableMap(new HashMap<K, V>(nullAsEmpty(m)));
    }

    /**
     * Sorts in place in natural order and returns the list.
     */
    public static <T> List<T> sort(List<T> l)
    {
        if (l != null)
            Collections.sort((List)l);
        return l;
    }

    /**
     * Removes from the list every element equal, ignoring case, to one of
     * toRemove.
     */
    public static void removeAllListIgnoreCase(List toRemove, List l)
    {
        if (toRemove == null || l == null)
            return;
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            if (containsIgnoreCase(it.next(), toRemove))
                it.remove();
        }
    }

    /**
     * Removes every occurrence of o from the list.
     */
    public static void removeAllObjects(Object o, List l)
    {
        if (l != null)
            l.removeAll(Collections.singleton(o));
    }

    public static void removeAllStringsIgnoreCase(String s, List l)
    {
        if (l == null)
            return;
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            if (Util.equalsIgnoreCase(s, it.next()))
                it.remove();
        }
    }

    /**
     * Keeps the first of each group of elements equal ignoring case.
     */
    public static void removeDuplicatesIgnoreCase(List l)
    {
        if (l == null)
            return;
        Set seen = new HashSet();
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            Object o = it.next();
            Object key = (o != null) ? o.toString().toUpperCase() : null;
            if (!seen.add(key))
                it.remove();
        }
    }
}
