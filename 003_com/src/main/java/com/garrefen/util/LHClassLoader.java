/*
 * Builds one URL class loader per parent loader and caches it in a static map, so repeated calls
 * with the same parent share a single loader. getClassLoader works out a classes directory with
 * getClassDir and an ordered jar list with getJarFiles, then puts the classes directory first and
 * the jars after it. getJarFiles lists .jar and .zip files from a lib directory when one exists.
 * Otherwise it opens the archive that holds the home URL and picks entries under WEB-INF/lib,
 * copying them to temp files through getJarURL when the home URL uses the jar or zip protocol.
 * Class names that match the delegation prefixes are loaded parent-first; all other names are
 * tried in this loader's own URLs before the parent.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Class loader built from the WEB-INF/classes directory and the archives of WEB-INF/lib, or of the
 * directory named by garrefen.lib. Classes are looked up here before the parent, except names that
 * match the delegation prefixes, which go to the parent first.
 */
public class LHClassLoader extends URLClassLoader
{
    /**
     * Module identifier
     */
    public static final String code_id =
        "$Id: LHClassLoader.java,v 1.10 2008/11/05 21:58:58 builder Exp $"; //$NON-NLS-1$


    // Trace prefix
    private static final String CLASS =
        "com.garrefen.util.LHClassLoader"; //$NON-NLS-1$

    // Trace facility.
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Name of the system property read by getClassDir and getLibDir; a non-empty value replaces
     * both the classes directory and the lib directory.
     */
    public static final String GARREFEN_LIB = "garrefen.lib";

    /**
     * Relative resource name that getLibDir resolves through Util.getGarrefenResource when
     * garrefen.lib is unset.
     */
    private static final String DEFAULT_LIB_DIR =
        "WEB-INF" + File.separator + "lib";
    /**
     * Separators are forced to '/' to match the way archive entry names are written, so on Windows
     * "WEB-INF\lib" becomes "WEB-INF/LIB". isJar compares normalised entry names against this
     * prefix.
     */
    private static final String DEFAULT_LIB_DIR_UC =
        DEFAULT_LIB_DIR.replace(File.separatorChar, '/').toUpperCase();
    /**
     * Joined onto the home directory in getClassDir to give the directory that becomes urls[0].
     */
    private static final String DEFAULT_CLASS_DIR =
        "WEB-INF" + File.separator + "classes";
    // These jars are special so treat as individual cases
    private static final String LOCAL_POLICY_JAR = "local_policy.jar";
    /**
     * Together with LOCAL_POLICY_JAR, getJarURL copies an entry with this name into the temp
     * directory under its own name, and only if that file is not already there, instead of using a
     * unique temp file.
     */
    private static final String EXPORT_POLICY_JAR = "US_export_policy.jar";
    
    /**
     * getJarFiles throws IllegalStateException if any of these is missing and puts them at the
     * head of the jar list in this order. getJarPosition returns an index into this array, so the
     * order of the array decides the class path order.
     */
    private static final String [] REQUIRED_JAR_NAMES = {
        "idm.jar",
        "xml-apis.jar",
        "providerutil.jar",        
    }; 
   
                           
    // Comma-delimited list of package prefixes that are delegated to the
    // parent loader first; can be overridden by setting the property.
    private static final String DEFAULT_DELEGATION_PREFIXES =
        "java.,javax.,org.xml.sax.,org.w3c.dom."; //$NON-NLS-1$

    /**
     * The value is split on commas and each token is trimmed. getDelegatePrefixes reads it once
     * per loader, so changing the property later has no effect on an existing loader.
     */
    private static final String DELEGATION_PREFIXES_PROPERTY =
        "com.garrefen.util.LHClassLoader.delegationPrefixes"; //$NON-NLS-1$

    // When "true", every class is delegated to the parent first
    private static final String ALWAYS_DELEGATE_PROPERTY =
        "com.garrefen.util.LHClassLoader.alwaysDelegate"; //$NON-NLS-1$
    
    private boolean _verbose;
    /**
     * Maps each parent loader to the LHClassLoader built for it and is created lazily. It is only
     * reached through the static synchronized getClassLoader, which holds the class lock.
     */
    private static Map _classLoaderCache;
    
    // Cached result of the delegation property look-up
    private volatile String[] _delegatePrefixesCache; 

