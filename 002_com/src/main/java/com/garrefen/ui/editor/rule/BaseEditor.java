package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.ValidationException;

import java.awt.event.ActionListener;

/**
 * Common interface to plug-ins that can edit expression nodes of different
 * styles.
 */
public interface BaseEditor {

    /**
     * Interface fields are implicitly static and final, so every implementing class shares this
     * constant.
     */
    public static final String code_id = "$Id: BaseEditor.java,v 1.5 2008/11/05 21:57:16 devuser Exp $";

    /**
     * Prepare the editor for editing a new expression.
     * 
     * @param value
     *            Expression.
     */
    public void setValue(Object value);

    /**
     * Extract the expression from the editor. This should be the complete
     * expression, including parentheses if necessary.
     * 
     * @return Expression.
     * @throws ValidationException
     *             Thrown when the expression cannot be extracted from the
     *             editor, e.g., invalid form inputs, empty fields, etc.
     */
    public Object getValue() throws ValidationException;

    /**
     * Notify the editor of cancel or OK actions.
     * 
     * @param listener
     *            Listener.
     */
    public void addActionListener(ActionListener listener);
}
