/*
 * Represents a single-line text field of a form, plain or masked for secret values, and moves its
 * value between the form model, the Swing field and a GenericObject. toSwing builds the field from
 * the stored value and options, and assimilate reads the typed text back under _name.
 * captureUIStateImpl and restoreUIStateImpl keep focus and caret position across a rebuild. Secret
 * fields hold their value as EncryptedData in both directions.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.Coercer;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Text extends XmlComponent
{

    public static final String  code_id =
            "$Id: Text.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

    // Instance variables.
    int                         _columns;

    boolean                     _secret;

    boolean                     _readOnly;

    boolean                     _noTrim;

    boolean      _documentListener;

    JTextField   _component;

    public Text()
    {
    }

    public int getColumns()
    {
        return _columns;
    }

    public void setColumns( int columns )
    {
        _columns = columns;
    }

    // Size is an alias for columns.
    public int getSize()
    {
        return getColumns();
    }

    public void setSize( int size )
    {
        setColumns( size );
    }

    // Max length is accepted but ignored.
    public void setMaxLength( int maxLength )
    {
    }

    public int getMaxLength()
    {
        return 0;
    }

    public boolean isSecret()
    {
        return _secret;
    }

    public void setSecret( boolean secret )
    {
        _secret = secret;
    }

    public boolean isReadOnly()
    {
        return _readOnly;
    }

    public void setReadOnly( boolean readOnly )
    {
        _readOnly = readOnly;
    }

    public boolean isNoTrim()
    {
        return _noTrim;
    }

    public void setNoTrim( boolean noTrim )
    {
        _noTrim = noTrim;
    }

    public boolean isDocumentListener()
    {
        return _documentListener;
    }

    public void setDocumentListener( boolean documentListener )
    {
        _documentListener = documentListener;
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {

        // A secret field uses JPasswordField, which masks typed characters; it is still a
        // JTextField, so the rest of the method treats both alike.
        if ( _secret )
        {
            _component = new JPasswordField();
        }
        else
        {
            _component = new JTextField();
        }

        // Zero or negative columns fall back to a width of 20.
        if ( _columns > 0 )
        {
            _component.setColumns( _columns );
        }
        else
        {
            _component.setColumns( 20 );
        }

        if ( _readOnly )
        {
            _component.setEditable( false );
        }

        if ( _value != null )
        {
            // A secret field expects _value to be EncryptedData and shows the decrypted text; any
            // other type fails the cast with ClassCastException.
            if ( _secret )
            {
                _component.setText( ( (EncryptedData) _value ).decryptToString() );
            }
            else
            {
                _component.setText( Coercer.getString( _value ) );
            }
        }

        // Registering the generator as document listener means it is notified of every change to
        // the text, not only of action events.
        if ( isDocumentListener() && ( generator != null ) )
        {
            _component.getDocument().addDocumentListener( generator );
        }

        return _component;
    }

    /**
     * Snapshot of the field's focus, text and caret, taken before the form is rebuilt; it reads
     * _component, so toSwing must have run first.
     */
    private static class MyState
    {
        private boolean   _hasFocus;

        private String    _oldText;

        private int       _caretPosition;

        public MyState( Text component )
        {
            _hasFocus = component._component.hasFocus();
            _oldText = component._component.getText();
            _caretPosition = component._component.getCaretPosition();
        }

        public void restore( final Text component )
        {
            if ( _hasFocus )
            {
                // The caret is put back only when the text is unchanged, and it is clamped to the
                // document length so setCaretPosition is never given an offset past the end.
                if ( ( _oldText != null ) && ( _oldText.equals( component._component.getText() ) ) )
                {
                    int max = component._component.getDocument().getLength();
                    component._component.setCaretPosition( Math.min( _caretPosition, max ) );
                }
                component._component.requestFocus();
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        component._component.requestFocus();
                    }
                } );

            }
        }
    }

    protected Object captureUIStateImpl()
    {
        return new MyState( this );
    }

    protected void restoreUIStateImpl( Object state )
    {
        ( (MyState) state ).restore( this );
    }

    public void assimilate( GenericObject obj )
    {
        if ( _name != null )
        {
            String text = SwingUtil.getText( _component );
            // A null text is stored as null even for secret fields; otherwise secret text is
            // wrapped in EncryptedData, matching what toSwing expects to read back.
            if ( ( text != null ) && _secret )
            {
                obj.put( _name, new EncryptedData( text ) );
            }
            else
            {
                obj.put( _name, text );
            }
        }
    }

}
