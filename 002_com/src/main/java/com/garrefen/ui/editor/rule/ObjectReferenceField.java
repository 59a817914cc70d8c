package com.garrefen.ui.editor.rule;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A field that contains an object reference to a repository object.
 * The field contains text in the format <type>:<name or id>.  For example, "User:admin".
 * This lets you key it into a map object attribute as a string to access
 * an object reference attribute. You can also use it like a user object's objectRef
 * attribute.
 * <P>
 * The object reference is not validated - it is just assumed to point someplace useful.
 * <P>
 * The main purpose of this field it to allow the user to browse for a repository
 * object and store its type and name in a string value.  The code then needs to
 * parse the string for its type and name and use the repository to find the
 * actual object.
 * <P>
 * Parsing logic would be as follows (in haphazzard java):
 * <PRE>
 *  String objref = [get objref string];
 *  String typename = "User";
 *  String objname = "admin";
 *  Type type = Type.findType(typename);
 *  if (type != null) {
 *    ObjectRef ref = new ObjectRef(type, objname);
 *  }
 * </PRE>
 * 
 * The user of this field can define a subset of the available types by passing them into its constructor.
 */
public class ObjectReferenceField extends ValueField
{
    public static final String code_id = "$Id: ObjectReferenceField.java,v 1.6 2008/11/05 21:57:17 jdoe Exp $";

    transient Lighthouse.AbstractType[] _genericTypes;

    SmallButton _browse;
    transient ObjectRef _ref;

    public ObjectReferenceField(Module m, Lighthouse.AbstractType type, Object value)
    {
        this(m, new Lighthouse.AbstractType[] {type}, value);
    }

    /**
     * Accepts an ObjectRef or a plain value. A ref is kept in _ref and shown as "Type:name" text,
     * for example "User:admin". Only "String" is preselected among the allowed value types.
     */
    public ObjectReferenceField(Module m, Lighthouse.AbstractType[] types, Object value)
    {
        _genericTypes = types;
        
        if ( value instanceof ObjectRef )
        {
            _ref = (ObjectRef)value;
            // The field edits text, so the ref is turned into its string form here. getValue hands
            // the same ref back for as long as that text is left unchanged.
            value = getObjectRefString(_ref); 
        }
        List allowedTypes = new ArrayList();
        allowedTypes.add("String");
        allowedTypes.add("Reference");
        allowedTypes.add("Rule");
        allowedTypes.add("Expression");
        init(m, "Object Reference", value, "String", allowedTypes);
    }
    
    public JComponent getExtendedComponent()
    {
        _browse = new SmallButton("Browse");
        _browse.addActionListener(this);
        return _browse;
    }

    /**
     * Returns the original ObjectRef while the text still equals its string form, so an untouched
     * field gives back the same object. Once the text is edited, the plain text is returned
     * instead.
     */
    public Object getValue()
    {
        Object value = super.getValue();
        
        // If we have an object ref and the string value is the same, return the
        // object ref.
        if ( _ref != null )
        {
            if ( value instanceof String )
            {
                String orig = getObjectRefString(_ref);
                if ( orig.equals(value) )
                {
                    value = _ref;
                }
            }
        }
        return value;
    }

    /**
     * Returns null for a null ref. With no type, only the name or id is returned. Otherwise the
     * form is "Type:nameOrId", for example "User:admin".
     */
    public String getObjectRefString(ObjectRef ref)
    {
        String s = null;
        if ( ref != null )
        {
            Type t = ref.getType();
            if ( t == null )
            {
                s = ref.getNameOrId();
            }
            else
            {
                s = t.getName() + ":" + ref.getNameOrId();
            }
        }
        return s;
    }

    /**
     * Splits at the first colon, so "User:a:b" gives type User and name "a:b". Returns null when
     * there is no colon, when the colon comes first (":admin"), when nothing follows it ("User:"),
     * or when Type.findType does not know the type.
     */
    public ObjectRef getObjectRef(String src)
    {
        ObjectRef ref = null;
        if ( src != null )
        {
            int colon = src.indexOf(":");
            if ( colon > 0 )
            {
                if ( colon + 1 < src.length() )
                {
                    String typename = src.substring(0, colon);
                    Type t = Type.findType(typename);
                    if ( t != null )
                    {
                        ref = new ObjectRef(t, src.substring(colon + 1));
                    }
                }
            }
        }
        return ref;
    }

    /**
     * This method is called from any component that delivers an event.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == _browse)
        {
            // The browse dialog is shown and read on a separate thread, so this listener returns
            // at once.
            new Thread(new Browser()).start();
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    private class Browser implements Runnable
    {
        public void run()
        {
            try
            {
                String title = "Select Object";
                Window owner = SwingUtil.getOwner(ObjectReferenceField.this);
                RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(owner,
                                                title,
                            ObjectReferenceField.this._genericTypes, false);
                // Only one object can be chosen, and only the first selection is used.
                sel.setMultiSelect(false);

                SwingUtil.showWindow(sel);
                List list = sel.getSelections();
                // If the dialog gives no selection, the current value is left as it is.
                if ((list != null) && (list.size() > 0))
                {
                    final ObjectSource src = (ObjectSource) list.get(0);

                    Runnable installer = new Runnable()
                    {
                        public void run()
                        {
                            // Builds the same "type:name" text that getObjectRef parses. src is
                            // final so that this runnable can capture it.
                            String name = src.getType().getName() + ":" + src.getName();
                            setValue(name);
                        }
                    };

                    // The value is installed on the Swing event thread rather than on the browser
                    // thread.
                    SwingUtilities.invokeLater(installer);
                }
            }
            catch (Throwable t)
            {
                // This runs on its own thread with no caller, so failures are shown to the user
                // instead of being thrown.
                SwingUtil.displayError(t);
            }
        }
    } // class Browser
}
