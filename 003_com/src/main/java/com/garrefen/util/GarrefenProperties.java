package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Configuration;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A collection of static methods for accessing general purpose properties.
 * 
 */
public class GarrefenProperties {
    
    //////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: GarrefenProperties.java,v 1.14 2008/11/05 21:58:58 devuser Exp $";

    // ---------- Debugging ---------- 
    //
    // Class name used for debugging
    private static final String CLASS = "com.garrefen.util.GarrefenProperties";

    // Class trace object for function trace and error traces (cls)
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final String FILE_NAME = "Garrefen.properties";

    /**
     * A relative path resolved by Util.getGarrefenResource, using the platform's file separator.
     */
    private static final String FILE_PATH = "config" + File.separator + FILE_NAME;

    private static final String HEADER = 
        "#\n" + 
        "# General Garrefen Properties\n" + 
        "#\n";

    //////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////

    public static interface Listener {
        /**
         * Notifies the listener that the Garrefen properties file has changed.
         */
        public void propertiesFileChanged();
    }   //  interface Listener
    
    /**
     * The storage backend can be replaced. storeProperty is expected to update the in-memory map
     * as well; the default does this through setProperty.
     */
    public interface PropertiesProvider {
        void storeProperty(String name, Object value, boolean enableIfDisabled, boolean commentPropertyIfNull)
                throws GarrefenException;

        Map loadProperties() throws GarrefenException;
    }

    /**
     * Edits the properties file as plain text, so the other lines and comments stay where they
     * are.
     */
    private static class DefaultPropertiesProvider implements PropertiesProvider {
        public void storeProperty(String name, Object value, boolean enableIfDisabled, boolean commentPropertyIfNull)
                throws GarrefenException {
            final String METHOD = "storeProperty()";
            TRACE.entry1( CLASS, METHOD, "name=" + name + ", value=" + value + ", enableIfDisabled=" + enableIfDisabled );

            File file = getGarrefenPropertiesFile();         
           
            String contents = Util.readFile( file );
 
            String modifiedContents = contents;
           
            // Only the first line that sets "name=" in the file is replaced.
            String pattern = name + "=";
            int psn = indexOfProperty( contents, pattern );
            if ( psn < 0 ) {      
                // A property that is not in the file is appended on a new line at the end.
                modifiedContents =  modifiedContents + "\n" + pattern + value + "\n";
                      
            } else {
                String pre = contents.substring( 0, psn );
                if ( enableIfDisabled ) {
                    // Cuts this line from its first '#' up to the name, which re-enables a
                    // commented line. For example, "  #foo=1" becomes "  foo=" followed by the new
                    // value.
                    int thisLineStarts = pre.lastIndexOf( '\n' ) + 1;
                    int commentBegins = pre.indexOf( '#', thisLineStarts );
                    if ( commentBegins > -1   ) {
                        pre = pre.substring( 0, commentBegins );    
                    }
                }
                // This can be used to comment out the line including the propertyname=value 
                if ( ( commentPropertyIfNull ) && ( null == value ) ) {
                     // The old value is dropped, leaving "#name=".
                     modifiedContents = pre + "#" + pattern + "\n";
                } else {
                     // A null value without commentPropertyIfNull is written as "name=null" by
                     // string concatenation.
                     modifiedContents = pre + pattern + value +"\n";
                }
                     
                // Keeps everything after the replaced line's newline. If the matched line is the
                // last one and has no newline, nothing follows it.
                int psn2 = contents.indexOf( "\n", psn );                     
                if ( psn2 > psn ) {
                    String post = contents.substring( psn2 + 1 );
                    modifiedContents = modifiedContents +  post;           
                }
            }
                        
            Util.writeFile( file, modifiedContents );
                         
            // Memory is updated only after the file write succeeds, so a failed write leaves the
            // map unchanged.
            setProperty( name, value );
            TRACE.exit1( CLASS, METHOD );
        }

