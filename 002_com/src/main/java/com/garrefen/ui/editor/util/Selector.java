/*
 * Builds a combo box whose entries are plain list values or Item objects carrying an HTML tool
 * tip, optionally headed by a label meaning "no value". getVector assembles the entry vector for
 * both the constructors and setValues. The same vector is kept in _items, so CellRenderer can map
 * a highlighted row index back to its entry and put that entry's tip on the drop-down list.
 * getSelection and setSelectedItem translate between null and the null label, so callers see null
 * rather than the label text.
 */
package com.garrefen.ui.editor.util;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * An extension to JComboBox that supports a tool tip with a multi-line tip.
 */
public class Selector
    extends JComboBox
{
    public static final String code_id = "$Id: Selector.java,v 1.3 2008/11/05 21:57:19 devuser Exp $";

    public static final String UNDEFINED_VALUE_TIP = "This value is not in the allowed list of values.";
    	
    /**
     * Entries in model order; CellRenderer looks them up by row index, so this must be replaced
     * together with the model, as setValues does.
     */
    Vector _items;
    /**
     * Text of the leading "no value" entry, or null when the box has none.
     */
    String _nullLabel;
    
    /**
     * A list entry that shows _text in the box and offers _tip, already converted to HTML, as its
     * tool tip.
     */
    public static class Item
    {
        String _text;
        String _tip;
        
        /**
         * Once more than this many characters have been counted since the last break, the next
         * space becomes a line break.
         */
        private static final int MAXLINE = 80;
        
        public Item()
        {
        }
        
        public Item( String text, String tip )
        {
            _text = text;
            _tip = getHtmlTip( tip );
        }
        
        public String toString()
        {
            return _text;
        }
        
        public String getTip()
        {
            return _tip;
        }

        /**
         * Matches any object whose toString equals this entry's text, so an Item equals another
         * Item or a String with the same text; String.equals still returns false for an Item.
         */
        public boolean equals( Object obj )
        {
            return obj == this ||
                obj != null &&
                _text.equals( obj.toString() );
        }
        
        private String getMultiLineTip( String src )
        {
            String tip = null;

            if ( src != null )
            {
                src = src.trim();
                StringBuffer b = new StringBuffer();

                boolean newlinePending = false;
                int count = 0;

                for ( int i = 0; i < src.length(); i++  ) 
                {
                    // This filters out newlines, and looks
                    // for a good place to add real line breaks.

                    char ch = src.charAt( i );

                    if ( ch == '\n' ) {
                        // Buffer the natural newline because a blank
                        // space character may result in a better place
                        // to wrap words.
                        newlinePending = true;
                    }
                    else {
                        count++;
                        if ( ch == ' ' && count > MAXLINE ) {
                            newlinePending = true;
                            ch = '\0';
                        }

                        // Don't print null characters, such as
                        // automatically wrapped blank spaces.
                        if ( ch > 0 ) {
                            // Print a buffered line feed here to avoid
                            // trailing white space on the line.
                            if ( newlinePending ) {
                                b.append( '\n' );
                                newlinePending = false;
                                count = 0;
                            }
                            b.append( ch );
                        }
                    }
                }
                tip = b.toString();
            }
            return tip;
        }
        
        /**
         * Wraps the trimmed text in html tags, turning each newline into <br> and replacing the
         * first space that comes after more than MAXLINE counted characters with <br>. Example:
         * "a\nb" gives "<html>a<br>b</html>".
         */
        private String getHtmlTip( String src ) {
            String tip = null;

            if ( src != null )
            {
                src = src.trim();
                StringBuffer b = new StringBuffer();

                // Let the tip text itself specify <br> to specify
                // line breaks.  Or accept whatever HTML may be present.

                b.append( "<html>" );
                boolean newlinePending = false;
                int count = 0;

                for ( int i = 0; i < src.length(); i++  ) 
                {
                    // This filters out newlines, and looks
                    // for a good place to add real line breaks.

                    char ch = src.charAt( i );

                    // Newlines are never copied; the flag defers the break to the next printed
                    // character, so repeated newlines collapse into a single <br>.
                    if ( ch == '\n' ) {
                        newlinePending = true;
                    }
                    else {
                        count++;
                        if ( ch == ' ' && count > MAXLINE ) {
                            newlinePending = true;
                            // Turning the space into '\0' makes the test below drop it, so the new
                            // line does not start with a blank.
                            ch = '\0';
                        }

                        if ( ch > 0 ) {
                            if ( newlinePending ) {
                                b.append( "<br>" );
                                newlinePending = false;
                                count = 0;
                            }
                            b.append( ch );
                        }
                    }
                }
                b.append( "</html>" );
                tip = b.toString();
            }
            return tip;
            
        }
    }
    
    public Selector( List items )
    {
        this( items, null, null );
    }

    public Selector( List items, String currentValue )
    {
        this( items, currentValue, null );
    }

    /**
     * If currentValue is not in items, getVector has already prepended an Item for it with
     * UNDEFINED_VALUE_TIP, so the old value stays selectable and is flagged.
     */
    public Selector( List items, String currentValue, String nullLabel )
    {
        _nullLabel = nullLabel;
        _items = getVector( items, currentValue, nullLabel );
        setModel( new DefaultComboBoxModel( _items ) );
        if ( currentValue != null ) 
            setSelectedItem( currentValue );
        
        setRenderer( new CellRenderer() );
    }

    /**
     * Passing false leaves the current font unchanged rather than restoring a default.
     */
    public void setSmallFont( boolean b )
    {
        if ( b ) {
            setFont( new Font( "SansSerif", Font.PLAIN, 10 ) );
        }
    }

    /**
     * Copies items, or starts empty when it is null, then prepends the flagged Item for an
     * unlisted currentValue and, ahead of it, the null label. Example: items [A, B], currentValue
     * "Z", nullLabel "-" gives ["-", Item Z, A, B]; with currentValue "A" it gives ["-", A, B].
     */
    private static Vector getVector( List items, String currentValue, String nullLabel )
    {
        Vector v = null;
        
        if ( items != null ) {
            v = new Vector( items );
        }
        else {
            v = new Vector();
        }
        
        // If a currentValue was specified, and it doesn't occur in the
        // list, add it to the front of the list.
        if ( currentValue != null &&
             !contains( items, currentValue ) ) 
        {
            Item i = new Item( currentValue, UNDEFINED_VALUE_TIP );
            v.add( 0, i );
        }
        
        // If a <NULL> option was specified, add it to the front of
        // the list.  The <NULL> indicates that the user can chose
        // not to specify a value.
        if ( nullLabel != null ) {
            v.add( 0, nullLabel );
        }
        
        return v;
    }
    
    /**
     * Compares by toString, so elements may be Items, Strings or any object whose text equals the
     * value; a null list or value gives false.
     */
    private static boolean contains( List items, String value ) {
        boolean found = false;
        if ( items != null && value != null ) {
            for ( int i = 0; i < items.size(); i++ ) {
                Object o = items.get(i);
                String name = o.toString();
                if ( name != null && name.equals( value ) ) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    
    ////////////////////////////////////////////////////////////
    //
    // Tool Tip
    //
    ////////////////////////////////////////////////////////////

    public JToolTip XcreateToolTip()
    {
        MultiLineToolTip tip = new MultiLineToolTip();
        tip.setComponent( this );
        return tip;
    }
    

    ////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////
    
    public void setValues( List items )
    {
        // Rebuilds with the stored null label but no current value, so no undefined-value entry is
        // added.
        Vector v = getVector( items, null, _nullLabel );
        _items = v;
        setModel( new DefaultComboBoxModel( v ) );
    }
    
    /**
     * Returns null both when nothing is selected and when the null label is selected.
     */
    public String getSelection()
    {
        String selection = null;
        Object o = super.getSelectedItem();
        if ( o != null ) {
            selection = o.toString();
            if ( _nullLabel != null && 
                 _nullLabel.equals( selection ) ) {
                selection = null;
            }
        }
        return selection;
    }
    
    public void setSelection( String s )
    {
        setSelectedItem( s );
    }
    
    /**
     * This overloads, not overrides, JComboBox.setSelectedItem(Object), so it runs only when the
     * argument's static type is String; null is mapped to the null label.
     */
    public void setSelectedItem( String s )
    {
        if ( s == null ) {
            s = _nullLabel;
        }
        super.setSelectedItem( s );
    }
    
    ////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    ////////////////////////////////////////////////////////////
    
    // Used to display tooltips in vertical list
    class CellRenderer 
        extends BasicComboBoxRenderer
    {
        public CellRenderer() {
        }
        
        /**
         * For the highlighted row only, sets the list's tool tip to that entry's Item tip, or
         * clears it for plain entries such as the null label. Indexes outside _items, such as -1
         * for the closed box, leave the tip unchanged.
         */
        public Component getListCellRendererComponent(
                                                     JList list, 
                                                     Object value, 
                                                     int index, 
                                                     boolean isSelected,
                                                     boolean cellHasFocus) 
        {
            Component c = super.getListCellRendererComponent( list,
                                                              value, 
                                                              index, 
                                                              isSelected, 
                                                              cellHasFocus );
            if ( isSelected && _items != null &&
                 index >= 0 && index < _items.size() )
            {
                Object o = _items.get( index );
                if ( o instanceof Item ) {
                    String tip = ((Item)o).getTip();
                    list.setToolTipText( tip );
                }
                else {
                    list.setToolTipText( null );
                }
            }
            
            return c;
        }
    }
    
    /**
     * UI for this class.  This allows multi-line tips in the 
     * drop down list.
     */
    public static class UI 
        extends MetalComboBoxUI
    {
        /**
         * Replaces the Metal popup so that its list creates a MultiLineToolTip instead of the
         * standard tool tip; this applies only to a box that has been given this UI.
         */
        protected ComboPopup createPopup() {
            ComboPopup cp = new MetalComboPopup( comboBox ) {
                public JList createList() {
                    return new JList( comboBox.getModel() ) {
                        public JToolTip createToolTip() {
                            MultiLineToolTip tip =
                                new MultiLineToolTip();
                            tip.setComponent( this );
                            return tip;
                        }
                    };
                }
            };

            return cp;
        }
    }
}
