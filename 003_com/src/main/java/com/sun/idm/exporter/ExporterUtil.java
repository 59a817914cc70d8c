/*
 * On first use, builds one class loader over the entries whose names end in .jar in the exporter
 * directory and keeps it, with its URL list, in static fields shared by every caller. getFactory
 * and loadClass both resolve classes through that loader, and getFactory also caches the most
 * recently created factory with its class name. The connection methods list configuration objects
 * of the DatabaseConnection subtype, convert each to a generic object, and pick a warehouse
 * connection by name or display name.
 */
package com.sun.idm.exporter;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.DatabaseConnectionInfo;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the exporter factory from jars in the exporter directory under the garrefen home, through
 * one shared class loader, and looks up database connection configurations.
 */
public class ExporterUtil {
    
    public final static String DATABASE_CONNECTION_SUBTYPE = "DatabaseConnection";
    public final static String READ_DATABASE_CONNECTION = "readconnection";
    public final static String WRITE_DATABASE_CONNECTION = "writeconnection";

    private static final String CLASS = "com.sun.idm.exporter.ExporterUril";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    public static void initialize() {
        // no-op
    }

    public static ExporterFactory getFactory(String className)
            throws Exception {
        
        final String METHOD = "getFactory";
        TRACE.entry3(METHOD, className);

        if (className == null) {
            return null;
        }

        // Only the most recent factory is cached, so asking for classes A, B, then A again
        // constructs A twice.
        if (className.equals(_factoryClassName) && _factory != null) {
            return _factory;
        }

        if (_loader == null) {
            _loader = getClassLoader();
        }

        Class clas = _loader.loadClass(className);
        if (clas == null) {
            throw new ClassNotFoundException(className);
        }

        // A public constructor taking a ClassLoader is preferred and receives the shared loader;
        // only when none exists is the no-argument constructor used.
        try {
            Constructor<ExporterFactory> ctor = clas.getConstructor(ClassLoader.class);
            _factory = ctor.newInstance(_loader);
        } catch (NoSuchMethodException nsm) {
           _factory = (ExporterFactory) clas.newInstance();
        }

        // Set only after an instance was created, so an exception above leaves the previous name
        // and factory in place.
        _factoryClassName = className;
        TRACE.exit3(METHOD, _factory);
        return _factory;
    }

    /**
     * Computed once; nothing here resets these fields, so jars added after the first scan are not
     * picked up.
     */
    static URL[] _urls = null;

    static ClassLoader _loader = null;

    /**
     * Updated together with _factoryClassName, which names the class this instance came from.
     */
    static ExporterFactory _factory;

    static String _factoryClassName;

    /**
     * Only the name is checked, in any letter case, so a directory named like a jar also passes.
     */
    static class JarFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {

            if (name == null) {
                return false;
            }

