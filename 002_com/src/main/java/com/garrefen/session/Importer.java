/*
 * Imports repository objects and runs maintenance commands from XML that comes from a file, a
 * stream or a string. Each public entry point stores the monitor, builds a SaxState and audits the
 * run in a finally block. The SaxState parses with SAX, turns each top-level element, or each
 * child of an outer wrapper element, into a small DOM subtree, and passes it to importElement.
 * importElement sends ImportCommand elements to a dispatcher of named commands or pluggable
 * command classes, skips elements whose tag names no known Type, and merges every other element
 * into the repository through importObject. Included files reuse the same Importer, so its
 * preserved IDs, merger and monitor carry over into them.
 */
package com.garrefen.session;

import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.CustomCatalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Administrator;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Configuration;
import com.garrefen.object.EncryptionKey;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Role;
import com.garrefen.object.Subject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Type;
import com.garrefen.object.WFProcessUpdater;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.ServerKeyStore;
import com.garrefen.server.InitAdminCacheThread;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps one caller's import settings and state: the session whose user name owns every lock and
 * write, the monitor that receives progress, and the set of preserved IDs. Package-private static
 * helpers such as cmdConvert, cmdRefresh and cmdRetire take their session and monitor as
 * arguments, so they can be called without an Importer.
 */
public class Importer {

    public static final String code_id = "$Id: Importer.java,v 1.44 2008/12/03 17:21:51 builder Exp $";
    
    private static final String CLASS = "com.garrefen.session.Importer"; 
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * ID of the system configuration object. setConfigInternal checks out the configuration under
     * this ID, and importObject compares each imported object's ID or name with it, ignoring case,
     * to decide whether server keys must be re-encrypted.
     */
    public static final String SYSCONFIG = "#ID#Configuration:SystemConfiguration";
    
    /**
     * Root tag names that SaxState treats as a wrapper. When the document's first element has one
     * of these names, that element is not imported and each of its children is imported on its
     * own.
     */
    private static final String GARREFEN_WRAPPER_ELEMENT = "Garrefen";
    public static final String EXCHANGE_WRAPPER_ELEMENT = "Exchange";
    
    /**
     * Tag that marks an element as a command instead of an object to store. importElement compares
     * it case-sensitively.
     */
    private static final String IMPORT_COMMAND_ELEMENT = "ImportCommand";
    
    /**
     * importCommand reads the command name from the name attribute first and uses type only when
     * name is absent.
     */
    private static final String IMPORT_COMMAND_ATT_TYPE = "type";
    private static final String IMPORT_COMMAND_ATT_NAME = "name";
    
    // change name attribute
    private static final String IMPORT_COMMAND_ATT_NEWNAME = "newName";
    
    // run an ImportCommand
    private static final String IMPORT_COMMAND_ATT_CLASS = "class";
    
    // change ID attribute
    private static final String IMPORT_COMMAND_ATT_NEWID = "newId";

    // change type 
    private static final String IMPORT_COMMAND_ATT_NEWTYPE = "newType";

    // convert type
    private static final String IMPORT_COMMAND_ATT_OLDTYPE = "oldType";
    private static final String IMPORT_COMMAND_ATT_MOVEORCOPY = "moveOrCopy";
    
    // refresh type
    private static final String IMPORT_COMMAND_ATT_TARGETTYPE = "targetType";
    /**
     * Both are read by refreshCommand. blockSize defaults to 1000 when the attribute is absent,
     * and doLock selects checkout and checkin instead of get and restore.
     */
    private static final String IMPORT_COMMAND_ATT_BLOCKSIZE = "blockSize";
    private static final String IMPORT_COMMAND_ATT_DOLOCK = "doLock";
    
    // system config parameter
    private static final String IMPORT_COMMAND_ATT_KEY = "key";
    
    // system config parameter
    private static final String IMPORT_COMMAND_ATT_VALUE = "value";
    
    // convert administrators option 
    private static final String IMPORT_COMMAND_ATT_OPTION = "option";
    
    // object type 
    private static final String IMPORT_COMMAND_ATT_OBJECT_TYPE = "objectType";

    private static final String IMPORT_COMMAND_ATT_GENERATE_KEY = "generateKey";
    
    private static final String IMPORT_COMMAND_ATT_PKCS5_ENCRYPT = "pkcs5Encrypt";

    // import file commands 
    static final String IMPORT_COMMAND_DELETE = "delete";
    static final String IMPORT_COMMAND_RENAME = "rename";
    static final String IMPORT_COMMAND_CHANGEID = "changeId";
    static final String IMPORT_COMMAND_CHANGETYPE = "changeType";
    static final String IMPORT_COMMAND_CONVERT = "convert";
    static final String IMPORT_COMMAND_SETGROUP = "setGroup";
    static final String IMPORT_COMMAND_STOREPROPERTY = "storeProperty";
    static final String IMPORT_COMMAND_PRESERVE = "preserve";
    static final String IMPORT_COMMAND_SAVETOFILE = "saveToFile";
    static final String IMPORT_COMMAND_REFRESH  = "refreshType";
    static final String IMPORT_COMMAND_RETIRE = "retireType";
    static final String IMPORT_COMMAND_CONVERT_ROLES = "convertRoles";
    static final String IMPORT_COMMAND_CONVERT_POLICIES = "convertPolicies";
    static final String IMPORT_COMMAND_CONVERT_ADMINISTRATORS = "convertAdministrators";
    static final String IMPORT_COMMAND_CONVERT_BUILTIN_ADMINISTRATORS = "convertBuiltInAdministrators";
    static final String IMPORT_COMMAND_CHECK_BUILTINS = "checkBuiltIns";

    /**
     * include and includeIfLicensed parse more files with a new SaxState that reports back to this
     * same Importer. Preserved IDs, the merger and the monitor therefore also apply to the
     * included files.
     */
    static final String IMPORT_COMMAND_INCLUDE  = "include";
    static final String IMPORT_COMMAND_ADDCONFIG  = "addConfiguration"; 
    static final String IMPORT_COMMAND_SETCONFIG  = "setConfiguration"; 
    static final String IMPORT_COMMAND_SET_PRODCUT_NAME = "setProductName";
    static final String IMPORT_COMMAND_INIT_ADMIN_CACHE = "initAdminCache";
    static final String IMPORT_COMMAND_INCLUDE_IF_LICENSED = "includeIfLicensed";

    /**
     * Session of the caller. Its user name is passed to the repository locks, deletes, restores
     * and sets in this class, and its subject is written to the audit event.
     */
    LocalSession _session;
    Server _server; 
    Repository _repo;
    /**
     * Separate internal session created once for each Importer. It resolves references of imported
     * elements, supplies the cache for system configuration lookups, lists administrators and
     * performs the encryption-key permission check.
     */
    com.garrefen.server.InternalSession _internal;
    /**
     * Passed to resolveReferences for every imported object. Set through setStrictReferenceChecks.
     */
    boolean _strictReferenceChecks = false;
    /**
     * Loaded on the first update of an existing object. _mergerChecked stops the property lookup
     * and class loading from repeating, including when no merger class is configured and _merger
     * stays null.
     */
    ImportMerger _merger;
    boolean _mergerChecked;
    /**
     * Progress sink. It may be null, so every use is guarded. Each import entry point replaces it.
     */
    BulkMonitor _monitor;
    /**
     * IDs named by preserve commands, each stored as both key and value. It is created on first
     * use, so null means that nothing is preserved. Entries are never removed.
     */
    HashMap _preserved;
    boolean _force = false;
    /**
     * When true, an imported object that carries an ID is matched to an existing object only by
     * that ID and never by name. It is package-private and no method in this class assigns it.
     */
    boolean _strictIds;
    /**
     * Receives one audit event for each top-level import call. Included files do not add events of
     * their own.
     */
    AuditLog _auditLogger;
    
    /*--------------------------------------------------------------------------
    *
    * Constructor
    *
    *-------------------------------------------------------------------------*/
    public Importer(LocalSession session, Server server) throws GarrefenException {

        _session  = session;
        _server   = server;
        // The repository is fetched once. Commands and object imports that go through the instance
        // methods write through this reference.
        _repo     = _server.getRepository();
        _internal = new com.garrefen.server.InternalSession();
        _auditLogger =  AuditManager.getLogger();

    }
    
    /**
     * Tell importer to force updates, even if the object being imported
     * is identical to the current version in the repository
     * @param b true if objects should always be written to the repository
     */
    public void setForce(boolean b)
    {
        _force = b;
    }
    
    /**
     * Enables strict checks when resolving references of imported objects.
     * @param b 
     */
    public void setStrictReferenceChecks( boolean b ) { 
        _strictReferenceChecks = b;
    }

    /*--------------------------------------------------------------------------
    *
    * Importer
    *
    *-------------------------------------------------------------------------*/
    
    /**
     * @param file
     * @param monitor
     * @param force
     * @throws GarrefenException
     */
    public void importObjects( String file, BulkMonitor monitor, boolean force )
        throws GarrefenException {

        // errorString stays null on success. It is set only when a GarrefenException escapes, so
        // the finally block audits the failure with that text while the exception is still
        // rethrown to the caller.
        String errorString = null;
        
        
        _monitor = monitor;
        _force = force;
        // The audit source prefers the monitor's own source label and falls back to the file path
        // given here.
        String source = (_monitor != null) ? _monitor.getSource() : null;
        if ( source == null ) {
            source = file;
        }
        try {
            SaxState sax = new SaxState(this);
            // Only the file argument is set. SaxState tries it as a resource, then under the
            // application home, then as a plain path.
            sax.importObjects(null, file, null);
        } catch (GarrefenException e) {
            errorString = e.toString();
            throw e;
        } finally {
            audit(source, errorString);
        }
    }
    
    /**
     * @param input
     * @param monitor
     * @param force
     * @throws GarrefenException
     */
    public void importObjects( InputStream input, BulkMonitor monitor, boolean force )
        throws GarrefenException {

        String errorString = null;
        
        _monitor = monitor;
        _force = force;
        // There is no path to fall back on here, so the source stays null unless the monitor
        // supplies one, and audit then records it as unspecified.
        String source = (_monitor != null) ? _monitor.getSource() : null;
        try {
            SaxState sax = new SaxState(this);
            sax.importObjects(input, null, null);
        } catch (GarrefenException e) {
            errorString = e.toString();
            throw e;
        } finally {
            audit(source, errorString);
        }
    }

    /**
     * @param xml
     * @param monitor
     * @throws GarrefenException
     */
    public void importXml( String xml, BulkMonitor monitor ) throws GarrefenException {

        // Only the monitor is replaced here. _force keeps the value left by setForce or by an
        // earlier importObjects call.
        String errorString = null;
        _monitor = monitor;
        String source = (_monitor != null) ? _monitor.getSource() : null;
        try {
            SaxState sax = new SaxState(this);
            sax.importObjects(null, null, xml);
        } catch (GarrefenException e) {
            errorString = e.toString();
            throw e;
        } finally {
            audit(source, errorString);
        }
    }

    /**
     * An element counts as a retired type when its tag maps to no registered Type. For example, a
     * tag with no matching type returns true, and importElement skips the element with a warning
     * and does not throw.
     */
    private boolean isDeletedType(Element e) {
        
        boolean deleted = false;
        
        String tag = e.getTagName();
        Type type = Type.findType(tag);
        
        deleted = (type == null);

        return deleted;
    }
    
    /**
     * The merger runs before importObject compares the new and stored XML, so any changes it makes
     * to the new object decide whether a write happens at all.
     */
    private void checkImportMerger(PersistentObject neu, PersistentObject old)
        throws GarrefenException
    {
        if (!_mergerChecked) {
            String className = (String) GarrefenProperties.getProperty("import.merger");
            if (className != null) {
                _merger = getMergerObject(className);
            }
            _mergerChecked = true;
        }
        
        if (_merger != null) {
            _merger.merge(neu, old);
        }
    }
    

