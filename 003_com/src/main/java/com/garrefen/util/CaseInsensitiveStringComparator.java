package com.garrefen.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 * CaseInsensitiveStringComparator is a Comparator implementation useful
 * when sorting collections of strings independent of case.
 *
 */
public class CaseInsensitiveStringComparator
    implements Comparator, Serializable
{
    public static final String code_id =
        "$Id: CaseInsensitiveStringComparator.java,v 1.5 2008/11/05 21:58:58 devuser1 Exp $";


    /**
     * Both arguments are cast to String, so other types throw ClassCastException; "Abc" and "abc"
     * compare as 0.
     */
    public int compare( Object first, Object second ) {
        return String.CASE_INSENSITIVE_ORDER.compare( (String) first,
                                                      (String) second );
    }

}