        public Map loadProperties() throws GarrefenException {
            Map map = null;
            final String METHOD = "loadProperties()";
            TRACE.entry2( METHOD );
            
            URL url = getGarrefenPropertiesResource();
            TRACE.info3( METHOD, "url=" + url );          
            
            if ( url != null ) {
                InputStream is = null;
                try {
                    is = url.openStream();
                    TRACE.info3( METHOD, "is=" + is );                    
                    if ( is != null ) {
                        Properties props = new Properties();
                        props.load( is );
                        // Copies the Properties into a HashMap, so every value loaded from the
                        // file is a String.
                        map = new HashMap(props);
                        is.close();
                    }
                } catch ( java.io.IOException ex ) {
                    // I/O failures are rethrown as GarrefenException.
                    throw new GarrefenException( ex );
                } finally {
                    if ( is != null ) {
                        try {
                            is.close();
                        } catch ( java.io.IOException ignore ) {
                        }
                    }
                }
            }

            TRACE.exit2( METHOD, map );
            // Never returns null; an unreadable resource gives an empty map.
            return (map != null) ? map : new HashMap();
        }

        /**
         * Returns the position of pattern where only blanks or '#' precede it on its line, or -1.
         */
        private static int indexOfProperty( String contents, String pattern ) {
            int psn = contents.indexOf( pattern );
            while ( psn >= 0 ) {
                int i = psn - 1;
                while ( i >= 0 && ( contents.charAt( i ) == '#' || contents.charAt( i ) == ' ' || contents.charAt( i ) == '\t' ) ) {
                    i--;
                }
                if ( i < 0 || contents.charAt( i ) == '\n' || contents.charAt( i ) == '\r' ) {
                    return psn;
                }
                psn = contents.indexOf( pattern, psn + 1 );
            }
            return -1;
        }
        
        /**
         * Returns the URL of this application's GarrefenProperties file.
         *
         * @throws GarrefenException Thrown if this application's GarrefenProperties file can not
         *  be located.
         */
        private static URL getGarrefenPropertiesResource() throws GarrefenException {
            final String METHOD = "getGarrefenPropertiesResource()";
            
            // Use the resource loader to retrieve the Garrefen.properties.
            URL url = Util.getGarrefenResource( FILE_PATH );
            if ( url == null ) {
                throw new GarrefenException( "Unable to locate Garrefen.properties" );
            }
            return url;
        }
            
        /**
         * Returns the File instance of this application's Garrefen.properties file.
         * 
         * @throws GarrefenException Thrown if this application's GarrefenProperties file
         *  can not be found or accessed.
         */
        private static File getGarrefenPropertiesFile() throws GarrefenException {
            String METHOD = "getGarrefenPropertiesFile()";
            TRACE.entry2( METHOD );

            File file = null;
            URL resoUrl = getGarrefenPropertiesResource();

            // This will only work if the properties file is stored in the file system and
            // not in a jar file.
            file = Util.getResourceFile( resoUrl );
            if ( !file.exists() ) {
                throw new GarrefenException( FILE_NAME + " does not exist." );
            }

            if ( !file.canRead() ) {
                throw new GarrefenException( "Cannot read file " + FILE_NAME );
            }
            
            if ( !file.canWrite() ) {
                throw new GarrefenException( "Cannot write file " + FILE_NAME );
            }    

            TRACE.exit2( METHOD, file );
            return file;
    
        }       
    } 

    //////////////////////////////////////////////////////////////////////
    //
    // Static Attributes
    //
    //////////////////////////////////////////////////////////////////////

    /*
     * The properties contained in Garrefen.properties.
     */
    static Map _properties;

    static List _listeners = null;

    /**
     * The default provider is in place from class initialization.
     */
    private static PropertiesProvider _provider = new DefaultPropertiesProvider();

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public static void setPropertiesProvider( PropertiesProvider provider ) {
        // The cached _properties map is not cleared here; call reload() to read through the new
        // provider.
        _provider = provider;
    }