    public boolean getVerbose()
    {
        return _verbose;
    }

    public void setVerbose(boolean verbose)
    {
        _verbose = verbose;
    }

    /**
     * Package-private, so code outside the package gets instances through getClassLoader, which
     * caches them by parent.
     */
    LHClassLoader(URL [] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    /**
     * Returns null both before the first loader is cached and when this parent has no entry. A
     * null parent is an allowed HashMap key.
     */
    private static ClassLoader getCachedClassLoader(ClassLoader parent) {
        ClassLoader cached = null;
        if (_classLoaderCache != null) {
            cached = (ClassLoader) _classLoaderCache.get(parent);
        }
        return cached;
    }
    
    /**
     * Keys by child.getParent(), which is the parent passed to the constructor, so a later
     * getCachedClassLoader(parent) finds this child.
     */
    private static void putCachedClassLoader(ClassLoader child) {
        if (_classLoaderCache == null) {
            _classLoaderCache = new HashMap();
        }
        _classLoaderCache.put(child.getParent(), child);
    }
    
    /**
     * Returns one loader per parent. After the first call the class path is fixed, so later
     * changes to garrefen.lib or the lib directory are not seen for that parent.
     */
    public synchronized static ClassLoader getClassLoader(ClassLoader parent)
        throws Exception
    {
        final String METHOD = "getClassLoader";
        
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD, "parent=" + parent); //$NON-NLS-1$
        }
        
