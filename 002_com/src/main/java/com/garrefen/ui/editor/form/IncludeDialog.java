/*
 * Edits one form include in a dialog with a type selector and a name field. The constructor copies
 * the given ObjectRef's type name and name-or-id into a Reference holder, and the two fields are
 * filled from that holder. commit writes the selector and text back into the holder, and
 * getNewObject builds a fresh ObjectRef from it. Call commit before getNewObject, or the result
 * carries only the starting values. The type selector offers just the user-form type.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.ObjectRef;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IncludeDialog extends BaseFormDialog
{
    public static final String code_id =
        "$Id: IncludeDialog.java,v 1.4 2008/11/05 21:57:04 devuser Exp $";
            
    //--------------------------------------------------------------------------
    //
    // Public Class Reference
    //
    //--------------------------------------------------------------------------
    
    public static class Reference
    {
        /**
         * Type name copied from the source ref; stays null when the ref has no type, which makes
         * getObjectRef fall back to the placeholder ref.
         */
        String _type;
        String _name;
        
        /**
         * The ref must be non-null, since getType is called on it straight away.
         */
        public Reference(ObjectRef ref)
        {
            com.garrefen.object.Type t = ref.getType();
            if (t != null)
            {
                _type = t.getName();
            }
            
            _name = ref.getNameOrId();
        }
        
        public String getType()
        {
            return _type;
        }
        
        public void setType(String type)
        {
            _type = type;
        }
        
        public String getName()
        {
            return _name;
        }
        
        public void setName(String name)
        {
            _name = name;
        }
        
        /**
         * Builds a new ObjectRef on every call and never returns null. When findType yields no
         * Type for _type, or the name is null, the result is a USER_FORM ref whose name is a
         * single space.
         */
        public ObjectRef getObjectRef()
        {
            ObjectRef ref = null;
            
            // only set object ref if we have a valid type and a name
            com.garrefen.object.Type t = com.garrefen.object.Type.findType(_type);
            if ((t != null) && (_name != null))
            {
                ref = new ObjectRef(t, _name);
            }
            else
            {
                // if there isn't a valid type or name
                // simulate one and set the name to blank
                ref = new ObjectRef(com.garrefen.object.Type.USER_FORM, " ");
            }
            return ref;
        }
    }
    
    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    transient Reference  _ref;
    
    Selector             _type;
    JTextField           _name;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public IncludeDialog(JFrame owner, FormModule module, ObjectRef ref)
    {
        super(owner, module, ref);
        init(module, ref);
    }

    public IncludeDialog(JDialog owner, FormModule module, ObjectRef ref)
    {
        super(owner, module, ref);
        init(module, ref);
    }

    //--------------------------------------------------------------------------
    //
    // Initialization
    //
    //--------------------------------------------------------------------------

    private void init(FormModule module, ObjectRef ref)
    {
        // The title falls back to "Unnamed Reference" only when the ref has neither a name nor an
        // id.
        String refname = ref.getNameOrId();
        if ( refname == null )
            setTitle("Unnamed Reference");
        else
            setTitle("Reference " + refname);
        
        _ref = new Reference(ref);
        
        FormPanel form = new FormPanel();
        JPanel root = getMainPanel();
        root.add(form);
        
        // type - cannot change include type
        List types = new ArrayList();
        types.add(com.garrefen.object.Type.USER_FORM.getName());
        // The selector's only choice is the user-form type name, with the holder's current type
        // passed as the starting selection.
        _type = new Selector(types, _ref.getType());
        form.add("Type", _type);

        // name
        _name = new JTextField(50);
        form.add("Name", _name);

        // set starting values for text fields
        _name.setText(_ref.getName());

        // Sizes the dialog after both fields are added, so the layout fits them.
        pack();
    }

    //--------------------------------------------------------------------------
    //
    // Dialog methods
    //
    //--------------------------------------------------------------------------

    public Object getNewObject()
    {
        //return the current object reference
        return _ref.getObjectRef();
    }

    // 
    // stores all values in the reference
    //
    public void commit() throws ValidationException
    {
        // The selection and text are only copied into the holder here; no check of the type or
        // name is made at this step.
        _ref.setType(_type.getSelection());
        _ref.setName(SwingUtil.getText(_name));
    }

}
