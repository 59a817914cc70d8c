package com.garrefen.ui.editor.xmlform;

import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

/**
 * An EditForm is a container that holds other components.  It's
 * equivalent to a JPanel with a "Form" layout.
 */

public class EditForm extends XmlComponent
{
    public static final String code_id =
        "$Id: EditForm.java,v 1.5 2008/11/05 21:57:24 builder Exp $";

    FormPanel   _component;

    /**
     * Children are converted in list order and labeled by their title. The listener is passed down
     * so action children can trigger regeneration, and any child failure aborts the whole form.
     */
    public Component toSwing(FormGenerator listener)
        throws GarrefenException
    {
        _component = new FormPanel(true);
        if (_children != null) {
            for ( int i = 0; i < _children.size(); i++ ) {
                XmlComponent child = (XmlComponent)_children.get(i);
                Component c = child.toSwing(listener);
                _component.addField(child.getTitle(), c);
            }
        }
        return _component;
    }

}
