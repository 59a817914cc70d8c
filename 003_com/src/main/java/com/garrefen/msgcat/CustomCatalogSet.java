package com.garrefen.msgcat;

import java.util.ArrayList;
import java.util.Locale;

public class CustomCatalogSet {

    public static final String code_id = "$Id: CustomCatalogSet.java,v 1.4 2009/03/06 20:02:11 devuser Exp $";

    public static final String DEFAULT = "default";

    private static CustomCatalog _default_custom_catalog = null;
    /**
     * Static and created lazily: one chain shared by the whole JVM, null until the first add().
     */
    private static ArrayList _custom_catalogs = null;



    /**
     * Set the default custom catalog, which is checked after all catalogs
     * added via add(cc).
     *
     * @param cc default custom catalog
     */
    public static void setDefault( CustomCatalog cc ) {
        _default_custom_catalog = cc;
    }


    /**
     * Add a custom catalog to the chain.  The custom catalogs are searched
     * most recently added first.  The default custom catalog is always
     * checked last.
     *
     * @param cc custom catalog
     */
    public static void add( CustomCatalog cc ) {
        if ( cc != null ) {
            if ( _custom_catalogs == null ) {
                _custom_catalogs = new ArrayList();
            }

            // add the new catalog to the beginning of the list.
            _custom_catalogs.add( 0, cc );
        }
    }


    /**
     * Get a list of all custom catalogs in the set.
     * Return null if no custom catalogs exist.
     *
     */
    public static CustomCatalog[] getAll() {
        // Returns null, not an empty array, when there are no catalogs; the array is ordered
        // newest first.
        CustomCatalog[] retval = null;
        if ( _custom_catalogs != null ) {
            int size = _custom_catalogs.size();
            if ( size > 0 ) {
                retval = new CustomCatalog[ size ];
                _custom_catalogs.toArray( retval );
            }
        }
        return retval;
    }


    public static CustomCatalog getDefault() {
        return _default_custom_catalog;
    }


    public static void remove( String cc_id ) {

    }


    /**
     * Disabled catalogs are skipped and the first non-null result wins. The default catalog is
     * tried last, and only when it is enabled.
     */
    public String localize( String id, Object[] parameters, Locale locale ) {

        String tmp = null;

        if ( _custom_catalogs != null ) {
            int sz = _custom_catalogs.size();
            for ( int i=0; i<sz; i++ ) {
                CustomCatalog cc = (CustomCatalog)_custom_catalogs.get(i);
                if ( cc.isEnabled() ) {
                    tmp = cc.localize( id, parameters, locale );
                    if ( tmp != null ) {
                        break;
                    }
                }
            }
        }

        if ( ( tmp == null ) && (_default_custom_catalog != null) && _default_custom_catalog.isEnabled() ) {
            tmp = _default_custom_catalog.localize( id, parameters, locale );
        }

        return tmp;
    }

}
