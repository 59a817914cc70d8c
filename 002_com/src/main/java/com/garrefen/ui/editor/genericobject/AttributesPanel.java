package com.garrefen.ui.editor.genericobject;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UI Component that encapsulates a list of attributes.
 *
 */
public class AttributesPanel extends JPanel {
    //////////////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: AttributesPanel.java,v 1.8 2008/11/05 21:57:08 devuser Exp $";

    transient GenericObjectModule _module;

    /**
     * Contains the title of this panel
     */
    JLabel _title;

    /**
     * Displays the attributes
     */
    AttributeTable _attributes;

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a new AttributesPanel.
     */
    public AttributesPanel(GenericObjectModule module, Object obj) {
        // Title above, attribute table filling the rest.
        setLayout(new BorderLayout());
        _module = module;

        _title = new JLabel("");
        add(_title, BorderLayout.NORTH);

        _attributes = new AttributeTable(module, obj);
        add(_attributes, BorderLayout.CENTER);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Set the object this panel displays.
     */
    public void setObject(Object obj) {
        // The table builds a new model for each object. revalidate lets the layout follow the new
        // rows.
        _attributes.setObject(obj);
        revalidate();
    }

    /**
     * Make the panel editable.
     */
    public void setEditable(boolean editable) {
        _attributes.setEditable(editable);
    }

    /**
     * Interface method to fetch the object
     */
    public Object getObject() {
        return _attributes.getObject();
    }

    /**
     * Set the title of this panel.
     */
    public void setTitle(String title) {
        _title.setText(title);
    }

    public boolean commit() {
        // False means the pending cell edit was rejected and its editor is still open.
        return _attributes.commit();
    }
}
