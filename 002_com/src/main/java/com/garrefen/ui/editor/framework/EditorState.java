package com.garrefen.ui.editor.framework;

import com.sun.idm.debugger.client.DebuggerBridge;
import com.garrefen.object.Configuration;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.lighthouse.CheckinCanceled;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.lighthouse.ViewSelector;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Reflection;
import com.garrefen.util.GarrefenException;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class EditorState
    extends Environment
    implements TreeSelectionListener, ObjectDialog.Handler
{

    public static final String code_id =
        "$Id: EditorState.java,v 1.28 2009/03/06 20:16:02 jdoe Exp $";

    /**
     * Operation codes for getSourceList, which picks the checks and prompts per operation.
     */
    static final int OP_SAVE    = 1;
    static final int OP_CLOSE   = 2;
    static final int OP_RELOAD  = 3;
    
    /**
     * Property name under which a PersistentObject carries its name from when it was opened,
     * compared on save to detect a rename.
     */
    public static final String PROP_ORIGINAL_NAME = "editorOriginalName";
    
    /**
     * Modules in registration order; lookups return the first match.
     */
    List _modules = new ArrayList();
    /**
     * Open sources in opening order; cutSource and the single-source fallbacks depend on this
     * order.
     */
    List _sources = new ArrayList();

    LighthouseEditorFrame _frame;

    List _options;

    // Support for Cut/Copy/Paste
    private List        _clipboard;

    private Workspace _workspace;

    private AutoSaveManager _autoSaveManager;
    
    public EditorState( LighthouseEditorFrame frame,
                        Workspace workspace,
                        String[] classnames,
                        List options )
    {
        this( frame, workspace, instantiateModules(classnames), options );
    }
    
    public EditorState( LighthouseEditorFrame frame, Workspace workspace,
                        Module[] modules, List options )
    {
        _frame = frame;
        _workspace = workspace;
        _options = options;
        _autoSaveManager = new AutoSaveManager( workspace );

        // All modules are listed before any init() runs, so a module can look up the others from
        // init. _frame, _workspace and _options are already set by then.
        _modules.addAll( Arrays.asList(modules) );
        for (int i=0;i<modules.length;i++)
            modules[i].init( this );
    }

    public static void println( Object msg )
    {
        System.out.println( msg );
    }

    // Helpers used by ctor

    private static Module[] instantiateModules( String[] names )
    {
        // null and zero-length names both result in a non-null
        // return value (zero-length array).

        if ( names == null )
            names = new String[ 0 ];

        // Names that fail to instantiate, or whose class is not a Module, are reported and
        // skipped, so the array can be shorter than names: three names with one failure give two
        // modules.
        ArrayList temp = new ArrayList( names.length );
        
        for (int i=0;i<names.length;i++) {
            try {
                Module m = (Module) Reflection.instantiate( names[i] );
                temp.add( m );
            } 
            catch ( GarrefenException e )
            {
                EditorState.println( e.toString() );
            } 
            catch (ClassCastException t)
            {
                EditorState.println( "Class " + names[i] +
                                     " does not implement the Module interface" );
            }
        }

        return (Module[])temp.toArray( new Module[temp.size()] );
    }

    // Delegation to the Module contract

    /** Return a module to handle the specified object */
    public Module getModule( Object obj )
    {
        // The first module whose isHandler accepts the object wins, in the order the modules were
        // passed to the constructor.
        Module found = null;
        for (int i=0;i<_modules.size();i++) {
            Module m = (Module)_modules.get(i);
            if (m.isHandler( obj )) {
                found = m;
                break;
            }
        }
        return found;
    }

    public Module getModule( ObjectSource src )
    {
        // The source's object must have a tree node; without one this throws NullPointerException.
        EditorTreeNode node = getNode( src );
        return node.getModule();
    }

    public EditorTreeNode getNode( ObjectSource src )
    {
        return getNode( src.getObject() );
    }
    
    public Module getModuleForType( String type )
    {
        Module module = null;
        for (int i=0;i<_modules.size();i++) {
            Module m = (Module)_modules.get( i );
            List types = m.getTypes();
            // Modules with a null type list are skipped, and the first module listing the type
            // wins.
            if (types != null && types.contains( type )) {
                module = m;
                break;
            }
        }
        
        return module;
    }

    public MainPanel getMainPanel()
    {
        return _frame.getMainPanel();
    }
    
    public List getNewTypes()
    {
        List types = null;

        // _modules is never null, so the result is always a list: all modules' types in module
        // order, duplicates kept. Every module must return a non-null type list here, since addAll
        // rejects null.
        if (_modules != null) {
            types = new ArrayList();
            for (int i=0;i<_modules.size();i++) {
                Module m = (Module) _modules.get(i);
                types.addAll( m.getTypes() );
            }
        }
        
        return types;
    }
    
    public JComponent getNewMenu()
    {
        // Returns null when no module offers a type. One type gives a single "New <type>" item,
        // and several give a New submenu with one item per type. Both use mnemonic N.
        JComponent component = null;
        
        List types = getNewTypes();
        if (types != null && types.size() > 0) {
            if (types.size() == 1) {
                String name = "New " + types.get(0);
                JMenuItem item = new JMenuItem( name );
                item.setMnemonic( KeyEvent.VK_N );
                component = item;

                item.addActionListener(
                        new ActionListener()
                        {
                            public void actionPerformed( ActionEvent e )
                            {
                                JMenuItem mi = (JMenuItem) e.getSource();
                                // The item text is "New " plus the type, so dropping the first
                                // four characters recovers the type: "New Form" gives "Form".
                                String type = mi.getText().substring( 4 );
                                menuNew( type );
                            }
                        } );
            }
            else {
                JMenu menu = new JMenu( "New" );
                menu.setMnemonic( KeyEvent.VK_N );
                component = menu;
                
                for (int i=0;i<types.size();i++) {
                    JMenuItem item = new JMenuItem( (String) types.get(i) );
                    menu.add( item );
                    item.addActionListener(
                                           new ActionListener()
                                           {
                                               public void actionPerformed( ActionEvent e )
                                               {
                                                   JMenuItem mi = (JMenuItem) e.getSource();
                                                   menuNew( mi.getText() );
                                               }
                                           } );
                }
            }
        }
        return component;
    }
    
    // Opened objects management

    public List     getSources()
    {
        return _sources;
    }

    private  void   addSource( ObjectSource src )
    {
        _sources.add( src );
    }

    private  void   removeSource( ObjectSource src )
    {
        _sources.remove( src );
    }

    private  ObjectSource   getSource( Object root )
    {
        ObjectSource source = null;
        
        if (_sources != null) {
            // The first match wins, compared by identity. A source also matches when root is the
            // extension of its Configuration or TaskDefinition, so extension nodes resolve to the
            // owning source.
            for (int i=0;i<_sources.size() && source == null;i++) {
                ObjectSource s = (ObjectSource) _sources.get(i);
                Object srcobj = s.getObject();
                if (srcobj == root)
                    source = s;
                else
                if (srcobj instanceof Configuration) {
                    Configuration c = (Configuration) srcobj;
                    if (c.getExtension() == root)
                        source = s;
                }
                else
                if (srcobj instanceof TaskDefinition) {
                    TaskDefinition td = (TaskDefinition) srcobj;
                    if (td.getExtension() == root)
                        source = s;
                }
            }
        }

        return source;
    }

    /**
     * Return the ObjectSource for the currently selected editor tree node.
     */
    public ObjectSource     getSelectedSource()
    {
        ObjectSource src = null;
        TreePath[]   paths = getTree().getSelectionPaths();
        
        if (paths != null) {
            // Only the first selected path counts. A node whose root object is null finds no
            // source.
            EditorTreeNode node = (EditorTreeNode)paths[0].getLastPathComponent();
            Object    root = node.getRootObject();
            
            if (root != null)
                src = getSource( root );
        }

        // If nothing could be found and there is only one open source, return that.
        if (src == null && _sources.size() == 1) {
            src = (ObjectSource) _sources.get(0);
        }

        return src;
    }

    public void     setSelectedSource( ObjectSource src )
    {
        EditorTreeNode node = getNode( src );
        if (node != null) {
            EditorTree tree = getTree();
            tree.selectNode( node );
        }
    }

    /**
     * Remove the specified ObjectSource from the internal list of sources.
     * Return the next ObjectSource to select, based on the position of the
     * cut source.
     */
    private ObjectSource    cutSource( ObjectSource src )
    {
        ObjectSource next = null;
        
        if (_sources != null) {
            int  max = _sources.size();
                
            for (int i=0;i<max;i++) {
                ObjectSource s = (ObjectSource) _sources.get(i);
                if (s == src) {
                    // The neighbour is read before remove(i), since removal shifts the later
                    // indices. With [A, B, C], cutting A or C selects B and cutting B selects C.
                    // Cutting the only source returns null.
                    if (i + 1 < max)
                        next = (ObjectSource) _sources.get(i+1);
                    else
                    if (i > 0)
                        next = (ObjectSource) _sources.get(i-1);
                    _sources.remove( i );
                    return next;
                }
            }
        }

        return next;
    }

    protected Object    getExtension( ObjectSource src )
    {
        return getExtension( src.getObject() );
    }
    
    protected Object    getExtension( Object obj )
    {
        Object extension = null;
        
        if (obj instanceof Configuration) {
            extension = ((Configuration)obj).getExtension();
        }
        else
        if (obj instanceof TaskDefinition) {
            extension = ((TaskDefinition)obj).getExtension();
        }
        
        return extension;
    }
    
    // Utility methods for Modules.  Allows the modules to get
    // at various useful bits of the UI, and perform some UI
    // changes in a controlled manner.

    public LighthouseEditorFrame    getFrame()
    {
        return _frame;
    }

    public List getOptions()
    {
        return _options;
    }
    
    public EditorTree getTree()
    {
        return getMainPanel().getTree();
    }

    public DetailPanel getDetails()
    {
        return getMainPanel().getDetails();
    }

    public JComponent getDetails( Object obj )
    {
        DetailPanel dp = getDetails();
        return dp.getDetails( obj );
    }
    
    public EditorTreeNode   getSelectedNode()
    {
        EditorTreeNode node = null;
        JTree   tree = getTree();
        TreePath[] paths = tree.getSelectionPaths();
        
        if (paths != null && paths.length > 0) {
            node = (EditorTreeNode) paths[0].getLastPathComponent();
        }
    
        return node;
    }
    
    public Object   getSelectedObject() 
    {
        Object object = null;
        
        EditorTreeNode node = getSelectedNode();
        if (node != null) {
            object = node.getUserObject();
        }
        
        return object;
    }
    
    /**
     * A null cursor makes the panel use its parent's cursor again.
     */
    public void setWaitCursor( boolean enable )
    {
        JPanel p = getMainPanel();
        if (enable)
            p.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        else
            p.setCursor( null );
    }
    
    // Menu actions
    
    public void menuNew( String type )
    {
        if (type == null)
            return;

        try {
            Module module = getModuleForType( type );
            if (module == null) {
                throw new GarrefenException( L10N.localize( "UI_EXCEPTION_90", type ) );
            }

            Object obj = module.newObject( type );
            
            // Some modules supply a dialog to complete the new object,
            // others don't; decide what to do based on whether a
            // dialog is returned.

            boolean ok = false;
            // Without a dialog the new object opens as created. With one, a canceled dialog
            // discards it, and otherwise the dialog's object replaces it.
            EditorDialog dialog = module.getDialog( getDialogOwner(), obj );
         
            if (dialog == null) {
                ok = true;
            }
            else {
                dialog.setModal( true );
                dialog.pack();
                SwingUtil.showWindow( dialog );
                
                if (!dialog.isCanceled()) {
                    ok = true;
                    obj = dialog.getNewObject();
                }
            }

            if (ok) {
                ObjectSource src = new ObjectSource( obj );
                loadObject( src );
            }
        } 
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }

    public void menuOpen()
    {
        File file = SwingUtil.showOpenDialog( getUIPersistence(), getDialogOwner(), new SwingUtil.XmlFileFilter(), "Open" );
        if (file != null) {
            openFile( file );
        }
    }

    /**
     * Open the object in an XML file, as File > Open File does.
     */
    public void openFile( File file )
    {
        try {
            ObjectSource src = new ObjectSource( file );
            loadObject( src );
            // The original name is recorded after loading so that a later save can detect a
            // rename.
            saveOriginalName( src );
            
            fireStateChangedEvent( new ChangeEvent( this, EventType.OBJECTS_OPENED ) );
        } 
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }

    /**
     * Save this object's original name (if any) as a property, so we can check
     * for renames later on during save. An already recorded name is kept.
     * @throws Exception 
     */
    private void saveOriginalName( ObjectSource src ) throws Exception
    {
        Object o = src.fetch();

        if ( o instanceof PersistentObject )
        {
            // We know what type of object this is now
            PersistentObject po = ( PersistentObject )o;

            String orig = ( String )po.getProperty( PROP_ORIGINAL_NAME );

            if ( orig == null )
            {
                // only set this value if we havent set it before(ie. reloading)
                po.setProperty( PROP_ORIGINAL_NAME, po.getName() );
            }
        }
    }

    /**
     * Lookup the property stored with the object by saveOriginalName.
     * @param src
     * @return the original name, or null if none was recorded
     */
    private String getOriginalName( ObjectSource src )
    {
        String orig = null;

        Object o = src.getObject();

        if ( o instanceof PersistentObject )
        {
            // We know what type of object this is now
            PersistentObject po = ( PersistentObject )o;

            orig = ( String )po.getProperty( PROP_ORIGINAL_NAME );
        }

        return orig;
    }

    /**
     * Stamp the original name property onto the object of this ObjectSource iff it's
     * a {@link PersistentObject}. If name is null the property is removed.
     * @param src
     * @param name
     */
    private void setOriginalName( ObjectSource src, String name )
    {
        // Make sure its a PersistentObject we can put data into
        Object o = src.getObject();

        if ( o instanceof PersistentObject )
        {
            // We know what type of object this is now
            PersistentObject po = ( PersistentObject )o;
            if ( name == null )
            {
                // Remove existing property
                po.removeProperty( PROP_ORIGINAL_NAME );
            }
            else
            {
                // set it
                po.setProperty( PROP_ORIGINAL_NAME, name );
            }
        }
    }

    /**
     * Check out an object for authorized editing
     */
    public void menuCheckout()
    {
        try
        {
            // Display a picker dialog

            String          title = "Select objects to edit";
            Window          dialogOwner = getDialogOwner();
            RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog( dialogOwner,
                                                                           title,
                                                                           (Lighthouse.AbstractType) null, 
                                                                           false);
            
            SwingUtil.showWindow( sel );
            List list = sel.getSelections();

            if (list != null)
            {
                // Record original sources names
                for (int i=0;i<list.size();i++)
                {
                    ObjectSource src = (ObjectSource) list.get(i);
                    // All names are recorded before any object loads. A failing load stops the
                    // loop, leaves the earlier objects open and fires no OBJECTS_OPENED event.
                    saveOriginalName( src );
                }

                for (int i=0;i<list.size();i++)
                {
                    // Open each object
                    ObjectSource src = (ObjectSource) list.get(i);
                    loadObject( src );
                }
                fireStateChangedEvent( new ChangeEvent( this, EventType.OBJECTS_OPENED ) );
            } 
        }
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }

    /**
     * Fetch the object of the source, let its module load it, and add it to the tree.
     */
    public void loadObject( ObjectSource src ) throws Exception
    {
        Module module = null;
        // A missing module throws before anything is added. A tree node that already exists for
        // the object is reused and selected.
        Object obj = src.fetch();
        module = getModule( obj );
        if (module == null) {
            throw new GarrefenException( L10N.localize( "UI_EXCEPTION_92", obj.toString() ) );
        }
        module.loadObject( obj );
        addSource( src );

        EditorTree tree = getTree();
        EditorTreeNode node = tree.getNode( obj );
        if (node == null)
            node = tree.addNode( module, obj );
        tree.selectNode( node );
    }

    public EditorTreeNode makeTreeNode( Object obj )
    {
        EditorTreeNode node = null;
        if (obj != null) {
            // A missing module is reported and null returned instead of throwing.
            Module mod = getModule( obj );
            if (mod == null)
                SwingUtil.displayError( "Unable to build tree, no registered module for " + obj.toString() );
            else
                node = mod.getTreeNode( obj );
        }
        return node;
    }

    /**
     * Open the objects chosen in a view selector, unless one of them can't be fetched.
     */
    public void menuCheckoutView()
    {
        try
        {

            // Display a picker dialog
            Window          dialogOwner = getDialogOwner();

            ViewSelector sel = (dialogOwner instanceof JFrame) ?
                                new ViewSelector( (JFrame) dialogOwner ) :
                                new ViewSelector( (JDialog) dialogOwner );
            
            SwingUtil.showWindow( sel );

            List list = sel.getSelections();
            if ( list != null )
            {

                boolean cancelled = false;
                Iterator it = list.iterator();
                while ( it.hasNext() )
                {
                    ObjectSource src = ( ObjectSource )it.next();
                    // Every selection is fetched before any is loaded. A single null fetch cancels
                    // the whole batch with nothing opened.
                    if ( src.fetch() == null )
                    {
                        cancelled = true;
                        break;
                    }
                }

                if ( !cancelled )
                {
                    for ( int i = 0; i < list.size(); i++ )
                    {
                        ObjectSource src = ( ObjectSource )list.get( i );
                        loadObject( src );
                    }
                }
            }
        }
        catch ( Throwable t )
        {
            SwingUtil.displayError( t );
        }
    }

    /**
     * Close the current object.
     */
    public void menuClose()
    {   
        try {
            List list = getSourceList( OP_CLOSE );
            if (list != null)
            {
                for (int i=0;i<list.size();i++)
                {
                    // Close each object
                    ObjectSource src = (ObjectSource) list.get(i);
                    // forceOneAutoSave runs after this loop even if closing failed.
                    forceCloseObjectSource( src );
                }
            }
        } 
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
        
        forceOneAutoSave();
    }
    
    public void forceCloseObjectSource( ObjectSource src ) throws GarrefenException 
    {
        // The object is read before close() and is removed from the panel only when close()
        // returns true.
        Object obj = src.getObject();
        if (src.close())
        {
            removeSource( src );
            closeObject( obj );
        }
    }

    public void menuReload()
    {
        // The reload operation is roughly equivalent to a Close
        // followed by an Open, but the object identity is preserved
        // so that linkages to other objects remain consistent.
        // The content of the old object is replaced with the content
        // of the new object through assimilateChanges.
        try
        {
            List list = getSourceList( OP_RELOAD );
            if ( list != null )
            {
                for ( int i = 0; i < list.size(); i++ )
                {
                    ObjectSource src = ( ObjectSource )list.get( i );

                    Object obj = src.getObject();

                    // A null read leaves that source and its object untouched.
                    Object neu = src.read();

                    if ( neu != null )
                    {
                        // Pointing the source back at the old object lets assimilateChanges find
                        // it by identity through getSource(old) and then repoint it to neu.
                        // Objects that reference obj keep a valid reference.
                        src.setObject( obj );
                        objectDialogCommit( obj, neu );
                    }
                }
            }
        }
        catch ( Throwable t )
        {
            SwingUtil.displayError( t );
        }

        forceOneAutoSave();
    }

    public void menuRepoDelete()
    {
        try
        {
            String title = "Select objects to delete";
            Window dialogOwner = getDialogOwner();
            RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(
                    dialogOwner, title, (Lighthouse.AbstractType) null, false);

            SwingUtil.showWindow(sel);

            List list = sel.getSelections();

            // Every selection is deleted before any is closed. A failing delete skips the closing
            // and the autosave.
            if (list != null && notifyDeleteItems(list))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // delete each object
                    ObjectSource src = (ObjectSource) list.get(i);
                    src.delete();
                }
                
                closeObjects(list);
                forceOneAutoSave();
            }
        }
        catch (Throwable t)
        {
            SwingUtil.displayError(t);
        }
    }
    
    private boolean notifyDeleteItems( List changes )
    {
        String[] values = {"Delete", "Cancel"};

        List msgs = new ArrayList();
        msgs.add( "Are you sure you wish to delete the following items?" );
        msgs.add( " " );

        for (int i=0;i<changes.size();i++) {
            ObjectSource src = (ObjectSource) changes.get( i );
            msgs.add( "    " + src.getName() );
        }

        msgs.add( " " );

        String[] msg = (String[]) msgs.toArray( new String[msgs.size()] );
        int value = JOptionPane.showOptionDialog( getDialogOwner(),
                                                  msg,
                                                  "Delete",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  values,
                                                  values[0] );

        // Only the first button returns true. Cancel or closing the dialog (-1) returns false.
        return value == 0;
    }

    private void closeObjects( List selections )
    {
        // removeSource changes _sources, so when the caller passes _sources itself the loop runs
        // over a copy.
        if ( selections == _sources )
        {
            selections = new ArrayList( selections );
        }

        for ( int i = 0; i < selections.size(); i++ )
        {
            ObjectSource sel = ( ObjectSource )selections.get( i );

            for ( int j = 0; j < _sources.size(); j++ )
            {

                ObjectSource src = ( ObjectSource )_sources.get( j );

                // Matching by type and name lets ObjectSources picked in the repository selector
                // close the matching open sources, which are different instances. Sources with a
                // null type or name only match by identity.
                if ( ( src == sel ) ||
                     ( ( sel.getType() != null ) && ( src.getType() != null ) &&
                       ( sel.getName() != null ) && ( src.getName() != null ) &&
                       sel.getType().equals( src.getType() ) && 
                       sel.getName().equals( src.getName() ) ) )
                {

                    // close each object
                    removeSource( src );
                    closeObject( src.getObject() );
                    j--;
                }
            }
        }
    }

    /**
     * @return true if all commits were successful
     */
    private boolean commitSelected( Module.CommitMode mode )
    {
        EditorTree      tree = getTree();
        TreePath[]      paths = tree.getSelectionPaths();
        
        if (paths != null) {
            for (int i=0;i<paths.length;i++) {
                EditorTreeNode node = (EditorTreeNode) paths[i].getLastPathComponent();
                // Tell the module to do the work
                Module m = node.getModule();
                // Stops at the first null commit, and the earlier commits stay applied.
                Object object = m.commit( node.getUserObject(), mode );

                // A null return value means that the commit failed
                // and the operation (e.g., Save) should be aborted
                if (object == null)
                    return false;
            }
        }

        return true;
    }

    /**
     * 提交一些Sources中的对象, 如果所有提交都成功了, 则返回true.
     */
    private boolean commit( List objectSources, Module.CommitMode mode )
    {
        boolean ok = true;

        if (objectSources != null) {
            Iterator it = objectSources.iterator();
            // Stops at the first failing source, and the earlier ones stay committed. A null list
            // counts as success.
            while (it.hasNext() && ok) {
                // 获取对象
                ObjectSource src = (ObjectSource) it.next();

                // Tell the module to do the work.
                // A null return value means that the commit failed and the operation
                // (i.e., Save) should be aborted.
                Object object = commit( src, mode ); 
                ok = object != null;
            }
        }

        return ok;
    }
    
    /**
     * 提交一个Source中的对象, 如果提交成功了, 则返回对象, 否则返回null.
     */
    private Object commit( ObjectSource src, Module.CommitMode mode )
    {
        return getModule( src ).commit( src.getObject(), mode );
    }

    /**
     * Commit the object of a single ObjectSource through its module.
     * @param   src    ObjectSource to be committed
     * @return false If the commit fails.
     */
    public boolean commit( ObjectSource src )
    {
        return commit( src, Module.CommitMode.NORMAL ) != null;
    }
    
    /**
     * The object must have a tree node; without one this throws NullPointerException.
     */
    public Object commit( Object object )
    {
        // Tell the module to do the work.
        Module m = getNode( object ).getModule();
        return m.commit( object, Module.CommitMode.NORMAL );
    }

    /**
     * 为批量保存准备对象：调用保存前的操作。
     * 
     * @param saves 要保存的对象信息。
     * @return 如果未给出对象，或者都成功了，返回true；否则返回false。
     */
    private boolean preSave( List saves )
    {
        boolean ok = true;

        if ( saves != null )
        {
            for ( int i = 0; i < saves.size() && ok; i++ )
            {
                ok = preSave( ( ObjectSource )saves.get( i ) );
            }
        }

        return ok;
    }
    
    /**
     * 保存前的操作。
     */
    private boolean preSave( ObjectSource src )
    {
        // A thrown error is shown and then counts as a refusal, so one failing module stops the
        // batch.
        boolean ok = true;
        
        try
        {
            ok = getModule( src ).preSave( src.getObject() );
        }
        catch ( Throwable t )
        {
            SwingUtil.displayError( t );
            ok = false;
        }

        return ok;
    }

    /**
     * 保存当前选中的对象到其来源.
     */
    public void menuSave()
    {
        // Every source is committed, then every source pre-saved, and only then written. A refusal
        // at either stage writes nothing and skips the autosave. A failing write stops the
        // remaining writes and the event.
        List saves = getSourceList( OP_SAVE );

        // 如果提交了对象
        if ( ( saves != null ) && commit( saves, Module.CommitMode.NORMAL ) && preSave( saves ) )
        {
            try
            {
                for ( int i = 0; i < saves.size(); i++ )
                {
                    ObjectSource src = ( ObjectSource )saves.get( i );
                    save( src );
                }

                fireStateChangedEvent( new ChangeEvent( this, EventType.OBJECTS_SAVED ) );
            }
            catch ( Throwable t )
            {
                SwingUtil.displayError( t );
            }

            forceOneAutoSave();
        }
    }

    private List getSourceList( int op )
    {
        List targets = new ArrayList();
        JTree tree = getTree();
        TreePath[] paths = tree.getSelectionPaths();

        if ( paths == null )
        {
            // With nothing selected, a single open source is the target without asking. Otherwise
            // the user is asked to apply the operation to all sources.
            if ( _sources.size() == 1 )
            {
                // 默认为只有一个对象时, 选择该打开的对象.
                targets.add( _sources.get( 0 ) );
            }
            else if ( askDoAll( op ) )
            {
                // 如果用户选择所有的对象进行操作, 则把所有对象都加入到标准操作目标列表中.
                targets.addAll( _sources );
            }
        }
        else
        {
            // The list is never null: a declined prompt leaves it empty.
            boolean ok = true;
            List pending = null;
            
            if ( op == OP_SAVE )
            {
                // Determine if the current selection includes non-top level objects.
                // If so, raise an alert notice that the top level object will actually
                // be saved instead.
                boolean itemsSelected = false;
                for (int i=0;i<paths.length && !itemsSelected;i++) {
                    EditorTreeNode node = (EditorTreeNode) paths[i].getLastPathComponent();
                    Object    root = node.getRootObject();
                    // A node whose user object is not its root object is a child. Saving it saves
                    // the root instead.
                    if (root != node.getUserObject())
                        itemsSelected = true;
                }
                
                if (itemsSelected)
                    ok = notifySaveItems();
            }
            else
            if ( op == OP_CLOSE || op == OP_RELOAD )
            {
                // Check for unsaved changes on any selected objects.
                // If unsaved changes exist, alert the user that unsaved
                // changes will be lost.

                for (int i=0;i<paths.length;i++) {
                    EditorTreeNode node = (EditorTreeNode) paths[i].getLastPathComponent();
                    Object    root = node.getRootObject();
                    // New objects are not warned about on Reload, as they are left out of its
                    // targets below.
                    ObjectSource src = getSource( root );
                    // Skip New objects for Reload.
                    if ( src != null && src.isModified() && 
                         ( op == OP_CLOSE || !src.isNew() ) )
                    {
                        if (pending == null)
                            pending = new ArrayList();
                        pending.add( src );
                    }
                }
            }

            if (pending != null) {
                if (op == OP_CLOSE)
                    ok = notifyCloseItems( pending );
                else
                    ok = notifyReloadItems( pending );
            }

            if (ok) {
                for (int i=0;i<paths.length;i++) {
                    EditorTreeNode node = (EditorTreeNode) paths[i].getLastPathComponent();
                    Object    root = node.getRootObject();
                    
                    if (root != null) {
                        ObjectSource src = getSource( root );
                        // Several selected nodes under one root yield that root's source only
                        // once.
                        if (src != null && !targets.contains( src )) {
                            // Exclude New objects from Reload.
                            if (op != OP_RELOAD || !src.isNew()) {
                               targets.add( src );
                            }
                        }
                    }
                }
            }
        }

        return targets;
    }

    private boolean notifyCloseItems( List changes )
    {
        String[] values = {"Close", "Cancel"};

        List msgs = new ArrayList();
        msgs.add( "The following objects have been modified." );
        msgs.add( " " );

        for (int i=0;i<changes.size();i++) {
            ObjectSource src = (ObjectSource) changes.get( i );
            msgs.add( "    " + src.getName() );
        }

        msgs.add( " " );

        String[] msg = (String[]) msgs.toArray( new String[msgs.size()] );
        int value = JOptionPane.showOptionDialog( getDialogOwner(),
                                                  msg,
                                                  "Close",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  values,
                                                  values[0] );

        // Only Close (0) continues. Cancel or a closed dialog returns false.
        return value == 0;
    }

    /**
     * @return true if the operation should continue.
     */
    public boolean notifyUnsavedItems( String dialogID, String title, String message )
    {
        // Check the dialog suppression file
        if (getUIPersistence().isDialogSuppressed( dialogID ))
            return true;
        
        // Returns true without a dialog when the dialog is suppressed or when no source is
        // modified or backed by a file.
        List sources = getSources();

        List msgs = new ArrayList();
        msgs.add( L10N.localize( message ) );
        msgs.add( " " );

        boolean warn = false;
        
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            ObjectSource src = (ObjectSource) it.next();
            // Modified sources and sources backed by a file are reported.
            if (src.isModified() || src.getFile() != null) {
                msgs.add( "    " + src.getName() );
                warn = true;
            }
        }

        msgs.add( " " );

        String[] msg = (String[]) msgs.toArray( new String[msgs.size()] );
        boolean rv = true;

        if (warn) {
            // Add a "Always" option to suppress the dialog in the future
            int choice = SwingUtil.showOptionDialog( getDialogOwner(),
                                                     msg,
                                                     L10N.localize( title ),
                                                     JOptionPane.YES_NO_OPTION, 
                                                     JOptionPane.WARNING_MESSAGE, 
                                                     null, 
                                                     new String[] {"Yes", "No", "Always"}, 
                                                     null );
            // Buttons are Yes (0), No (1) and Always (2). Always continues like Yes and records
            // the suppression, so later calls return true without asking. No or a closed dialog
            // (-1) stops the operation.
            if (choice != JOptionPane.YES_OPTION && choice != 2) {
                rv = false;
            }
            else {
                rv = true;
                if (choice == 2) {
                    // Record the supression to the persistence file
                    getUIPersistence().setDialogSuppressed( dialogID, true );
                }
            }
        }
        
        return rv;
    }

    private boolean notifyReloadItems( List changes )
    {
        String[] values = {"Reload", "Cancel"};

        List msgs = new ArrayList();
        msgs.add( "The following objects have been modified." );
        msgs.add( " " );

        for (int i=0;i<changes.size();i++) {
            ObjectSource src = (ObjectSource) changes.get( i );
            msgs.add( "    " + src.getName() );
        }

        msgs.add( " " );

        String[] msg = (String[]) msgs.toArray( new String[msgs.size()] );
        int value = JOptionPane.showOptionDialog( getDialogOwner(),
                                                  msg,
                                                  "Reload",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  values,
                                                  values[0] );

        // Only Reload (0) continues. Cancel or a closed dialog returns false.
        return value == 0;
    }

    public boolean askDoAll( int op )
    {
        String    title = null;
        String[]  buttons = null;
        String[]  messages = null;
        
        int value = 0;

        // Any op other than OP_SAVE gets the Close wording.
        if (op == OP_SAVE) {
            title = "Save All";
            buttons = new String[] {"Save All", "Cancel"};
            messages = new String[] { "You have selected the Save menu item, but no objects " +
                                      " have been selected in the tree view.",
                                      "Do you want to save all of the loaded objects?" };
        }
        else {
            title = "Close All";
            buttons = new String[] {"Close All", "Cancel"};
            messages = new String[] { "You have selected the Close menu item, but no objects " +
                                      " have been selected in the tree view.",
                                      "Do you want to close all of the loaded objects?" };
        }
            
        value = JOptionPane.showOptionDialog( getDialogOwner(),
                                              messages,
                                              title,
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE,
                                              null,
                                              buttons,
                                              buttons[0] );

        return value == 0;
    }
    
    private boolean notifySaveItems()
    {
        String[] values = {"Save", "Cancel"};

        String[] msg = {"You have requested a Save with non-root objects selected",
                        "in the tree view.  Child objects cannot be saved individually, ",
                        "the containing object will be saved instead."};

        int value = JOptionPane.showOptionDialog( getDialogOwner(),
                                                  msg,
                                                  "Save",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  values,
                                                  values[0] );

        return value == 0;
    }
    
    /**
     * Write the object source, asking what to do when a stored object was renamed.
     * @param src
     * @throws Exception
     */
    private void save( ObjectSource src ) throws Exception 
    {
        boolean ok = true;

        Object srcobj = src.getObject();
        String oldName = null;
        String newName = null;
        
        if ( srcobj instanceof PersistentObject )
        {
            // get the object name
            PersistentObject po = ( PersistentObject )srcobj;

            // Compare original name and name() to see if rename was performed
            // If it was renamed, give customer choice of renaming existing object or
            // creating a new object。

            // find the original name
            oldName = getOriginalName( src );
            newName = po.getName();

            // Only a stored object (non-null id) whose name differs from the recorded original
            // triggers the prompt. With no recorded name the save goes ahead without asking.
            if ( oldName != null && !oldName.equals( newName ) && po.getId() != null )
            {
                int answer = askAboutRename( oldName, newName );

                // askAboutRename returns the button index: 0 Rename keeps the id so the stored
                // object is renamed, 1 New clears the persistent state so a separate object is
                // written, 2 Cancel skips the write. A closed dialog returns -1, takes neither
                // branch and goes ahead as a rename.
                if ( answer == 2 )
                {
                    // user cancelled
                    ok = false;
                }
                else if ( answer == 1 )
                {
                    // null the object id making this instance of the object a 
                    // brand new object.
                    clearPersistentState( po );
                }
            }
        }

        if ( ok )
        {
            boolean success = false;

            // For repository saves the original-name property is removed before write(), so the
            // written object does not carry it. File saves keep it.
            if ( src.getFile() == null )
            {
                setOriginalName( src, null );
            }

            try
            {
                Object orig = src.getObject();

                // orig is taken before write() because write() may leave a different object in the
                // source. postSave compares the two by identity.
                if ( src.write() )
                {

                    Object neu = src.getObject();
                   
                   success = true;
                   // Propagate the written object if it differs from
                   // what's in the tree (rename or new object cases)
                   postSave( orig, neu );
                }
            }
            finally
            {
                // Original names are only kept for objects not saved to a file.
                if ( src.getFile() == null )
                {
                    // After a successful repository save the property is stamped again with the
                    // current name, so the next save compares against that name. On failure,
                    // including an exception from write(), the old name is put back and the
                    // exception still propagates to the caller.
                    if ( success )
                    {
                        // stamp origial name again to keep in sync with new name
                        saveOriginalName( src );
                    }
                    else
                    {
                        // put original name back
                        setOriginalName( src, oldName );
                    }
                }
            }
        }
    }

    /**
     * After a save, replace the original object with the saved version
     * if they differ.
     * @param orig the object before the save
     * @param neu the object after the save
     * @throws GarrefenException propogated when 
     * the module misbehaves in assimilateChanges
     */
    private void postSave( Object orig, Object neu ) throws GarrefenException
    {
        // The comparison is by identity. When write() left a different object, it replaces the old
        // one in the tree and in the source through assimilateChanges.
        if ( orig != neu )
        {
            // diff versions 
            objectDialogCommit( orig, neu );
        }
    }

    /**
     * Returns the button index: 0 Rename Object, 1 New Object, 2 Cancel, or -1 when the dialog is
     * closed.
     */
    public int askAboutRename( String oldname, String newname )
    {
        String[] values = {"Rename Object", "New Object", "Cancel"};
        String[] msg = {"The name of object '" + oldname + "' is being changed to '" + newname + "'.",
                        "This object has already been stored in the repository, do you wish to rename "
                        + "the exisiting object or create a new object?"};

        int value = JOptionPane.showOptionDialog( getDialogOwner(),
                                                  msg,
                                                  "Rename or New",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  values,
                                                  values[0] );

        return value;
    }

    /**
     * Clear ID and other fields from a PersistentObject so this object can be
     * saved as a new independent object when a renamed object should not
     * overwrite the original object.
     * 
     * @param obj
     */
    private void clearPersistentState( PersistentObject obj )
    {
        try
        {
            // A GarrefenException leaves the remaining fields as they are and is not reported. The
            // create date is cleared with the rest, then set to now.
            RepositoryProxy.setId( obj, ( String )null );
            RepositoryProxy.setLockInfo( obj, ( LockInfo )null );
            RepositoryProxy.setCreator( obj, null );
            RepositoryProxy.setCreateDate( obj, ( Date )null );
            RepositoryProxy.setLastMod( obj, ( long )0 );
            RepositoryProxy.setLastModDate( obj, ( Date )null );
            RepositoryProxy.setLastModifier( obj, null );

            // set create date to now
            RepositoryProxy.setCreateDate( obj, new Date() );
        }
        catch ( GarrefenException e )
        {
            // do nothing
            return;
        }
    }

    /**
     * Save the selected object to a file chosen by the user.
     */
    public void menuSaveAs()
    {
        ObjectSource src = getSelectedSource();
        
        if (src == null) {
            String  msg = "No object selected for saving";
            JOptionPane.showMessageDialog( getDialogOwner(), msg, "Warning", JOptionPane.ERROR_MESSAGE );
        }
        else {
            try
            {
                // Commit the changes whether we choose to Save As or not
                if (commit( src, Module.CommitMode.NORMAL ) != null && preSave( src ))
                {
                    // Pick a default filename as follows...
                    // If the object is associated with a file, just use that file.
                    // Otherwise, try to use the object name as the filename.
                
                    File        file = null;
                    
                    // Source is from/was to a file
                    if (src.getFile() != null) {
                        // Use the object file if it exists
                        file = src.getFile().getAbsoluteFile();
                    }
                    else {
                        // We have no file, so lets pick one based on the object name
                        Object obj = src.getObject();
                        if (obj instanceof PersistentObject) {
                            String fname = ((PersistentObject)obj).getName();
                            if (fname != null)
                                file = new File( fname + ".xml" );
                        }
                    }
                    
                    // The default file is the existing file, or the object name plus ".xml" as a
                    // relative path: an object named MyForm suggests MyForm.xml. With no name the
                    // dialog opens without a default.
                    file = SwingUtil.showSaveDialog( getUIPersistence(), getDialogOwner(), new SwingUtil.XmlFileFilter(), "Save", file );
                    if (file != null) {
                        // The file is set before save, so save writes to it and keeps the
                        // original-name property. A canceled dialog leaves the source's file
                        // unchanged.
                        src.setFile( file );
                        save( src ); 
                        fireStateChangedEvent( new ChangeEvent( this, EventType.OBJECTS_SAVED ) );
                    }
                }
            } 
            catch ( Throwable t )
            {
                SwingUtil.displayError( t );
            }
        }
        
        forceOneAutoSave();
    }

    public void menuCheckin()
    {
        List saves = getSourceList( OP_SAVE );
        // If we committed the object and the module does not object to the save.
        if ( ( saves != null ) && commit( saves, Module.CommitMode.NORMAL ) && preSave( saves ) )
        {
            try
            {
                if ( saves != null )
                {
                    for ( int i = 0; i < saves.size(); i++ )
                    {
                        ObjectSource src = ( ObjectSource )saves.get( i );
                        checkin( src );
                    }

                    fireStateChangedEvent( new ChangeEvent( this, EventType.OBJECTS_SAVED ) );
                }
            }
            catch ( Throwable t )
            {
                SwingUtil.displayError( t );
            }

            forceOneAutoSave();
        }
    }

    private void checkin( ObjectSource src ) throws Exception
    {
        // An object that matches a different repository object prompts for an overwrite. Declining
        // skips it without a message.
        Object obj = src.getObject();

        // check for the repository object with the same ID
        if ( checkExisting( obj ) )
        {
            boolean success = false;

            // CheckinCanceled is swallowed, while other exceptions propagate and stop the
            // remaining checkins. In both cases the file is restored when the save did not finish.
            File f = src.getFile();

            // Remove the file from the ObjectSource so that save
            // writes to the repository instead of the file.
            src.setFile( null );
            
            try
            {
                save( src );
                success = true;
            }
            catch ( CheckinCanceled cc )
            {
                // do nothing just return from the method
            }
            finally
            {
                // Restore the file only if the save failed
                if ( success == false )
                {
                    src.setFile( f );
                }
            }
        }
    }

    /**
     * If the object exists in the repository ask about overwriting.
     * 检查仓库中是否存在这个对象，它可能不是在这个仓库中创建的。
     * @param obj
     * @return false if cancelled during overwrite prompt.
     */
    private boolean checkExisting( Object obj )
    {
        boolean ok = true;

        if ( obj instanceof PersistentObject )
        {
            PersistentObject po = ( PersistentObject )obj;

            if ( po.getId() != null )
            {
                // Look for repository match
                PersistentObject existing = getObject( po.getType(), po.getName() );

                // The same type and name with a different id counts as a different object.
                if ( existing != null && !existing.getId().equals( po.getId() ) )
                {
                    ok = askOverwrite( existing );
                }
            }
        }

        return ok;
    }

    private PersistentObject getObject( Type type, String name )
    {
        // TODO 检查该对象是否已经存在
        return null;
    }

    private boolean askOverwrite( PersistentObject po )
    {
        String title = null;
        String[] buttons = null;
        String[] messages = null;
        int value = 0;

        title = "Overwrite " + po.getType().getName() + " " + po.getName();
        buttons = new String[] { "Overwrite", "Cancel" };
        messages = new String[] { "You are attempting to overwrite an object",
                "with an object that appears to have been created",
                "in a different repository.", "",
                "Do you wish to overwrite the object?" };

        value = JOptionPane.showOptionDialog( getDialogOwner(), messages, title,
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE,
                                              null, buttons, buttons[0] );
        // Only Overwrite (0) returns true. Cancel or a closed dialog returns false.
        return value == 0;
    }

    /**
     * Close the ObjectSources left on the clipboard by a previous Cut or Copy.
     */
    private void flushCutSources()
    {
        if (getClipboard() != null) {
            for (int i=0;i<getClipboard().size();i++) 
                flushCutSource( getClipboard().get(i) );
        }
    }

    private void flushCutSource( Object o )
    {
        // Entries that are not ObjectSources are left alone.
        if (o instanceof ObjectSource) {
            try {
                ((ObjectSource)o).close();
            } 
            catch (Throwable t)
            {
                // A failed close is not fatal
            }
        }
    }

    public List getClipboard()
    {
        return _clipboard;
    }

    public void setClipboard( List cl )
    {
        _clipboard = cl;
    }
    
    public void menuCut()
    {
        try
        {
            // The previous clipboard is flushed before it is replaced. A failed cut still stores
            // it back.
            flushCutSources();
            setClipboard( cutCopyInternal( true ) );
        }
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }

        forceOneAutoSave();
    }

    /**
     * Deletes the selected objects
     */
    public void menuDelete()
    {
        try
        {
            // Works like a cut, but the result is dropped, so deleted objects never reach the
            // clipboard and the previous clipboard stays.
            cutCopyInternal( true );
        }
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }

        forceOneAutoSave();
    }
    
    public void menuCopy()
    {
        try
        {
            flushCutSources();
            setClipboard( cutCopyInternal( false ) );
        }
        catch (Throwable t) 
        {
            SwingUtil.displayError( t );
        }
    }

    private List cutCopyInternal( boolean cut )
        throws GarrefenException
    {
        // If the commit() operation fails, abort
        if (!commitSelected( Module.CommitMode.NORMAL ))
            return getClipboard();

        List    objects = new ArrayList();
        EditorTree tree = getTree();
        TreePath[] paths = tree.getSelectionPaths();
        Object  next = null;
        
        if (paths != null) {
            for (int i=0;i<paths.length;i++) {
                EditorTreeNode node = (EditorTreeNode) paths[i].getLastPathComponent();
                // Tell the module to capture the object.
                Module m = node.getModule();
                Object o = m.captureCutCopyDeleteContext( node );
                if (o != null) {
                    if (!cut) {
                        // Copy; just clone
                        o = m.cloneObject( o );
                        // A copied root object gets a new ObjectSource so
                        // that a save doesn't overwrite the original object.
                        if (node.isRoot())
                            o = new ObjectSource( o );
                        objects.add( new Paste( m, o ) );
                    }                        
                    else
                    if (node.isRoot()) { 
                        // Cut; 
                        // close the object and cut the ObjectSource from the EditorState.
                        ObjectSource src = getSource( o );
                        // A root node with no open source is skipped: it is neither closed nor put
                        // on the clipboard.
                        if (src != null) {
                            ObjectSource nextsrc = cutSource( src );
                            if (nextsrc != null)
                                next = nextsrc.getObject();
                            closeObject( o );
                            objects.add( new Paste( m, src ) );
                        }
                    }
                    else {
                        // Cutting a child object: keep it in a Paste and
                        // let the module delete it from its parent.
                        objects.add( new Paste( m, o ) );
                        // signal UI to delete child object from tree
                        o = m.deleteObject( o );
                        if (o != null)
                            getMainPanel().removeObject( o );
                    }                        
                }
                // next carries over between iterations, so the tree keeps selecting the last
                // neighbour computed for a cut root.
                if (next != null)
                    tree.selectObject( next );
            }
        }
        
        return objects;
    }
    
    private void closeObject( Object object )
    {
        // Let the handling module close the object, then remove it from the panel.
        EditorTreeNode node = getNode( object );
        // The module closes the object first. The panel removal happens even when no node or
        // module is found.
        if (node != null) {
            Module m = node.getModule();
            if (m != null) {
                m.closeObject( object );
            }
        }

        getMainPanel().removeObject( object );
    }
    
    /**
     * object holds an ObjectSource for a cut root, an ObjectSource around a clone for a copied
     * root, and the object or clone itself for a child.
     */
    public class Paste
    {
        public  Module  module;
        public  Object  object;
        
        public Paste( Module m, Object o) 
        {
            module = m;
            object = o;
        }
    }
    
    // TODO Should we handle multi-selects

    public void menuPaste( Object target, int direction )
    {
        paste( target, direction );
    }

    /**
     * Paste any cut objects onto the current selection.
     */
    private void paste( Object target, int direction )
    {
        if (getClipboard() != null) {

            List modules = new ArrayList();
            List objects = new ArrayList();
            for (int i=0;i<getClipboard().size();i++) {
                Paste p = (Paste) getClipboard().get( i );
                if (p.object instanceof ObjectSource) {
                    ObjectSource src = (ObjectSource) p.object;
                    Object srcobj = src.getObject();
                    Object clone = p.module.cloneObject( srcobj );
                    // Entries whose clone is null are left out of both lists, which keeps modules
                    // and objects aligned by index.
                    if (clone != null) {
                        // Each paste clones again, so the same clipboard can be pasted several
                        // times. A root keeps its repository flag in the new ObjectSource.
                        ObjectSource newsrc = new ObjectSource( src.isRepositoryObject(), clone );
                        modules.add( p.module );
                        objects.add( newsrc );
                    }
                }
                else {
                    Object clone = p.module.cloneObject( p.object );
                    if (clone != null) {
                        modules.add( p.module );
                        objects.add( clone );
                    }
                }
            }
            
            insert( modules, objects, target, direction );
        }
    }

    public void menuInsert( Object target, List children, int direction )
    {
        insert( (List)null, children, target, direction );
    }
    
    private void insert( List modules, List objects, Object target, int direction )
    {
        try
        {
            if ( objects != null )
            {

                EditorTreeNode pasteNode = null;

                if ( target != null )
                {
                    pasteNode = getNode( target );
                }
                else
                {
                    pasteNode = getPasteTarget();

                    if ( pasteNode != null )
                    {
                        target = pasteNode.getUserObject();
                    }
                }

                if ( pasteNode != null )
                {

                    Module m = pasteNode.getModule();

                    if ( m != null )
                    {
                        // Force commit of target.
                        target = m.commit( target, Module.CommitMode.NORMAL );
                        // commit may return a different object than the target, so the node is
                        // looked up again for that object. A null result stops the whole insert
                        // before any item is inserted.
                        if ( target == null )
                        {
                            // can't proceed.
                            return;
                        }
                        pasteNode = getNode( target );
                        m.preInsert( target, objects );
                    }
                }

                // put each object inside the pasted location
                List copy = new ArrayList( objects );

                // The loop runs over a copy, so it is unaffected if preInsert or an insert changes
                // the list handed to preInsert.
                for ( int i = 0; i < copy.size(); i++ )
                {
                    // menuInsert passes no modules, so its items get a null module and cannot be
                    // promoted.
                    Module module = ( modules == null ) ? null : (Module)modules.get( i );
                    Object item = copy.get( i );

                    boolean ok = insert( pasteNode, module, item, direction );

                    if ( !ok )
                    {
                        // A failed insert is ignored; the remaining items are still inserted.
                    }
                }
                
                // postInsert runs once, after every item, whether or not the individual inserts
                // succeeded.
                if (pasteNode != null) {
                    Module m = pasteNode.getModule();
                    if (m != null) {
                        m.postInsert( target );
                    }
                }
            }
        }
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }

    /**
     * If the current selection is a single non-null object, return it.
     * If it's a single null object (like a folder), return its parent.
     */
    private EditorTreeNode getPasteTarget()
    {
        EditorTreeNode node = null;
        EditorTree      tree = getTree();
        TreePath[]      paths = tree.getSelectionPaths();

        if (paths != null && paths.length == 1) {
            node = (EditorTreeNode) paths[0].getLastPathComponent();
            // A node with no user object pastes into its parent. No selection, or more than one
            // selected node, gives null.
            if (node.getUserObject() == null) {
                node = (EditorTreeNode) node.getParent();
            }
        }

        return node;
    }
    
    /**
     * Paste a child object onto a target object. The object being pasted 
     * may be a copy of an object selected for copying, or an ObjectSource selected
     * for cutting.
     */
    private boolean insert( EditorTreeNode node, Module itemModule, Object item, int direction ) throws Exception 
    {
        // This demands that either a valid node be supplied, or the
        // item be promotable to an ObjectSource.  If no node is provided
        // for a non-ObjectSource for item, the paste fails.

        Object  inserted = null;
        
        // With a tree node, the node's module performs the insert. Without one, only an
        // ObjectSource (opened at top level) or an item its module can promote gets in. Returns
        // false when nothing was inserted, e.g. no node and a null module.
        if (node != null) {
            // Regular item paste onto a node of the tree
            Module m = node.getModule();
            EditorTree tree = getTree();
            // If we pasted an ObjectSource, yank the object for the call to insertObject()
            if (item instanceof ObjectSource)
                item = ((ObjectSource)item).getObject();
            // Let the Module handle the actual insert
            inserted = m.insertObject( node.getUserObject(), item, direction );
            // If the object was inserted but insertObject didn't add it
            // to the tree, add it here.
            EditorTreeNode itemNode = null;
            if (inserted != null)
                itemNode = tree.getNode( inserted );
            if ( inserted!=null && itemNode == null) {
                EditorTreeNode parent = node.getRealParent();
                EditorTreeNode newNode = null;
                // Direction 1 adds the object under the node; otherwise it becomes
                // a sibling, placed after the node for direction 3.
                if (direction == PASTE_INTO) {
                    newNode = tree.addNode( m, node, inserted );
                }
                else {
                    if (parent == null) {
                        throw new GarrefenException( "UI_EXCEPTION_2" );
                    }
                    // The sibling position comes from the node's index in its real parent. With
                    // the node at index 2, direction 3 inserts at 3 and any other value inserts at
                    // 2, ahead of the node.
                    int index = parent.getNodeIndex( node );
                    if (index < 0) {
                        throw new GarrefenException( "UI_EXCEPTION_42" );
                    }
                    if (direction == PASTE_AFTER) {
                        index++;
                    }
                    newNode = tree.addNode( m, parent, inserted, index );
                }
                if (newNode != null) {
                    // select the new node
                    getTree().selectNode( newNode );
                }
            }
        }
        else
        if (item instanceof ObjectSource) {
            // Open the ObjectSource at the top level of the tree.
            loadObject( (ObjectSource)item );
            inserted = item;
        }
        else
        if (itemModule != null) {
            // Let the module promote the object for us
            Object obj = itemModule.promoteObject( item );
            if (obj != null) {
                ObjectSource src = new ObjectSource( obj );
                loadObject( src );
                inserted = obj;
            }
        }
        
        return inserted != null;
    }

    /**
     * Return true if the selections of the temp paths and current paths are different.
     */
    private boolean selectionsDiffer( JTree tree, TreePath[] paths ) 
    {
        boolean different = false;
        TreePath[] current = tree.getSelectionPaths();

        // Debugging output

        System.out.println( "----------------------------------" );
        
        System.out.println( "Comparing: " );
        for (int i=0;i<paths.length;i++) {
            System.out.println( "  " + paths[i].toString() );
        }
        System.out.println( "with:" );
        if (current == null)
            System.out.println( "  null" );
        else
        for (int i=0;i<current.length;i++) {
            System.out.println( "  " + current[i].toString() );
        }
            
        // Match up... 
        
        boolean update = false;
        
        // Order is ignored: the sizes must match and every path in paths must appear in current.
        if (current == null || current.length != paths.length) {
            // There was nothing selected, or the selection changed size
            different = true;
        }
        else {
            for (int i=0;i<paths.length && !different;i++) {
                boolean found = false;
                for (int j=0;j<current.length && !found;j++) {
                    if (paths[i].equals( current[j] )) {
                        found = true;
                    }
                }
                if (!found) {
                    different = true;
                }
            }
        }

        return different;
    }
    
    // Listener events
    
    /**
     * 树选择事件.
     */
    public void valueChanged( TreeSelectionEvent e )
    {
        // Notify the modules that something in the tree
        // was selected or unselected.

        for (int i=0;i<_modules.size();i++) {
            // Every module is told, whether or not it handles the selected object.
            Module m = (Module) _modules.get( i );
            m.treeSelection( e );
        }

        // Update the status bar
        _frame.updateStatusBar();
    }
    
    public void detailPanelTabSelection()
    {
        // Notify the modules that the tab panel of the
        // details panel has changed

        for (int i=0;i<_modules.size();i++) {
            Module m = (Module) _modules.get( i );
            m.detailPanelTabSelection();
        }
    }
    
    public void treeExpanded( TreeExpansionEvent e )
    {
    }
    
    public void treeCollapsed( TreeExpansionEvent e )
    {
    }
    
    // Dialog handling
    
    public void editObject( Module module, Container container, String tab, Object object )
    {
        // The tree node's module is preferred and the handler scan is the fallback. With no
        // module, nothing opens.
        if (module == null) {
            // Find which module is handling the object
            EditorTreeNode node = getNode( object );
            if (node != null)
                module = node.getModule();
            else
                module = getModule( object );
        }
        if (module == null)
            return; 

        // Force a commit
        object = module.commit( object, Module.CommitMode.NORMAL );
        if (object == null)
            return; // The commit failed, so don't proceed.

        // The dialog is looked up for the committed object, which can differ from the one passed
        // in. An open dialog is reused and switched to the given tab.
        ObjectDialog existing = ObjectDialog.findDialog( object );
        if (existing != null) {
            // Toggle the dialog
            existing.setInitialTab( tab );
            existing.show();
        }
        else {
            // Open a new dialog
            if (container == null)
                container = getDialogOwner();
            // Attempt to get the parent dialog of the container
            JDialog d = SwingUtil.getParentDialog( container );
            // Warn if there is no parent dialog
            if (d == null)
                EditorState.println( "WARNING: Launching editor without parent dialog!" );
            
            EditorDialog dialog = module.getDialog( getDialogOwner(), object );
            if (dialog != null) {
                // if we launched a dialog with a null handler, set it to this
                if (dialog.getHandler() == null) {
                    dialog.setHandler( this );
                }
                dialog.setInitialTab( tab );
                dialog.pack();
                SwingUtil.showWindow( dialog );
            }
        }
    }
    
    // ObjectDialogHandler implementation
    
    /** 
     * Any changes made in the editor must be assimilated 
     * into the real object.  The old version of the object
     * may have been modified to become the new one,
     * but references to the old object held by other components
     * are not automatically updated.
     * @exception  com.garrefen.util.GarrefenException
     */
    public void assimilateChanges( Object old, Object neu ) 
        throws GarrefenException
    { 
        // The steps run in order. The module assimilates first, then the node is looked up again
        // because the module may have replaced or removed it, and the open ObjectSource is
        // repointed last by identity with old. A missing node or module throws before anything
        // changes.
        if (old == neu)
            return;

        EditorTree tree = getTree();
        EditorTreeNode node = tree.getNode( old );
        if (node == null) {
            throw new GarrefenException( "UI_EXCEPTION_49" );
        }
        
        Module m = node.getModule();
        if (m == null) {
            throw new GarrefenException( "UI_EXCEPTION_48" );
        }

        // Tell the module to assimilate the changes itself.
        m.assimilateChanges( old, neu );

        // If the old object is still in the tree, replace
        // it with the new one.
        node = tree.getNode( old );
        if (node != null) {
            // Replace actually changes the underlying object
            // in the tree.
            tree.replaceNode( node, neu );
        }

        // If the object is currently open in the editor,
        // point its ObjectSource at the new object.
        ObjectSource src = getSource( old );
        if (src != null)
            src.setObject( neu );
        
        // Select the new object in the tree.
        tree.addSelectedObject( neu );
    }
    
    public void objectDialogCommit( Object old, Object neu )
        throws GarrefenException
    {
        // Callback for the dialogs: reflect the committed changes
        // in the tree and in the open ObjectSources.
        assimilateChanges( old, neu );
    }
    
    /**
     *  Tell the module that handles this object that the
     * user has asked for it to rename the tree node associated
     * with the object.
     * @param obj
     * @param newName
     */
    public void handleTreeRenameObject( Object obj, String newName )
    {
        // Objects without a tree node or module are ignored.
        EditorTreeNode node = getNode( obj );
        if ( node != null )
        {
            Module module = node.getModule();
            if ( module != null )
            {
                module.handleTreeRenameObject( obj, newName );
            }
        }
    }
    
    // Misc other menu operations
    
    public void menuValidate()
    {
        try
        {
            EditorTreeNode node = getSelectedNode();
            if (node != null) {
                // Tell the module to do the work
                Module m = node.getModule();
                if (m != null) {
                    // Validation runs on the node's object without a commit, unlike Test.
                    m.validate( node.getUserObject() );
                }
            }
        } 
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }
    
    public void menuTest()
    {
        try
        {
            EditorTreeNode node = getSelectedNode();
            if (node != null) {
                // Force a commit
                Module m = node.getModule();
                if (m != null) {
                    // Test runs on the committed object and is skipped when the commit fails.
                    Object o = m.commit( node.getUserObject(), Module.CommitMode.NORMAL );
                    if (o != null) {
                        // Actual testing delegated to the module that
                        // is handling the object. 
                        m.test( o );
                    }
                }
            }
        } 
        catch (Throwable t)
        {
            SwingUtil.displayError( t );
        }
    }

    public void menuLayout()
    {
        DetailPanel dp = getDetails();
        Module m = dp.getSelectedModule();
        if (m != null) {
            m.layout( dp.getSelectedObject() );
        }
    }

    /**
     * Reset the slider of the main panel.
     */
    public void menuRefresh()
    {
        MainPanel mp = getMainPanel();
        mp.resetSlider();
    }

    /**
     * @return true if the user chose to exit.
     */
    public boolean checkExit()
    {
        // If unsaved items are found, notify the user

        List changes = null;

        // Only modified sources are listed. With none, the user is not asked.
        if (_sources != null) {
            for (int i=0;i<_sources.size();i++) {
                ObjectSource src = (ObjectSource) _sources.get(i);
                if (src.isModified()) {
                    if (changes == null)
                        changes = new ArrayList();
                    changes.add( src );
                }
            }
        }

        // If changes != null, then we found unsaved objects

        boolean rv = changes == null || notifyCloseItems( changes );

        if ( rv )
        {
            // Autosaves stop before the closing event and the workspace record are written, so no
            // timer snapshot follows cleanShutdown. A failing workspace save is only printed, and
            // exit still goes ahead.
            cleanAutoSaveShutdown();
            fireStateChangedEvent( new ChangeEvent( this, EventType.EDITOR_CLOSING ) );
            saveWorkspace();
            try
            {
                _workspace.save();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return rv;
    }

    /**
     * Null while autosaves are stopped; startAutoSaves checks it so that only one timer is
     * created.
     */
    private Timer _autoSaveTimer = null;

    private static final String WORKSPACE_KEY_EDITOR_SOURCES = "OpenEditorSources";

    private void forceOneAutoSave()
    {
        // The BEST_EFFORT commit result is ignored. The snapshot covers all open sources even if
        // some commits fail.
        commit( _sources, Module.CommitMode.BEST_EFFORT );
        _autoSaveManager.takeSnapshot( _sources );
    }

    private void cleanAutoSaveShutdown()
    {
        stopAutoSaves();
        _autoSaveManager.cleanShutdown();
    }

    private int getAutoSaveInterval()
    {
        // The option is in seconds and Timer takes milliseconds: the default 30 gives 30000.
        // Values above 2147483 overflow int.
        return Options.getInt( "autoSaveIntervalSeconds", 30 ) * 1000;
    }

    private void startAutoSaves()
    {
        // At most one timer exists. It repeats and fires on the Swing event thread.
        if ( isSaveEnabled() && _autoSaveTimer == null ) 
        {
            _autoSaveTimer =
                new Timer( getAutoSaveInterval(), new ActionListener() {
                    public void actionPerformed( ActionEvent e )
                    {
                        forceOneAutoSave();
                    }
                } );
            _autoSaveTimer.setRepeats( true );
            _autoSaveTimer.start();
        }
    }

    private void stopAutoSaves()
    {
        if ( _autoSaveTimer != null )
        {
            _autoSaveTimer.stop();
            _autoSaveTimer = null;
        }
    }

    public void mainWindowOpened()
    {
        List sources = _autoSaveManager.getSnapshot();
        // When a snapshot exists the workspace record is not loaded. The user either recovers the
        // snapshot or starts with no objects, and the declined snapshot is overwritten by the
        // following autosave.
        if ( sources.size() > 0 )
        {
            // The user is recovering objects from a previous session.
            int rv =
                SwingUtil.showOptionDialog( getDialogOwner(),
                                            L10N.localize( "UI_QUESTION_RECOVER_MSG" ),
                                            L10N.localize( "UI_QUESTION_RECOVER_TITLE" ),
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null,
                                            null, null );
            if ( rv == JOptionPane.YES_OPTION )
            {
                // Reload the snapshot
                for ( int i = 0; i < sources.size(); i++ )
                {
                    ObjectSource source = ( ObjectSource )sources.get( i );
                    try
                    {
                        loadObject( source );
                    }
                    catch ( Throwable t )
                    {
                        SwingUtil.displayError( t );
                    }
                }
            }
            else
            {
                // Decided to forgo re-opening the saved snapshot.  Trigger an
                // immediate write of the cleaned up config file.
                forceOneAutoSave();
            }
        }
        else
        {
            loadWorkspace();
            forceOneAutoSave();
        }

        // Autosaves start on every path, after the initial load.
        startAutoSaves();
    }
    
    /**
     * Save a record of the current open editor sources so that they can be
     * re-opened later.
     */
    private void saveWorkspace()
    {
        // The record is stored under WORKSPACE_KEY_EDITOR_SOURCES, the key loadWorkspace reads, in
        // the order of _sources.
        List sources = new ArrayList();
        
        Iterator it = _sources.iterator();
        while ( it.hasNext() )
        {
            ObjectSource source = ( ObjectSource )it.next();

            // Saved objects are recorded in unloaded form; new
            // objects are recorded as they are.
            if ( !source.isNew() )
            {
                sources.add( source.toUnloadedObjectSource() );
            }
            else
            {
                sources.add( source );
            }
        }

        _workspace.putObject( WORKSPACE_KEY_EDITOR_SOURCES, sources );
    }

    /**
     * Attempt to re-open any objects that were recorded as open
     * in the workspace.
     */
    private void loadWorkspace()
    {
        // A missing record means nothing to reopen. Each source that fails to load is reported and
        // the others still open.
        List sources = (List)_workspace.getObject( WORKSPACE_KEY_EDITOR_SOURCES );
        if ( sources != null )
        {
            Iterator it = sources.iterator();
            while ( it.hasNext() )
            {
                ObjectSource source = ( ObjectSource )it.next();
                try
                {
                    loadObject( source );
                }
                catch ( Throwable t )
                {
                    SwingUtil.displayError( t );
                }
            }
        }
    }
    
    public void setModifyEnabled( boolean enabled )
    {
        // Modules are told only on an actual change, once per open source. Each source's object
        // must have a tree node for getModule(src).
        if (isModifyEnabled() != enabled) {
            super.setModifyEnabled( enabled );
            Iterator it = _sources.iterator();
            while (it.hasNext()) {
                ObjectSource src = (ObjectSource) it.next();
                Module module = getModule( src );
                module.handleEditabilityChanged( src.getObject(), enabled );
            }
        }
    }

    public Workspace getWorkspace()
    {
        return _workspace;
    }
    public void menuDebugger()
    {
        Window owner = getDialogOwner();
        DebuggerBridge launcher = new DebuggerBridge(owner, this);
        launcher.run();
    }
}
