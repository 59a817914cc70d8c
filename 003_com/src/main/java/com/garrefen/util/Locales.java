package com.garrefen.util;

import com.garrefen.msgcat.CustomCatalog;
import com.garrefen.msgcat.CustomCatalogSet;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Utility related to management client locales.
 * 
 */
public class Locales {
	public static final String code_id = "$Id: Locales.java,v 1.6 2008/11/05 21:58:58 devuser Exp $";

	/**
	 * Splits "language_country_variant" into Locale fields. For example "en_US" gives
	 * ("en","US","") and "_US" gives ("","US",""). Null input returns null. More than three
	 * fields, such as "a_b_c_d", index past tokens and throw ArrayIndexOutOfBoundsException.
	 */
	public static Locale parse(String s) {
        Locale retVal = null;
        
        if (s != null) {
        	String[] tokens = {"","",""};

        	// Delimiters are returned so that an empty field between underscores still advances i
        	// and keeps later fields in position.
        	StringTokenizer st = new StringTokenizer(s, "_", true);
        	int i = 0;
            while (st.hasMoreTokens()) {
            	String t = st.nextToken();
            	
            	if (!t.equals("_")) {
            		tokens[i] = t;
            		if (st.hasMoreTokens()) {
                    	String eat = st.nextToken();
                    	if (!eat.equals("_"))
                    		throw new IllegalArgumentException("Invalid format: " + s);
            		}
            	} 
            	
            	i++;
            }

            retVal = new Locale(tokens[0], tokens[1], tokens[2]);
        }

        return retVal;
    }
	
    public static String localeToString(Locale inputLocale) {
        return (inputLocale == null) ? null : inputLocale.toString();
    }

    public static Locale stringToLocale(String inputLocaleString) {
        return parse(inputLocaleString);
    }
    
    /**
     * The Set removes locales shared by several catalogs. The list order is unspecified.
     */
    public static final List getCustomCatalogLocales() {
    	Set allLocales = new HashSet();
    	
    	CustomCatalog[] customCatalogs = CustomCatalogSet.getAll();
    	for ( int i = 0; customCatalogs != null && i < customCatalogs.length ; i++ ) {
    		CustomCatalog cc = customCatalogs[i]; 
    		List locales = cc.getLocales();
    		if ( locales != null )
    			allLocales.addAll(locales);
    	}
    	
    	return new ArrayList(allLocales);
    }

    /**
     * Localized WPMessages files are looked up in the jar (com.garrefen.msgcat)
     * and in the config directory, following the naming conventions WPMessages & WPMessages_{locale}.
     * 
     * The filter will only return those locales that are in the list AND are in one of these places (with a test against ResourceBundle).
     * Results of the test are remembered per locale id.
     */
     
	private static Set _wpMessagesLocales = Collections.synchronizedSet(new HashSet());
	/**
	 * Each locale id is probed at most once for the life of the class. Only ids whose probe
	 * succeeded have their Locale in _wpMessagesLocales.
	 */
	private static Set _wpMessagesTestedLocaleIds = Collections.synchronizedSet(new HashSet());
	private static final String BASE_NAME = "WPMessages";
	private static final String JAR_BASE_NAME = "com.garrefen.msgcat." + BASE_NAME;
	public static List getWPMessagesLocales( List localeIds ) {
		List l = new ArrayList();
		
		localeIds = ListUtil.nullAsEmpty(localeIds);
		for( int i = 0; i < localeIds.size(); i++ ){
			String localeId = (String)localeIds.get(i);
			Locale locale = stringToLocale(localeId);
						
			if ( _wpMessagesTestedLocaleIds.contains(localeId) == false ) {
				if ( wpMessagesExistsForLocale(locale) )
					_wpMessagesLocales.add(locale);
				_wpMessagesTestedLocaleIds.add(localeId);
			}
			
			if ( _wpMessagesLocales.contains(locale) )
				l.add(locale);
		}
		
		return l;
	}
	
	static boolean wpMessagesExistsForLocale( Locale locale ) {
		boolean exists = false;
		// The jar is checked first. The config directory is probed only when the jar has no exact
		// bundle.
		exists = wpMessagesExistsInJarForLocale(locale) || wpMessagesExistsInConfigForLocale(locale);
		return exists;
	}

	static boolean wpMessagesExistsInConfigForLocale( Locale locale ) {
		boolean exists = true;
		
		String dirName = "config";
        String catalogName = BASE_NAME;
        
        try {
	        // A loader over the config directory, so WPMessages files there can be found by base
	        // name.
	        URLClassLoader clsLoader = new URLClassLoader(
	           		new URL[] {Util.getGarrefenResource(dirName + File.separator)});
	        ResourceBundle rb = ResourceBundle.getBundle(catalogName, locale, clsLoader);
	        // getBundle falls back to a less specific or default-locale bundle. Only an exact
	        // locale match counts as present, and a missing bundle throws and yields false.
	        exists = rb.getLocale().equals(locale);
        } catch ( Exception ex ) {
        	exists = false;
        }
		
		return exists;
	}
	
	static boolean wpMessagesExistsInJarForLocale( Locale locale ) {
		boolean exists = true;

        try {
	        ResourceBundle rb = ResourceBundle.getBundle(JAR_BASE_NAME, locale, Locales.class.getClassLoader());
	        exists = rb.getLocale().equals(locale);

	        // ResourceBundle.getBundle may fall back to a less specific bundle.
	        // We want to know if a locale specific resource is available
        	
        } catch ( Exception ex ) {
        	exists = false;
        }
        
		return exists;
	}
	

	/**
	 * Maps each locale's id to its display name in displayLocale
	 * (the default locale if displayLocale is null).
	 */
	public static Map localeIdToDisplayName( Collection locales, Locale displayLocale ) {
		Map localeIdToDisplayName = new HashMap();

		if ( displayLocale == null )
			displayLocale = Locale.getDefault();
		
		// Elements must be Locale instances. Keys are Locale.toString ids such as "en_US", and
		// duplicate ids keep the last display name.
		Iterator iterator = locales.iterator();
		while( iterator.hasNext() ) {
			Locale locale = (Locale)iterator.next();
			localeIdToDisplayName.put(localeToString(locale), locale.getDisplayName(displayLocale));
		}
		
		return localeIdToDisplayName;
	}
	
}
