/*
 * Shows a workflow process diagram in a scroll pane at the centre of a BorderLayout, with a
 * toolbox that can be added at the east or west edge. The panel listens to the diagram's action
 * events, and the "showToolbox" and "hideToolbox" commands add or remove the toolbox. The
 * _toolboxAdded flag makes repeated commands harmless.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.diagram.StateDiagram;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Workflow detail panel.  This panel is displayed when a workflow
 * process is to be edited.  The panel shows the process diagram and,
 * when docked, the Workflow toolbox.
 * 
 * @see com.garrefen.ui.editor.workflow.WorkflowModule
 */
public class WorkflowDetailPanel extends JPanel implements ActionListener
{
    public static final String code_id = "$Id: WorkflowDetailPanel.java,v 1.5 2009/03/06 20:16:06 builder Exp $";

	ProcessDiagram _diagram;
    WorkflowToolbox _toolbox;
    /**
     * True while _toolbox is a child of this panel; showToolbox and hideToolbox check it, so a
     * second show or hide does nothing.
     */
    boolean _toolboxAdded;
    boolean _toolboxDocked;
    /**
     * Set only in the constructor, so the edge used for the toolbox stays fixed for this panel's
     * lifetime.
     */
    boolean _toolboxDockedRight;
    
    public WorkflowDetailPanel(WorkflowModule module, WFProcess p)
    {
        super();

        _toolboxAdded = false;
        _toolboxDocked = false;
        _toolboxDockedRight = false;
        
        setLayout(new BorderLayout());
        
        _diagram = new ProcessDiagram(module, p);
        add(new JScrollPane(_diagram), BorderLayout.CENTER);
        _diagram.addActionListener(this);
        
        _toolbox = new WorkflowToolbox(module);
        // Docking settings come from WorkflowToolbox statics; when not docked the toolbox stays
        // off until a "showToolbox" command arrives.
        _toolboxDocked      = WorkflowToolbox.isDocked();
        _toolboxDockedRight = WorkflowToolbox.isDockedRight();
        
        if (_toolboxDocked) {
            showToolbox();
        }
    }
    
    public ProcessDiagram getDiagram()
    {
        return _diagram;
    }
    
    public void addSelectionListener(StateDiagram.SelectionListener sl) 
    { 
        _diagram.addSelectionListener(sl);
    }
    
    private void showToolbox()
    {
        if ( !_toolboxAdded ) {
            if ( _toolboxDockedRight ) {
                add(_toolbox, BorderLayout.EAST);
            }
            else {
                add(_toolbox, BorderLayout.WEST);
            }
            _toolboxAdded = true;
            // revalidate lays the panel out again, so the added or removed toolbox shows at once.
            revalidate();
        }
    }
    
    private void hideToolbox()
    {
        if ( _toolboxAdded ) {
            remove(_toolbox);
            _toolboxAdded = false;
            revalidate();
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Any other action command from the diagram is ignored.
        if ( e.getActionCommand().equals("showToolbox") ) {            
            showToolbox();
        }
        else if ( e.getActionCommand().equals("hideToolbox")) {            
            hideToolbox();
        }
    }
}
