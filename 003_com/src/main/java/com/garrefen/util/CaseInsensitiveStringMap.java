package com.garrefen.util;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * CaseInsensitiveStringMap is an implementation of TreeMap using a case-insensitive
 * Comparator for String, based on String.CASE_INSENSITIVE_ORDER, to order the
 * keys of the map.
 *
 */
public class CaseInsensitiveStringMap extends TreeMap {

    public static final String code_id =
        "$Id: CaseInsensitiveStringMap.java,v 1.3 2008/11/05 21:58:58 devuser1 Exp $";

    /**
     * Keys that differ only in case share one entry, and the first spelling inserted is kept as
     * the key.
     */
    public CaseInsensitiveStringMap() {
        super( String.CASE_INSENSITIVE_ORDER );
    }

    /**
     * If the source has both "A" and "a", only one entry survives, holding whichever value is
     * copied last.
     */
    public CaseInsensitiveStringMap( Map map ) {
        this();
        putAll( map );
    }

}
