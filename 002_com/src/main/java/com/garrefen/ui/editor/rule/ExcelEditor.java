/*
 * Renders an expression tree as one line of nested function-call text, like a spreadsheet formula,
 * and shows it in a read-only text area that fills the panel. The static format methods walk the
 * tree recursively into one shared buffer, so they can be used without building the panel. Mouse
 * listeners added to the panel are passed to the text area, since that component covers the panel
 * and receives the clicks.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExFunction;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/** 
 *  The functional display of a rule expression.
 *
 */

public class ExcelEditor extends JPanel
{
    public static final String code_id =
        "$Id: ExcelEditor.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    JTextArea _text;
    transient ExNode _node;

    public ExcelEditor( ExNode node )
    {
        _node = node;
        setLayout( new BorderLayout() );

        // The text is computed once here, so later changes to the node do not show until a new
        // editor is built.
        _text = new JTextArea( null, 0, 0 );
        _text.setText( format( node ) );
        _text.setEditable( false );
        add( _text, BorderLayout.CENTER );
    }

    public void addMouseListener( MouseListener ml )
    {
        _text.addMouseListener( ml );
    }

    public void removeMouseListener( MouseListener ml )
    {
        _text.removeMouseListener( ml );
    }

    /**
     * Returns null for a null node rather than an empty string; otherwise it fills a fresh buffer
     * through the recursive overload.
     */
    public static String format( ExNode node )
    {
        String s = null;
        if ( node != null )
        {
            StringBuffer b = new StringBuffer();
            format( b, node );
            s = b.toString();
        }
        return s;
    }

    /**
     * Each node appends its own text and then its children's text in order. For example, a node
     * with function name F whose children are an Integer value 3 and a childless reference x
     * yields F(3, x).
     */
    public static void format( StringBuffer b, ExNode node )
    {
        if ( node != null )
        {
            if ( node instanceof ExValueNode )
            {
                ExValueNode vn = (ExValueNode)node;
                ExValue v = vn.getValue();
                if ( v != null )
                {
                    // Only String, Integer and Boolean payloads print their value; any other type,
                    // including a null object, prints the word object, and a node with no value
                    // prints nothing.
                    Object o = v.getObject();
                    if ( o instanceof String )
                        Util.escapeString( b, (String)o );
                    else if ( o instanceof Integer )
                        b.append( o.toString() );
                    else if ( o instanceof Boolean )
                        b.append( o.toString() );
                    else
                        b.append( "object" );
                }
            }
            else if ( (node instanceof ExReference) && 
                      (node.getChildren() == null) )
            {
                // A reference that has children falls through to the function-call form below
                // instead of printing only its name.
                ExReference ref = (ExReference)node;
                b.append( ref.getName() );
            }
            else
            {
                b.append( node.getFunctionName() );
                b.append( '(' );

                // count the number of arguments written so far
                int args = 0;

                // The escaped variable name is counted as an argument, so the first child gets a
                // separator before it.
                if ( node instanceof ExDefvar )
                {
                    ExDefvar def = (ExDefvar)node;
                    Util.escapeString( b, def.getName() );
                    args ++;
                }

                ExNode[] children = node.getChildren();
                if ( children != null )
                {
                    for ( int i = 0; i < children.length; i++ )
                    {
                        // A separator goes before every argument except the first; a null child
                        // writes no text but still takes a separator.
                        if ( args > 0 )
                            b.append( ',' ).append( ' ' );
                        format( b, children[i] );
                        args ++;
                    }
                }

                // Start and length are not children, so they are appended after the children as
                // two more integer arguments, each with a separator before it.
                if ( node instanceof ExFunction.f_substr )
                {
                    ExFunction.f_substr f = (ExFunction.f_substr)node;
                    b.append( ',' ).append( ' ' );
                    b.append( Util.itoa( f.getStart() ) );
                    b.append( ',' ).append( ' ' );
                    b.append( Util.itoa( f.getLength() ) );
                }
                b.append( ')' );
            }
        }
    }
}
