package com.garrefen.ui.editor.lighthouse;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "Repository" tab of the object dialogs: the repository attributes of a PersistentObject.
 * The identity, type and history are shown; the authorization type and the organizations the
 * object belongs to are edited and written back by commit. Subclasses add one field of their own
 * through addSubtypeField or addTypeField.
 */
public class RepositoryPanel extends JPanel {

    public static final String code_id = "$Id: RepositoryPanel.java,v 1.1 2026/12/17 01:30:00 devuser Exp $";

    transient PersistentObject _object;
    FormPanel _form;
    JTextField _authType;
    JTextField _organizations;

    public RepositoryPanel(PersistentObject obj) {

        _object = obj;
        setLayout(new BorderLayout());

        _form = new FormPanel();
        add(_form, BorderLayout.CENTER);

        _form.add("Name", new JLabel(display(obj.getName())));
        _form.add("Id", new JLabel(display(obj.getId())));
        Type type = obj.getType();
        _form.add("Type", new JLabel(type != null ? display(type.getDisplayName()) : ""));

        addTypeField(_form);
        addSubtypeField(_form);

        _authType = new JTextField(obj.getAuthType(), 30);
        _form.add("Authorization Type", _authType);

        _organizations = new JTextField(getOrganizationNames(obj), 30);
        _organizations.setToolTipText("Organization names, separated by commas");
        _form.add("Organizations", _organizations);

        _form.add("Created", new JLabel(display(obj.getCreator(), obj.getCreateDate())));
        _form.add("Modified", new JLabel(display(obj.getLastModifier(), obj.getLastModDate())));
    }

    public PersistentObject getObject() { return _object; }

    /**
     * Hook for a subclass to add a subtype selector.
     */
    public void addSubtypeField(FormPanel form) {
    }

    /**
     * Hook for a subclass to add a type selector.
     */
    public void addTypeField(FormPanel form) {
    }

    /**
     * Writes the edited attributes to the object. A blank authorization type is stored as null.
     * The organizations are replaced only when the list of names changed.
     *
     * @throws ValidationException The organizations could not be set.
     */
    public void commit() throws ValidationException {

        String auth = SwingUtil.getText(_authType, true);
        _object.setAuthType(auth);

        String orgs = SwingUtil.getText(_organizations, true);
        List names = splitNames(orgs);
        if ( !names.equals(splitNames(getOrganizationNames(_object))) ) {
            List refs = new ArrayList();
            for ( int i = 0; i < names.size(); i++ )
                refs.add(new ObjectRef(Type.OBJECT_GROUP, (String) names.get(i)));
            try {
                _object.setMemberObjectGroupRefs(refs);
            }
            catch (GarrefenException e) {
                throw new ValidationException("Organizations", e);
            }
        }
    }

    private static String getOrganizationNames(PersistentObject obj) {

        StringBuffer b = new StringBuffer();
        List refs = obj.getMemberObjectGroupRefs();
        if ( refs != null ) {
            for ( int i = 0; i < refs.size(); i++ ) {
                ObjectRef ref = (ObjectRef) refs.get(i);
                String name = ref.getName() != null ? ref.getName() : ref.getId();
                if ( name != null ) {
                    if ( b.length() > 0 )
                        b.append(", ");
                    b.append(name);
                }
            }
        }
        return b.toString();
    }

    private static List splitNames(String s) {

        List names = new ArrayList();
        if ( s != null ) {
            String[] parts = s.split(",");
            for ( int i = 0; i < parts.length; i++ ) {
                String name = parts[i].trim();
                if ( name.length() > 0 && !names.contains(name) )
                    names.add(name);
            }
        }
        return names;
    }

    private static String display(String s) {
        return (s != null) ? s : "";
    }

    private static String display(String who, Date when) {

        String s = display(who);
        if ( when != null )
            s = (s.length() > 0) ? s + ", " + when : when.toString();
        return s;
    }
}
