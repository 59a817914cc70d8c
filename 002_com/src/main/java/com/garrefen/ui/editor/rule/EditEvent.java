/*
 * ActionEvent that Diagram fires on rule edits, carrying the expression root. Its id is 0 and its
 * command is null, so listeners recognise it by type and read getNode.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;

import java.awt.event.ActionEvent;

/**
 * Special EditEvent - propagate on rule modification
 */

public class EditEvent
    extends ActionEvent
{
    public static final String code_id = 
        "$Id: EditEvent.java,v 1.5 2008/11/05 21:57:16 jdoe Exp $";

    private static final long serialVersionUID = -7637830582958165971L;

    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    transient ExNode	_node;


    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    //////////////////////////////////////////////////////////////////////

    public EditEvent(Object source, ExNode node)
    {
	super(source, 0, null);
	_node = node;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public ExNode getNode()
    {
	return _node;
    }
}