            return (name.toLowerCase().endsWith(".jar")) ? true : false;
        }
    }

    /**
     * getClassLoader is called for its side effect of setting _loader.
     */
    static Class loadClass(String className)
            throws Exception {
        getClassLoader();
        return _loader.loadClass(className);
    }

    protected static ClassLoader getClassLoader()
            throws Exception {
        
        final String METHOD = "getClassLoader";
        TRACE.entry3(METHOD);

        // If the directory check below throws, _urls stays null and the next call scans again.
        if (_urls == null) {
            String home = Util.getGarrefenHome();
            TRACE.info3(METHOD, "WarehouseClassLoader home: {0}", home);

            // A file: URL is reduced to its path, e.g. file:/opt/app becomes /opt/app; if parsing
            // fails the text is kept and the error is printed to standard out.
            if (home != null && home.startsWith("file:")) {
                try {
                    // garrefen.home may be given as a file: URL
                    home = new URL(home).getFile();
                } catch (Exception e) {
                    System.out.println("error parsing garrefen.home as URL "
                            + home + " : " + e);
                }
            }

            // look for extension jar files in GARREFEN_HOME/exporter
            File exportDir = new File(home, "exporter");

            // With a null home, new File(null, "exporter") resolves against the working directory.
            if (!exportDir.exists() || !exportDir.isDirectory()) {
                throw new FileNotFoundException("no such directory "
                        + exportDir.getAbsolutePath());
            }

            // build an array of URLs for the jar files found in
            // GARREFEN_HOME/exporter
            File[] jars = exportDir.listFiles(new JarFilter());
            // One URL per accepted entry, from its canonical path; an empty directory gives an
            // empty array, leaving the loader to find classes only through its parent.
            _urls = new URL[jars.length];

            for (int i = 0; i < jars.length; i++) {
                _urls[i] = new URL("file:" + jars[i].getCanonicalPath());
            }
        }
        TRACE.info3(METHOD, "WarehouseClassLoader using URLS: {0}", _urls);
        // Parented to this class's own loader, which under URLClassLoader's parent-first
        // delegation is asked before the jars.
        if (_loader == null) {
            _loader = new WarehouseClassLoader(_urls,
                    ExporterUtil.class.getClassLoader());
        }

        TRACE.exit3(METHOD, _loader);
        return _loader;
    }

    /**
     * URLClassLoader whose toString lists its repositories and parent.
     */
    static class WarehouseClassLoader extends URLClassLoader {
        
        URL[] _urls;
        ClassLoader _parent;

        public WarehouseClassLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
            _urls = urls;
            _parent = parent;
        }

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("WarehouseClassLoader\n");
            buf.append("  repositories:\n");
            for (URL url : _urls) {
                buf.append("    ");
                buf.append(url.toString());
                buf.append("\n");
            }
            buf.append(_parent.toString());
            return buf.toString();
        }
    }
    
    public static List<GenericObject> getDatabaseConnections(LighthouseContext context) throws GarrefenException {
        
        // DatabaseConnectionInfo is initialized once from the DatabaseConnection configuration; if
        // that object is absent, initialization is attempted again on the next call.
        if (!DatabaseConnectionInfo.isInitialized()) {
            Configuration cfg = (Configuration) context.getObjectIfExists( Type.CONFIGURATION, DATABASE_CONNECTION_SUBTYPE );
            if (cfg != null) {
                 DatabaseConnectionInfo.initialize((GenericObject) cfg.getExtension());
            }
        }
        
        List<GenericObject> connections = new ArrayList<GenericObject>();
        
        // Lists every configuration whose subtype equals DatabaseConnection; a null or empty
        // result gives an empty list.
        Map<String,Object> opts = new HashMap<String,Object>();
        List<AttributeCondition> conds = new ArrayList<AttributeCondition>();
        conds.add(new AttributeCondition(Attribute.SUBTYPE,AttributeCondition.Operator.EQ,DATABASE_CONNECTION_SUBTYPE));
        opts.put("conditions",conds);
        QueryResult qr = context.listObjects(Type.CONFIGURATION,opts);

        while (qr != null && qr.hasNext()) {
            QueryResultRow row = qr.next();
            // Each row carries only an ID, so the full configuration is fetched to reach its
            // extension, name and display name.
            Configuration cfg = (Configuration) context.getObject(Type.CONFIGURATION, row.getId());
            
            GenericObject ext = (GenericObject) cfg.getExtension();
            
            try {
                DatabaseConnectionInfo dci = DatabaseConnectionInfo.getDatabaseConnectionInfo(ext);
                
                // Configurations that yield no connection info are skipped. Any failure during
                // conversion aborts the whole list, wrapped in a GarrefenException.
                if (dci != null) {
                    connections.add(dci.toGenericObject(context, cfg.getName(), cfg.getDisplayName()));
                }
            } catch (Exception e) {
                throw new GarrefenException(e);
            }
        }

        return connections;
    }
    
    public static Map<String,String> getWarehouseConnectionInfo(LighthouseContext ctx, String connectionType) throws Exception {
        
        if (ctx == null) {
            throw new IllegalArgumentException("null LighthouseContext");
        }
    
        // The connection name is read from the warehouseConfig object of this fixed configuration,
        // under the key given by connectionType.
        Configuration cfg = (Configuration) ctx.getObject(Type.CONFIGURATION, "#ID#Configuration:DataWarehouseConfiguration");
        GenericObject ext = (GenericObject) cfg.getExtension();
        GenericObject go = ext.getObject("warehouseConfig");
        String connectionName = go.getString(connectionType);
        
        Map<String,String> connectionInfo = null;
        
        List<GenericObject> connections = getDatabaseConnections(ctx);
        // The first connection whose name or display name matches wins, and its info is copied
        // into a new HashMap; with no match the method returns null.
        for (GenericObject conn : connections) {
            String name = conn.getString("name");
            String displayName = conn.getString("displayname");
            if (connectionName.equals(name) || connectionName.equals(displayName)) {
                DatabaseConnectionInfo info = DatabaseConnectionInfo.getDatabaseConnectionInfo(conn);
                connectionInfo = new HashMap<String,String>();
                connectionInfo.putAll(info.toMap(ctx));
                break;
            }
        }
        
        return connectionInfo;
    }
}