    /**
     * Returns the value of the specified property.
     * 
     * @param  name  Name of the property to return.
     */
    public static Object getProperty( String name ) {
        final String METHOD = "getProperty";
        boolean debug = TRACE.level1( METHOD );
        if ( debug ) TRACE.entry1( METHOD, "name=" + name );
        Object value = null;
        if (TRACE.level4(METHOD))
            TRACE.info4(METHOD,"_properties=" + _properties);
        // The first access loads the properties. A load failure is only traced and the result is
        // null, so callers see an absent property instead of an exception.
        Map props = _properties;
        if ( props != null ) {
            value = props.get( name );
        } else {
            try {
                loadProperties();
                props = _properties;
                if ( props != null ) {
                    value = props.get( name );
                }
            } catch ( GarrefenException ex ) {
                // Suppress this error to avoid recursive calls.
                TRACE.caught1( METHOD, ex );
            }
        }
        if ( debug ) TRACE.exit1( METHOD, value );
        return value;
    }   //  getProperty

    public static Map getProperties() throws GarrefenException {
        Map map = null;
        if ( _properties == null ) {
            loadProperties();
        }
        Map props = _properties;
        if ( props != null ) {
            // Returns a copy; changes made to it do not reach the stored properties.
            synchronized ( props ) {
                map = new HashMap(props);
            }
        }
        return map;
    }

    /**
     * Tests whether the specified property
     * has the specified expected value.
     * 
     * @param  name      The name of the property being tested.
     * @param  expected  The expected value of the property. 
     * @return <true> if the property has the expected value,
     *         <false> otherwise.
     */
    public static boolean testProperty( String name, Object expected ) {
        boolean match = false;
        Object value = getProperty( name );
        // A null expected value matches only an absent or null property. equals is type-sensitive,
        // so the String "true" does not match Boolean.TRUE.
        match = ( ( expected == value ) || ( ( expected != null ) && ( value != null ) && expected.equals( value ) ) );
        return match;
    }   //  testProperty

    /**
     * Returns the specified property as a <code>String</code>.
     * 
     * @param  name  Name of the property to return.
     */
    public static String getString( String name ) {
        final String METHOD = "getString()";
        boolean debug = TRACE.level1( METHOD );
        if ( debug ) TRACE.entry1( METHOD, "name=" + name );
        String s = null;
        Object value = getProperty( name );
        if ( value != null ) {
            s = value.toString();
        }
        if ( debug ) TRACE.exit1( METHOD, s );
        return s;
    }   //  getString

    public static int getInt( String name, int dflt ) {
        int ival = dflt;
        Object value = getProperty( name );
        if ( value != null ) {
            String s = value.toString();
            // The default applies only when the property is absent; any value that is present is
            // always handed to Util.atoi.
            ival = Util.atoi( s );
        }
        return ival;
    }   //  getInt

    public static int getInt( String name ) {
        return getInt( name, 0 );
    }
    
    public static boolean getBoolean( String name ) {
        return getBoolean( name, false );
    }
        
    public static boolean getBoolean( String name, boolean dflt ) {
        Object value = getProperty(name);
        return Util.getBoolean( value, dflt );
    }
    
    /**
     * Gets the version string, which is the full product name.
     */
    public synchronized static String getVersion() {
        return Constants.PRODUCT_FULL_NAME;
    }   //  getVersion

    /**
     * Sets the value of the specified property in memory only.  
     * 
     * @param  name   The name of the Garrefen property.
     * @param  value  The value of the Garrefen property.
     */
    public static void setProperty( String name, Object value ) {
        final String METHOD = "setProperty()";
        if ( TRACE.level1( METHOD ) ) TRACE.entry1( METHOD, "name=" + name + ", value=" + value );
        // Memory only. If loading fails, the value is dropped and only traced.
        Map props = _properties;
        if ( props != null ) {
            props.put( name, value );
        } else {
            try {
                loadProperties();
                props = _properties;
                if ( props != null ) {
                    props.put( name, value );
                }
            } catch ( GarrefenException ex ) {
                // Suppress this error to avoid recursive calls.
                TRACE.info1( METHOD, ex.toString() );
            }
        }
        TRACE.exit1( METHOD );
    }   //  setProperty

    public static void setProperty( String name, boolean value ) {
        // Stored as a Boolean object, so testProperty with the String "true" does not match it.
        setProperty( name, value ? Boolean.TRUE : Boolean.FALSE );
    }   //  setProperty

