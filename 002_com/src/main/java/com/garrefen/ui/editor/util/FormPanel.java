package com.garrefen.ui.editor.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that produces lined up field names and fields using a
 * gridbag layout.
 * <p>
 * You create the panel and add fields to it.  They are automatically
 * put in the grid using a name and a component.
 */

public class FormPanel extends JPanel {

    public static final String code_id =
    "$Id: FormPanel.java,v 1.5 2009/03/06 20:16:45 devuser Exp $";

    Container _target;
    GridBagConstraints _cons;

    public FormPanel () {
        this(true, true);
    }

    public FormPanel (boolean noCenter) {
        this(noCenter, true);
    }

    public FormPanel (boolean noCenter, boolean topPad) {

        _cons = new GridBagConstraints();
        _cons.anchor = GridBagConstraints.NORTHWEST;
        _target = this;

        if (noCenter) {
            JPanel p = new JPanel();
            add(p);
            _target = p;
        }

        _target.setLayout(new GridBagLayout());

        // Adds a blank row at the top of the form.
        if (topPad)
            addSpacer();
    }

    public void clear () { _target.removeAll(); }

    public void addSpacer () {
        add(" ", new JLabel(" "));
    }

    public Field add (String name, JComponent component) {
        return addField(name, component);
    }

    public Field addField (String name, Component component) {
        return addField(name, component, false);
    }

    public Field addField (String name, Component component, boolean fill) {
        if (name == null) name = "";
        JLabel l = new JLabel(name);
        _target.add(l, _cons);
        _target.add(Box.createHorizontalStrut(10),_cons);
        _cons.gridwidth = GridBagConstraints.REMAINDER;
        _cons.weightx = 1;
        if (fill) {
            _cons.fill = GridBagConstraints.HORIZONTAL;
        }
        _target.add(component,_cons);
        _cons.fill = GridBagConstraints.NONE;
        _cons.weightx = 0;
        _target.add(Box.createVerticalStrut(3),_cons);
        _cons.gridwidth = 1;
        return new Field(l, component);
    }
}