    /**
     * The class is loaded with initialization deferred, checked to implement ImportMerger, and
     * created through its no-argument constructor. Every failure becomes an InternalError whose
     * message key names the cause and whose argument is the class name.
     */
    private ImportMerger getMergerObject(String name) throws com.garrefen.util.InternalError {
        
        ImportMerger merger = null;
        Object[] args = { name };
        try {            
            Class c = Class.forName(name, false, Importer.class.getClassLoader());
            if (!ImportMerger.class.isAssignableFrom(c)) {
                throw new com.garrefen.util.InternalError(new Message("SES_VIEW_CLASS_ERROR_6", args));
            }
            Object o = c.newInstance();
            merger = (ImportMerger)o;
            return merger;
        }
        catch (ClassCastException e) {
            throw new com.garrefen.util.InternalError(new Message("SES_VIEW_CLASS_ERROR_6", args));
        }
        catch (InstantiationException e) {
            throw new com.garrefen.util.InternalError(new Message("SES_VIEW_CLASS_ERROR_2", args));
        }
        catch (IllegalAccessException e) {
            throw new com.garrefen.util.InternalError(new Message("SES_VIEW_CLASS_ERROR_3", args));
        }
        catch (ClassNotFoundException e) {
            throw new com.garrefen.util.InternalError(new Message("SES_VIEW_CLASS_ERROR_5", args));
        }
    }
    