    /**
     * Sets the value of the specified property in memory and
     * in the Garrefen.properties file.  Note that only a single instance
     * of a property can exist in the Garrefen.properties file.
     * 
     * Normally, the location of the property within the Garrefen.properties
     * will be preserved.
     * 
     * @param  name             The name of the Garrefen property.
     * @param  value            The value of the Garrefen property.
     *     
     */
    public static synchronized void storeProperty( String name, Object value )
            throws GarrefenException {

        storeProperty( name, value, false );
    }

    /**
     * Like storeProperty(name, value).  If the property in the Garrefen.properties
     * file is disabled (by commenting the line with a '#'), the
     * enableIfDisabled flag indicates whether the property
     * will be enabled.
     */
    public static synchronized void storeProperty( String name, Object value,
            boolean enableIfDisabled ) throws GarrefenException {
        final String METHOD = "storeProperty()";
        TRACE.entry1( METHOD, "name=" + name + ", value=" + value + ", enableIfDisabled=" + enableIfDisabled );

        // commentPropertyIfNull is false, so a null value writes "name=null".
        storeProperty( name, value, enableIfDisabled, false );

        TRACE.exit1( METHOD );
    }

    private static synchronized void storeProperty( String name, Object value, 
            boolean enableIfDisabled, boolean commentPropertyIfNull ) throws GarrefenException {

        _provider.storeProperty( name, value, enableIfDisabled, commentPropertyIfNull );
    }

    public static synchronized void commentProperty( String name ) throws GarrefenException {
        final String METHOD = "commentProperty()";
        TRACE.entry1( CLASS, METHOD, "name=" + name );
       
        // enableIfDisabled strips an existing '#' first, so the result carries exactly one '#'. If
        // the name is not in the file, the append branch ignores the flag and adds "name=null".
        storeProperty( name, null, true, true );
                
        TRACE.exit1( CLASS, METHOD  );

    }
   
    
    /**
     * Stores the version string in the Garrefen.properties file as the
     * property "Idm.version".
     */
    public synchronized static void storeVersion( String value ) throws GarrefenException {
        // A commented-out version line is re-enabled rather than duplicated.
        storeProperty( "Idm.version", value, true );
    }   //  storeVersion
    
    /**
     * Adds the specified listener to the list of listeners that will
     * be notified of file changes.
     * 
     * @param  listener  The Listener instance that will be notified
     *                   of any file changes.
     */
    public static synchronized void registerListener( Listener listener ) {
        if ( _listeners == null ) {
            _listeners = new ArrayList();
        }
        _listeners.add( listener );
    }

    /**
     * Removes the specified listener from the list of listeners that will
     * be notified of file changes.
     * 
     * @param  listener  The Listener instance that will be removed from the
     *                   list of listeners to be notified of any file changes.
     */
    public static synchronized void deRegisterListener( Listener listener ) {
        if ( _listeners != null ) {
            _listeners.remove( listener );
        }
    }

    public static synchronized void propertiesChanged() {
        propertiesFileChanged();
    }

    /**
     * Notifies all listeners registered with this class that the
     * Garrefen.properties file has changed.
     */
    private static synchronized void propertiesFileChanged() {
        // Listeners run while the class lock is held, in registration order. Null entries are
        // skipped, and a listener registered twice is notified twice.
        if ( _listeners != null ) {
            Iterator it = _listeners.iterator();
            while ( it.hasNext() ) {
                Object o = it.next();
                if ( o != null ) {
                    ((Listener)o).propertiesFileChanged();
                }
            }
        }
    }

    /**
     * Forces the properties file to be reloaded.
     * This will cause propertiesFileChanged() to be called
     * so all GarrefenProperties.Listeners can take appropriate action.
     */
    public static void reload() {
        // Clears the cache without taking the lock. The next read reloads it, and listeners are
        // notified now and again after that reload.
        _properties = null;
        propertiesFileChanged();
    }