        // On a cache hit all filesystem and archive work is skipped, and the loader from the first
        // call is returned.
        ClassLoader cl = getCachedClassLoader(parent);
        if (cl == null) {
            URL garrefenHomeUrl = Util.getGarrefenHomeURL();
            TRACE.variable3(METHOD, "garrefenHomeUrl=", garrefenHomeUrl);
            
            File classesDir = getClassDir(garrefenHomeUrl);
            TRACE.variable3(METHOD, "classesDir=", classesDir); //$NON-NLS-1$
            
            // getClassDir runs first, so an invalid garrefen.lib fails there with
            // IllegalStateException before any jars are listed.
            List jarFiles = getJarFiles(garrefenHomeUrl);
        
            // Add entry for /classes if it was found.
            int numClassesDirs = (classesDir != null) ? 1 : 0;
            
            // One slot per jar plus one for the classes directory if it exists. For example, five
            // jars and a classes directory give six slots, with the directory at [0] and the jars
            // at [1] through [5].
            URL [] urls = new URL[jarFiles.size() + numClassesDirs];
        
            for (int i = 0; i < numClassesDirs; i++)
            {
                urls[i] = classesDir.toURL();                
            }

            for (int i = 0; i < jarFiles.size(); i++)
            {
                // put any jar urls at the end...
                urls[i + numClassesDirs] = (URL)jarFiles.get(i);
            }
            
            if (TRACE.level4(METHOD))
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < urls.length; i++)
                {
                    if (i > 0)
                        sb.append("\n");
                    sb.append("urls[" + i + "]=" + urls[i]);
                }
                TRACE.info(0L, METHOD, sb.toString());
            }
            
            // findClass searches the URLs in array order: the classes directory, then the required
            // jars, then the rest.
            cl = new LHClassLoader(urls, parent);
            TRACE.variable3(METHOD, "caching cl=", cl);
            putCachedClassLoader(cl);
        }
        TRACE.exit1(METHOD, cl);
        return cl;
    }

    protected static void println(Object o) {
        System.out.println(o);
    }
    
    /**
     * When garrefen.lib is set it also serves as the class directory, and it must exist and be a
     * directory or IllegalStateException is thrown. Otherwise WEB-INF/classes under the home is
     * used. Any failure on that path is only traced and gives null, which means no classes entry.
     */
    final static File getClassDir(URL garrefenHomeUrl)
    {
        final String METHOD = "getClassDir";
        TRACE.entry2(METHOD, "garrefenHomeUrl=" + garrefenHomeUrl); //$NON-NLS-1$
        
        File classDir = null; 
        
        // 'garrefen.lib', if set, should point to
        // the directory where all the jars are found.
        // It gets priority over all other settings.
        String garrefenDotLib = System.getProperty(GARREFEN_LIB);        
        // A non-empty garrefen.lib wins. confirmDir throws IllegalStateException when the path
        // does not exist or is not a directory, so a bad value never falls through to the WEB-INF
        // search below.
        if (Util.length(garrefenDotLib) > 0)
        {
            classDir = new File(garrefenDotLib);
            confirmDir(classDir);
        }
        
        if (classDir == null)
        {
            try
            {
                // We get the garrefen.home (resource path minus WEB-INF)
                File garrefenHomeDir = Util.getResourceFileIfFile(garrefenHomeUrl);
                // confirm this is a directory
                if ( garrefenHomeDir != null &&
                     garrefenHomeDir.exists() &&
                     garrefenHomeDir.isDirectory())
                {
                    // Then get the classDir by looking in
                    // /WEB-INF/classes
                    classDir = new File(garrefenHomeDir, DEFAULT_CLASS_DIR);
                    // A missing WEB-INF/classes is not an error; null makes getClassLoader leave
                    // out the classes entry.
                    if (!classDir.exists() || !classDir.isDirectory())
                    {
                        classDir = null;
                    }
                }
            }
            catch (Throwable th)
            {
                // Any Throwable thrown while resolving the home directory is traced and swallowed,
                // leaving classDir null.
                TRACE.caught1(METHOD, th);
            }
        }

        TRACE.exit2(METHOD, classDir);
        return classDir;
    }

    /**
     * Unlike getClassDir, a garrefen.lib that is not a directory gives null here rather than an
     * exception. Null sends getJarFiles to read the archive instead.
     */
    private final static File getLibDir(URL garrefenHomeUrl)
        throws InvalidArgument, InternalError
    {
        final String METHOD = "getLibDir";
        TRACE.entry2(METHOD, "garrefenHomeUrl=" + garrefenHomeUrl);
        
        File libDir = null;

        // 'garrefen.lib', if set, should point to
        // the directory where all the jars are found.
        // It gets priority over all other settings.
        String garrefenDotLib = System.getProperty(GARREFEN_LIB);         
        TRACE.variable3(METHOD, "garrefenDotLib=", garrefenDotLib); 
               
        if (Util.length(garrefenDotLib) > 0)
        {
            libDir = new File(garrefenDotLib);
        }

        // Without garrefen.lib, the WEB-INF/lib resource is used, but only if
        // Util.getResourceFileIfFile can turn it into a File.
        if (libDir == null)
        {
            // Get the WEB-INF\lib dir resource
            URL libDirUrl = Util.getGarrefenResource(DEFAULT_LIB_DIR);
            TRACE.variable3(METHOD, "libDirUrl=", libDirUrl); 
            
            // Get the file if the resource is one
            libDir = Util.getResourceFileIfFile(libDirUrl);
        }

        // A path that does not exist or is a plain file also fails isDirectory, so it becomes
        // null. getJarFiles then reads the archive instead.
        if (libDir != null && !libDir.isDirectory())
        {
            libDir = null;
        }
        
        TRACE.exit2(METHOD, libDir);
        return libDir;
    }
    
    public static List getJarFiles(URL garrefenHomeUrl)
        throws IOException, InvalidArgument, InternalError
    {
        final String METHOD = "getJarFiles";
        TRACE.entry1(METHOD, "garrefenHomeUrl=" + garrefenHomeUrl);
        
        List jarList = null;
        
        // We need to make sure we have the required jars in this classpath
        // Check REQUIRED_JAR_NAMES for list...  
        URL requiredJars[] = new URL[REQUIRED_JAR_NAMES.length];

        // A non-null directory means its files are listed directly; null sends control to the
        // archive branch further down.
        File libDir = getLibDir(garrefenHomeUrl);
        if (libDir != null)
        {
            // An unreadable directory stops the listing with InternalError before listFiles is
            // tried.
            if (!libDir.canRead())
            {
                String msg =
                    "Cannot read directory '" + libDir + "'.";
                throw new InternalError(msg);
            }
            
            // The filter accepts names ending in .zip or .jar in any case, so "Foo.JAR" and
            // "bar.zip" are both taken. File types are not checked beyond the name.
            File files[] = libDir.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String fileName)
                {
                    boolean accept = false;
                    
                    if ( fileName.toUpperCase().endsWith(".ZIP") ||
                         fileName.toUpperCase().endsWith(".JAR") )
                    {
                        accept = true;
                    }

                    return accept;
                }
            });
            
            // listFiles returns null on an I/O error. Both that case and an empty result throw
            // IllegalStateException, so the loop below always sees at least one file.
            if (files == null || files.length == 0)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("Cannot find any .jar or .zip files in '");
                sb.append(libDir.getAbsolutePath());
                sb.append("'");

                throw new IllegalStateException(sb.toString());
            }
            
            for (int i = 0; (files != null && i < files.length); i++)
            {
                // Created on the first pass with room for every file; because files is non-empty
                // here, jarList is never null after this loop.
                if (jarList == null)
                {
                    jarList = new ArrayList(files.length);
                }
                
                File f = files[i];
                URL jarUrl = f.toURL();
                
                boolean bRequired = false;
                // We need to know if the file.equals one of the required jars...
                for (int j = 0; j < REQUIRED_JAR_NAMES.length; j++)
                {
                    // Just match on the filename (for now)
                    if (REQUIRED_JAR_NAMES[j].equalsIgnoreCase(f.getName()))
                    {
                        // Matching is on the file name only and ignores case, so "IDM.JAR" fills
                        // slot 0 of requiredJars.
                        bRequired = true;
                        
                        // Post processing will recognize requiredJar != null 
                        requiredJars[j] = jarUrl;
                        
                        if (TRACE.level4(METHOD))
                            TRACE.info(0L, METHOD, "requiredJar[" + j + "]=" + jarUrl);                                                
                    }
                }
                                                
                // Required Jars get added later...
                if (!bRequired)
                {
                    // Only non-required jars go here; the required ones are inserted at the front
                    // after both branches finish.
                    jarList.add(jarUrl);                                       
                    TRACE.variable3(METHOD, "adding jarUrl=", jarUrl);
                }                
            }
        }
        else 
        {    
            // No lib directory, so list the libs from the archive...
            
            // Get the resource path from the URL
            // i.e. 'file:/C:/Projects/idm_first/target/
            //       garrefen.ear/garrefen.war/WEB-INF/classes/'
            String path = Util.getResourcePath(garrefenHomeUrl);
                        
            // Strip out any protocol stuff... 
            // After this path should be 
            //     'C:/Projects/idm_first/target/
            //      garrefen.ear/garrefen.war/WEB-INF/classes/'
           
            // Drops any protocol prefixes, keeping a drive letter.
            path = path.replaceFirst("^([A-Za-z][A-Za-z0-9+.-]+:)+", "");
            // For a path such as "jar:file:/C:/x/garrefen.war!/WEB-INF/classes/", the first
            // pattern removes "jar:file:" and this one removes the slash before "C:", giving
            // "C:/x/garrefen.war!/WEB-INF/classes/". The first pattern needs at least two
            // characters per scheme, so a single-letter drive such as "C:" is never removed.
            path = path.replaceFirst("^/([A-Za-z]:)", "$1");
         
            // Are we in a jar? resource path could be ...
            // '/installs/izpackTest/IDMgr.ear/garrefen.war!/WEB-INF/classes/'
            int fileEnds = path.lastIndexOf("!/");
            // Continuing the example, cutting at the last "!/" leaves "C:/x/garrefen.war", the
            // archive file that is opened below.
            if (fileEnds > -1)
            {
                // ... keep the stuff before it
                path = path.substring(0, fileEnds);
            }
            
            TRACE.variable3(METHOD, "path=", path);
                                    
            // A missing file throws FileNotFoundException here. The finally block at the end of
            // this branch closes the stream on both success and failure.
            InputStream uis = new FileInputStream(path);
            try {
            JarInputStream jis = null;
            Manifest manifest = null;
            Map manifestEntries = null;
            Set keySet = null;
            Iterator keyIter = null;

            TRACE.variable3(METHOD, "uis=", uis);
            
            if (uis != null)
            {                
                // JarInputStream reads the manifest when it is constructed, if the manifest is
                // among the first entries of the archive.
                jis = new JarInputStream(uis);
                TRACE.variable3(METHOD, "jis=", jis);
            }
                        
            // We can't rely on the Jar having a manifest.
            
            if (jis != null) 
            {
                // getManifest returns null when the archive has no manifest, which leads to the
                // entry walk in the else branch.
                manifest = jis.getManifest();
                TRACE.variable3(METHOD, "manifest=", manifest);
            } 
            if (manifest != null) 
            {
                // getEntries returns only the per-entry sections of the manifest, keyed by entry
                // name. An archive whose manifest has only main attributes gets an empty map and
                // is also walked entry by entry.
                manifestEntries = manifest.getEntries();
                TRACE.variable3(METHOD, "manifestEntries=", manifestEntries);
            }

            // Without manifest entries, fall back to reading the
            // archive entries directly.
            
            if (manifestEntries != null && !(manifestEntries.isEmpty()))
            {
                keySet = manifestEntries.keySet();
                TRACE.variable3(METHOD, "keySet=", keySet);
            
                if (keySet != null) 
                {
                    keyIter = keySet.iterator();
                    TRACE.variable3(METHOD, "keyIter=", keyIter);
                }
            
                int i = 0;
                while (keyIter != null && keyIter.hasNext())
                {
                    String entryName = keyIter.next().toString();
                
                    if (TRACE.level3(METHOD))
                    {            
                        TRACE.info(0L, METHOD, "entryName[" + i + "]=" + entryName);
                    }
                
                    // Only names under the WEB-INF/lib prefix with a .zip or .jar ending count;
                    // jars elsewhere in the archive are ignored.
                    if (isJar(entryName))
                    {
                        if (jarList == null)
                        {
                            jarList = new ArrayList();
                        }
                    
                        // getJarURL resolves the entry against the home URL and, for jar or zip
                        // home URLs, copies it to a temp file.
                        URL jarUrl = getJarURL(garrefenHomeUrl, entryName);
                                                    
                        // We also need to know if this is a required jar.
                        int jarPos = getJarPosition(entryName);
                        // A required jar is stored in its slot and not added to jarList, so it
                        // cannot appear twice once the slots are inserted at the front.
                        if (jarPos > -1)
                        {
                            requiredJars[jarPos] = jarUrl;
                        
                            if (TRACE.level4(METHOD))
                                TRACE.info(0L, METHOD, "requiredJar[" + jarPos + "]=" + jarUrl);                                                
                        } 
                        if (jarPos < 0)
                        {
                            jarList.add(jarUrl);
                        }
                    } // isJar(entryName)
                    i++;
                }
            }
            else {
                // Used when the manifest has no per-entry sections; getNextEntry returns null
                // after the last entry, which ends the loop.
                ZipEntry ze = jis.getNextEntry();
            
                int i = 0;
                while (ze != null)
                {
                    String entryName = ze.getName();
                    boolean entryIsJar = isJar(entryName);
                
                    if (TRACE.level4(METHOD))
                    {
                        TRACE.info(0L, METHOD, "entryName[" + i + "]=" + entryName);                                                                        
                        TRACE.info(0L, METHOD, "entryIsJar=" + entryIsJar);
                    }
                
                    if (entryIsJar)
                    {
                        if (jarList == null)
                        {
                            jarList = new ArrayList();
                        }
                    
                        URL jarUrl = getJarURL(garrefenHomeUrl, entryName);
                        
                        // We also need to know if this is a required jar.
                        int jarPos = getJarPosition(entryName);
                        if (jarPos > -1)
                        {
                            if (TRACE.level4(METHOD))
                                TRACE.info(0L, METHOD, "requiredJar[" + jarPos + "]=" + jarUrl);                                                
                        
                            // A later entry with the same base name overwrites an earlier one in
                            // the slot.
                            requiredJars[jarPos] = jarUrl;
                        } 
                        else
                        {
                            TRACE.variable4(METHOD, "adding jarUrl=", jarUrl);          
                            
                            jarList.add(jarUrl);                                                                    
                        }
                    } 
                        
                    ze = jis.getNextEntry();
                    i++;
                }                
            }            
            } finally {
                uis.close();
            }
        }
                    
        // Every slot must be filled by one of the branches. The first empty one, in array order,
        // throws IllegalStateException.
        for (int j = 0; j < REQUIRED_JAR_NAMES.length; j++)
        {                
            if (requiredJars[j] == null)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("Could not find required jar file '");
                sb.append(REQUIRED_JAR_NAMES[j]);
                sb.append("'");
              
                throw new IllegalStateException(sb.toString());
            }
            
            // Reaching this line means a jar entry was seen, so jarList is non-null. Inserting at
            // ascending j keeps the array order: with [a, b] the list becomes [idm, a, b], then
            // [idm, xml-apis, a, b], then [idm, xml-apis, providerutil, a, b].
            jarList.add(j, requiredJars[j]);
        }
        
        TRACE.exit1(METHOD, jarList);
        return jarList;
    }
    
    private static URL getJarURL(URL garrefenHomeUrl, String entryName)
        throws MalformedURLException, IOException
    {
        final String METHOD = "getJarURL";
        
        if (TRACE.level2(METHOD))
            TRACE.entry(0L, METHOD, ", garrefenHomeUrl=" + garrefenHomeUrl + 
                                 ", entryName=" + entryName);
        // Resolved with the relative-URL rules of java.net.URL. For any protocol other than jar or
        // zip, this URL is returned unchanged and nothing is copied.
        URL entryURL = new URL(garrefenHomeUrl, entryName);
        
        String protocol = garrefenHomeUrl.getProtocol();
        // The entry URL is opened below and its bytes are written to a local file, and the method
        // returns a file URL for that copy.
        if ("zip".equalsIgnoreCase(protocol) ||
            "jar".equalsIgnoreCase(protocol))
        {
            // Entries inside an archive are copied out to the temp directory
            // so they can be put on the class path.
            
            // Derive/create the file from the entry's name and extension
            int baseNameBegins = (entryName.lastIndexOf(File.separator) + 1);
            // The base name is taken after the last File.separator. For example, where the
            // separator is "/", "WEB-INF/lib/a.jar" gives "a.jar", which also becomes the temp
            // file suffix.
            String baseName = entryName.substring(baseNameBegins);
            
            File tempDir = null;
            File tempJar = null;
            
            String tempDirPath = System.getProperty("java.io.tmpdir");
            // A missing or empty java.io.tmpdir throws IllegalStateException; a value that is not
            // a directory, or cannot be written, throws IOException.
            if (tempDirPath == null || tempDirPath.length() <= 0)
            {                                
                String msg =
                    "System property java.io.tmpdir is null.";
                throw new IllegalStateException(msg);
            }
            tempDir = new File(tempDirPath);
            
            if (!tempDir.isDirectory())
            {
                String msg = 
                    "System property java.io.tmpdir is invalid: " + 
                        tempDir.getAbsolutePath() + " is not a directory.";
                throw new IOException(msg);
            }
            
            if (!tempDir.canWrite())
            {
                String msg = 
                    "System property java.io.tmpdir is invalid: cannot write to " + 
                        tempDir.getAbsolutePath() + ".";
                throw new IOException(msg);                
            }
                                    
            // Policy jars keep a fixed name, so they survive across runs and are not marked
            // deleteOnExit.
            if (LOCAL_POLICY_JAR.equalsIgnoreCase(baseName) ||
                EXPORT_POLICY_JAR.equalsIgnoreCase(baseName))                
            {
                // We're a special case.  These keep their own name in the
                // temp directory and are only written once.
                tempJar = new File(tempDir, baseName);
                
                // Only copy it if it isn't already there
                if (!tempJar.isFile())
                {                                
                    // Creates the empty target; the copy below fills it.
                    tempJar.createNewFile();
                } else {
                    // An existing copy is left alone. Null skips the copy, so entryURL stays the
                    // resolved archive URL and does not point to that file.
                    tempJar = null;
                }
            } else {            
                // Create our 'temp' file in the temp directory
                tempJar = File.createTempFile("lhcl", baseName, tempDir);
                // These guys go away when we go away...                
                tempJar.deleteOnExit();
            }
            
            // Only set when a new file was created, either a fresh policy jar or a unique "lhcl"
            // temp file.
            if (tempJar != null) 
            {                
                InputStream is = new BufferedInputStream(entryURL.openStream());
                OutputStream os = new BufferedOutputStream(new FileOutputStream(tempJar));
                
                int status = -1;
                // Copies one byte at a time through buffered streams until read returns -1 at the
                // end of the entry.
                while ( (status = is.read()) != -1 )
                {
                    os.write(status);
                }
                
                os.close();
                is.close();
                
                // The loader gets the local copy instead of the nested archive URL.
                entryURL = tempJar.toURL();
            }
        }
        
        TRACE.exit2(METHOD, entryURL);
        return entryURL;
    }
    
    private static boolean isJar(String entryName)
    {
        boolean isJar = false;
        
        // Does it start with the lib directory...
        // Does it end with zip or jar...
        entryName = Util.ignoreCase(entryName);        
        // Compares the normalised entry name against the lib prefix and the .ZIP and .JAR endings,
        // so "WEB-INF/lib/x.jar" can match but "META-INF/x.jar" cannot.
        if ( entryName != null && entryName.length() > 0 &&
             entryName.startsWith(DEFAULT_LIB_DIR_UC) )
        {
            if ( entryName.endsWith(".ZIP") ||
                 entryName.endsWith(".JAR") ) 
            {
                isJar = true;
            }
        }
        
        return isJar;
    }

    private static int getJarPosition(String entryName)
    {
        int jarPos = -1;
        
        // Get the filename
        int baseNameStart = entryName.lastIndexOf("/") + 1;
        // Keeps the part after the last '/', so "WEB-INF/lib/idm.jar" gives "idm.jar".
        entryName = entryName.substring(baseNameStart);

        // The required names are distinct, so at most one index matches. The method returns -1
        // when none matches, which callers treat as an ordinary jar.
        for (int j = 0; j < REQUIRED_JAR_NAMES.length; j++)
        {
            if (REQUIRED_JAR_NAMES[j].equalsIgnoreCase(entryName))
                jarPos = j;
        }
        
        return jarPos;         
    }
    
    private static void confirmExists(File f)
    {
        if (!f.exists())
        {
            StringBuffer sb = new StringBuffer();
            sb.append("File '");
            sb.append(f.getAbsolutePath());
            sb.append("' does not exist.");
            
            throw new IllegalStateException(sb.toString());
        }
    }

    private static void confirmDir(File f)
    {
        // A missing path gets the "does not exist" message before the directory check runs.
        confirmExists(f);
        
        if (!f.isDirectory())
        {
            StringBuffer sb = new StringBuffer();
            sb.append("File '");
            sb.append(f.getAbsolutePath());
            sb.append("' is not a directory.");
            
            throw new IllegalStateException(sb.toString());
        }
    }
    
    
    private String [] getDelegatePrefixes() {
        // Double-checked locking on the volatile field, so the properties are parsed once per
        // loader and the array is then read without locking.
        if ( _delegatePrefixesCache == null ) {
            synchronized ( this ) {
                if ( _delegatePrefixesCache == null ) {
                    List temp = new ArrayList();
                    // An empty prefix matches every name through startsWith, so every class goes
                    // to the parent first.
                    if ( "true".equals( System.getProperty( ALWAYS_DELEGATE_PROPERTY, "false" ) ) ) {
                        temp.add( "" );
                    } else {
                        String prefixCSV = System.getProperty( DELEGATION_PREFIXES_PROPERTY, DEFAULT_DELEGATION_PREFIXES );
                        // With the default value this gives ["java.", "javax.", "org.xml.sax.",
                        // "org.w3c.dom."]. Tokens are trimmed, so "java., javax." also works.
                        StringTokenizer prefixes = new StringTokenizer( prefixCSV, ",", false );
                        while ( prefixes.hasMoreTokens() ) {
                            temp.add( prefixes.nextToken().trim() );
                        }
                    }
                    _delegatePrefixesCache = (String []) temp.toArray( new String[temp.size()] );
                }
            }
        }
        return _delegatePrefixesCache;
    }
   
    private boolean delegateToParentFirst(String name)
    {
        String [] prefixes = getDelegatePrefixes();
        for (int i = 0; i < prefixes.length; i++)
        {
            // "javax.naming.Context" matches "javax." and goes to the parent first, while
            // "com.garrefen.X" matches nothing and is loaded here first. "javax.x" does not match
            // "java." because of the dot.
            if (name.startsWith(prefixes[i])) return true;
        }
        return false;
    }
    
    @Override
    public Class loadClass( String name )
        throws ClassNotFoundException
    {
        final String METHOD = "loadClass";
        
        if (TRACE.level1(METHOD)) 
            TRACE.entry(0L, METHOD, "name=" + name );
        
        Class c;

        // ClassLoader.loadClass(String) calls loadClass(name, false), so the parent-first path
        // goes through the two-argument override below. That override checks the prefixes again
        // and then uses the standard parent-first lookup.
        if ( delegateToParentFirst(name) ) 
            c = super.loadClass(name);
        else
            c = loadClassSelfishly(name, false);
        // Both paths throw ClassNotFoundException rather than return null, so c is set here. A
        // null loader is the bootstrap loader, which the trace shows as "JVM".
        ClassLoader cl = c.getClassLoader();
        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, (cl == null ? "JVM" : cl.toString()) + " found class=" + c);

        TRACE.exit1(METHOD, c);
        return c;
    }
        
    @Override
    public Class loadClass( String name, boolean resolve )
        throws ClassNotFoundException
    {
        final String METHOD = "LHClassLoader.loadClass(String,boolean)";
        
        if (TRACE.level1(METHOD))  {
            TRACE.entry(0L, METHOD, "name=" + name + ", resolve=" + resolve );
        }
        
        Class c;

        // Same routing as the one-argument form; resolve is passed to whichever path is taken.
        if ( delegateToParentFirst(name) ) 
            c = super.loadClass(name, resolve);
        else 
            c = loadClassSelfishly(name, resolve);
        ClassLoader cl = c.getClassLoader();
        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, (cl == null ? "JVM" : cl.toString()) + " found class=" + c);
            
        TRACE.exit1(METHOD, c );
        return c;
    }
    
    /**
     * Synchronized on this loader, so two threads cannot both miss findLoadedClass and then define
     * the same class twice, which would fail with LinkageError.
     */
    private synchronized Class loadClassSelfishly(String name, boolean resolve) 
        throws ClassNotFoundException 
    {
        final String METHOD = "loadClassSelfishly";
        
        if (TRACE.level2(METHOD)) 
            TRACE.entry(0L, METHOD, "name=" + name + ", resolve=" + resolve );
        
        Class c;
        
        // Returns a class this loader has already defined, so findClass is not run again for it.
        c = findLoadedClass(name);
        if (TRACE.level3(METHOD))
            TRACE.info(0L, METHOD, name + " " + (c == null ? "not yet" : "already") + " loaded");
        if (c == null) {
            try {
                // This loader's URLs are searched before the parent, which lets bundled copies of
                // a class replace the parent's.
                c = findClass(name);
                TRACE.variable3(METHOD, "Found class ", name);
            } catch (ClassNotFoundException ex) {
                ClassLoader parent = getParent();
                if (TRACE.level3(METHOD))
                    TRACE.info(0L, METHOD, "Calling parent " + parent + " to load " + name);
                try {
                    // With no parent, the standard ClassLoader lookup is used instead, which goes
                    // to the bootstrap loader and then back to findClass.
                    c = (parent != null) ? parent.loadClass(name) : super.loadClass(name, false);
                } catch (RuntimeException re) {
                    // Runtime exceptions from the parent are traced and rethrown;
                    // ClassNotFoundException passes up to the caller without being traced here.
                    TRACE.throwing1(METHOD, re);
                    throw re;
                }
            }
        }
        
        // Resolution happens after either path, including classes that were already loaded or that
        // came from the parent.
        if (resolve) {
            TRACE.variable3(METHOD, "resolving ", c);
            resolveClass(c);
        }
        TRACE.exit2(METHOD, c);
        return c;
    }

    @Override
    protected Class findClass( String name )
        throws ClassNotFoundException
    {
        final String METHOD = "findClass";
        
        if (TRACE.level2(METHOD)) 
            TRACE.entry(0L, METHOD, "name=" + name );
        
        Class c = null;

        try {
            // Searches only this loader's URLs, in the order built by getClassLoader; the parent
            // is not consulted here.
            c = super.findClass(name);
            ClassLoader cl = c.getClassLoader();
            if (TRACE.level3(METHOD))
                TRACE.info(0L, METHOD, (cl == null ? "JVM" : cl.toString()) + " found class=" + c);
        } catch ( ClassNotFoundException ex ) {
            TRACE.throwing2(METHOD, ex );
            throw ex;
        }
        TRACE.exit2(METHOD, c );
        return c;
    }
    
    @Override
    public URL findResource(String name)
    {
        final String METHOD = "findResource";
    
        if (TRACE.level1(METHOD)) 
            TRACE.entry(0L, METHOD, "name=" + name );
        
        // Only this loader's URLs are searched. ClassLoader.getResource asks the parent before
        // calling this method, so resources are found parent-first, unlike classes outside the
        // delegation prefixes.
        URL url = super.findResource(name);

        TRACE.exit1(METHOD, url);
        return url;
    }
    
}