    /**
     * Dispatch for one completed top-level element: commands run, elements of unknown types are
     * skipped with a warning, and everything else is stored. An exception thrown here reaches
     * SaxState, which stops the parse.
     */
    private void importElement(Element e) throws GarrefenException {

        String tag = e.getTagName();
        if ( tag.equals( IMPORT_COMMAND_ELEMENT ) ) {
            importCommand(e);
        }
        else if (isDeletedType(e)) {
            if (_monitor != null) {
                _monitor.warning("Ignoring object of type " + e.getTagName());
            }
        } else {
            importObject(e);
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void importCommand( Element e ) throws GarrefenException {
        
        //  if the class attribute is present, run the ImportCommand
        //  class if available
        String className = null;
        // When the class attribute is present it takes precedence, and the name and type
        // attributes are never read.
        className = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_CLASS );
        if ( className != null ) {
            ImportCommand command = null;
            Object[] msg_args = { className };
            try {
                Class c = Class.forName( className, false, Importer.class.getClassLoader() );
                if ( !ImportCommand.class.isAssignableFrom( c ) ) {
                    throw new com.garrefen.util.InternalError( new Message( "SES_VIEW_CLASS_ERROR_6", msg_args ) );
                }
                Object o = c.newInstance();
                command = (ImportCommand)o;
            }
            catch (ClassCastException ex) {
                throw new com.garrefen.util.InternalError( new Message( "SES_VIEW_CLASS_ERROR_6", msg_args ) );
            }
            catch (InstantiationException ex) {
                throw new com.garrefen.util.InternalError( new Message( "SES_VIEW_CLASS_ERROR_2", msg_args ) );
            }
            catch (IllegalAccessException ex) {
                throw new com.garrefen.util.InternalError( new Message( "SES_VIEW_CLASS_ERROR_3", msg_args ) );
            }
            catch (ClassNotFoundException ex) {
                throw new com.garrefen.util.InternalError( new Message( "SES_VIEW_CLASS_ERROR_5", msg_args ) );
            }
            
            // The first child element is converted into a Map by XmlObjectFactory and passed as
            // the command arguments, together with a context that holds this importer's
            // repository, server and session.
            Element child = XmlUtil.getChildElement( e );
            Map args = (Map) XmlObjectFactory.create( child );
            ImporterContext ctx = new ImporterContext( _repo, _server, _session );
            
            command.process( ctx, args );
        }
        else {

            // The name attribute is tried first and type is the fallback. For example, an element
            // with only type="delete" runs deleteCommand.
            String tag = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_NAME );
            if ( tag == null ) tag = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_TYPE );
            
            if ( tag == null ) { 
                if ( _monitor != null ) _monitor.warning( "ImportCommand with no name." );
            }
            else if ( tag.equals( IMPORT_COMMAND_DELETE ) ) {
                deleteCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_RENAME ) ) {
                renameCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_CHANGEID ) ) {
                changeIdCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_CHANGETYPE ) ) {
                changeTypeCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_CONVERT ) ) {
                cmdConvert(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_SETGROUP ) ) {
                setGroupCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_PRESERVE ) ) {
                preserveCommand( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_SAVETOFILE ) ) {
                saveToFileCommand( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_REFRESH ) ) {
                refreshCommand( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_CONVERT_ROLES ) ) {
                commandConvertRoles( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_CONVERT_POLICIES ) ) {
                commandConvertPolicies(e);
            }
            else if ( tag.equals(IMPORT_COMMAND_CONVERT_ADMINISTRATORS) ) {
                cmdConvertAdministrators( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_CHECK_BUILTINS) ) {
                cmdCheckBuiltIns( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_CONVERT_BUILTIN_ADMINISTRATORS ) ) {
                cmdConvertBuiltInAdministrators( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_STOREPROPERTY ) ) {
                cmdStoreProperty( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_INCLUDE ) ) {
                includeCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_ADDCONFIG ) ) {
                addConfigCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_SETCONFIG ) ) {
                setConfigCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_SET_PRODCUT_NAME ) ) {
                setProductName(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_RETIRE ) ) {
                retireCommand(e);
            }
            else if ( tag.equals( IMPORT_COMMAND_INIT_ADMIN_CACHE ) ) {
                initAdminCache( e );
            }
            else if ( tag.equals( IMPORT_COMMAND_INCLUDE_IF_LICENSED ) ) {
                includeIfLicensed( e );
            }
            else {
                // An unknown command name only produces a warning, and the import goes on with the
                // next element.
                if ( _monitor != null ) _monitor.warning( "Unknown import command '" + tag + "'." );
            }
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void includeCommand(Element e) throws GarrefenException {
        // A missing file attribute yields null, which internalIncludeFile reports as a warning and
        // not as an error.
        String file = XmlUtil.getAttribute(e, "file");
        
        internalIncludeFile(file);
    }


    /**
     * @param file
     * @throws GarrefenException
     */
    protected void internalIncludeFile(String file) throws GarrefenException {
        // A null file name is skipped with a warning. Every other name is parsed at once, so the
        // objects in the included file are stored before the next element of the including file.
        if ( file == null ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process import command, missing file name." );
            }
        }
        else {
            String includeMsg = "Including file '" + file + "'.";
            if ( _monitor != null ) {
                _monitor.warning( includeMsg );
            }

            // A fresh SaxState has its own document, nesting level and context, so parsing the
            // included file does not disturb the parse of the file that contains the include.
            SaxState sax = new SaxState(this);
            sax.importObjects( null, file, null );
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void preserveCommand( Element e ) throws GarrefenException {

        // Each child element is read as an object reference. Only references with an ID are
        // recorded, because isPreserved is later checked with the stored object's ID.
        for ( org.w3c.dom.Node node = e.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if ( node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE ) {
                Element child = (Element)node;
                ObjectRef ref = new ObjectRef( child );
                if ( ref.getId() == null ) {
                    // no ID to preserve - warning msg
                    if ( _monitor != null ) {
                        _monitor.warning( "Unable to preserve " + ref.getType().getName() + " " + ref.getName() + ", object reference must have an ID." );
                    }
                }
                else {
                    String name = getNameOrId( ref );
                    if ( _monitor != null ) {
                        _monitor.warning( "Preserving object " + ref.getType().getName() + " " + name );
                    }

                    if ( _preserved == null ) {
                        _preserved = new HashMap();
                    }
                    
                    // The preserve command must come before the objects it protects. importObject
                    // checks the set at the moment each object arrives.
                    _preserved.put( ref.getId(), ref.getId() );

                }
            }
        }
    }

    /**
     * @param po
     * @return
     * @throws com.garrefen.util.InternalError
     */
    private String generateObjectFileName( PersistentObject po ) throws com.garrefen.util.InternalError {
 
        // <object type>_<object name>.xml
        
        String type = po.getType().toString();
        // The file name has the form type_name.xml, and the ID replaces a null name. Util.mangle
        // is applied to the name or ID but not to the type text.
        String name = po.getName();
        if ( name == null ) name = po.getId();
                
        name = Util.mangle( name );
        String fileName = type + "_" + name + ".xml";
        
        
        return fileName;
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void saveToFileCommand( Element e ) throws GarrefenException {

        // Get the date and format it as <year><month><day>_<hour><min><sec>
        String dateStr = Util.dateToString( new Date(), "yyyyMMdd_HHmmss" );
        
        // make sure the saved-objects directory exists
        Util.getGarrefenHome();
        // Objects go into a new subdirectory of the saved-objects directory, named after the
        // current time in yyyyMMdd_HHmmss form. Two saves within the same second therefore share a
        // directory.
        File dir = Util.getSavedObjectsDir();
        Util.confirmDirectory( dir, true );
        
        // create the new directory 
        File dir2 = new File( dir, dateStr );
        Util.confirmDirectory( dir2, true );

        boolean first = true;
        for ( org.w3c.dom.Node node = e.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if ( node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE ) {
                Element child = (Element)node;
                ObjectRef ref = new ObjectRef( child );
                
                String name = getNameOrId(ref);
                // The lookup uses the reference's ID when it has one, and its name otherwise.
                String id = ref.getIdOrName();
                
                PersistentObject po = _repo.getIfExists( ref.getType(), id );
                
                // A missing object produces a warning and the loop goes on with the next
                // reference.
                if ( po == null ) {
                    if ( _monitor != null ) {
                        _monitor.warning( "Not saving object " + ref.getType().getName() + " " + name + ": not found" );
                    }
                }
                else {
                    name = po.getName();
                    
                    if (name == null) {
                        name = po.getId();
                    }
                    
                    String fileName = generateObjectFileName( po );
                    File f = new File( dir2, fileName );
                    
                    if ( _monitor != null ) {
                        _monitor.warning( "Saving object " + ref.getType().getName() + " " + name + " to file '" + f.getPath() + "'" );
                    }

                    Util.writeFile( f, po.toXml() );
                    
                }
            }
        }
    }

    
    /**
     * @param e
     * @throws GarrefenException
     */
    private void deleteCommand( Element e ) throws GarrefenException {
        // Only the first child element is used as the reference. Any further children are ignored.
        Element child = XmlUtil.getChildElement( e );
        if ( child == null ) {
            if ( _monitor != null ) _monitor.warning( "Unable to process delete command, missing object reference." );
        }
        else {
            ObjectRef ref = new ObjectRef( child );
            String name = ref.getName();
            if ( name == null ) name = ref.getId();
            
            try {
                // The object is locked before the delete. The deleted flag tells the finally block
                // whether the delete completed, and the cache consistency number is bumped only
                // after a successful delete.
                _repo.lock( ref.getType(), ref.getIdOrName(), _session.getUser() );
                boolean deleted = false;
                try {
                    _repo.delete( ref.getType(), ref.getIdOrName(), _session.getUser() );
                    if ( _monitor != null ) _monitor.warning( "Deleted object " + ref.getType().getName() + " " + name );
                    deleted = true;
                    _server.bumpCacheConsistencyNumber(ref.getType());
                }
                finally {
                    
                    // Release the lock if the delete did not happen.
                    
                    if ( !deleted ) _repo.unlock( ref.getType(), ref.getIdOrName(), _session.getUser() );
                }
            }
            catch ( com.garrefen.exception.ItemNotFound ex ) {
                // ItemNotFound is caught before the general GarrefenException, so a missing object
                // gives a warning while other failures give an error. Neither one stops the
                // import.
                if ( _monitor != null ) {
                    StringBuffer buf = new StringBuffer();
                    buf.append( "Object " ).append( ref.getType().getName() );
                    buf.append( ' ' ).append( name );
                    buf.append( " is not available to delete." );
                    _monitor.warning( buf.toString() );
                }
            }
            catch ( GarrefenException ex ) {
                if ( _monitor != null ) _monitor.error( "Unable to delete object " + ref.getType().getName() + " " + name );
            }
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void renameCommand( Element e ) throws GarrefenException {
        // The DOM getAttribute returns an empty string and not null when the attribute is missing,
        // which is why newName is compared with "" below.
        String newName = e.getAttribute( IMPORT_COMMAND_ATT_NEWNAME );
        Element child = XmlUtil.getChildElement( e );
        if ( child == null ) {
            if ( _monitor != null ) _monitor.warning( "Unable to process rename command, missing object reference." );
        }
        else if ( newName.equals( "" ) ) {
            if ( _monitor != null ) _monitor.warning( "Unable to process rename command, no new name specified." );
        }
        else {
            ObjectRef ref = new ObjectRef( child );
            String name = getNameOrId( ref );
            try {
                String lockId = ref.getIdOrName();
                _repo.lock( ref.getType(), lockId, _session.getUser() );
                try {
                    _repo.rename( ref.getType(), lockId, newName, _session.getUser() );
                    // When the reference was a name, lockId is switched to newName so that the
                    // finally block unlocks the object under the name it has after the rename. An
                    // ID does not change on rename, so it is kept as is.
                    if ( !PersistentObject.isId(lockId) ) {
                        lockId = newName;
                    }
                    _server.bumpCacheConsistencyNumber(ref.getType());
                }
                finally {
                    _repo.unlock( ref.getType(), lockId, _session.getUser() );
                }
                
                if ( _monitor != null ) {
                    _monitor.warning( "Renamed object " + ref.getType().getName() + " " + name + " to " + newName );
                }
            }
            catch ( GarrefenException ex ) {
                // ItemNotFound is ignored without any message. Other failures are reported as
                // errors, and the import continues.
                if ( _monitor != null ) {
                    if ( !(ex instanceof ItemNotFound) ) { 
                        _monitor.error( "Unable to rename object " + ref.getType().getName() + " " + name + " to " + newName + ":\n" + ex.toString() );
                    }
                }
            }
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void setGroupCommand( Element e ) throws GarrefenException {
        // Expects two child elements in this order: the object reference first, then the group
        // reference.
        Element objel = XmlUtil.getChildElement( e );
        Element groupel = null;
        if ( objel != null ) groupel = XmlUtil.getNextElement( objel );
        
        if ( objel == null ) {
            if ( _monitor != null ) _monitor.warning( "Unable to process setGroup command, missing object reference." );
        }
        else if ( groupel == null ) {
            if ( _monitor != null ) _monitor.warning( "Unable to process setGroup command, missing group reference." );
        }
        else {
            ObjectRef objref = new ObjectRef( objel );
            ObjectRef groupref = new ObjectRef( groupel );
            try {
                
                // The group is fetched and cast before the object is checked out, so a group that
                // cannot be found fails before any lock is taken.
                ObjectGroup group = (ObjectGroup)_repo.get( groupref.getType(), groupref.getIdOrName() );
                
                boolean locked = false;
                PersistentObject obj = _repo.checkout( objref.getType(), objref.getIdOrName(), _session.getUser() );
                try {
                    locked = true;
                    // Existing group memberships are cleared first, which makes the named group
                    // the object's only group.
                    obj.setMemberObjectGroupRefs(null);
                    obj.addMemberObjectGroup(groupref);
                    _repo.checkin( obj, _session.getUser() );
                    // locked is cleared only after checkin returns, so the finally block unlocks
                    // only when the checkin did not complete.
                    locked = false;
                    _server.bumpCacheConsistencyNumber(obj.getType());
                }
                finally {
                    if ( locked ) _repo.unlock( objref.getType(), objref.getIdOrName(), _session.getUser() );
                }
                
                if ( _monitor != null ) {
                    _monitor.warning( "Set group of " + objref.getType().getName() + " " + getNameOrId( objref ) + " to " + getNameOrId( groupref ) );
                }
            }
            catch ( GarrefenException ex ) {
                if ( _monitor != null ) _monitor.error( "Unable to change group of " + objref.getType().getName() + " " + getNameOrId( objref ) + " to " + getNameOrId( groupref )+ ":\n" + ex.toString() );
            }
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void changeIdCommand( Element e ) throws GarrefenException {

        // A missing newId attribute gives an empty string, which the check below turns into a
        // warning.
        String newId = e.getAttribute( IMPORT_COMMAND_ATT_NEWID );
        Element child = XmlUtil.getChildElement( e );
        if ( child == null ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process changeId command, missing object reference." );
            }
        }
        else if ( newId.equals( "" ) ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process changeId command, no new ID specified." );
            }
        }
        else {
            ObjectRef ref = new ObjectRef( child );
            boolean locked = false;
            try {
                // Checkout locks the object. locked records whether the finally block must release
                // that lock.
                PersistentObject obj = _repo.checkout( ref.getType(), ref.getIdOrName(), _session.getUser() );
                locked = true;
                // For example, when the stored ID already equals newId, the command only warns and
                // the finally block releases the checkout lock.
                if ( obj.getId().equals( newId ) ) {
                    if ( _monitor != null ) {
                        _monitor.warning( ref.getType().getName() + " " + obj.getName() + " already has the correct ID." );
                    }
                }
                else {
                    // The ID is changed by removing the object under its old ID, clearing the ID,
                    // setting newId and restoring the object. locked is cleared right after the
                    // delete, so the finally block does not unlock the old reference once it is
                    // gone.
                    _repo.delete( obj.getType(), obj.getId(), _session.getUser() );
                    locked = false;
                    _server.bumpCacheConsistencyNumber(obj.getType());

                    obj.clearId();
                    RepositoryProxy.setId( obj, newId );

                    _repo.restore( obj, _session.getUser() );
                    
                    if ( _monitor != null ) {
                        _monitor.warning( "Changed ID of " + ref.getType().getName() + " " + obj.getName() + " to " + newId );
                    }
                }
            }
            catch ( ItemNotFound inf ) {
                if ( _monitor != null ) {
                    _monitor.warning( "Cannot change ID of " + ref.getType().getName() + " " + getNameOrId( ref ) + ", object not found." );
                }
            }
            catch ( com.garrefen.util.InternalError ie ) {
                if ( _monitor != null ) {
                    _monitor.warning( "Cannot change ID of " + ref.getType().getName() + " " + getNameOrId( ref )+ "\n" +  ie.toString() );
                }
            }
            finally {
                if ( locked ) _repo.unlock( ref.getType(), ref.getIdOrName(), _session.getUser() );
            }
        }
    }
    
    /**
     * @param e
     * @throws GarrefenException
     */
    private void changeTypeCommand( Element e ) throws GarrefenException {
        
        // As with the other commands, a missing newType attribute reads as an empty string.
        String newTypeName = e.getAttribute( IMPORT_COMMAND_ATT_NEWTYPE );
        Element child = XmlUtil.getChildElement( e );
        if ( child == null ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process changeType command, missing object reference." );
            }
        }
        else if ( newTypeName.equals( "" ) ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process changeType command, no new type specified." );
            }
        }
        else if ( Type.findType( newTypeName ) == null ) {
            if ( _monitor != null ) {
                _monitor.warning( "Unable to process changeType command, invalid type name " + newTypeName + "." );
            }
        }
        else {
            
            Type newType = Type.findType( newTypeName );
            ObjectRef ref = new ObjectRef( child );
            PersistentObject obj = null;
            
            try {
                // The object is first looked up under the target type, using the reference's ID or
                // name.
                obj = _repo.getIfExists( newType, ref.getIdOrName() );
            }
            catch ( com.garrefen.util.InternalError ie ) {
                // swallow this exception, the object is treated as not found
            }

            // When the object already exists under the new type, this branch only warns. If the
            // reference has a name, it also warns when the old type holds an object with that
            // name. Nothing is changed on this branch.
            if ( obj != null ) {
                if ( _monitor != null ) {
                    _monitor.warning( newTypeName + " " + getNameOrId( ref ) + " already has the correct type." );
                }

                if ( ref.getName() != null ) {
                    // name is specified - see if there is already an object
                    // with that name - if so, we cant change the type
                    
                    obj = _repo.getIfExists( ref.getType(), ref.getName() );
                    if ( obj != null ) {
                        if ( _monitor != null ) {
                            _monitor.warning( "Unable to change type of " + ref.getType().getName() + " " + getNameOrId( ref )+ " to " + newTypeName + ".\n" +  "There is already an object with that type and name." );
                        }
                    }
                }

            }
            else {
                
                boolean locked = false;
                try {
                    // Checkout locks the object under its old type, and locked tracks that lock
                    // for the unlock after the try block.
                    obj = _repo.checkout( ref.getType(), ref.getIdOrName(), _session.getUser() );
                    locked = true;

                    // Only TaskDefinition objects can change type. Any other object gets a warning
                    // and stays locked until the unlock after the try block.
                    if ( !(obj instanceof TaskDefinition) ) {
                        if ( _monitor != null ) {
                            _monitor.warning( "Cannot change type of " + obj.getType().getName() + " " + obj.getName() + " to " + newType + "." );
                        }
                    }
                    else {
                        // The type is changed by deleting the object under its old type and
                        // restoring it with the new type set. locked is cleared after the delete
                        // because the old entry is gone.
                        _repo.delete( obj.getType(), obj.getId(), _session.getUser() );
                        locked = false;
                        _server.bumpCacheConsistencyNumber(obj.getType());

                        TaskDefinition def = (TaskDefinition)obj;
                        // get the type from the newTypeName string, making it a 
                        // good faith effort to match the one passed in.
                        def.setType( newType );
                        
                        _repo.restore( obj, _session.getUser() );
                        
                        if ( _monitor != null ) {
                            _monitor.warning( "Changed type of " + obj.getName() + " to " + newType );
                        }
                    }
                }
                catch ( ItemNotFound inf ) {
                    if ( _monitor != null ) {
                        _monitor.warning( "Cannot change type of " + ref.getType().getName() + " " + getNameOrId( ref ) + ", object not found." );
                    }
                }

                if ( locked ) _repo.unlock( ref.getType(), ref.getIdOrName(), _session.getUser() );
            }
        }
    }


    /**
     * key is required, and a null or empty key raises InvalidArgument before anything is stored.
     * value may be null.
     */
    private void cmdStoreProperty( Element e ) throws GarrefenException {
        String key = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_KEY );
        String val = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_VALUE );
        confirmAttributeValue( key, IMPORT_COMMAND_ATT_KEY );

        GarrefenProperties.storeProperty( key, val );       
        
    }
    
    /**
     * A null value and a zero-length value are both rejected, and the message names the missing
     * attribute.
     */
    private static void confirmAttributeValue( String val, String attrName ) throws InvalidArgument {
        if ( val == null || val.length() == 0 ) {
            Object[] args = { attrName };
            Message msg = new Message( "SES_IMPORT_ATTR_NEEDED", args );
            throw new InvalidArgument( msg );
        }
    }
    
    /**
     * The value comes from the value attribute unless a child element is present. In that case
     * XmlObjectFactory converts the child and its result replaces the attribute, so structured
     * values can be stored.
     */
    private void setConfigInternal( Element e, boolean overwrite ) throws GarrefenException {
        
        String key = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_KEY );
        Object value = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_VALUE );
        confirmAttributeValue( key, IMPORT_COMMAND_ATT_KEY );
        
        Element child = XmlUtil.getChildElement( e );
        if ( child != null ) value = XmlObjectFactory.create( child );

        // The system configuration is checked out, which locks it. Both branches below release it,
        // one by unlock and the other by checkin.
        Configuration config = (Configuration)_session.checkoutObject( Type.CONFIGURATION, SYSCONFIG );
        GenericObject obj = (GenericObject)config.getExtension();
        Object current = obj.get( key );
        
        // Add mode (overwrite false) leaves an existing non-null entry alone, and set mode always
        // writes. An entry whose current value is null counts as absent, so add mode writes it.
        if ( current != null && !overwrite ) {
            _session.unlockObject( Type.CONFIGURATION, SYSCONFIG );
            if ( _monitor != null ) {
                _monitor.warning( "Ignoring System Configuration update " + key );
            }
        }
        else {
            obj.put( key, value );
            _session.checkinObject( config );
         
            if ( _monitor != null ) {
                // The message starts with Set or Added depending on the mode and shows a null
                // value as the text null.
                String msg = ( overwrite ? "Set" : "Added" ) + "System Configuration " + key + " = " + ( (value == null) ? "null" : value.toString() );
                _monitor.warning( msg );
            }
        }
    }
    
    /**
     * Adds the entry only when the key has no current value.
     */
    private void addConfigCommand( Element e ) throws GarrefenException {
        setConfigInternal( e, false );
    }
    
    private void setConfigCommand( Element e ) throws GarrefenException {
        setConfigInternal( e, true );
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void cmdConvert( Element e ) throws GarrefenException {
        // Only the two type names are read. All checks and the conversion happen in the static
        // overload.
        String pszOldType = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_OLDTYPE );
        String pszNewType = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_NEWTYPE );
        cmdConvert( pszOldType, pszNewType, _session, _monitor );
    }

    /**
     * @param pszOldType
     * @param pszNewType
     * @param session
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdConvert( String pszOldType, String pszNewType,
    		Session session, BulkMonitor monitor ) throws GarrefenException {

        // The session is required. Every listing, read and create in the conversion goes through
        // it.
        if ( session == null ) {
            throw new com.garrefen.util.InternalError( "Session is null." );
        }

        // All checks run before any object is read. Both type names must resolve, both types must
        // have a Java class, and the new class must have a public constructor whose single
        // parameter is exactly the old class.
        Type oldType = confirmType( pszOldType, "convert" );
        Type newType = confirmType( pszNewType, "convert" );
        Class oldClass = confirmClass( oldType, "convert" );
        Class newClass = confirmClass( newType, "convert" );
        Constructor newConstructor = confirmConverter( oldClass, newClass, "convert" );


        // Every instance of the old type is listed with no conditions. A new object is built from
        // each one through that constructor and created, and the old objects are left in place.
        RepositoryResult res = session.listObjects( oldType, (AttributeCondition[])null, (Attribute[])null );
        int i = 0;
        while ( res != null && res.hasNext() ) {
            RepositoryResult.Row row = res.next();
            PersistentObject oldPO = session.getObject( oldType, row.getIdOrName() );
            // i counts objects created so far, so the first message shows instance number 0.
            if ( monitor != null ) monitor.warning( "Processing instance number " + i + ": " + oldPO );
            
            if ( oldPO == null ) throw new com.garrefen.util.InternalError( "Null PO" );

            PersistentObject newPO = null;
            try {

                Object[] args = { oldPO };
                newPO = (PersistentObject)newConstructor.newInstance( args );
                
                session.createObject( newPO );
                
                i++;
                
            }
            catch ( InvocationTargetException ex ) {
                // A GarrefenException thrown by the constructor is rethrown unchanged, and any
                // other cause is wrapped in an InternalError. Any exception ends the conversion,
                // and objects already created remain.
                Throwable th = ex.getTargetException();
                if ( th instanceof GarrefenException ) {
                    throw (GarrefenException)th;
                }
                throw new com.garrefen.util.InternalError( th );
            
            }
            catch ( IllegalAccessException ex ) {
                Object[] args = { "convert", newClass.getName(), oldClass.getName() };
                Message msg = new Message( "SES_IMPORT_CLASS_ERROR_1", args );
                throw new GarrefenException( msg );
            }
            catch ( ClassCastException ex ) {
                throw new com.garrefen.util.InternalError( ex );
            }
            catch ( InstantiationException ex ) {
                throw new GarrefenException( ex );
            }

        }
    }

    
    /**
     * @param type
     * @return
     * @throws InvalidArgument
     */
    private static Class confirmClass( Type type, String cmd ) throws InvalidArgument {
        
        // A null type is rejected before the Java class lookup. A type without a Java class raises
        // InvalidArgument, with the command name and the type as message arguments.
        if ( type == null ) throw new InvalidArgument( "Null type" );

        Class javaClass = null;
        javaClass = type.getJavaClass();
        if ( javaClass == null ) {
            Object[] args = { cmd, type };
            Message msg = new Message( "SES_IMPORT_CLASS_ERROR_2", args );
            
            throw new InvalidArgument( msg );
        }
        
        return javaClass;
    }

    /**
     * @param oldClass
     * @param newClass
     * @param cmd
     * @throws InvalidArgument
     */
    private static Constructor confirmConverter( Class oldClass, Class newClass, String cmd )
        throws InvalidArgument {
        
        // getConstructor finds only public constructors whose parameter type is exactly oldClass.
        // A constructor that takes a supertype of oldClass does not match.
        if ( oldClass == null || newClass == null ) throw new InvalidArgument( "Null class" );

        Constructor con = null;
        StringBuffer sb = null;
        try {
            Class[] conArgClass = new Class[] { oldClass };
            con = newClass.getConstructor( conArgClass );
        }
        catch ( NoSuchMethodException e ) {
            Object[] args = { cmd, newClass.getName(), oldClass.getName() };
            Message msg = new Message( "SES_IMPORT_CLASS_ERROR_3", args );

            throw new InvalidArgument( msg );
        }
        catch ( SecurityException e ) {
            Object[] args = { cmd, newClass.getName() };
            Message msg = new Message( "SES_IMPORT_CLASS_ERROR_4", args );

            throw new InvalidArgument( msg );
        }
        
        return con;
    }

    /**
     * Appends the prefix only when the buffer exists and cmd is not empty. For example, cmd
     * "convert" adds "Unable to convert: ".
     */
    private static void appendUnableMsg( StringBuffer sb, String cmd ) {
        if ( sb != null && cmd != null && cmd.length() > 0 ) {
            sb.append( "Unable to " );
            sb.append( cmd );
            sb.append( ": " );
        }
    }
        
    /**
     * @param pszType
     * @param cmd
     * @return
     * @throws InvalidArgument
     */
    private static Type confirmType( String pszType, String cmd ) throws InvalidArgument {

        // The cmd argument appears only in the error message, so callers pass a label such as
        // "convert" or "refreshType".
        Type type = Type.findType( pszType );
        if ( type == null ) {
            Object[] args = { cmd, pszType };
            Message msg = new Message( "SES_IMPORT_CLASS_ERROR_5", args );
            
            throw new InvalidArgument( msg );
        }

        return type;
    }
    
    /**
     * @param cmd
     * @return
     * @throws com.garrefen.util.InternalError
     */
    private static Server confirmServer( String cmd ) throws com.garrefen.util.InternalError {
        // The null check sits in finally, so a missing server is reported whether getServer
        // returned null or threw. When it threw, the cause is attached to the InternalError.
        Server server = null;
        Exception exception = null;
        try {
            server = Server.getServer();
        }
        catch ( GarrefenException ex ) {
            exception = ex;
        }
        finally {
            if ( server == null ) {
               Object[] args = { cmd };
               Message msg = new Message( "SES_IMPORT_CLASS_SERVER_ERROR", args );
               
               if ( exception == null ) {
                   throw new com.garrefen.util.InternalError( msg );
               }
               else {
                   throw new com.garrefen.util.InternalError( msg.toString(), exception );
               }
          }
        }
        
        return server;
    }
    
    /**
     * @param cmd
     * @return
     * @throws com.garrefen.util.InternalError
     */
    private static Repository confirmRepository( String cmd ) throws com.garrefen.util.InternalError {
        
        // Requires both a running server and a repository on it. Each failure raises an
        // InternalError that names cmd.
        Server server = confirmServer( cmd );
        
        Repository repo = server.getRepository();
        if ( repo == null ) {
            Object[] args = { cmd };
            Message msg = new Message( "SES_IMPORT_CLASS_REPOSITORY_ERROR", args );

            throw new com.garrefen.util.InternalError( msg );
        }
        
        return repo;
    }
    
    /**
     * @param e
     * @throws GarrefenException
     */
    private void cmdConvertAdministrators( Element e ) throws GarrefenException {
        // The option attribute is required. A missing option causes a failure when the static
        // method compares it.
        String option  = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_OPTION );
        cmdConvertAdministrators( option, _repo, _internal, _session, _monitor );
    }
    
    /**
     * @param option
     * @param repo
     * @param is
     * @param s
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdConvertAdministrators( String option, Repository repo, com.garrefen.server.InternalSession is, 
            Session s, BulkMonitor monitor ) throws GarrefenException {

        WSUser newUser = null;
        WSUser existingUser = null;

        // Eight option values are accepted, ignoring case. Any other value stops the command with
        // SES_IMPORT_INVALID_CONVERT_OPTION before an administrator is read.
        if ( !option.equalsIgnoreCase( "createNew" )  
                && !option.equalsIgnoreCase( "updateExisting" )
                && !option.equalsIgnoreCase( "updateExistingWithAdminInfo" )
                && !option.equalsIgnoreCase( "updateAll" )
                && !option.equalsIgnoreCase( "showNew" )
                && !option.equalsIgnoreCase( "showExisting" )
                && !option.equalsIgnoreCase( "showExistingWithAdminInfo" )
                && !option.equalsIgnoreCase( "showAll" ) ) {
            Object[] args = { option };
            throw new GarrefenException( new Message( "SES_IMPORT_INVALID_CONVERT_OPTION", args ) );
        }
        
        Subject subj = s.getSubject();
        String subjName = subj.getName();

        QueryOptions ops = new QueryOptions();
        ops.setSubject(subj);
        // Administrators are listed through the internal session, with a query bound to the
        // caller's subject.
        QueryResult res = is.listObjects( Type.ADMINISTRATOR, ops );
        if ( res == null && monitor != null ) monitor.warning( "No Administrators found to convert" );

        int i = 0;
        while ( res != null && res.hasNext() ) {
            QueryResultRow row = res.next();
            Administrator admin = (Administrator)is.getObject( Type.ADMINISTRATOR, row.getId() );

            if ( monitor != null ) monitor.warning( "Converting Administrator " + (i+1) + ": " + admin.getName() );
            
            try {
                
                // Determine if the user has already been created
                if ( is.getObjectIfExists(Type.USER, admin.getName()) != null ) {

                    // indexOf > 0 matches the WithAdminInfo options. For example,
                    // "updateExistingWithAdminInfo" gives index 6, so the message adds the
                    // security-attributes note, while "updateExisting" gives -1 and no note.
                    String adminAttrsOnly = (option.indexOf("ExistingWithAdminInfo") > 0 ) ? "(security attributes only)" : "";

                    // If they have and we are supposed to merge them then DO THAT.
                    if ( option.startsWith("update") ) {
                        // The update path checks out the user and copies it, then gives the copy
                        // the administrator's data. It removes the administrator and the old user
                        // with nuke and restores the copy under the same name.
                        existingUser = (WSUser)repo.checkout(Type.USER, admin.getName(), subjName);

                        // Convert administrator and existing user
                        newUser = (WSUser)existingUser.cloneObject();
                        newUser.convertAdminInfo( admin, option );

                        nukeAdministrator(repo, admin, subjName);
                        if ( monitor != null ) monitor.warning("==> Deleting Administrator " + admin.getName() );

                        nukeUser( repo, existingUser, subjName );
                        repo.restore(newUser, subjName);

                        if ( monitor != null ) monitor.warning( "==> Updating User " + admin.getName() + " " + adminAttrsOnly );
                    }  
                    else if ( option.startsWith("showExisting") || option.equalsIgnoreCase("showAll") ) {
                        if ( monitor != null ) monitor.warning( "==> Would Update User " + admin.getName() + " " +  adminAttrsOnly );
                    }
                    else {
                        if ( monitor != null ) monitor.warning("==> No Action on User " + admin.getName() );
                    }
                }

                else if ( option.equalsIgnoreCase("createNew")  ||  option.equalsIgnoreCase("updateAll")) {

                    // The create path builds a new user from the administrator, removes the
                    // administrator and restores the user. A failure after the nuke leaves the
                    // administrator removed.
                    newUser = new WSUser( admin );

                    nukeAdministrator( repo, admin, subjName );
                    if ( monitor != null ) monitor.warning( "==> Deleting Administrator " + admin.getName() );
                     
                    repo.restore(newUser, subjName);

                    if ( monitor != null ) monitor.warning( "==> Created User " + newUser.getName() );
                }
                 
                else if ( option.equalsIgnoreCase("showNew") ||  option.equalsIgnoreCase("showAll")) {
                    if ( monitor != null ) monitor.warning( "==> Would Create User " + admin.getName() );
                }

                else {
                    if ( monitor != null ) monitor.warning( "==> No Action on User " + admin.getName() );
                }
            }
            catch ( AlreadyExists ae ) {
                if (monitor != null) {
                    monitor.warning( "User " + newUser.getName() + " already exists" );
                }
            }
            i++;
        }        
    }

    /**
     * Guards an import on whether the built-in accounts exist. The objectType "User", in any case,
     * checks users, and any other value checks administrators.
     */
    private void cmdCheckBuiltIns( Element e ) throws GarrefenException {

        boolean configExists = false;
        boolean adminExists = false;
        boolean resetExists = false;
        RepositoryResult result = null;
        AttributeCondition[] attrConds = new AttributeCondition[1]; 

        String objtype  = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_OBJECT_TYPE );
        String option   = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_OPTION );
        // objectType is required, because it is compared before any lookup.
        Type type = (objtype.equalsIgnoreCase("User")) ? Type.USER : Type.ADMINISTRATOR;

        // Three fixed IDs are probed in turn by reusing the single-condition array. A non-empty
        // result marks that built-in account as present.
        attrConds[0] = new AttributeCondition( Attribute.ID, AttributeCondition.Operator.EQUALS, "#ID#Configurator" );
        result = _repo.list( type, attrConds );
        if ( result != null && result.hasNext() ) {
            configExists = true;
        }
        
        attrConds[0] = new AttributeCondition( Attribute.ID, AttributeCondition.Operator.EQUALS, "#ID#Administrator" );
        result = _repo.list( type, attrConds );
        if ( result != null && result.hasNext() ) {
            adminExists = true;
        }
        
        attrConds[0] = new AttributeCondition( Attribute.ID, AttributeCondition.Operator.EQUALS, "#ID###Reset##" );
        result = _repo.list( type, attrConds );
        if ( result != null && result.hasNext() ) {
            resetExists = true;
        }
        
        // Without an option the probes have no effect. "exists" stops the import when any of the
        // three is present, "notExists" stops it when none is, and any other option stops it as
        // invalid.
        if (option != null) {
            if (option.equalsIgnoreCase("exists")) {   
                if ( configExists || adminExists || resetExists) {
                    if (type.equals(Type.ADMINISTRATOR)) {
                        Object[] args = {type.toString(), type.toString()};
                        throw new GarrefenException( new Message( "SES_IMPORT_BUILT_IN_ADMIN_EXISTS", args ) );
                    }
                    else if (type.equals(Type.USER)) {
                        Object[] args = {type.toString(), type.toString()};
                        throw new GarrefenException( new Message( "SES_IMPORT_BUILT_IN_USER_EXISTS", args ) );
                    }    
                }
            }
            else if (option.equalsIgnoreCase("notExists")) {
                if ( !configExists && !adminExists && !resetExists) {
                    if (objtype.equalsIgnoreCase("User")) {
                        Object[] args = {type.toString(), type.toString()};
                        throw new GarrefenException( new Message( "SES_IMPORT_BUILT_IN_USER_DOES_NOT_EXIST", args ) );
                    }
                    else {
                        Object[] args = {type.toString()};
                        throw new GarrefenException( new Message( "SES_IMPORT_BUILT_IN_ADMIN_DOES_NOT_EXIST", args ) );
                    }
                }
            }
            else {
                Object[] args = { option };
                throw new GarrefenException( new Message( "SES_IMPORT_INVALID_OPTION", args ) );
            }
            
        }
    }

    /**
     * Reads the configuration named defaultCustomCatalog and, when it exists, stores it back
     * through restore with its extension set again. This class's name is passed as the user name.
     * A missing configuration makes the command do nothing.
     */
    private void setProductName( Element e ) throws GarrefenException {
    	final String METHOD = "setProductName";

    	TRACE.entry1(METHOD);

        // Get the default custom catalog
        Configuration c = (Configuration)_repo.getIfExists(Type.CONFIGURATION, 
                "defaultCustomCatalog" );
        // Store the default custom catalog back into the repository
        if (c != null) {
            CustomCatalog default_cc = (CustomCatalog)c.getExtension();
            c.setExtension(default_cc);
            String lockedBy = this.getClass().toString();
            _repo.restore( c, lockedBy ); 
        }

    	TRACE.exit1(METHOD);
    }
    
    /**
     * Uses an InitAdminCacheThread to load all of the administrators
     * into the cache.
     * 
     * @param e
     * @throws GarrefenException
     */
    private void initAdminCache( Element e ) throws GarrefenException {
    	// Runs the cache load on the calling thread through initAdminCache, using the server's
    	// admin and auth caches.
    	final String METHOD = "initAdminCache";

    	TRACE.entry1(METHOD);

        // Populate the InternalAdminCache and InternalAuthCache.
        InitAdminCacheThread t = new InitAdminCacheThread(
                _server.getAdminCache(),
                _server.getAuthCache());
        t.initAdminCache();

    	TRACE.exit1(METHOD);
    }


    
    /**
     * Converts the three built-in administrators in a fixed order. The first one that is missing
     * makes createBuiltInUserFromBuiltInAdmin throw, and the ones before it stay converted.
     */
    private void cmdConvertBuiltInAdministrators( Element e ) throws GarrefenException {

        boolean userExists = false;

        Subject subj = _session.getSubject();
        String subjName = subj.getName();
        
        
        // Convert each built in administrator into a user
        
        // "Configurator"
        Administrator config = (Administrator)_internal.getObjectIfExists(Type.ADMINISTRATOR, "#ID#Configurator");
        createBuiltInUserFromBuiltInAdmin(config, "#ID#Configurator", subjName, _repo, _monitor);

        // "Administrator"
        Administrator admin = (Administrator)_internal.getObjectIfExists(Type.ADMINISTRATOR, "#ID#Administrator");
        createBuiltInUserFromBuiltInAdmin(admin, "#ID#Administrator", subjName, _repo, _monitor);

        // "Reset"
        Administrator reset = (Administrator)_internal.getObjectIfExists(Type.ADMINISTRATOR, "#ID###Reset##");
        createBuiltInUserFromBuiltInAdmin(reset, "#ID###Reset##", subjName, _repo, _monitor);
        
    }

    
    /**
     * Replaces one built-in administrator with a user built from it. A missing administrator
     * raises SES_IMPORT_ADMIN_NOT_FOUND with the ID as argument.
     */
    private static void createBuiltInUserFromBuiltInAdmin(
            Administrator admin,
            String id,
            String subjName,
            Repository repo, 
            BulkMonitor monitor) throws GarrefenException {

        // Used as the lock owner name for the rename, so the lock, rename and unlock calls all
        // carry the same name.
        final String searchName = "convertBuiltinAdmins";
        WSUser newUser = null;
        
        if ( admin != null ) {
                 
            // Before creating the user, make sure another user with the same name does
            // not already exist. Otherwise the create will fail. If there is a user
            // who shares the name of the about to be created user, rename them
            // indicating they are not a built in admin.
            if (repo.getIfExists(Type.USER, admin.getName()) != null) {
                // A user that already holds the administrator's name is renamed by appending "
                // User". For example, a user named X becomes "X User" and is unlocked under that
                // new name, which frees X for the converted account.
                repo.lock(Type.USER, admin.getName(), searchName);
                repo.rename(Type.USER, admin.getName(), admin.getName() + " User", searchName);
                repo.unlock(Type.USER, admin.getName() + " User", searchName);
                
                if (monitor != null) {
                    monitor.warning("==> Renaming existing user '" + admin.getName() + "' before converting administrator to user." );
                }                
            }

            // The new user is built before the administrator is removed, so a failing constructor
            // leaves the administrator untouched.
            try { 
                newUser = new WSUser(admin);
        
                // The delete and restore MUST be in the same block, if the block
                // is entered we MUST restore the object!
                nukeAdministrator( repo, admin, subjName);
                
                repo.restore( newUser, subjName );
                if ( monitor != null ) monitor.warning( "==> Created User " + newUser.getName() );
            }
            catch (Throwable e) {
                try {
                    // If the user create fails, put the admin back
                    repo.restore( admin, subjName );
                    if ( monitor != null ) monitor.warning( "Attempt to create user from admin failed. Restoring Administrator '" + admin.getName() + "'. " + e.toString() );
                }
                catch (Throwable t) {
                    Object[] args = { admin.getName(), t.toString() };
                    Message msg = new Message( "SES_IMPORT_RECREATE_FAILED", args );
                    if ( monitor != null ) monitor.error( msg.toString() );
                    throw new GarrefenException( msg );
                }
            }
        }
        else {
            // Reached when the lookup by the fixed ID found nothing.
            Object[] args = { id };
            throw new GarrefenException( new Message( "SES_IMPORT_ADMIN_NOT_FOUND", args ) );
        }
    }
    
    /**
     * Removes the administrator with a single ID-equals condition through nuke and not delete. No
     * lock is taken here.
     */
    private static void nukeAdministrator( Repository repo, Administrator admin, String subjName )
        throws GarrefenException {

        AttributeCondition[] attrConds = new AttributeCondition[1]; 
        attrConds[0] = new AttributeCondition( Attribute.ID, AttributeCondition.Operator.EQUALS, admin.getId() );
        repo.nuke( Type.ADMINISTRATOR, attrConds, subjName );

    }

    /**
     * The same single ID-equals removal as nukeAdministrator, applied to a user.
     */
    private static void nukeUser( Repository repo, WSUser user, String subjName )
    throws GarrefenException {

        AttributeCondition[] attrConds = new AttributeCondition[1]; 
        attrConds[0] = new AttributeCondition( Attribute.ID, AttributeCondition.Operator.EQUALS, user.getId() );
        repo.nuke( Type.USER, attrConds, subjName );

    }

    
    /**
     * @param e
     * @throws GarrefenException
     */
    private void refreshCommand( Element e ) throws GarrefenException {
        // targetType names the type whose objects are refreshed. doLock and blockSize come from
        // their own attributes, and blockSize defaults to 1000.
        String pszType = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_TARGETTYPE );
        boolean doLock = XmlUtil.getBooleanAttribute( e, IMPORT_COMMAND_ATT_DOLOCK );
        int blockSize = XmlUtil.getIntAttribute( e, IMPORT_COMMAND_ATT_BLOCKSIZE, 1000 );

        AttributeCondition[] conditions = null;
        boolean refreshObjectRefs = false;

        // The optional child holds match conditions, either as a bare list or as a map with
        // matchConditions and refreshReferences. Any other shape raises an InternalError before
        // anything is read.
        Element child = XmlUtil.getChildElement( e );
        
        if ( child != null ) {
            Object arguments = XmlObjectFactory.create( child );
            List conditionList = null;
            
            if ( arguments instanceof List ) {
                // conditions were passed in as a list
                conditionList = (List)arguments; 
            }
            else if ( arguments instanceof GenericObject ) {
                // conditions were passed in as part of a map
                GenericObject argMap = (GenericObject)arguments;
                conditionList = argMap.getList("matchConditions");
                refreshObjectRefs = argMap.getBoolean("refreshReferences");
            }
            else {
                throw new com.garrefen.util.InternalError("Invalid arguments to refresh type");
            }
        
            // The list is copied into a typed array. Its elements must be AttributeCondition
            // objects or the copy fails.
            if (conditionList != null) {
                conditions = new AttributeCondition[conditionList.size()];
                conditionList.toArray(conditions);
            }
        }
        cmdRefresh( pszType, conditions, doLock, refreshObjectRefs, blockSize, _session, _monitor );
    }

    /**
     * @param pszType
     * @param doLock
     * @param blockSize
     * @param session
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdRefresh( String pszType, boolean doLock, int blockSize,
    		Session session, BulkMonitor monitor ) throws GarrefenException {
        // Refreshes every instance with no conditions and without resolving references.
        cmdRefresh(pszType, null, doLock, false, blockSize, session, monitor);
    }
    

    /**
     * @param pszType
     * @param attrConds
     * @param doLock
     * @param refreshRefs
     * @param blockSize
     * @param session
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdRefresh( String pszType, AttributeCondition[] attrConds, 
            boolean doLock, boolean refreshRefs, int blockSize,
    		Session session, BulkMonitor monitor ) throws GarrefenException {

        // The session is required. Listing, counting and the locked read and write all go through
        // it.
        if ( session == null ) {
            throw new com.garrefen.util.InternalError( "Session is null." );
        }
        
        // The repository comes from the running server and not from the session, and only the
        // unlocked write path uses it.
        Type type = confirmType( pszType, "refreshType" );
        Repository repo = confirmRepository( "refreshType" );
        
        RepositoryResult res = session.listObjects( type, attrConds, (Attribute[])null );
        if ( res == null && monitor != null ) {
            String warning = "Found no instances of " + pszType;
            if (attrConds != null) {
                warning += " matching attribute conditions";
            }
            monitor.warning( warning );
        }
        
        // The total is counted once so that progress can read "i of total". With three objects the
        // messages show 0 of 3, 1 of 3 and 2 of 3.
        int totalObjects = 0;
        if (res != null) {
            totalObjects = session.countObjects(res);
        }
        int i = 0;
        while ( res != null && res.hasNext() ) {
            RepositoryResult.Row row = res.next();
            PersistentObject po = null;
            // With doLock each object is checked out and later checked in. Otherwise it is read,
            // prepared for serialization and written back with restore, without a lock.
            if ( doLock ) {
                po = session.checkoutObject( type, row.getIdOrName() );
            }
            else {
                po = session.getObject( type, row.getIdOrName() );
            }
            
            if ( monitor != null ) {
                monitor.warning( "Refreshing " + i + " of " + totalObjects + ": " + po.getName() );
            }

            if (po == null ) throw new com.garrefen.util.InternalError( "Null PO" );

            // Each reference is passed to the session cache's resolve before the object is written
            // back.
            if (refreshRefs) {
                List references = po.getReferences();
                if (references != null) {
                    Iterator iter = references.iterator();
                    while (iter.hasNext()) {
                        ObjectRef ref = (ObjectRef)iter.next();
                        session.getCache().resolve(ref);
                    }
                }
            }
            if ( doLock ) {
                session.checkinObject(po);
            }
            else {
                // Prepared before the restore, as importObject also does before it writes an
                // object.
                po.prepareForSerialization();
                repo.restore(po, session.getUser() );
            }
            
            i++;
        }
    }

    /**
     * @param e
     * @throws GarrefenException
     */
    private void commandConvertRoles( Element e ) throws GarrefenException { 
        // The command element carries no arguments. Every role in the repository is converted.
        cmdConvertRoles( this._session, this._monitor );
    }
  
    /**
     * @param session
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdConvertRoles( Session session, BulkMonitor monitor ) throws GarrefenException { 
        if ( session == null ) {
            throw new com.garrefen.util.InternalError( "Session is null." );
        }
        
        // Only checks that a repository is reachable, and the result is ignored. The "refreshType"
        // label appears in any error message.
        confirmRepository( "refreshType" );
        
        Type type = Type.ROLE;
        RepositoryResult res = session.listObjects( type, (List)null, (List)null, false );
        if ( res == null && monitor != null ) {
            monitor.warning( "Found no instances of " + type.toString() );
        }
        
        int i = 0;
        while ( res != null && res.hasNext() ) {
            RepositoryResult.Row row = res.next();
            Role role = (Role)session.getObject( type, row.getIdOrName() );
           
            if ( monitor != null ) monitor.warning( "Converting role " + (i + 1) + ": " + role.getName() );
            
            // Each role's policy upgrade map is converted into a new Policy.
            GenericObject geo = role.getPolicyUpgradeMap();

            LighthouseAccountPolicy lhp = new LighthouseAccountPolicy();
            Policy policy = lhp.convertRoleMap(geo);
            //if a policy of that name already exists, merge its attributes and replace it,
            //then create the policy and push the question settings to it
            try {
                // If a policy with that name exists, its attributes absorb the new ones. The
                // merged set then replaces the new policy's attributes, and the old policy is
                // deleted so that createObject below can succeed.
                Policy existing = (Policy) session.getObjectIfExists(policy.getType(), policy.getName());
                if (existing!= null) { 
                    GenericObject attrs = existing.getAttributes();
                    attrs.assimilate(policy.getAttributes()); 
                    policy.setAttributes(attrs);
                    session.deleteObject(policy.getType(), policy.getName());  
                    if ( monitor != null ) monitor.warning("Policy "+policy.getName()+" already exists and was updated");
                }
                // After the create, the policy is locked so that addQuestionsPerLoginInterface can
                // check it in with the copied question settings.
                session.createObject(policy);
                session.lockObject(Type.POLICY,policy.getId());
                addQuestionsPerLoginInterface(session, policy, monitor);
            }
            catch ( AlreadyExists ae) {
                // AlreadyExists gives a warning for this role and conversion goes on with the next
                // role.
                if ( monitor != null ) monitor.warning("Policy "+policy.getName()+" already exists");
            }

            if ( policy == null ) throw new com.garrefen.util.InternalError( "Null PO" );

            i++;
        }
    }
    


    /**
     * @param e
     * @throws GarrefenException
     */
    private void commandConvertPolicies( Element e ) throws GarrefenException {        
        cmdConvertPolicies( _session, _monitor );
    }
    
    /**
     * @param session
     * @param monitor
     * @throws GarrefenException
     */
    static void cmdConvertPolicies( Session session, BulkMonitor monitor ) throws GarrefenException { 
         
        // The session is required. Every policy in the repository is listed and read through it.
        if ( session == null ) {
            throw new com.garrefen.util.InternalError( "Session is null." );
        }
        
        confirmRepository( "refreshType" );
        
        Type type = Type.POLICY;
        RepositoryResult res = session.listObjects( type, (List)null, (List)null, false );
        if ( res == null && monitor != null ) {
            monitor.warning( "Found no instances of " + type.toString() );
        }
        
        int i = 0;
        while ( res != null && res.hasNext() ) {
            RepositoryResult.Row row = res.next();
            // Each policy is first read without a lock, so that only matching ones are locked.
            Policy policy = (Policy)session.getObject( type, row.getIdOrName() );

            //only Lighthouse account policies get their question settings
            //pushed to the policy object
            String ptype = policy.getPolicyType();
            // Only policies whose policy type equals the string below exactly are checked out,
            // which locks them, and updated. Others are only read.
            if (ptype!=null && ptype.equals("Lighthouse account")) {
                policy = (Policy)session.checkoutObject( type, row.getIdOrName() );
                addQuestionsPerLoginInterface(session, policy, monitor);  
            }
             
            i++;
        }
    }

    /**
     * Copies six question settings, read through PolicyManager, into attributes under an
     * all-interfaces path. Each setting is written only when non-null, and questions also needs at
     * least one entry. Both callers lock the policy first, because the method ends with
     * checkinObject.
     */
    static private void addQuestionsPerLoginInterface(Session session, Policy policy,  BulkMonitor monitor)
        throws GarrefenException {   
       if ( monitor != null ) monitor.warning( "Converting policy: " + policy.getName());

       //policy has existing questions and policy values, push them to policy object
       //questions:
       PolicyManager pm = new PolicyManager(session); 
       LighthouseAccountPolicy.Question[] questions = (LighthouseAccountPolicy.Question[]) pm.getPolicyValue(policy,null,null,"questions");
       LighthouseAccountPolicy.QuestionPolicy qp;
       if (questions!=null&&questions.length>0) {
           // Questions are stored as the array itself, while the counts and indexes that follow
           // are stored as Integer values.
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questions"),questions);
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questions to "+policy.getName());
       }
       //questionPolicy:
       qp = (LighthouseAccountPolicy.QuestionPolicy) pm.getPolicyValue(policy,null,null,"questionPolicy");
       if (qp!=null) {
           // The question policy is stored as its string form and not as the object.
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questionPolicy"),qp.toString());
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questionPolicy - "+qp.toString()+ " to "+policy.getName() );
       }
       //questionAnyCount:
       Integer anycnt = (Integer) pm.getPolicyValue(policy,null,null,"questionAnyCount");
       if (anycnt!=null) {
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questionAnyCount"),anycnt);
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questionAnyCount - "+anycnt+" to "+policy.getName());
       }
       //questionRandomCount:
       Integer rcnt = (Integer) pm.getPolicyValue(policy,null,null,"questionRandomCount");
       if (rcnt!=null) {
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questionRandomCount"),rcnt);
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questionRandomCount - "+rcnt+" to "+policy.getName());
       }
       //questionNextIndex:
       Integer nextIdx = (Integer) pm.getPolicyValue(policy,null,null,"questionNextIndex");
       if (nextIdx!=null) {
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questionNextIndex"),nextIdx);
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questionNextIndex - "+nextIdx+" to "+policy.getName());
       }
       //questionRoundRobinIndex:
       Integer idx = (Integer) pm.getPolicyValue(policy,null,null,"questionRoundRobinIndex");
       if (idx!=null) {
           policy.setPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES","questionRoundRobinIndex"),idx);
           if ( monitor != null ) monitor.warning( "Adding policy attribute UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES.questionRoundRobinIndex - "+idx+" to "+policy.getName());
       }
       // The checkin saves the attributes and releases the caller's lock, even when no attribute
       // was set.
       session.checkinObject(policy);  
    }

    /**
     * True only for IDs added by a preserve command earlier in this Importer's life, including one
     * run in an including file. A null map means false.
     */
    public boolean isPreserved( String id ) { 
        return _preserved != null && _preserved.get( id ) != null;
    }

    /**
     * Object groups are shown by their displayable name, with the ID as fallback. Other types use
     * the reference's own name-or-ID.
     */
    private String getNameOrId( ObjectRef ref ) {  
        String retVal = null;

        if ( Type.OBJECT_GROUP.equals( ref.getType() ) ) { 
            retVal = ref.getDisplayableName();
            if ( retVal == null ) retVal = ref.getId();
        } 
        else { 
            retVal = ref.getNameOrId();
        } 

        return retVal; 
    } 

    /**
     * The same naming rule as the ObjectRef overload, applied to a stored object.
     */
    private String getNameOrId( PersistentObject po ) {  
        String retVal = null;

        if ( Type.OBJECT_GROUP.equals( po.getType() ) ) { 
            retVal = po.getDisplayableName();
            if ( retVal == null ) retVal = po.getId();
        } 
        else { 
            retVal = po.getNameOrId();
        } 

        return retVal; 
    } 

    /**
     * Parses one element into an object, finds the stored object it replaces, and then adds it,
     * restores it or updates it. It handles encryption keys, the system configuration and
     * encrypted values before any write. Failures during lookup or parsing propagate and stop the
     * whole import.
     */
    private void importObject(Element e) throws GarrefenException {
    	//
    	// Use an internal context if the subject has the import right
    	//
    	LighthouseContext lc = null;
    	
    	// lc is used only to choose the cache that a newly added or updated object is bound to.
    	if (_session.subjectHasRight(Type.SYSTEM, Right.IMPORT))
    		lc = new com.garrefen.server.InternalSession();
    	else
    		lc = _session;
    	
        // References in the element are resolved through the internal session before the element
        // is turned into an object.
        _internal.resolveReferences(e, e, _strictReferenceChecks );
        
        PersistentObject obj = PersistentObject.create(e);
        PersistentObject existing = null;
        
        // The stored object is matched by ID first, then by name when the ID found nothing. The
        // name lookup is skipped only when _strictIds is set and the object has an ID.
        if (obj.getId() != null) {
            existing = _repo.getIfExists(obj.getType(), obj.getId());
        }
        
        // For example, when the imported ID is not stored but an object of the same type with the
        // same name is, that object becomes existing and the new object takes its ID, so it is
        // updated instead of duplicated.
        if (existing == null && obj.getName() != null && 
        	(obj.getId() == null || !this._strictIds)) {
            // not found by id, look the object up by type and name
            existing = _repo.getIfExists( obj.getType(), obj.getName());
        }

        // The workflow-process safety check runs before any change. A failure is reported as an
        // error and the object is skipped without stopping the import.
        if ( !assertSafeWFProcessUpdate( existing, obj ) ) {
            return;
        }
        
        if (existing != null) {
            // Matching by name gives the new object the stored ID, so every later lookup, lock and
            // write refers to the stored object.
            RepositoryProxy.setId(obj, existing.getId());
        }

        // A nameless object must match a stored object and takes its name. Otherwise
        // SES_IMPORT_OBJECT_ERROR stops the import.
        if (obj.getName() == null) {
            if (existing == null) {
                Object[] args = { obj.getType().getName() };
                throw new GarrefenException( new Message( "SES_IMPORT_OBJECT_ERROR", args ) );
            }

            obj.setName(existing.getName());
        }

        // @ENCRYPT override the PBEncrypt value of EncryptionKey objects
        //
        if (obj.getType().equals(Type.ENCRYPTION_KEY)) {
        	
            // The setting is read from the cached system configuration through the internal
            // session.
            String pbeEncrypt = SystemConfiguration.get(_internal.getCache(),
                    "pkcs5Encrypt");

            // A missing setting, "false" or "DESede" (in any case) leaves the key value as
            // imported.
            if ((pbeEncrypt != null) && 
            	!pbeEncrypt.equalsIgnoreCase("false") &&
            	!pbeEncrypt.equalsIgnoreCase("DESede") ) {

            	// "true" selects PBEWithMD5AndDES, and any other value is passed on as the
            	// algorithm name itself.
            	if ("true".equalsIgnoreCase(pbeEncrypt)) {
            		((EncryptionKey)obj).pbeEncryptValue("PBEWithMD5AndDES");
            	} else {
            		((EncryptionKey)obj).pbeEncryptValue(pbeEncrypt);
            	}
            	// Feedback that the server key value is being converted
            	//
            	if (null != _monitor) {
            		_monitor.warning(new Message("UI_IMPORTFORM_JAVA_IMPORT_SERVER_KEY").getMessage());
            	}
            }
        }

        // @ENCRYPT check the System Configuration to see if there
        //          are any changes to be made
        //
        if (obj.getIdOrName().equalsIgnoreCase(SYSCONFIG)) {
        	// For the system configuration, ServerKeyStore compares the imported settings with the
        	// current keys and fills options. The re-encryption then requires modify rights on
        	// encryption keys, checked through the internal session.
        	Map options = new HashMap();
        	// Destination Server Keys
        	// If imported keys are different from original keys
        	// then re-encrypt them
        	//
        	if (ServerKeyStore.needToReencryptServerKeys((Configuration)obj, options) ) {
            	// Make sure authorized
            	_internal.checkPermission(Type.ENCRYPTION_KEY, Right.MODIFY);
                
                // re encrypt keys
                ServerKeyStore.rencryptServerKeys(options);

            	// Feedback on SystemConfig of what has been changed
            	//
            	if (null != _monitor) {
            		String msg = null;
            		// The message reports password-based encryption with a new password, without
            		// one, or the default setting, according to the imported configuration.
            		if (ServerKeyStore.getPbeEncrypt((Configuration)obj).equalsIgnoreCase("true")) {
            			if (ServerKeyStore.getUpdatePbePassword((Configuration)obj).equalsIgnoreCase("true")) {
                    		msg = new Message("UI_MANAGE_ENC_FORM_JAVA_PBE_SET_NEW_PASSWORD").getMessage();
            			} else {
                    		msg = new Message("UI_MANAGE_ENC_FORM_JAVA_PBE_SET").getMessage();
            			}
            		} else {
                		msg = new Message("UI_MANAGE_ENC_FORM_JAVA_DEFAULT_SET").getMessage();
            		}
                	_monitor.warning(msg);
            	}
            }
        }

        // Decrypt each encrypted value; warn if one cannot be decrypted
    	List evals = obj.getEncryptedValues();
    	// decrypt is called on each encrypted value. An IllegalStateException only gives a warning
    	// that names the object, so a value that cannot be decrypted does not block the import.
    	for (int i = 0 ; (evals != null) && i < evals.size() ; i++) {
    		EncryptedData edata = (EncryptedData)evals.get(i);
    		if (edata != null) {
    		    try {
    		        edata.decrypt();
    		    }
    		    catch (IllegalStateException ex) {
    		        
    		        String[] args = { obj.getType().getName(), obj.getName() };
    		        String msg = new Message("SES_IMPORT_OBJECT_ERROR_CANT_DECRYPT", args ).getMessage();
    		        if ( null != _monitor ) {
                        _monitor.warning( msg );
    		        }
    		    }
    		}
    	}
        	
        // No stored match: an object without an ID is added, and one with an ID is restored under
        // that ID. Either way the cache consistency number is bumped.
        if (existing == null) {
            // Only the add path binds the object to lc's cache and prepares it for serialization.
            // The restore paths write it as parsed.
            if (obj.getId() == null) {
            	//
            	// bind the object to the context's cache
            	//
            	obj.setCache(lc.getCache());
            	obj.prepareForSerialization();                
                _repo.add(obj, _session.getUser());
                if (_monitor != null) _monitor.processObject(obj, "Added");
            } 
            else {
                // An ID that contains the type's name is looked up again by ID. A match is locked,
                // deleted and replaced by restore, and the monitor sees both the deletion and the
                // restore.
                if ( isSystemId( obj ) ) existing = _repo.getIfExists( obj.getType(), obj.getId() );
                if ( existing != null ) {
                    _repo.lock( existing.getType(), existing.getId(), _session.getUser() );
                    _repo.delete( existing.getType(), existing.getId(), _session.getUser() );
                    if ( _monitor != null ) _monitor.processObject( existing, "Deleted" );
                    
                    _repo.restore( obj, _session.getUser() );
                    if ( _monitor != null ) _monitor.processObject( obj, "Restored" );
                }
                else {
                    _repo.restore( obj, _session.getUser() );
                    if ( _monitor != null ) _monitor.processObject( obj, "Restored" );
                }
            }
            
            // Update the consistency number since something was changed
            _server.bumpCacheConsistencyNumber(obj.getType());
        }
        else {
            // A stored object whose ID is in the preserved set keeps its stored form. The import
            // only warns.
            if ( isPreserved( existing.getId() ) ) {
                if ( _monitor != null ) {
                    String msg = "Ignoring changes to preserved object '" + obj.getType().getName() + ":" + getNameOrId( obj ) + "'";
                    _monitor.warning( msg );
                }
            }
            else {
                // The merger runs before the comparison, so its changes count. The object is
                // written only when its XML differs from the stored XML or force is on. For
                // example, re-importing an unchanged export gives equal XML and only a no-changes
                // warning.
                checkImportMerger(obj, existing);
                boolean changes = true;
                String xml1 = obj.toXml();
                String xml2 = existing.toXml();
                
                changes = !xml1.equals(xml2) || _force;
                if (!changes) {
                    if (_monitor != null) {
                        String msg = "No changes to " + obj.getType().getName() + ":" + getNameOrId( obj );
                        _monitor.warning( msg );
                    }
                } 
                else {
                    // An initial instance marked never-modify gets an error and is not written.
                    // Other initial instances are restored without a lock, and a restore failure
                    // is reported as an error and not thrown.
                    PersistentObject.InitialInstance ii = _session.isInitialInstance(obj);
                    if (ii != null) {
                        if (ii.neverModify()) {
                            if (_monitor != null) {
                                String msg = "Non-modifiable initial instance '" + obj.getType().getName() + ":" + getNameOrId( obj ) + "' was not updated.";
                                _monitor.error(msg);
                            }
                        } 
                        else {
                            try {
                                //
                                // for initial instances, just update without locking
                                //
                                _repo.restore(obj, _session.getUser());
                                if (_monitor != null) _monitor.processObject(obj, "Restored");
                                
                                // Update the consistency number since something was changed
                                _server.bumpCacheConsistencyNumber(obj.getType());
                            }
                            catch (GarrefenException we) {
                                if (_monitor != null) {
                                    String msg = "Unable to restore " + obj.getType().getName() + ":" + getNameOrId( obj )+ "\n" + we.toString();
                                    _monitor.error(msg);
                                }
                            }
                        }
                    } 
                    else {
                        // An ordinary update locks the stored object, binds the new one to lc's
                        // cache, keeps the stored create date and writes with set. The finally
                        // block always releases the lock, even when the write fails.
                        _repo.lock(existing.getType(), existing.getId(), _session.getUser());
                        try {
                        	//
                        	// bind the object to the context's cache
                        	//
                            obj.setCache(lc.getCache());
                            obj.prepareForSerialization();                
                            
                            //
                            // keep the original create date, but update other
                            // fields without losing "createDate"
                            //
                            RepositoryProxy.setCreateDate(obj, existing);

                            _repo.set(obj, _session.getUser());
                            if (_monitor != null) _monitor.processObject(obj, "Updated");
                            
                            // Update the consistency number since something was changed
                            _server.bumpCacheConsistencyNumber(obj.getType());
                        }
                        finally {
                            _repo.unlock(existing.getType(), existing.getId(), _session.getUser());
                        }
                    }
                }
            }
        }

        // Whatever branch ran above, importing the object with this exact ID makes the server
        // reload its user UI configuration.
        if ( obj.getId().equals( "#ID#Configuration:UserUIConfig" ) ) {
            _server.refreshUserUIConfig();
        }
    }

    /**
     * Returns false instead of throwing, so that importObject can skip one object and go on. The
     * error message goes to the monitor when there is one.
     */
    private boolean assertSafeWFProcessUpdate(PersistentObject existing, PersistentObject neu){
        boolean ret = false;
        try {
            WFProcessUpdater.assertSafeUpdate(_internal, existing, neu);
            ret = true;
        }catch(GarrefenException e1) {
            if ( _monitor != null ) _monitor.error( e1.getMessage() );
        }
        
        return ret;
    }
    

    /**
     * True when the ID contains the type's name. For example, an ID "#ID#T:X" on an object of a
     * type named T counts, and an ID without that text does not.
     */
    private boolean isSystemId( PersistentObject obj ) {
        return obj.getId() != null && obj.getId().indexOf( obj.getType().getName() ) != -1;
    }

      
    /**
     * Clears the id attribute of elements that also have a name, and of
     * ObjectRef and WeakObjectRef elements, throughout the given tree.
     * @param node
     */
    private void filterIds( org.w3c.dom.Node node ) {

        // Each node is checked before its children. The recursion visits every descendant, but
        // only element nodes are changed.
        if ( node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE ) {
            Element e = (Element)node;
            String id = XmlUtil.getAttribute( e, "id" );
            String name = XmlUtil.getAttribute( e, "name" );
            
            if ( id!= null && ( name != null || e.getTagName().equals( "ObjectRef" ) || e.getTagName().equals( "WeakObjectRef" ) ) ) {
                e.setAttribute("id", null);
            }
        }
        
        for ( org.w3c.dom.Node child = node.getFirstChild(); 
                child != null; 
                child = child.getNextSibling() ) {
            
            filterIds( child );
        }
        
    }
    
    /**
     * Builds one event per import call for the XML data type and the import right. The status is
     * set only on failure. A missing subject becomes "subject unknown" and a missing source
     * becomes "unspecified".
     */
    private void audit(String source, String errorString ) {

        AuditEvent auditEvent = new AuditEvent( Type.XML_DATA, Right.IMPORT ); 

        Subject subject = (_session != null) ? _session.getSubject() : null;
        if (subject != null) {
            auditEvent.setSubjectInfo( subject );
        }
        else {
            auditEvent.setSubjectName("subject unknown");
        }
        String fileName = source == null ? "unspecified" : source;

        auditEvent.setObjectName( fileName );
        // Add error message in case error occurred.
        if (errorString != null) {
            // Any GarrefenException text from the import is stored here, while the caller still
            // receives the exception.
            auditEvent.setStatus("Failure");
            auditEvent.setErrorString(errorString);
        }

        _auditLogger.logEvent( auditEvent );
    }
    
    /**
     * SAX handler that builds a DOM subtree for each importable element and passes it to the
     * importer when the element closes. Only the subtree being built is held, not the whole
     * document. It keeps state across callbacks, so each parse needs its own instance.
     */
    private static class SaxState extends DefaultHandler { 
        private final String CLASS = "com.garrefen.session.Importer";
        private final Trace TRACE = TraceManager.getTrace(CLASS);  

        /**
         * _level is the current element depth, and _context is the element currently being built,
         * or null between importable elements.
         */
        Importer _importer;
        Document _doc;
        Element _context;
        int _level;
        /**
         * Reflective accessor for attribute names, chosen again at the start of each parse.
         */
        Method _attnameGetter;
        /**
         * Set when the first element opened has a wrapper tag name. It decides at which depth
         * elements are complete.
         */
        boolean _wrapperElement;

        public SaxState(Importer importer) {
            _importer = importer;
        }
        
                
        /**
         * @param stream
         * @param file
         * @param xml
         * @throws GarrefenException
         */
        public void importObjects( InputStream stream, String file, String xml )
            throws GarrefenException {

            // Exactly one source is used: the stream if given, otherwise the file resolved into a
            // stream, otherwise the xml string.
            final String METHOD = "importObjects";
            
            if (TRACE.level1(METHOD)) {
                TRACE.entry1(METHOD, new Object[] {stream, file, xml});
            }

            
            // The empty document serves only to create nodes. Built elements are never appended to
            // it.
            try {
                DocumentBuilderFactory factory = XmlUtil.newInstanceDOMFactory();
                DocumentBuilder builder = factory.newDocumentBuilder();
                _doc = builder.newDocument();
            } 
            catch (ParserConfigurationException ex) {
                // Turn it into a GarrefenException
                throw new GarrefenException(ex);
            } 
            catch (FactoryConfigurationError er) {
                // Turn it into a GarrefenException
                throw new GarrefenException(er);
            }

            // Resets per-parse state, so the same instance could start a fresh parse.
            _context = null;
            _level = 0;
            _attnameGetter = getAttributeNameAccessor();
            _wrapperElement = false;
            
            if ( stream == null && file != null ) {
                // A path with a colon or a leading slash is absolute; other names
                // are first looked up as resources
                if ( file.indexOf( ":" ) == -1 && file.charAt(0) != '/' ) {
                    // Relative names are first looked up as resources. A not-found result is
                    // traced, any other failure is traced as caught, and both leave stream null so
                    // that the file lookup below takes over.
                    try {
                        URL resoUrl = Util.getGarrefenResource(file);
                        if (TRACE.level3(METHOD)) {
                            TRACE.info(0L, METHOD, "resoUrl="+resoUrl);
                        }
                        if (resoUrl != null) {
                            stream = resoUrl.openStream();
                        }
                    } 
                    catch (FileNotFoundException fnfe) {
                        if (TRACE.level3(METHOD)) {
                            TRACE.info(0L, METHOD, fnfe.toString());
                        }
                    }
                    catch (Throwable th) {
                        TRACE.caught1(METHOD, th);
                    }
                }
                
                // The file fallback uses getFullpath. A file that cannot be opened raises
                // GarrefenException.
                if (stream == null) {
                    
                    String fullpath = getFullpath( file );
                    if (TRACE.level3(METHOD)) {
                        TRACE.info(0L, METHOD, "fullpath="+fullpath);
                    }
                    
                    try {
                        stream = new FileInputStream(fullpath);
                    } 
                    catch (FileNotFoundException ex) {
                        throw new GarrefenException( ex );
                    }
                }
            }

            // When neither a stream nor xml is available, nothing is parsed and the call returns
            // normally.
            if ( stream != null) {
                XmlUtil.saxParse( stream, this );
            } 
            else if ( xml != null ) {
                XmlUtil.saxParseString( xml, this );
            }

            // Drops the document and the context after the parse, so their nodes are not kept by
            // this instance.
            _context = null;
            _doc = null;
            
            TRACE.exit1(METHOD);
        }

        /**
         * A relative name is tried under the application home first. If that file is missing,
         * Util.findFile chooses the path. Absolute names, names containing a colon, and every name
         * when the home is null are returned as given. For example, "a/b.xml" with home H becomes
         * H/a/b.xml when that file exists.
         */
        private String getFullpath( String name ) throws GarrefenException {
            
            String path = name;
            
            if ( name.charAt(0) != '/' && name.indexOf( ":" ) == -1 ) {
                String home = Util.getApplicationHome();
                
                if ( home != null ) {
                    String testpath = home + "/" + name;
                    File f = new File( testpath );
                    
                    if ( f.exists() ) {
                        path = testpath;
                    }
                    else {
                        path = Util.findFile( name );
                    }
                }
            }
            
            return path;
        }
        
        /**
         * Looks up getRawName(int) on the SAX Attributes interface by reflection and falls back to
         * getQName(int) when the former is absent. Any other lookup failure becomes a
         * GarrefenException.
         */
        private Method getAttributeNameAccessor() throws GarrefenException {
            Method m = null;
            try {
                Class c = Class.forName("org.xml.sax.Attributes");
                Class[] args = { int.class };
                try {
                    m = c.getDeclaredMethod("getRawName", args);
                }
                catch (NoSuchMethodException e) {
                    m = c.getDeclaredMethod("getQName", args);
                }
                return m;
            }
            catch (Exception e) {
                throw new GarrefenException(e);
            }
        }
      
        /**
         * When the reflective call fails, the failure is printed to standard output and null is
         * returned. startElement then skips that attribute.
         */
        String getName(Attributes atts, int i) {
            String value = null;
            Object[] args = { new Integer(i) };
            try {
                value = _attnameGetter.invoke(atts, args).toString();
            }
            catch ( IllegalAccessException e) {
                println( e.toString() );
            }
            catch ( InvocationTargetException e) {
                println( e.toString() );
            }
            return value;
        }
        
        /**
         * The comparison is case-sensitive.
         */
        private boolean isWrapperElement( String name ) {
            return name.equals(GARREFEN_WRAPPER_ELEMENT) || 
            name.equals(EXCHANGE_WRAPPER_ELEMENT);
        }

        /*----------------------------------------------------------------------
        *
        * SAX Parser Handler
        *
        *---------------------------------------------------------------------*/
        @Override
        public void startElement( String uri, String localName, String rawName, Attributes atts ) {
            // A null name is ignored before _level changes. endElement does the same, so the depth
            // stays balanced.
            if (rawName == null) {
                println("startElement rawName is null");
                return;
            }

            // For example, with <W><A/></W> where W is a wrapper tag, W at level 1 sets
            // _wrapperElement and is not copied, and A at level 2 starts a new subtree.
            _level++;
            if ( _level == 1 ) _wrapperElement = isWrapperElement(rawName);

            // Inside a wrapper every element from level 2 on is copied. Without one, the root at
            // level 1 and all its descendants are copied.
            if ( _level > 1 || (_level == 1 && !_wrapperElement) ) {
                if ( _context != null ) {
                    Element e = _doc.createElement(rawName);
                    _context.appendChild(e);
                    _context = e;
                }
                else {
                    // A null context means this element starts a new importable subtree. It
                    // becomes the root of that subtree and is not attached to any parent.
                    Element e = _doc.createElement(rawName);
                    _context = e;
                }

                // All attributes are copied onto the element just created, and attributes whose
                // value is null are skipped.
                if ( atts != null ) {
                    for (int i = 0; i < atts.getLength(); i++) {
                        String name = getName(atts, i);
                        if (name == null) {
                            println("Unable to get attribute name");
                        } else {
                            String value = atts.getValue(i);
                            if (value != null) {
                               _context.setAttribute(name, atts.getValue(i));   
                            }
                        }
                    }
                }
                
            }
        }

        @Override
        public void endElement( String uri, String localName, String rawName )
            throws SAXException {

            if (rawName == null) {
                println("endElement rawName is null");
                return;
            }

            // The element that closes at depth 1 inside a wrapper, or at depth 0 without one, is a
            // complete unit. In the example, closing A moves the depth from 2 to 1 with the
            // wrapper set, so A is imported. Closing W moves it to 0 and only finds a null
            // context.
            _level--;
            
            if ( (_level == 1 && _wrapperElement) || (_level == 0 && !_wrapperElement) ) {
                try {
                    if (_context != null) {
                        // Importer failures are wrapped in a SAXException so that they pass
                        // through the parser, and the parse stops at the first element that fails.
                        _importer.importElement( _context );
                    }
                } 
                catch (GarrefenException e) {
                     // Turn it into a SAXException
                    throw new SAXException(e);
                }
                _context = null;
            }
            else if ( _context != null ) {
                // Returns to the parent once a nested element closes, so later siblings are
                // appended to the correct element.
                _context = (Element)_context.getParentNode();
            }
        }

        @Override
        public void characters(char[] buf, int start, int len) {

            // Text, including whitespace between child elements, is kept only while an element is
            // being built. Text directly inside a wrapper or outside the root is dropped.
            if ( _context != null && buf != null ) {
                String text = new String(buf, start, len);
                Node n = _doc.createTextNode(text);
                _context.appendChild(n);
            }
        }
        
        /*----------------------------------------------------------------------
        *
        * Helpers
        *
        *---------------------------------------------------------------------*/
        public void println( String msg ) {
            System.out.println(msg);
        }
    }

    /**
     * targetType names the type whose objects are removed. Deletes run through the internal
     * session, with the caller's user name passed in the options.
     */
    private void retireCommand( Element e ) throws GarrefenException {
        String pszType = XmlUtil.getAttribute( e, IMPORT_COMMAND_ATT_TARGETTYPE );
        cmdRetire( pszType, this._internal, _session.getUser(), _monitor );
    }

    /**
     * The same options map, force=true and user set to the caller, is passed both to the listing
     * and to each delete. An unknown type raises InvalidArgument labeled "refreshType".
     */
    static void cmdRetire( String pszType, LighthouseContext ctx, String userName, BulkMonitor monitor ) throws GarrefenException {
        Type type = confirmType( pszType, "refreshType" );
        Map options = new HashMap();
        options.put("force","true");
        options.put("user",userName);
        // Find all the objects of the retiring type, even disabled ones.
        QueryResult objects = ctx.listObjects( type, options );

        // The warning about retiring the type appears only when at least one object is found. An
        // empty result does nothing.
        if ( objects != null && objects.hasNext() ) {    
            if ( monitor != null ) {
                monitor.warning("Retiring all objects of type " + pszType + " because the type is deprecated.");
            }
            
            while ( objects.hasNext() ) {
                QueryResultRow item = objects.next();
                
                String name = item.getName();
                String id = item.getId();
                
                if ( monitor != null ) {
                    monitor.warning( "Removing '" + name + "' (" + id + ")." );
                }
                
                // Each object is deleted by its ID. An exception stops the loop, and objects
                // already removed stay removed.
                ctx.deleteObject( type, id, options );
            }
        }
    }

    /**
     * Every value of the argument map is included. A string value names one file, a list value
     * names several files in order, keys are ignored and other value types are skipped. File order
     * follows the map's iteration order.
     */
    private void includeIfLicensed( Element e ) throws GarrefenException {
        Element child = XmlUtil.getChildElement( e );
        Map args = (Map)XmlObjectFactory.create( child );
        
        // A null map, from a missing child or an empty conversion, makes the command do nothing.
        if ( args != null ) {
            Iterator it = args.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry entry = (Map.Entry)it.next();
                
                Object value = entry.getValue();

                if ( value instanceof String ) {
                    String file = (String)value;
                    internalIncludeFile(file);
                }
                else if ( value instanceof List ) {
                    // List elements are cast to String, and each one is included through the same
                    // path as the include command.
                    List list = (List)value;
                    for ( int i = 0; i < list.size(); i++ ) {
                        String file = (String)list.get(i);
                        internalIncludeFile(file);
                    }
                }
            }
        }
        
    }

}