    /**
     * Loads properties through the current properties provider if they
     * are not loaded yet, then notifies all registered listeners.
     */
    private static synchronized void loadProperties() throws GarrefenException {
        final String METHOD = "loadProperties()";
        TRACE.entry2( METHOD );
        TRACE.info3( METHOD, "_properties=" + _properties );

        // Listeners are notified on every call, even when nothing was reloaded. Because
        // getProperty and setProperty call this only when _properties is null, that normally means
        // once per load.
        if ( _properties == null ) {
            Map loaded = load();
            _properties = ( loaded != null ) ? Collections.synchronizedMap( loaded ) : null;

        }
         // Fire property change event in get properties
         propertiesFileChanged();

         TRACE.exit2( METHOD );
    }

     private static synchronized Map load() throws GarrefenException {
         return _provider.loadProperties();
     }

    //////////////////////////////////////////////////////////////////////
    //
    // Message Handling
    //
    //////////////////////////////////////////////////////////////////////

    //
    // Used to set the maximum request size that can be handled
    // by the application when files are uploaded.
    //

    public static final int  MAX_POST_MEMORY_SIZE_DEFAULT = 8192;    
    public static final String MAX_POST_MEMORY_SIZE_PROPERTY = "max.post.memory.size";

    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    public static final int MAX_POST_FILE_SIZE_DEFAULT = 10 * 1024 * 1024;  // 10MB
    public static final String MAX_POST_FILE_SIZE_PROPERTY = "max.post.file.size";

    /**
     * This method returns the value of MAX_POST_MEMORY_SIZE_PROPERTY if it
     * is set.  If it is not set, it returns the value of
     * MAX_POST_MEMORY_SIZE_DEFAULT.
     *
     * @return The maximum post memory size.
     */
    public static int getMaxPostMemorySize() {
        return getInt( MAX_POST_MEMORY_SIZE_PROPERTY, MAX_POST_MEMORY_SIZE_DEFAULT );
    }   //  getMaxPostMemorySize

    /**
     * This method returns the value of MAX_POST_FILE_SIZE_PROPERTY if it
     * is set.  If it is not set, it returns the value of
     * MAX_POST_FILE_SIZE_DEFAULT.
     *
     * @return The maximum post file size.
     */
    public static int getMaxPostFileSize() {
        return getInt( MAX_POST_FILE_SIZE_PROPERTY, MAX_POST_FILE_SIZE_DEFAULT );
    }   //  getMaxPostFileSize

    /**
     * Returns null when the length is within the limit; a length exactly equal to the limit is
     * accepted.
     */
    public static com.garrefen.msgcat.Message checkContentLength( int reqContentLength ) {
         final String METHOD = "checkContentLength(int)";
         if ( TRACE.level2( METHOD ) ) TRACE.entry( 0L, METHOD, "reqContentLength=" + reqContentLength );

         com.garrefen.msgcat.Message msg = null;

         int maxPostFileSize = getMaxPostFileSize();
         TRACE.variable3( METHOD, "maxPostFileSize=", maxPostFileSize );

         if ( reqContentLength > maxPostFileSize ) {
             Object[] args = { 
                 Util.toString( reqContentLength ), 
                 MAX_POST_FILE_SIZE_PROPERTY, 
                 Util.toString(maxPostFileSize) };
             msg = new com.garrefen.msgcat.Message( "UI_EXCEEDS_MAX_POST_FILE_SIZE", args );
         }

         TRACE.exit2( METHOD, msg );
         return msg;
     }

    public static GenericObject getSystemConfiguration(LighthouseContext vm) throws GarrefenException {
        String METHOD = "getSystemConfiguration";
        
        GenericObject obj = null;
        
        // Looked up by its fixed name. A missing object yields null, and the extension must be a
        // GenericObject.
        Configuration config = (Configuration)vm.getObjectIfExists(Type.CONFIGURATION,"System Configuration");
        if (config != null) {
            obj = (GenericObject)config.getExtension();
        }
        
        return obj;
    }   //  getSystemConfiguration
    
    public static Object getSystemConfiguration(LighthouseContext vm, String name) throws GarrefenException {
        Object value = null;
        
        GenericObject obj = getSystemConfiguration(vm);
        if (obj != null) {
                value = obj.get(name);
        }
        
        return value;
    }   //  getSystemConfiguration
    
}  //  class GarrefenProperties
