/*
 * Test window that shows a form loaded from the frame's initial file, both embedded in the main
 * frame and in a separate dialog. SimpleFrame supplies the frame itself; this subclass adds a Test
 * menu, a title and the root component. main simply constructs the frame with the command-line
 * arguments.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.ui.editor.util.SimpleFrame;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TestFrame extends SimpleFrame
{

    public static final String code_id =
            "$Id: TestFrame.java,v 1.4 2009/03/06 20:16:04 jdoe Exp $";

    public static void main( final String[] args )
    {
        new TestFrame( args );
    }

    public TestFrame( final String[] args )
    {
        super( args );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garrefen.ui.editor.util.SimpleFrame#initFrame()
     */
    @Override
    public void initFrame() throws Exception
    {
        super.initFrame();

        JMenu menu = new JMenu();
        menu.setText( "Test" );
        addMenu( menu );

        JMenuItem item = new JMenuItem( "Dialog..." );
        menu.add( item );
        item.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                menuDialog();
            }
        } );

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garrefen.ui.editor.util.SimpleFrame#getFrameTitle()
     */
    @Override
    public String getFrameTitle()
    {
        return "Swing Form Tester";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garrefen.ui.editor.util.SimpleFrame#getRootComponent()
     */
    public Component getRootComponent() throws Exception
    {
        // The same initial file feeds both this embedded FormGenerator and the dialog opened from
        // the Test menu, so the two views show the same form.
        FormGenerator form = new FormGenerator();
        form.setFormFile( getInitialFile() );
        return form;
    }

    private void menuDialog()
    {
        try
        {
            // Any failure while building or showing the dialog, errors included, is caught and
            // reported through SwingUtil.displayError instead of escaping the menu's event
            // handler.
            FormDialog dialog = new FormDialog( this );
            dialog.setFormFile( getInitialFile() );
            SwingUtil.showWindow( dialog );
        }
        catch ( Throwable t )
        {
            SwingUtil.displayError( t );
        }
    }

}
