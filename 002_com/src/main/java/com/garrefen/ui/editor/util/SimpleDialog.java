/*
 * Provides a modeless dialog with a central panel from createMainPanel above a row of Ok, Cancel
 * and Help buttons. Ok calls commit and closes only if commit succeeds. Cancel and the window's
 * close box both set the canceled flag and call abort, so subclasses put their work in commit and
 * abort. show clears the flag, so isCanceled describes the latest showing.
 */
package com.garrefen.ui.editor.util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class SimpleDialog
    extends JDialog
{
    public static final String code_id = "$Id: SimpleDialog.java,v 1.8 2008/11/05 21:57:19 devuser Exp $";

    JPanel _widgets;
    JPanel _buttons;
    
    JButton _ok;
    JButton _cancel;
    JButton _help;
    
    /**
     * True after Cancel or a window close; false after Ok or once shown again.
     */
    boolean _canceled;
    
    public SimpleDialog( Frame owner )
    {
        super( owner, false );
        init();
    }
    
    public SimpleDialog( Dialog owner )
    {
        super( owner, false );
        init();
    }
    
    /**
     * createMainPanel is called here from the superclass constructor, so an override runs before
     * the subclass's own field initialisers.
     */
    private void init()
    {
        // Window events must be enabled here for processWindowEvent to receive the close request.
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
        
        JPanel root = new JPanel();
        getContentPane().add( root, BorderLayout.CENTER );
        root.setLayout( new BorderLayout() );
        
        _widgets = createMainPanel();
        root.add( _widgets, BorderLayout.CENTER );
        
        _buttons = new JPanel();
        root.add( _buttons, BorderLayout.SOUTH );
        
        _ok = new JButton( "Ok" );
        _ok.addActionListener
        ( 
         new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    buttonOK();
                }
            }
        );
        
        _buttons.add( _ok );

        _cancel = new JButton( "Cancel" );
        _cancel.addActionListener
        ( 
         new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    buttonCancel();
                }
            }
        );
        _cancel.setMnemonic( KeyEvent.VK_C );
        
        _buttons.add( _cancel );

        _help = new JButton( "Help" );
        _help.addActionListener
        ( 
         new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    buttonHelp();
                }
            }
        );
        _buttons.add( _help );
        
        // Pressing Enter activates Ok through the root pane's default button.
        getRootPane().setDefaultButton( _ok );
    }
    
    public void setIcon( ImageIcon icon )
    {
    }
    
    public void show()
    {
        _canceled = false;
        super.show();
    }

    public void addButton( JButton b )
    {
        if ( b != null )
            _buttons.add( b );
    }
    
    /**
     * A close request is handled like Cancel: the flag is set and abort runs first, then default
     * handling applies the window's close operation.
     */
    protected void processWindowEvent( WindowEvent e )
    {
        if ( e.getID() != WindowEvent.WINDOW_CLOSING ) 
        {
            super.processWindowEvent( e );
        }
        else
        {
            _canceled = true;
            abort();

            super.processWindowEvent( e );
        }
    }

    /**
     * Disposes only when commit returns normally. A ValidationException displays itself against
     * this dialog, and any other throwable goes to SwingUtil.displayError; in both cases the
     * dialog stays open.
     */
    public void buttonOK()
    {
        try
        {
            commit();
            dispose();
        }
        catch ( ValidationException e )
        {
            e.display( this );
        }
        catch ( Throwable t )
        {
            SwingUtil.displayError( t );
        }
    }
    
    /**
     * Hook for subclasses; throwing ValidationException keeps the dialog open.
     */
    public void commit()
        throws ValidationException
    {
    }

    public void abort()
    {
    }
    
    public void buttonCancel()
    {
        _canceled = true;
        abort();

        dispose();
    }

    public void buttonHelp()
    {
        URL url = getHelpURL();
        if ( url != null )
        {
            HelpPage.showHelp( SwingUtil.getOwner( this ), "Help", url );
        }
        else
        {
            JOptionPane.showMessageDialog( null, "No help available.", "Help", JOptionPane.INFORMATION_MESSAGE );
        }
    }

    /**
     * Looks for "<simple class name>Help.htm" beside the runtime class. For example, a subclass
     * a.b.FindDialog yields FindDialogHelp.htm in package a.b. Returns null when no such resource
     * exists, which buttonHelp reports in a message box.
     */
    public URL getHelpURL()
    {
        String className = getClass().getName();

        String fileName = className;
        int dot = className.lastIndexOf( "." );
        if ( dot >= 0 )
        {
            fileName = className.substring( dot+1 );
        }
        fileName = fileName + "Help.htm";

        return getClass().getResource( fileName );
    }
    
    public JPanel getMainPanel()
    {
        return _widgets;
    }

    protected JPanel createMainPanel() {
        JPanel rv = new JPanel();
        rv.setLayout( new BoxLayout( rv, BoxLayout.Y_AXIS ) );
        return rv;
    }
    
    public boolean isCanceled()
    {
        return _canceled;
    }

    public JButton getOkButton() {
        return _ok;
    }

    public JButton getCancelButton() {
        return _cancel;
    }
}
