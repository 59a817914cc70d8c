/*
 * Dialog for editing a form expression: it works on the object returned by module.cloneObject(src)
 * rather than on src itself. init builds an ExpressionEditor on that object's node, and commit
 * writes the editor's expression back into the same object, which getNewObject hands to the
 * caller.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.rule.ExpressionEditor;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ExpressionDialog extends BaseFormDialog
{
    public static final String code_id = "$Id: ExpressionDialog.java,v 1.4 2008/11/05 21:57:04 jdoe Exp $";

    transient Form.Expression _exp;
    ExpressionEditor _editor;


    public ExpressionDialog(JFrame owner, FormModule module, Form.Expression src)
    {
        super(owner, module, src);
        init(module, src);
    }

    public ExpressionDialog(JDialog owner, FormModule module, Form.Expression src)
    {
        super(owner, module, src);
        init(module, src);
    }

    private void init(FormModule module, Form.Expression src)
    {
        setIcon(Icons.getIcon(Icons.EXPRESSION));
        // The title and the editor are both built from this clone, so they must come after this
        // line.
        _exp = (Form.Expression)module.cloneObject(src);
        setTitle(FormUtil.getItemName(_exp));
        JPanel root = getMainPanel();
        root.setLayout(new BorderLayout());
        // The editor works on the clone's node, not on the source expression's node.
        _editor = new ExpressionEditor(module, _exp.getNode());
        root.add(_editor, BorderLayout.CENTER);
        pack();
    }

    @Override
    public Object getNewObject()
    {
        return _exp;
    }

    @Override
    public void commit() throws ValidationException
    {
        _exp.setNode(_editor.getExpression());
    }

}
