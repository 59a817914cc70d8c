/*
 * Holds one expression and shows it through one of four interchangeable views, chosen by style
 * name: a diagram, a property sheet, an XML text editor or the read-only functional text. A
 * right-click, or the diagram's own popup, offers a Display menu whose item labels are the style
 * names, and picking one rebuilds the view through setStyle. Before the XML view is left, its text
 * is parsed back into the held node, so the next view shows those edits. Callers read the result
 * through getExpression, which commits the current view first, and every action event received is
 * passed on to registered listeners.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.MouseInputAdapter;

/** 
 *  An editor for a rule expression.  This can have four modes:
 *    - graphical
 *    - property editor
 *    - text (xml)
 *    - functional
 *
 */

public class ExpressionEditor extends JPanel 
    implements ActionListener, BaseEditor
{
    public static final String code_id =
        "$Id: ExpressionEditor.java,v 1.11 2008/11/05 21:57:16 devuser Exp $";

    public static final String STYLE_GRAPHICAL = "Graphical";
    public static final String STYLE_XML = "XML";
    public static final String STYLE_EXCEL = "Functional";
    public static final String STYLE_PROPERTIES = "Property Sheet";

    transient Module _module;
    transient ExNode _node;

    String _style;
    JComponent _comp;
    /**
     * Created on the first addActionListener call, so it stays null while nobody listens.
     */
    List _actionListeners;
    private boolean _showButtons = true;

    public ExpressionEditor( Module module,
                             ExNode node )
    {
        this( module, node, null );
    }

    /**
     * Without a style, the stored defaultExpressionStyle option is used, falling back to the
     * graphical view; because no view exists yet, setStyle builds this first one when the name
     * matches a style.
     */
    public ExpressionEditor( Module module,
                             ExNode node,
                             String style )
    {
        _module = module;
        _node = node;

        setLayout( new BorderLayout() );

        if ( style == null )
            style = Options.get( "defaultExpressionStyle", STYLE_GRAPHICAL );

        setStyle( style );
    }

    public void addActionListener( ActionListener l )
    {
        if ( _actionListeners == null )
            _actionListeners = new ArrayList();
        _actionListeners.add( l );
    }

    public void removeActionListener( ActionListener l )
    {
        if ( _actionListeners != null )
            _actionListeners.remove( l );
    }

    /**
     * A new menu is built on each call. The item texts double as style names, because
     * actionPerformed passes a clicked item's text straight to setStyle, so a label changed here
     * must still equal its constant.
     */
    protected JPopupMenu getMenu()
    {
        JPopupMenu menu = new JPopupMenu();

        JMenu style = new JMenu( "Display" );
        menu.add( style );

        JMenuItem item = new JMenuItem( STYLE_XML );
        item.addActionListener( this );
        style.add( item );

        item = new JMenuItem( STYLE_GRAPHICAL );
        item.addActionListener( this );
        style.add( item );

        item = new JMenuItem( STYLE_PROPERTIES );
        item.addActionListener( this );
        style.add( item );

        item = new JMenuItem( STYLE_EXCEL );
        item.addActionListener( this );
        style.add( item );

        return menu;
    }

    /**
     * Any value that is not an expression clears the node. Clearing the style forces setStyle to
     * rebuild the current view around the new node, and it also makes validateExpression skip the
     * XML parse, which would otherwise overwrite the new node with the old editor text.
     */
    public void setValue( Object o )
    {
        if ( o instanceof ExNode )
            _node = (ExNode)o;
        else 
            _node = null;

        String style = _style;
        _style = null;
        setStyle( style );
    }

    /**
     * Nothing is rebuilt if the XML text fails to parse, or if the style is null, already shown or
     * not one of the four names; revalidate runs in every case.
     */
    protected void setStyle( String style )
    {
        boolean ok = validateExpression();
        if ( ok && style != null )
        {
            if ( _style == null || ! _style.equals( style ) )
            {
                if ( style.equals( STYLE_GRAPHICAL ) )
                {
                    removeAll();

                    Diagram diag = new Diagram( _module, _node, getMenu() );
                    add( new JScrollPane( diag ), BorderLayout.CENTER );

                    // The editor listens to the diagram so that its EditEvents update the held
                    // node.
                    diag.addActionListener( this );
                    diag.setPreferredMinimum( new Dimension( 200, 200 ) );
                    _style = style;

                    setComponent(diag);
                }
                else if ( style.equals( STYLE_PROPERTIES ) )
                {
                    removeAll();

                    PropertyEditor ed = 
                        new PropertyEditor( _module, _node, null );
                    add( ed, BorderLayout.CENTER );

                    // The property sheet and functional views get the right-click listener for the
                    // style menu, while the XML view receives the menu through setBaseMenu.
                    ed.addMouseListener( new MyListener() );
                    _style = style;

                    setComponent(ed);
                }
                else if ( style.equals( STYLE_XML ) )
                {
                    removeAll();

                    XmlEditor ed = 
                        new XmlEditor( _module.getEnvironment(), _node );
                    ed.setBaseMenu( getMenu() );
                    add( ed, BorderLayout.CENTER );

                    _style = style;

                    setComponent(ed);
                }
                else if ( style.equals( STYLE_EXCEL ) )
                {
                    removeAll();

                    ExcelEditor ed = new ExcelEditor( _node );
                    add( new JScrollPane( ed ), BorderLayout.CENTER );
                    ed.addMouseListener( new MyListener() );
                    _style = style;

                    setComponent(ed);
                }
            }
        }
        revalidate();
    }
    
    /**
     * Validate the current expression if XML is the selected style.
     * @return True if the expression is valid, false if not.
     */
    private boolean validateExpression() {
        
        boolean ok = true;
        
        // Only the XML style is validated here, so that errors are
        // reported when switching away from it.
        if ( ( _style != null ) && 
             ( _style.equals( STYLE_XML ) ) )
        {
            try {
                // A successful parse replaces the held node; any failure, not just a validation
                // error, is shown to the user and keeps the current view.
                _node = ( (XmlEditor)_comp ).getValidExpression();
            } catch(Throwable t) {
                SwingUtil.displayError(t);
                ok = false;
            }
        }
        
        return ok;
    }

    public void actionPerformed( ActionEvent e )
    {
        // see if this is a style
        Object src = e.getSource();
        // A menu item's text is taken as a style name, matching the labels set in getMenu; the
        // event is still forwarded to listeners afterwards.
        if ( src instanceof JMenuItem )
        {
            JMenuItem item = (JMenuItem)src;
            setStyle( item.getText() );
        }
        else if ( e instanceof EditEvent )
        {
            EditEvent se = (EditEvent)e;
            // commit has no graphical case, so these events are how diagram edits reach the held
            // node.
            _node = se.getNode();
        }

        // forward this up
        SwingUtil.fireActionPerformed( _actionListeners, e );
    }

    /**
     * Only the XML and property views have pending edits to apply. If the XML text fails to parse,
     * ValidationException is thrown before the node is replaced; the graphical and functional
     * views need nothing here.
     */
    public void commit()
        throws ValidationException
    {
        if ( _style != null )
        {
            if ( _style.equals( STYLE_XML ) )
                _node = ( (XmlEditor)_comp ).getValidExpression();
            else if ( _style.equals( STYLE_PROPERTIES ) )
                ( (PropertyEditor)_comp ).commit();
        }
    }

    public ExNode getExpression()
        throws ValidationException
    {
        // Committing first means the returned node includes edits still pending in the view.
        commit();
        return _node;
    }

    public Object getValue()
        throws ValidationException
    {
        return getExpression();
    }

    /**
     * Shows the validation error and returns null instead of throwing, so the caller cannot tell a
     * failed commit from a null expression.
     */
    public ExNode getExpressionQuietly()
    {
        ExNode node = null;
        try
        {
            node = getExpression();
        }
        catch ( ValidationException e )
        {
            SwingUtil.displayError( e );
        }
        return node;
    }

    /**
     * Must run after every view rebuild, because commit and validateExpression cast _comp to the
     * class that the current style implies.
     */
    private void setComponent(JComponent comp) {
        _comp = comp;
        updateButtonVisibility();
    }
    
    /**
     * The flag is stored so that an XML view built later also receives it; the other views ignore
     * it.
     */
    public void setShowButtons(boolean show) {
        _showButtons = show;
        updateButtonVisibility();
    }
    
    private void updateButtonVisibility() {
        if ( _comp instanceof XmlEditor ) {
            ( (XmlEditor)_comp ).setShowButtons(_showButtons);
        }
    }
    
    class MyListener extends MouseInputAdapter
    {
        /**
         * A new menu is built for each right-click and shown at the click point within the clicked
         * component.
         */
        public void mousePressed( MouseEvent e )
        {
            if ( SwingUtil.isRightButton( e ) )
                getMenu().show( e.getComponent(), e.getX(), e.getY() );
        }
    }
}
