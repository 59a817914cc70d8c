/*
 * Evaluates each child in order inside its own scope, printing the string form of every non-null
 * result, and returns the value of the last child it evaluated.
 */
package com.garrefen.expression;

import com.garrefen.util.GarrefenException;

public class ExPrint extends ExNode
{
    public static final String code_id = "$Id: ExPrint.java,v 1.5 2009/03/06 20:02:10 devuser Exp $";

    public String getFunctionName()
    {
        return "print";
    }

    /**
     * Each earlier value is freed before the next child runs. When checkBreak returns true, the
     * loop stops after the current child has been printed.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException
    {
        ExValue value = null;
        state.enterScope(this, null);
        if (_children != null)
        {
            for (int i = 0; i < _children.length; i++)
            {
                ExNode node = _children[i];
                if (value != null)
                {
                    value.free();
                }
                value = node.eval(state);
                if ((value != null) && (!value.isNull()))
                {
                    state.print(value.getString(state));
                }
                if (state.checkBreak(null))
                {
                    break;
                }
            }
        }
        state.leaveScope(this);
        return value;
    }
}
