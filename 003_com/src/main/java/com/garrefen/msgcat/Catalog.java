package com.garrefen.msgcat;

import com.sun.idm.connector.ConnectorResourceBundleFactory;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.LRUCache;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This singleton resolves message keys to localized text. It tries custom catalogs first, then
 * bundles in the config directory, then bundles on the class path under the search-path packages.
 */
public class Catalog {
	
	public static final String code_id = "$Id: Catalog.java,v 1.22.8.1 2009/07/22 20:56:24 as118714 Exp $";

	private static final String CLASS = "com.garrefen.msgcat.Catalog";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);
	
	public static final char START_DELIM = '[';
	public static final char END_DELIM = ']';

	public static final char CATALOG_DELIM = ':';
	
	static final String BASE_NAME = "WPMessages";
	static final String JAR_BASE_NAME = "com.garrefen.msgcat." + BASE_NAME;
	
	private static Catalog _singleton = null;
	
	// map of catalog name plus locale -> resourcebundle
	private Map _catalogs = Collections.synchronizedMap(new HashMap());
	/**
	 * Records lookups that found nothing, so a repeated miss skips loading a bundle again. Values
	 * are null, which is why containsKey is used. At most 10000 entries are held.
	 */
	private Map _missed = new LRUCache(10000);
	
    // Custom Catalog classes
    private static CustomCatalogSet _custom_catalog_set =
                new CustomCatalogSet();
	
    /**
     * These packages are always appended after any packages configured in msgcat.searchPath, so
     * configured packages are searched first.
     */
    private static final String[] REQ_PKGPATH = {
            "com.garrefen.msgcat",
            "com.garrefen.adapter",
            "com.sun.idm.auditor.msgcat",
            "com.sun.idm.warehouse.msgcat",
            "com.sun.idm.idmx.msgcat"};

	private String[] _searchPath;
	
	/**
	 * The instance is created lazily under the class lock, and init runs before it is handed out.
	 */
	public static synchronized Catalog getCatalog() {
		if (_singleton == null) {
			_singleton = new Catalog();
			_singleton.init();
		}
		return _singleton;
	}
	
	// disallow instantiation by anyone
	private Catalog() {
	}
	
	private void init() {
		String path = GarrefenProperties.getString("msgcat.searchPath");
		List pathlist = Util.stringToList(path, ",", true);
		
		if(pathlist == null) {
			pathlist = new ArrayList();
		}
		
		for(int i=0; i < REQ_PKGPATH.length; i++) {
			if(!pathlist.contains(REQ_PKGPATH[i])) {
				pathlist.add(REQ_PKGPATH[i]);
			}
		}
			
		_searchPath = new String[pathlist.size()];
		pathlist.toArray(_searchPath);
	}
	
	private static String getMissedKey(String x, String y, String z) {
		final char DELIMITER = '-';
		StringBuffer buf = new StringBuffer();
		buf.append(x);
		buf.append(DELIMITER);
		buf.append(y);
		buf.append(DELIMITER);
		buf.append(z);
		return buf.toString();
	}
		
	private synchronized ResourceBundle findBundleInDir(String dirName, String catalogName, Locale locale)
	{
		// locale must be non-null. Only misses are cached here, and hits are cached by
		// findCatalog.
		String key = getMissedKey(dirName, catalogName, locale.toString());
		
		if (_missed.containsKey(key))
			return null;
		
		ResourceBundle rb = null;
		
		try
		{
			// Look in the given directory, which may hold overrides
			URL[] urls = { 	Util.getGarrefenResource( dirName + File.separator )};
			URLClassLoader cl = new URLClassLoader(urls);
			rb = ResourceBundle.getBundle(catalogName, locale, cl);
		}
		catch (MissingResourceException ex1)
		{
			// Nothing found
		} catch (InvalidArgument e) {
			// Nothing found
		} catch (com.garrefen.util.InternalError e) {
			// Nothing found
		}
	
		if (rb == null)
			_missed.put(key, null);
		
		return rb;
	}

	private synchronized ResourceBundle findBundleInJar(String qualifiedName, Locale locale)
	{
		// A null middle part is written as "null", giving keys such as "name-null-en_US".
		String key = getMissedKey(qualifiedName, null, locale.toString());
		
		if (_missed.containsKey(key))
			return null;
		
		ResourceBundle rb = null;
		
		try
		{
			// Look for the bundle on the class path
			rb = ResourceBundle.getBundle(qualifiedName, locale,
					getClass().getClassLoader());
		}
		catch (MissingResourceException ex1)
		{
			// Nothing found
		}
	
		if (rb == null)
			_missed.put(key, null);
		
		return rb;
	}

	
	/**
	 * A key such as "MyCat:greeting" names catalog "MyCat". A key with no ':' uses the default
	 * WPMessages bundle. For "a:b:c" the catalog is "a".
	 */
	private String getCatalogName(String key) {
		String ret = JAR_BASE_NAME;
		
		// See if they sent us qualified key
		int idx = key.indexOf(CATALOG_DELIM);
		if (idx != -1) {
			ret = key.substring(0, idx);
		}
			
		return ret;
	}

	private static String getId(String key) {
		String ret = key;
		
		// See if they sent us qualified key
		int idx = key.indexOf(CATALOG_DELIM);
		if (idx != -1) {
			// Everything after the first ':' is the id, so "a:b:c" gives "b:c".
			ret = key.substring(idx+1);
		}
			
		return ret;
	}
	
	private ResourceBundle findCatalog(String key, Locale locale) {
		ResourceBundle cat = null;
		String name = getCatalogName(key);

        // The map _catalogs contains two entries for the same resource bundle;
        // one for the name and one for the fully qualified name.

        String cacheKey = locale != null ? 
        					name + locale.toString() : name;
        
		cat = (ResourceBundle)_catalogs.get(cacheKey);
		if (cat == null) {
            synchronized(this) {
        		cat = (ResourceBundle)_catalogs.get(cacheKey);
                if ( cat == null) {
                    // A name with a '.' counts as qualified, and its last segment is used for the
                    // config lookup: "com.garrefen.msgcat.WPMessages" gives "WPMessages".
                    boolean isQualified = name.indexOf(".") != -1;
                    String basename = name;
                    if ( isQualified ) {
                        int lastElement = name.lastIndexOf(".");
                        basename = name.substring(lastElement+1);
                    }
                    // Names starting "CONN__{" are first offered to the connector bundle factory.
                    boolean isConnKeyRef = name.startsWith("CONN__{");
                    if ( isConnKeyRef ) {
                    	ResourceBundle resBundle = 
                    		ConnectorResourceBundleFactory.create(name, locale);
                    	if ( resBundle != null ) {
                    		cat = resBundle;
                    	}                    	
                    }

                	// Look in the config directory - for override messages
                	if ( cat == null ) {
	                	cat = findBundleInDir("config", basename, locale);
                	}
                	
                	// Treat an empty catalog as not found
                	if ( cat != null ) {
	                	Enumeration keyEnum = cat.getKeys();
	                	// An empty bundle counts as not found, so an empty override file in config
	                	// does not hide the packaged bundle.
	                	if ( keyEnum == null || !keyEnum.hasMoreElements() ) {
	                		cat = null;
	                	}
                	}
                	
                	if ( cat == null ) {

	                    if (!isQualified) {
		                    // Iterate over the search path locating
		                    // a suitable catalog
		
		                    for (int i = 0; cat == null && i < _searchPath.length; ++i) {
		                        name = _searchPath[i] + "." + basename;
		                        
		                        String tmpKey = locale != null ? name + locale.toString() : name;
		                        cat = (ResourceBundle)_catalogs.get(tmpKey);
		                        if (cat == null) {
		                            cat = findBundleInJar(name, locale);
		                        }
		                    }
	                    } else {
	                        // Provided qualified catalog name, search
	                        // locally only.
	                        cat = findBundleInJar(name, locale);
	                    }
                	} 
                    
                    // A null result is cached too, so a missing catalog is not searched again
                    // until clearCache.
                    _catalogs.put(cacheKey, cat);

                    // Here name is the last search-path package tried, or the plain name when
                    // config supplied the bundle, in which case both keys are the same.
                    if (!isQualified)
        			{
            			// One cache entry for the qualified name
            			String tmpKey = locale != null ? name + locale.toString() : name;
        				_catalogs.put(tmpKey, cat);
        			}
                }
            }
		}
		
		return cat;
	}
	
	public static boolean isSupported( Locale locale ) {
		return getCatalog().supportable( locale );
	}
	/**
	 * Only the language is compared. A bundle loaded through fallback reports its own locale, so
	 * it counts only if that locale's language matches.
	 */
	public boolean supportable( Locale locale ) {		
		boolean ret = false;
		
		Locale tlocale = null;
        
		// Check to see if one of the custom catalogs is suitable
        getCustomCatalogSet();
        CustomCatalog[] ccs = CustomCatalogSet.getAll();
        if ( ccs != null ) {
        	for (int i=0; i< ccs.length; i++) {
	        	List list = ccs[i].getLocales();                
	            for (Iterator iter = list.iterator(); iter.hasNext();) {
	            	tlocale = (Locale)iter.next();
	                if ( acceptable(locale, tlocale) ) {
	                	ret = true;
	                	break;
	                }
	            }
	        	
        	}
        }
        
        // If we haven't found a locale yet, look through the ResourceBundles
		if ( !ret ) {
			// First check the config directory - may contain an override -
			// also look in the jar file for the given name
			ResourceBundle[] bundles = {
								findBundleInDir("config", BASE_NAME, locale),
								findBundleInJar(JAR_BASE_NAME, locale) };

			// Now check the bundles that are present
			for (int i = 0; i < bundles.length; i++) {
				
				if ( bundles[i] != null ) {
					tlocale = bundles[i].getLocale();
					
					// Stop as soon as you find an acceptable one
					if ( acceptable(locale, tlocale) ) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	private boolean acceptable( Locale x, Locale y ) {
		boolean ret = false;
		if ( x != null && y != null ) {
			
		    // Only the language is compared
		    ret = x.getLanguage().equals( y.getLanguage() );
		}
		return ret;
	}
	
	public static String format(Locale locale, String id) {
		return format(locale, id, (Object[])null);
	}
	
	public static String format(String id, Locale locale) {
		return format(locale, id, (Object[])null);
	}
	
	public static String format(Locale locale, String id, Object[] parameters) {
		return format(locale, id, parameters, null);
	}	

	public static String format(Locale locale, String key, Object[] parameters, String defVal) {
		return format( locale, key, parameters, false, defVal );
	}
	
	public static String format(Locale locale, String key, Object[] parameters,
                                boolean skipParamEncode, String defVal) {
		
		final String METHOD = "format";
		TRACE.entryMsg1(METHOD, "locale={0}, key={1}, defVal={2}", 
				 locale, key, defVal);
		if (TRACE.level1(METHOD))
			TRACE.info1(METHOD, "parameters={0}", Util.arrayToString(parameters));
		
		// A null key returns defVal without any lookup, and a null locale means the JVM default.
		if ( key == null )	return defVal;
		if ( locale == null)
			locale = Locale.getDefault();

		// See if they sent us qualified key
		String id = getId( key );
		
		String msg = defVal;
		
		// The caller's parameter array is changed in place, and each element is replaced by its
		// formatted string.
		if (parameters != null)
			for (int i = 0; i < parameters.length; ++i)
				parameters[i] = formatParameter(locale, parameters[i], skipParamEncode);

		// See if the CustomCatalogSet has the message
		String tmp = null;

		CustomCatalogSet set = getCustomCatalogSet();
		tmp = set.localize(id, parameters, locale);
		TRACE.info3(METHOD, "tmp=" + tmp);
		if (tmp != null) {
			msg = tmp;
		} else {
			// Nope, try the catalog that it told us to
			Catalog cat = Catalog.getCatalog();
	
			ResourceBundle rb = cat.findCatalog(key, locale);
			if (rb != null) {
				try {
					// Bundle values must be Strings; any other type fails the cast.
					String pattern = (String) rb.getObject(id);
					TRACE.info3(METHOD, "pattern={0}", pattern);

					MessageFormat mfmt = getMessageFormat(pattern, locale);
					// MessageFormat rules apply. A single quote starts quoted text, and a
					// placeholder with no matching parameter is written out as {n}.
					msg = mfmt.format(parameters, new StringBuffer(), null).toString();

				} catch (MissingResourceException e) {

					// The key didn't exist in the bundle; it may be an
					// embedded xml message.
					if ( id != null && id.indexOf(" id=\"") > -1 ) {
					
						// Unpack the embedded message
						Map attrs = XmlUtil.unpack( id );
						// An embedded message without params falls back to defVal rather than
						// formatting its id.
						if ( attrs != null && attrs.get("id") != null) {
							String messageId = (String) attrs.get( "id" );
							Object o = attrs.get( "params" );
							if ( o != null ) {
								if ( o instanceof List ) {
									msg = cat.format(locale, messageId, ((List)o).toArray());
								} else {
									msg = cat.format(locale, messageId, new Object[] {o});							
								}
							} else {
								msg = defVal;
							}
						} else {
							msg = defVal;
						}
					} else {
						msg = defVal;
					}
				}
			}
		}
		TRACE.info3(METHOD, "msg="+ msg);
		
		if ( msg != null ) {
			// Every result, defVal included, has its bracketed key references expanded.
			msg = replaceEmbeddedKeys( msg, locale );
		}
		
		TRACE.exit1(METHOD, msg);
		return msg;
	}

	public static String replaceEmbeddedKeys( String msg, Locale locale ) {
		
		// Expand key references contained within keys, but do not expand
        // embedded, non-key characters between two occurrences of '['.
        // Key values that look like integers are not parsed.
        // example:  formatAttrStatus="..[$(attr)][$(attrDisplayName)]"
		String retval = msg;
				
        if (msg != null) {
           int startIndex = msg.indexOf(START_DELIM);
           StringBuffer outMsg = null;
           int outMsgOffset = 0;
           // Scanning stops when '[' is the last character. A '[' with no later ']' is skipped,
           // and the search resumes after it.
           while (startIndex >= 0 && startIndex < msg.length() - 1) {
              if (outMsg == null)
                 outMsg = new StringBuffer(msg);
              
              int endIndex = msg.indexOf(END_DELIM, startIndex);
              if (endIndex > startIndex) {
                String key = msg.substring(startIndex + 1, endIndex);
                
                // Do not attempt to expand keys that are numeric.  For
                // example, msgParamDEBUG="[5]ERROR[1]" would otherwise
                // try to expand "5", which is not a valid key.
                if ((key.length() > 0) && !Character.isDigit(key.charAt(0))) {
                   // Unknown keys come back null, so their "[key]" text is left as written. This
                   // call recurses through format, so the translation is already expanded.
                   String translated = format(locale, key);
                   if (translated != null) {
                      // Indexes are taken from msg, while replacements change
                      // the length of outMsg.  outMsgOffset accumulates the
                      // difference in length between each key reference and
                      // its translation so the replacement lands in the right
                      // place in outMsg.
                      outMsg.replace(startIndex + outMsgOffset, endIndex + 1 + outMsgOffset, translated);
                      // For example, in "[ab] [cd]" with "ab" translated to "hello", positions 0-4
                      // are replaced and the offset becomes 5-4 = 1. "[cd]", at 5-8 in msg, is
                      // then replaced at 6-9.
                      outMsgOffset += translated.length()
                                         - (endIndex + 1 - startIndex);
                   }
                }
                // Scanning continues after the ']', so inserted translations are never rescanned.
                startIndex = endIndex;
              }
              
              if (msg.length() > startIndex)
                startIndex = msg.indexOf(START_DELIM, startIndex + 1);
              else
                startIndex = -1;
           }
           if (outMsg != null)
              retval = outMsg.toString();
        }
		return retval;
	}
    
    private static String formatParameter(Locale locale, Object value) {
        return formatParameter(locale, value, false);
    }

	private static String formatParameter(Locale locale, Object value, boolean skipEncode) {
        final String METHOD="formatParameter";
		TRACE.entryMsg2(METHOD, "locale={0}, value={1}", locale, value);
		
		String str = null;

		// A null value yields null.
		if (value instanceof Message) {
			Message m = (Message)value;
			str = m.getMessage(locale);
		} else if (value instanceof MessageParameter) {
			MessageParameter mp = (MessageParameter)value;
			str = mp.toString(locale);
		} else if (value != null) {

			str = value.toString();

			// If the token isn't empty see if the string has an '_' and no ' '.
			// If so, then it may be a message key. Try to format it.
			// Otherwise, make sure the output string is safe for XML.
			if (Util.length(str) > 0) {
					
				String origStr = str;
				// A string with '_' and no space is tried as a message key, with the string itself
				// as the default.
				if ((str.indexOf('_') > -1) &&
					(str.indexOf(' ') < 0)) {
					// Find the key in the catalog
				    str = format(locale, str, (Object[]) null, str);
				}
			    
			    // if still the same, get escaped version
			    if ( str == origStr && ! skipEncode ) {
			    	str = XmlUtil.escapeMessage(str);
			    	if ( TRACE.level3(METHOD) )
						TRACE.info3(METHOD, "escaped str="+str);
			    }
			} 
		}
		
		TRACE.exit2(METHOD, str);
		return str;
	}

	public String getMessage(Locale locale, String id) {
		return format(locale, id, (Object[]) null);
	}
	
	public String getMessage(Locale locale, String id, Object[] parameters) {
		return format(locale, id, parameters);
	}	
	
	public String getMessage(String id, Object[] parameters) {
		return format((Locale) null, id, parameters);
	}
	
	public String getMessage(String id, Locale locale) {
		return format(locale, id, (Object[]) null);
	}	

	public String getMessage(String id, Object[] parameters, Locale locale) {
		return format(locale, id, parameters);
	}
	
	protected static MessageFormat getMessageFormat(String pattern, Locale locale) {
		MessageFormat ret = new MessageFormat(pattern, locale);
		
		return ret;
	}
	
    public static CustomCatalogSet getCustomCatalogSet() {
        return _custom_catalog_set;
    }
    
    /**
     * Both caches are emptied so bundles added later can be found. The custom catalog set is left
     * as is.
     */
    static void clearCache() {
        if ( _singleton != null ) {
            _singleton._catalogs.clear();
            _singleton._missed.clear();
        }
    }
}
