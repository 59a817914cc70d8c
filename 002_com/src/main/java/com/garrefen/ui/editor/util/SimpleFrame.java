/*
 * Provides a base application window. The constructor sets the cross-platform look and feel, sorts
 * command-line arguments into options and file names, builds a File menu, a status bar and a root
 * component from overridable hooks, then centres and shows the frame. Subclasses override
 * getFrameTitle, getRootComponent, hasMenuOpen and loadFile. They can use readInitialFile or
 * parseInitialFile to load the first file argument as text or as an object built from XML. Closing
 * the window or choosing Exit ends the JVM.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class SimpleFrame 
    extends JFrame
{
    public static final String code_id = "$Id: SimpleFrame.java,v 1.4 2009/03/06 20:16:45 devuser Exp $";

    JMenuBar _menuBar;
    StatusBar _statusBar;
    XmlFileChooser _fileChooser;

    /**
     * Option flags keyed by the full argument text, dash included; each value is the same string.
     */
    Map _options = new HashMap();
    /**
     * File-name arguments in command-line order; stays null when none were given.
     */
    List _initialFiles;
    
    public static void println( Object msg ) {
        System.out.println( msg );
    }
    
	/**
	 * parseArguments runs before initFrame so the hooks can already read options and files. All
	 * hooks, and setVisible, run inside this constructor, before any subclass fields are
	 * initialised. An exception is printed and leaves the frame unshown.
	 */
	public SimpleFrame( String[] args )
	{
        try {
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
        try {
            parseArguments( args );
            initFrame();
            validate();
            
            //Center the window
            Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
            // The clamped values only feed the location, placing an oversize frame at the
            // top-left. Example: a 1000x700 frame on a 1280x1024 screen goes to (140, 162).
            Dimension frameSize = this.getSize();
            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }
            this.setLocation((screenSize.width - frameSize.width) / 2,
                             (screenSize.height - frameSize.height) / 2);
            setVisible(true);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The File menu always ends with Exit and starts with Open (Ctrl+O) when hasMenuOpen is true;
     * the status bar goes south and the root component centre.
     */
    public void initFrame()
        throws Exception
    {
        //Assign the root panel
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        //Set default window size
        setSize( new Dimension( 1000, 700 ) );
        setTitle( getFrameTitle() );

        // Initialize the menu bar.
        _menuBar = new JMenuBar();
        setJMenuBar( _menuBar );
        
        JMenu menu = new JMenu();
        menu.setText( "File" );
        menu.setMnemonic( KeyEvent.VK_F );
        _menuBar.add( menu );

        if ( hasMenuOpen() ) {
            JMenuItem item = new JMenuItem( "Open..." );
            menu.add( item );
            item.setMnemonic( KeyEvent.VK_O );
            item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK ) );
            
            item.addActionListener
            (
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        menuOpen();
                    }
                }
            );
        }
        
        JMenuItem item = new JMenuItem( "Exit" );
        menu.add( item );
        item.setMnemonic( KeyEvent.VK_X );
            
        item.addActionListener
        (
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    menuExit();
                }
            }
        );
        
        // Initialize the status bar
        _statusBar = new StatusBar();
        contentPane.add( _statusBar, BorderLayout.SOUTH );
        
        // initialize the root component
        try {
            Component c = getRootComponent();
            if ( c != null ) {
                contentPane.add( c, BorderLayout.CENTER );
            }
        }
        catch ( Throwable t ) {
            SwingUtil.displayError( t );
        }
    }

    public boolean hasMenuOpen() {
        return true;
    }
    
    
	/**Overridden so we can exit when window is closed*/
	protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }
    
    public void addMenu( JMenu menu )
    {
        _menuBar.add( menu );
    }

    public void setStatusLeft( String s )
    {
        _statusBar.setLeft( s );
    }

    public void setStatusRight( String s )
    {
        _statusBar.setRight( s );
    }
    
    public Map getOptions()
    {
        return _options;
    }

    /**
     * Expects the full argument with its dash, e.g. testOption("-v") after an argument "-v".
     */
    public boolean testOption( String name )
    {
        return ( _options != null ) && _options.containsKey( name );
    }

    public List getInitialFiles()
    {
        return _initialFiles;
    }
    
    /**
     * Returns the first file-name argument, or null when none was given.
     */
    public String getInitialFile()
    {
        String name = null;
        if ( _initialFiles != null ) {
            name = (String)_initialFiles.get( 0 );
        }
        return name;
    }

    /**
     * Tries the name as a path first and, if it does not exist, the path returned by
     * Util.findFile. Returns the text, or null when no file is found or when a throwable occurs,
     * which is shown via SwingUtil.displayError.
     */
    public String readInitialFile()
    {
        String content = null;
        String name = getInitialFile();
        if ( name != null ) {
            try {
                File f = new File( name );
                if ( !f.exists() ) {
                    String alt = Util.findFile( name );
                    f = new File( alt );
                }
                if ( f.exists() ) {
                    content = Util.readFile( f );
                }
            }
            catch ( Throwable t ) {
                SwingUtil.displayError( t );
            }
        }
        return content;
    }

    /**
     * Returns the object XmlObjectFactory builds from the initial file's text, or null when there
     * is no file or it cannot be read or parsed.
     */
    public Object parseInitialFile()
    {
        Object obj = null;

        String xml = readInitialFile();
        if ( xml != null ) {
            try {
                obj = XmlObjectFactory.create( xml );
            }
            catch ( Throwable t ) {
                SwingUtil.displayError( t );
            }
        }

        return obj;
    }

    ////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////

    public String getFrameTitle()
    {
        return "Application";
    }
    
    public Component getRootComponent()
        throws Exception
    {
        return new JPanel();
    }

    /**
     * Arguments starting with '-' become options and all others become initial files, in order.
     * Example: ["-v", "a.xml", "b.xml"] gives option "-v" and files [a.xml, b.xml], so
     * getInitialFile returns "a.xml".
     */
    public void parseArguments( String[] args ) 
    {
        if ( args != null ) {
            for ( int i = 0; i < args.length; i++ ) {
                String arg = args[ i ];
                if ( arg.charAt( 0 ) == '-' ) {
                    if ( _options == null ) {
                        _options = new HashMap();
                    }
                    _options.put( arg, arg );
                }
                else {
                    if ( _initialFiles == null ) {
                        _initialFiles = new ArrayList();
                    }
                    _initialFiles.add( arg );
                }
            }
        }
    }
    
    public void menuExit() {
        System.exit( 0 );
    }
    
    /**
     * Loads only on an approved choice with a file selected; errors from loadFile are shown, not
     * thrown.
     */
    public void menuOpen() {
        JFileChooser fc = getFileChooser( "Open" );
   
        int state = fc.showOpenDialog( null );
        File file = fc.getSelectedFile();

        if ( file != null && state == JFileChooser.APPROVE_OPTION ) {
            try {
                loadFile( file );
            }
            catch ( Throwable t ) {
                SwingUtil.displayError( t );
            }
        }
    }
    
    public void loadFile( File f )
        throws Exception
    {
    }
    
    /**
     * The chooser is created once and reused, so only the first call's purpose is applied and
     * later purposes are ignored.
     */
    private JFileChooser getFileChooser( String purpose ) {
        if ( _fileChooser == null ) {
            _fileChooser = new XmlFileChooser();
            if ( purpose != null ) {
                _fileChooser.setPurpose( purpose );
            }
        }
        return _fileChooser;
    }

    ////////////////////////////////////////////////////////////
    //
    // Main entry point
    //
    ////////////////////////////////////////////////////////////

    public static void main( String[] args ) 
    {
        new SimpleFrame( args );
    }
}
